/*
 * Runs a router security scan on screen and shows its results grouped into AiProtection, router,
 * Wi-Fi and FTP/Samba sections. onViewCreated builds each section's header and check rows, each
 * row tagged with a scan result key, then shows whatever results the current device already holds.
 * Tapping the scan button starts an endlessly repeating animator whose start launches the device
 * scan. An engine callback ends that animator once the scan commit reaches state 2, and the
 * animator's end listener redraws the results. Each section update adds fixed weights to
 * securityLevel for every failing check, and the total picks one of three result presentations.
 * Tapping a check row opens the bottom sheet dialog for that key, and most dialogs rerun the scan
 * when they report done.
 */
package com.teltario.aihome.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialogBottomSheet.BottomSheetDialogHelper;
import com.teltario.aihome.dialogBottomSheet.SecurityAccountDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityAiProtectionDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityDMZDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityFTPSambaDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityFromWanDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityPortFeatureDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityUPnPDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityWPSDialog;
import com.teltario.aihome.dialogBottomSheet.SecurityWiFiDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.wizard.AiProtectionFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle order matters: onCreate creates the result map and icon lists, onViewCreated fills
 * them while building rows and renders stored results, and onResume/onPause add and remove the
 * engine callbacks that end a running scan.
 */
public class SecurityScanFragment extends ToolbarFragment {
    private LottieAnimationView scanAnimation;
    private LottieAnimationView resultAnimation;

    private Button scanButton;
    private TextView scanStatusText;

    private ImageView resultIcon;
    private View resultPanel;
    private TextView resultTitle;
    private TextView resultDateText;
    private ImageView aiProtectionIcon;

    private AppBarLayout appBarLayout;
    /**
     * Registered with the engine only between onResume and onPause, so a scan that finishes while
     * the fragment is paused is not noticed until the next updateUI after resume.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // Uses end() rather than cancel() so the animator's end listener fires and finishScan
        // redraws the results; the null and isRunning checks make this a no-op when no scan
        // animation is active.
        private void stopScanAnimation() {
            if (scanAnimator != null && scanAnimator.isRunning()) {
                scanAnimator.end();
            }
        }

        @Override
        public boolean updateUI(long mask) {
            // The mask is ignored; only the scan commit's state is checked. Moving it from 2 to 3
            // means later updateUI calls for the same commit find it no longer at 2 and schedule
            // no second stop.
            if (scanCommit != null && scanCommit.state == 2) {
                scanCommit.state = 3;
                Handler h = new Handler();
                // The 1500 ms delay keeps the scan animation playing for a moment after the engine
                // reports completion; the Handler is bound to the Looper of the thread that calls
                // updateUI.
                h.postDelayed(() -> {
                    stopScanAnimation();
                }, 1500);
            }

            // Always returns true, whatever the mask or commit state.
            return true;
        }
    };
    /**
     * Read from the "section_number" argument in onCreate, defaulting to 1; the value 2 selects
     * the alternate toolbar title.
     */
    private int sectionNumber;
    /**
     * Commit returned by startSecurityScan in startScan; engineCallback polls its state to decide
     * when the scan is over.
     */
    private ASCommit scanCommit;
    /**
     * Copy of the device's securityCheckResults, mapping a check key to its string value; cleared
     * and refilled on every showScanResults call so stale keys never linger.
     */
    private LinkedHashMap scanResults;
    /**
     * True from the animator's start until finishScan. While set, scan button clicks are ignored,
     * including the rescans that dialog onDone callbacks request through performClick.
     */
    private boolean scanning;
    /**
     * Repeats without end; it stops only when engineCallback ends it or onDestroyView cancels it.
     */
    private ValueAnimator scanAnimator;
    /**
     * Set by the update methods from parsed scan values and read by the click listener to decide
     * whether tapping the account, Wi-Fi key or encryption row opens a dialog. A missing or
     * unparsable value leaves the previous flag in place.
     */
    private boolean defaultAccountRisk = false;
    private boolean wifiKeyWeak = false;
    private boolean wirelessEncryptionOff = false;
    /**
     * Reset to true at the start of showScanResults and cleared by any section that finds a
     * failing check; if it survives, every section is expanded.
     */
    private boolean allSecure = false;
    /**
     * Progress dialog shown while an AiProtection switch commit runs, from onCommitStart until
     * onDone dismisses it and clears the field.
     */
    private CommonProgressDialog2 progressDialog14;
    /**
     * Sum of per-check risk weights for the latest results: 36 for the account, ping, DMZ and
     * wireless encryption checks, 6 for a weak Wi-Fi key, and 5 for each other failure.
     */
    private int securityLevel;
    private ViewGroup aiProtectionGroup;
    private TextView malwareScanText;
    private TextView vpnStatusText;
    private TextView arkMalwareText;
    private TextView contentControlText;
    private TextView adBlockText;
    private TextView trackerText;
    private TextView idsText;
    /**
     * One expand icon per section header, collected so startScan can reset all of them when it
     * collapses the sections.
     */
    private List expandIcons;
    /**
     * Section-level risk markers; startScan hides all of them and the update methods show only
     * those whose section has a failing check.
     */
    private List rowStatusIcons;
    /**
     * Child containers that hold each section's check rows; the header row's click listener
     * toggles each one between VISIBLE and GONE.
     */
    private ViewGroup routerGroup;
    private ViewGroup wifiGroup;
    private ViewGroup ftpSambaGroup;
    private ImageView wifiGroupIcon;
    private ImageView routerGroupIcon;
    private ImageView ftpGroupIcon;
    private ImageView accountIcon;
    private ImageView upnpIcon;
    private ImageView httpIcon;
    private ImageView pingIcon;
    private ImageView dmzIcon;
    private ImageView autoFwIcon;
    private ImageView vtsIcon;
    private ImageView wifiKeyIcon;
    private ImageView wirelessEncryptionIcon;
    private ImageView wpsIcon;
    private ImageView ftpIcon;
    private ImageView sambaIcon;
    private ViewGroup aiProtectionContainer;
    /**
     * Null when AiProtection is unavailable on the device, and again after onDestroyView; every
     * use is null-checked.
     */
    private AiProtectionFeature aiProtectionFeature;
    private View windowInsetsView;

