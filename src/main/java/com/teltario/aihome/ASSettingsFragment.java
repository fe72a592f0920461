/*
 * Builds the settings screen from fragment_settings, giving its rows titles and tap actions. A tap
 * either opens another fragment, dialog, browser or activity, or changes a flag on the shared
 * AiHomeEngine singleton and saves it to the "MainActivity" SharedPreferences. A developer section
 * appears after twenty taps on the vendor row, or when engine.betaMode is already set, and its
 * switches share one click listener. The AFC debug menu stores a chosen location on the engine and
 * sends it to the current device. engineCallback, registered only between onResume and onPause,
 * later reports that send's result and reopens the menu. A manual update check registers this
 * fragment with CNUpdateFeature, and either result handler unregisters it.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.aiadvisor.OllamaActivity;
import com.teltario.aihome.dialog.AppUpdateDialog;
import com.teltario.aihome.dialog.EditLiveUpdateFirmwarePathDialog;
import com.teltario.aihome.homepage.HomeMeshListFragment;
import com.teltario.aihome.policy.EulaFragment;
import com.teltario.aihome.policy.PolicyFragment;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.viewmodel.InAppReviewViewModel;
import com.teltario.aihome.wizard.CNUpdateFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;

import org.json.JSONObject;

/**
 * Implements CNUpdateFeatureCallback so a manual check started from the check-update row reports
 * back through onUpdateAvailable or onNoUpdate.
 */
public class ASSettingsFragment extends ToolbarFragment implements CNUpdateFeature.CNUpdateFeatureCallback {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASSettingsFragment newInstance(int sectionNumber) {
        // Stores the section number in the argument bundle, which the framework keeps when it
        // re-creates the fragment.
        ASSettingsFragment fragment = new ASSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so arguments
     * must go through newInstance instead.
     */
    public ASSettingsFragment() {
    }

    /**
     * Shared engine singleton, assigned in onCreate; onCreateView and onResume dereference it, so
     * they rely on onCreate having run first.
     */
    private AiHomeEngine engine;

    /**
     * Host activity captured in onCreate; it builds the alert dialogs and is cast to
     * FragmentActivity for the update dialog.
     */
    private Context context;

    private int sectionNumber = 0;

    /**
     * Counts taps on the vendor row: 18 shows a hint, 20 unlocks developer options, and it goes
     * back to 0 only when the developer switch is turned off.
     */
    private int clickCount = 0;

    /**
     * Container of the developer rows, shown only while beta mode is on.
     */
    private LinearLayout developerOptionLayout;

    /**
     * The developer switches are kept as fields so switchClickListener can tell them apart by
     * reference and onResume can resync them with the engine.
     */
    private Switch developerOptionSwitch;

    private Switch betaFirmwarePathSwitch;

    private Switch betaAppSwitch;

    private Switch animationSwitch;

    private TextView animationNameText;

    /**
     * Progress dialog shown while an AFC location is sent; engineCallback dismisses it and sets it
     * to null once the send commit is handled.
     */
    private ProgressDialog progressDialog2;

    /**
     * Commit returned by sendAfcLocation; engineCallback checks its state and result on each UI
     * update.
     */
    private ASCommit commit;



    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        super.onAttach(activity);

        ((MainActivity) activity).setPageTitle(getString(R.string.nav_settings));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(
            R.layout.fragment_settings, container, false);

        View sectionTitleView = rootView.findViewById(R.id.layout_title_preferences);
        TextView titleView = sectionTitleView.findViewById(R.id.text_title);
        titleView.setText(2132018873);

