/*
 * Drives the router-setup welcome screen: it shows the target router, then on the start button
 * runs WAN type detection and opens the next setup page that matches the result. Detection takes
 * one of two paths. A chained future sequence runs when v6plusSupportLevel is at least 3 and
 * Utils.isJapan matches the territory code; otherwise a commit from detectWan is polled by the
 * engine callback registered in onResume. Both paths end in the same kind of WAN-type switch
 * (handleWanTypeCase or checkWanStatus), which writes WAN settings into the shared QIS profile and
 * navigates through the host activity. Wi-Fi callbacks set mFlagWiFiBroken, which blocks both
 * buttons until onConnected sees the target SSID again.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.util.IntentUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.Common.WanDetectFeature;
import com.valvibex.aiwizard.OutdoorMountOptionFragment1;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.WallMountedGuideFragment;
import com.valvibex.aiwizard.prelink.PrelinkGuideWanUnknownDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterWelcomeFragment extends Fragment implements QISBaseActivity.WiFiCallback {

    /**
     * Bundle key under which newInstance stores the section number that onCreate reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Button mStartBtn, mAdvancedSetting;
    private View mProgressView;
    private ProgressBar mPB;
    private Snackbar mWiFiSnackbar;

    /**
     * Target router taken from WiFiRouterUtils in onViewCreated; every detection call, model check
     * and navigation argument reads it.
     */
    private ASDevice mRouter;
    /**
     * Set by onDisconnected or by an SSID mismatch in onConnected, and cleared only when
     * onConnected matches the target SSID again; while set, both buttons just show the snackbar.
     */
    private boolean mFlagWiFiBroken;

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so it is usable only while the
     * fragment is attached.
     */
    private WiFiRouterMainActivity mActivity;
    /**
     * Pending commit from detectWan on the non-future path; mCallback polls it and sets it back to
     * null once its finished state has been handled.
     */
    private ASCommit mDetectWANCommit;

    /**
     * Layout Switcher
     */
    private ConstraintLayout mInnerLayout;

    /**
     * True only when Utils.isIPTVSetupNeeded agrees, operationMode is 0 and the router reports at
     * least one LAN port; it picks the IPTV page over the Wi-Fi page and the PPPoE page argument.
     */
    private boolean mIsIPTVSupported = false;
    /**
     * When true, goToPPPoEPage shows the WAN-unknown dialog instead of opening the PPPoE page.
     */
    private boolean mNoRouterSupported = false;
    /**
     * Controls whether the IPv6 detect status from a detection result is copied into the QIS
     * profile.
     */
    private boolean isIPv6AutoDetSupported = false;
    /**
     * Read from the arguments in onCreate; only section 1 sets and clears activity flag 8 in
     * onStart and onDestroyView.
     */
    private int mSectionNumber;

    public WiFiRouterWelcomeFragment() {

    }

    /**
     * Only way to supply the section-number argument; onCreate reads getArguments without a null
     * check, so a fragment built with the bare constructor would fail there.
     */
    public static WiFiRouterWelcomeFragment newInstance(int sectionNumber) {
        WiFiRouterWelcomeFragment fragment = new WiFiRouterWelcomeFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity, otherwise this cast throws ClassCastException
        // at attach time.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies constraints from a fresh inflation of the layout while keeping the current
        // button and progress visibility (see applyOrientationLayout).
        applyOrientationLayout();
    }

    @Override
    public void onConnected() {
        // Case-insensitive SSID compare: a match after a break signs the router in again and hides
        // the warning; a mismatch is treated like a disconnect.
        String targetSsid = WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid();
        if (mActivity.mCurrentWifiSSID.equalsIgnoreCase(targetSsid)) {
            Log.d("AiWizard", "Network SSID equal!");
            if (mFlagWiFiBroken) {
                Log.d("AiWizard", "Sign in again");
                // Sign-in is repeated only after a break was recorded, so a connect callback on an
                // unbroken link does nothing beyond the log.
                mRouter.signIn();
                mFlagWiFiBroken = false;
                if (mWiFiSnackbar != null && mWiFiSnackbar.isShown()) {
                    mWiFiSnackbar.dismiss();
                }
            }
        } else {
            mFlagWiFiBroken = true;
            showSnackbar();
            Log.d("AiWizard", "Network SSID not equal!");
        }
    }

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "Callback onConnecting");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle from newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setupguide_wifirouter_welcome, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the addWiFiStateChangeListener call in onViewCreated; removal runs even when
        // flag 0x80 prevented registration.
        mActivity.removeWiFiStateChangeListener(this);

        if (mSectionNumber == 1) {
            // Undoes the flag 8 set in onStart for section 1, so the activity flag tracks whether
            // this screen's view exists.
            mActivity.disableFlag(8);
        }

        // A shown snackbar is anchored to mStartBtn, so it is dismissed together with the view;
        // its own dismiss callback also clears the field.
        if (mWiFiSnackbar != null && mWiFiSnackbar.isShown()) {
            mWiFiSnackbar.dismiss();
            mWiFiSnackbar = null;
        }

        // Dropped so applyOrientationLayout returns early while no view exists.
        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard", "Callback onDisconnected");
        // Same effect as an SSID mismatch in onConnected: marks the link broken and warns the
        // user.
        mFlagWiFiBroken = true;
        showSnackbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mCallback is registered only between onResume and onPause, so detectWan progress made
        // while paused is not polled until the fragment resumes.
        AiHomeEngine.getInstance().removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(mCallback);
    }

    @Override
    public void onWiFiDisable() {

    }

    @Override
    public void onWiFiEnable() {

    }

    @Override
    public void onStart() {
        super.onStart();

        if (mSectionNumber == 1) {
            mActivity.setFlag(8);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inner ConstraintLayout is kept only when it is the first child of the inflated root;
        // otherwise mInnerLayout stays null and orientation changes leave the layout alone.
        if (view instanceof ViewGroup) {
            View inner = ((ViewGroup) view).getChildAt(0);
            if (inner instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) inner;
            }
        }

        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle((R.string.qis_plz_choose_connect_type));
        }

        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        /**
         * Check for IPTV.
         */
        mIsIPTVSupported = Utils.isIPTVSetupNeeded(mRouter.territoryCode, mRouter.iptvSetting, false);
        int lanCount = mRouter.getLanPorts().size();
        // Example: a router whose IPTV check passes but that has operationMode 1, or an empty LAN
        // port list, ends up with mIsIPTVSupported false.
        mIsIPTVSupported = (mRouter.operationMode == 0) && mIsIPTVSupported && (lanCount > 0);

        /**
         * Check WAN no router support.
         */
        mNoRouterSupported = (mRouter.noRouterSupport > 0);
        /**
         * Check IPv6 auto detection supported.
         */
        isIPv6AutoDetSupported = mRouter.ipv6AutoDetectSupport;

        TextView tv = view.findViewById(R.id.text_display_name);
        String routerName = ASProductDatabase.getDisplayName(mRouter.modelName, mRouter.productId);
        tv.setText(routerName);

        ImageView imageView = view.findViewById(R.id.img_product_small);
        imageView.setContentDescription(getString(R.string.ai_home));

        ASDeviceQISProfile p = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        /**
         * If this is bundle packed product, use the getBundleNum as bundle.
         */
        int resourceId = 0;
        // For these model families a bundle drawable is tried first; the bundle count comes from
        // the profile only when the prelink feature is on and is 1 otherwise.
        if (Utils.isZenWiFi(mRouter.modelName) || Utils.isBundlePackedProduct(mRouter.modelName)) {

            int bundleNum = 1;
            if (p.isPrelinkFeature()) {
                bundleNum = p.getBundleNum();
            }

            resourceId = Utils.getBundlePackedDrawableId(mRouter.modelName, bundleNum, mRouter.productId);
            if (resourceId != 0) {
                imageView.setImageResource(resourceId);
            }
        }

        // Fallback when no bundle drawable applied (resourceId still 0): use the profile's bitmap,
        // or keep the layout's default image if that is null.
        if (resourceId == 0) {
            Bitmap bmp = p.getBitmap();
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            }
        }

        mAdvancedSetting = view.findViewById(R.id.btn_advsetting);
        // Hidden rather than removed so the layout keeps its space; applyOrientationLayout carries
        // this INVISIBLE state over to the new constraints.
        if (isNotSupportRouter()) {
            mAdvancedSetting.setVisibility(View.INVISIBLE);
        }

        mAdvancedSetting.setOnClickListener((View v) -> {
            if (mFlagWiFiBroken) {
                showSnackbar();
                return ;
            }

            goToManualListPage();
        });

        Button wmBtn = view.findViewById(R.id.btn_wallmountedsetting_guide);
        // The wall-mounted guide is checked first, so a model supporting both shows only that
        // guide; with neither, the button keeps its layout visibility and has no listener.
        if (Utils.isWallMountedSupport(mRouter.modelName)) {
            wmBtn.setVisibility(View.VISIBLE);
            wmBtn.setOnClickListener((View v) -> {
                mActivity.goNextFragment(
                        WallMountedGuideFragment.newInstance(1, mRouter.modelName),
                        WallMountedGuideFragment.class.getName()
                );
            });
        } else if (Utils.isOutdoorWallMountedSupport(mRouter.modelName)) {
            wmBtn.setVisibility(View.VISIBLE);
            wmBtn.setOnClickListener((View v) -> {
                mActivity.goNextFragment(
                        OutdoorMountOptionFragment1.newInstance(false),
                        OutdoorMountOptionFragment1.class.getName()
                );
            });
        }

        mProgressView = view.findViewById(R.id.layout_progress);
        mProgressView.setVisibility(View.INVISIBLE);
        mPB = view.findViewById(R.id.pb_progress);

        // Activity flags outlive this view, so a recreated view can tell whether detection has
        // already been started.
        int flag = mActivity.getCurrentFlag();
        // flag 0x100 is set once the start button has launched the WAN detection
        final boolean detectStarted = ((flag & 0x100) != 0);

        mStartBtn = view.findViewById(R.id.btn_start);
        mStartBtn.setText(detectStarted ?
                R.string.qis_title_prelink_aifichk :
                R.string.qis_getting_started);

        // Checks run in this order: broken Wi-Fi, model prefixes, eLink mode, then two exact model
        // names; only a router passing all of them sets the flag and starts detection.
        mStartBtn.setOnClickListener((View v) -> {
            if (mFlagWiFiBroken) {
                showSnackbar();
                return ;
            }

            if (mRouter.modelName.contains("DSL-") ||
                    mRouter.modelName.contains("CM-")) {
                showDSLNotSupportedDialog();
                return;
            }

            if(mRouter.supportELink &&
                    p.isInElinkMode()) {
                showelinkNotSupportedDialog();
                return;
            }

            if(mRouter.modelName.equalsIgnoreCase("RT-AX50_Go") ||
                    mRouter.modelName.equalsIgnoreCase("5G_GO")) {
                showDSLNotSupportedDialog();
                return;
            }

            // 256 is 0x100, the bit read back into detectStarted when the view is created again.
            mActivity.setFlag(256);

            startWanTypeDetectFlow();
        });

        Log.d("k99", "FIrst name : " + mActivity.getSupportFragmentManager().getBackStackEntryAt(0).getName());

        // When flag 0x80 is set the fragment returns before registering for Wi-Fi state changes,
        // so the SSID checks above never run for this view.
        if ((flag & 0x80) != 0) {
            return;
        }

        mActivity.addWiFiStateChangeListener(this);
    }

    /**
     * Locks the screen with refreshView(true); every path that ends a detection has to call
     * refreshView(false), or the buttons and back press stay disabled.
     */
    private void startWanTypeDetectFlow() {
        refreshView(true);
        mPB.setProgress(0);

        if(mRouter.v6plusSupportLevel >= 3
                && Utils.isJapan(mRouter.territoryCode)) {
            // This 10-second animation is only visual and is not tied to the real detection
            // progress.
            ObjectAnimator anim = ObjectAnimator.ofInt(mPB, "progress",
                    mPB.getProgress(), 100);
            anim.setDuration(10000);
            anim.start();

            // Chain: start v6plus detection, then start WAN detection, wait 3 seconds through the
            // delayed executor, then read the v6plus result.
            WanDetectFeature.startDetectV6plusFuture(mRouter)
                    .thenCompose(b -> {
                        return WanDetectFeature.startDetectWanFuture(mRouter);
                    })
                    .thenComposeAsync(b -> {
                                return WanDetectFeature.getV6plusWanDetectResultFuture(mRouter);
                            },
                            CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS))
                    .thenCompose(detectState -> {
                        // States 0 and 2 fall back to the ordinary WAN detect result; any other
                        // value goes to handleV6plusCase, which opens no page for values outside
                        // its cases.
                        if (detectState == 0 || detectState == 2) {
                            return WanDetectFeature.getWanDetectResultFuture(mRouter)
                                    .thenCompose(this::handleWanDetectResult);
                        } else {
                            return handleV6plusCase(detectState);
                        }
                    })
                    .whenComplete((result, throwable) -> {
                        Log.d("AiWizard", "startWanTypeDetectFlow - whenComplete - throwable : " + throwable);
                        // Future stages may finish on background threads, so view changes are
                        // posted to the UI thread.
                        mActivity.runOnUiThread(() -> {
                            refreshView(false);
                            if(throwable != null) {
                                Toast.makeText(mActivity, R.string.Wan_unknown_refreshWAN_failed_msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    });
        } else {
            // Non-future path: the returned commit is polled by mCallback.updateUI until its state
            // reaches 2.
            mDetectWANCommit = mRouter.detectWan();
        }
    }

    /**
     * Parses the detection JSON; a nonzero type first fetches the link-internet status and then
     * dispatches, while type 0 goes to the wanlink_state check.
     */
    private CompletableFuture<Void> handleWanDetectResult(String wanDetectResult) {
        try {
            JSONObject allJSON = new JSONObject(wanDetectResult);
            String wanType = allJSON.getString("DETECT_WAN_TYPE");
            String allJSONString = allJSON.getString("DETECT_WAN_JSON_STRING");

            int iWanType = Integer.parseInt(wanType);
            // Missing IPv6 status defaults to 0.
            int iPv6Detect = allJSON.optInt("DETECT_IPV6_AUTO_DETECT_STATUS", 0);

            return (iWanType != 0) ?
                    WanDetectFeature.getLinkInternetStatusFuture(mRouter)
                            .thenCompose(linkInternetStatus -> {
                                return handleWanTypeCase(iWanType, iPv6Detect, linkInternetStatus);
                            })
                    :
                    handleDetectSpecialCase(allJSONString);
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a non-numeric type string, fails the
            // future so whenComplete shows the failure toast.
            throw new RuntimeException("handleWanDetectResult exception");
        }
    }

    /**
     * Maps the v6plus detect state to a WAN type saved in the profile before opening the v6plus
     * confirm page; state 1 opens the connect-router guide instead.
     */
    private CompletableFuture<Void> handleV6plusCase(int resultV6plus) {
        Log.d("AiWizard", "WiFiRouterWelcomeFragment - handleV6plusCase");

        // The returned future completes once the block is queued on the UI thread, not after
        // navigation has run.
        return CompletableFuture.runAsync(() -> {
            mActivity.runOnUiThread(() -> {
                switch (resultV6plus) {
                    case 1:
                        mActivity.goNextFragment(
                                GuideConnectRouterFragment.newInstance(1),
                                GuideConnectRouterFragment.class.getName()
                        );
                        break;
                    case 3:
                    case 4:
                        try {
                            // Only the wanType key is stored; this replaces any earlier WAN config
                            // string in the profile.
                            JSONObject wanConfig = new JSONObject();
                            wanConfig.put("wanType", "v6plus");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanConfig.toString());
                            goToV6plusConfirmPage("v6plus");
                        } catch (Exception e) {
                            Log.d("AiWizard", "WiFiRouterWelcomeFragment - Set v6plus exception.", e);
                        }
                        break;
                    case 5:
                        try {
                            JSONObject wanConfig = new JSONObject();
                            wanConfig.put("wanType", "ocnvc");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanConfig.toString());
                            goToV6plusConfirmPage("ocnvc");
                        } catch (Exception e) {
                            Log.d("AiWizard", "WiFiRouterWelcomeFragment - Set ocnvc exception.", e);
                        }
                        break;
                    case 6:
                    case 7:
                        try {
                            JSONObject wanConfig = new JSONObject();
                            wanConfig.put("wanType", "dslite");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanConfig.toString());
                            goToV6plusConfirmPage("dslite");
                        } catch (Exception e) {
                            Log.d("AiWizard", "WiFiRouterWelcomeFragment - Set ocnvc exception.", e);
                        }
                        break;
                    case 8:
                    case 9:
                        try {
                            JSONObject wanConfig = new JSONObject();
                            wanConfig.put("wanType", "v6opt");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanConfig.toString());
                            goToV6plusConfirmPage("v6opt");
                        } catch (Exception e) {
                            Log.d("AiWizard", "WiFiRouterWelcomeFragment - Set v6plus exception.", e);
                        }
                        break;
                }
            });
        });
    }

    /**
     * Decides type-0 results: wanstate "2" with substate "0" and aux state "0" goes to manual
     * setup, any other combination to the WAN-unknown dialog.
     */
    private CompletableFuture<Void> handleDetectSpecialCase(String allJSONString) {
        Log.d("AiWizard", "WiFiRouterWelcomeFragment - handleDetectSpecialCase");
        try {
            JSONObject wanLink = new JSONObject(allJSONString).getJSONObject("wanlink_state");

            String wanstate = wanLink.getString("wanstate");
            String wansbstate = wanLink.getString("wansbstate");
            String wanauxstate = wanLink.getString("wanauxstate");

            // Strings are read before the async block, so a missing key surfaces as a failed
            // future rather than on the UI thread.
            return CompletableFuture.runAsync(() -> {
                mActivity.runOnUiThread(() -> {
                    refreshView(false);
                    if (wanstate.equals("2") && wansbstate.equals("0") && wanauxstate.equals("0")) {
                        goToManualListPage();
                    } else {
                        showWANUnknownDialog();
                    }
                });
            });
        } catch (JSONException e) {
            throw new RuntimeException("handleDetectSpecialCase exception");
        }
    }

    /**
     * Same branch table as checkWanStatus but for the future path, and it restores the view first
     * because whenComplete's restore is posted separately.
     */
    private CompletableFuture<Void> handleWanTypeCase(int iWanType, int iPv6Detect, String linkInternetStatus) {
        Log.d("AiWizard", "WiFiRouterWelcomeFragment - handleWanTypeCase");

        return CompletableFuture.runAsync(() -> {
            mActivity.runOnUiThread(() -> {
                refreshView(false);
                switch (iWanType) {
                    case 1:
                        mActivity.goNextFragment(
                                WiFiRouterIPConflictFragment.newInstance(1),
                                WiFiRouterIPConflictFragment.class.getName()
                        );
                        break;
                    case 2:
                        mActivity.goNextFragment(
                                GuideConnectRouterFragment.newInstance(1),
                                GuideConnectRouterFragment.class.getName()
                        );
                        break;
                    case 3:
                        // Example: type 3 with link status "2" and IPTV unsupported saves DHCP
                        // settings and opens the Wi-Fi setup page; any other link status goes to
                        // manual setup.
                        if (linkInternetStatus.equalsIgnoreCase("2")) {
                            ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                            profile.setWanAutoDetection(true);
                            if (isIPv6AutoDetSupported == true) {
                                profile.setIpv6DetectState(iPv6Detect);
                            }
                            setupDHCPConfig();
                            if (mIsIPTVSupported) {
                                goToIPTVSetupPage();
                            } else {
                                goToWiFiSetupPage();
                            }
                        } else {
                            goToManualListPage();
                        }
                        break;
                    case 4:
                        WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanAutoDetection(true);
                        goToPPPoEPage();
                        break;
                    case 5:
                        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                        profile.setWanAutoDetection(true);
                        if (linkInternetStatus.equalsIgnoreCase("2")) {
                            // Type 5 with link status "2" still goes to PPPoE when the territory
                            // is Japan; elsewhere it is treated like the DHCP case above.
                            if(Utils.isJapan(mRouter.territoryCode)) {
                                goToPPPoEPage();
                            } else {
                                if (isIPv6AutoDetSupported == true) {
                                    profile.setIpv6DetectState(iPv6Detect);
                                }
                                setupDHCPConfig();
                                if(mIsIPTVSupported) {
                                    goToIPTVSetupPage();
                                } else {
                                    goToWiFiSetupPage();
                                }
                            }
                        } else {
                            goToPPPoEPage();
                        }
                        break;
                    case 6:
                        showWANUnknownDialog();
                        break;
                    // Any type not listed, for example 7, is treated as DHCP without marking
                    // auto-detection in the profile.
                    default:
                        setupDHCPConfig();
                        goToWiFiSetupPage();
                        break;
                }
            });
        });
    }

    /**
     * true disables both buttons and back press and shows the progress overlay; false reverses
     * every one of these.
     */
    private void refreshView(boolean isRefresh) {
        mStartBtn.setEnabled(!isRefresh);
        mAdvancedSetting.setEnabled(!isRefresh);
        mProgressView.setVisibility(isRefresh ? View.VISIBLE : View.INVISIBLE);
        mActivity.setBackPressEnabled(!isRefresh);
    }

    /**
     * Polls mDetectWANCommit each time the engine calls updateUI; state 1 means running, state 2
     * finished, and the handler moves it to 3 so the result is handled once.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long clientId) {
            if (mDetectWANCommit != null && mDetectWANCommit.state == 1) {
                // Progress is copied from the commit with animation while it runs.
                mPB.setProgress(mDetectWANCommit.progress, true);
            }

            if (mDetectWANCommit != null && mDetectWANCommit.state == 2) {

                mDetectWANCommit.state = 3;

                int maxProgress = 100;
                ObjectAnimator anim = ObjectAnimator.ofInt(mPB, "progress",
                        mPB.getProgress(), maxProgress);
                anim.setDuration(500);
                anim.start();

                refreshView(false);

                // Any result other than 1 is a failure toast; success with a null message only
                // restores the view and opens no page.
                if (mDetectWANCommit.result != 1) {
                    Toast.makeText(mActivity, R.string.Wan_unknown_refreshWAN_failed_msg, Toast.LENGTH_SHORT).show();
                } else if (mDetectWANCommit.message != null) {
                    try {
                        JSONObject allJSON = new JSONObject(mDetectWANCommit.message);
                        int wanType = allJSON.getInt("DETECT_WAN_TYPE");
                        int wanstatus = allJSON.getInt("DETECT_WAN_STATUS");
                        String linkInternetStatus = allJSON.getString("DETECT_LINK_INTERNET_STATUS");
                        String allJSONString = allJSON.getString("DETECT_WAN_JSON_STRING");
                        int iPv6Detect = allJSON.optInt("DETECT_IPV6_AUTO_DETECT_STATUS", 0);

                        // Parse errors in the message are only logged, so the screen stays on this
                        // page with buttons re-enabled.
                        checkWanStatus(wanType, iPv6Detect, linkInternetStatus, allJSONString);

                    } catch (Exception e) {
                        Log.d("AiWizard", "WiFiRouterWelcomeFragment - Get wan status exception.", e);
                    }
                }

                // Cleared after handling, so later updateUI calls do nothing until a new detectWan
                // commit exists.
                mDetectWANCommit = null;
            }

            return true;
        }
    };

    /**
     * Branch table for the polled-commit path; it runs on whichever thread invokes updateUI, with
     * no UI-thread post.
     */
    private void checkWanStatus(final int wanType, final int iPv6Detect, final String linkInternetStatus, String allJSONString) {
        switch (wanType) {
            case 0:
                // Any failure reading wanlink_state leaves this false, so type 0 then shows the
                // WAN-unknown dialog.
                boolean isWorkaround = false;
                try {
                    JSONObject wanLink = new JSONObject(allJSONString).getJSONObject("wanlink_state");
                    String wanstate = wanLink.getString("wanstate");
                    String wansbstate = wanLink.getString("wansbstate");
                    String wanauxstate = wanLink.getString("wanauxstate");

                    if (wanstate.equals("2") && wansbstate.equals("0") && wanauxstate.equals("0")) {
                        Log.d("AiWizard", "DETECTION exception! Workaround flow!");
                        isWorkaround = true;
                    }

                } catch (Exception e) {
                    Log.d("AiWizard", "DETECTION allJSONString exception!", e);
                }
                if (isWorkaround) {
                    goToManualListPage();
                } else {
                    showWANUnknownDialog();
                }
                break;
            case 1:
                mActivity.goNextFragment(
                        WiFiRouterIPConflictFragment.newInstance(1),
                        WiFiRouterIPConflictFragment.class.getName());
                break;
            case 2:
                mActivity.goNextFragment(
                        GuideConnectRouterFragment.newInstance(1),
                        GuideConnectRouterFragment.class.getName());
                break;
            case 3:
                if (linkInternetStatus.equalsIgnoreCase("2")) {
                    ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                    profile.setWanAutoDetection(true);
                    if(isIPv6AutoDetSupported == true) {
                        profile.setIpv6DetectState(iPv6Detect);
                    }
                    setupDHCPConfig();
                    if(mIsIPTVSupported) {
                        goToIPTVSetupPage();
                    } else {
                        goToWiFiSetupPage();
                    }
                } else {
                    goToManualListPage();
                }
                break;
            case 4:
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanAutoDetection(true);
                goToPPPoEPage();
                break;
            case 5:
                ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                profile.setWanAutoDetection(true);
                if(linkInternetStatus.equalsIgnoreCase("2")) {
                    if (Utils.isJapan(mRouter.territoryCode)) {
                        goToPPPoEPage();
                    } else {
                        if(isIPv6AutoDetSupported == true) {
                            profile.setIpv6DetectState(iPv6Detect);
                        }
                        setupDHCPConfig();
                        if(mIsIPTVSupported) {
                            goToIPTVSetupPage();
                        } else {
                            goToWiFiSetupPage();
                        }
                    }
                } else {
                    goToPPPoEPage();
                }
                break;
            case 6:
                showWANUnknownDialog();
                break;
            default:
                // Unlisted types fall back to DHCP and the Wi-Fi setup page.
                setupDHCPConfig();
                goToWiFiSetupPage();
                break;
        }
    }

    /**
     * Replaces any dialog already shown under the same tag; Skip goes to manual setup and Retry
     * reruns the whole detection flow.
     */
    private void showWANUnknownDialog() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment pre = fm.findFragmentByTag("prelink_wan_unknown_fragment_tag");

        if (pre != null) {
            ft.remove(pre);
        }

        ft.addToBackStack(null);

        PrelinkGuideWanUnknownDialog dialogFragment =
                PrelinkGuideWanUnknownDialog.newInstance(2);
        dialogFragment.setCallback(new PrelinkGuideWanUnknownDialog.Callback() {
            @Override
            public void onSkip() {
                goToManualListPage();
            }

            @Override
            public void onRetry() {
                startWanTypeDetectFlow();
            }
        });

        dialogFragment.show(mActivity.getSupportFragmentManager(), "prelink_wan_unknown_fragment_tag");
    }

    /**
     * Writes a DHCP WAN config with DHCP and automatic DNS flags set to "1" and every address and
     * account field empty; a JSON error is only printed and the profile keeps its previous config.
     */
    private void setupDHCPConfig() {
        try {
            JSONObject wanConfig = new JSONObject();
            wanConfig.put("wanType", "DHCP");
            wanConfig.put("wanServer", "");
            wanConfig.put("wanEnableDHCP", "1");
            wanConfig.put("wanPppoeAccount", "");
            wanConfig.put("wanPppoePassword", "");
            wanConfig.put("wanIpAddress", "");
            wanConfig.put("wanSubnetMask", "");
            wanConfig.put("wanGateway", "");
            wanConfig.put("wanEnableDNS", "1");
            wanConfig.put("wanDNS1", "");
            wanConfig.put("wanDNS2", "");
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanConfig.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToV6plusConfirmPage(String wanType) {
        // Marks the WAN type as auto-detected before the confirm page reads the profile.
        WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanAutoDetection(true);

        mActivity.goNextFragment(
                WiFiRouterV6plusWanFragment.newInstance(wanType, mIsIPTVSupported),
                WiFiRouterV6plusWanFragment.class.getName());
    }

    private void goToIPTVSetupPage() {
        mActivity.goNextFragment(
                WiFiRouterIPTVSetupFragment1.newInstance(1),
                WiFiRouterIPTVSetupFragment1.class.getName());
    }

    private void goToWiFiSetupPage() {
        NavigationHelper.goToWiFiSetupPage(mActivity, mRouter);
    }

    /**
     * The one page reached after auto-detection gave no usable type, so it clears the
     * auto-detection mark first.
     */
    private void goToManualListPage() {
        WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanAutoDetection(false);
        mActivity.goNextFragment(
                WanManualSetupFragment.newInstance(1, true),
                WanManualSetupFragment.class.getName());
    }

    private void goToPPPoEPage() {
        // Routers with noRouterSupport above 0 never reach the PPPoE page from here.
        if(mNoRouterSupported) {
            showWANUnknownDialog();
        } else {
            mActivity.goNextFragment(
                    PPPoESetupFragment.newInstance(mIsIPTVSupported == true ? 2 : 1),
                    PPPoESetupFragment.class.getName());
        }
    }

    private void showDSLNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dsl_not_support_dialog_title);
        builder.setMessage(R.string.dsl_not_support_dialog_msg);
        // Not cancelable, so the user must pick one of the buttons; both end the setup process.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dsl_not_support_dialog_go_web, (dialog, which) -> {
            String targetHost = com.teltario.engine.Utils.getDeviceHost(mRouter);

            // Opens the router's own host over plain http in the browser before cancelling setup.
            String uriString = "http://" + targetHost;
            IntentUtils.openInBrowser(requireActivity(), uriString);
            mActivity.cancelSetupProcess();
        });
        builder.setNegativeButton(R.string.zenWiFi_setting_cancel, (dialog, which) -> {
            mActivity.cancelSetupProcess();
        });
        builder.show();
    }

    private void showelinkNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dsl_not_support_dialog_title);
        builder.setMessage(R.string.elink_not_support_dialog_msg);
        builder.setCancelable(false);
        // The only button cancels setup, so eLink-mode routers cannot continue from this screen.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            mActivity.cancelSetupProcess();
        });
        builder.show();
    }

    /**
     * Re-inflates the layout and applies its constraints to the live inner layout, so views keep
     * their state and listeners while the positions follow the layout resources resolved for the
     * new configuration.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null) {
            return;
        }

        Context ctx = requireContext();
        View inflatedRoot = LayoutInflater.from(ctx).inflate(R.layout.setupguide_wifirouter_welcome, null, false);

        if (inflatedRoot instanceof ViewGroup) {
            View inflatedInner = ((ViewGroup) inflatedRoot).getChildAt(0);
            if (inflatedInner instanceof ConstraintLayout) {
                // Captured before applyTo because a cloned ConstraintSet carries the XML
                // visibility too, which would otherwise undo runtime changes such as the hidden
                // advanced button.
                int advSettingVisibility = capturedVisibility(R.id.btn_advsetting, View.VISIBLE);
                int wallMountVisibility = capturedVisibility(R.id.btn_wallmountedsetting_guide, View.GONE);
                int progressVisibility = capturedVisibility(R.id.layout_progress, View.INVISIBLE);

                ConstraintSet inflatedSet = new ConstraintSet();
                inflatedSet.clone((ConstraintLayout) inflatedInner);

                inflatedSet.setVisibility(R.id.btn_advsetting, advSettingVisibility);
                inflatedSet.setVisibility(R.id.btn_wallmountedsetting_guide, wallMountVisibility);
                inflatedSet.setVisibility(R.id.layout_progress, progressVisibility);

                inflatedSet.applyTo(mInnerLayout);
            }
        }
    }

    /**
     * Returns the live visibility of a view in mInnerLayout, or the given default when no view
     * with that id exists; callers must ensure mInnerLayout is not null.
     */
    private int capturedVisibility(int viewId, int defaultVisibility) {
        View view = mInnerLayout.findViewById(viewId);

        return view != null ?
                view.getVisibility() :
                defaultVisibility;
    }

    /**
     * Same model and eLink checks as the start button's click handler; equalsIgnoreCase makes the
     * differing letter case of the name here irrelevant.
     */
    private boolean isNotSupportRouter() {
        ASDeviceQISProfile p = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        return mRouter.modelName.contains("DSL-") ||
                mRouter.modelName.contains("CM-") ||
                mRouter.modelName.equalsIgnoreCase("RT-AX50_GO") ||
                mRouter.modelName.equalsIgnoreCase("5G_GO") ||
                (mRouter.supportELink && p.isInElinkMode());
    }

    private void showSnackbar() {
        // At most one snackbar at a time: a new one is built only after the previous one was
        // dismissed and its callback cleared the field.
        if (mWiFiSnackbar == null) {
            mWiFiSnackbar = Snackbar.make(mStartBtn, R.string.qis_wireless_signal_broken, Snackbar.LENGTH_INDEFINITE);
            mWiFiSnackbar.setBackgroundTint(getResources().getColor(R.color.asus_primary));
            // The action releases the activity's network callback before opening the broken-Wi-Fi
            // guide with the target SSID.
            mWiFiSnackbar.setAction(R.string.qis_view_more_wifi, (View v) -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof WiFiRouterMainActivity) {
                    ((WiFiRouterMainActivity) activity).releaseNetworkCallback();
                    ((WiFiRouterMainActivity) activity).goNextFragment(WiFiRouterGuideWiFiBrokenAlertFragment.newInstance(1, WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid()),
                            WiFiRouterGuideWiFiBrokenAlertFragment.class.getName());
                }
            });
            mWiFiSnackbar.setActionTextColor(Color.WHITE);
            mWiFiSnackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    // Clearing the field here lets the next showSnackbar call build a fresh
                    // snackbar.
                    mWiFiSnackbar = null;
                }
            });
            mWiFiSnackbar.show();
        }
    }
}