    private static final String[] routerCheckKeys = new String[]{
            "check_acorpw",
            "wan0_upnp_enable",
            "misc_http_x",
            "misc_ping_x",
            "dmz_ip",
            "autofw_enable_x",
            "vts_enable_x"
    };
    private static final String[] wifiCheckKeys = new String[]{
            "check_passwd_strength-wl_key",
            "check_wireless_encryption",
            "wps_enable"
    };
    private static final String[] ftpSambaCheckKeys = new String[]{
            "check_ftp_samba_anonymous-ftp",
            "check_ftp_samba_anonymous-cifs"
    };
    private static final String[] wrsCheckKeys = new String[]{
            "wrs_mals_enable",
            "wrs_vp_enable",
            "wrs_cc_enable"
    };
    /**
     * Shared by the scan button and every check row. Rows are told apart by the String tag set in
     * the init methods, and each tag equals the scan result key that the row displays.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Identity comparison; every other view that reaches this listener is treated as a
            // check row.
            if (v == scanButton) {
                // A second tap during a scan does nothing, so only one animator and one device
                // scan run at a time.
                if (!scanning) {
                    scanAnimator = ValueAnimator.ofFloat(0f, 1f);
                    if (scanAnimator != null) {

                        // Feeds the animator's 0 to 1 fraction straight into the Lottie progress,
                        // so the scan animation plays once per 3000 ms cycle.
                        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                scanAnimation.setProgress((Float) animation.getAnimatedValue());
                            }
                        });

                        // The scan itself starts from the animator's start callback and the
                        // results are drawn from its end callback, so the animator's lifetime
                        // brackets one scan.
                        scanAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                startScan();
                                animateAppBarScroll();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                finishScan();
                            }
                        });

                        // With an infinite repeat count the animator never ends by itself; it
                        // finishes only through engineCallback's end() call.
                        scanAnimator.setDuration(3000);
                        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        scanAnimator.start();
                    }
                }
            } else {
                // Every row registered in the init methods carries a String tag, and this branch
                // relies on it to choose a dialog.
                String droidmarket = (String) v.getTag();
                // The three wrs_* keys share one AiProtection dialog created with argument 1; its
                // onDone reruns the scan by clicking the scan button.
                if (droidmarket.equals("wrs_mals_enable")
                        || droidmarket.equals("wrs_vp_enable")
                        || droidmarket.equals("wrs_cc_enable")) {
                    // Each dialog branch follows the same pattern: remove any fragment already
                    // under the tag so only one instance exists, add the transaction to the back
                    // stack so Back dismisses it, then show the dialog through that transaction.
                    FragmentTransaction ft2 = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_aiprotection_fragment_tag");
                    if (prev != null) {
                        ft2.remove(prev);
                    }
                    ft2.addToBackStack(null);
                    SecurityAiProtectionDialog aiProtectionDialog = SecurityAiProtectionDialog.newInstance(1);
                    aiProtectionDialog.setActionCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    aiProtectionDialog.show(ft2, "security_aiprotection_fragment_tag");
                } else if (droidmarket.equals("check_ftp_samba_anonymous-ftp")
                        || droidmarket.equals("check_ftp_samba_anonymous-cifs")) {
                    FragmentTransaction ft3 = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_ftp_samba_fragment_tag");
                    if (prev != null) {
                        ft3.remove(prev);
                    }
                    ft3.addToBackStack(null);
                    SecurityFTPSambaDialog ftpSambaDialog = SecurityFTPSambaDialog.newInstance(droidmarket);
                    ftpSambaDialog.setCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    ftpSambaDialog.show(ft3, "security_ftp_samba_fragment_tag");
                } else if (droidmarket.equals("check_passwd_strength-wl_key")) {
                    if (wifiKeyWeak) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wifi_fragment_tag");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        SecurityWiFiDialog bsd = SecurityWiFiDialog.newInstance(droidmarket);
                        bsd.show(ft, "security_wifi_fragment_tag");
                    }
                } else if (droidmarket.equals("check_wireless_encryption")) {
                    if (wirelessEncryptionOff) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wifi_fragment_tag");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        SecurityWiFiDialog bsd = SecurityWiFiDialog.newInstance(droidmarket);
                        bsd.show(ft, "security_wifi_fragment_tag");
                    }
                } else if (droidmarket.equals("wps_enable")) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wps_fragment_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    SecurityWPSDialog wpsDialog = SecurityWPSDialog.newInstance(1);
                    wpsDialog.setCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    wpsDialog.show(ft, "security_wps_fragment_tag");
                } else if (droidmarket.equals("autofw_enable_x")
                        || droidmarket.equals("vts_enable_x")) {
                    FragmentTransaction ft4 = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wan_port_feature_fragment_tag");
                    if (prev != null) {
                        ft4.remove(prev);
                    }
                    ft4.addToBackStack(null);
                    SecurityPortFeatureDialog wrsDialog = SecurityPortFeatureDialog.newInstance(droidmarket);
                    wrsDialog.setCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    wrsDialog.show(ft4, "security_wan_port_feature_fragment_tag");
                } else if (droidmarket.equals("dmz_ip")) {
                    FragmentTransaction ft5 = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wps_fragment_tag");
                    if (prev != null) {
                        ft5.remove(prev);
                    }
                    ft5.addToBackStack(null);
                    SecurityDMZDialog dmzDialog = SecurityDMZDialog.newInstance(1);
                    dmzDialog.setActionCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    dmzDialog.show(ft5, "security_wps_fragment_tag");
                } else if (droidmarket.equals("misc_http_x")
                        || droidmarket.equals("misc_ping_x")) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_from_wan_feature_fragment_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    SecurityFromWanDialog fromWanDialog = SecurityFromWanDialog.newInstance(droidmarket);
                    fromWanDialog.setCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    fromWanDialog.show(ft, "security_from_wan_feature_fragment_tag");
                } else if (droidmarket.equals("wan0_upnp_enable")) {
                    FragmentTransaction ft6 = activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_wps_fragment_tag");
                    if (prev != null) {
                        ft6.remove(prev);
                    }
                    ft6.addToBackStack(null);
                    SecurityUPnPDialog upnpDialog = SecurityUPnPDialog.newInstance(1);
                    upnpDialog.setCallback(new BottomSheetDialogHelper.ActionCallback() {
                        @Override
                        public void onDone() {
                            scanButton.performClick();
                        }
                    });
                    upnpDialog.show(ft6, "security_wps_fragment_tag");
                } else if (droidmarket.equals("check_acorpw")) {
                    if (defaultAccountRisk) {
                        FragmentTransaction ft7 = activity.getSupportFragmentManager().beginTransaction();
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("security_account_fragment_tag");
                        if (prev != null) {
                            ft7.remove(prev);
                        }
                        ft7.addToBackStack(null);
                        SecurityAccountDialog aDialog = SecurityAccountDialog.newInstance(1);
                        aDialog.show(ft7, "security_account_fragment_tag");
                    }
                }
            }
        }
    };

    /**
     * Slides the app bar back to a top offset of 0 when a scan starts. For example, an offset of
     * -180 animates to 0 over 400 ms with deceleration. The layout params cast requires the app
     * bar to sit directly in a CoordinatorLayout.
     */
    private void animateAppBarScroll() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        // The behavior can be null before the CoordinatorLayout has attached one, and then nothing
        // is animated.
        if (behavior != null) {
            int currentOffset = behavior.getTopAndBottomOffset();
            // An offset of 0 means the bar is already fully shown, so no animator is created.
            if (currentOffset == 0) return;
            ValueAnimator animator = ValueAnimator.ofInt();
            animator.setInterpolator(new DecelerateInterpolator());

            animator.addUpdateListener(animation -> {
                behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                appBarLayout.requestLayout(); // 強制刷新布局
            });

            animator.setIntValues(currentOffset, 0); // top = 0
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * Renders the device's stored security results: collapses every section, rebuilds scanResults,
     * runs the three section updates plus the AiProtection text coloring, and picks the result
     * presentation from the accumulated securityLevel.
     */
    private void showScanResults() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;
        // Resetting the score here keeps repeated calls, such as one per finished scan, from
        // adding onto the previous total.
        this.securityLevel = 0;
        scanResults.clear();
        allSecure = true;

        // Collapsing first means that afterwards only sections with a failing check are open,
        // because each update method expands its own section on a risk, or all of them are open
        // when allSecure survives.
        routerGroup.setVisibility(View.GONE);
        wifiGroup.setVisibility(View.GONE);
        if (ftpSambaGroup != null)
            ftpSambaGroup.setVisibility(View.GONE);

        if (aiProtectionGroup != null)
            aiProtectionGroup.setVisibility(View.GONE);

        // With no stored results nothing else changes: the scan animation stays visible and the
        // result panel keeps its previous state.
        if (!asDevice.securityCheckResults.isEmpty()) {
            scanResults.putAll(asDevice.securityCheckResults);

            // All four updates must run before securityLevel is read below, since each adds its
            // weights and any of them may clear allSecure.
            updateRouterStatus();
            updateWifiStatus();
            updateFtpSambaStatus();

            colorResultTexts();

            // Expanding works by clicking the group's parent, so each group must be a direct child
            // of the header row that carries its toggle listener.
            if (allSecure) {
                if (routerGroup.getVisibility() != View.VISIBLE)
                    ((View) routerGroup.getParent()).performClick();

                if (wifiGroup.getVisibility() != View.VISIBLE)
                    ((View) wifiGroup.getParent()).performClick();

                if (ftpSambaGroup != null && ftpSambaGroup.getVisibility() != View.VISIBLE)
                    ((View) ftpSambaGroup.getParent()).performClick();

                if (aiProtectionGroup != null && aiProtectionGroup.getVisibility() != View.VISIBLE)
                    ((View) aiProtectionGroup.getParent()).performClick();
            }

            scanAnimation.setVisibility(View.GONE);

            Log.d("AiHome", "Security Level : " + this.securityLevel);
            {
                resultPanel.setVisibility(View.VISIBLE);
                // Thresholds on the total: 17 or less, 18 to 35, and above 35. For example, three
                // 5-point failures give 15 (first case), four give 20 (second), and any single
                // 36-point failure alone gives 36 (third).
                if (this.securityLevel <= 17) {
                    resultIcon.setImageResource(2131231261);
                    resultTitle.setText(2132020540);
                    this.resultAnimation.setAnimation(2131951694);
                } else if (this.securityLevel <= 35) {
                    resultIcon.setImageResource(2131231263);
                    resultTitle.setText(2132020542);
                    this.resultAnimation.setAnimation(2131951695);
                } else {
                    resultIcon.setImageResource(2131231262);
                    resultTitle.setText(2132020541);
                    this.resultAnimation.setAnimation(2131951695);
                }

                resultAnimation.playAnimation();

                // The date comes from securityScanDate, which startScan stores in yyyy/MM/dd form,
                // prefixed with a localized label and ": ".
                String scanDateString = getString(2132018656) + ": " + asDevice.securityScanDate;
                resultDateText.setText(scanDateString);

            }
        }
    }

