/*
 * Builds and drives the app's navigation drawer: an account header, two router lists (routers
 * bound to the signed-in cloud account, and other known routers), and menu rows for settings,
 * support, FAQ, smart home and feedback. Almost all data comes from the AiHomeEngine singleton.
 * The drawer reads it when updateDrawerData runs, and writes it back when switchRouter makes a
 * tapped router current. The host must attach it to a MainActivity that implements
 * NavigationDrawerCallbacks, and must call setUp before the drawer can be closed from here. The
 * feedback flow starts log commits in openFeedback, then engineCallback polls them while the
 * fragment is resumed and emails the result with sendFeedback.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.aiadvisor.AiAdvisorActivity;
import com.teltario.aihome.aiadvisor.CardBgView;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.dialog.FeedbackOptusDialog;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.aihome.family.ContentArkDataManager;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.settings.AccountBindingUtil;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.FileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aswiot.AppGlobalAWSIoTInstance;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The fragment is its own click listener: bindMenuClicks and onCreateView route every menu row and
 * the manage-devices view to onClick below.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    private TextView accountNameText;
    private TextView accountSubText;
    private Button loginButton;
    private View rootView;
    private MainActivity mainActivity;
    /**
     * Set in onAttachToContext and cleared in onDetach. onClick notifies it after each menu tap,
     * whether or not the tapped id matched a case.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * The drawer panel found by id in setUp. It is passed to closeDrawer and isDrawerOpen, so it
     * stays null until setUp runs.
     */
    private View drawerView;
    private DrawerLayout drawerLayout;
    /**
     * Read from the default shared preferences in onCreate under the key
     * navigation_drawer_learned, defaulting to false.
     */
    private boolean learnedDrawer;
    private RecyclerView deviceRecycler;
    private RecyclerView cloudRecycler;
    private CloudDeviceListAdapter cloudAdapter;
    private DeviceListAdapter deviceAdapter;
    /**
     * Shown or hidden by updateStatusText, together with statusText's online or offline string.
     */
    private LinearLayout statusLayout;
    private TextView statusText;
    /**
     * Hidden by DeviceListAdapter.loadDevices whenever that list is empty, so it must be assigned
     * before the adapter is built.
     */
    private LinearLayout deviceSection;
    private ImageView accountIcon;
    /**
     * Assigned in onCreateView, where it gets the click listener, and looked up again on each
     * updateManageDevicesVisibility call.
     */
    private View manageDevicesView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Chooses the URL with getSupportUrl from the current router's firmware and the app language.
     * For the video-playlist URL it first targets the video app's playlist activity by explicit
     * class name. If that activity is absent, the ActivityNotFoundException falls through to a
     * plain ACTION_VIEW for the same Uri.
     */
    private void openSoftwareInsightUrl() {
        ASLog.d("AiHome", "openSoftwareInsightUrl");
        // currentDevice is read without a null check, so a router must be selected before this
        // runs.
        String firmwareVersion = AiHomeEngine.getInstance().currentDevice.firmwareVersion;
        String url = getSupportUrl(firmwareVersion, isEnglishLocale());
        Uri uri = Uri.parse(url);

        try {
            // The prefix test must match the playlist URL that getSupportUrl returns. Any other
            // result goes straight to the generic viewer.
            if (url.startsWith("https://www.youtube.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName("com.google.android.youtube", "com.google.android.youtube.app.froyo.phone.PlaylistActivity");
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException e) {
            // The catch block launches with no handler of its own, so an exception here propagates
            // to the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * No ActivityNotFoundException handling, so a device with nothing that can view the URL throws
     * out of this call.
     */
    private void openUrl(String url) {
        ASLog.d("AiHome", "openUrl " + url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Builds the feedback email: the subject names the phone model and OS release, and the body
     * lists app and phone details followed by a block per router. With hasLog the body and the
     * engine's feedbackLogPath file are attached. engineCallback calls it with hasLog true once
     * log collection finishes. It returns true on every path.
     */
    private boolean sendFeedback(Activity activity, boolean hasLog) {
        String osType = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String subject = "Android Acme Router feedback from " + osType + " " + osVersion;
        String message = "Write your feedback\n\n\n";
        message = message + "App version: " + AiHomeEngine.getInstance().appVersion;
        message = message + "\nMobile brand: " + Build.BRAND;
        message = message + "\nMobile model: " + osType;
        message = message + "\nMobile version: " + osVersion;

        // The current router's block comes first, then one block per entry of its nodeList in list
        // order. buildDeviceInfo returns an empty string for a null entry, so such nodes add
        // nothing.
        String deviceInfo = buildDeviceInfo(AiHomeEngine.getInstance().currentDevice);
        message += deviceInfo;
        for (int i = 0; i < AiHomeEngine.getInstance().currentDevice.nodeList.size(); i++) {
            deviceInfo = buildDeviceInfo((ASDevice) AiHomeEngine.getInstance().currentDevice.nodeList.get(i));
            message += deviceInfo;
        }

        // ACTION_SEND_MULTIPLE is used because the attachment goes in EXTRA_STREAM as an ArrayList
        // of Uris.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        /*To*/         intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"router_feedback@acme.example"});
        /*Subject*/    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Without hasLog no EXTRA_TEXT is set either, so only the recipient and subject are
        // prefilled.
        if (hasLog) {
            /*Content*/    intent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                ArrayList<Uri> uris = new ArrayList<>();
                Uri contentUri = Uri.fromFile(new File(AiHomeEngine.getInstance().feedbackLogPath));
                // The plain file Uri is passed through FileUtils.getFileUri, and the converted Uri
                // is what gets attached.
                Uri fileUri = FileUtils.getFileUri(activity, contentUri);
                if (contentUri != null) {
                    uris.add(fileUri);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } catch (Exception e) {
                ASLog.d("AiHome", "sendFeedback exception " + e.getMessage());
            }
        }
        // Launched through the activity passed in, not the fragment, so the caller's activity must
        // be non-null.
        activity.startActivity(Intent.createChooser(intent, "Send Feedback"));

        return true;
    }

    /**
     * Shows AccountBindingDialog under a fixed tag. Any earlier instance with that tag is removed
     * in the same transaction, and DialogFragment.show(transaction, tag) commits it. A completed
     * binding refreshes the header through updateAccountInfo. Cancel changes nothing.
     */
    private void showAccountBindingDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
        // Removing the old instance first keeps two binding dialogs from stacking under one tag.
        if (prev != null) {
            ft.remove(prev);
        }

        // The transaction is on the back stack, so Back dismisses the dialog by popping it.
        ft.addToBackStack(null);
        AccountBindingDialog dialogFragment = AccountBindingDialog.newInstance(1, 1);
        dialogFragment.setCallback(new AccountBindingDialog.Callback() {
            @Override
            public void onComplete() {
                ASLog.d("AiHome", "NavigationDrawFragment showAccountBindingDialogFragment onSignin");
                updateAccountInfo();
            }

            @Override
            public void onCancel() {

            }
        });

        dialogFragment.show(ft, "account_binding_fragment_tag");
    }

    /**
     * Assembles the message from three resource strings. Each "%@" placeholder is filled by a
     * literal String.replace, not by a format call. The first is filled with the Warning text and
     * the second with the current router's modelName, and the pieces are joined with spaces. The
     * OK button has no listener and only closes the dialog.
     */
    private void showInfoDialog() {
        String tmpInfoTerm1 = getString(R.string.Warning);
        String tmpInfoTerm2 = getString(R.string.aiwizard_health_check_support);
        tmpInfoTerm2 = tmpInfoTerm2.replace("%@", tmpInfoTerm1);
        String tmpInfoTerm3 = getString(R.string.has_not_signed_in_router_account);
        tmpInfoTerm3 = tmpInfoTerm3.replace("%@", AiHomeEngine.getInstance().currentDevice.modelName);
        String tmpInfoTerm4 = getString(R.string.signin_router);
        String infoString = tmpInfoTerm2 + " " + tmpInfoTerm3 + " " + tmpInfoTerm4;
        AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(getActivity());
        infoDialogBuilder.setTitle(R.string.Info);
        infoDialogBuilder.setMessage(infoString);
        infoDialogBuilder.setPositiveButton(R.string.OK, null);
        infoDialogBuilder.show();
    }

    /**
     * The status row is visible only when accountEnabled is set and either an account exists or at
     * least one known router has hasNotice. Example: no account, accountEnabled true, and one
     * router with hasNotice gives a visible row with the online text. The same router with
     * accountEnabled false hides the row.
     */
    private void updateStatusText() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        boolean showStatus = engine.hasAccount();

        // Scans from the end and stops at the first router with a notice. Once one is found the
        // others do not matter.
        for (int i = engine.devices.size() - 1; i >= 0; i--) {
            ASDevice device = (ASDevice) engine.devices.get(i);
            if (device.hasNotice) {
                showStatus = true;
                break;
            }
        }

        if (showStatus && engine.accountEnabled) {
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(R.string.ai_home_status_online);
        } else {
            statusLayout.setVisibility(View.GONE);
            statusText.setText(R.string.ai_home_status_offline);
        }
    }

    /**
     * Resets the AI card background each call. The red dot stays visible until the notice store
     * reports "new_feature_ai" as dismissed.
     */
    private void updateNewFeatureBadge() {
        View newFeatureCard = rootView.findViewById(R.id.new_feature_container);
        newFeatureCard.setBackground(new CardBgView(requireContext(), true));
        rootView.findViewById(R.id.new_feature_dot).setVisibility(
                NewFeatureNoticeData.getInstance(requireContext()).isNoticeDismissed("new_feature_ai")
                        ? View.GONE
                        : View.VISIBLE);
    }

    private void updateManageDevicesVisibility() {
        manageDevicesView = rootView.findViewById(R.id.manage_view);

        // Reads a static check on MainActivity, so the view reflects router registration state at
        // the moment this runs.
        if (MainActivity.hasUnregisteredDevices()) {
            manageDevicesView.setVisibility(View.VISIBLE);
        } else {
            manageDevicesView.setVisibility(View.GONE);
        }
    }

    /**
     * The smart-home marker shows when the current router or any node in its nodeList has a
     * firmware update. With no engine or current router it returns early and leaves the marker as
     * it was.
     */
    private void updateRedDotState() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine == null || engine.currentDevice == null) return;

        boolean shouldShow = engine.currentDevice.hasFirmwareUpdate;
        // Stops at the first node with an update, since one is enough to show the marker.
        for (int i = 0; i < engine.currentDevice.nodeList.size(); i++) {
            ASDevice node = engine.currentDevice.nodeList.get(i);
            if (node.hasFirmwareUpdate) {
                shouldShow = true;
                break;
            }
        }
        updateRedDot(shouldShow);
    }

    /**
     * Each tint helper resolves its theme attribute through getContext() on every call, so they
     * can only run while the fragment is attached.
     */
    private void tintIcon(ImageView imageView) {
        int colorIconMask = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorIconMask);
        imageView.setColorFilter(colorIconMask);
    }

    private void tintSubText(TextView textView) {
        int color = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorTextSecondary);
        textView.setTextColor(color);
    }

    private void tintPrimaryText(TextView textView) {
        int color = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorTextPrimary);
        textView.setTextColor(color);
    }

    /**
     * Returns one text block per router for the feedback email. It is a blank line, then model,
     * firmware and masked MAC lines, then a code line, API levels and the operation mode. A null
     * router gives an empty string.
     */
    private String buildDeviceInfo(ASDevice device) {
        String info = "";
        if (device == null) {
            return info;
        }

        info += "\n";
        info += "\nModel: " + device.modelName;
        info += "\nFirmware Version: " + device.firmwareVersion;
        // The MAC passes through ASStringTool.maskMacAddress before it enters the email text.
        String macAddress = ASStringTool.maskMacAddress(device.macAddress);
        info += "\nMAC Address: " + macAddress;
        info += "\n";
        // The label is followed by ccCode and region joined by a slash, for example
        // "CC(2.4G)/CC(5G)/TC: X/Y" when ccCode is X and region is Y.
        info = info + "CC(2.4G)/" + "CC(5G)/" + "TC: ";
        info += device.ccCode;
        info += "/";
        info += device.region;
        info += "\nAPI Level: " + device.apiLevel;
        info += "\nAVS API Level: " + device.avsApiLevel;
        info += "\nMode: ";
        // Only modes 0 to 5 get a label. For example, mode 1 ends the block with "Mode: Repeater
        // Mode", and any other value leaves "Mode: " with nothing after it.
        int mode = device.operationMode;
        if (mode == 0) {
            info += "Router Mode";
        } else if (mode == 1) {
            info += "Repeater Mode";
        } else if (mode == 2) {
            info += "AP Mode";
        } else if (mode == 3) {
            info += "Media Bridge Mode";
        } else if (mode == 4) {
            info += "Express Way Mode";
        } else if (mode == 5) {
            info += "Hot Spot Mode";
        }

        return info;
    }

    /**
     * Shows the AI advisor section only when FeatureSupportUtils.hasI3Capability accepts the
     * current router, then refreshes its badge. The card's click listener is set again on every
     * refresh, and each call replaces the one before.
     */
    private void bindAiAdvisorEntry() {
        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        rootView.findViewById(R.id.aiadvisor_layout).setVisibility(
                FeatureSupportUtils.hasI3Capability(currentDevice)
                        ? View.VISIBLE
                        : View.GONE);
        updateNewFeatureBadge();

        rootView.findViewById(R.id.new_feature_container).setOnClickListener(
                view -> openAiAdvisor(view));
    }

    /**
     * CloudDeviceListAdapter loads its list in its constructor, so the engine's account state is
     * read as soon as this runs.
     */
    private void setupCloudList() {
        cloudRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cloudAdapter = new CloudDeviceListAdapter();
        cloudRecycler.setAdapter(cloudAdapter);
    }

    /**
     * DeviceListAdapter's constructor calls loadDevices, which changes deviceSection's visibility.
     * This must run after deviceSection is assigned in onCreateView.
     */
    private void setupDeviceList() {
        deviceRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceAdapter = new DeviceListAdapter();
        deviceRecycler.setAdapter(deviceAdapter);
    }

    /**
     * Routes every menu row to onClick. The software-insight row is hidden unconditionally, while
     * its listener is still attached. The no-log feedback row shows only when the engine's
     * feedbackWithoutLogEnabled flag is set.
     */
    private void bindMenuClicks() {
        TextView smartHomeButton = rootView.findViewById(R.id.drawer_smarthome);
        View appSettingsButton = rootView.findViewById(R.id.drawer_option1);
        TextView settingsButton = rootView.findViewById(R.id.drawer_settings);
        TextView supportButton = rootView.findViewById(R.id.drawer_support);
        TextView softwareInsightButton = rootView.findViewById(R.id.drawer_software_insight);
        TextView faActionButton = rootView.findViewById(R.id.drawer_faq);
        TextView feedbackLogBtn = rootView.findViewById(R.id.drawer_feedback_log);
        TextView feedbackNoLogBtn = rootView.findViewById(R.id.drawer_feedback_nolog);
        boolean hasDevice = AiHomeEngine.getInstance().currentDevice != null;

        softwareInsightButton.setVisibility(
                View.GONE);
        feedbackNoLogBtn.setVisibility(
                AiHomeEngine.getInstance().feedbackWithoutLogEnabled ? View.VISIBLE : View.GONE);

        smartHomeButton.setOnClickListener(this);
        appSettingsButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        softwareInsightButton.setOnClickListener(this);
        faActionButton.setOnClickListener(this);
        feedbackLogBtn.setOnClickListener(this);
        feedbackNoLogBtn.setOnClickListener(this);
    }

    /**
     * Returns false until setUp has supplied the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * An explicit language in the "settings" preferences wins and must equal "en" ignoring case.
     * Only when none is stored does it fall back to the system language, using a substring test.
     * Examples: stored "EN" gives true. Stored "fr" gives false even on an English phone. Nothing
     * stored with system "en" gives true.
     */
    private boolean isEnglishLocale() {
        String language = getContext().getSharedPreferences("settings", 0).getString("language_code", "");
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
            if (language.contains("en")) {
                return true;
            }
        } else if (language.equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    /**
     * Closes the drawer, starts AiAdvisorActivity and marks the "new_feature_ai" notice seen. The
     * dot is not redrawn here, and refreshBadges re-reads it.
     */
    private void openAiAdvisor(View view) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        Intent intent = new Intent(requireActivity(), AiAdvisorActivity.class);
        startActivity(intent);
        NewFeatureNoticeData.getInstance(requireContext()).markNoticeSeen("new_feature_ai");
    }

    /**
     * With a log, it pushes FeedbackFragment onto the container with a back-stack entry. Otherwise
     * it shows a non-cancelable progress dialog and starts a set of engine commits, and
     * engineCallback watches them, fetches the log and sends the email.
     */
    private void openFeedback(boolean isFeedbackWithLog) {
        if (isFeedbackWithLog) {
            FragmentManager fm = mainActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = FeedbackFragment.newInstance();
            ft.replace(R.id.container, fragment, "FeedbackFragment");
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction go through even when this runs from a
            // dialog callback after the activity's state was saved.
            ft.commitAllowingStateLoss();
        } else {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            String countryCode = engine.countryCode2;
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setMessage(R.string.feedback_collecting_log);
            builder.setCancelable(false);
            // Kept in a field so engineCallback can dismiss it when the email is ready.
            dialog = builder.create();
            dialog.show();

            // Cleared first so commits from an earlier run are not waited on again.
            commitList.clear();
            engine.repeaterApList.clear();
            // The engine's repeaterApList is reused to name the three connection-log files, the
            // base file and its ".1" and ".2" rotations.
            engine.repeaterApList.add("app_connection_log.txt");
            engine.repeaterApList.add("app_connection_log.txt.1");
            engine.repeaterApList.add("app_connection_log.txt.2");
            // One commit per node and then one for the current router, all created with the
            // engine's countryCode2. Every one must reach state 2 before engineCallback takes the
            // log.
            for (int i = 0; i < engine.currentDevice.nodeList.size(); i++) {
                ASDevice node = engine.currentDevice.nodeList.get(i);
                ASCommit commit = node.createCommit(countryCode);
                commitList.add(commit);
            }
            // This local variable shadows the commit field. The field itself is set only by
            // engineCallback.
            ASCommit commit = engine.currentDevice.createCommit(countryCode);
            commitList.add(commit);
            // The engine's save-log commit goes last in the list and is waited on like the router
            // commits.
            commit = engine.feedbackSaveLog();
            commitList.add(commit);
        }
    }

    /**
     * Opens the generic support page, or a per-model quick-support page built by appending
     * supportId when it is not blank.
     */
    private void openSupportPage(String supportId) {
        ASLog.d("AiHome", "openAsusSupportUrl");
        String url = "https://www.acme.example/support/";

        if (ASStringTool.isNotBlank(supportId)) {
            url = "https://qs.acme.example/" + supportId;
        }

        openUrl(url);
    }

    /**
     * Must be called by the host after attach, since it finds the drawer by id in the activity's
     * view hierarchy. Until then drawerLayout is null and every closeDrawer call here is skipped.
     * It also sets the drawer's edge shadow on the START side.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.getback, Gravity.START);
    }

    /**
     * Routers whose productCode and region pass DeviceListUtils.isOp01Code get the other feedback
     * dialog and stop there. All others get the EULA dialog, shown through AppUtil.showDialogOnce,
     * whose callback calls openFeedback with the same flag. The current router must be non-null.
     */
    public void showFeedbackDialog(boolean isFeedbackWithLog) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();

        if (DeviceListUtils.isOp01Code(device.productCode, device.region)) {
            new FeedbackOptusDialog().show(mainActivity.getSupportFragmentManager(), FeedbackOptusDialog.class.getName());
            return;
        }

        FeedbackEULADialog localEulaDialog = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), localEulaDialog);
        // The callback is attached after the show request. That works because the dialog
        // fragment's transaction has not run its callback path by then.
        localEulaDialog.setCallback(() -> openFeedback(isFeedbackWithLog));
    }

    /**
     * Toggles the smart-home row and records the state in redDotShown, so repeating the same value
     * does nothing. Example: with redDotShown false, a first show=false call leaves the row as the
     * layout inflated it.
     */
    public void updateRedDot(boolean show) {
        TextView smartHomeButton = rootView.findViewById(R.id.drawer_smarthome);
        if (show && redDotShown == false) {
            smartHomeButton.setVisibility(View.VISIBLE);
            redDotShown = true;
        } else if (show == false && redDotShown == true) {
            smartHomeButton.setVisibility(View.GONE);
            redDotShown = false;
        }
    }

    public void openSmartHome() {
        // Request code 1004 is matched in onActivityResult.
        int REQUEST_CODE = 1004;
        Intent intent = new Intent(getContext(), SmartHomeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Smart home's Amazon Alexa hands back the chosen device's MAC.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            mainActivity.showAlexaPage(data.getStringExtra("MAC"));
        }
    }

    /**
     * Signed out: a placeholder icon, chosen by whether pendingCount is 2, plus the sign-in prompt
     * and login button. Signed in: name and icon follow the account's authType, then a non-empty
     * displayName overrides the name. The email shows only for non-binding tags. Both branches
     * reload the cloud list.
     */
    public void updateAccountInfo() {
        ASAccount account = AiHomeEngine.getInstance().account;

        if (AiHomeEngine.getInstance().hasAccount() == false) {
            if (AiHomeEngine.getInstance().pendingCount == 2)
                accountIcon.setImageResource(R.drawable.no_account_survey);
            else
                accountIcon.setImageResource(R.drawable.no_account);
            accountNameText.setText(R.string.Sign_in_or_sign_up);
            accountSubText.setText("");
            accountSubText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            cloudAdapter.loadCloudDevices();
            cloudAdapter.notifyDataSetChanged();
            return;
        }

        // has account
        accountNameText.setText("");
        accountSubText.setVisibility(View.VISIBLE);
        accountSubText.setText("");
        loginButton.setVisibility(View.GONE);

        // Null account fields become empty strings, so the equals and isEmpty checks below cannot
        // throw on them.
        String userId = account.email != null ? account.email : "";
        String userName = account.displayName != null ? account.displayName : "";
        String tag = account.authType != null ? account.authType : "";

        if (tag.equals(NatnlConfig.providerGoogle)) {
            accountNameText.setText("Google");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_google_logo));
        } else if (tag.equals(NatnlConfig.providerAsus) || tag.equals(NatnlConfig.providerAsusCn)) {
            accountNameText.setText("Acme");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_asus_color));
        } else if (tag.equals(NatnlConfig.providerTencentQq)) {
            accountNameText.setText("QQ");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_tencent_qq_color));
        } else if (tag.equals(NatnlConfig.providerTencentWeChat)) {
            accountNameText.setText("WeChat");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_weixin_wechat_logo));
        } else if (tag.equals(NatnlConfig.providerWeibo)) {
            accountNameText.setText("Weibo");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_weibo_color));
        } else if (tag.equals(NatnlConfig.providerFacebook)) {
            accountNameText.setText("Facebook");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_facebook_color));
        } else if (tag.equals(NatnlConfig.providerApple)) {
            accountNameText.setText("Apple");
            accountIcon.setImageDrawable(ImageUtils.loadDrawable(mainActivity, R.drawable.account, R.drawable.ic_social_apple_color));
        }
        // Example: authType Google with an empty displayName shows "Google". With displayName
        // "Kim" the label becomes "Kim" and the icon stays the provider logo.
        if (!userName.isEmpty()) {
            accountNameText.setText(userName);
        }
        if (!AccountBindingUtil.isAccountBindingTag(tag)) {
            accountSubText.setText(userId);
        } else {
            // hide account binding mail
            accountSubText.setText("");
            accountSubText.setVisibility(View.GONE);
        }

        cloudAdapter.loadCloudDevices();
        cloudAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the local list from the engine. loadDevices also shows or hides deviceSection.
     */
    public void refreshDeviceList() {
        deviceAdapter.loadDevices();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Full refresh of the drawer. It runs the section and visibility updates, then the account
     * header (which reloads the cloud list), then the local list, then text and icon tints, the
     * brand line, and the palette picked by pendingCount. It needs rootView, so it must run after
     * onCreateView.
     */
    public void updateDrawerData() {
        ASLog.d("AiHome", "updateDrawerData");

        bindAiAdvisorEntry();
        updateStatusText();
        updateManageDevicesVisibility();
        updateRedDotState();

        updateAccountInfo();

        refreshDeviceList();

        TextView accountTitle = rootView.findViewById(R.id.account_title);
        tintPrimaryText(accountTitle);

        TextView smartHomeTitle = rootView.findViewById(R.id.smarthome_title);
        tintPrimaryText(smartHomeTitle);

        TextView smartHomeSubTitle = rootView.findViewById(R.id.drawer_smarthome);
        tintPrimaryText(smartHomeSubTitle);

        TextView settings = rootView.findViewById(R.id.drawer_settings);
        tintPrimaryText(settings);

        TextView support = rootView.findViewById(R.id.drawer_support);
        tintPrimaryText(support);

        TextView swInsightBtn = rootView.findViewById(R.id.drawer_software_insight);
        tintPrimaryText(swInsightBtn);

        TextView faqBtn = rootView.findViewById(R.id.drawer_faq);
        tintPrimaryText(faqBtn);

        TextView feedbackLogBtn = rootView.findViewById(R.id.drawer_feedback_log);
        tintPrimaryText(feedbackLogBtn);

        TextView feedbackNoLogBtn = rootView.findViewById(R.id.drawer_feedback_nolog);
        tintPrimaryText(feedbackNoLogBtn);

        TextView routerIpText = rootView.findViewById(R.id.Router_IP);
        tintPrimaryText(routerIpText);

        TextView aiAdvisorBtn = rootView.findViewById(R.id.ai_adivsor_btn);
        tintPrimaryText(aiAdvisorBtn);

        TextView aiAdvisorBadge = rootView.findViewById(R.id.ai_adivsor_badge);
        tintPrimaryText(aiAdvisorBadge);

        ImageView expandMacImage = rootView.findViewById(R.id.expand_mac_icon);
        tintIcon(expandMacImage);

        ImageView newFeatureIcon = rootView.findViewById(R.id.new_feature_icon);
        tintIcon(newFeatureIcon);

        // The brand string uses "%1$@" to "%3$@" placeholders, which are filled by literal
        // replacement with three other resource strings.
        TextView brandText = rootView.findViewById(R.id.brands_text);
        String brandHtml = getString(R.string.support_brand_resource);
        brandHtml = brandHtml.replace("%1$@", getString(R.string.router_admin));
        brandHtml = brandHtml.replace("%2$@", getString(R.string.router_asus));
        brandHtml = brandHtml.replace("%3$@", getString(R.string.router_cisco));
        brandText.setText(brandHtml);
        tintSubText(brandText);

        View accountLayout = rootView.findViewById(R.id.account_layout);
        // Tapping the header opens the binding dialog only when signed in. Signed-out users reach
        // it through loginButton instead.
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasAccount = AiHomeEngine.getInstance().hasAccount();
                if (hasAccount == true) {
                    showAccountBindingDialog();
                }
            }
        });

        View loginBtn = rootView.findViewById(R.id.login_button);
        TextView loginBtnText = rootView.findViewById(R.id.account_name);
        View separator = rootView.findViewById(R.id.separator);
        TextView statusTextColor = rootView.findViewById(R.id.ai_home_status_text);

        // pendingCount 3 selects a separate set of background, text and separator colors. Every
        // other value uses the default set in the else branch.
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            statusTextColor.setTextColor(getResources().getColor(R.color.ai_home_status_text));
            rootView.setBackgroundColor(getResources().getColor(R.color.color_E9EAEC));
            accountLayout.setBackgroundColor(Color.parseColor("#EAEAEA"));
            Drawable drawable = loginBtn.getBackground();
            // DST_OVER paints the filter color behind the button background's existing pixels, so
            // opaque parts of the drawable keep their look.
            drawable.setColorFilter(Color.parseColor("#A3A3A3"), PorterDuff.Mode.DST_OVER);
            loginBtnText.setTextColor(getResources().getColor(android.R.color.black));
            separator.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.color_393E46));
            statusTextColor.setTextColor(getResources().getColor(android.R.color.white));
            accountLayout.setBackgroundColor(getResources().getColor(R.color.color_212427));
            Drawable drawable = loginBtn.getBackground();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_212427), PorterDuff.Mode.DST_OVER);
            loginBtnText.setTextColor(getResources().getColor(android.R.color.white));
            separator.setBackgroundColor(getResources().getColor(R.color.color_212427));
        }
    }

    /**
     * Switches the app to a tapped router. It looks the router up by MAC, ignoring case, and
     * returns silently if it is unknown. A different router is moved to the end of the saved list,
     * made current, and reloaded from a cleared session. The home fragment is shown and content
     * categories are reset on every found router, even the current one.
     */
    public void switchRouter(ASDevice newDevice) {
        ASLog.d("AiHome", "NavigationDrawerFragment changeRouter " + newDevice.macAddress);
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice deviceFound = null;
        for (int i = 0; i < engine.devices.size(); i++) {
            ASDevice oldDevice = (ASDevice) engine.devices.get(i);
            if (oldDevice.macAddress.equalsIgnoreCase(newDevice.macAddress)) {
                // The passed object, not the list entry that matched, becomes the selected and
                // current router.
                deviceFound = newDevice;
                break;
            }
        }
        if (deviceFound == null) return;

        engine.selectedDevice = deviceFound;

        // Compared by reference, so tapping the current router skips the reload and only reshows
        // home.
        if (engine.currentDevice != deviceFound) {
            engine.setFlagStartToFetchDataRegularly(false);

            // contains uses equals, which may differ from the MAC match above. When it holds, the
            // router moves to the end, and since both drawer lists read the engine list from the
            // end, it is listed first next time.
            if (engine.devices.contains(deviceFound)) {
                engine.devices.remove(deviceFound);
                engine.devices.add(deviceFound);
                engine.saveRouterList();
            }

            engine.currentDevice = deviceFound;

            if (getActivity() != null) {
                ((MainActivity) getActivity()).refreshTheme();
                ((MainActivity) getActivity()).applyThemeToTabs();
            }

            // The IoT connection is dropped before the new router's session fields are cleared and
            // its config reloaded.
            AppGlobalAWSIoTInstance.getInstance().disconnect();

            engine.currentDevice.retryCount = 0;
            engine.currentDevice.sessionId = "";
            engine.currentDevice.loginToken = "";
            engine.currentDevice.connectionStatus = "";
            engine.currentDevice.resetStatus();

            // Mode 1, labelled "Repeater Mode" in buildDeviceInfo, also loads repeater information
            // after the config.
            if (engine.currentDevice.operationMode == 1) {
                engine.currentDevice.loadConfig();
                engine.currentDevice.loadRepeaterInfo();
            } else {
                engine.currentDevice.loadConfig();
            }

            AppNotificationCardHandler.getInstance().clearNotifications();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).updateNoticeBadge();
                ((MainActivity) getActivity()).updateAppTheme();
                ((MainActivity) getActivity()).refreshTheme();
            }
        }

        ((MainActivity) getActivity()).showHomeFragment();
        ContentArkDataManager.setRawCategories(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        TextView nameText = getActivity().findViewById(R.id.Router_IP);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ASDevice device = AiHomeEngine.getInstance().currentDevice;

                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(drawerView);
                }

                if (!device.connectionStatus.equals("Connected")) {
                    showInfoDialog();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String protocolString = device.protocol;
                String url = protocolString + "://" + device.ipAddress + ":" + device.port;

                if (device.loginToken.equals("") || device.ipAddress.length() == 0) {
                    showInfoDialog();
                } else {
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * The cast to MainActivity runs before the try block, so a host of another type fails with a
     * plain ClassCastException before the callbacks check is reached.
     */
    protected void onAttachToContext(Context context) {
        mainActivity = (MainActivity) context;
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(View view) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        switch (view.getId()) {
            case R.id.drawer_option1:
                AppUtil.showFragment(getActivity(), AppSettingsFragment.create());
                break;
            case R.id.drawer_settings:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = ASSettingsFragment.newInstance(4);
                // Tagged and named "ASSettingsFragment" on the back stack, so Back returns to the
                // previous container content.
                ft.replace(R.id.container, fragment, "ASSettingsFragment").addToBackStack("ASSettingsFragment").commit();
                break;
            case R.id.drawer_support:
                // Read without a null check, so a current router is required for the support row.
                String qsId = AiHomeEngine.getInstance().currentDevice.supportId;
                openSupportPage(qsId);
                break;
            case R.id.drawer_software_insight:
                openSoftwareInsightUrl();
                break;
            case R.id.drawer_faq:
                FragmentManager fm2 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                Fragment fragment2 = ASFaqFragment.newInstance(5);
                // Uses the same replace-and-back-stack pattern as settings, under the name
                // "ASFaqFragment".
                ft2.replace(R.id.container, fragment2, "ASFaqFragment").addToBackStack("ASFaqFragment").commit();
                break;
            case R.id.drawer_smarthome:
                this.openSmartHome();
                break;
            case R.id.drawer_feedback_log:
                this.showFeedbackDialog(true);
                break;
            case R.id.drawer_feedback_nolog:
                this.showFeedbackDialog(false);
                break;
            case R.id.manage_view:
                DeviceListUtils.navigateAfterDiscovery(getContext(), AiHomeEngine.getInstance());
                break;
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        learnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.aihome_fragment_navigation_drawer, container, false);
        deviceRecycler = rootView.findViewById(R.id.device_list_recyclerview);

        manageDevicesView = rootView.findViewById(R.id.manage_view);
        manageDevicesView.setOnClickListener(this);

        statusLayout = rootView.findViewById(R.id.status_layout);

        accountIcon = rootView.findViewById(R.id.account_icon);
        accountNameText = rootView.findViewById(R.id.account_name);
        accountSubText = rootView.findViewById(R.id.account_sub_text);

        deviceSection = rootView.findViewById(R.id.device_section);

        statusText = rootView.findViewById(R.id.ai_home_status_text);

        loginButton = rootView.findViewById(R.id.login_button);
        // The login button always opens the binding dialog. The header itself reacts only when
        // signed in.
        loginButton.setOnClickListener(v -> showAccountBindingDialog());

        cloudRecycler = rootView.findViewById(R.id.cloud_list_recyclerview);

        setupCloudList();
        setupDeviceList();
        bindMenuClicks();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View bottomContent = view.findViewById(R.id.navigation_bottom_content);
        if (bottomContent != null) {
            ViewCompat.setOnApplyWindowInsetsListener(bottomContent, (v, insets) -> {
                Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.bottomMargin = sys.bottom;
                v.setLayoutParams(mlp);
                return insets;
            });
        }
    }

    public String getSupportUrl(String firmwareVersion, boolean en) {
        String url;

        if (!firmwareVersion.startsWith("3.0.0.4") && !firmwareVersion.startsWith("9.0.0.4")) {
            if (firmwareVersion.startsWith("3.0.0.6")) {
                url = "https://click.acme.example/support_app";
            } else {
                url = "https://www.youtube.com/playlist?list=PLS_9rTR7el1ZmINE0Hxr-6Iag3BspTzBl";
            }
        } else {
            url = "https://www.youtube.com/playlist?list=PLS_9rTR7el1ZmINE0Hxr-6Iag3BspTzBl";

            // The fifth dot-separated number must be followed by an underscore and a suffix. A
            // version that does not match keeps the playlist URL.
            Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)_(.+)");
            Matcher m = p.matcher(firmwareVersion);
            if (m.find()) {
                try {
                    int release = Integer.parseInt(m.group(5));
                    if (release >= 388 && en) {
                        url = "https://click.acme.example/support_app";
                    }
                } catch (Exception e) {
                    // A parse failure, such as a number too large for int, is logged and leaves
                    // the playlist URL in place.
                    Log.e("AiHome", Log.getStackTraceString(e));
                }
            }
        }
        return url;
    }

    /**
     * Lets the host redraw the new-feature dot, for example after returning from
     * AiAdvisorActivity.
     */
    public void refreshBadges() {
        updateNewFeatureBadge();
    }

    /**
     * Implemented by the host activity and required at attach time.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(View sender);
    }

    /**
     * Shared by both adapters for rows of list_item_nav_drawer. Title and icon ids come from the
     * library's R class, while subtitle and status icon come from the app's R class.
     */
    public class DrawerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        private ImageView statusIconView;

        public DrawerViewHolder(View view) {
            super(view);
            titleView = view.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            iconView = view.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);
            statusIconView = view.findViewById(R.id.status_icon);
        }

        TextView getTitleView() {
            return titleView;
        }

        TextView getSubtitleView() {
            return subtitleView;
        }

        ImageView getIconView() {
            return iconView;
        }

        ImageView getStatusIconView() {
            return statusIconView;
        }
    }

    /**
     * Lists the local routers that match entries in the signed-in account's cloud device list.
     * Each row, on click, becomes the current router through switchRouter.
     */
    private class CloudDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        /**
         * Raw list of ASDevice entries, replaced by a new list on every load.
         */
        private List devices;
        private AiHomeEngine engine = null;

        public CloudDeviceListAdapter() {
            engine = AiHomeEngine.getInstance();
            loadCloudDevices();
        }

        /**
         * Rebuilds the list and leaves it empty when signed out. With cloud data, each entry's
         * "deviceid" and its "devicedesc" JSON "mac" are matched against the engine's routers, and
         * matches are ordered by list position, last first. Without cloud data, it lists routers
         * whose ownerAccountId equals the account's userId, scanning from the end.
         */
        public void loadCloudDevices() {
            engine = AiHomeEngine.getInstance();
            devices = new ArrayList();
            ASAccount account = AiHomeEngine.getInstance().account;

            if (AiHomeEngine.getInstance().hasAccount() == false) {
                return;
            }

            // have cloud info
            if (account.hasCloudDevices) {
                for (Object object : account.cloudDevices) {
                    HashMap cloudDevice = (HashMap) object;
                    String deviceId = (String) cloudDevice.get("deviceid");
                    String deviceDesc = (String) cloudDevice.get("devicedesc");
                    // Entries with an empty id or description are skipped without trying to match
                    // them.
                    if (deviceId.equals("") || deviceDesc.equals("")) {
                        continue;
                    }

                    String macAddress = "";
                    // A description that is not valid JSON, or has no "mac" key, leaves macAddress
                    // empty, so only the device id can match.
                    try {
                        JSONObject json = new JSONObject(deviceDesc);
                        if (json.has("mac")) {
                            macAddress = json.getString("mac");
                        }
                    } catch (Exception e) {
                    }

                    // Scans from the end and takes the first router matching by id or exact MAC.
                    // It records that router's list index in sortIndex for the sort below.
                    for (int i = engine.devices.size() - 1; i >= 0; i--) {
                        ASDevice device = (ASDevice) engine.devices.get(i);
                        if (device.deviceId.equals(deviceId) || device.macAddress.equals(macAddress)) {
                            devices.add(device);
                            device.sortIndex = i;
                            break;
                        }
                    }
                }

                // Sorts descending by sortIndex. Example: with engine routers [A, B, C] and cloud
                // entries matching A and C, sortIndex values 0 and 2 give the order C, A.
                Comparator comparator = new Comparator<ASDevice>() {
                    @Override
                    public int compare(ASDevice obj0, ASDevice obj1) {
                        long lhs = obj0.sortIndex;
                        long rhs = obj1.sortIndex;
                        if (lhs > rhs) {
                            return -1;
                        } else if (lhs < rhs) {
                            return 1;
                        }
                        return 0;
                    }
                };
                Collections.sort(devices, comparator);
                return;
            } else {
                // empty cloud info
                for (int i = engine.devices.size() - 1; i >= 0; i--) {
                    ASDevice device = (ASDevice) engine.devices.get(i);
                    if (device.ownerAccountId.equals(account.userId)) {
                        devices.add(device);
                    }
                }
            }
        }

        public int getItemCount() {
            int result = 0;
            if (devices != null) {
                result = devices.size();
            }
            return result;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Display name: the product database name for model and edition, unless the router has
            // its own deviceName that differs from modelName ignoring case. Example: deviceName
            // "Office" shows "Office". A deviceName equal to the model in any case shows the
            // database name.
            ASDevice device = (ASDevice) devices.get(position);
            DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
            String deviceName = "";

            TextView nameTextView = drawerViewHolder.getTitleView();
            deviceName = ASProductDatabase.getDisplayName(device.modelName, device.edition);
            if (device.deviceName.length() > 0 && device.deviceName.equalsIgnoreCase(device.modelName) == false)
                deviceName = device.deviceName;
            nameTextView.setText(deviceName);

            // Text colors follow pendingCount: 2 and 3 each have their own pair, and every other
            // value uses the default pair.
            if (engine.pendingCount == 2) {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.color_ADB0BC));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(R.color.text_title_GEO));
            } else if (engine.pendingCount == 3) {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.ai_home_status_text));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(android.R.color.black));
            } else {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.color_C0C1C9));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(R.color.text_title_GEO));
            }

            if (!device.location.isEmpty()) {
                drawerViewHolder.getSubtitleView().setVisibility(View.VISIBLE);
                String label = LocationUtils.getRoomDisplayName(mainActivity, device.location);
                drawerViewHolder.getSubtitleView().setText(label);
            } else {
                drawerViewHolder.getSubtitleView().setVisibility(View.GONE);
            }

            // The icon is loaded once and cached on the ASDevice object, so later binds and the
            // other list reuse the same bitmap.
            if (device.iconBitmap == null) {
                ASProductDatabase db = ASProductDatabase.getInstance();
                device.iconBitmap = db.loadIconWithEdition(getContext(), device.modelName, device.region, device.edition);
            }

            if (device.iconBitmap != null) {
                drawerViewHolder.getIconView().setImageBitmap(device.iconBitmap);
                drawerViewHolder.getIconView().setVisibility(View.VISIBLE);
            } else {
                drawerViewHolder.getIconView().setImageResource(R.drawable.ic_router_unknown);
                drawerViewHolder.getIconView().setVisibility(View.VISIBLE);

                if (AiHomeEngine.getInstance().pendingCount == 3) {
                    drawerViewHolder.getIconView().setColorFilter(getContext().getResources().getColor(R.color.color_E1E1E1));
                }
            }

            // The position is stored on the row view so onClick can find the router. It is set on
            // every bind, so recycled views carry their current position.
            holder.itemView.setTag(position);

            ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
            if (currentDevice != null) {
                // The current router is matched by exact MAC and drawn bold on a highlight color
                // chosen by pendingCount. Other rows get normal weight and a transparent
                // background.
                if (currentDevice.macAddress.equals(device.macAddress)) {
                    nameTextView.setTypeface(nameTextView.getTypeface(), Typeface.BOLD);
                    if (engine.pendingCount == 3)
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.color_E0E2E6));
                    else
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.color_555B66));
                } else {
                    nameTextView.setTypeface(null, Typeface.NORMAL);
                    holder.itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }

            ImageView statusIcon = drawerViewHolder.getStatusIconView();
            // Hidden first so a recycled row does not keep an old icon. A badge takes priority
            // over the tick shown for routers in the engine's deviceList.
            statusIcon.setVisibility(View.GONE);
            if (device.hasBadge) {
                statusIcon.setImageResource(R.drawable.badge);
                statusIcon.setVisibility(View.VISIBLE);
            } else if (engine.deviceList.contains(device)) {
                statusIcon.setImageResource(R.drawable.avs_tick);
                statusIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerView);
            }

            // Reads the position stored by onBindViewHolder.
            int position = (int) v.getTag();
            ASDevice newDevice = (ASDevice) devices.get(position);
            switchRouter(newDevice);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The adapter is the row click listener, so every row routes to this adapter's
            // onClick.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_nav_drawer, parent, false);
            view.setOnClickListener(this);

            return new DrawerViewHolder(view);
        }
    }

    /**
     * Lists known routers not bound to the signed-in account, with the current router first when
     * it qualifies. Clicking a row switches to it.
     */
    private class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        private List devices;
        private AiHomeEngine engine = null;

        public DeviceListAdapter() {
            engine = AiHomeEngine.getInstance();
            loadDevices();
        }

        /**
         * Starts empty and stays empty without a current router. It adds the current router when
         * it has no owner or a different owner and the engine has no device info for it. Then it
         * adds every other router that has no device id, no owner, or a different owner, skipping
         * the current one by MAC. Finally it shows deviceSection only when something was added.
         */
        public void loadDevices() {
            engine = AiHomeEngine.getInstance();
            devices = new ArrayList();

            if (engine.currentDevice == null) {
                return;
            }

            ASAccount account = AiHomeEngine.getInstance().account;
            // Signed out, userId stays empty, so every router with an owner counts as foreign.
            String userId = "";
            if (AiHomeEngine.getInstance().hasAccount() == true) {
                userId = account.userId;
            }

            if (engine.currentDevice.ownerAccountId.equals("") == false) {
                if (engine.currentDevice.ownerAccountId.equals(userId) == false) {
                    if (!engine.hasDeviceInfo(engine.currentDevice)) {
                        devices.add(engine.currentDevice);
                    }
                }
            } else if (!engine.hasDeviceInfo(engine.currentDevice)) {
                devices.add(engine.currentDevice);
            }

            for (int i = engine.devices.size() - 1; i >= 0; i--) {
                ASDevice device = (ASDevice) engine.devices.get(i);
                // Example: with userId "u", a router owned by "u" with a device id is excluded,
                // since it belongs in the cloud list. One with an empty owner or owner "v" is
                // included unless the engine has its device info.
                boolean excludedByAccountId = device.deviceId.equals("") || device.ownerAccountId.equals("") || !device.ownerAccountId.equals(userId);
                if (excludedByAccountId &&
                        !device.macAddress.equalsIgnoreCase(engine.currentDevice.macAddress) &&
                        !engine.hasDeviceInfo(device)) {
                    devices.add(device);
                }
            }

            // Shows or hides the whole section, heading included, not just the list.
            if (devices.size() <= 0) {
                deviceSection.setVisibility(View.GONE);
            } else {
                deviceSection.setVisibility(View.VISIBLE);
            }
        }

        public int getItemCount() {
            int result = 0;
            if (devices != null) {
                result = devices.size();
            }
            return result;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ASDevice device = (ASDevice) devices.get(position);
            DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
            String deviceName = "";

            TextView nameTextView = drawerViewHolder.getTitleView();
            deviceName = ASProductDatabase.getDisplayName(device.modelName, device.edition);
            if (device.deviceName.length() > 0 && device.deviceName.equalsIgnoreCase(device.modelName) == false)
                deviceName = device.deviceName;
            nameTextView.setText(deviceName);

            if (engine.pendingCount == 2) {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.color_ADB0BC));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(R.color.text_title_GEO));
            } else if (engine.pendingCount == 3) {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.ai_home_status_text));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(android.R.color.black));
            } else {
                drawerViewHolder.getSubtitleView().setTextColor(getResources().getColor(R.color.color_C0C1C9));
                drawerViewHolder.getTitleView().setTextColor(getResources().getColor(R.color.text_title_GEO));
            }

            if (!device.location.isEmpty()) {
                drawerViewHolder.getSubtitleView().setVisibility(View.VISIBLE);
                String label = LocationUtils.getRoomDisplayName(mainActivity, device.location);
                drawerViewHolder.getSubtitleView().setText(label);
            } else {
                drawerViewHolder.getSubtitleView().setVisibility(View.GONE);
            }

            if (device.iconBitmap == null) {
                // Loaded through loadIconOrFallback, which also receives productId. Unlike the
                // cloud list, this one resets the color filter on every bind, so a recycled row
                // does not keep the grey tint.
                device.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(getContext(), device.modelName, device.region, device.edition, device.productId);
            }

            if (device.iconBitmap != null) {
                drawerViewHolder.getIconView().setImageBitmap(device.iconBitmap);
                drawerViewHolder.getIconView().setVisibility(View.VISIBLE);
                drawerViewHolder.getIconView().setColorFilter(null);
            } else {
                drawerViewHolder.getIconView().setImageResource(R.drawable.ic_router_unknown);
                drawerViewHolder.getIconView().setVisibility(View.VISIBLE);
                if (AiHomeEngine.getInstance().pendingCount == 3) {
                    drawerViewHolder.getIconView().setColorFilter(getContext().getResources().getColor(R.color.color_E1E1E1));
                } else {
                    drawerViewHolder.getIconView().setColorFilter(null);
                }
            }

            // The same position-tag scheme as the cloud list, which onClick reads back.
            holder.itemView.setTag(position);

            ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
            if (currentDevice != null) {
                if (currentDevice.macAddress.equals(device.macAddress)) {
                    nameTextView.setTypeface(nameTextView.getTypeface(), Typeface.BOLD);
                    if (engine.pendingCount == 3)
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.color_E0E2E6));
                    else
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.color_555B66));
                } else {
                    nameTextView.setTypeface(null, Typeface.NORMAL);
                    holder.itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }

            ImageView statusIcon = drawerViewHolder.getStatusIconView();
            statusIcon.setVisibility(View.GONE);
            if (device.hasBadge) {
                statusIcon.setImageResource(R.drawable.badge);
                statusIcon.setVisibility(View.VISIBLE);
            } else if (engine.deviceList.contains(device)) {
                statusIcon.setImageResource(R.drawable.avs_tick);
                statusIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerView);
            }

            int position = (int) v.getTag();
            ASDevice newDevice = (ASDevice) devices.get(position);
            switchRouter(newDevice);
        }

        /**
         * The same row layout and ViewHolder as the cloud list, with this adapter as the click
         * listener.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_nav_drawer, parent, false);
            view.setOnClickListener(this);

            return new DrawerViewHolder(view);
        }
    }

    /**
     * Mirrors the smart-home row's visibility as last set by updateRedDot, so repeat calls can be
     * ignored.
     */
    private boolean redDotShown = false;
    /**
     * Commits started by openFeedback's no-log branch. engineCallback waits for all of them before
     * fetching the log.
     */
    private ArrayList commitList = new ArrayList();
    /**
     * The commit returned by feedbackTakeLog. Its state reaching 2 triggers the email.
     */
    private ASCommit commit = null;
    /**
     * Progress dialog created in openFeedback and dismissed by engineCallback.
     */
    private AlertDialog dialog = null;
    /**
     * Runs each time the engine calls updateUI while the fragment is resumed. Phase one waits
     * until every pending commit is null or at state 2 or higher, then clears the list and
     * requests the log. Phase two sends the email once that request reaches state 2. It returns
     * true on every call.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long current) {
            // Once every pending log commit has finished, collect the logs
            if (commitList.size() > 0) {
                // Example: states [2, 1, 2] keep waiting. Once the next call sees [2, 2, 2], the
                // list is cleared and the log is requested.
                boolean cancel = false;
                for (int i = 0; i < commitList.size(); i++) {
                    ASCommit _commit = (ASCommit) commitList.get(i);
                    if (_commit != null && _commit.state < 2) {
                        cancel = true;
                        break;
                    }
                }

                if (cancel == false) {
                    // Clearing the list stops phase one from requesting the log again on later
                    // calls.
                    commitList.clear();
                    commit = AiHomeEngine.getInstance().feedbackTakeLog();
                }
            }

            if (commit != null && commit.state == 2) {
                // Moving the commit to state 3 keeps later calls from sending the email a second
                // time.
                commit.state = 3;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Always sends with the log attached, through mainActivity, which is non-null
                // while this callback is registered.
                sendFeedback(mainActivity, true);
            }

            return true;
        }
    };

}
