/*
 * Shows the insight notification cards held by the shared AppNotificationCardHandler in a
 * RecyclerView and handles each card's primary, secondary and remove buttons. Depending on the
 * card's action string, a button opens another fragment, a dialog or a link, or starts a router
 * operation on the engine's current device. Router operations return ASCommit objects kept in
 * fields. The engineCallback is registered only while the fragment is resumed; on every updateUI
 * pass it checks those commits, and when one reaches state 2 it marks it 3, closes the matching
 * progress dialog found by key in progressDialogs, and shows the outcome. The two DDNS and
 * account-binding flows instead run on CompletableFuture worker threads and post back to the UI
 * thread to close their dialog and continue.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.install.model.ActivityResult;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.dialog.AppUpdateDialog;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.aihome.dialog.EnableRemoteConnectionDialog;
import com.teltario.aihome.dialog.RemoveUSBDialog;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.aihome.feature.FeatureAMESHFragment;
import com.teltario.aihome.feature.FeatureBandwidthLimiterFragment;
import com.teltario.aihome.feature.FeatureFWUpdateFragment;
import com.teltario.aihome.feature.FeatureFWUpdateGroupFragment;
import com.teltario.aihome.feature.FeatureGameBoostFragment;
import com.teltario.aihome.feature.FeatureParentalControlFragment;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.ncard.NotificationInfo;
import com.teltario.aihome.settings.AccountBindingUtil;
import com.teltario.aihome.settings.RouterLoginConfigFragment;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.viewmodel.InAppReviewViewModel;
import com.teltario.aihome.viewmodel.InAppUpdateViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONObject;

/**
 * Registers itself as the card handler's data-change callback in onCreate and clears that
 * registration in onDestroyView. Receives card button events from InsightListAdapter.
 */