    /**
     * Builds the AiProtection row at the top of the container when the device supports it.
     * Otherwise aiProtectionFeature and every status text stay null, and later code skips them.
     */
    private void initAiProtection() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;

        if (!AiProtectionFeature.isAiProtectionAvailable(asDevice)) {
            Log.d("AiHome", "SecurityScanFragment - initAiProtection2 - AiProtectin not support. Skip");
            return;
        }

        // Requests fresh bwdpi status from the device before the row is bound.
        asDevice.requestBwdpiStatus(false);

        LayoutInflater inflater = getLayoutInflater();

        // Inflated with the container only for layout params and not attached; it is added at the
        // end, after all of its status texts are bound.
        View row = inflater.inflate(2131559443, aiProtectionContainer, false);
        aiProtectionFeature = new AiProtectionFeature(activity);
        aiProtectionFeature.bindView(row, true);
        // Shows a progress dialog while a switch change commits and, when it is done, dismisses
        // the dialog and reruns the scan so the results reflect the change.
        AiProtectionFeature.AiProtectionFeatureCallback callback = new AiProtectionFeature.AiProtectionFeatureCallback() {
            @Override
            public void onCommitStart() {
                progressDialog14 = DialogManager.showProgressDialog(activity, getString(2132019912));
            }

            @Override
            public void onDone() {
                if (progressDialog14 != null) {
                    progressDialog14.dismiss();
                    progressDialog14 = null;
                }
                scanButton.performClick();
            }
        };
        aiProtectionFeature.setCallback(callback);

        // Added to rowStatusIcons so startScan hides it along with the other section markers.
        aiProtectionIcon = row.findViewById(R.id.feature_status_icon);
        rowStatusIcons.add(aiProtectionIcon);

