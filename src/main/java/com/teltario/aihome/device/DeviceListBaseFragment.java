/*
 * Hosts the device list as a ViewPager2 with tabs. Its pages come from the insertion-ordered
 * fragments map of page fragment to tab title: the all-devices page comes first, then a mesh page
 * and a per-SDN page only when their conditions hold. onCreate starts the device requests, and
 * onCreateView builds the page list. If the device's sign-in state is already 3, onCreateView
 * builds the pager at once; otherwise signInStateRunnable polls until it is 3, and then
 * initViewContent wires the adapter, tabs and saved page index. While resumed, an engine callback
 * can show a firmware-update overlay, and a block-all helper toggles a status bar.
 */
package com.teltario.aihome.device;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.feature.FeatureFWUpdateGroupFragment;
import com.teltario.aihome.function.FuncBlockAllDevices;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.LinkedHashMap;

public class DeviceListBaseFragment extends TabHomeFragment implements View.OnClickListener {
    private AiHomeEngine engine;
    private ASDevice device;
    private Handler handler = null;
    /**
     * Read from the arguments in onCreate; the value 2 makes initViewContent open the second page.
     */
    private int sectionNumber = 0;
    /**
     * Raw map of page fragment to tab title. LinkedHashMap keeps insertion order, so the key set
     * order is the page order that the adapter, the tab titles and the page callback all index
     * through keySet().toArray().
     */
    private LinkedHashMap fragments = new LinkedHashMap();

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private SectionsPagerAdapter pagerAdapter;

    private View rootView;
    private View blockAllView;
    private View overlayView;

    /**
     * Becomes true once initViewContent runs; it keeps the pager from being wired twice and ends
     * the sign-in polling.
     */
    private boolean viewContentReady;
    /**
     * Computed in onCreateView before buildFragmentList, which uses it to add the mesh page;
     * initViewContent uses it to show or hide the tab strip.
     */
    private boolean showMeshTab;

    private FuncBlockAllDevices blockAllDevices;

    private DeviceListAllAimesh2Fragment allAimesh2Fragment;
    private DeviceListAmesh2Fragment amesh2Fragment;
    private DeviceListAllBySdnFragment allBySdnFragment;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * viewPager adapter class
     */
    private class SectionsPagerAdapter extends FragmentStateAdapter {
        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // A position past the end of the map gets a new all-devices page, which also replaces
            // the allAimesh2Fragment reference; any other position returns the prebuilt fragment
            // at that place in the map order.
            if (position >= fragments.size()) {
                allAimesh2Fragment = DeviceListAllAimesh2Fragment.newInstance(1);
                return allAimesh2Fragment;
            } else {
                return (Fragment) fragments.keySet().toArray()[position];
            }
        }