public class InsightFragment extends TabHomeFragment
        implements InsightListAdapter.NCardEventListener,
                   AppNotificationCardHandler.DataChangeCallback {
    /**
     * Holds the host activity, captured in onCreate; several card actions later cast it to
     * MainActivity.
     */
    private Context context;
    /**
     * Holds the same singleton as notifyCardHandler. This one supplies the notification list
     * shared with the adapter and the data-change registration.
     */
    private AppNotificationCardHandler cardHandler;
    /**
     * Used for the key/value store and the hidden-action bookkeeping behind remote server message
     * cards.
     */
    private AppNotificationCardHandler notifyCardHandler;

    /**
     * Built in onCreateView and null before that, which is why onRefresh checks it first.
     */
    private InsightListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the "section_number" argument; goBack uses 11, 12 and 13 to decide which feature
     * page to return to.
     */
    private int sectionNumber;
    private int cardSpacing;

    /**
     * Engine, device and Wi-Fi details are captured once in onCreate. The saved SSID and network
     * id are reused later to reconnect after a high-efficiency commit succeeds while the device is
     * offline.
     */
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private String wifiSsid = "";
    private int wifiNetworkId = -1;

    /**
     * Each non-null commit is a pending router operation. updateUI handles it once its state
     * reaches 2, sets the state to 3 so it is not handled twice, and then clears the field back to
     * null.
     */
    private ASCommit routerCommit = null;
    private ASCommit aiProtectionCommit = null;
    private ASCommit highEfficiencyCommit = null;
    private ASCommit wifiConnectCommit = null;
    private ASCommit httpsCommit = null;
    private ASCommit httpsAlertCommit = null;
    private ASCommit progressCommit = null;
    private ASCommit progressPollCommit = null;

    /**
     * Maps flow keys ("AIPROTECTION", "HTTPS", "HIGH_EFFICIENCY_FRAME", "Progress",
     * "REGEN_DDNS_AND_BIND", "DDNS") to the open CommonProgressDialog. The map has a raw type, so
     * every lookup casts. A flow stores its dialog before starting the work, so the completion
     * handler can find it under the same key.
     */
    private LinkedHashMap progressDialogs;

    /**
     * Both ViewModels come from the activity's ViewModelProvider, so they are shared with other
     * fragments of the same activity and outlive this fragment's view.
     */
    private InAppUpdateViewModel appUpdateViewModel;
    private InAppReviewViewModel inAppReviewViewModel;
    /**
     * Holds the latest non-null info delivered by the insight update LiveData; it is passed to
     * startUpdateFlowForResult when the in-app update card's secondary button is pressed.
     */
    private AppUpdateInfo appUpdateInfo;

    /**
     * The launcher is registered while the fragment is being constructed, as the activity-result
     * API requires registration before the fragment is started. RESULT_OK resets the update data
     * and drops every in-app update card. A user cancel or an install failure records the
     * cancellation instead. Any other result code is ignored.
     */
    private final ActivityResultLauncher appUpdateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // In-App Update Success
                    Log.i("AiHome", "InsightFragment: appUpdateLauncher - RESULT_OK");
                    appUpdateViewModel.resetData();
                    AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.inAppUpdate);
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    // In-App Update Failed - User cancel
                    Log.i("AiHome", "InsightFragment: appUpdateLauncher - RESULT_CANCELED");
                    appUpdateViewModel.recordCancelledInsightCardUpdate();
                } else if (result.getResultCode() == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    // In-App Update Failed - Install Error
                    Log.d("AiHome", "InsightFragment: appUpdateLauncher - RESULT_IN_APP_UPDATE_FAILED");
                    appUpdateViewModel.recordCancelledInsightCardUpdate();
                }
            });

    /**
     * Always returns true, meaning the back press is consumed. It detaches the view's key listener
     * and focus first so this view stops intercepting back keys. Then it either replaces the
     * container with the feature page this fragment was opened from or asks MainActivity to show
     * home.
     */
    public boolean goBack() {
        Log.i("AiHome.NotificationCard", "InsightFragment goBack");
        if(getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        // Example: a fragment created with newInstance(12) goes back to the parental control page
        // opened with argument 1. Any section other than 11, 12 or 13 falls through to
        // showHomeFragment. commitAllowingStateLoss lets the swap run even after the activity has
        // saved its state.
        if (sectionNumber == 13) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container,
                    FeatureBandwidthLimiterFragment.newInstance(1),
                    "FeatureBandwidthLimiterFragment");
            ft.commitAllowingStateLoss();
        } else if(sectionNumber == 12) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container,
                    FeatureParentalControlFragment.newInstance(1),
                    "FeatureParentalControlFragment");
            ft.commitAllowingStateLoss();
        } else if(sectionNumber == 11) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container,
                    FeatureGameBoostFragment.newInstance(1),
                    "FeatureGameBoostFragment");
            ft.commitAllowingStateLoss();
        } else {
            ((MainActivity) getActivity()).showHomeFragment();
        }
        return true;
    }

    @Override
    public void onSecondaryAction(View v, NotificationInfo nInfo) {
        if (nInfo.action.startsWith(NotificationAction.addNewHive)
                || nInfo.action.equals(NotificationAction.remoteHttpsProtocol)
                || nInfo.action.equals(NotificationAction.cnAppUpdate)) {
            // For these three actions the secondary button only dismisses the card.
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
        } else if (nInfo.action.equals(NotificationAction.supportAmesh)) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, FeatureAMESHFragment.newInstance(10), "FeatureAMESHFragment");
            ft.commitAllowingStateLoss();
        } else if (nInfo.action.contains(NotificationAction.remoteServerMessage)) {
            // The key is the text after the last underscore. For example, an action ending "_k9"
            // looks up "k9". If the action has no underscore, split returns the whole action and
            // that is used as the key. When no URL is stored for the key, nothing opens.
            String actionType[] = nInfo.action.split("_");
            String rand = actionType[actionType.length - 1];
            String url = notifyCardHandler.getValue(rand);
            Intent intent;
            if (url != null) {
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } else if (nInfo.action.equals(NotificationAction.firmwareUpgrade)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String resultText = getString(R.string.update_info);
            // The title text is wrapped in a span covering its full length so it is drawn in the
            // default text colour.
            SpannableString title_str = new SpannableString(resultText);
            title_str.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.default_text_color)),
                    0,
                    resultText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(title_str);
            // Shows the firmware details held on the device captured in onCreate.
            builder.setMessage(device.fwUpdateInfo);
            builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (nInfo.action.contains(NotificationAction.registerProduct)) {
            String url = getString(R.string.engine_register);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (nInfo.action.equals(NotificationAction.fixOomIssue)) {
            String url = getString(R.string.high_oom_routers_faq_link);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (nInfo.action.equals(NotificationAction.inAppUpdate)) {
            Log.i("AiHome", "InsightFragment onRightButtonClick ACTION_IN_APP_UPDATE");
            // Starts the Play in-app update flow with the last info received from the ViewModel;
            // its result comes back through appUpdateLauncher.
            appUpdateViewModel.getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, appUpdateLauncher,
                    AppUpdateOptions.newBuilder(1).build());
        } else if (nInfo.action.equals(NotificationAction.appReview)) {
            Log.i("AiHome", "InsightFragment onRightButtonClick ACTION_APP_REVIEW");
            // Opens the store listing for this app's package through the market scheme.
            Uri link = Uri.parse("market://details?id=com.teltario.aihome");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, link);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber =
                getArguments().getInt("section_number");
        context = getActivity();
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        wifiSsid = engine.wifiSsid;
        wifiNetworkId = engine.networkId;
        notifyCardHandler = AppNotificationCardHandler.getInstance();
        setHasOptionsMenu(true);

        cardHandler = AppNotificationCardHandler.getInstance();
        // The card handler calls back into this fragment when its notification list changes.
        cardHandler.setDataChangeCallback(InsightFragment.this);

        progressDialogs = new LinkedHashMap();

        appUpdateViewModel = new ViewModelProvider(requireActivity()).get(InAppUpdateViewModel.class);
        inAppReviewViewModel = new ViewModelProvider(requireActivity()).get(InAppReviewViewModel.class);
    }

    /**
     * Stores the section number in the arguments bundle so it is restored along with the fragment
     * and read again in onCreate.
     */
    public static InsightFragment newInstance(int sectionNumber) {
        InsightFragment fragment = new InsightFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity sa = (AppCompatActivity) getActivity();
        if (sa == null) {
            return;
        }

        sa.getSupportActionBar().setTitle(R.string.tab_insight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insight, container, false);
        cardSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.card_margin);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);
        recyclerView = rootView.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter reads the handler's notifications list directly, not a copy taken here, so
        // list changes appear once onRefresh calls notifyDataSetChanged.
        adapter = new InsightListAdapter(context, cardHandler.notifications, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AppNotificationCardHandler.getInstance().setDataChangeCallback(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onRefresh() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appUpdateViewModel.getInsightUpdateInfo().observe(getViewLifecycleOwner(), this::onAppUpdateInfo);
    }

    @Override
    public void onRemove(View v, NotificationInfo nInfo) {
        if (nInfo.action.equals(NotificationAction.appReview)) {
            inAppReviewViewModel.onUserChooseNeverAskAgain();
        }
    }

    @Override
    public void onPrimaryAction(View v, NotificationInfo nInfo) {
        if (nInfo.action.startsWith(NotificationAction.addNewHive)) {
            if (context instanceof MainActivity) {
                // Navigation after discovery only runs when the context really is MainActivity;
                // otherwise the click is ignored.
                DeviceListUtils.navigateAfterDiscovery(context, engine);
            }
        } else if (nInfo.action.equals(NotificationAction.familyMembers)) {
            ((MainActivity) context).showParentalControlTab();
        } else if (nInfo.action.equals(NotificationAction.modifyWifiKey)) {
            ((MainActivity) context).showWirelessTab();
        } else if (nInfo.action.equals(NotificationAction.modifyAdminPassword)) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            RouterLoginConfigFragment.newInstance(),
                            "RouterLoginConfigFragment")
                    .addToBackStack("RouterLoginConfigFragment")
                    .commitAllowingStateLoss();
        } else if (nInfo.action.equals(NotificationAction.supportAmesh)) {
            ((MainActivity) context).showAmeshOnboardingActivity();
        } else if (nInfo.action.equals(NotificationAction.aiProtectionIpsReport)) {
            // turn on AiProtection
                if (device.operationMode == 0) {
                    // AiProtection is turned on only in operation mode 0, and only if the dual WAN
                    // check allows it. If EULA consent is still needed, agreeing in the dialog
                    // removes the IPS report cards and turns protection on locally. Otherwise two
                    // commits are sent and their results are read in updateUI.
                    DualWanModeCheck dwmCheck = new DualWanModeCheck();
                    if (dwmCheck.checkAllowed(
                            context,
                            getString(R.string.cancel))) {
                        if (EulaUtil.isPpConsentNeeded(device)) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            // Any earlier dialog with the same tag is removed in the same
                            // transaction so two copies are never shown. addToBackStack lets the
                            // back key close the dialog. The same pattern repeats for the other
                            // dialogs below.
                            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);
                            // Create and show the dialog.
                            AiProtectionEULADialog dialog = AiProtectionEULADialog.newInstance(1);
                            dialog.setCallback(new AiProtectionEULADialog.Callback() {
                                @Override
                                public void onFinish(int result) {
                                    if (result == AiProtectionEULADialog.resultAgreed) {
                                        if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.aiProtectionIpsReport)) {
                                            AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.aiProtectionIpsReport);
                                        }
                                        device.setAiProtectionEnabled(true); // turned on ai protection
                                        device.refreshAiProtection();
                                    }
                                }
                            });
                            dialog.show(ft, "aiprotection_eula_fragment_tag");
                        } else {
                            // The dialog is stored before the commits are sent, so the
                            // aiProtectionCommit block in updateUI can find and dismiss it.
                            // routerCommit only produces a toast if it fails.
                            progressDialogs.put("AIPROTECTION", showProgressDialog(""));
                            routerCommit = device.setAiProtectionEula(null);
                            aiProtectionCommit = device.enableAiProtection(null);
                        }
                    }
                }
        } else if (nInfo.action.equals(NotificationAction.hasUsbDevice)) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("remove_usb_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            RemoveUSBDialog dialog = RemoveUSBDialog.newInstance(1);
            // The USB device is removed only when the dialog reports done; closing it any other
            // way leaves the device untouched.
            dialog.setDoneCallback(new RemoveUSBDialog.OnDoneCallback() {
                @Override
                public void onDone() {
                    device.removeUsb();
                }
            });
            dialog.show(ft, "remove_usb_fragment_tag");
        } else if (nInfo.action.equals(NotificationAction.firmwareUpgrade)) {
            // Example: an AiMesh-capable device in operation mode 0 opens the group firmware page,
            // while mode 1 or a device without AiMesh opens the single-device page.
            if (device.aimeshSupported
                    && device.operationMode != 1) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,
                        FeatureFWUpdateGroupFragment.newInstance(10),
                        "FeatureFWUpdateGroupFragment");
                ft.commitAllowingStateLoss();
            } else {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,
                        FeatureFWUpdateFragment.newInstance(10),
                        "FeatureFWUpdateFragment");
                ft.commitAllowingStateLoss();
            }
        } else if (nInfo.action.equals(NotificationAction.remoteHttpsProtocol)
            || nInfo.action.equals(NotificationAction.httpsConnection)) {
            // show progress dialog (first, so that its view is there when the commit's step ends)
            progressDialogs.put("HTTPS", showProgressDialog(getString(R.string.progress_applying_settings)));
            // enable HTTPS
            httpsCommit = device.enableHttps();
        } else if (nInfo.action.contains(NotificationAction.remoteServerMessage)) {
            // Removes the card together with its stored URL and hidden-action entry, all keyed by
            // the suffix after the last underscore in the action.
            notifyCardHandler.removeNotification(nInfo);
            String actionType[] = nInfo.action.split("_");
            String rand = actionType[actionType.length - 1];
            notifyCardHandler.removeValue(rand);
            notifyCardHandler.hideAction(rand);
        } else if (nInfo.action.equals(NotificationAction.cnAppUpdate)) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("force_update_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            AppUpdateDialog dialog = AppUpdateDialog.newInstance(1);
            dialog.show(ft, "force_update_fragment_tag");
        } else if (nInfo.action.equals(NotificationAction.registerProduct)) {
            SharedPreferences pref = context.getSharedPreferences("MainActivity", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            // The read flag is persisted so the card is not offered again; engine.isSupported is
            // also set before the card is dropped.
            editor.putBoolean("isRegisterProductInsightRead", true);
            editor.apply();
            engine.isSupported = true;
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
        } else if (nInfo.action.equals(NotificationAction.enableRemoteConnection)) {
            ASLog.d("AiHome.NotificationCard", "InsightFragment onLeftButtonClick info.action = " + nInfo.action);
            // Example: remoteConnectionSupportVersion 2 or higher takes the progress path, while 1
            // shows the enable dialog. On the progress path the device is marked enabled and the
            // router list is saved right away, without waiting for either progress commit.
            boolean bDeviceRcSupportAccountBindingV2 = device.remoteConnectionSupportVersion >= 2;
            ASLog.d("AiHome.NotificationCard", "InsightFragment onLeftButtonClick bDeviceRcSupportAccountBindingV2 = " + bDeviceRcSupportAccountBindingV2);
            if (bDeviceRcSupportAccountBindingV2) {
                // the dialog text is updated in updateUI once progressCommit finishes
                progressDialogs.put("Progress", showProgressDialog(getString(R.string.progress_applying_settings)));
                // This first query is picked up by updateUI, which changes the dialog text and
                // starts a second query. The dialog closes when that second query ends.
                progressCommit = device.queryProgress(1000L);
                device.remoteConnectionEnabled = true;
                AiHomeEngine.getInstance().saveRouterList();
                ASLog.d("AiHome", "InsightFragment onLeftButtonClick remoteConnectionEnabled = " + device.remoteConnectionEnabled);
                ASLog.d("AiHome", "InsightFragment onLeftButtonClick routerlistSave");
                updateMainActivityCards();
            } else {
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("enable_remote_connection_fragment_tag");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                EnableRemoteConnectionDialog dialog = EnableRemoteConnectionDialog.newInstance(1);
                // The card is removed only when the dialog reports a nonzero result.
                dialog.setCallback(data -> onEnableRemoteResult(nInfo, data));
                dialog.show(ft, "enable_remote_connection_fragment_tag");
            }
        } else if (nInfo.action.equals(NotificationAction.remoteTunnelNotSupported)) {
            // The search page opens only when chinaMode is false, but the card is removed in
            // both cases.
            if(!engine.chinaMode) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=public%20ip%20address%20provided%20by%20isp")));
            }
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
        } else if (nInfo.action.equals(NotificationAction.remoteRebindAccount)) {
            // Uses the same tag as the need-bind dialog below, so opening either one replaces any
            // binding dialog already shown. The card is removed only on completion; cancel leaves
            // it in place.
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            AccountBindingDialog dialog = AccountBindingDialog.newInstance(1, 2);
            dialog.setCallback(new AccountBindingDialog.Callback() {
                @Override
                public void onComplete() {
                    AppNotificationCardHandler.getInstance().removeNotification(nInfo);
                }
                @Override
                public void onCancel() {}
            });
            dialog.show(ft, "account_binding_fragment_tag");
        } else if (nInfo.action.equals(NotificationAction.remoteNeedBind)) {
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            AccountBindingDialog dialog = AccountBindingDialog.newInstance(1, 0);
            dialog.setCallback(new AccountBindingDialog.Callback() {
                @Override
                public void onComplete() {
                    AppNotificationCardHandler.getInstance().removeNotification(nInfo);
                }
                @Override
                public void onCancel() {}
            });
            dialog.show(ft, "account_binding_fragment_tag");
        } else if (nInfo.action.equals(NotificationAction.remoteLoginAccount)) {
            AccountBindingUtil.openAccountBindingPage(engine, getActivity());
        } else if (nInfo.action.equals(NotificationAction.remoteBindAndRegenDdns)) {
            // Enable remote connection, wait for it, then open the account binding page
            progressDialogs.put("REGEN_DDNS_AND_BIND", showProgressDialog(getString(R.string.progress_applying_settings)));

            // Each stage runs off the UI thread, so the settings request, the polling and the
            // two-second sleep never block it. onRegenBindResult posts the outcome back to the UI
            // thread.
            CompletableFuture.supplyAsync(this::enableRemoteConnection)
                    .thenApply(this::waitForRemoteConnection)
                    .whenComplete(this::onRegenBindResult);
        } else if (nInfo.action.equals(NotificationAction.remoteDdnsRegenerate)) {
            // Enable remote connection, wait for it, then remove the DDNS card
            progressDialogs.put("DDNS", showProgressDialog(getString(R.string.progress_applying_settings)));

            // Same shape as the bind flow. The final stage, onDdnsComplete, itself posts the
            // dialog dismissal to the UI thread.
            CompletableFuture.supplyAsync(this::enableRemoteConnectionForDdns)
                    .thenApply(this::waitForDdnsConnection)
                    .whenComplete(this::onDdnsComplete);
        } else if (nInfo.action.equals(NotificationAction.fixOomIssue)) {
            ASLog.d("AiHome.NotificationCard", "InsightFragment ACTION_FIX_OOM_ISSUE click left button");
            // Example: runFixOomIssue 0 with showFixOomIssueUI 2 shows the dialog, after resetting
            // runFixOomIssue from 102 to 0 if needed. runFixOomIssue 201, or a showFixOomIssueUI
            // outside 1 to 3, takes the else path. That path records agreement once and checks the
            // mesh nodes.
            if (engine.currentDevice.runFixOomIssue != 201
                    && engine.currentDevice.showFixOomIssueUI >= 1 && engine.currentDevice.showFixOomIssueUI <= 3){
                ASLog.d("AiHome.NotificationCard", "InsightFragment showFixOomIssueDialog");
                if (engine.currentDevice.runFixOomIssue == 102) {
                    engine.currentDevice.runFixOomIssue = 0;
                }
                ((MainActivity) context).showFixOomDialog(true);
            } else {
                // Agreement and its timestamp are recorded only the first time, when the flag is
                // still 0; later clicks keep the original timestamp.
                if (device.runFixOomIssueUserAgree == 0) {
                    device.runFixOomIssueUserAgree = 1;
                    device.runFixOomIssueUserAgreeTimestamp = System.currentTimeMillis();
                    ASLog.d("AiHome.NotificationCard", "InsightFragment routerlistSave after user click agree");
                    ASLog.d("AiHome.NotificationCard", "InsightFragment runFixOomIssueUserAgree = " + device.runFixOomIssueUserAgree);
                    ASLog.d("AiHome.NotificationCard", "InsightFragment runFixOomIssueUserAgreeTimestamp = " + device.runFixOomIssueUserAgreeTimestamp);

                    engine.saveRouterList();
                }

                boolean showWaitingToast = false;
                // The loop does not stop at the first match, so every qualifying node is logged. A
                // single fixOomIssue request on the current device then covers all of them.
                for (int m = 0; m < engine.currentDevice.nodeList.size(); ++m) {
                    ASDevice next = engine.currentDevice.nodeList.get(m);
                    if (next.runFixOomIssue != 201
                            && next.showFixOomIssueUI >= 1 && next.showFixOomIssueUI <=3){
                        ASLog.d("AiHome.NotificationCard", "InsightFragment fix OOM issue for RE " + next.macAddress);
                        showWaitingToast = true;
                    }
                }
                if (showWaitingToast == true){
                    engine.currentDevice.fixOomIssue(null);

                    engine.currentDevice.runReFixOomIssueState = 11;
                    ASLog.d("AiHome.NotificationCard", "InsightFragment runReFixOomIssueState = " + engine.currentDevice.runReFixOomIssueState );

                    // show updates info in MainActivity
                    ((MainActivity) context).updateFixOomIssueCard();
                    Toast.makeText(getActivity(), this.getString(R.string.processing_request) + "...", Toast.LENGTH_LONG).show();
                    ASLog.d("AiHome.NotificationCard", "InsightFragment updateFixOomIssueCard RE processing");
                }
                ((MainActivity) getActivity()).updateInsightNoticeIcon(false);
            }
        } else if (nInfo.action.equals(NotificationAction.signPrivacyPolicy)) {
            // Agreeing to the privacy policy starts a new router session through MainActivity;
            // declining does nothing.
            EulaUtil.PpFragmentCallback ppCb = bAgree -> {
                onEulaResult(bAgree);
            };
            EulaUtil.showPpFragment(getActivity(), ppCb);
        } else if (nInfo.action.equals(NotificationAction.inAppUpdate)) {
            // For the in-app update card the primary button acts as a dismiss: it records a
            // cancellation and removes the card.
            appUpdateViewModel.recordCancelledInsightCardUpdate();
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
        } else if(nInfo.action.equals(NotificationAction.appReview)) {
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
        }
    }

    /**
     * Only back key-down events are consumed. Checking ACTION_DOWN stops goBack from running a
     * second time on the matching key-up, and every other key passes through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                goBack();
                return true;
            }
            return false;
        }
    };

    // callbacks; commit state 2 means done or timed out, 3 means handled, result 1 means success
    AiHomeEngine.Callback engineCallback =
            new AiHomeEngine.Callback() {
                // Checks each pending commit in a fixed order on every call. A commit created
                // inside an earlier block, such as httpsAlertCommit or wifiConnectCommit, is
                // checked again later in the same pass or on a later call. Always returns true.
                @Override
                public boolean updateUI(long now) {

                    // routerCommit has no dialog of its own; it only reports a failure.
                    if (routerCommit != null
                            && routerCommit.state == 2) {
                        // step done / timeout
                        routerCommit.state = 3;
                        if (routerCommit.result != 1) {
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        routerCommit = null;
                    }

                    if (aiProtectionCommit != null
                            && aiProtectionCommit.state == 2) {
                        // step done / timeout
                        aiProtectionCommit.state = 3;
                        // The dialog is closed before the result is shown. The success path
                        // repeats what the EULA agree callback does.
                        DialogFragment dialog =
                                (CommonProgressDialog) progressDialogs.get("AIPROTECTION");
                        if (dialog != null) {
                            dialog.dismiss();
                            progressDialogs.remove("AIPROTECTION");
                        }
                        if (aiProtectionCommit.result != 1) {
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // turn on AiProtection
                            if(AppNotificationCardHandler.getInstance().hasNotification(
                                    NotificationAction.aiProtectionIpsReport)){
                                AppNotificationCardHandler.getInstance().removeNotificationsByAction(
                                        NotificationAction.aiProtectionIpsReport);
                            }
                            device.setAiProtectionEnabled(true); // turned on ai protection
                            device.refreshAiProtection();
                        }
                        aiProtectionCommit = null;
                    }

                    if (highEfficiencyCommit != null
                            && highEfficiencyCommit.state == 2) {
                        // step done / timeout
                        highEfficiencyCommit.state = 3;

                        // On failure the dialog is closed. On success with the device offline, the
                        // dialog stays open with rebooting text until the Wi-Fi reconnect commit
                        // completes.
                        CommonProgressDialog dialog = (CommonProgressDialog) progressDialogs.get("HIGH_EFFICIENCY_FRAME");

                        if (highEfficiencyCommit.result != 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                                progressDialogs.remove("HIGH_EFFICIENCY_FRAME");
                            }
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        } else if (!device.isOnline) {
                            //High efficiency set success, reconnect to the saved wifi
                            try {
                                if (dialog != null) {
                                    dialog.setText(getString(R.string.progress_rebooting));
                                }
                                ASLog.d("AiHome", "wifiConnect "+wifiSsid+" "+wifiNetworkId);
                                // Example: SSID "Home" and network id 7 give
                                // {"wifiSSID":"Home","wifiConnectTimeout":"30","wifiNetworkId":"7"},
                                // sent to connectWifi after a 5000 ms worker sleep.
                                JSONObject root = new JSONObject();
                                root.put("wifiSSID", wifiSsid);
                                root.put("wifiConnectTimeout", "30");
                                root.put("wifiNetworkId", String.valueOf(wifiNetworkId));

                                engine.sleepWorker(5000L);
                                wifiConnectCommit = engine.connectWifi(root);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        highEfficiencyCommit = null;
                    }

                    // Unlike the other blocks this one accepts any state of 2 or above, so any
                    // later state also closes the dialog.
                    if (wifiConnectCommit != null && wifiConnectCommit.state >= 2) {
                        // step done / timeout
                        wifiConnectCommit.state = 3;
                        ASLog.d("AiHome.NotificationCard", "wifi connect done");
                        CommonProgressDialog dialog = (CommonProgressDialog) progressDialogs.get("HIGH_EFFICIENCY_FRAME");
                        if (dialog != null) {
                            dialog.dismiss();
                            progressDialogs.remove("HIGH_EFFICIENCY_FRAME");
                        }
                        if (wifiConnectCommit.result != 1) {
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        wifiConnectCommit = null;
                    }

                    if (httpsCommit != null
                        && httpsCommit.state == 2) {
                    // step done / timeout
                    httpsCommit.state = 3;
                        // On success the "HTTPS" dialog stays open for the LAN port check started
                        // just below.
                        CommonProgressDialog dialog = (CommonProgressDialog) progressDialogs.get("HTTPS");
                        if (httpsCommit.result != 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                                progressDialogs.remove("HTTPS");
                            }
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        } else {
                            if (dialog != null) {
                                dialog.setText(getString(R.string.progress_rebooting));
                            }
                            httpsAlertCommit = device.checkHttpsLanPort();
                        }
                        httpsCommit = null;
                    }

                    if (httpsAlertCommit != null
                            && httpsAlertCommit.state == 2) {
                        // step done / timeout
                        httpsAlertCommit.state = 3;
                        // Failure here shows the WPS timeout text. Success removes both HTTPS card
                        // kinds, saves the router list and shows a warning dialog.
                        DialogFragment dialog = (CommonProgressDialog) progressDialogs.get("HTTPS");
                        if (dialog != null) {
                            dialog.dismiss();
                            progressDialogs.remove("HTTPS");
                        }
                        if (httpsAlertCommit.result != 1) {
                            Toast.makeText(getActivity(), R.string.wps_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            if(AppNotificationCardHandler.getInstance().hasNotification(
                                    NotificationAction.remoteHttpsProtocol)){
                                AppNotificationCardHandler.getInstance().removeNotificationsByAction(
                                        NotificationAction.remoteHttpsProtocol);
                            }
                            if(AppNotificationCardHandler.getInstance().hasNotification(
                                    NotificationAction.httpsConnection)){
                                AppNotificationCardHandler.getInstance().removeNotificationsByAction(
                                        NotificationAction.httpsConnection);
                            }
                            engine.saveRouterList();

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setMessage(getActivity().getResources().getString(R.string.re_warming));
                            builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                        httpsAlertCommit = null;
                    }

                    if (progressCommit != null && progressCommit.state == 2) {
                        // Display "Applying settings..." and start polling progress
                        progressCommit.state = 3;
                        // Switches the remote-connection dialog to its applying-settings text and
                        // starts the second query, whose completion closes the dialog.
                        CommonProgressDialog dialog = (CommonProgressDialog) progressDialogs.get("Progress");
                        dialog.setText(getString(R.string.applying_settings));

                        progressPollCommit = device.queryProgress(1000L);
                        progressCommit = null;
                    }

                    if (progressPollCommit != null && progressPollCommit.state == 2) {
                        // check the commit progress and dismiss after done
                        progressPollCommit.state = 3;
                        // The dialog is dismissed whatever the poll result, so success and failure
                        // end the same way.
                        CommonProgressDialog dialog = (CommonProgressDialog) progressDialogs.get("Progress");
                        if (dialog != null) { // set up done or failed
                            dialog.dismiss();
                            progressDialogs.remove("Progress");
                        }

                        progressPollCommit = null;
                    }

                    return true;
                }
            };

    /**
     * Runs on the thread that completed the future chain, so the dialog dismissal is posted to the
     * UI thread. The card is removed only when remote connection came up and the device's DDNS
     * host name is not a static domain according to ASDDNSTool.
     */
    private void onDdnsComplete(Boolean remoteEnabled, Throwable t) {
        requireActivity().runOnUiThread(this::dismissDdnsDialog);
        if (remoteEnabled) {
            if (!ASDDNSTool.isStaticDomain(device.ddnsHostName, device.macAddress)) {
                if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteDdnsRegenerate)) {
                    AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.remoteDdnsRegenerate);
                }
            }
        }
    }

    /**
     * Agreement asks MainActivity to start a new router session.
     */
    private void onEulaResult(boolean bAgree) {
        if (bAgree) {
            ((MainActivity) getActivity()).initRouterSession();
        }
    }

    /**
     * Result 0 keeps the card; any other value removes it and refreshes MainActivity's remote
     * connection card.
     */
    private void onEnableRemoteResult(NotificationInfo nInfo, int result) {
        if (result != 0) {
            AppNotificationCardHandler.getInstance().removeNotification(nInfo);
            updateMainActivityCards();
        }
    }

    /**
     * Sends {"enableRemoteConnection":"1"} through applySettings and returns whether it was sent.
     * An exception while building or sending gives false, which makes the next stage skip polling.
     */
    private Boolean enableRemoteConnection() {
        boolean commitSent = false;
        try {
            JSONObject json = new JSONObject();
            json.put("enableRemoteConnection", "1");
            ASCommit commit = new ASCommit();
            commit.request = json;
            commitSent = device.applySettings(commit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return commitSent;
    }

    /**
     * Skips polling if the request was not sent. Otherwise it polls and then sleeps two seconds
     * before returning the poll result; the sleep happens whether or not the poll succeeded.
     */
    private Boolean waitForRemoteConnection(Boolean sent) {
        if (!sent) return false;
        boolean result = device.pollRemoteConnection(new ASCommit());
        try { TimeUnit.SECONDS.sleep(2); } catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    /**
     * Runs on the UI thread. The dialog is closed first. Only on success is the bind card removed
     * and the account binding page opened.
     */
    private void onRegenBindComplete(Boolean remoteEnabled) {
        DialogFragment dialog = (CommonProgressDialog) progressDialogs.get("REGEN_DDNS_AND_BIND");
        if (dialog != null) {
            dialog.dismiss();
            progressDialogs.remove("REGEN_DDNS_AND_BIND");
        }
        if (remoteEnabled) {
            if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteBindAndRegenDdns)) {
                AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.remoteBindAndRegenDdns);
            }
            AccountBindingUtil.openAccountBindingPage(engine, getActivity());
        }
    }

    /**
     * Moves the completion onto the UI thread because the chain finishes on a worker thread.
     */
    private void onRegenBindResult(Boolean remoteEnabled, Throwable t) {
        requireActivity().runOnUiThread(() -> onRegenBindComplete(remoteEnabled));
    }

    /**
     * Same request as enableRemoteConnection, used as the first stage of the DDNS chain.
     */
    private Boolean enableRemoteConnectionForDdns() {
        boolean commitSent = false;
        try {
            JSONObject json = new JSONObject();
            json.put("enableRemoteConnection", "1");
            ASCommit commit = new ASCommit();
            commit.request = json;
            commitSent = device.applySettings(commit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return commitSent;
    }

    /**
     * Same polling and two-second sleep as waitForRemoteConnection, feeding onDdnsComplete.
     */
    private Boolean waitForDdnsConnection(Boolean sent) {
        if (!sent) return false;
        boolean result = device.pollRemoteConnection(new ASCommit());
        try { TimeUnit.SECONDS.sleep(2); } catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    /**
     * Posted from onDdnsComplete so the dialog is dismissed on the UI thread; does nothing if no
     * "DDNS" dialog is stored.
     */
    private void dismissDdnsDialog() {
        DialogFragment dialog = (CommonProgressDialog) progressDialogs.get("DDNS");
        if (dialog != null) {
            dialog.dismiss();
            progressDialogs.remove("DDNS");
        }
    }

    /**
     * A null value is ignored, so the last real update info is kept for the next update flow.
     */
    private void onAppUpdateInfo(AppUpdateInfo info) {
        Log.d("AiHome", "InsightFragment onViewCreated getNotifyInsightCardLiveData");
        if (info != null) {
            appUpdateInfo = info;
        }
    }

    /**
     * Every progress dialog shares one fragment tag, so several can be open at once. Callers keep
     * the returned instance in progressDialogs and always close it through that map rather than by
     * tag.
     */
    private CommonProgressDialog showProgressDialog(String text) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        CommonProgressDialog dialog =
                CommonProgressDialog.newInstance(1, text, 0);
        dialog.show(ft, "common_progressbar_fragment_tag");
        return dialog;
    }

    /**
     * Skips the refresh when the fragment is detached and getActivity returns null.
     */
    private void updateMainActivityCards() {
        ASLog.d("AiHome", "InsightFragment updateMainActivityRemoteConnectionCardAndNotice");
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            ma.refreshRemoteConnectionCard();
        }
    }
}