        // A status text is bound only for a feature the device reports; the unbound ones stay null
        // and colorResultTexts neither colors nor scores them. The VP text is bound only when the
        // device lacks ark support.
        if (asDevice.malsSupported) {
            malwareScanText = row.findViewById(R.id.malware_status);
        }
        if (!AiProtectionFeature.hasArkSupport(asDevice) && asDevice.vpSupported) {
            vpnStatusText = row.findViewById(R.id.vp_status);
        }
        if (asDevice.ccSupported) {
            contentControlText = row.findViewById(R.id.cc_status);
        }
        if (asDevice.arkMalsSupport > 0) {
            arkMalwareText = row.findViewById(R.id.arkmalware_status);
        }
        if (asDevice.arkAdblockSupport > 0) {
            adBlockText = row.findViewById(R.id.adblock_status);
        }
        if (asDevice.arkTrackerSupport > 0) {
            trackerText = row.findViewById(R.id.antitracking_status);
        }
        if (AiProtectionFeature.hasArkSupport(asDevice)) {
            idsText = row.findViewById(R.id.ids_status);
        }

        aiProtectionContainer.addView(row);
    }

    /**
     * Builds the FTP/Samba section below the Wi-Fi section, adding only the rows the device's USB
     * and FTP flags allow.
     */
    private void initFtpSambaRow() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;

        LayoutInflater inflater = getLayoutInflater();

        View ftpSambaRow = inflater.inflate(2131559444, aiProtectionContainer, false);
        ftpSambaGroup = ftpSambaRow.findViewById(R.id.secured_group);
        // The FTP row needs USB support and FTP not disabled, while the Samba row needs only USB
        // support.
        if (asDevice.usbSupported && !asDevice.ftpDisabled) {
            View ftpRow = inflater.inflate(2131559445, ftpSambaGroup, false);
            TextView ftpText = ftpRow.findViewById(R.id.feature_txt);
            ftpText.setText(2132020536);
            ftpIcon = ftpRow.findViewById(2131363361);
            ftpRow.setTag("check_ftp_samba_anonymous-ftp");
            ftpRow.setOnClickListener(itemClickListener);
            ftpSambaGroup.addView(ftpRow);
        }
        if (asDevice.usbSupported) {
            View sambaRow = inflater.inflate(2131559445, ftpSambaGroup, false);
            TextView autoFwText = sambaRow.findViewById(R.id.feature_txt);
            autoFwText.setText(2132020538);
            sambaIcon = sambaRow.findViewById(2131363361);
            sambaRow.setTag("check_ftp_samba_anonymous-cifs");
            sambaRow.setOnClickListener(itemClickListener);
            ftpSambaGroup.addView(sambaRow);
        }

        // The header is added only when at least one child row exists. Otherwise ftpSambaGroup
        // becomes null, and ftpIcon and sambaIcon stay null, so every later use skips this
        // section.
        if (ftpSambaGroup.getChildCount() > 0) {
            TextView textView = ftpSambaRow.findViewById(R.id.feature_txt);

            textView.setText(2132020532);
            ImageView expandIcon = ftpSambaRow.findViewById(R.id.expand_icon);
            expandIcons.add(expandIcon);

            // Toggles the group and swaps the expand icon and its content description together, so
            // accessibility text tracks the visible state.
            ftpSambaRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ftpSambaGroup.getVisibility() == View.VISIBLE) {
                        ftpSambaGroup.setVisibility(View.GONE);
                        expandIcon.setImageResource(2131232234);
                        expandIcon.setContentDescription(getString(2132018463));
                    } else {
                        ftpSambaGroup.setVisibility(View.VISIBLE);
                        expandIcon.setImageResource(2131232235);
                        expandIcon.setContentDescription(getString(2132018466));
                    }
                }
            });
            // Registered like the other section markers so startScan can hide it and
            // updateFtpSambaStatus can show it.
            ftpGroupIcon = ftpSambaRow.findViewById(R.id.feature_status_icon);
            rowStatusIcons.add(ftpGroupIcon);
            aiProtectionContainer.addView(ftpSambaRow);
        } else {
            ftpSambaGroup = null;
        }
    }

    /**
     * Builds the router section with seven rows, always in the same order: account, UPnP, HTTP
     * access, ping, DMZ, auto forwarding and virtual server. Each row is inflated with the group
     * for layout params, tagged with its scan key, wired to the shared click listener, and its
     * status icon kept for the update method.
     */
    private void initRouterRows() {
        LayoutInflater inflater = getLayoutInflater();
        View routerRow = inflater.inflate(2131559444, aiProtectionContainer, false);
        TextView titleText = routerRow.findViewById(R.id.feature_txt);
        titleText.setText(2132020533);
        routerGroup = routerRow.findViewById(R.id.secured_group);
        View accountRow = inflater.inflate(2131559445, routerGroup, false);
        TextView accountText = accountRow.findViewById(R.id.feature_txt);
        accountText.setText(2132020545);
        this.accountIcon = accountRow.findViewById(2131363361);
        accountRow.setTag("check_acorpw");
        accountRow.setOnClickListener(this.itemClickListener);
        routerGroup.addView(accountRow);

        View upnpRow = inflater.inflate(2131559445, routerGroup, false);
        TextView upnpText = upnpRow.findViewById(R.id.feature_txt);
        upnpText.setText(2132020553);
        upnpIcon = upnpRow.findViewById(2131363361);
        upnpRow.setTag("wan0_upnp_enable");
        upnpRow.setOnClickListener(itemClickListener);
        routerGroup.addView(upnpRow);

        View httpAccessRow = inflater.inflate(2131559445, routerGroup, false);
        TextView httpText = httpAccessRow.findViewById(R.id.feature_txt);
        httpText.setText(2132020558);
        httpIcon = httpAccessRow.findViewById(2131363361);
        httpAccessRow.setTag("misc_http_x");
        httpAccessRow.setOnClickListener(itemClickListener);
        routerGroup.addView(httpAccessRow);

        View httpPingRow = inflater.inflate(2131559445, routerGroup, false);
        TextView httpPingText = httpPingRow.findViewById(R.id.feature_txt);
        httpPingText.setText(2132020555);
        pingIcon = httpPingRow.findViewById(2131363361);
        httpPingRow.setTag("misc_ping_x");
        httpPingRow.setOnClickListener(itemClickListener);
        routerGroup.addView(httpPingRow);

        View dmzRow = inflater.inflate(2131559445, routerGroup, false);
        TextView dmzText = dmzRow.findViewById(R.id.feature_txt);
        dmzText.setText(2132020548);
        dmzIcon = dmzRow.findViewById(2131363361);
        dmzRow.setTag("dmz_ip");
        dmzRow.setOnClickListener(itemClickListener);
        routerGroup.addView(dmzRow);

        View autoFwRow = inflater.inflate(2131559445, routerGroup, false);
        TextView autoFwText = autoFwRow.findViewById(R.id.feature_txt);
        autoFwText.setText(2132020551);
        autoFwIcon = autoFwRow.findViewById(2131363361);
        autoFwRow.setTag("autofw_enable_x");
        autoFwRow.setOnClickListener(itemClickListener);
        routerGroup.addView(autoFwRow);

        View vtsRow = inflater.inflate(2131559445, routerGroup, false);
        TextView vtsText = vtsRow.findViewById(R.id.feature_txt);
        vtsText.setText(2132019951);
        vtsIcon = vtsRow.findViewById(2131363361);
        vtsRow.setTag("vts_enable_x");
        vtsRow.setOnClickListener(itemClickListener);
        routerGroup.addView(vtsRow);

        // Kept in expandIcons so startScan can reset it when it collapses the group.
        ImageView expandIcon = routerRow.findViewById(R.id.expand_icon);
        expandIcons.add(expandIcon);

        // Also triggered programmatically by performClick on the group's parent in showScanResults
        // and updateRouterStatus to expand the section.
        routerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routerGroup.getVisibility() == View.VISIBLE) {
                    routerGroup.setVisibility(View.GONE);
                    expandIcon.setImageResource(2131232234);
                    expandIcon.setContentDescription(getString(2132018463));
                } else {
                    routerGroup.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(2131232235);
                    expandIcon.setContentDescription(getString(2132018466));
                }
            }
        });

        routerGroupIcon = routerRow.findViewById(R.id.feature_status_icon);
        rowStatusIcons.add(routerGroupIcon);
        aiProtectionContainer.addView(routerRow);
    }

    /**
     * Builds the Wi-Fi section with three rows (key strength, encryption, WPS) using the same tag,
     * listener and icon pattern as the router rows.
     */
    private void initWifiRows() {
        LayoutInflater inflater = getLayoutInflater();
        View wifiRow = inflater.inflate(2131559444, aiProtectionContainer, false);
        ((TextView) wifiRow.findViewById(R.id.feature_txt)).setText(2132020534);
        wifiGroup = wifiRow.findViewById(R.id.secured_group);
        View wifiKeyView = inflater.inflate(2131559445, wifiGroup, false);
        TextView wifiKeyText = wifiKeyView.findViewById(R.id.feature_txt);
        wifiKeyText.setText(2132019575);
        wifiKeyIcon = wifiKeyView.findViewById(2131363361);
        wifiKeyView.setTag("check_passwd_strength-wl_key");
        wifiKeyView.setOnClickListener(itemClickListener);
        wifiGroup.addView(wifiKeyView);

        View wifiEncryptionView = inflater.inflate(2131559445, wifiGroup, false);
        TextView wifiEncryptionText = wifiEncryptionView.findViewById(R.id.feature_txt);
        wifiEncryptionText.setText(2132020560);
        wirelessEncryptionIcon = wifiEncryptionView.findViewById(2131363361);
        wifiEncryptionView.setTag("check_wireless_encryption");
        wifiEncryptionView.setOnClickListener(itemClickListener);
        wifiGroup.addView(wifiEncryptionView);

        View wpsView = inflater.inflate(2131559445, wifiGroup, false);
        TextView wpsText = wpsView.findViewById(R.id.feature_txt);
        wpsText.setText(2132021230);
        wpsIcon = wpsView.findViewById(2131363361);
        wpsView.setTag("wps_enable");
        wpsView.setOnClickListener(itemClickListener);
        wifiGroup.addView(wpsView);

        ImageView expandIcon = wifiRow.findViewById(R.id.expand_icon);
        expandIcons.add(expandIcon);

        // Same toggle as the other sections; updateWifiStatus and showScanResults click this
        // header to expand it.
        wifiRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiGroup.getVisibility() == View.VISIBLE) {
                    wifiGroup.setVisibility(View.GONE);
                    expandIcon.setImageResource(2131232234);
                    expandIcon.setContentDescription(getString(2132018463));
                } else {
                    wifiGroup.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(2131232235);
                    expandIcon.setContentDescription(getString(2132018466));
                }
            }
        });

        wifiGroupIcon = wifiRow.findViewById(R.id.feature_status_icon);
        rowStatusIcons.add(wifiGroupIcon);
        aiProtectionContainer.addView(wifiRow);
    }

    /**
     * Static accessor used by the separate click listener class to reach the private
     * aiProtectionGroup field.
     */
    static ViewGroup getAiProtectionGroup(SecurityScanFragment fragment) {
        return fragment.aiProtectionGroup;
    }

    /**
     * Gives the inset view a minimum height of 120 dp plus the bottom system bar or cutout inset.
     * For example, at density 2.0 with a 48 px bottom inset the minimum height is 240 + 48 = 288
     * px. Returns the insets unchanged, so none are consumed.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                getResources().getDisplayMetrics());
        v.setMinimumHeight(height + systemInsets.bottom);
        return insets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all binding happens in onViewCreated.
        return inflater.inflate(2131559072, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TOP APP BAR
        toolbar.setTitle(sectionNumber == 2 ? 2132017608 : 2132019589);

        // When the engine's pendingCount equals 3, the title and navigation icon are tinted to
        // fixed colors.
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            toolbar.setTitleTextColor(ContextCompat.getColor(requireActivity(), 2131100717));
            toolbar.getNavigationIcon().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        }

        resultIcon = view.findViewById(R.id.result_icon);
        resultPanel = view.findViewById(R.id.result_layout);
        resultTitle = view.findViewById(R.id.result_title);
        resultDateText = view.findViewById(R.id.result_date);
        aiProtectionContainer = view.findViewById(R.id.ai_protection_container);
        scanAnimation = view.findViewById(R.id.scan_animation);
        resultAnimation = view.findViewById(R.id.result_animation);

        // The order of these calls sets the on-screen order of the sections. They must run before
        // showScanResults, which dereferences routerGroup and wifiGroup without null checks.
        initAiProtection();
        initRouterRows();
        initWifiRows();
        initFtpSambaRow();

        scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(itemClickListener);
        scanStatusText = view.findViewById(R.id.scan_status_text);

        // Shows the results the device already holds, so reopening the screen displays the last
        // scan without starting a new one.
        showScanResults();

        appBarLayout = view.findViewById(R.id.app_bar);
        windowInsetsView = view.findViewById(R.id.window_inset);
        // The insets listener is attached only when the layout contains the window_inset view.
        if (windowInsetsView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(windowInsetsView, (v, insets) -> applyWindowInsets(v, insets));
        }

        View root = view.findViewById(R.id.scan_root);
        SystemBarsUtils.applyTopInsetsMargin(root);
    }

    /**
     * Stores the section number as the "section_number" argument, which onCreate reads back;
     * creating the fragment any other way leaves getArguments() null.
     */
    public static SecurityScanFragment newInstance(int i) {
        SecurityScanFragment fragment = new SecurityScanFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", i);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the screen into scanning mode and starts the device scan. Called from the animator's
     * start callback, so it runs once per scan button press that passes the scanning guard.
     */
    private void startScan() {
        scanning = true;

        // Resets every expand icon to the drawable the toggles use for a collapsed group, to match
        // the groups collapsed below.
        for (ImageView icon : (List<ImageView>) expandIcons)
            icon.setImageResource(2131232234);
        routerGroup.setVisibility(View.GONE);
        wifiGroup.setVisibility(View.GONE);
        if (ftpSambaGroup != null)
            ftpSambaGroup.setVisibility(View.GONE);

        if (aiProtectionGroup != null)
            aiProtectionGroup.setVisibility(View.GONE);

        // Section markers stay hidden until a finished scan finds a failing check in that section.
        for (ImageView icon : (List<ImageView>) rowStatusIcons)
            icon.setVisibility(View.GONE);

        resultPanel.setVisibility(View.GONE);
        scanAnimation.setVisibility(View.VISIBLE);

        resultIcon.setImageResource(2131231264);

        // INVISIBLE rather than GONE keeps the button's layout space, so the layout does not shift
        // while the status text shows.
        scanButton.setVisibility(View.INVISIBLE);
        scanStatusText.setVisibility(View.VISIBLE);
        // The returned commit is what engineCallback watches to detect completion; the bwdpi
        // status request keeps AiProtection data current.
        scanCommit = AiHomeEngine.getInstance().currentDevice.startSecurityScan(true);
        AiHomeEngine.getInstance().currentDevice.requestBwdpiStatus(false);
        // The scan date is stored on the device in yyyy/MM/dd form using the default locale, for
        // showScanResults to display.
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar c = Calendar.getInstance();
        String date = sdf.format(c.getTime());
        Log.d("k99", "Scan time : " + date);
        AiHomeEngine.getInstance().currentDevice.securityScanDate = date;

        if (aiProtectionFeature != null) {
            aiProtectionFeature.showBusy();
        }
    }

    /**
     * Called from the animator's end callback: it clears the scanning flag, redraws results from
     * the device, rewinds the animation, restores the button, and refreshes the AiProtection
     * switches.
     */
    private void finishScan() {
        scanning = false;
        showScanResults();
        // Progress is reset after showScanResults so the next scan's animation starts from frame
        // 0.
        scanAnimation.setProgress(0);
        scanButton.setVisibility(View.VISIBLE);
        scanStatusText.setVisibility(View.GONE);

        if (aiProtectionFeature != null) {
            aiProtectionFeature.hideBusy();
            aiProtectionFeature.refreshSwitches();
        }
    }

    /**
     * Colors each bound AiProtection status text and adds 5 for each feature found off. A wrs_*
     * check passes only when its value is 1 and asDevice.aiProtectionEnabled is set; an ark_* check
     * needs only the value 1. Missing, empty or non-numeric values leave both the color and the
     * score unchanged.
     */
    private void colorResultTexts() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;

        // Set when any bound feature fails its check; decides whether the AiProtection marker is
        // shown and allSecure cleared.
        boolean aiProRisk = false;

        // The passing color comes from a theme attribute and the alert color from a fixed color
        // resource.
        int colorStuff = ThemeUtil.getThemeAttributeValue(
                activity,
                2130969970);
        int alertColor = ContextCompat.getColor(activity, 2131100576);

        String wrs_field;
        int state;

        // For example, wrs_mals_enable "1" with aiProtectionEnabled false still counts as failing,
        // adds 5 and uses the alert color, while "abc" is only logged.
        if (malwareScanText != null) {
            wrs_field = (String) scanResults.get("wrs_mals_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1 && asDevice.aiProtectionEnabled) {
                        malwareScanText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        malwareScanText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan wrs_mals_enable value exception.", e);
                }
            }
        }

        if (vpnStatusText != null) {
            wrs_field = (String) scanResults.get("wrs_vp_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1 && asDevice.aiProtectionEnabled) {
                        vpnStatusText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        vpnStatusText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan wrs_vp_enable value exception.", e);
                }
            }
        }

        if (contentControlText != null) {
            wrs_field = (String) scanResults.get("wrs_cc_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1 && asDevice.aiProtectionEnabled) {
                        contentControlText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        contentControlText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan wrs_cc_enable value exception.", e);
                }
            }
        }

        // The ark_* checks ignore aiProtectionEnabled: "1" passes, and any other number such as
        // "0" adds 5 and uses the alert color.
        if (arkMalwareText != null) {
            wrs_field = (String) scanResults.get("ark_mals_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1) {
                        arkMalwareText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        arkMalwareText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan ark_mals_enable value exception.", e);
                }
            }
        }

        if (adBlockText != null) {
            wrs_field = (String) scanResults.get("ark_adblock_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1) {
                        adBlockText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        adBlockText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan ark_adblock_enable value exception.", e);
                }
            }
        }

        if (trackerText != null) {
            wrs_field = (String) scanResults.get("ark_tracker_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1) {
                        trackerText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        trackerText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan ark_tracker_enable value exception.", e);
                }
            }
        }

        if (idsText != null) {
            wrs_field = (String) scanResults.get("ark_ids_enable");
            if (wrs_field != null && !wrs_field.isEmpty()) {
                try {
                    state = Integer.parseInt(wrs_field);
                    if (state == 1) {
                        idsText.setTextColor(colorStuff);
                    } else {
                        aiProRisk = true;
                        this.securityLevel += 5;
                        idsText.setTextColor(alertColor);
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan ark_ids_enable value exception.", e);
                }
            }
        }

        // The marker appears only when at least one feature failed and the AiProtection row
        // exists; a fully passing row leaves allSecure as it was.
        if (aiProRisk && aiProtectionIcon != null) {
            aiProtectionIcon.setVisibility(View.VISIBLE);
            allSecure = false;
        }
    }

    /**
     * Scores the FTP and Samba anonymous-access checks: a value of 1 passes, and any other number
     * adds 5 and shows the warning icon with the alert tint. A missing, empty or non-numeric value
     * leaves the icon untouched.
     */
    private void updateFtpSambaStatus() {
        boolean ftpSambaInsecure = false;

        String accessStatus;
        int status;

        if (ftpIcon != null) {
            accessStatus = (String) scanResults.get("check_ftp_samba_anonymous-ftp");
            if (accessStatus != null && !accessStatus.isEmpty()) {
                try {
                    status = Integer.parseInt(accessStatus);
                    // For example, "1" clears any tint and sets the passing description, while "0"
                    // adds 5 and marks the row.
                    if (status == 1) {
                        ftpIcon.setImageResource(2131232420);
                        ftpIcon.setColorFilter(null);
                        ftpIcon.setContentDescription(getString(2132018474));
                    } else {
                        ftpSambaInsecure = true;
                        this.securityLevel += 5;
                        ftpIcon.setImageResource(2131232457);
                        ftpIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        ftpIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan check_ftp_samba_anonymous-ftp value exception.", e);
                }
            }
        }

        if (sambaIcon != null) {
            accessStatus = (String) scanResults.get("check_ftp_samba_anonymous-cifs");
            if (accessStatus != null && !accessStatus.isEmpty()) {
                try {
                    status = Integer.parseInt(accessStatus);
                    if (status == 1) {
                        sambaIcon.setImageResource(2131232420);
                        sambaIcon.setColorFilter(null);
                        sambaIcon.setContentDescription(getString(2132018474));
                    } else {
                        ftpSambaInsecure = true;
                        this.securityLevel += 5;
                        sambaIcon.setImageResource(2131232457);
                        sambaIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        sambaIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan check_ftp_samba_anonymous-cifs value exception.", e);
                }
            }
        }

        // On a failure the section marker is shown, the group is expanded through its header if
        // collapsed, and allSecure is cleared.
        if (ftpSambaInsecure && ftpGroupIcon != null) {
            ftpGroupIcon.setVisibility(View.VISIBLE);
            if (ftpSambaGroup != null && ftpSambaGroup.getVisibility() != View.VISIBLE)
                ((View) ftpSambaGroup.getParent()).performClick();

            allSecure = false;
        }
    }

    /**
     * Scores the router checks, where 0 passes for every numeric key. Failures weigh 36 for
     * account, ping and DMZ and 5 for UPnP, HTTP, auto forwarding and virtual server. For example,
     * a failing account plus UPnP adds 41, which gives the above-35 result.
     */
    private void updateRouterStatus() {
        boolean routerStatusRisk = false;

        String accountRiskStatus;
        int securityState;

        if (accountIcon != null) {
            accountRiskStatus = (String) scanResults.get("check_acorpw");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    // defaultAccountRisk mirrors this result and gates whether tapping the account
                    // row opens its dialog.
                    if (securityState == 0) {
                        defaultAccountRisk = false;
                        accountIcon.setImageResource(2131232420);
                        accountIcon.setColorFilter(null);
                        accountIcon.setContentDescription(getString(2132018474));
                    } else {
                        defaultAccountRisk = true;
                        routerStatusRisk = true;
                        this.securityLevel += 36;
                        accountIcon.setImageResource(2131232457);
                        accountIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        accountIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan check_acorpw value exception.", e);
                }
            }
        }

        if (upnpIcon != null) {
            accountRiskStatus = (String) scanResults.get("wan0_upnp_enable");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    if (securityState == 0) {
                        upnpIcon.setImageResource(2131232420);
                        upnpIcon.setColorFilter(null);
                        upnpIcon.setContentDescription(getString(2132018474));
                    } else {
                        routerStatusRisk = true;
                        this.securityLevel += 5;
                        upnpIcon.setImageResource(2131232457);
                        upnpIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        upnpIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan wan0_upnp_enable value exception.", e);
                }
            }
        }

        if (httpIcon != null) {
            accountRiskStatus = (String) scanResults.get("misc_http_x");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    if (securityState == 0) {
                        httpIcon.setImageResource(2131232420);
                        httpIcon.setColorFilter(null);
                        httpIcon.setContentDescription(getString(2132018474));
                    } else {
                        routerStatusRisk = true;
                        this.securityLevel += 5;
                        httpIcon.setImageResource(2131232457);
                        httpIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        httpIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan misc_http_x value exception.", e);
                }
            }
        }

        if (pingIcon != null) {
            accountRiskStatus = (String) scanResults.get("misc_ping_x");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    if (securityState == 0) {
                        pingIcon.setImageResource(2131232420);
                        pingIcon.setColorFilter(null);
                        pingIcon.setContentDescription(getString(2132018474));
                    } else {
                        routerStatusRisk = true;
                        this.securityLevel += 36;
                        pingIcon.setImageResource(2131232457);
                        pingIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        pingIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan misc_ping_x value exception.", e);
                }
            }
        }

        if (dmzIcon != null) {
            accountRiskStatus = (String) scanResults.get("dmz_ip");
            // DMZ is not parsed: an empty value passes and any non-empty value fails with weight
            // 36. A missing key leaves the icon untouched.
            if (accountRiskStatus != null) {
                if (accountRiskStatus.isEmpty()) {
                    dmzIcon.setImageResource(2131232420);
                    dmzIcon.setColorFilter(null);
                    dmzIcon.setContentDescription(getString(2132018474));
                } else {
                    routerStatusRisk = true;
                    this.securityLevel += 36;
                    dmzIcon.setImageResource(2131232457);
                    dmzIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                    dmzIcon.setContentDescription(getString(2132018461));
                }
            }
        }

        if (autoFwIcon != null) {
            accountRiskStatus = (String) scanResults.get("autofw_enable_x");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    if (securityState == 0) {
                        autoFwIcon.setImageResource(2131232420);
                        autoFwIcon.setColorFilter(null);
                        autoFwIcon.setContentDescription(getString(2132018474));
                    } else {
                        routerStatusRisk = true;
                        this.securityLevel += 5;
                        autoFwIcon.setImageResource(2131232457);
                        autoFwIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        autoFwIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan autofw_enable_x value exception.", e);
                }
            }
        }

        if (vtsIcon != null) {
            accountRiskStatus = (String) scanResults.get("vts_enable_x");
            if (accountRiskStatus != null && !accountRiskStatus.isEmpty()) {
                try {
                    securityState = Integer.parseInt(accountRiskStatus);
                    if (securityState == 0) {
                        vtsIcon.setImageResource(2131232420);
                        vtsIcon.setColorFilter(null);
                        vtsIcon.setContentDescription(getString(2132018474));
                    } else {
                        routerStatusRisk = true;
                        this.securityLevel += 5;
                        vtsIcon.setImageResource(2131232457);
                        vtsIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        vtsIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan vts_enable_x value exception.", e);
                }
            }
        }

        // routerGroupIcon and routerGroup are always set by initRouterRows, so unlike the
        // FTP/Samba case they are used without null checks.
        if (routerStatusRisk) {
            routerGroupIcon.setVisibility(View.VISIBLE);
            if (routerGroup.getVisibility() != View.VISIBLE)
                ((View) routerGroup.getParent()).performClick();

            allSecure = false;
        }
    }

    /**
     * Scores the Wi-Fi checks: key strength above 40 passes, otherwise +6; encryption value 1
     * passes, otherwise +36; WPS value 0 passes, otherwise +5.
     */
    private void updateWifiStatus() {
        boolean wifiRisk = false;

        String wifiStatusValue;
        int wifiState;

        if (wifiKeyIcon != null) {
            wifiStatusValue = (String) scanResults.get("check_passwd_strength-wl_key");
            if (wifiStatusValue != null && !wifiStatusValue.isEmpty()) {
                try {
                    wifiState = Integer.parseInt(wifiStatusValue);
                    // Strict comparison: a strength of 41 passes, while 40 counts as weak, adds 6
                    // and enables the key dialog.
                    if (wifiState > 40) {
                        wifiKeyWeak = false;
                        wifiKeyIcon.setImageResource(2131232420);
                        wifiKeyIcon.setColorFilter(null);
                        wifiKeyIcon.setContentDescription(getString(2132018474));
                    } else {
                        wifiKeyWeak = true;
                        wifiRisk = true;
                        this.securityLevel += 6;
                        wifiKeyIcon.setImageResource(2131232457);
                        wifiKeyIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        wifiKeyIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan check_passwd_strength-wl_key value exception.", e);
                }
            }
        }

        if (wirelessEncryptionIcon != null) {
            wifiStatusValue = (String) scanResults.get("check_wireless_encryption");
            if (wifiStatusValue != null && !wifiStatusValue.isEmpty()) {
                try {
                    wifiState = Integer.parseInt(wifiStatusValue);
                    // Any value other than 1, such as 0, sets wirelessEncryptionOff, adds 36 and
                    // enables the encryption dialog.
                    if (wifiState == 1) {
                        wirelessEncryptionOff = false;
                        wirelessEncryptionIcon.setImageResource(2131232420);
                        wirelessEncryptionIcon.setColorFilter(null);
                        wirelessEncryptionIcon.setContentDescription(getString(2132018474));
                    } else {
                        wirelessEncryptionOff = true;
                        wifiRisk = true;
                        this.securityLevel += 36;
                        wirelessEncryptionIcon.setImageResource(2131232457);
                        wirelessEncryptionIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        wirelessEncryptionIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan check_wireless_encryption value exception.", e);
                }
            }
        }

        if (wpsIcon != null) {
            wifiStatusValue = (String) scanResults.get("wps_enable");
            if (wifiStatusValue != null && !wifiStatusValue.isEmpty()) {
                try {
                    wifiState = Integer.parseInt(wifiStatusValue);
                    // Any nonzero value, such as 1, marks WPS as a risk and adds 5; the WPS row's
                    // dialog opens either way.
                    if (wifiState == 0) {
                        wpsIcon.setImageResource(2131232420);
                        wpsIcon.setColorFilter(null);
                        wpsIcon.setContentDescription(getString(2132018474));
                    } else {
                        wifiRisk = true;
                        this.securityLevel += 5;
                        wpsIcon.setImageResource(2131232457);
                        wpsIcon.setColorFilter(ContextCompat.getColor(activity, 2131100575));
                        wpsIcon.setContentDescription(getString(2132018461));
                    }
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "Security scan wps_enable value exception.", e);
                }
            }
        }

        // Same reveal step as the other sections: show the marker, expand the group through its
        // header if collapsed, and clear allSecure.
        if (wifiRisk) {
            wifiGroupIcon.setVisibility(View.VISIBLE);
            if (wifiGroup.getVisibility() != View.VISIBLE)
                ((View) wifiGroup.getParent()).performClick();

            allSecure = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by newInstance; a missing "section_number" key falls back to 1.
        sectionNumber = getArguments().getInt("section_number", 1);

        // Created once per fragment instance, before onViewCreated, whose init methods fill the
        // two lists.
        scanResults = new LinkedHashMap();
        expandIcons = new ArrayList();
        rowStatusIcons = new ArrayList();
    }

    /**
     * Releases the AiProtection feature and stops a running scan animator once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (aiProtectionFeature != null) {
            aiProtectionFeature.release();
            aiProtectionFeature = null;
        }

        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }

    /**
     * Sets the engine's isCancelled to false, the reverse of onResume, and removes both engine
     * callbacks, so scan completion and AiProtection updates are not delivered while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().isCancelled = false;
        AiHomeEngine.getInstance().removeCallback(engineCallback);

        if (aiProtectionFeature != null) {
            AiHomeEngine.getInstance().removeCallback(aiProtectionFeature.getEngineCallback());
        }
    }

    /**
     * Sets isCancelled to true and re-registers the fragment's engine callback. When the
     * AiProtection row exists, its own engine callback is also registered and its engine
     * restarted.
     */
    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().isCancelled = true;
        AiHomeEngine.getInstance().addCallback(engineCallback);

        if (aiProtectionFeature != null) {
            AiHomeEngine.getInstance().addCallback(aiProtectionFeature.getEngineCallback());
            aiProtectionFeature.restartEngine();
        }
    }
}
