package com.teltario.aihome;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.dialog.EditGuestNetworkDialog;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Panel listing the current device's enabled guest networks. A toggle shows one indicator per
 * SSID, and tapping an indicator opens the edit dialog for that SSID. While resumed, the panel
 * polls through the engine callback.
 */
public class WirelessGuestFragment extends Fragment implements EditGuestNetworkDialog.Callback {

    private FragmentActivity hostActivity;
    private View overlayView;
    private View expandIcon;
    private CheckBox toggleCheckBox;
    private TextView toggleText;
    private ProgressDialog progressDialog;
    public SwipeRefreshLayout refreshLayout;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter holds this same list object, and rebuildGuestNetworks refills it in place.
     * Reassigning the field would leave the adapter showing the old list.
     */
    private LinkedList guestNetworks;
    /**
     * After buildIndicators runs, entry i belongs to ssids entry i, so both lists always have the
     * same size.
     */
    private List indicators = new ArrayList<>();
    private List ssids;
    private ASCommit commit;
    /**
     * Base time for the 60-second automatic refresh in engineCallback.
     */
    private long lastRefreshTime;
    private int sectionNumber;

    /**
     * onCreate reads "section_number" back through getArguments(), so create the fragment through
     * this method.
     */
    public static WirelessGuestFragment newInstance(int sectionNumber) {
        WirelessGuestFragment fragment = new WirelessGuestFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The context must be a FragmentActivity. The field is cleared in onDetach, so late
        // callbacks check it for null.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = AiHomeEngine.getInstance();
        this.device = engine.currentDevice;
        this.ssids = new ArrayList();
        // In singleBandMode only the first SSID gets an indicator. An empty bandList leaves ssids empty,
        // so no indicators are built.
        if (this.device.singleBandMode) {
            if(this.device.bandList.size() > 0) {
                this.ssids.add(this.device.bandList.get(0));
            }
        }else {
            for (int i = 0; i < this.device.bandList.size(); i++) {
                // Secondary bands are skipped only while hideSecondaryBand is set.
                if ( !this.device.hideSecondaryBand || !((String) this.device.bandList.get(i)).startsWith(ASDevice.BAND_FAMILY_SECONDARY)) {
                    this.ssids.add(this.device.bandList.get(i));
                }
            }
        }

        this.guestNetworks = new LinkedList();
        // Filled from the device's cached map before onCreateView, so the first layout shows what
        // is already known.
        rebuildGuestNetworks();
        this.sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_wireless_guest, container, false);
        // The root view must hold focus to receive the back key events handled by backKeyListener.
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.setOnKeyListener(this.backKeyListener);

        this.recyclerView = contentView.findViewById(R.id.recycler_view_guest);
        this.layoutManager = new LinearLayoutManager(this.hostActivity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new GuestNetworkAdapter(this.guestNetworks);
        this.recyclerView.setAdapter(this.adapter);

        this.refreshLayout = contentView.findViewById(R.id.swipeContainer);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A commit still in state below 2 is kept and watched rather than replaced.
                // engineCallback stops the spinner once it reaches state 2.
                commit = (ASCommit) device.commitMap.get(ASDevice.Action.GetGuestWirelessConfig);
                if (commit != null && commit.state < 2) {
                    return;
                }
                commit = device.requestGuestWirelessConfig();
            }
        });
        this.refreshLayout.setColorSchemeResources(R.color.accent);

        toggleText = contentView.findViewById(R.id.toggle_text);
        expandIcon = contentView.findViewById(R.id.expand_icon);
        toggleCheckBox = contentView.findViewById(R.id.toggle_checkbox);

        // Get wireless band from ssid
        buildIndicators(contentView);

        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                animateExpandIcon(isChecked);
                // indicators was built from ssids, so the same index is valid in both lists.
                for( int index=0; index < ssids.size(); index++) {
                    animateIndicatorScale((ImageView) indicators.get(index), index, isChecked);
                }
                fadeOverlay(isChecked);
            }
        });

        overlayView = contentView.findViewById(R.id.mask);
        // Unchecking runs the listener above, which reverses every animation.
        overlayView.setOnClickListener(v -> toggleCheckBox.setChecked(false));

        Toolbar toolbar = contentView.findViewById(R.id.custom_toolbar);
        toolbar.setTitle(getString(R.string.new_note));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_mtrl_am_alpha);
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(v -> closePanel());

        // Same reuse of a pending commit as the swipe refresh. The blocking dialog appears only
        // when the device has no cached guest networks, and cancelling it closes the panel.
        commit = (ASCommit) device.commitMap.get(ASDevice.Action.GetGuestWirelessConfig);
        if (commit == null || commit.state >= 2) {
            commit = device.requestGuestWirelessConfig();
            if (device.getGuestNetworkMap().isEmpty()) {
                progressDialog = new ProgressDialog(hostActivity);
                progressDialog.setMessage(getString(R.string.wait_for_guest_info));
                progressDialog.setOnCancelListener(dialog -> onProgressCancelled(dialog));
                progressDialog.show();
            }
        }

        // Postpones the automatic refresh in engineCallback for 60 seconds from opening.
        lastRefreshTime = System.currentTimeMillis();
        return contentView;
    }