        // The vendor row shows engine.vendorName and also serves as the hidden unlock for
        // developer options.
        View vendorView = rootView.findViewById(R.id.layout_vendor_setting);
        titleView = vendorView.findViewById(R.id.text_title);
        titleView.setText(R.string.vendor);
        TextView contentView = vendorView.findViewById(R.id.text_content);
        contentView.setText(engine.vendorName);
        vendorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps 1 to 17 do nothing, tap 18 shows the hint and returns, 19 does
                // nothing, and tap 20 unlocks; later taps match neither check until clickCount is
                // reset.
                clickCount++;
                if (clickCount == 18) {
                    Toast.makeText(getActivity(),"Click two more to enable developer option feature", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (clickCount == 20) {
                    // applyBetaMode sets accountReady and calls onIdle, then the lines below set
                    // betaMode and repeat both, so betaMode and accountReady both end up true.
                    applyBetaMode(true);

                    developerOptionLayout.setVisibility(View.VISIBLE);

                    engine.betaMode = true;
                    engine.accountReady = engine.betaMode;
                    engine.onIdle();

                    // Saving isAppBetaMode keeps developer mode on across restarts; the switches
                    // are then synced to the new state and given the shared listener.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isAppBetaMode", engine.betaMode);
                    editor.apply();

                    developerOptionSwitch.setChecked(true);
                    developerOptionSwitch.setOnClickListener(switchClickListener);

                    betaAppSwitch.setChecked(engine.getBetaApp);
                    betaAppSwitch.setOnClickListener(switchClickListener);
                }
            }
        });

