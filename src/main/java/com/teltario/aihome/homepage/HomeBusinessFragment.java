/*
 * Home screen fragment for a business layout that sits beside the inherited flipper area, with
 * only one of the two shown at a time. Three option tiles switch to the flipper and jump to the
 * page holding a given child view, and a fourth opens the device list tab. showBusinessView
 * switches back, and each switch rebinds the client count, speed and chart views to the visible
 * container. SDN rules arrive through an engine callback added in onResume and removed in onPause.
 * onResume requests the rules, and when that request's commit reaches state 2 the callback
 * rebuilds the rule list. The theme style picks tints and banner images.
 */
package com.teltario.aihome.homepage;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.sdn.SdnListAdapter;
import com.teltario.aihome.util.NestedHorizontalGestureLock;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.webview.SdnWebview;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

public class HomeBusinessFragment extends HomeFragment {
    /**
     * Found inside rootView in onCreateView, so it stays null until then; populateSdnList checks
     * for that.
     */
    private View businessLayout = null;
    /**
     * 0 means no tint. onCreateView sets it from the theme style before initViews reads it.
     */
    private int iconTint = 0x0;
    AiHomeEngine.Callback sdnCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long flag) {
            // The engine keeps one commit per action for the current device; this is the one for
            // the GetSdnRule request sent in onResume.
            ASCommit pendingCommit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetSdnRule);
            // Handle a finished SDN rule request once
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                refreshSdnRules(HomeBusinessFragment.this, engine.currentDevice);
            }
            return true;
        }
    };

    public static HomeBusinessFragment newInstance() {
        HomeBusinessFragment fragment = new HomeBusinessFragment();
        return fragment;
    }

    /**
     * Binds the shared client count, speed and chart views to the flipper's pages so they show
     * data in the container now visible. showBusinessView does the reverse.
     */
    private void showOptionsView() {
        businessLayout.setVisibility(View.GONE);
        flipperZone.setVisibility(View.VISIBLE);
        bindClientCountViews(mainFlipper.findViewById(R.id.client_counts_layout));
        bindSpeedViews(mainFlipper.findViewById(R.id.option_internet_speed_layout));
        bindChartViews(mainFlipper.findViewById(R.id.mesh_container));
    }

    private void updateUnitLabels(View parentView) {
        TextView w1 = parentView.findViewById(R.id.download_speed_unit);
        TextView w2 = parentView.findViewById(R.id.upload_speed_unit);
        if (w1 != null) {
            // Both labels switch together between Mbps and KB/s following showBitsPerSecond. The
            // null check on the first label covers layouts that lack them.
            if (showBitsPerSecond) {
                w1.setText("Mbps");
                w2.setText("Mbps");
            } else {
                w1.setText("KB/s");
                w2.setText("KB/s");
            }
        }
    }

    private void onDashboardClick(View view) {
        showBusinessView();
    }

    public void showBusinessView() {
        flipperZone.setVisibility(View.GONE);
        businessLayout.setVisibility(View.VISIBLE);
        bindClientCountViews(businessLayout);
        bindSpeedViews(businessLayout);
        bindChartViews(businessLayout);
    }


    /**
     * The gesture lock sees every event, but in display mode 2 the gesture detector is left out.
     * Returning true in both cases makes the map view consume all touches.
     */
    private boolean onTouch2(NestedHorizontalGestureLock gestureLock, View v, MotionEvent event) {
        gestureLock.handleTouchEvent(v, event);
        if (displayMode == 2) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void onFirstOptionClick(View view) {
        // showOptionsView runs first so the flipper is visible and bound before it moves to the
        // page holding that child.
        showOptionsView();
        int childIndex = findChildIndexById(R.id.aiprotection_pocket);
        setFlipperPage(childIndex);
    }

    private void openMainActivity(View view) {
        // The cast requires the host activity to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showDeviceListTab();
    }

    private void onSecondOptionClick(View view) {
        showOptionsView();
        int childIndex = findChildIndexById(R.id.option_internet_speed_layout);
        setFlipperPage(childIndex);
    }

    private void onThirdOptionClick(View view) {
        showOptionsView();
        int childIndex = findChildIndexById(R.id.mesh_container);
        setFlipperPage(childIndex);
    }

    /**
     * Uses inherited views such as flipperZone and networkMapView. onCreateView therefore calls it
     * only after businessLayout is set and super.onCreateView has run.
     */
    private void initViews() {
        populateSdnList(device);
        updateCount();
        bindClientCountViews(businessLayout);
        bindSpeedViews(businessLayout);
        bindChartViews(businessLayout);

        flipperZone.findViewById(R.id.dashboard_clickable_layout)
                .setOnClickListener((view) -> onDashboardClick(view));

        // The listener captures a single lock instance, so the lock's state carries across all
        // touch events of a gesture.
        NestedHorizontalGestureLock gestureLock = new NestedHorizontalGestureLock(getContext());
        networkMapView
                .setOnTouchListener((v, event) -> onTouch2(gestureLock, v, event));

        View firstOption = businessLayout.findViewById(R.id.work_secure_start_zone);
        firstOption.setOnClickListener((view) -> onFirstOptionClick(view));
        View openMainOption = businessLayout.findViewById(R.id.view_secure_network_zone);
        openMainOption.setOnClickListener((view) -> openMainActivity(view));
        View secondOption = businessLayout.findViewById(R.id.work_internet_speed_zone);
        secondOption.setOnClickListener((view) -> onSecondOptionClick(view));
        View thirdOption = businessLayout.findViewById(R.id.work_mesh_zone);
        thirdOption.setOnClickListener((view) -> onThirdOptionClick(view));

        // SRC_ATOP paints the tint only over the opaque pixels of each tile's background.
        if( iconTint != 0x0 ) {
            firstOption.getBackground().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            openMainOption.getBackground().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            secondOption.getBackground().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            thirdOption.getBackground().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void populateSdnList(ASDevice device) {
        if( businessLayout != null ) {
            RecyclerView sdnList = businessLayout.findViewById(R.id.sdn_list);
            // A new adapter is built on every call, so each SDN refresh replaces the whole list
            // rather than updating it in place.
            SdnListAdapter sdnAdapter = new SdnListAdapter(getContext());
            sdnAdapter.setShowLastDivider(false);
            sdnAdapter.setWebViewType(SdnWebview.MODE_SDN_GAME);
            sdnAdapter.refreshItems(device);

            //initiate layout manager and set it to list view
            sdnList.setLayoutManager(new LinearLayoutManager(getContext()));
            sdnList.setAdapter(sdnAdapter);

            ImageView sdnIcon = businessLayout.findViewById(R.id.sdn_access_icon);
            if( iconTint != 0x0 ) {
                sdnIcon.setColorFilter(iconTint);
            }
        }
    }

    private void updateCount () {
        TextView countText = businessLayout.findViewById(R.id.routers_connected);
        // Shows the node list size plus one; for example, two nodes display 3.
        int nCount = device.nodeList.size() + 1;

        countText.setText(Integer.toString(nCount));
        bindMeshCallbacks();
    }

    /**
     * Static entry used by the anonymous engine callback to rebuild the list for the engine's
     * current device.
     */
    static void refreshSdnRules(HomeBusinessFragment businessHome, ASDevice targetDevice) {
        businessHome.populateSdnList(targetDevice);
    }

    @Override
    protected void updateFlipperContent() {
        flipperZone.setVisibility(View.GONE);
        businessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshContent() {
        // The flipper is resized only when the router welcome UI is not shown; the logs record the
        // state before and after.
        if (!showRouterWelcomeUI) {
            ASLog.d("HomeFragment", "refreshTitleUI before showRouterWelcomeUI " + showRouterWelcomeUI);
            ASLog.d("HomeFragment", "refreshTitleUI before flipperScale " + flipperScale);
            ASLog.d("HomeFragment", "refreshTitleUI updateFlipperSize run");

            updateFlipperSize();

            ASLog.d("HomeFragment", "refreshTitleUI after showRouterWelcomeUI " + showRouterWelcomeUI);
            ASLog.d("HomeFragment", "refreshTitleUI after flipperScale " + flipperScale);
        }
    }

    @Override
    protected void refreshHeader() {
        if (mainToolbarIcon != null) {
            // Resource 0 clears the toolbar icon.
            mainToolbarIcon.setImageResource(0);
        }
    }

    @Override
    protected void timerUpdate() {
    }

    @Override
    protected void refreshDisplayValues() {
        // Unit labels exist in both the flipper speed page and the business layout, so both are
        // updated.
        updateUnitLabels(mainFlipper.findViewById(R.id.option_internet_speed_layout));
        updateUnitLabels(businessLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme styles 4, 2 and 1 set a tint. Any other style leaves iconTint at 0, so no tint is
        // applied.
        if( themeStyle == 4 ) {
            iconTint = Color.parseColor("#131212");
        } else if( themeStyle == 2 ) {
            iconTint = Color.parseColor("#333333");
        } else if( themeStyle == 1 ) {
            iconTint = Color.parseColor("#001F48");
        }

        // rootView and businessLayout are assigned before super.onCreateView runs. The flipper is
        // hidden right after, so the business layout is what shows first.
        rootView = inflater.inflate(2131558848, container, false);
        businessLayout = rootView.findViewById(R.id.business_layout);
        super.onCreateView(inflater, container, savedInstanceState);
        flipperZone.setVisibility(View.GONE);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the engine holds the callback only while the fragment is
        // resumed.
        engine.removeCallback(sdnCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered before the request so that updateUI sees the commit complete.
        engine.addCallback(sdnCallback);
        engine.currentDevice.requestSdnRule();
    }

    @Override
    protected void refreshStatusViews() {
        // Picks a banner background for theme styles 3, 4, 1 and 2; other styles keep the current
        // background.
        if( themeStyle == 3 ) {
            bannerView.setBackgroundResource(2131232097);
        } else if( themeStyle == 4 ) {
            bannerView.setBackgroundResource(2131232096);
        } else if( themeStyle == 1 ) {
            bannerView.setBackgroundResource(2131232093);
        } else if( themeStyle == 2 ) {
            bannerView.setBackgroundResource(2131232095);
        }

        if (bannerLeftIcon != null) {
            bannerLeftIcon.setImageResource(2131233287);
            // Both banner icons share one image, tinted from a theme attribute.
            bannerLeftIcon.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969961));
        }
        if (bannerRightIcon != null) {
            bannerRightIcon.setImageResource(2131233287);
            bannerRightIcon.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969961));
        }

        if( bannerLogo != null ) {
            bannerLogo.setImageResource(2131232102);
            // The logo is whitened only for styles 4 and 2.
            if( themeStyle == 4 || themeStyle == 2 ) {
                bannerLogo.setColorFilter(Color.WHITE);
            }
        }
    }
}
