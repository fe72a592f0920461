package com.teltario.aihome.homepage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.ASRouterWirelessV2Frag;
import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.CustomLineChart;
import com.teltario.aihome.CustomSpeedLineChart;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.OptViewModel;
import com.teltario.aihome.PredefineDomainParser;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.aiadvisor.AiAdvisorActivity;
import com.teltario.aihome.device.RouterDetailAiMesh2Fragment;
import com.teltario.aihome.feature.FeatureAMESHFragment;
import com.teltario.aihome.feature.FeatureCPUFragment;
import com.teltario.aihome.feature.FeatureTrafficDataFragment;
import com.teltario.aihome.gamemode.GameModeActivity;
import com.teltario.aihome.gamemode.GameModeFragment;
import com.teltario.aihome.model.SDNMainNetworkModel;
import com.teltario.aihome.sdn.SdnListFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.OperationModeFragment;
import com.teltario.aihome.settings.WanFragment;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.NestedHorizontalGestureLock;
import com.teltario.aihome.util.NetUtil;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.wizard.AiMeshFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class HomeFragment extends TabHomeFragment {

    protected ImageView bannerLeftIcon;
    protected ImageView bannerRightIcon;
    private ImageView tufIcon;
    private LinearLayout bannerContainer;
    private QuickSettingManager quickSettingManager;
    private MainActivity mainActivity;
    private Handler uiHandler;
    protected ImageView mainToolbarIcon;
    private boolean betaAnimFeatureOn;
    protected ImageView gundamIcon;
    private boolean wirelessConfigPending;
    protected GestureDetector gestureDetector;
    private LinearLayout pageIndicatorLayout;
    private ArrayList pageIndicatorDots;
    private TextView onlineCountText;
    private TextView offlineCountText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private CustomLineChart cpuChart;
    private CustomLineChart memoryChart;
    private TextView cpuUsageText;
    private TextView memoryUsageText;
    protected View rootView;

    protected AiHomeEngine engine = null;
    protected ASDevice device = null;

    protected int displayMode = 0;
    private Handler timerHandler = null;
    protected long tickCount = 0;
    protected long timerIntervalMs = 100;

    protected float dragRatio = 1;
    protected float initialRatio = 1;
    protected float mode2Ratio = 0.5f;

    private CustomSpeedLineChart speedChart = null;

    private ASCommit accountCommit = null;
    private ASCommit tokenCommit = null;
    private ASCommit wirelessCommit = null;
    private boolean needToGetTokenInfoLater = false;

    private String webViewHost = "";
    private String webViewUrl = "";
    protected WebView lightEffectWebView = null;
    private boolean webConnectionFailed = false;
    private long webLoadStartTime = 0;

    private TextView titleText = null;
    private TextView statusText = null;

    protected HomeMeshView networkMapView = null;
    protected String selectedNetworkNode = "";
    protected long lastTopologyUpdateTime = 0;
    protected boolean showRouterWelcomeUI = false;
    protected float flipperScale = 0.123f;

    protected View overlayView = null;
    protected View flipperZone = null;
    protected ViewFlipper mainFlipper = null;
    protected View productZone = null;
    private TextView productNameText = null;
    private ImageView productImage = null;

    private View speedCardView = null;
    private View clientCardView = null;
    private View trafficCardView = null;
    private View ssidCardView = null;
    protected boolean showBitsPerSecond = true;
    private boolean loginFrontPage = false;

    protected int themeStyle = 0;

    protected RelativeLayout bannerView = null;
    protected ImageView bannerLogo = null;
    private ViewGroup shortcutContainer = null;
    private ImageView productIcon = null;
    private TextView deviceNameText = null;
    private TextView connectionTypeText = null;
    private TextView connectionDetailText = null;
    private ProgressBar loadingProgress = null;
    private TextView labelText = null;
    private TextView valueText = null;
    private TextView badgeText = null;

    protected ImageButton overviewButton = null;
    protected ImageButton lightEffectButton = null;
    protected ImageButton gameModeButton = null;
    protected TextView buttonLabelText = null;

    private ValueAnimator colorAnimator = null;
    protected boolean lightEffectEnabled = false;
    private boolean extraFeatureEnabled = false;
    protected boolean gameModeSupported = false;
    private boolean quickSettingEnabled = false;
    private int coBrandType = -1;
    protected boolean animating = false;
    private boolean lastOptState = false;

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(timerRunnable, timerIntervalMs);

            timerUpdate();

            if (lastOptState) {
                networkMapView.refresh();
            }

            if (tickCount % 60 == 0) {
                String state = device.connectionStatus;
                if ("".equals(state)) {
                    refreshTitleUI();
                } else if ("Connected".equals(state)) {
                    refreshTitleUI();
                }
            }

            tickCount += 1;
        }
    };

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long tickCount) {
            if (needToGetTokenInfoLater)
            {
                Log.d("AiHome", "HomeFragment - needToGetTokenInfoLater");
                Log.d("AiHome", "HomeFragment - dataEngine.isAccountSignin() : " + engine.hasAccount());

                if(engine.account != null) Log.d("AiHome", "HomeFragment - dataEngine.account.mOnUpdateDevices : " + engine.account.devicesUpdated);

                if(!engine.hasAccount() || !engine.account.devicesUpdated)
                {
                    Log.d("AiHome", "HomeFragment - Try to get token!");
                    needToGetTokenInfoLater = false;
                    accountCommit = device.getAccountCommit();
                    tokenCommit = device.getTokenCommit();
                }
            }

            if (accountCommit != null && accountCommit.state >= 2) {
                accountCommit.state = 3;

                if (accountCommit.result == 1) {
                    loadLightEffectWebView();
                    if (device.modelName.contains("TUF") == true)  {
                        tufIcon.setVisibility(View.VISIBLE);
                    }
                }

                accountCommit = null;
            }

            if (tokenCommit != null && tokenCommit.state == 2) {
                tokenCommit.state = 3;

                if (tokenCommit.result == 1) {
                    ASLog.d("HomeFragment", "ledg_scheme = " + device.ledScheme);
                    ASLog.d("HomeFragment", "aurargb_mode = " + device.auraRgbMode);
                }

                // update status string
                if (device.ledScheme.length() > 0) {
                    if (device.ledScheme.equals("0")) {
                        statusText.setText(R.string.home_ledg_90Shift);
                    }
                    else if (device.ledScheme.equals("1")) {
                        statusText.setText(R.string.home_ledg_solidColor);
                    }
                    else if (device.ledScheme.equals("2")) {
                        statusText.setText(R.string.home_ledg_rainbow);
                    }
                    else if (device.ledScheme.equals("3")) {
                        statusText.setText(R.string.home_ledg_breathing);
                    }
                    else if (device.ledScheme.equals("4")) {
                        statusText.setText(R.string.home_ledg_doubleFlash);
                    }
                    else if (device.ledScheme.equals("5")) {
                        statusText.setText(R.string.home_ledg_off);
                    }
                    else if (device.ledScheme.equals("6")) {
                        statusText.setText(R.string.home_ledg_Yibi);
                    }
                    else if (device.ledScheme.equals("7")) {
                        statusText.setText(R.string.home_ledg_Fulgor);
                    }
                    else {
                        statusText.setText(R.string.tv_unknow_setting);
                    }
                }
                else if (device.auraRgbMode.length() > 0){
                    if (device.auraRgbMode.equals("0")) {
                        statusText.setText(R.string.home_rgb_Static);
                    }
                    else if (device.auraRgbMode.equals("1")) {
                        statusText.setText(R.string.home_ledg_rainbow);
                    }
                    else if (device.auraRgbMode.equals("2")) {
                        statusText.setText(R.string.home_ledg_breathing);
                    }
                    else if (device.auraRgbMode.equals("3")) {
                        statusText.setText(R.string.home_rgb_Music);
                    }
                    else if (device.auraRgbMode.equals("4")) {
                        statusText.setText(R.string.home_rgb_Comet);
                    }
                    else if (device.auraRgbMode.equals("5")) {
                        statusText.setText(R.string.home_ledg_off);
                    }
                    else if (device.auraRgbMode.equals("6")) {
                        statusText.setText(2132019193);
                    }
                    else if (device.auraRgbMode.equals("8")) {
                        statusText.setText(R.string.home_rgb_Meteor);
                    }
                    else if (device.auraRgbMode.equals("11")) {
                        statusText.setText(R.string.home_ledg_Yibi);
                    }
                    else if (device.auraRgbMode.equals("12")) {
                        statusText.setText(R.string.home_rgb_Rhythm);
                    }
                    else if (device.auraRgbMode.equals("13")) {
                        statusText.setText(R.string.home_rgb_Pulsing);
                    }
                    else {
                        statusText.setText(R.string.tv_unknow_setting);
                    }
                }
                else {
                    statusText.setText("");
                }

                tokenCommit = null;
            }

            refreshTitleUI();
            checkQuickSettingChange();
            updateLightEffectButton();

            updateClientCounts();

            // update chart views
            ASCommit speedCommit = device.actionCommits.get(ASDevice.Action.GetSystemStatus);
            if (speedCommit != null && speedCommit.state == 2) {
                speedCommit.state = 3;
                updateSpeedChart();
                updateTrafficTexts();
                if (speedCommit.result == 1) {
                    mainActivity.checkGatewayAddressChange();
                }
            }

            ASCommit topologyCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetHiveTopologyData);
            if (topologyCommit != null && topologyCommit.state == 2) {
                long tick = System.currentTimeMillis();
                if (tick - lastTopologyUpdateTime > 1000) {
                    lastTopologyUpdateTime = tick;
                    if (topologyCommit.result == 1) {
                        mainActivity.closeDrawer();
                    }

                    refreshMeshView();
                }
            }

            boolean isLocalMode = false;
            {
                int connectionMode = engine.currentDevice.operationMode;
                if (connectionMode == 0 || connectionMode == 2) {
                    isLocalMode = true;
                }
            }

            if (device.showMeshFaqDialog && device.lightEffectSupported && isLocalMode) {
                AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
                build.setTitle(R.string.home_network_error_title);
                build.setMessage(R.string.home_network_error_description);
                build.setPositiveButton(R.string.gen_readmore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/support/FAQ/1035087/"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                build.setNegativeButton(R.string.gen_question_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/mesh/"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                build.show();
                device.showMeshFaqDialog = false;
            }

            ASCommit cNBoostCommit = device.actionCommits.get(ASDevice.Action.GetCNBoostMode);
            if(cNBoostCommit!=null && cNBoostCommit.state== 2){
                cNBoostCommit.state = 3;
                if (cNBoostCommit.result == 1){
                    Log.d("k99", "updateQuickIconInfo GetCNBoostMode");
                    if (quickSettingManager != null) {
                        quickSettingManager.updateQuickIconInfo();
                    }
                }
            }

            ASCommit clientListScheduleCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetClientListScheduleBlockData);
            if (clientListScheduleCommit != null && clientListScheduleCommit.state == 2) {
                clientListScheduleCommit.state = 3;

                if (clientListScheduleCommit.result == 1){
                    checkInitReady();
                }
            }

            ASCommit gameModeCommit = null;
            if (engine.currentDevice.qosType > 0) {
                gameModeCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetQosGameMode);
            } else {
                gameModeCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetQosTraditional);
            }

            if(gameModeSupported && gameModeCommit != null && gameModeCommit.state == 2){
                gameModeCommit.state = 3;

                if(gameModeCommit.result == 1){
                    if (getContext() == null) {
                        Log.d("AiHome", "updateUI getContext null");
                        return false;
                    }
                    String clientName = NetUtil.getClientNameByWifi(getContext());
                    if ( (GameModeFragment.isGameModeActive(clientName) && new DualWanModeCheck().isNotLoadBalance()) ) {
                        if ((gameModeButton != null) && (colorAnimator == null)) {
                            int color1;
                            int color2;
                            if (themeStyle == 2) {
                                color1 = getResources().getColor(R.color.auto_game_disabled_color);
                                color2 = getResources().getColor(R.color.auto_game_mode_color);
                            } else {
                                color1 = getResources().getColor(R.color.gray_color);
                                color2 = getResources().getColor(R.color.game_mode_color);
                            }

                            colorAnimator = ValueAnimator.ofArgb(color1, color2);
                            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int c = (Integer) animation.getAnimatedValue();
                                    gameModeButton.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
                                }
                            });
                            colorAnimator.setDuration(1000);
                            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            colorAnimator.start();
                        }
                    } else {
                        if ((gameModeButton != null) && (colorAnimator != null)) {
                            colorAnimator.removeAllListeners();
                            colorAnimator.end();
                            colorAnimator.cancel();
                            colorAnimator = null;
                            gameModeButton.setColorFilter(null);
                        }
                    }
                }
            }

            ASCommit qoSAdaptiveSettingCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetQoSAdaptiveSetting);
            if(qoSAdaptiveSettingCommit != null && qoSAdaptiveSettingCommit.state == 2){
                qoSAdaptiveSettingCommit.state = 3;

                if(qoSAdaptiveSettingCommit.result == 1){
                    if(quickSettingManager != null){
                        quickSettingManager.updateQuickIconInfo();
                    }
                }
            }

            ASCommit qoECommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetQoE);
            if(qoECommit != null && qoECommit.state == 2){
                qoECommit.state = 3;

                if(qoECommit.result == 1){
                    if(quickSettingManager != null){
                        quickSettingManager.updateQuickIconInfo();
                    }
                }
            }

            if (!wirelessConfigPending)
            {
                if (device.operationMode == 1) {
                    wirelessCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetRepeaterConfig);
                } else {
                    wirelessCommit = engine.currentDevice.actionCommits.get(ASDevice.Action.GetWirelessConfig);
                }
            }

            if (wirelessCommit != null && wirelessCommit.state >= 2)
            {
                wirelessCommit.state = 3;

                if (wirelessCommit.result == 1 && wirelessConfigPending == false)
                {
                    showSsidView();
                    wirelessConfigPending = true;
                }
            }

            return true;
        }
    };

    private Runnable welcomeEndRunnable = new Runnable() {
        @Override
        public void run() {
            ASLog.d("HomeFragment", "welcomeEndRunnable");
            if (device.welcomeState != 2) {

                device.welcomeState = 2;

                ASLog.d("HomeFragment", "refreshTitleUI showRouterWelcomeUI = " + device.welcomeState);
                ASLog.d("HomeFragment", "refreshTitleUI mFlipperZone.getVisibility() = " + flipperZone.getVisibility());
                ASLog.d("HomeFragment", "refreshTitleUI mFlipperZone not visible = " + (flipperZone.getVisibility() != View.VISIBLE));
                if (flipperZone.getVisibility() != View.VISIBLE) {

                    // set default flipper page
                    if (device.hasLightEffectPage && AiHomeEngine.getInstance().pendingCount != 3 && AiHomeEngine.getInstance().pendingCount != 4) {
                        setFlipperPage(findChildIndexById(R.id.flipperLightEffect2));
                    } else {
                        setFlipperPage(0);
                    }
                    if (isLightEffectPage()) {
                        inflateLightEffectView2();

                        if (lightEffectWebView == null) {
                            setFlipperPage(0);
                        }
                    }

                    rebuildDots();

                    ObjectAnimator anim = ObjectAnimator.ofFloat(flipperZone, "alpha", 0f, 1f).setDuration(500);
                    anim.start();

                    updateFlipperContent();

                    if (coBrandType == -1 && !betaAnimFeatureOn) {
                        ASLog.d("HomeFragment", "refreshTitleUI hide product zone");
                        productZone.setVisibility(View.INVISIBLE);
                    } else {
                        ASLog.d("HomeFragment", "refreshTitleUI - hide gundam icon.");
                        gundamIcon.setVisibility(View.GONE);
                        gundamIcon.setBackgroundResource(0);
                    }
                }
                if (lightEffectEnabled && device.lightEffectRequest > 0) {
                    lightEffectButton.performClick();
                }
            }
        }
    };

    Animation.AnimationListener flipAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
        ((BaseActivity) getActivity()).updateLanguage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void updateTrafficTexts() {
        String detail = getString(R.string.home_cd_traffic);

        if (uploadSpeedText != null) {
            long peak = 0;

            peak = 0;
            if (peak > device.downloadBps) {
                peak = 0;
            }
            else {
                peak = device.downloadBps;
            }
            if (peak <= device.downloadPeak) {
                peak = device.downloadPeak;
            }

            for (Long item : device.downloadHistory) {
                if (peak > item) {
                    peak = peak;
                }
                else {
                    peak = item;
                }
            }

            if (showBitsPerSecond) {
                Double rate = peak * 8.0 / 1024.0 / 1024.0;
                String value = "";
                if (rate <= 0) {
                    value = "Idle";
                }
                else if (rate < 0.01) {
                    value = "<0.01";
                }
                else {
                    value = ASStringTool.stripTrailingZeros(String.format("%.2f", rate));
                }

                uploadSpeedText.setText(value);
                detail += "\n" + getString(R.string.home_cd_upload) + " " + value + " Mbps";
            }
            else {
                long rate = (long)Math.ceil(peak / 1024.0);
                uploadSpeedText.setText(String.valueOf(rate));
                detail += "\n" + getString(R.string.home_cd_upload) + " " + String.valueOf(rate) + " KB/s";
            }
        }

        if (downloadSpeedText != null) {
            long peak = 0;

            peak = 0;
            if (peak > device.uploadBps) {
                peak = peak;
            }
            else {
                peak = device.uploadBps;
            }
            if (peak <= device.uploadPeak) {
                peak = device.uploadPeak;
            }

            for (Long item : device.uploadHistory) {
                if (peak > item) {
                    peak = peak;
                }
                else {
                    peak = item;
                }
            }

            if (showBitsPerSecond) {
                Double rate = peak * 8.0 / 1024.0 / 1024.0;
                String value = "";
                if (rate <= 0) {
                    value = "Idle";
                }
                else if (rate < 0.01) {
                    value = "<0.01";
                }
                else {
                    value = ASStringTool.stripTrailingZeros(String.format("%.2f", rate));
                }

                downloadSpeedText.setText(value);
                detail += "\n" + getString(R.string.home_cd_download) + " " + value + " Mbps";
            }
            else {
                long rate = (long)Math.ceil(peak / 1024.0);
                downloadSpeedText.setText(String.valueOf(rate));
                detail += "\n" + getString(R.string.home_cd_download) + " " + String.valueOf(rate) + " KB/s";
            }
        }

        if (speedCardView != null) {
            speedCardView.setContentDescription(detail);
            speedCardView.setScreenReaderFocusable(true);
        }
    }

    private void buildWirelessIcons(ViewGroup parent) {
        ASRouterWlSettingV2 wlSetting = new ASRouterWlSettingV2(getActivity());
        List<ASRouterWlSettingV2.WirelessGroupSetting> settings = wlSetting.buildGroupSettings();
        for (int groupIndex = 0; groupIndex < settings.size(); groupIndex++) {
            ConstraintLayout container = (ConstraintLayout) getLayoutInflater().inflate(R.layout.home_settings_slot, null);
            ASRouterWlSettingV2.WirelessGroupSetting setting = settings.get(groupIndex);
            if (setting.items == null || setting.items.size() == 0) {
                continue;
            }
            ImageView image = container.findViewById(R.id.slotImage);
            ASRouterWireless item = (ASRouterWireless) setting.items.get(0);
            int resource = ASRouterWlSettingV2.getBandSlotIconRes(item.bandType, item.authMode.equalsIgnoreCase("open"));

            image.setImageResource(resource);
            int leftId = image.getId();

            if (item.radio.equalsIgnoreCase("0") || item.closed.equalsIgnoreCase("1")) {
                image.setAlpha(0.5f);
            } else {
                image.setAlpha(1.0f);
            }

            for (int itemIndex = 1; itemIndex < setting.items.size(); itemIndex++) {
                item = (ASRouterWireless) setting.items.get(itemIndex);

                ImageView newImage = new ImageView(getContext());
                newImage.setId(ImageView.generateViewId());

                resource = ASRouterWlSettingV2.getBandSlotIconRes(item.bandType, item.authMode.equalsIgnoreCase("open"));
                newImage.setImageResource(resource);
                newImage.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.gaming_color));
                container.addView(newImage);

                ConstraintSet mConstraintSet = new ConstraintSet();
                mConstraintSet.clone(container);

                // place the new icon below the previous one
                mConstraintSet.connect(newImage.getId(), ConstraintSet.TOP, leftId, ConstraintSet.BOTTOM, 5);
                mConstraintSet.applyTo(container);
                leftId = newImage.getId();

                if (item.radio.equalsIgnoreCase("0") || item.closed.equalsIgnoreCase("1")) {
                    newImage.setAlpha(0.5f);
                } else {
                    newImage.setAlpha(1.0f);
                }
            }

            item = (ASRouterWireless) setting.items.get(0);
            TextView slotText = container.findViewById(R.id.slotText);
            slotText.setText(item.ssid);

            parent.addView(container);
        }
    }

    private void buildSdnIcons(ViewGroup parent){
        try {
            SDNMainNetworkModel sdnMainNetworkModel = new Gson().fromJson(device.sdnJson, SDNMainNetworkModel.class);
            List<SDNMainNetworkModel.MainFH> mainFHReachHosts =
                    sdnMainNetworkModel.getMainList().getMainFH();

            for (SDNMainNetworkModel.MainFH sdnReach : mainFHReachHosts) {
                ConstraintLayout container = (ConstraintLayout) getLayoutInflater().inflate(R.layout.home_settings_slot, null);

                int sdnBands = Integer.parseInt(sdnReach.band);
                int anchorId = -1;

                for(int bandIndex = 0; bandIndex < device.wirelessBands.size(); bandIndex++){
                    String band = device.wirelessBands.get(bandIndex);
                    int bandMask = device.getBandMask(band);

                    if ((bandMask & sdnBands) == 0) {
                        continue;
                    }

                    if(anchorId == -1) {
                        ImageView anchor = container.findViewById(R.id.slotImage);
                        anchor.setImageResource(ASRouterWlSettingV2.getBandIconRes(band, sdnReach.auth.equalsIgnoreCase("open")));
                        anchorId = anchor.getId();
                    }
                    else{
                        ImageView newImage = new ImageView(getContext());
                        newImage.setId(ImageView.generateViewId());
                        newImage.setImageResource(ASRouterWlSettingV2.getBandIconRes(band, sdnReach.auth.equalsIgnoreCase("open")));
                        newImage.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.gaming_color));
                        container.addView(newImage);

                        ConstraintSet mConstraintSet = new ConstraintSet();
                        mConstraintSet.clone(container);

                        // place the new icon below the previous one
                        mConstraintSet.connect(newImage.getId(), ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, 5);
                        mConstraintSet.applyTo(container);
                        anchorId = newImage.getId();
                    }
                }

                TextView slotText = container.findViewById(R.id.slotText);
                slotText.setText(sdnReach.ssid);

                parent.addView(container);
            }
        } catch (Exception e) {
            Log.d("AiHome", "SDNFeature: isMainFHReachLimit: ", e);
        }
    }

    private void checkInitReady() {
        try {
            ASDevice currentDevice = engine.currentDevice;

            if (currentDevice.initReadyState == 1) {
                currentDevice.initReadyState = 2;
                mainActivity.showFixWrongSettingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int wrapIndex(int index) {

        if (mainFlipper == null) {
            return 0;
        }

        if (index < 0) {
            index += mainFlipper.getChildCount();
        }
        else if (index >= mainFlipper.getChildCount()) {
            index -= mainFlipper.getChildCount();
        }

        return index;
    }

    private String getSsidSummary() {
        if (SdnView.isSdnSupported(device)) {
            return SdnView.getSdnSsidSummary(device);
        }

        List<ASRouterWlSettingV2.WirelessGroupSetting> settings = new ASRouterWlSettingV2(getActivity()).buildGroupSettings();
        String summary = "";
        for (int groupIndex = 0; groupIndex < settings.size(); groupIndex++) {
            ASRouterWlSettingV2.WirelessGroupSetting setting = settings.get(groupIndex);
            if (setting.items != null && setting.items.size() > 0
                    && !getString(2132021175).equals(((ASRouterWireless) setting.items.get(0)).ssid)) {
                if (summary.length() != 0) {
                    summary = summary + "/";
                }
                summary = summary + ((ASRouterWireless) setting.items.get(0)).ssid;
            }
        }
        return summary;
    }

    private void bindModeButtons(View rootView) {
        overviewButton = rootView.findViewById(R.id.btnOverview);
        lightEffectButton = rootView.findViewById(R.id.btnSLighteffect);
        gameModeButton = rootView.findViewById(R.id.btnGameMode);

        if (overviewButton == null || lightEffectButton == null || gameModeButton == null) {
            return;
        }

        {
            boolean isLocalMode = false;
            {
                int connectionMode = engine.currentDevice.operationMode;
                if (connectionMode == 0 || connectionMode == 2) {
                    isLocalMode = true;
                }
            }

            lightEffectEnabled = device.lightEffectSupported && isLocalMode;
            if (this instanceof ButtonView) {
                ((ButtonView)this).setupButtons();
            }
        }

        overviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    return;
                }

                int index = 0;

                if (engine.commitsById.containsKey("HomeFragment.cacheFlipperIndex") == false) {
                    if (device.hasLightEffectPage && AiHomeEngine.getInstance().pendingCount != 3) {
                        index = mainFlipper.getChildCount() - 1;
                        if (index < 0) {
                            index = 0;
                        }
                    }
                }
                setFlipperPage(index);
                if (isLightEffectPage()) {
                    inflateLightEffectView2();

                    if (lightEffectWebView == null) {
                        setFlipperPage(0);
                    }
                }

                device.welcomeState = 2;

                if (gundamIcon.getVisibility() == View.VISIBLE) {
                    gundamIcon.setVisibility(View.GONE);
                    gundamIcon.setBackgroundResource(0);
                }

                if (flipperZone.getVisibility() != View.VISIBLE) {
                    flipperZone.setVisibility(View.VISIBLE);
                    productZone.setVisibility(View.INVISIBLE);
                }

                buttonLabelText.setText(R.string.cd_txt_Overview);
                updateButtonLabel(overviewButton);

                selectedNetworkNode = "";
                if (networkMapView != null) {
                    networkMapView.selectedId = "";
                }
                engine.commitsById.put("HomeFragment.networkMapSelection", "");

                if (displayMode == 2) {
                    displayMode = 3;
                    networkMapView.setVisibility(View.GONE);
                }

                engine.commitsById.put("HomeFragment.cacheButtonIndex", 0);
            }
        });

        lightEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    return;
                }
                if (lightEffectEnabled == false) {
                    return;
                }

                device.welcomeState = 2;

                if (gundamIcon.getVisibility() == View.VISIBLE) {
                    gundamIcon.setVisibility(View.GONE);
                    gundamIcon.setBackgroundResource(0);
                }

                buttonLabelText.setText(R.string.dot_mesh);
                buttonLabelText.setVisibility(View.VISIBLE);
                updateButtonLabel(lightEffectButton);

                if (displayMode == 1) {
                    displayMode = 2;
                    overlayView.setVisibility(View.GONE);
                } else if (displayMode != 2) {
                    displayMode = 2;
                    overlayView.setVisibility(View.GONE);
                }

                engine.commitsById.put("HomeFragment.cacheButtonIndex", 1);
            }
        });

        gameModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    return;
                }
                if(gameModeSupported) {
                    if (!new DualWanModeCheck().checkAllowed(getContext(), getString(2132018847))) {
                        return;
                    }
                }

                device.welcomeState = 2;

                if (gundamIcon.getVisibility() == View.VISIBLE) {
                    gundamIcon.setVisibility(View.GONE);
                    gundamIcon.setBackgroundResource(0);
                }

                if (flipperZone.getVisibility() != View.VISIBLE) {
                    flipperZone.setVisibility(View.VISIBLE);
                    productZone.setVisibility(View.INVISIBLE);
                }

                updateButtonLabel(gameModeButton);

                selectedNetworkNode = "";
                if (networkMapView != null) {
                    networkMapView.selectedId = "";
                }
                engine.commitsById.put("HomeFragment.networkMapSelection", "");

                if (gameModeSupported) {
                    buttonLabelText.setText(R.string.game_txt_GameMode);
                    Intent intent = new Intent(mainActivity, GameModeActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }

                buttonLabelText.setText(R.string.insight_view);
                setFlipperPage(2);
                if (displayMode == 2) {
                    displayMode = 3;
                    networkMapView.setVisibility(View.GONE);
                }
                engine.commitsById.put("HomeFragment.cacheButtonIndex", 2);
            }
        });
    }

    private void rebuildDots() {
        if (pageIndicatorLayout == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        pageIndicatorLayout.setVisibility(View.VISIBLE);
        pageIndicatorLayout.removeAllViews();

        int childCount = mainFlipper.getChildCount();
        if (device.hasLightEffectPage == false) {
            childCount -= 1;
        }
        int displayedChild = mainFlipper.getDisplayedChild();

        pageIndicatorDots = new ArrayList();

        int dimension1 = (int) getContext().getResources().getDimensionPixelSize(com.teltario.aihome.R.dimen.page_indicator_size1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension1,dimension1);
        int dimension2 = (int) getContext().getResources().getDimensionPixelSize(com.teltario.aihome.R.dimen.page_indicator_size2);
        params.setMargins(dimension2, 0, dimension2, 0);

        for (int index = 0; index < childCount; index += 1) {
            ImageView imageView = new ImageView(getContext());

            imageView.setImageResource(com.teltario.aihome.R.drawable.selector_dot);
            if (index == displayedChild) {
                imageView.setSelected(true);
            }
            else {
                imageView.setSelected(false);
            }

            String tooltip = getString(R.string.dot_tooltip).replace("%@", String.valueOf(index + 1));
            imageView.setContentDescription(tooltip);

            pageIndicatorDots.add(imageView);
            pageIndicatorLayout.addView(imageView, params);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = pageIndicatorDots.indexOf(view);
                    setFlipperPage(index);
                    if (isLightEffectPage()) {
                        inflateLightEffectView2();
                    }

                    int displayedChild = mainFlipper.getDisplayedChild();
                    engine.commitsById.put("HomeFragment.cacheFlipperIndex", displayedChild);
                }
            });
        }
    }

    private void bindOperationModeButton() {
        View opModeLayout = rootView.findViewById(R.id.layout_operation_mode);
        if (opModeLayout == null) {
            return;
        }
        opModeLayout.setVisibility(device.isMainRouter ? View.VISIBLE : View.GONE);
        opModeLayout.setOnClickListener(this::openOperationMode);
    }

    private void openOperationMode(View view) {
        OperationModeFragment.showWispDialog(requireActivity());
    }

    private void onOptStateChanged(Boolean value) {
        Log.d("CCC","HomeFragment mOptViewModel change:"+value);
        networkMapView.setSpinning(value);
        if(lastOptState != value){
            Log.d("CCC","HomeFragment networkMap updateData");
            networkMapView.refresh();
        }
        lastOptState = value;
    }

    private void resizeGundamIcon(View view) {
        if (animating == true) return;
        animating = true;

        int height = view.getHeight();
        int width = view.getWidth();

        Log.d("k99", "height : " + height);
        Log.d("k99", "width : " + width);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

        int co_brandId;

        if (betaAnimFeatureOn) {
            co_brandId = DeviceListUtils.getCodeNameImageResId(engine.productName);
        } else {
            if (coBrandType == 1) {
                co_brandId = DeviceListUtils.getRouterImageResId(device.modelName);
            } else if (coBrandType == 2) {
                co_brandId = DeviceListUtils.getDeviceImageResId(device.modelName);
            } else if (coBrandType == 3) {
                co_brandId = DeviceListUtils.getEvaImageResId(device.modelName);
            } else {
                co_brandId = DeviceListUtils.getTxImageResId(device.modelName);
            }
        }


        AppCompatActivity activity = mainActivity;
        if (activity == null)  {
            ASLog.d("HomeFragment", "updateFlipperSize mActivity null");
            return;
        }

        Bitmap original = BitmapFactory.decodeResource(activity.getResources(), co_brandId, options);

        int w = original.getWidth();
        int h = original.getHeight();

        Log.d("k99", "w : " + w);
        Log.d("k99", "h : " + h);

        float scaleX = (float) width / w;
        float scaleY = (float) height / h;

        Log.d("k99", "scaleX : " + scaleX);
        Log.d("k99", "scaleY : " + scaleY);

        if (scaleX < scaleY) {
            scaleY = scaleX;
        } else {
            scaleX = scaleY;
        }

        if (scaleX == 0) {
            scaleX = 1;
        }
        if (scaleY == 0) {
            scaleY = 1;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gundamIcon.getLayoutParams();

        params.width = (int)(w * scaleX);
        params.height = (int)(h * scaleY);

        gundamIcon.setLayoutParams(params);

        startCoBrandAnimation();
    }

    private boolean loadLightEffectWebView() {
        ASLog.d("AiHome", "WebView loadWebView");

        String logName = device.deviceId + ".loadWebView";
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (!engine.trackApiBegin(logName)) {
            return false;
        }

        if (getContext() == null) {
            Log.d("AiHome", "loadWebView getContext null");
            return false;
        }

        if (lightEffectWebView == null) {
            return false;
        }

        lightEffectWebView.getSettings().setJavaScriptEnabled(true);
        lightEffectWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Log.i("AiHome", "WebView onPageFinished spent " + (System.currentTimeMillis() - webLoadStartTime) + "ms");
                try
                {
                    if (webConnectionFailed) {
                        Log.i("AiHome", "WebView onPageFinished Connection Failed");
                        lightEffectWebView.setVisibility(View.INVISIBLE);
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(lightEffectWebView, "alpha", 0f, 1f).setDuration(500);
                        anim.start();
                        lightEffectWebView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex)
                {
                    Log.i("AiHome", "WebView onPageFinished");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("AiHome", "WebView onReceivedError");
                Log.i("AiHome", "WebView onReceivedError request " + request.getUrl().toString());
                Log.i("AiHome", "WebView onReceivedError error " + error.getErrorCode());
                Log.i("AiHome", "WebView onReceivedError error " + error.getDescription());

                if (request.getUrl().toString().equalsIgnoreCase(webViewUrl)) {
                    webConnectionFailed = true;
                    Log.i("AiHome", "WebView onReceivedError catch error");
                }
                else {
                    Log.i("AiHome", "WebView onReceivedError skip error");
                }
            }

            @Override
            public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // the router serves its own certificate; only accept it for the light effect page while connected
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
                Log.i("AiHome", "WebView onReceivedSslError");
                Log.i("AiHome", "WebView onReceivedSslError request " + error.getUrl().toString());
                if (error.getUrl().equalsIgnoreCase(webViewUrl)) {

                    ASDevice device = AiHomeEngine.getInstance().currentDevice;
                    if (device.connectionStatus.equalsIgnoreCase("Connected"))  {
                        Log.i("AiHome", "WebView onReceivedSslError OK");
                        sslErrorHandler.proceed();
                    }
                    else {
                        Log.i("AiHome", "WebView onReceivedSslError No Connection");
                        sslErrorHandler.cancel();
                    }
                }
                else {
                    Log.i("AiHome", "WebView onReceivedSslError Connection Failed");
                    sslErrorHandler.cancel();
                }
            }

        });

        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        String host = currentDevice.ipAddress;

        if ("http".equals(currentDevice.protocol)) {
            if (!PredefineDomainParser.getInstance(getContext()).isDomainAllowed(host)) {
                host = PredefineDomainParser.defaultDomain;
            }
        }

        String path = "/light_effect/light_effect_pre.html";
        String url = "http://" + host + path;

        if ("https".equals(currentDevice.protocol)) {
            url = "https://" + host + ":" + currentDevice.port + path;
        }

        String language = getString(R.string.current_language);
        if (language.equalsIgnoreCase("VI")) {
            language = "EN";
        }
        else if (language.equalsIgnoreCase("PT")) {
            language = "BR";
        }

        url += "?current_lang=" + language;

        String agent = AiHomeEngine.getInstance().currentDevice.userAgent;
        String cookie = "asus_token=" + AiHomeEngine.getInstance().currentDevice.loginToken;

        Log.i("AiHome", "WebView url = " + url);

        lightEffectWebView.getSettings().setUserAgentString(agent);

        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(lightEffectWebView, true);
        cookieManager.setCookie(host, cookie);
        cookieManager.flush();

        webViewHost = host;
        webViewUrl = url;
        webConnectionFailed = false;
        webLoadStartTime = System.currentTimeMillis();

        lightEffectWebView.loadUrl(webViewUrl);

        engine.trackApiEnd(logName);

        return true;
    }

    private void refreshViews() {
        ASLog.d("HomeFragment", "refreshViews");
        if (getContext() == null) {
            Log.d("AiHome", "refreshViews getContext null");
            return;
        }
        refreshContent();
        refreshStatusViews();
    }

    private void updateButtonLabel(ImageButton anchor) {
        if (!isAdded()) {
            return;
        }

        if (overviewButton == null || lightEffectButton == null || gameModeButton == null) {
            return;
        }

        if (anchor == overviewButton) {
            buttonLabelText.setText(R.string.cd_txt_Overview);
            buttonLabelText.setVisibility(View.VISIBLE);
        } else if (anchor == lightEffectButton) {
            buttonLabelText.setText(R.string.dot_mesh);
            buttonLabelText.setVisibility(View.VISIBLE);
        } else if (anchor == gameModeButton) {
            buttonLabelText.setText(gameModeSupported ? R.string.game_txt_GameMode : R.string.insight_view);
            buttonLabelText.setVisibility(View.VISIBLE);
        }

        String suffix = gameModeSupported ? getString(2132018847) : getString(R.string.insight_view);
        AccessibilityUtil.appendSuffixDescription(overviewButton, getString(2132019094), false);
        AccessibilityUtil.appendSuffixDescription(lightEffectButton, getString(R.string.dot_mesh), false);
        AccessibilityUtil.appendSuffixDescription(gameModeButton, suffix, false);

        if (this instanceof ButtonView) {
            ((ButtonView) this).onButtonSelected(anchor);
            AccessibilityUtil.appendSuffixDescription(anchor, buttonLabelText.getText().toString(), true);
        }
    }

    private void showSsidView() {
        if (getContext() == null) {
            Log.d("AiHome", "showSsidView getContext null");
            return;
        }
        LinearLayout wirelessIcons = mainFlipper.findViewById(R.id.flipperSettings).findViewById(R.id.wirelessIcons);
        wirelessIcons.removeAllViews();

        if(SdnView.isSdnSupported(device)){
            buildSdnIcons(wirelessIcons);
        } else {
            buildWirelessIcons(wirelessIcons);
        }
    }

    private void startCoBrandAnimation() {
        device.welcomeState = 1;
        ASLog.d("HomeFragment", "startCoBrandAnimation - showRouterWelcomeUI = " + device.welcomeState);
        gundamIcon.setVisibility(View.VISIBLE);

        int id = 0;

        if (betaAnimFeatureOn) {
            id = DeviceListUtils.getCodeNameIconResId(engine.productName);
        } else {
            if (coBrandType == 1) {
                id = DeviceListUtils.getRouterIconResId(device.modelName);
            } else if (coBrandType == 2) {
                id = DeviceListUtils.getDeviceIconResId(device.modelName);
            } else if (coBrandType == 3) {
                id = DeviceListUtils.getEvaIconResId(device.modelName);
            } else if (coBrandType == 8) {
                id = DeviceListUtils.getTxIconResId(device.modelName);
            }
        }

        if (id != 0) {
            gundamIcon.setBackgroundResource(id);
            AnimationDrawable anim = (AnimationDrawable) gundamIcon.getBackground();
            anim.start();
        }

        Runnable t = new Runnable() {
            @Override
            public void run() {
                animating = false;
                engine.handler.postDelayed(welcomeEndRunnable, 1000);
            }
        };
        uiHandler.postDelayed(t, 3500);
    }

    private void updateBanner() {

        if (getContext() == null) {
            Log.d("AiHome", "updateBanner getContext null");
            return;
        }

        bannerLogo = bannerContainer.findViewById(R.id.banner_logo);
        bannerLeftIcon = bannerContainer.findViewById(R.id.banner_left_icon);
        bannerRightIcon = bannerContainer.findViewById(R.id.banner_right_icon);
        loadingProgress = bannerContainer.findViewById(R.id.loading_progress_bar);

        if (quickSettingManager != null) {
            quickSettingManager.bindQuickIcon();
            quickSettingManager.refreshAfterSettingChange();
        }

        bannerView = bannerContainer.findViewById(R.id.home_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouterStatus();
            }
        });

        productIcon = bannerContainer.findViewById(R.id.product_icon);
        deviceNameText = bannerContainer.findViewById(R.id.product_name);
        connectionTypeText = bannerContainer.findViewById(R.id.nsp_connection_type);
        connectionDetailText = bannerContainer.findViewById(R.id.nsp_connection_detail);
        labelText = bannerContainer.findViewById(R.id.InternetStatusLabel);
        valueText = bannerContainer.findViewById(R.id.InternetStatusValue);
        badgeText = bannerContainer.findViewById(R.id.gsn_badge);
        if (badgeText != null) {
            badgeText.setVisibility(View.GONE);
        }

        int logoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.weblink_header_height);
        if (themeStyle == 3) {
            logoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.weblink_header_height_gaming);
        } else if (themeStyle == 4) {
            logoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.weblink_header_height_gaming);
        }

        refreshStatusViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, logoHeight);
        bannerView.setLayoutParams(layoutParams);
    }

    private void updateClientCounts() {
        String detail = getString(R.string.home_cd_clients);

        int onlineCount = device.onlineNodeCount;
        int offlineCount = device.totalNodeCount - onlineCount;

        if (onlineCountText != null) {
            onlineCountText.setText(String.valueOf(onlineCount));
            detail += "\n" + getString(R.string.home_cd_online) + " " + String.valueOf(onlineCount);
        }
        if (offlineCountText != null) {
            offlineCountText.setText(String.valueOf(offlineCount));
            detail += "\n" + getString(R.string.home_cd_offline) + " " + String.valueOf(offlineCount);
        }

        if (clientCardView != null) {
            clientCardView.setContentDescription(detail);
            clientCardView.setScreenReaderFocusable(true);
        }
    }

    private void updateChartViewsInternal() {
        String detail = getString(R.string.home_cd_trend);

        if (cpuChart != null) {
            // average the usage of each core
            ArrayList<Long> rxSeries = (ArrayList<Long>) device.cpuUsage1.clone();
            ArrayList<Long> txSeries = (ArrayList<Long>) device.cpuUsage2.clone();
            ArrayList<Long> rxSeriesExtra = (ArrayList<Long>) device.cpuUsage3.clone();
            ArrayList<Long> txSeriesExtra = (ArrayList<Long>) device.cpuUsage4.clone();
            int len = rxSeries.size();

            if (txSeries.size() < len) {
                len = txSeries.size();
            }
            if (rxSeriesExtra.size() < len) {
                len = rxSeriesExtra.size();
            }
            if (txSeriesExtra.size() < len) {
                len = txSeriesExtra.size();
            }

            float[] colors = new float[60];
            for (int index = 0; index < 60; index += 1) {
                int start = len - 60 + index;
                if (start < 0) {
                    colors[index] = 0;
                }
                else {
                    colors[index] = rxSeries.get(start);

                    if (device.wanCount == 2 ) {
                        colors[index] += txSeries.get(start);
                        colors[index] /= 2;
                    } else if (device.wanCount == 3) {
                        colors[index] += txSeries.get(start);
                        colors[index] += rxSeriesExtra.get(start);
                        colors[index] /= 3;
                    } else if (device.wanCount == 4) {
                        colors[index] += txSeries.get(start);
                        colors[index] += rxSeriesExtra.get(start);
                        colors[index] += txSeriesExtra.get(start);
                        colors[index] /= 4;
                    }
                }
            }

            cpuChart.setData(colors);
            String value = String.format("%.0f%%", colors[59]);
            cpuUsageText.setText(value);
            detail += "\n" + getString(R.string.home_cd_cpu) + " " + value;
        }

        if (memoryChart != null) {
            ArrayList<Long> memorySeries = (ArrayList<Long>) device.memorySeries.clone();
            int len = memorySeries.size();

            float[] colors = new float[60];
            for (int index = 0; index < 60; index += 1) {
                int start = len - 60 + index;
                if (start < 0) {
                    colors[index] = 0;
                }
                else {
                    colors[index] = memorySeries.get(start);
                }
            }

            memoryChart.setData(colors);
            String value = String.format("%.0f%%", colors[59]);
            memoryUsageText.setText(value);
            detail += "\n" + getString(R.string.home_cd_memory) + " " + value;
        }

        if (trafficCardView != null) {
            trafficCardView.setContentDescription(detail);
            trafficCardView.setScreenReaderFocusable(true);
        }
    }

    private void updateFlipperSelection() {
        if (pageIndicatorLayout == null) {
            return;
        }
        if (pageIndicatorDots == null) {
            return;
        }

        pageIndicatorLayout.setVisibility(View.VISIBLE);

        int displayedChild = mainFlipper.getDisplayedChild();
        int index = 0;

        ArrayList dots = pageIndicatorDots;
        Iterator iter = dots.iterator();

        while (iter.hasNext()) {
            ImageView imageView = (ImageView)iter.next();

            imageView.setSelected(false);

            if (index == displayedChild) {
                imageView.setSelected(true);
            }

            index = index + 1;
        }
    }

    private void refreshMeshView() {
        if (networkMapView != null) {
            networkMapView.refresh();
        }
    }

    protected int findChildIndexById(int id) {
        if (mainFlipper == null) {
            return 0;
        }

        for (int index = 0; index < mainFlipper.getChildCount(); index += 1) {
            int targetId = mainFlipper.getChildAt(index).getId();
            if (targetId == id) {
                return index;
            }
        }

        return 0;
    }

    protected void inflateLightEffectView2() {
        Log.d("AiHome", "inflateLightEffectView");

        if (getContext() == null) {
            Log.d("AiHome", "inflateLightEffectView getContext null");
            return;
        }

        View view = mainFlipper.findViewById(R.id.flipperLightEffect2);
        LinearLayout insertPoint = view.findViewById(R.id.lightEffectContainer);

        insertPoint.setBackgroundColor(Color.argb(200, 0, 0, 0));

        if (lightEffectWebView != null) {
            if (insertPoint.getChildCount() > 0) {
                return; // has inflated
            }
        }

        Log.d("AiHome", "inflateLightEffectView(), create webview");

        {
            String logName = device.deviceId + ".inflateLightEffectView";
            AiHomeEngine engine = AiHomeEngine.getInstance();
            if (!engine.trackApiBegin(logName)) {
                return;
            }

            try {
                lightEffectWebView = new WebView(getContext());
            } catch (Exception ex) {
                Log.d("AiHome", "inflateLightEffectView() exception " + ex.getMessage());
                lightEffectWebView = null;
                return;
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lightEffectWebView.setLayoutParams(layoutParams);
            insertPoint.addView(lightEffectWebView);

            lightEffectWebView.setVisibility(View.INVISIBLE);

            needToGetTokenInfoLater = true;

            lightEffectWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    ASLog.d("HomeFragment", "WebView onKey " + event.getAction());
                    return false;
                }
            });

            lightEffectWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ASLog.d("HomeFragment", "WebView onTouch " + event.getAction());

                    // lock gesture in this mode
                    if (displayMode == 2) {
                        return true;
                    }

                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            lightEffectWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ASLog.d("HomeFragment", "WebView onClick");
                }
            });

            lightEffectWebView.setBackgroundColor(Color.TRANSPARENT);

            engine.trackApiEnd(logName);
        }
    }

    protected void bindClientCountViews(View rootView) {
        onlineCountText = rootView.findViewById(R.id.tvClientCountOnline);
        offlineCountText = rootView.findViewById(R.id.tvClientCountOffline);
        updateClientCounts();
    }

    protected void bindChartViews(View rootView) {
        cpuUsageText = rootView.findViewById(R.id.titleCpuChart);
        memoryUsageText = rootView.findViewById(R.id.titleMemoryChart);

        updateChartViewsInternal();
    }

    protected void bindMeshCallbacks() {
        if (networkMapView == null) {
            return;
        }

        networkMapView.setOnClickCallback(new HomeMeshView.OnClickCallback() {
            @Override
            public void onTopologyListClick() {
                ASLog.d("HomeFragment", "onClickTopologyListIcon");
                mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.flContentMain, HomeMeshListFragment.newInstance(), HomeMeshListFragment.class.getName()).addToBackStack(HomeMeshListFragment.class.getName()).commitAllowingStateLoss();

                selectedNetworkNode = "Internet";
                engine.commitsById.put("HomeFragment.networkMapSelection", "Internet");
            }

            @Override
            public void onMenuAction(String action) {
                ASLog.d("HomeFragment", "onClickMenuIcon " + action);

                if (action.equalsIgnoreCase("Add Node")) {

                    if(engine.currentDevice.nodeList.size()>=engine.currentDevice.maxNodes){
                        AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
                        build.setTitle(R.string.home_aimesh_maximum_title);
                        build.setMessage(getString(R.string.home_aimesh_maximum_message).replace("%@", String.valueOf(engine.currentDevice.maxNodes)));
                        build.setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        build.show();
                    } else {
                        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        FeatureAMESHFragment fragment = FeatureAMESHFragment.newInstance(11);
                        transaction.replace(R.id.flContentMain, fragment, "FeatureAMESHFragment");
                        transaction.commitAllowingStateLoss();
                    }
                } else if (action.equalsIgnoreCase("See More")) {
                    mainActivity.showDeviceListFragment();

                } else if (action.equals("Optimization")){
                    AiMeshFeature feature = AiMeshFeature.getInstance();
                    if(feature.preCheckForOptimization(mainActivity)){
                        if (lastOptState){
                            feature.startOptimization(mainActivity);
                        }else {
                            feature.start2(mainActivity);
                        }
                    }
                }
            }

            @Override
            public void onInternetClick() {
                ASLog.d("HomeFragment", "onClickInternetIcon");
                selectedNetworkNode = "Internet";
                engine.commitsById.put("HomeFragment.networkMapSelection", "Internet");
            }

            @Override
            public void onDeviceClick(String deviceId) {
                ASLog.d("HomeFragment", "onClickAiMeshNodeIcon " + deviceId);

                if (selectedNetworkNode.equalsIgnoreCase(deviceId)) {
                    showRouterStatus();
                }
                else {
                    if (deviceId != null) {
                        selectedNetworkNode = deviceId;
                        engine.commitsById.put("HomeFragment.networkMapSelection", deviceId);

                        showRouterStatus();
                    }
                }
            }
        });
    }

    protected void bindSpeedViews(View rootView) {
        uploadSpeedText = rootView.findViewById(R.id.tvUploadSpeed);
        downloadSpeedText = rootView.findViewById(R.id.tvDownloadSpeed);

        updateTrafficTexts();
    }

    protected abstract void updateFlipperContent();

    public void refreshAppTheme() {
        if (engine == null) {
            ASLog.d("HomeFragment", "refreshAppTheme skip 1!");
            return;
        }
        if (bannerView == null) {
            ASLog.d("HomeFragment", "refreshAppTheme skip 2!");
            return;
        }
        ASLog.d("HomeFragment", "refreshAppTheme " + themeStyle + " " + engine.pendingCount);
        if (themeStyle != engine.pendingCount) {
            themeStyle = engine.pendingCount;
            refreshViews();
        }
    }

    public void updateSpeedChart() {
        if (speedChart != null) {
            ArrayList<Long> rxSeries = (ArrayList<Long>) device.rxSeries.clone();
            ArrayList<Long> txSeries = (ArrayList<Long>) device.txSeries.clone();
            ArrayList<Long> rxExtraSeries = (ArrayList<Long>) device.rxSeriesExtra.clone();
            ArrayList<Long> txExtraSeries = (ArrayList<Long>) device.txSeriesExtra.clone();
            ArrayList<Long> rxTailSeries = (ArrayList<Long>) device.rxSeriesTail.clone();
            ArrayList<Long> txTailSeries = (ArrayList<Long>) device.txSeriesTail.clone();

            HashMap<String, ArrayList<Long>> rxSeriesByKey = new HashMap<String, ArrayList<Long>>();
            HashMap<String, ArrayList<Long>> txSeriesByKey = new HashMap<String, ArrayList<Long>>();

            for (Map.Entry<String, ArrayList<Long>> entry : device.rxSeriesByKey.entrySet()) {
                rxSeriesByKey.put(entry.getKey(), (ArrayList<Long>) entry.getValue().clone());
            }

            for (Map.Entry<String, ArrayList<Long>> entry : device.txSeriesByKey.entrySet()) {
                txSeriesByKey.put(entry.getKey(), (ArrayList<Long>) entry.getValue().clone());
            }

            int len = rxSeries.size();
            if (txSeries.size() < len) {
                len = txSeries.size();
            }
            if (rxExtraSeries.size() < len) {
                len = rxExtraSeries.size();
            }
            if (txExtraSeries.size() < len) {
                len = txExtraSeries.size();
            }
            if (rxTailSeries.size() < len) {
                len = rxTailSeries.size();
            }
            if (txTailSeries.size() < len) {
                len = txTailSeries.size();
            }
            for (Map.Entry<String, ArrayList<Long>> entry : rxSeriesByKey.entrySet()) {
                if (entry.getValue().size() < len) {
                    len = entry.getValue().size();
                }
            }
            for (Map.Entry<String, ArrayList<Long>> entry : txSeriesByKey.entrySet()) {
                if (entry.getValue().size() < len) {
                    len = entry.getValue().size();
                }
            }

            float[] rxSeriesNew = new float[30];
            for (int index = 0; index < 30; index += 1) {
                int start = len - 30 + index;
                if (start < 0) {
                    rxSeriesNew[index] = 0;
                    continue;
                }

                float value = 0;
                float rx = rxSeries.get(start);
                float rxExtra = rxExtraSeries.get(start);
                float tail = txTailSeries.get(start);

                value = rx + rxExtra;
                if (0 > value) {
                    value = 0;
                }
                if (tail > value) {
                    value = tail;
                }

                for (Map.Entry<String, ArrayList<Long>> entry : txSeriesByKey.entrySet()) {
                    if (value <= entry.getValue().get(start)) {
                        value = entry.getValue().get(start);
                    }
                }

                rxSeriesNew[index] = value / 1024.0f;
            }

            float[] txSeriesNew = new float[30];
            for (int index = 0; index < 30; index += 1) {
                int start = len - 30 + index;
                if (start < 0) {
                    txSeriesNew[index] = 0;
                    continue;
                }

                float value = 0;
                float tx = txSeries.get(start);
                float txExtra = txExtraSeries.get(start);
                float tail = rxTailSeries.get(start);

                value = tx + txExtra;
                if (0 > value) {
                    value = 0;
                }
                if (tail > value) {
                    value = tail;
                }

                for (Map.Entry<String, ArrayList<Long>> entry : rxSeriesByKey.entrySet()) {
                    if (value <= entry.getValue().get(start)) {
                        value = entry.getValue().get(start);
                    }
                }

                txSeriesNew[index] = value / 1024.0f;
            }

            speedChart.setSeries(rxSeriesNew, txSeriesNew, null, null);
        }

        updateChartViewsInternal();
    }

    public void updateLightEffectButton() {

        if (device == null) {
            return;
        }

        if (overviewButton == null || lightEffectButton == null || gameModeButton == null) {
            return;
        }

        boolean isLocalMode = false;
        {
            int connectionMode = engine.currentDevice.operationMode;
            if (connectionMode == 0 || connectionMode == 2) {
                isLocalMode = true;
            }
        }

        if (lightEffectEnabled != (device.lightEffectSupported && isLocalMode)) {
            if (device.lightEffectSupported && isLocalMode) {
                lightEffectEnabled = true;

                if (themeStyle == 2) {
                    lightEffectButton.setBackgroundResource(R.drawable.ic_back_on_dark);
                    lightEffectButton.setImageResource(R.drawable.home_icon_spotlight_mode_dark_b_feature);
                }
                else {
                    lightEffectButton.setBackgroundResource(R.drawable.ic_back_on);
                    lightEffectButton.setImageResource(R.drawable.home_icon_spotlight_mode_b_feature);
                }

                engine.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lightEffectButton.performClick();
                    }
                });
            }
            else {
                lightEffectEnabled = false;

                if (themeStyle == 2) {
                    lightEffectButton.setBackgroundResource(R.drawable.ic_back_off_dark);
                    lightEffectButton.setImageDrawable(null);
                }
                else {
                    lightEffectButton.setBackgroundResource(R.drawable.ic_back_off);
                    lightEffectButton.setImageDrawable(null);
                }

                engine.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        overviewButton.performClick();
                    }
                });
            }
        }
    }

    public void refreshTitleUI() {
        String lanProtocolText = "";
        if (getContext() == null) {
            Log.d("AiHome", "refreshTitleUI getContext null");
            return;
        }

        try {
            String productName = ASProductDatabase.getDisplayName(device.modelName, device.firmwareVersion);
            if (!productName.equalsIgnoreCase(String.valueOf(deviceNameText.getText()))) {
                deviceNameText.setText(productName);
                productNameText.setText(productName);
                if (device.iconBitmap == null) {
                    device.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(mainActivity, device.modelName, device.region, device.firmwareVersion, device.productCode);
                }
                if (device.iconBitmap != null) {
                    productIcon.setImageBitmap(device.iconBitmap);
                    productImage.setImageBitmap(device.iconBitmap);
                } else {
                    productIcon.setImageResource(2131232535);
                    productImage.setImageResource(2131232535);
                    if (AiHomeEngine.getInstance().pendingCount == 3) {
                        productIcon.setColorFilter(getContext().getResources().getColor(R.color.gray_color));
                        productImage.setColorFilter(getContext().getResources().getColor(R.color.gray_color));
                    }
                }
            }

            // schedule the end of the welcome screen once the router is ready
            if (coBrandType == -1 && !betaAnimFeatureOn && showRouterWelcomeUI) {
                if (device.welcomeState == 0 && device.connectionStatus.equalsIgnoreCase("Connected")) {
                    if (device.showRouterSignInState == 3) {
                        device.welcomeState = 1;
                        if (flipperZone.getVisibility() != View.VISIBLE) {
                            long delay = device.connectionType.equals("Local") ? 2000 : 1000;
                            ASLog.d("HomeFragment", "refreshTitleUI discoveryType = " + device.connectionType);
                            engine.handler.postDelayed(welcomeEndRunnable, delay);
                        }
                    }
                }
            }

            refreshHeader();

            String status;
            boolean showProgress;
            if (!device.connectionStatus.equals("")) {
                if (device.connectionStatus.equals("Connected")) {
                    status = device.ipAddress.replace("127.0.0.1", "Security Link");
                    showProgress = false;
                } else if (device.connectionStatus.equals("Disconnected")) {
                    status = getString(2132020974);
                    showProgress = false;
                } else if (device.connectionStatus.equals("Restarting")) {
                    status = getString(2132018327);
                    showProgress = true;
                } else {
                    if (device.connectionStatus.equals("Restart failed")) {
                        status = getString(2132018329);
                    } else if (device.connectionStatus.equals("Failed")) {
                        status = getString(2132018329);
                    } else if (device.connectionStatus.equals("Auth failed")) {
                        status = getString(2132019225);
                    } else if (device.connectionStatus.equals("Force lock")) {
                        status = getString(2132019222);
                    } else if (device.connectionStatus.equals("Login lock")) {
                        status = getString(2132019222);
                    } else if (device.connectionStatus.equals("Could not connect")) {
                        status = getString(2132018329);
                    } else if (device.connectionStatus.equals("Connection timeout")) {
                        status = getString(2132017635);
                    } else {
                        status = "";
                    }
                    showProgress = false;
                }
            } else {
                if (device.status.equals("Online")) {
                    status = getString(2132018327);
                } else {
                    status = getString(2132018427);
                }

                // animated trailing dots while connecting
                long dotCount = tickCount / 60 % 4;
                for (int index = 0; index < 3; index++) {
                    status = status + (index < dotCount ? "." : " ");
                }
                showProgress = true;
            }

            if (loadingProgress != null) {
                if (showProgress) {
                    loadingProgress.setVisibility(View.VISIBLE);
                } else {
                    loadingProgress.setVisibility(View.GONE);
                }
            }

            if (device.connectionStatus.equals("Connected")) {
                if (selectedNetworkNode.equalsIgnoreCase("Internet")) {
                    int mode = device.operationMode;
                    if (mode == 1 || mode == 2 || mode == 3) {
                        connectionTypeText.setText(getString(2132020681));
                        connectionDetailText.setText(device.lanIpAddress);
                    } else {
                        connectionTypeText.setText(getString(2132020705));
                        connectionDetailText.setText(device.wanIpAddress);
                    }
                } else if (device.connectionType.equals("Local")) {
                    connectionTypeText.setText(getString(2132020681));
                    connectionDetailText.setText(status);
                } else if (device.connectionType.equals("DDNS")) {
                    if (device.ddnsHostName.length() == 46 && device.ddnsHostName.contains(".routerddns.example")) {
                        connectionTypeText.setText(getString(2132020700));
                        connectionDetailText.setText("DDNS");
                    } else if (device.ddnsHostName.length() == 0) {
                        connectionTypeText.setText(getString(2132020700));
                        connectionDetailText.setText("DDNS");
                    } else {
                        connectionTypeText.setText(getString(2132020700));
                        connectionDetailText.setText(device.ddnsHostName);
                    }
                } else if (device.connectionType.equals("Tunnel")) {
                    connectionTypeText.setText(getString(2132020700));
                    connectionDetailText.setText(getString(2132020528));
                } else if (device.connectionType.equals("ReverseTunnel")) {
                    connectionTypeText.setText(getString(2132020700));
                    connectionDetailText.setText(getString(2132020528) + "(Reverse)");
                } else {
                    connectionTypeText.setText(getString(2132020681));
                    connectionDetailText.setText(status);
                }
            } else {
                connectionTypeText.setText(getString(2132020700));
                connectionDetailText.setText(status);
            }

            if (selectedNetworkNode.equalsIgnoreCase("Internet")) {
                String wanLinkText;
                if (device.wanLinkState.equals("1")) {
                    wanLinkText = getString(2132017756);
                } else if (device.wanLinkState.equals("2")) {
                    wanLinkText = getString(2132017648);
                } else {
                    wanLinkText = "";
                }

                if (device.lanProtocol.equalsIgnoreCase("dhcp")) {
                    lanProtocolText = getString(2132021077);
                } else if (device.lanProtocol.equalsIgnoreCase("static")) {
                    lanProtocolText = getString(2132021084);
                }

                int mode = device.operationMode;
                if (mode == 1 || mode == 2 || mode == 3) {
                    labelText.setText(2132019401);
                    valueText.setText(lanProtocolText);
                } else {
                    labelText.setText(R.string.cd_txt_Overview);
                    valueText.setText(wanLinkText);
                }
            } else {
                int mode = device.operationMode;
                if (mode == 0) {
                    if (device.isMainRouter) {
                        String modeText = getString(2132021208);
                        labelText.setText(getString(2132020685));
                        valueText.setText(modeText);
                    } else {
                        getString(2132020691);
                        labelText.setText(getString(2132021186));
                        valueText.setText(getSsidSummary());
                    }
                } else if (mode == 1) {
                    String modeText = getString(2132020690);
                    labelText.setText(getString(2132020685));
                    valueText.setText(modeText);
                } else if (mode == 2) {
                    String modeText = getString(2132020686);
                    labelText.setText(getString(2132020685));
                    valueText.setText(modeText);
                } else if (mode == 3) {
                    String modeText = getString(2132020689);
                    labelText.setText(getString(2132020685));
                    valueText.setText(modeText);
                } else if (mode == 4) {
                    getString(2132020687);
                    labelText.setText(getString(2132021186));
                    valueText.setText(getSsidSummary());
                } else if (mode == 5) {
                    getString(2132020688);
                    labelText.setText(getString(2132021186));
                    valueText.setText(getSsidSummary());
                } else {
                    getString(2132020691);
                    labelText.setText(getString(2132021186));
                    valueText.setText(getSsidSummary());
                }
            }

            // a selected mesh node overrides the banner content
            ArrayList<ASDevice> nodes = new ArrayList<>();
            nodes.addAll(engine.currentDevice.nodeList);
            for (ASDevice node : nodes) {
                if (!selectedNetworkNode.equals(node.deviceId)) {
                    continue;
                }

                if (node.iconBitmap == null) {
                    node.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(mainActivity, node.modelName, node.region, node.firmwareVersion, node.productCode);
                }
                if (node.iconBitmap != null) {
                    productIcon.setImageBitmap(node.iconBitmap);
                } else {
                    productIcon.setImageResource(2131232535);
                    if (AiHomeEngine.getInstance().pendingCount == 3) {
                        productIcon.setColorFilter(getContext().getResources().getColor(R.color.gray_color));
                    }
                }

                deviceNameText.setText(ASProductDatabase.getDisplayName(node.modelName, node.firmwareVersion));

                String signalText = getString(RSSIUtils.getSignalTextRes(node));
                if (!node.isOnline) {
                    signalText = getString(2132018551);
                }

                String bandText;
                int band = node.backhaulBand;
                if (band == 0) {
                    bandText = "Ethernet";
                    if (node.isPlcBackhaul) {
                        bandText = "PLC";
                    } else if (node.isMocaBackhaul) {
                        bandText = getString(2132019446);
                    }
                } else if (band == 1) {
                    bandText = "2.4GHz";
                } else if (band == 2) {
                    bandText = "5GHz";
                } else if (band == 3) {
                    bandText = "6GHz";
                } else if (band == 4) {
                    bandText = "MLO";
                } else {
                    bandText = "Ethernet";
                }

                connectionTypeText.setText(2132020614);
                connectionDetailText.setText(signalText);
                labelText.setText(2132020981);
                valueText.setText(bandText);
                break;
            }

            if (badgeText != null) {
                if (device.badgeSupported.equals("1") && device.badgeEnabled.equalsIgnoreCase("1")) {
                    badgeText.setVisibility(View.VISIBLE);
                    return;
                }
                badgeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASLog.d("AiHome", "HomeFragment refreshTitleUI exception " + e.getMessage());
        }
    }

    protected abstract void refreshHeader();

    protected abstract void refreshContent();

    protected void setFlipperPage(int index) {

        if (mainFlipper == null) {
            return;
        }

        mainFlipper.setDisplayedChild(index);
        updateFlipperSelection();
    }

    protected boolean isLightEffectPage() {

        if (device.hasLightEffectPage == false) {
            return false;
        }

        if (mainFlipper.getDisplayedChild() == mainFlipper.getChildCount() - 1) {
            return true;
        }

        return false;
    }

    public void showRouterStatus() {
        Log.i("AiHome", "HomeFragment showRouterStatus");

        if (selectedNetworkNode.equals(engine.currentDevice.deviceId)) {
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flContentMain, RouterDetailAiMesh2Fragment.newInstance(engine.currentDevice.deviceId), "RouterDetailAiMesh2Fragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            return;
        }

        if (selectedNetworkNode.equals("Internet")) {
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flContentMain, WanFragment.newInstance(), "WanFragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            return;
        }

        ArrayList<ASDevice> nodes = new ArrayList<>();
        nodes.addAll(engine.currentDevice.nodeList);
        for (ASDevice node : nodes) {
            if (selectedNetworkNode.equals(node.deviceId)) {
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.flContentMain, RouterDetailAiMesh2Fragment.newInstance(node.deviceId), "RouterDetailAiMesh2Fragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                return;
            }
        }

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flContentMain, RouterDetailAiMesh2Fragment.newInstance(engine.currentDevice.deviceId), "RouterDetailAiMesh2Fragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    protected void onAttachToContext(Context context) {
        ASLog.d("HomeFragment", "onAttach");
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASLog.d("AiHome", "HomeFragment onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        engine = AiHomeEngine.getInstance();
        uiHandler = new Handler();

        themeStyle = engine.pendingCount;
        device = engine.currentDevice;
        quickSettingEnabled = (device.aimeshSupported || device.aiMeshEnabled) && device.operationMode == 0;
        gameModeSupported = FeatureSupportUtils.isExtendedFeatureEnabled(device);
        extraFeatureEnabled = device.showExtraFeature;

        Log.d("k99","Home fragment t-code : " + device.region);
        Log.d("k99","Home fragment  : " + device.modelName);
        if (ASProductDatabase.isGundamEdition(device.modelName,device.region,device.firmwareVersion)) {
            coBrandType = 1;
        } else if (!device.firmwareVersion.isEmpty()) {
            if (ASProductDatabase.isYaibaEdition(device.modelName, device.firmwareVersion)) {
                coBrandType = 2;
            } else if (ASProductDatabase.isEvaEdition(device.modelName,device.firmwareVersion)) {
                coBrandType = 3;
            } else if (ASProductDatabase.isTxEdition(device.modelName, device.firmwareVersion)) {
                coBrandType = 8;
            }
        }

        betaAnimFeatureOn  = engine.accountReady && engine.scanning;

        Log.d("AiHome", "HomeFragment - mCoBrandInt: " + coBrandType);
        Log.d("AiHome", "HomeFragment - isBetaAnimFeatureON: " + betaAnimFeatureOn);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity == null) {
            return;
        }

        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.setTitle(R.string.device_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ASLog.d("AiHome", "HomeFragment onCreateView");
        wirelessConfigPending = false;

        bannerContainer  = rootView.findViewById(R.id.home_banner_container);
        if (quickSettingEnabled || extraFeatureEnabled) {
            inflater.inflate(R.layout.home_banner_quick_setting, bannerContainer, true);
            quickSettingManager = new QuickSettingManager(requireContext(), bannerContainer.findViewById(R.id.qsIconContainer));
        } else {
            inflater.inflate(R.layout.home_banner, bannerContainer, true);
            quickSettingManager = null;
        }
        updateBanner();

        bannerView = rootView.findViewById(R.id.home_banner);
        productIcon = rootView.findViewById(R.id.product_icon);
        deviceNameText = rootView.findViewById(R.id.product_name);
        connectionTypeText = rootView.findViewById(R.id.nsp_connection_type);
        connectionDetailText = rootView.findViewById(R.id.nsp_connection_detail);
        loadingProgress = rootView.findViewById(R.id.loading_progress_bar);

        labelText = rootView.findViewById(R.id.InternetStatusLabel);
        valueText = rootView.findViewById(R.id.InternetStatusValue);

        mainToolbarIcon = mainActivity.findViewById(R.id.toolbarIcon);
        mainToolbarIcon.setVisibility(View.GONE);

        overlayView = rootView.findViewById(R.id.topView);
        overlayView.setAlpha(0);
        flipperZone = rootView.findViewById(R.id.flipperZone);
        mainFlipper = rootView.findViewById(R.id.mainFlipper);
        productZone = rootView.findViewById(R.id.productZone);

        productNameText = productZone.findViewById(2131364109);
        productImage = productZone.findViewById(R.id.product_image);

        flipperZone.setVisibility(View.INVISIBLE);
        productZone.setVisibility(View.INVISIBLE);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRouterStatus();
            }
        });

        buttonLabelText = rootView.findViewById(R.id.buttonLabel);

        if (this instanceof ButtonView) {
            bindModeButtons(rootView);
        }

        displayMode = 1;

        networkMapView = rootView.findViewById(R.id.networkMapView);

        gestureDetector = new GestureDetector(mainActivity, new GestureListener());

        timerIntervalMs = 16;

        final NestedHorizontalGestureLock gestureLock = new NestedHorizontalGestureLock(mainActivity);

        mainFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureLock.handleTouchEvent(view, event);

                // lock gesture in this mode
                if (displayMode == 2) {
                    return true;
                }

                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        pageIndicatorLayout  = rootView.findViewById(R.id.viewpager_indicator);
        rebuildDots();

        int displayedIndex = 0;
        if (engine.commitsById.containsKey("HomeFragment.cacheFlipperIndex") == true) {
            displayedIndex = (Integer) engine.commitsById.get("HomeFragment.cacheFlipperIndex");
        }

        bindMeshCallbacks();

        refreshMeshView();

        setFlipperPage(displayedIndex);

        // Network Client Count
        clientCardView = mainFlipper.findViewById(R.id.flipperNodes);
        bindClientCountViews(mainFlipper.findViewById(R.id.flipperNodes));
        // Traffic Data
        speedCardView = mainFlipper.findViewById(R.id.flipperPerformance);
        bindSpeedViews(mainFlipper.findViewById(R.id.flipperPerformance));

        // CPU/Memory
        cpuChart = (CustomLineChart) mainFlipper.findViewById(R.id.flipperTraffic).findViewById(R.id.chartCpu);
        memoryChart = mainFlipper.findViewById(R.id.flipperTraffic).findViewById(R.id.chartMemory);
        if (themeStyle == 3 || themeStyle == 4) {
            cpuChart.setColors(getResources().getColor(R.color.speed_td_mobius), getResources().getColor(R.color.speed_td_gaming));
            memoryChart.setColors(getResources().getColor(R.color.speed_ru_mobius), getResources().getColor(R.color.speed_ru_gaming));
        }
        else {
            cpuChart.setColors(getResources().getColor(R.color.speed_td), getResources().getColor(R.color.speed_td_start));
            memoryChart.setColors(getResources().getColor(R.color.speed_ru), getResources().getColor(R.color.speed_ru_start));
        }

        trafficCardView = mainFlipper.findViewById(R.id.flipperTraffic);
        bindChartViews(mainFlipper.findViewById(R.id.flipperTraffic));

        // SSID Container
        ssidCardView = mainFlipper.findViewById(R.id.flipperSettings);
        ssidCardView.setScreenReaderFocusable(true);

        // Traffic Chart (Speed)
        speedChart = mainFlipper.findViewById(R.id.flipperPerformance).findViewById(R.id.chart2);

        gundamIcon = rootView.findViewById(R.id.imgGundam);

        ((BaseActivity) getActivity()).updateLanguage();
        refreshTitleUI();
        updateSpeedChart();
        updateTrafficTexts();
        refreshViews();

        titleText = mainFlipper.findViewById(R.id.flipperLightEffect2).findViewById(R.id.title);
        statusText = mainFlipper.findViewById(R.id.flipperLightEffect2).findViewById(R.id.status);

        titleText.setText(R.string.home_ledg_title);
        statusText.setText("");

        tufIcon = mainFlipper.findViewById(R.id.flipperLightEffect2).findViewById(R.id.img_tuf_icon);

        updateUnitMode();

        OptViewModel optViewModel = new ViewModelProvider(requireActivity()).get(OptViewModel.class);
        optViewModel.getFlag().observe(getViewLifecycleOwner(), isOpt -> onOptStateChanged(isOpt));

        if (FeatureSupportUtils.hasI3Capability(device)) {
            ImageButton btnAiAdvisor = rootView.findViewById(R.id.btnAiAdvisor);
            btnAiAdvisor.setVisibility(View.VISIBLE);
            btnAiAdvisor.setOnClickListener(v -> startActivity(new Intent(requireActivity(), AiAdvisorActivity.class)));
        }

        bindOperationModeButton();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity.findViewById(R.id.toolbarIcon).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("k99", "HomeFragment onDestroyView");
        mainToolbarIcon.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).updateLanguage();
        AiMeshFeature.getInstance().stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
        ASLog.d("HomeFragment", "onDetach");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiMeshFeature.getInstance().unregisterCallback();
        engine.removeCallback(engineCallback);
        timerPowerOff();
    }

    @Override
    public void onResume() {
        super.onResume();
        ASLog.d("AiHome", "HomeFragment onResume");
        timerPowerOn();
        AiMeshFeature.getInstance().registerCallback();
        engine.addCallback(engineCallback);

        if (engine.commitsById.containsKey("HomeFragment.networkMapSelection") == true) {
            try {
                String selectedId = (String) engine.commitsById.get("HomeFragment.networkMapSelection");
                if (selectedId != null) {
                    selectedNetworkNode = selectedId;
                    if (networkMapView != null) {
                        networkMapView.selectedId = selectedId;
                    }
                }
            } catch(Exception ex) { }
        }

        refreshTitleUI();
        updateLightEffectButton();

        int lastIndex = 0;
        if (lightEffectEnabled && device.lightEffectRequest > 0) {
            lastIndex = 1;
        }
        if (engine.commitsById.containsKey("HomeFragment.cacheButtonIndex") == true) {
            try {
                lastIndex = (Integer) engine.commitsById.get("HomeFragment.cacheButtonIndex");
            } catch(Exception ex) { }
        }
        if (lastIndex == 1 && lightEffectEnabled == false) {
            lastIndex = 0;
        }
        if (lastIndex == 2) {
            lastIndex = 0;
        }
        if (engine.currentDevice.welcomeState == 0) {
            lastIndex = 0;
        }

        if (lastIndex == 0) {
            updateButtonLabel(overviewButton);
            if (displayMode == 2) {
                displayMode = 3;
                networkMapView.setVisibility(View.GONE);
            }
        } else if (lastIndex == 1) {
            updateButtonLabel(lightEffectButton);

            if (displayMode == 1) {
                displayMode = 2;

                overlayView.setVisibility(View.GONE);
                dragRatio = mode2Ratio;
                refreshMeshView();
                networkMapView.setVisibility(View.VISIBLE);
            } else if (displayMode != 2) {
                displayMode = 2;
                overlayView.setVisibility(View.GONE);
            }
        } else if (lastIndex == 2) {
            updateButtonLabel(gameModeButton);
            setFlipperPage(findChildIndexById(R.id.flipperSettings));
            if (displayMode == 2) {
                displayMode = 3;
                networkMapView.setVisibility(View.GONE);
            }
        }

        if (device.welcomeState == 1) {
            engine.handler.postDelayed(welcomeEndRunnable, 1000);
        }

        if (SdnView.isVpnSupported(device)) {
            engine.currentDevice.refreshSdnStatus();
        }

        updateFlipperSize();
    }

    public void checkQuickSettingChange() {

        if (device == null) {
            return;
        }

        boolean mesh = (device.aimeshSupported || device.aiMeshEnabled) && device.operationMode == 0;
        boolean extra = device.showExtraFeature;
        if ((quickSettingEnabled != mesh) || (extraFeatureEnabled != extra)) {
            quickSettingEnabled = mesh;
            extraFeatureEnabled = extra;

            View oldView = bannerContainer.findViewById(R.id.home_banner);
            LinearLayout parent = (LinearLayout) oldView.getParent();
            parent.removeView(oldView);

            if (quickSettingEnabled || extraFeatureEnabled) {
                getLayoutInflater().inflate(R.layout.home_banner_quick_setting, bannerContainer, true);
                quickSettingManager = new QuickSettingManager(requireContext(), bannerContainer.findViewById(R.id.qsIconContainer));
            } else {
                getLayoutInflater().inflate(R.layout.home_banner, bannerContainer, true);
                quickSettingManager = null;
            }
            updateBanner();
        }
    }

    protected abstract void refreshStatusViews();

    public void timerPowerOff() {
        if (timerHandler == null) {
            return;
        }
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    public void timerPowerOn() {
        if (timerHandler != null) {
            return;
        }
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerIntervalMs);
    }

    protected abstract void timerUpdate();

    protected void updateFlipperSize() {

        ASLog.d("HomeFragment", "updateFlipperSize");

        if (mainFlipper == null) {
            return;
        }

        if (overlayView == null) {
            return;
        }

        try {
            showRouterWelcomeUI = true;
            overlayView.setAlpha(1f);

            ASLog.d("HomeFragment", "updateFlipperSize showRouterWelcomeUI = " + device.welcomeState);

            if (device.welcomeState == 0) {
                flipperZone.setVisibility(View.INVISIBLE);

                if (coBrandType == -1 && !betaAnimFeatureOn) {
                    // no need to show co-brand
                    productZone.setVisibility(View.VISIBLE);
                    return;
                }

                View view = (View) gundamIcon.getParent();
                view.post(() -> resizeGundamIcon(view));
            } else {
                ASLog.d("HomeFragment", "updateFlipperSize show flip");
                ASLog.d("HomeFragment", "updateFlipperSize show flip not visible : " + (flipperZone.getVisibility() != View.VISIBLE));
                if (flipperZone.getVisibility() != View.VISIBLE) {
                    int index = 0;

                    if (engine.commitsById.containsKey("HomeFragment.cacheFlipperIndex") == true) {
                        index = (Integer) engine.commitsById.get("HomeFragment.cacheFlipperIndex");
                    } else {
                        if (device.hasLightEffectPage && AiHomeEngine.getInstance().pendingCount != 3 && AiHomeEngine.getInstance().pendingCount != 4) {
                            index = findChildIndexById(R.id.flipperLightEffect2);
                        }
                    }

                    setFlipperPage(index);
                    if (isLightEffectPage()) {
                        inflateLightEffectView2();

                        if (lightEffectWebView == null) {
                            setFlipperPage(0);
                        }
                    }
                    updateFlipperContent();

                    productZone.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (Exception ex) {
            Log.i("AiHome", "updateFlipperSize exception " + ex.getMessage());
        }
    }

    protected void updateUnitMode() {
        showBitsPerSecond = true;

        if (engine.apiToken.equals("KB/s")) {
            showBitsPerSecond = false;
        }

        refreshDisplayValues();
    }

    protected abstract void refreshDisplayValues();

    public interface ButtonView {
        void onButtonSelected(ImageButton button);
        void setupButtons();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        int lightEffectIndex = findChildIndexById(R.id.flipperLightEffect2);

        @Override
        public boolean onDown(MotionEvent e) {
            View currentView = mainFlipper.getCurrentView();
            if (currentView == networkMapView) {
                networkMapView.onTouchEvent(e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e2.getX() - e1.getX() > 90 && Math.abs(velocityX) > 160) {
                // right, back

                mainFlipper.setInAnimation(mainActivity,R.anim.anim_nav_left_in);
                mainFlipper.setOutAnimation(mainActivity,R.anim.anim_nav_left_out);
                mainFlipper.getInAnimation().setAnimationListener(flipAnimationListener);

                if (device.hasLightEffectPage) {
                    mainFlipper.showPrevious();
                }
                else {
                    // need to skip lightEffectIndex
                    if (wrapIndex(mainFlipper.getDisplayedChild() - 1) == lightEffectIndex) {
                        setFlipperPage(wrapIndex(mainFlipper.getDisplayedChild() - 2));
                    }
                    else {
                        mainFlipper.showPrevious();
                    }
                }

                int displayedChild = mainFlipper.getDisplayedChild();
                engine.commitsById.put("HomeFragment.cacheFlipperIndex", displayedChild);
            }
            else if (e1.getX() - e2.getX() > 90 && Math.abs(velocityX) > 160) {
                // left, next

                mainFlipper.setInAnimation(mainActivity,R.anim.anim_nav_right_in);
                mainFlipper.setOutAnimation(mainActivity,R.anim.anim_nav_right_out);
                mainFlipper.getInAnimation().setAnimationListener(flipAnimationListener);

                if (device.hasLightEffectPage) {
                    mainFlipper.showNext();
                }
                else {
                    // need to skip lightEffectIndex
                    if (wrapIndex(mainFlipper.getDisplayedChild() + 1) == lightEffectIndex) {
                        setFlipperPage(wrapIndex(mainFlipper.getDisplayedChild() + 2));
                    }
                    else {
                        mainFlipper.showNext();
                    }
                }

                int displayedChild = mainFlipper.getDisplayedChild();
                engine.commitsById.put("HomeFragment.cacheFlipperIndex", displayedChild);
            }

            if (isLightEffectPage()) {
                inflateLightEffectView2();
            }
            updateFlipperSelection();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View currentView = mainFlipper.getCurrentView();

            if (currentView == mainFlipper.findViewById(R.id.flipperSettings)) {
                if (SdnView.isSdnSupported(device)) {
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    SdnListFragment sdnListFragment = SdnListFragment.newInstance(false, false, false);
                    transaction.replace(R.id.flContentMain, sdnListFragment, "SdnListFragment");
                    transaction.addToBackStack("SdnListFragment");
                    transaction.commitAllowingStateLoss();
                }
                else {
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    ASRouterWirelessV2Frag aSRouterWirelessV2Frag = ASRouterWirelessV2Frag.newInstance();
                    transaction.replace(R.id.flContentMain, aSRouterWirelessV2Frag, "ASRouterWirelessV2Frag");
                    transaction.addToBackStack("ASRouterWirelessV2Frag");
                    transaction.commitAllowingStateLoss();
                }
            }
            else if (currentView == mainFlipper.findViewById(R.id.flipperNodes)) {
                mainActivity.showDeviceListTab();
            }
            else if (currentView == mainFlipper.findViewById(R.id.flipperPerformance)) {
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                FeatureTrafficDataFragment fragment = FeatureTrafficDataFragment.newInstance(10);

                transaction.replace(R.id.flContentMain, fragment, "FeatureTrafficDataFragment");
                transaction.commitAllowingStateLoss();
            }
            else if (currentView == mainFlipper.findViewById(R.id.flipperTraffic)) {
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                FeatureCPUFragment fragment = FeatureCPUFragment.newInstance(10);

                transaction.replace(R.id.flContentMain, fragment, "FeatureCPUFragment");
                transaction.addToBackStack("FeatureCPUFragment");
                transaction.commitAllowingStateLoss();
            }
            else if (currentView == mainFlipper.findViewById(R.id.flipperLightEffect2)) {
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                ASWebViewFragment fragment = ASWebViewFragment.newInstance(1005, "awv_ledg_support");

                transaction.replace(R.id.flContentMain, fragment, "ASWebViewFragment");
                transaction.addToBackStack("ASWebViewFragment");
                transaction.commitAllowingStateLoss();
            }
            else if (currentView == networkMapView) {
                networkMapView.onTouchEvent(e);
            }

            return true;
        }
    }
}