        @Override
        public int getItemCount() {
            // Show different count of tabs if showMeshTab == false
            return fragments.size();
        }
    }

    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // Stores the selected page in the engine's commitsById map under a fixed key, so
            // initViewContent reopens the same page the next time the view is built; for example,
            // selecting page 2 stores 2.
            int index = viewPager.getCurrentItem();
            engine.commitsById.put("DeviceListBaseFragment.cacheViewPagerIndex", index);

            // Only the all-devices and SDN pages are refreshed on selection; the mesh page is not.
            Fragment fragment = (Fragment) fragments.keySet().toArray()[position];
            if (fragment instanceof DeviceListAllAimesh2Fragment) {
                allAimesh2Fragment.refresh();
            }else if (fragment instanceof DeviceListAllBySdnFragment){
                allBySdnFragment.refresh();
            }

            // The options menu depends on the current page, so it is rebuilt on every page change.
            getActivity().invalidateOptionsMenu();
        }
    };

    private View.OnKeyListener keyListener = (v, keyCode, event) -> {
        // Acts only on ACTION_DOWN, so a single back press does not trigger twice through its up
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return handleBackPressed();
        }

        return false;
    };

    AiHomeEngine.Callback engineCallback = updateTime -> {
        ASCommit c = AiHomeEngine.getInstance().currentDevice.actionCommits.get(ASDevice.Action.GetClientList);
        // Looks only at the client list commit: when its state is 2 and any firmware update is
        // reported, the overlay prompt is shown; the callback always returns true.
        if (c != null && c.state == 2) {
            if (FeatureFWUpdateGroupFragment.hasAnyFwUpdate()) {
                showFwUpdatePrompt();
            }
        }

        return true;
    };

    /**
     * Makes the overlay visible but inflates the prompt only the first time. The lookup for the
     * prompt returns null until it has been added, so repeated engine callbacks neither stack
     * copies nor rebind the button.
     */
    private void showFwUpdatePrompt() {
        overlayView.setVisibility(View.VISIBLE);

        LinearLayout llayout = overlayView.findViewById(R.id.layout);
        View promptView = llayout.findViewById(R.id.fw_update_prompt);
        if (promptView == null) {
            LayoutInflater inflater = getLayoutInflater();

            // device_list_base_fw_update.xml
            promptView = inflater.inflate(R.layout.device_list_base_fw_update, null);
            llayout.addView(promptView);

            Button goButton = llayout.findViewById(R.id.button_go);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Replaces the main content frame with the firmware update group page;
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    FeatureFWUpdateGroupFragment fragment = FeatureFWUpdateGroupFragment.newInstance(11);
                    fragmentTransaction.replace(R.id.content_frame, fragment, "FeatureFWUpdateGroupFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Clears and refills the page map in order: all devices first, then the mesh page when
     * showMeshTab is set, then the SDN page when the current device passes the compatibility
     * check. The map holds one to three entries, and the SDN page moves to index 1 when the mesh
     * page is absent.
     */
    private void buildFragmentList() {
        fragments.clear();

        // Set the list of fragments

        // All devices
        allAimesh2Fragment = DeviceListAllAimesh2Fragment.newInstance(1);
        fragments.put(allAimesh2Fragment, getString(R.string.mainMenu_allDevices));

        if (showMeshTab) {
            // AiMesh devices only
            amesh2Fragment = DeviceListAmesh2Fragment.newInstanceForSection(1);
            fragments.put(amesh2Fragment, getString(R.string.mainMenu_aimeshSystem));
        }

        if (DeviceListUtils.isDeviceCompatible(AiHomeEngine.getInstance().currentDevice)) {
            // All devices per SDN
            allBySdnFragment = DeviceListAllBySdnFragment.newInstance();
            fragments.put(allBySdnFragment, getString(R.string.sdn_devices));
        }
    }

    /**
     * Must run after onCreateView has set viewPager, tabLayout and overlayView and called
     * buildFragmentList, because it reads all of them.
     */
    private void initViewContent() {
        ASLog.d("DeviceListBaseFragment", "initViewContent");

        // Set first so that even if the rest of this method throws inside the runnable's try
        // block, the runnable sees the flag and stops rescheduling.
        viewContentReady = true;

        pagerAdapter = new SectionsPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // Skips positions beyond the map, which would otherwise index past the key
                    // array.
                    if (position >= fragments.size()) return;

                    Fragment f = (Fragment) fragments.keySet().toArray()[position];
                    tab.setText((String) fragments.get(f));
                });
        tabLayoutMediator.attach();

        // The start page is the cached index, forced to 1 for section 2, then reset to 0 if out of
        // range. For example, a cached index of 2 with only two pages falls back to 0, and section
        // 2 with a single page also ends at 0.
        int index = 0;
        if (engine.commitsById.containsKey("DeviceListBaseFragment.cacheViewPagerIndex")) {
            index = (int) engine.commitsById.get("DeviceListBaseFragment.cacheViewPagerIndex");
        }
        if (sectionNumber == 2) index = 1;       // section 2 opens on the second page
        if (index >= fragments.size()) index = 0;
        viewPager.setCurrentItem(index);

        // Hide the tabs when the mesh tab is not shown
        if (!showMeshTab) {
            // The tab strip is hidden whenever showMeshTab is false, whether or not the SDN page
            // was added.
            tabLayout.setVisibility(View.GONE);
        }

        // Click the layout to toggle the fw update prompt
        overlayView.findViewById(R.id.guideLayout).setOnClickListener(view -> {
            // isShown also checks ancestor visibility, so the inner layout is made visible
            // whenever it or its parent is currently hidden.
            View v1 = overlayView.findViewById(R.id.layout);
            v1.setVisibility(v1.isShown() ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Removes the key listener and touch focus from the root view before switching to the home
     * fragment, so later back presses are not routed here; it always returns true to consume the
     * event.
     */
    public boolean handleBackPressed() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        ((MainActivity) getActivity()).showHomeFragment();

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.status_bar) {
            // blockAllDevices is created in onResume, so it exists whenever the view can be
            // clicked.
            blockAllDevices.showConfirmDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASLog.d("DeviceListBaseFragment", "onCreate");

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Needs arguments set, as newInstance does; without them getArguments() returns null.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        // Get the client list schedule block data
        ASCommit c = device.actionCommits.get(ASDevice.Action.GetClientListScheduleBlockData);
        // Each of these three settings is requested only when no commit exists yet for its action,
        // so reopening the list does not resend requests already issued; the status and client
        // list are requested every time.
        if (c == null) {
            device.doGetClientListScheduleBlockData();
        }

        // Get QoS setting
        c = device.actionCommits.get(ASDevice.Action.GetQoS);
        if (c == null) {
            device.doGetQoS();
        }

        // Get Bandwidth limiter setting
        c = device.actionCommits.get(ASDevice.Action.GetBandwidthLimiterSetting);
        if (c == null) {
            device.doGetBandwidthLimiterSetting();
        }

        device.requestStatusUpdate();

        device.requestClientList();

        // Created here because onCreateView may already need it to post the delayed sign-in check.
        handler = new Handler();

        viewContentReady = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.device_list_title);

        if (getActivity() == null) return;

        // menu.clear() runs before inflating, so items do not pile up across repeated
        // invalidateOptionsMenu calls; only the first page gets the sort menu.
        if (viewPager.getCurrentItem() == 0) {
            menu.clear();
            inflater.inflate(R.menu.all_aimesh2_menu, menu);
            // icon bar tint color handle
            ThemeUtil.tintMenuIcons(getActivity(), menu);
        } else {
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ASLog.d("DeviceListBaseFragment", "onCreateView");

        // The mesh tab is shown only for operationMode 0 or 2, and then only when aimeshSupported is
        // set.
        showMeshTab = (device.operationMode == 0 || device.operationMode == 2) ? device.aimeshSupported : false;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.device_list_base_fg, container, false);

        viewPager = view.findViewById(R.id.device_list_base_container);
        tabLayout = view.findViewById(R.id.sliding_tabs);

        blockAllView = view.findViewById(R.id.status_bar);
        blockAllView.setOnClickListener(this);

        overlayView = view.findViewById(R.id.guideLayout123);

        Log.d("dev7", "router.showRouterSignInState : " + device.showRouterSignInState);

        buildFragmentList();

        // With sign-in state 3 the pager is built right away; any other value starts polling after
        // 3 seconds.
        if (device.showRouterSignInState != 3) {
            handler.postDelayed(signInStateRunnable, 3000);
        } else {
            initViewContent();
        }

        // The root view must be focusable in touch mode and hold focus to receive the back key
        // through keyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);

        rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        ASLog.d("DeviceListBaseFragment", "onDestroy");

        super.onDestroy();

        // With the handler cleared, a runnable that still fires will not schedule itself again.
        handler = null;

        fragments.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Removes any earlier sort sheet and puts this transaction on the back stack; the
            // sheet later closes itself by popping that back stack.
            Fragment prev = fm.findFragmentByTag(DeviceSortingDialogFragment.class.getName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DeviceSortingDialogFragment dialogFragment = DeviceSortingDialogFragment.newInstance();
            dialogFragment.show(ft, DeviceSortingDialogFragment.class.getName());
            // The all-devices page is refreshed after the sheet reports that its client list
            // request succeeded, so the list shows the new order.
            dialogFragment.setDoneCallback(() -> refreshAllAimesh2Fragment());
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshAllAimesh2Fragment() {
        if (allAimesh2Fragment != null) allAimesh2Fragment.refresh();
    }

    @Override
    public void onPause() {
        ASLog.d("DeviceListBaseFragment", "onPause");

        super.onPause();

        // Drops pending sign-in polling while paused; onResume restarts it if the pager is still
        // not built.
        handler.removeCallbacksAndMessages(null);

        if (blockAllDevices != null) blockAllDevices.onDestroy();

        // Unregistered so the firmware-update check does not touch the overlay while paused;
        // onResume registers it again.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        ASLog.d("DeviceListBaseFragment", "onResume");

        super.onResume();

        // Rechecks after 500 ms when the screen resumes while sign-in is still pending.
        if (!viewContentReady) handler.postDelayed(signInStateRunnable, 500);

        // A new helper is made on every resume, and onPause releases the previous one through
        // onDestroy.
        blockAllDevices = new FuncBlockAllDevices(getContext());
        blockAllDevices.setCallBack(new FuncBlockAllDevices.CallBack() {
            @Override
            public void onResult(boolean restart) {
                updateBlockAllDevicesView();
            }
        });
        updateBlockAllDevicesView();

        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    /**
     * Polls the sign-in state. It builds the pager once the state reads 3 and the fragment is
     * attached, and otherwise reschedules itself every 2 seconds until viewContentReady is true,
     * the fragment is detached, or onDestroy has cleared the handler.
     */
    private Runnable signInStateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("dev7", "runnable showRouterSignInState : " + device.showRouterSignInState);

            if (device.showRouterSignInState == 3 && !viewContentReady) {
                try {
                    if (isDetached()) return;

                    initViewContent();
                } catch (Exception e) {
                }
            }

            if (!viewContentReady && !isDetached() && handler != null)
                handler.postDelayed(signInStateRunnable, 2000);
        }
    };

    /**
     * Shows the status bar only while the helper reports an abnormal WAN; an exception from the
     * view or the helper is logged instead of thrown.
     */
    private void updateBlockAllDevicesView() {
        try {
            blockAllView.setVisibility(blockAllDevices.isWanAbnormal() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            ASLog.d("AiHome", "DeviceListBaseFragment updateBlockAllDevicesView UI exception = " + e.getMessage());
        }
    }

    /**
     * The section number is kept in the arguments so onCreate can read it back.
     */
    public static DeviceListBaseFragment newInstance(int sectionNumber) {
        DeviceListBaseFragment fragment = new DeviceListBaseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