// ==================== Animate Features ==========================================================

    private void animateExpandIcon(boolean isChecked) {
        // The icon turns a full 0 to 360 degrees in both directions, so it ends unrotated. Only
        // the "+"/"-" text reflects the state.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(expandIcon, "rotation",
                new float[]{0, 360});

        final boolean isExpanded = isChecked;

        final long duration = 400;

        rotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The animation can end after onDetach, when hostActivity is null.
                if (hostActivity != null) {
                    if (isExpanded) {
                        toggleText.setText("-");
                    } else {
                        toggleText.setText("+");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        rotateAnim.setDuration(duration).start();
    }

    private void animateIndicatorScale(ImageView icon, int index, boolean isShow) {
        final long duration = 400;
        final boolean isShowIndicator = isShow;
        final ImageView indicator = (ImageView) icon;
        AnimatorSet scaleAnim = new AnimatorSet();

        // Shows by growing from 0 to 1 and hides by shrinking from 1 to 0. The view is made
        // visible at the start so the shrink can be seen, and is set GONE at the end.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(indicator, "ScaleX", new float[]{isShow ? 0 : 1, isShow ? 1 : 0});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(indicator, "ScaleY", new float[]{isShow ? 0 : 1, isShow ? 1 : 0});

        scaleAnim.playTogether(scaleX, scaleY);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int visibility = isShowIndicator ? View.VISIBLE : View.GONE;
                indicator.setVisibility(visibility);
                if (!isShowIndicator)  {
                    if (indicator != null) {
                        indicator.setVisibility(View.GONE);
                    }
                    if (indicator != null) {
                        indicator.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        scaleAnim.setDuration(duration).start();
    }

    /**
     * Fades the mask between alpha 0 and 0.4 over 200 ms. Setting it GONE at the end stops the
     * hidden mask from taking the clicks that collapse the toggle.
     */
    private void fadeOverlay(boolean isDialogShow) {
        final boolean isShowDialog = isDialogShow;
        final long length = 200;
        final float normalAlpha = 0.4f;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(overlayView, "alpha",
                new float[]{isDialogShow ? 0f : normalAlpha, isDialogShow ? normalAlpha : 0f});

        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int visibility = isShowDialog ? View.VISIBLE : View.GONE;
                overlayView.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        alphaAnim.setDuration(length).start();
    }

    /**
     * Walks the SSIDs from last to first, stacking each new indicator above the previous one. With
     * 3 SSIDs the build order is 2,1,0, so SSID 0 sits on top. The reverse then restores index
     * order 0,1,2. contentView must be a RelativeLayout.
     */
    private void buildIndicators(View contentView ) {
        this.indicators.clear();
        for (int i = (this.ssids.size() -1); i >= 0; i--) {
            int viewId;
            ImageView indicator = new ImageView(getContext());
            indicator.setId(View.generateViewId());
            indicator.setImageDrawable(ImageUtils.loadIcon( hostActivity, R.drawable.ic_wireless_bullet,
                ASRouterWlSettingV2.getBandIconRes((String) this.ssids.get(i), true)));
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first indicator is anchored above expand_icon, and each later one above the one
            // just added.
            viewId = this.indicators.size() > 0 ? ((ImageView) this.indicators.get(this.indicators.size()-1)).getId() : R.id.expand_icon ;
            this.indicators.add(indicator);
            relativeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.expand_icon);
            relativeParams.addRule(RelativeLayout.ABOVE, viewId);
            ((RelativeLayout) contentView).addView(indicator, relativeParams);
            indicator.setVisibility(View.INVISIBLE);
        }
        Collections.reverse(this.indicators);

        for (int index = 0; index < this.indicators.size(); index++) {
            // Each listener captures its own position, which is also the ssids index.
            final int position = index;
            ((ImageView) this.indicators.get(index)).setOnClickListener(view -> {
                onIndicatorClicked(position, view);
            });
        }
    }

    private void onIndicatorClicked(int index, View v) {
        handleNetworkSelected(index);
    }

    /**
     * index is the indicator position. It is used directly against device.bandList, the
     * NetworkUtils device flags and bandNameList.
     */
    private void handleNetworkSelected(int index) {
        String ssid = (String) device.bandList.get(index);
        if (!NetworkUtils.isDeviceFlagSet(index)) {
            showNetworkUnavailable(index);
            return;
        }

        if (device.singleBandMode) {
            // In this mode the guest entry is keyed by the band plus ".1", e.g. "2g1" becomes
            // "2g1.1". An entry that is already enabled shows a toast instead of the editor.
            String ssidWithIndex = ssid + ".1";
            NetworkUtils.GuestNetwork ssidData = (NetworkUtils.GuestNetwork) device.getGuestNetworkMap().get(ssidWithIndex);
            if (ssidData == null) {
                Toast.makeText(hostActivity,
                        R.string.description_guest_network_not_found_by_ssid, Toast.LENGTH_SHORT).show();
            } else {
                if (ssidData.isEnabled) {
                    Toast.makeText(hostActivity, "At most one guest network to share in Lyra.", Toast.LENGTH_SHORT).show();
                } else {
                    showEditDialog(ssidData.index);
                }
            }
            // Returns before the collapse below, so the toggle stays open in this mode.
            return;
        } else {

            NetworkUtils.GuestNetwork ssidData = NetworkUtils.findGuestNetworkByPrefix(ssid);
            if (ssidData == null) {
                Toast.makeText(hostActivity,
                        2132018880, Toast.LENGTH_SHORT).show();
            } else {
                showEditDialog(ssidData.index);
            }
        }

        toggleCheckBox.setChecked(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the view that opened it.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hostActivity = null;
    }

    @Override
    public void onDone() {
        // Called when the edit dialog finishes. It rebuilds from the device's cached map without
        // issuing a new commit, and resets the 60-second timer.
        lastRefreshTime = System.currentTimeMillis();
        rebuildGuestNetworks();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only between onResume and onPause.
        this.engine.removeCallback(this.engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity toolbar is hidden while this panel shows its own; onStop makes it visible
        // again.
        this.hostActivity.findViewById(R.id.toolbar).setVisibility(View.GONE);
        this.engine.addCallback(this.engineCallback);
    }

    @Override
    public void onStop() {
        super.onStop();

        View view = this.hostActivity.findViewById(R.id.toolbar);

        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        SystemBarsUtils.applyTopInsetsMargin(contentView.findViewById(R.id.custom_toolbar));
    }

    public boolean closePanel() {
        if (getView() != null) {
            // Focus and the key listener are dropped first, so a back key arriving during the pop
            // does not call closePanel again.
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Removes any dialog already under the tag so only one stays open. The dialog is on the back
     * stack, so back dismisses it. The second argument is 0 here and 1 from list rows.
     */
    private void showEditDialog(String ssidIndex) {
        FragmentTransaction ft = this.hostActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.hostActivity.getSupportFragmentManager().findFragmentByTag("edit_guest_network_dialog_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditGuestNetworkDialog dialogFragment = EditGuestNetworkDialog.newInstance(ssidIndex, 0);
        dialogFragment.setDoneCallback(this);
        dialogFragment.show(ft, "edit_guest_network_dialog_fragment_tag");
    }

    private void rebuildGuestNetworks() {
        guestNetworks.clear();
        // Keeps only enabled networks, then reverses the map's iteration order. The list is
        // cleared first and filled in place.
        for (Object item : this.device.getGuestNetworkMap().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (((NetworkUtils.GuestNetwork) entry.getValue()).isEnabled) {
                guestNetworks.offer((NetworkUtils.GuestNetwork) entry.getValue());
            }
        }
        Collections.reverse(guestNetworks);
    }

    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            // Consumes ACTION_DOWN and closes on the release, so one back press closes the panel
            // once.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    return true;
                }
                else {
                    closePanel();
                }
            }
            return false;
        }
    };

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long currTime) {
            // More than 60000 ms since the last refresh issues a new commit. It replaces any
            // commit being watched.
            if (System.currentTimeMillis() - lastRefreshTime > 60000) {
                commit = device.requestGuestWirelessConfig();
                lastRefreshTime = System.currentTimeMillis();
            }

            if (commit != null) {
                // State 2 is consumed exactly once by marking it 3. The spinner and progress
                // dialog are dismissed whatever the result, but the list is rebuilt only for
                // result 1.
                if (commit.state == 2) {
                    commit.state = 3;

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (commit.result == 1) {
                        rebuildGuestNetworks();
                        adapter.notifyDataSetChanged();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    commit = null;
                }
            }
            return true;
        }
    };

    private void onProgressCancelled(DialogInterface dialog) {
        closePanel();
    }

    public void showNetworkUnavailable(int index) {
        // The name stays empty when bandNameList has no entry at index.
        String name = "";
        if (this.device.bandNameList.size() > index) {
            name = (String) this.device.bandNameList.get(index);
        }
        Toast.makeText(this.hostActivity, String.format(getString(R.string.description_wireless_unavailable), name), Toast.LENGTH_SHORT).show();
    }

    public interface ViewHolderClickCallback {
        public void onItemClick(View view, int position);
    }

    /**
     * Shares the fragment's LinkedList, so get(position) walks the list from one end.
     */
    public class GuestNetworkAdapter extends RecyclerView.Adapter<GuestNetworkAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView nameText;
            public TextView detailText;

            public ViewHolder(View itemView, ViewHolderClickCallback callback) {
                super(itemView);

                this.icon = itemView.findViewById(R.id.wireless_icon);
                this.nameText = itemView.findViewById(R.id.ssid);
                this.detailText = itemView.findViewById(R.id.guest_details);

                // The click callback lives on the adapter, so each new holder replaces it with an
                // equivalent one.
                GuestNetworkAdapter.this.callback = callback;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                GuestNetworkAdapter.this.callback.onItemClick(view, getLayoutPosition());
            }
        }

        private ViewHolderClickCallback callback;
        private LinkedList networks;

        public GuestNetworkAdapter(LinkedList networks) {
            this.networks = networks;
        }

        @Override
        public void onBindViewHolder(GuestNetworkAdapter.ViewHolder holder, int position) {
            NetworkUtils.GuestNetwork network = (NetworkUtils.GuestNetwork) this.networks.get(position);

            // The band icon comes from the first part of network.index.
            int iconsID = ASRouterWlSettingV2.getBandIconRes(NetworkUtils.parseFirstPart(network.index), true);
            holder.icon.setImageResource(iconsID);
            holder.nameText.setText(network.ssid);
            String remainTime = "";

            if(NetworkUtils.isUnlimited(network)) {
                remainTime = getString(R.string.guest_network_unlimited);
            }else {
                long loadDuration = 0;
                try {
                    // Long.decode accepts "3600" (3,600,000 ms after the multiply below). It also
                    // reads "0x" as hex and a leading "0" as octal, so "010" gives 8. If parsing
                    // fails, loadDuration stays 0.
                    loadDuration = Long.decode(network.durationSeconds);
                }catch (Exception e) {
                    NetworkUtils.formatRemainingTime(network);
                }
                remainTime = NetworkUtils.formatDurationShort(loadDuration * 1000);

            }

             holder.detailText.setText(WirelessGuestFragment.this.getString(R.string.remain_guest_time) + " : " + remainTime);
        }

        @Override
        public GuestNetworkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.network_ssid_item, parent, false);

            return new ViewHolder(itemView, new ViewHolderClickCallback() {
                public void onItemClick(View view, int position) {
                    toggleCheckBox.setChecked(false);
                    FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag("edit_guest_network_dialog_fragment_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // Rows open the dialog with mode 1 for the tapped network's index.
                    EditGuestNetworkDialog dialogFragment = EditGuestNetworkDialog.newInstance(((NetworkUtils.GuestNetwork) GuestNetworkAdapter.this.networks.get(position)).index, 1);
                    dialogFragment.setDoneCallback(WirelessGuestFragment.this);
                    dialogFragment.show(ft, "edit_guest_network_dialog_fragment_tag");
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.networks.size();
        }
    }
}