        // The version row is set up but hidden with GONE below; its tap shows the engine's version
        // and build details in a toast.
        View versionView = rootView.findViewById(R.id.layout_version_info);
        titleView = versionView.findViewById(R.id.text_title);
        titleView.setText(R.string.version_info);
        contentView = versionView.findViewById(R.id.text_content);
        contentView.setText(engine.appVersion);
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVersionInfo();
            }
        });
        versionView.setVisibility(View.GONE);

        View checkUpdateView = rootView.findViewById(R.id.layout_check_update);
        titleView = checkUpdateView.findViewById(R.id.text_title);
        titleView.setText(R.string.check_update);
        contentView = checkUpdateView.findViewById(R.id.text_content);
        contentView.setText(engine.appVersion);
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is registered and set before the check starts so the result reaches
                // this fragment; both result handlers unregister and clear it again.
                CNUpdateFeature.getInstance().registerCallback();
                CNUpdateFeature.getInstance().setCallback(ASSettingsFragment.this);

                CNUpdateFeature.getInstance().startManualUpdateCheck(context);
            }
        });

        // This record row shows the license string looked up for this package name and opens the
        // registration site in a browser when tapped.
        View restVendorView = rootView.findViewById(R.id.layout_beian);
        TextView restVendorTitleView = restVendorView.findViewById(R.id.text_title);
        restVendorTitleView.setText(R.string.beian);
        TextView restVendorContentView = restVendorView.findViewById(R.id.text_content);
        restVendorContentView.setText(ASProductDatabase.getIcpLicense("com.teltario.aihome"));
        restVendorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://beian.miit.gov.cn/#/Integrated/index");
            }
        });

        sectionTitleView = rootView.findViewById(R.id.layout_title_app_support);
        titleView = sectionTitleView.findViewById(R.id.text_title);
        titleView.setText(R.string.app_support);

        View eulaView = rootView.findViewById(R.id.layout_eula);
        titleView = eulaView.findViewById(R.id.text_title);
        titleView.setText(R.string.end_user_license_agreement);
        // With htmlMode on, the EULA opens in-app as a dialog fragment in view mode, after any
        // earlier one under the same tag is removed; otherwise the EULA URL from resources opens
        // in a browser.
        eulaView.setOnClickListener((view) -> {
            if (EulaFragment.htmlMode) {
                FragmentTransaction AddAppFt = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment dialogFt = getActivity().getSupportFragmentManager().findFragmentByTag(EulaFragment.class.getSimpleName());
                if (dialogFt != null) AddAppFt.remove(dialogFt);
                AddAppFt.addToBackStack(null);
                EulaFragment eulaFragment = EulaFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt(PolicyFragment.modeKey, PolicyFragment.MODE_VIEW);
                eulaFragment.setArguments(args);
                eulaFragment.show(AddAppFt, EulaFragment.class.getSimpleName());
            } else {
                openUrl(getString(R.string.eula_url));
            }
        });

        View ppView = rootView.findViewById(R.id.layout_pp);
        titleView = ppView.findViewById(R.id.text_title);
        titleView.setText(R.string.privacy_policy);
        // Passes the privacy-policy version the engine records as read, plus a view-mode bundle,
        // to EulaUtil, which shows the policy fragment.
        ppView.setOnClickListener((view) -> {
            ASLog.d("AiHome", "ASSettingsFragment current read PP Version = " + AiHomeEngine.getInstance().appPpReadVersion);
            Bundle b = new Bundle();
            b.putInt(PolicyFragment.modeKey, PolicyFragment.MODE_VIEW);
            EulaUtil.showPpFragmentWithBundle(AiHomeEngine.getInstance().appPpReadVersion, requireActivity(), null, b);
        });

        /* Developer Options {*/
        developerOptionLayout = rootView.findViewById(R.id.developer_option_layout);
        sectionTitleView = rootView.findViewById(R.id.layout_title_developer_option);
        titleView = sectionTitleView.findViewById(R.id.text_title);
        titleView.setText("Developer option");

        // Each developer switch takes its first state from the engine here, is resynced in
        // onResume, and sends clicks to switchClickListener.
        View developerOptionEnable = rootView.findViewById(R.id.layout_enable_developer_option);
        titleView = developerOptionEnable.findViewById(R.id.text_title);
        titleView.setText("Developer option ON/OFF");
        developerOptionSwitch = developerOptionEnable.findViewById(R.id.switch_enable);
        developerOptionSwitch.setChecked(engine.betaMode);
        developerOptionSwitch.setOnClickListener(switchClickListener);

        View betaFirmwarePath = rootView.findViewById(R.id.beta_firmware_path);
        titleView = betaFirmwarePath.findViewById(R.id.text_title);
        titleView.setText("Beta Firmware Path");
        betaFirmwarePathSwitch = betaFirmwarePath.findViewById(R.id.switch_enable);
        betaFirmwarePathSwitch.setChecked(
            (engine.currentDevice.betaFirmwarePathType > 0) ? true : false
        );
        // This switch only mirrors whether betaFirmwarePathType is above 0 and is kept invisible;
        // the row itself opens the path editor.
        betaFirmwarePathSwitch.setVisibility(View.INVISIBLE);
        betaFirmwarePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction AddAppFt = getActivity().getSupportFragmentManager().beginTransaction();

                // An earlier path dialog under the same tag is removed in the same transaction, so
                // repeated taps leave a single dialog.
                Fragment dialogFt = getActivity().getSupportFragmentManager().findFragmentByTag("edit_live_update_firmware_path_fragment_tag");
                if(dialogFt != null) AddAppFt.remove(dialogFt);
                AddAppFt.addToBackStack(null);

                // Built with argument 1 and a done callback that does nothing, so closing the
                // dialog changes nothing on this screen.
                EditLiveUpdateFirmwarePathDialog EditLiveUpdateFirmwarePathDialog = com.teltario.aihome.dialog.EditLiveUpdateFirmwarePathDialog.newInstance(1);
                EditLiveUpdateFirmwarePathDialog.setDoneCallback(new EditLiveUpdateFirmwarePathDialog.OnDoneCallback() {
                    @Override
                    public void onDone() {

                    }
                });
                EditLiveUpdateFirmwarePathDialog.show(AddAppFt, "edit_live_update_firmware_path_fragment_tag");

            }
        });

        // The animation row uses engine.scanning as its on/off state and engine.productName as the
        // chosen animation name.
        View enableAnimation = rootView.findViewById(R.id.layout_enable_animation);
        titleView = enableAnimation.findViewById(R.id.ASConfigSwitchBarTitle);
        titleView.setText("Home animation ON/OFF");
        animationSwitch = enableAnimation.findViewById(R.id.switch_enable);
        animationSwitch.setChecked(engine.scanning);
        animationSwitch.setOnClickListener(switchClickListener);

        animationNameText = enableAnimation.findViewById(R.id.ASConfigContent);
        animationNameText.setText(engine.productName);

        View animationNameButton = enableAnimation.findViewById(R.id.ASConfigContentLayout);
        // The name picker opens only while the animation switch is on; showAnimationNameDialog
        // checks engine.scanning.
        animationNameButton.setOnClickListener((view) -> { showAnimationNameDialog(view); });

        View enableBetaApp = rootView.findViewById(R.id.layout_enable_beta_app);
        enableBetaApp.setVisibility(View.VISIBLE);
        titleView = enableBetaApp.findViewById(R.id.text_title);
        titleView.setText("Get beta app");
        betaAppSwitch = enableBetaApp.findViewById(R.id.switch_enable);
        betaAppSwitch.setChecked(engine.getBetaApp);
        betaAppSwitch.setOnClickListener(switchClickListener);

        // Recomputed on every view creation from engine.betaMode, so the developer rows stay
        // hidden until beta mode is on.
        developerOptionLayout.setVisibility(engine.betaMode ? View.VISIBLE : View.GONE);

        View aiProtectionView = rootView.findViewById(R.id.layout_ai_protection);
        titleView = aiProtectionView.findViewById(R.id.text_title);
        titleView.setText("Topology list view");
        aiProtectionView.setOnClickListener((view) -> { openTopologyList(view); });

        // This row and the next two open the in-app web view, each with its own page number.
        View privacyOptInView = rootView.findViewById(R.id.layout_function_list);
        titleView = privacyOptInView.findViewById(R.id.text_title);
        titleView.setText(R.string.function_list);
        privacyOptInView.setOnClickListener((view) -> { openWebPage1012(view); });

        View alexaActionsView = rootView.findViewById(R.id.layout_alexa_actions);
        titleView = alexaActionsView.findViewById(R.id.text_title);
        titleView.setText(R.string.alexa_actions);
        alexaActionsView.setOnClickListener((view) -> { openWebPage1013(view); });

        View multiFuncBtnView = rootView.findViewById(R.id.layout_multifunc_btn);
        titleView = multiFuncBtnView.findViewById(R.id.text_title);
        titleView.setText("MultiFuncBtn");
        multiFuncBtnView.setOnClickListener((view) -> { openWebPage1014(view); });

        View settingsSpView = rootView.findViewById(R.id.layout_settings_sp);
        titleView = settingsSpView.findViewById(R.id.text_title);
        titleView.setText("Set SharedPreference value");
        settingsSpView.setOnClickListener((view) -> { openSharedPreferenceSettings(view); });

        View afcDebugMenuView = rootView.findViewById(R.id.layout_afc_debug_menu);
        titleView = afcDebugMenuView.findViewById(R.id.text_title);
        titleView.setText("AFC Debug Menu");
        afcDebugMenuView.setOnClickListener((view) -> { onAfcDebugMenuClick(view); });

        View afcRssiMonitorView = rootView.findViewById(R.id.layout_afc_rssi_monitor);
        titleView = afcRssiMonitorView.findViewById(R.id.text_title);
        titleView.setText("AFC RSSI Monitor");
        afcRssiMonitorView.setOnClickListener((view) -> { openAfcRssiMonitor(view); });

        View inAppReviewView = rootView.findViewById(R.id.layout_in_app_review);
        titleView = inAppReviewView.findViewById(R.id.text_title);
        titleView.setText("In-app review");
        Switch inAppReviewSwitch = inAppReviewView.findViewById(R.id.switch_enable);
        // Kept in its own AppReviewPrefs file. A missing key counts as enabled, and each click
        // saves the switch's new checked state.
        SharedPreferences sp = requireActivity().getSharedPreferences("AppReviewPrefs", Context.MODE_PRIVATE);
        boolean isInAppReviewEnabled = sp.getBoolean("InAppReviewEnabled", true);
        inAppReviewSwitch.setChecked(isInAppReviewEnabled);
        inAppReviewSwitch.setOnClickListener((view) -> {
            boolean isEnable = inAppReviewSwitch.isChecked();
            sp.edit().putBoolean("InAppReviewEnabled", isEnable).apply();
        });

        // Opens a separate activity instead of replacing the nav host fragment.
        View ollamaView = rootView.findViewById(R.id.layout_ollama);
        titleView = ollamaView.findViewById(R.id.text_title);
        titleView.setText("Ollama");
        ollamaView.setOnClickListener((view) -> openOllama(view));


        return rootView;
    }

    /**
     * Replaces the nav host content with the web view for page 1012 and adds it to the back stack,
     * so Back returns to settings; 1013 and 1014 below do the same.
     */
    private void openWebPage1012(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        ASWebViewFragment.newInstance(1012, ""),
                        ASWebViewFragment.class.getSimpleName())
                .addToBackStack(ASWebViewFragment.class.getSimpleName()).commit();
    }

    private void openWebPage1013(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        ASWebViewFragment.newInstance(1013, ""),
                        ASWebViewFragment.class.getSimpleName())
                .addToBackStack(ASWebViewFragment.class.getSimpleName()).commit();
    }

    private void openWebPage1014(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        ASWebViewFragment.newInstance(1014, ""),
                        ASWebViewFragment.class.getSimpleName())
                .addToBackStack(ASWebViewFragment.class.getSimpleName()).commit();
    }

    /**
     * Opens ASSettingSpFragment in the nav host, on the back stack like the web pages.
     */
    private void openSharedPreferenceSettings(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        ASSettingSpFragment.newInstance(),
                        ASSettingSpFragment.class.getSimpleName())
                .addToBackStack(ASSettingSpFragment.class.getSimpleName()).commit();
    }

    private void onAfcDebugMenuClick(View view) {
        showAfcDebugMenu();
    }

    /**
     * Same replace-and-back-stack pattern for the RSSI monitor fragment.
     */
    private void openAfcRssiMonitor(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        ASAfcRssiMonitorFragment.newInstance(),
                        ASAfcRssiMonitorFragment.class.getSimpleName())
                .addToBackStack(ASAfcRssiMonitorFragment.class.getSimpleName()).commit();
    }

    /**
     * Launches another activity through an explicit intent; requireActivity throws if the fragment
     * is not attached.
     */
    private void openOllama(View view) {
        Intent intent = new Intent(requireActivity(), OllamaActivity.class);
        startActivity(intent);
    }

    /**
     * Joins versionDetail and buildDetail on separate lines, adds a fixed library label, and shows
     * the result as a short toast.
     */
    private void showVersionInfo() {
        String text = engine.versionDetail + "\n" + engine.buildDetail;
        text += "\n" + "ZXing 3.3.1";
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a fresh dialog and array on every call, so the " (Selected)" mark reflects current
     * engine state; item taps and finished sends call this again to reopen the menu.
     */
    private void showAfcDebugMenu() {
        ASLog.d("ASSettingsFragment", "showAfcDebugMenu");
        AlertDialog.Builder newFragment = new AlertDialog.Builder(context);
        newFragment.setTitle("AFC Debug Menu");
        newFragment.setCancelable(false);
        final String[] locations = new String[]{
                "Current real",
                "Taipei",
                "Los Angeles",
                "New York",
                "Kerby 37.462259688696186, -121.92348131995583",
                "Morven 34.04281301268313, -117.90509641694736",
        };

        // Entry order must match the index kept in afcDebugLocationIndex: 0 is the real location and 1–5 are
        // the fixed debug locations. That index picks which entry gets the " (Selected)" suffix.
        if (engine.isDebugMode) {
            locations[engine.afcDebugLocationIndex] += " (Selected)";
        } else {
            // With debug mode off, entry 0 is marked whatever afcDebugLocationIndex holds.
            locations[0] += " (Selected)";
        }

        // An item tap closes the list, stores isDebugMode, afcDebugLocationIndex and a short label
        // in engine.deviceName, then reopens the menu; for example "New York" gives true, 3 and
        // "NY".
        newFragment.setItems(locations, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                String selectedLocation = locations[index];
                String logString = "index " + index + " = " + selectedLocation;
                ASLog.d("ASSettingsFragment", "showAfcDebugMenu " + logString);

                if (selectedLocation.equalsIgnoreCase("Current real")) {
                    engine.isDebugMode = false;
                    engine.afcDebugLocationIndex = 0;
                    engine.deviceName = "";
                } else if (selectedLocation.equalsIgnoreCase("Taipei")) {
                    engine.isDebugMode = true;
                    engine.afcDebugLocationIndex = 1;
                    engine.deviceName = "TPE";
                } else if (selectedLocation.equals("Los Angeles")) {
                    engine.isDebugMode = true;
                    engine.afcDebugLocationIndex = 2;
                    engine.deviceName = "LA";
                } else if (selectedLocation.equals("New York")) {
                    engine.isDebugMode = true;
                    engine.afcDebugLocationIndex = 3;
                    engine.deviceName = "NY";
                } else if (selectedLocation.equals("Kerby 37.462259688696186, -121.92348131995583")) {
                    engine.isDebugMode = true;
                    engine.afcDebugLocationIndex = 4;
                    engine.deviceName = "Kerby";
                } else if (selectedLocation.equals("Morven 34.04281301268313, -117.90509641694736")) {
                    engine.isDebugMode = true;
                    engine.afcDebugLocationIndex = 5;
                    engine.deviceName = "Morven";
                } else {
                    // Text that matches no entry resets to the real location, the same as index 0.
                    engine.isDebugMode = false;
                    engine.afcDebugLocationIndex = 0;
                    engine.deviceName = "";
                }

                ASLog.d("ASSettingsFragment", "showAfcDebugMenu mAfcIsDebugMode = " + engine.isDebugMode);
                ASLog.d("ASSettingsFragment", "showAfcDebugMenu mAfcDebugLocationIndex = " + engine.afcDebugLocationIndex);
                ASLog.d("ASSettingsFragment", "showAfcDebugMenu mAfcDebugLocationString = " + engine.deviceName);

                showAfcDebugMenu();
            }
        });

        // Shows a non-cancelable progress dialog and sends the location to the current device; the
        // outcome arrives later through engineCallback, not here.
        newFragment.setPositiveButton("Send AFC Location", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog2 = ProgressDialog.show(context,
                        "",
                        "Send AFC Location ... " + engine.deviceName, false, false);
                ASLog.d("ASSettingsFragment", "showAfcDebugMenu Send AFC Location ...");

                try {
                    // Coordinates stay 0 unless debug mode is on and deviceName matches one of the
                    // five labels; altitude is always sent as 0.
                    double latitude = 0;
                    double longitude = 0;
                    double altitude = 0;

                    // Pick the coordinates of the selected debug location
                    if (engine.isDebugMode) {
                        ASLog.d("ASSettingsFragment", "showAfcDebugMenu mAfcDebugLocationString = " + engine.deviceName);

                        // These labels must match those set by the item handler; for example "LA"
                        // maps to latitude 34.0549012 and longitude -118.2431305.
                        if (engine.deviceName.equals("TPE")) {
                            latitude = 25.033976;
                            longitude = 121.561964;
                        } else if (engine.deviceName.equals("LA")) {
                            latitude = 34.0549012;
                            longitude = -118.2431305;
                        } else if (engine.deviceName.equals("NY")) {
                            latitude = 40.6891719;
                            longitude = -74.0312289;
                        } else if (engine.deviceName.equals("Kerby")) {
                            latitude = 37.462259688696186;
                            longitude = -121.92348131995583;
                        } else if (engine.deviceName.equals("Morven")) {
                            latitude = 34.04281301268313;
                            longitude = -117.90509641694736;
                        }
                    }

                    // Accuracy and speed fields are sent as 0, and the timestamp is the current
                    // wall-clock time in milliseconds.
                    float verticalAccuracy = 0;
                    float accuracy = 0;
                    float speed = 0;
                    float speedAccuracy = 0;
                    long timestamp = System.currentTimeMillis();

                    // Every value is put as a string, not a number, so the object holds for
                    // example "latitude":"25.033976".
                    JSONObject location = new JSONObject();
                    location.put("latitude", String.valueOf(latitude));
                    location.put("longitude", String.valueOf(longitude));
                    location.put("altitude", String.valueOf(altitude));
                    location.put("accuracy", String.valueOf(accuracy));
                    location.put("verticalAccuracy", String.valueOf(verticalAccuracy));
                    location.put("speed", String.valueOf(speed));
                    location.put("speedAccuracy", String.valueOf(speedAccuracy));
                    location.put("timestamp", String.valueOf(timestamp));

                    ASLog.d("ASSettingsFragment", "showAfcDebugMenu location = " + location.toString());

                    // Kept in a field so engineCallback can spot its completion and show the
                    // outcome.
                    commit = engine.currentDevice.sendAfcLocation(location);

                } catch (Exception e) {

                }
            }
        });

        // Exit only closes the dialog; because the dialog is not cancelable, Back or an outside
        // tap will not close it.
        newFragment.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        newFragment.show();
    }

    /**
     * Hands the URL to any activity that handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Uses the full class name as tag and back-stack name, unlike the simple names used by the
     * other navigation helpers.
     */
    private void openTopologyList(View view) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment,
                        HomeMeshListFragment.newInstance(),
                        HomeMeshListFragment.class.getName())
                .addToBackStack(HomeMeshListFragment.class.getName()).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);

        // Assigned here because onCreate runs before onCreateView and onResume, which both use
        // engine.
        engine = AiHomeEngine.getInstance();
        context = getActivity();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Paired with addCallback in onResume, so the engine calls back only while this fragment
        // is in the foreground.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {

        super.onResume();

        engine.addCallback(engineCallback);

        // Resyncs the switches with engine state that may have changed while paused; setChecked
        // does not fire the click listener, so no preferences are rewritten.
        developerOptionSwitch.setChecked(engine.betaMode);
        betaFirmwarePathSwitch.setChecked(
            (engine.currentDevice.betaFirmwarePathType > 0) ? true : false
        );
        betaAppSwitch.setChecked(engine.getBetaApp);
        animationSwitch.setChecked(engine.scanning);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the settings title on the toolbar once the view exists.
        toolbar.setTitle(R.string.nav_settings);
    }

    /**
     * Applies the beta flag to the engine (accountReady, then onIdle), to the activity-scoped
     * InAppReviewViewModel and to AiWizardEngine detection; turning it on also starts device and
     * Wi-Fi discovery.
     */
    private void applyBetaMode(boolean beta) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.accountReady = beta;
        engine.onIdle();

        // Scoped to the activity, so other fragments in the same activity get the same view model
        // and debug setting.
        InAppReviewViewModel viewModel =
                new ViewModelProvider(requireActivity()).get(InAppReviewViewModel.class);
        viewModel.setDebugMode(beta);

        AiWizardEngine aiWizardEngine = AiWizardEngine.getInstance();
        aiWizardEngine.detectionEnabled = engine.accountReady;
        if (aiWizardEngine.detectionEnabled) {
            Toast.makeText(getActivity(), "Beta Mode", Toast.LENGTH_SHORT).show();

            engine.startDeviceDiscover();
            engine.discoverWifi();
        } else {
            Toast.makeText(getActivity(), "Normal Mode", Toast.LENGTH_SHORT).show();
        }

        // update topic if device support
        ASDevice s = engine.currentDevice;
        // Runs whether beta is turned on or off: a current device with pnsSupport 1 gets default
        // topics enabled and its subscriptions refreshed.
        if (s.pnsSupport == 1) {
            MainActivity.enableDefaultPnsTopics(s);
            MainActivity.updatePnsTopicsSubscription(getContext(), false);
        }
    }

    /**
     * index comes from the same deviceCodeNames array passed to setItems, so it is in range; the
     * name goes to the engine, the preferences and the row label before the dialog closes.
     */
    private void onAnimationNameSelected(DialogInterface dialog, int index) {
        engine.productName = DeviceListUtils.deviceCodeNames[index];

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gundam_animation_name", engine.productName);
        editor.apply();

        animationNameText.setText(engine.productName);

        dialog.dismiss();
    }

    private void showAnimationNameDialog(View view) {

        // The picker opens only while the animation switch, stored as engine.scanning, is on.
        if (engine.scanning == false ) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(DeviceListUtils.deviceCodeNames, (dialog, index) -> { onAnimationNameSelected(dialog, index); });
        builder.show();
    }

    /**
     * The engine calls this for UI updates; it acts only when a pending AFC send has reached state
     * 2.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long msg) {
            // State 2 is treated as finished, and setting it to 3 marks it handled, so later calls
            // return early instead of repeating the toast. Every path returns true.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
            } else {
                return true;
            }

            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            // A result of 1 counts as success; any other value shows the fail_to_send message.
            if (commit.result == 1) {
                Toast.makeText(ASSettingsFragment.this.getContext(), "Success",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ASSettingsFragment.this.getContext(), R.string.fail_to_send,
                        Toast.LENGTH_SHORT).show();
            }

            // Reopens the AFC menu so another location can be picked or sent.
            showAfcDebugMenu();

            return true;
        }
    };

    /**
     * Turns off beta mode, beta app and animation on the engine and writes all three keys in a
     * single apply, using the keys the switches write.
     */
    private void resetDeveloperSettings() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Its only caller, the developer switch, runs applyBetaMode(false) first, so accountReady
        // and onIdle are set a second time here.
        engine.betaMode = false;
        engine.accountReady = engine.betaMode;
        engine.onIdle();
        editor.putBoolean("isAppBetaMode", engine.betaMode);

        engine.getBetaApp = false;
        editor.putBoolean("isGetBetaApp", engine.getBetaApp);

        engine.scanning = false;
        editor.putBoolean("gundam_animation_on", engine.scanning);

        editor.apply();
    }

    /**
     * Shared by the developer switches. As a click listener it receives only user taps, not
     * setChecked calls, and it tells the switches apart by reference.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof CompoundButton)) {
                return;
            }

            CompoundButton b = (CompoundButton) v;
            boolean isChecked = b.isChecked();

            if (b == betaAppSwitch) {
                engine.getBetaApp = isChecked;

                // The device flag routerCN is set to the opposite of the beta-app choice, so
                // turning beta app on sets it false.
                engine.currentDevice.setFlag("routerCN", !engine.getBetaApp);

                SharedPreferences sharedPreferences =
                    getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isGetBetaApp", engine.getBetaApp);
                editor.apply();
            } else if (b == developerOptionSwitch) {
                applyBetaMode(isChecked);

                // Turning developer options off hides the section, resets the tap counter so
                // twenty new taps are needed, and clears the saved developer settings.
                if (isChecked == false) {

                    developerOptionLayout.setVisibility(View.GONE);

                    clickCount = 0;
                    resetDeveloperSettings();
                }
            } else if (b == animationSwitch) {
                engine.scanning = isChecked;

                SharedPreferences sharedPreferences =
                        getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("gundam_animation_on", engine.scanning);
                editor.apply();
            }
        }
    };

    @Override
    public void onUpdateAvailable() {
        try{
            // The update dialog needs a FragmentActivity; if the captured context is not one, the
            // cast throws and the error dialog is shown instead.
            FragmentActivity forceupdate = ((FragmentActivity) this.context);
            FragmentTransaction AddAppFt = forceupdate.getSupportFragmentManager().beginTransaction();

            Fragment dialogFt = forceupdate.getSupportFragmentManager().findFragmentByTag("force_update_fragment_tag");
            if (dialogFt != null) AddAppFt.remove(dialogFt);
            AddAppFt.addToBackStack(null);

            AppUpdateDialog faceRecognizeFragment = AppUpdateDialog.newInstance(1);
            faceRecognizeFragment.show(AddAppFt, "force_update_fragment_tag");
        }catch (ClassCastException e){
            Log.d("ASDevice", "Can't get the fragment manager with this");
            CNUpdateFeature.getInstance().showErrorDialog(context);
        }

        // Both result handlers unregister and clear the callback, so each manual check starts with
        // a fresh registration from the check-update row.
        CNUpdateFeature.getInstance().unregisterCallback();
        CNUpdateFeature.getInstance().clearCallback();
    }

    @Override
    public void onNoUpdate() {
        // The no-update case shows the same error dialog, then detaches this fragment from
        // CNUpdateFeature in the same way.
        CNUpdateFeature.getInstance().showErrorDialog(context);

        CNUpdateFeature.getInstance().unregisterCallback();
        CNUpdateFeature.getInstance().clearCallback();
    }
}
