/*
 * Shows one family member (a client group of the current device) and lets the user change it:
 * block or unblock its internet access, grant reward time, set schedules, content blocking and
 * safe browsing, edit its photo or name, delete it, and view its traffic charts. onCreateView
 * derives the group's shared state and then builds each row. The shared AiHomeEngine pushes
 * updates through updateCallback, which is registered only between onResume and onPause. Server
 * requests are held as ASCommit fields; the callback acts on each one when its state reaches 2 and
 * then sets it to 3 so it is handled once. A CountDownTimer shows the reward time left and is
 * rebuilt whenever the reward state changes.
 */
package com.teltario.aihome.family;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.appBarStateChangeListener;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.FileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FamilyMemberFragment extends ToolbarFragment {

    private View rootView;
    private ASDevice device;
    /**
     * Position of this member in device.clientGroups, read from the "member_index" argument. Every
     * child page opened from here gets the same index, so it must stay valid while those pages are
     * on the back stack.
     */
    private int memberIndex;
    private ASClientGroup clientGroup;

    /**
     * Usage-time chart. It stays null when traffic analysis is unsupported, because setupBarChart
     * is then never called.
     */
    private BarChart barChart = null;
    /**
     * Holds the per-app rows that TrafficStatistic builds for the top-apps chart. It is emptied
     * before each refresh.
     */
    private LinearLayout barChartLayout = null;
    private HorizontalBarChart horizontalChart = null;
    private LinearLayout primaryListLayout, secondaryListLayout;
    private TextView primaryEmptyView, secondaryEmptyView;
    private CardView cardView;
    /**
     * At most one timer runs at a time. startCountdown cancels the previous one before making
     * another, and onPause cancels it so it doesn't tick while the page is hidden.
     */
    private CountDownTimer countDownTimer;
    private ImageView photoView, avatarImage;
    /**
     * Computed once in onCreateView. It gates the traffic rows, the chart setup and every chart
     * refresh.
     */
    private boolean isTrafficSupported;
    /**
     * Set from the engine's pendingCount (2 or 4). They pick other drawables for several icons;
     * with any other count both are false and the default images stay.
     */
    private boolean isModeTwo, isModeFour;
    private PhotoPicker photoPicker;
    /**
     * Request that turns the traffic analyzer on. updateUI clears it once handled; on success it
     * is followed by trafficCommit.
     */
    private ASCommit enableCommit;
    /**
     * Fetch of traffic data after the analyzer is enabled. When done, updateUI closes the progress
     * dialog and redraws the charts or shows an error toast.
     */
    private ASCommit trafficCommit;
    /**
     * Client group reload started in onResume. When it succeeds, the reward fields are refilled
     * and the countdown restarts.
     */
    private ASCommit rewardCommit;
    private TrafficStatistic trafficStatistic;
    /**
     * Carries out block and unblock requests. Its engine callback is registered and removed
     * together with updateCallback.
     */
    private BlockInternetAccess blockAccess;

    private View.OnClickListener enableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showEnableDialog();
        }
    };

    public static FamilyMemberFragment newInstance() {
        return new FamilyMemberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_family_member, container, false);
        memberIndex = (int) getArguments().getInt("member_index");
        device = AiHomeEngine.getInstance().currentDevice;
        photoPicker = new PhotoPicker(getContext(), this);
        blockAccess = new BlockInternetAccess(getContext());

        if (memberIndex < 0 || memberIndex >= device.clientGroups.size()) {
            return rootView;
        }

        clientGroup = (ASClientGroup) device.clientGroups.get(memberIndex);
        // isSelectedGroup is true when the clients' device notes differ. Safe browsing then shows
        // a conflict, and the description is not synced below.
        clientGroup.isSelectedGroup = FamilyUtil.hasMixedDeviceNotes(clientGroup);

        // sync description for the group
        if (!clientGroup.isSelectedGroup) {
            // When all clients share one note, the first client's note stands for the group. Safe
            // browsing turns it into the label it shows.
            clientGroup.description = ((ASClient) clientGroup.items.get(0)).deviceNote;
        }

        // sync schedule mode for the group
        if (FamilyUtil.isFamilyModeAvailable()) {
            // A group whose clients use different connection modes gets the mode "W". Otherwise it
            // takes the first client's mode, which the schedule summary then uses.
            clientGroup.isExpandedGroup = FamilyUtil.hasMixedConnectionModes(clientGroup);
            clientGroup.connectionMode = (clientGroup.isExpandedGroup) ? "W" : ((ASClient) clientGroup.items.get(0)).connectionMode;
        }

        // check traffic analyze mode conditions
        isTrafficSupported = ((device.trafficAnalyzerSupported && device.appAnalyzerSupported) || (device.trafficAnalyzerVersion >= 3))
                && (new DualWanModeCheck().isNotLoadBalance());

        isModeTwo = (AiHomeEngine.getInstance().pendingCount == 2);
        isModeFour = (AiHomeEngine.getInstance().pendingCount == 4);

        // show member name
        ((TextView) rootView.findViewById(R.id.sub_title)).setText(clientGroup.groupName);
        // Requests the analyzer status only when no commit for it exists yet, so reopening the
        // page doesn't send it again.
        if (device.commitMap.get(ASDevice.Action.GetTrafficAnalyzerStatus) == null) {
            device.requestTrafficAnalyzerStatus();
        }

        // show UI
        calculateInternetStatus(clientGroup);
        setupActionRows();
        setupAppBarAnimation();
        setupPhoto();
        setupDeviceRow();
        setupBlockRow();
        setupDualWanRow();
        setupSafeBrowsingRow();
        setupTrafficRowB();
        setupTrafficRowA();
        updateInternetStatusRow();

        // initialized data
        trafficStatistic = new TrafficStatistic(getContext(), clientGroup);

        // initialized chart
        if (isTrafficSupported) {
            setupBarChart();
            setupHorizontalChart();
            refreshCharts();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(updateCallback);
        AiHomeEngine.getInstance().addCallback(blockAccess.engineCallback);

        if (isBlockFeatureSupported() && FamilyUtil.isAlwaysAllowed(clientGroup, getContext())) {
            rewardCommit = device.requestClientGroups();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(updateCallback);
        AiHomeEngine.getInstance().removeCallback(blockAccess.engineCallback);
        // The timer updates views from its own ticks, so it is stopped when the page leaves the
        // foreground. startCountdown builds a new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog left open by a block request so it does not outlive the view.
        blockAccess.dismissProgressDialog();
    }

    AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {

            // Get traffic data
            ASCommit commit = (ASCommit) device.commitMap.get(ASDevice.Action.GetTrafficAnalyzerData);
            // A traffic data commit may come from any caller on the device, not only from this
            // page, and any completed one redraws the charts.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                refreshCharts();
            }

            if (enableCommit != null && enableCommit.state == 2) {
                enableCommit.state = 3;
                if (enableCommit.result == 1) {
                    trafficCommit = device.requestTrafficAnalyzerData(null);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), R.string.networkrecorder_set_failed, Toast.LENGTH_SHORT).show();
                }
                enableCommit = null;
            }

            if (trafficCommit != null && trafficCommit.state == 2) {
                trafficCommit.state = 3;
                dismissProgressDialog();
                if (trafficCommit.result != 1) {
                    Toast.makeText(getActivity(),R.string.networkrecorder_set_failed, Toast.LENGTH_SHORT).show();
                } else {
                    refreshCharts();
                }
                trafficCommit = null;
            }

            if (rewardCommit != null && rewardCommit.state == 2) {
                rewardCommit.state = 3;
                // Only a successful reload refreshes the reward state. On failure the countdown
                // keeps its current values.
                if (rewardCommit.result == 1) {
                    // fetch all data
                    new RewardData().fillGroupFromClients(clientGroup);

                    // start countdown
                    startCountdown();
                }
            }

            return true;
        }
    };

    private void bindMemberHeader(View view) {

        TextView textView = view.findViewById(R.id.block_title);
        ImageView widget = view.findViewById(R.id.block_arrow);

        ImageView image = view.findViewById(R.id.block_icon);
        if(FamilyUtil.getGroupState(clientGroup) == FamilyUtil.STATE_ALL) {
            textView.setText(R.string.unblock_internet);
            widget.setVisibility(View.GONE);
            image.setImageResource(R.drawable.family_parent);
            image.setContentDescription(getString(R.string.unblock_internet));
        } else if(FamilyUtil.getGroupState(clientGroup) == FamilyUtil.STATE_NONE){
            textView.setText(R.string.block_internet);
            image.setContentDescription(getString(R.string.block_internet));
            widget.setVisibility(View.GONE);
            if (isModeTwo) {
                image.setImageResource(R.drawable.family_parent_block_rtax86u);
            } else if (isModeFour) {
                image.setImageResource(R.drawable.family_parent_block_gt_ac5300);
            } else {
                image.setImageResource(R.drawable.family_parent_block);
            }
        } else {
            textView.setText(R.string.block_internet);
            image.setContentDescription(getString(R.string.block_internet));
            widget.setVisibility(View.VISIBLE);
            if (isModeTwo) {
                image.setImageResource(R.drawable.family_parent_block_rtax86u);
            } else if (isModeFour) {
                image.setImageResource(R.drawable.family_parent_block_gt_ac5300);
            } else {
                image.setImageResource(R.drawable.family_parent_block);
            }
        }
    }

    private int getMemberIconRes(int type) {
        // Chooses the header icon for a member type. The set of icons depends on the engine's
        // pendingCount (2, 3 or other). Types outside TYPE_1 to TYPE_4 fall back to a default
        // icon. When pendingCount is 2, that fallback is the TYPE_3 icon.
        if (isModeTwo) {
            if (type == FamilyUtil.TYPE_4) {
                return R.drawable.family_icon_4_rtax86u;
            } else if (type == FamilyUtil.TYPE_3) {
                return R.drawable.family_icon_3_rtax86u;
            } else if (type == FamilyUtil.TYPE_2) {
                return R.drawable.family_icon_2_rtax86u;
            } else if (type == FamilyUtil.TYPE_1) {
                return R.drawable.family_icon_1_rtax86u;
            } else {
                return R.drawable.family_icon_3;
            }
        } else if (AiHomeEngine.getInstance().pendingCount == 3) {
            if (type == FamilyUtil.TYPE_4) {
                return R.drawable.family_icon_4_gt_ax11000pro;
            } else if (type == FamilyUtil.TYPE_3) {
                return R.drawable.family_icon_3;
            } else if (type == FamilyUtil.TYPE_2) {
                return R.drawable.family_icon_2;
            } else if (type == FamilyUtil.TYPE_1) {
                return R.drawable.family_icon_1_gt_ax11000pro;
            } else {
                return R.drawable.family_icon_unbox;
            }
        } else {
            if (type == FamilyUtil.TYPE_4) {
                return R.drawable.family_icon_4;
            } else if (type == FamilyUtil.TYPE_3) {
                return R.drawable.family_icon_3;
            } else if (type == FamilyUtil.TYPE_2) {
                return R.drawable.family_icon_2;
            } else if (type == FamilyUtil.TYPE_1) {
                return R.drawable.family_icon_1;
            } else {
                return R.drawable.family_icon_unbox;
            }
        }
    }

    private void updateInternetStatusRow() {

        int state = FamilyUtil.getGroupState(clientGroup);

        View view = rootView.findViewById(R.id.row_5);
        TextView textView = view.findViewById(R.id.internet_status_text);
        ImageView image = view.findViewById(R.id.internet_status_icon);

        view.setVisibility(View.VISIBLE);
        if (state == FamilyUtil.STATE_ALL) {
            textView.setText(R.string.internet_blocked);
            image.setColorFilter(ContextCompat.getColor(getContext(), R.color.asus3_green));
            return;
        } else if (state == FamilyUtil.STATE_MIXED) {
            view.setVisibility(View.GONE);
            return;
        } else if (state == FamilyUtil.STATE_NONE) {
            textView.setText(R.string.internet_unblocked);
            image.setColorFilter(ContextCompat.getColor(getContext(), R.color.red3));
        }

        if ( clientGroup.isLocked ) {
            view.setVisibility(View.GONE);
        } else {
            if ( clientGroup.isVisible  ) {
                textView.setText(R.string.internet_unblocked);
                image.setColorFilter(ContextCompat.getColor(getContext(), R.color.red3));
            } else {
                textView.setText(R.string.internet_blocked);
                image.setColorFilter(ContextCompat.getColor(getContext(), R.color.asus3_green));
            }
        }
    }

    private void calculateInternetStatus(ASClientGroup clientGroup) {
        // With no cached time, isLocked and groupIcon keep their earlier values and the status is
        // not recomputed.
        if (FamilyUtil.cachedDate == null) {
            return;
        }

        // The schedule slot counts from the start of the week; Date.getDay is 0 on Sunday. For
        // version 1 or higher the slot is a minute of the week: Tuesday 10:30 gives 2×1440 + 10×60
        // + 30 = 3510. For older versions it is an hour of the week: Tuesday 10:30 gives 2×24 + 10
        // = 58.
        Date currentTime = FamilyUtil.cachedDate;
        int hours, minutes;
        if (device.familyTimeVersion >= 1) {
            hours = (currentTime.getDay() * 1440) + (currentTime.getHours() * 60);
            minutes = currentTime.getMinutes();
        }
        else {
            hours = (currentTime.getDay() * 24);
            minutes = currentTime.getHours();
        }

        int currentTimeId = (int) (hours + minutes);

        // Clients with conflicting schedules lock the group. The schedule summary and status are
        // then not computed, and the rows show a conflict instead.
        clientGroup.isLocked = (FamilyUtil.hasConflictingClients(clientGroup.items)) ? true: false;
        if ( clientGroup.isLocked ) {
            return;
        }

        if ( device.familyTimeVersion >= 1 ) {
            // groupIcon holds the summary text built from the first client's schedule, and
            // bindInternetInfoRow displays it. The calculator then sets the group's current status
            // for this time slot.
            clientGroup.groupIcon = FamilyUtil.getScheduleDaySummary((ASClient) clientGroup.items.get(0), getContext(), clientGroup.connectionMode);

            InternetStatusCalculator calculator = new InternetStatusCalculator(getContext());
            calculator.computeStatus(clientGroup, currentTimeId, clientGroup.connectionMode);

        }
        else {
            clientGroup.groupIcon = FamilyUtil.getScheduleDaysText((ASClient) clientGroup.items.get(0), getContext());

            InternetStatusCalculator calculator = new InternetStatusCalculator(getContext());
            calculator.computeV3Status(clientGroup, currentTimeId);
        }
    }

    private void bindInternetInfoRow(View view) {

        view.findViewById(R.id.detail).setVisibility(View.VISIBLE);
        TextView contentView = view.findViewById(R.id.content);
        TextView detailView = view.findViewById(R.id.detail);

        if (device.parentalControlEnabled) {
            if ( clientGroup.isLocked ) {
                view.findViewById(R.id.row_lock_icon).setVisibility(View.VISIBLE);
                detailView.setText(R.string.profile_time_conflict);
            } else {
                view.findViewById(R.id.row_lock_icon).setVisibility(View.GONE);
                detailView.setText(FamilyUtil.getClientStatusText((ASClient) clientGroup.items.get(0), getContext()));

                String sStatus = ((ASClient) clientGroup.items.get(0)).serviceName;
                if ( sStatus.equals("1") && !(clientGroup.groupIcon.equals(getString(R.string.time_state_always_allow))) ) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(clientGroup.groupIcon);
                }
                else {
                    contentView.setVisibility(View.GONE);
                }
            }
        } else {
            contentView.setVisibility(View.GONE);
            view.findViewById(R.id.row_lock_icon).setVisibility(View.GONE);
            detailView.setText(R.string.group_not_available);
        }
    }

    private boolean isBlockFeatureSupported() {
        return device.rewardSupported;
    }

    private void setupActionRows() {
        //block internet
        View view = rootView.findViewById(R.id.row_1);
        AccessibilityUtil.setButtonClassName(view);
        if (isModeTwo) {
            ((ImageView) view.findViewById(R.id.block_icon)).setImageResource(R.drawable.family_parent_block_rtax86u);
        } else if (isModeFour) {
            ((ImageView) view.findViewById(R.id.block_icon)).setImageResource(R.drawable.family_parent_block_gt_ac5300);
        }
        bindMemberHeader(view);
        view.setOnClickListener(clicked -> toggleBlockAccess(clicked));

        //reward
        ImageView widget = rootView.findViewById(R.id.row_1_toggle);
        View layout = rootView.findViewById(R.id.row_reward);

        AccessibilityUtil.setButtonClassName(layout);

        if (isBlockFeatureSupported()) {
            layout.setVisibility(View.VISIBLE);
            if (isModeTwo) {
                widget.setImageResource(R.drawable.but_expand_green_rtax86u);
            } else if (isModeFour) {
                widget.setImageResource(R.drawable.but_expand_green_gt_ac5300);
            }
            layout.setOnClickListener(clicked -> onRewardClicked(clicked));

            if (FamilyUtil.isAlwaysAllowed(clientGroup, getContext()) || clientGroup.isSynced) {
                startCountdown();
                widget.setEnabled(true);
            } else {
                widget.setImageResource(R.drawable.but_parental_expand_gray);
                widget.setEnabled(false);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        //delete member
        view = rootView.findViewById(R.id.row_2);
        AccessibilityUtil.setButtonClassName(view);
        if (isModeTwo) {
            ((ImageView) view.findViewById(R.id.delete_icon)).setImageResource(R.drawable.family_member_delete_rtax86u);
            ((ImageView) view.findViewById(R.id.delete_arrow)).setVisibility(View.GONE);
        } else if (isModeFour) {
            ((ImageView) view.findViewById(R.id.delete_icon)).setImageResource(R.drawable.family_member_delete_gt_ac5300);
            ((ImageView) view.findViewById(R.id.delete_arrow)).setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clientGroup == null) {
                    return;
                }
                // The delete helper confirms with the user. When it is done, this page pops back
                // to the group list, since the member no longer exists.
                FuncDeleteGroup func = new FuncDeleteGroup(getContext(), clientGroup);
                func.setDoneCallback(new FuncDeleteGroup.Callback() {
                    @Override
                    public void onDone() {
                        navigateBack();
                    }
                });
                func.showConfirmDialog();
            }
        });
    }

    private void setupAppBarAnimation() {
        // Sets the header icon from the member type, then tints it as the app bar moves. Each time
        // it starts collapsing or expanding, a new 500 ms animator blends a multiply filter
        // between white (no visible tint) and a half-transparent gray. The collapsed header title
        // is hidden while collapsing.
        final ImageView iconView = rootView.findViewById(R.id.main_header_image);
        iconView.setImageResource(getMemberIconRes(FamilyUtil.typeFromCode(clientGroup.groupId)));

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);
        final View headerTitle = rootView.findViewById(R.id.header_title);
        appBarLayout.addOnOffsetChangedListener(new appBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                ValueAnimator animator = new ValueAnimator();

                if(state == State.COLLAPSING) {
                    animator.setIntValues(Color.rgb(255, 255, 255), Color.argb(128, 104, 104, 92));
                    headerTitle.setVisibility(View.GONE);
                } else if (state == State.EXPANDING){
                    animator.setIntValues(Color.argb(128, 104, 104, 92), Color.rgb(255, 255, 255));
                    headerTitle.setVisibility(View.VISIBLE);
                }

                animator.setEvaluator(new ArgbEvaluator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        iconView.setColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                    }
                });
                animator.setDuration(500);
                animator.start();
            }
        });
    }

    private void setupDualWanRow() {
        // The dual-WAN content row is shown only when FamilyUtil.isDeviceBlocked(device) is true;
        // otherwise it is hidden. The detail line is chosen in order: "not available" if the
        // needed filter is off, then a conflict when the group isEnabled, else the type name. "
        // (disabled)" is added to the type name when the group is hidden.
        View view = rootView.findViewById(R.id.row_4);

        if (FamilyUtil.isDeviceBlocked(device)) {

            ((TextView) view.findViewById(R.id.title)).setText(R.string.dual_wan_gateway_mode_title);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.dual_wan_setup);

            if (FamilyUtil.isDeviceRestricted(device) && device.contentBlockEnabled == false) {

                view.findViewById(R.id.row_lock_icon).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.detail)).setText(R.string.group_not_available);
            }
            else if (FamilyUtil.isContentArkSupported(device) && device.contentArkEnabled == false) {
                view.findViewById(R.id.row_lock_icon).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.detail)).setText(R.string.group_not_available);
            }
            else if (clientGroup.isEnabled) {
                view.findViewById(R.id.row_lock_icon).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.detail)).setText(R.string.profile_time_conflict);
            }
            else {
                view.findViewById(R.id.row_lock_icon).setVisibility(View.GONE);

                String sType = getString(FamilyUtil.getTypeNameRes(clientGroup.groupId));
                if (clientGroup.isHidden) {
                    sType += (" ("+getString(R.string.content_block_disable)+")");
                }

                ((TextView) view.findViewById(R.id.detail)).setText(sType);
            }

            final ASClientGroup thisClientGroup = clientGroup;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The dual-WAN check can refuse and show its own message, in which case the
                    // click does nothing more. A conflicting group must confirm first, and option
                    // 2 then opens content blocking.
                    boolean result = new DualWanModeCheck().checkAllowed(getContext(), getString(R.string.dual_wan_gateway_mode_title));
                    if (result == false) {
                        return;
                    }

                    if ( thisClientGroup.isEnabled ) {
                        showConfirmDialog(2);
                    } else {
                        openContentBlock();
                    }
                }
            });
            return;
        }

        view.setVisibility(View.GONE);
    }

    private void setupDeviceRow() {

        View view = rootView.findViewById(R.id.row_3);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.family_device);
        ((TextView) view.findViewById(R.id.detail)).setText(String.valueOf(clientGroup.items.size()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = FamilyDeviceSelectedFragment.newInstance();
                Bundle bundle = new Bundle();

                bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_2);
                bundle.putInt("member_index", memberIndex);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_above_bottom_bar, fragment, "FamilyDeviceSelectedFragment")
                        .addToBackStack("family_member")
                        .commitAllowingStateLoss();
            }
        });
    }

    private void setupPhoto() {
        // The avatar background is tinted with the member type's color. A saved photo is used only
        // when the group has a URI and the file at its path exists. The photo is then shown at the
        // fixed avatar size, centered. Otherwise the type's default icon is shown. The settings
        // button opens the photo and rename menu.
        if (isModeTwo) {
            avatarImage = rootView.findViewById(R.id.main_header_avatar);
        }
        avatarImage = rootView.findViewById(R.id.main_header_avatar);
        avatarImage.setColorFilter(FamilyUtil.getTypeColor(FamilyUtil.typeFromCode(clientGroup.groupId)), PorterDuff.Mode.SRC_ATOP);

        photoView = rootView.findViewById(R.id.main_header_photo);

        Uri photoFile = clientGroup.getUri();
        Bitmap bitmap = null;
        if (photoFile != null && new File(photoFile.getPath()).exists()) {
            bitmap = ImageUtils.loadScaledBitmap(getContext(), FileUtils.getFileUri(getContext(), photoFile), photoPicker.getCropSize());
        }

        if (bitmap != null) {
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.photo_avatar_size);
            FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            photoView.setLayoutParams(layoutParams);
            photoView.setImageBitmap(bitmap);
        } else {
            int type = FamilyUtil.typeFromCode(clientGroup.groupId);
            photoView.setImageResource(FamilyUtil.getTypeIconRes(type));
        }

        ImageButton settingButton = rootView.findViewById(R.id.setting_button);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptionsDialog();
            }
        });
    }

    private void setupSafeBrowsingRow() {
        // Hidden when the family feature is off. For a group whose clients have different device
        // notes, it shows a conflict with a lock icon. Otherwise it maps the synced description to
        // a mode label.
        View view = rootView.findViewById(R.id.row_7);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.safe_browsing);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.safebrowsing_setting);
        TextView detailText = view.findViewById(R.id.detail);

        if (FamilyUtil.isFamilyFeatureEnabled() == false) {
            view.setVisibility(View.GONE);
            return;
        }

        if (clientGroup.isSelectedGroup) {
            detailText.setText(R.string.profile_time_conflict);
            view.findViewById(R.id.row_lock_icon).setVisibility(View.VISIBLE);
        } else {
            int resId = SafeBrowsingFragment.getModeLabelRes(clientGroup.description);
            detailText.setText(resId);
        }

        view.setOnClickListener(clicked -> onSafeBrowsingClicked(clicked));
    }

    private void onSafeBrowsingClicked(View view) {
        // With mixed notes, opening safe browsing needs the user to confirm (option 3).
        if (clientGroup.isSelectedGroup) {
            showConfirmDialog(3);
        } else {
            openSafeBrowsing();
        }
    }

    private void setupBlockRow() {
        // Internet control row. A locked group, one with conflicting schedules, must confirm
        // (option 1) before the time settings open.
        View view = rootView.findViewById(R.id.row_6);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.profile_internet_control);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.family_balance);

        bindInternetInfoRow(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clientGroup.isLocked) {
                    showConfirmDialog(1);
                } else {
                    openTimeSettings();
                }
            }
        });
    }

    private void setupTrafficRowA() {
        // Sets up the row_b toggle, which expands the top-apps list. It is hidden when traffic is
        // unsupported. It starts collapsed with a down arrow and a collapsed accessibility state,
        // and it stores the list, card and empty views for later refreshes.
        View view = rootView.findViewById(R.id.row_b);

        if (isTrafficSupported == false) {
            view.setVisibility(View.GONE);
            return;
        }

        ImageView widget = view.findViewById(R.id.expand_indicator);
        primaryListLayout = rootView.findViewById(R.id.close_content_a);
        cardView = rootView.findViewById(R.id.barChart_card_view);
        primaryEmptyView = rootView.findViewById(R.id.empty_view);
        DashedLinesView dashedLine = rootView.findViewById(R.id.dashed_line_a);
        dashedLine.configure(5, 0, 65);

        view.findViewById(R.id.row_summary).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.traffic_last_label);
        widget.setImageResource(R.drawable.triangle_down);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.family_traffic);

        AccessibilityUtil.setToggleDescription(widget, false);

        view.setOnClickListener(v -> onPrimaryToggleClicked(view, v));
    }

    private void onPrimaryToggleClicked(View view, View it) {
        togglePrimaryList(view);
    }

    private void setupTrafficRowB() {
        // Same as the row_b setup, but for row_c, which expands the usage-time list and shows four
        // even dashed lines.
        View view = rootView.findViewById(R.id.row_c);

        if (isTrafficSupported == false) {
            view.setVisibility(View.GONE);
            return;
        }

        ImageView widget = view.findViewById(R.id.expand_indicator);
        secondaryListLayout = rootView.findViewById(R.id.close_content_b);
        secondaryEmptyView = rootView.findViewById(R.id.empty_view_2);
        DashedLinesView dashedLine = rootView.findViewById(R.id.dashed_line_b);
        dashedLine.setEvenLines(4);

        view.findViewById(R.id.row_summary).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.traffic_all_label);
        widget.setImageResource(R.drawable.triangle_down);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.family_traffic_all);

        AccessibilityUtil.setToggleDescription(widget, false);

        view.setOnClickListener(v -> onSecondaryToggleClicked(view, v));

    }

    private void onSecondaryToggleClicked(View view, View it) {
        toggleSecondaryList(view);
    }

    private void setupHorizontalChart() {
        // Configures the top-apps bar chart with no zoom, legend, axes, grid or description, and
        // uses a custom renderer. The offsets are in dp converted to pixels: 0 left, 12 top, 8
        // right, 13 bottom. The X range runs from -0.5 to topAppCount - 0.5, so bars 0 to
        // topAppCount-1 sit centered; with a count of 5 the range is -0.5 to 4.5.
        barChartLayout = rootView.findViewById(R.id.traffic_bar_container);
        horizontalChart = rootView.findViewById(R.id.traffic_top_5);
        if (horizontalChart == null) {
            return;
        }

        horizontalChart.setScaleMinima(1, 1);
        horizontalChart.setScaleXEnabled(false);
        horizontalChart.setScaleYEnabled(false);
        horizontalChart.getLegend().setEnabled(false);
        horizontalChart.setNoDataText("");

        horizontalChart.getXAxis().setGranularityEnabled(false);
        horizontalChart.getXAxis().setDrawGridLines(false);
        horizontalChart.getXAxis().setEnabled(false);

        horizontalChart.getAxisLeft().setStartAtZero(true);
        horizontalChart.getAxisLeft().setAxisMinimum(0f);
        horizontalChart.getAxisLeft().setGranularityEnabled(false);
        horizontalChart.getAxisLeft().setDrawGridLines(false);
        horizontalChart.getAxisLeft().setEnabled(false);

        horizontalChart.getAxisRight().setAxisMinimum(0f);
        horizontalChart.getAxisRight().setGranularityEnabled(false);
        horizontalChart.getAxisRight().setDrawGridLines(false);
        horizontalChart.getAxisRight().setEnabled(false);

        horizontalChart.setDrawGridBackground(false);
        Description comment = new Description();
        comment.setText("");
        horizontalChart.setDescription(comment);
        horizontalChart.setNoDataText("");
        horizontalChart.setMaxVisibleValueCount(50);
        horizontalChart.setDrawBarShadow(false);

        horizontalChart.setRenderer(new Top5HorizontalBarChartRenderer(
                horizontalChart,
                horizontalChart.getAnimator(),
                horizontalChart.getViewPortHandler()));

        // add padding for top 5 chart
        final float density = getResources().getDisplayMetrics().density;
        horizontalChart.setViewPortOffsets(0, 12*density, 8*density, 13*density);

        // reformat X axis
        XAxis xAxis = horizontalChart.getXAxis();
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(TrafficStatistic.topAppCount - 0.5f);
    }

    private void setupBarChart() {
        // Configures the usage-time chart: no zoom, gray bottom X labels, hidden Y axes starting
        // at 0, no grid.
        barChart = rootView.findViewById(R.id.traffic_chart);
        if (barChart == null) {
            return;
        }

        barChart.setScaleMinima(1, 1);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setNoDataText("");

        barChart.getXAxis().setGranularityEnabled(true);
        int colorId = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.grey400);
        barChart.getXAxis().setTextColor(colorId);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setEnabled(true);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        barChart.getAxisLeft().setAxisMinimum(0);
        barChart.getAxisLeft().setGranularityEnabled(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setEnabled(false);

        barChart.getAxisRight().setAxisMinimum(0);
        barChart.getAxisRight().setGranularityEnabled(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setEnabled(false);

        barChart.setDrawGridBackground(false);
        Description comment = new Description();
        comment.setText("");
        barChart.setDescription(comment);
        barChart.setNoDataText("");
        barChart.setMaxVisibleValueCount(50);
        barChart.setDrawBarShadow(false);

        // label the X axis with the usage times
        XAxis midAxis = barChart.getXAxis();
        // The X axis spans -1 to 7 in steps of 1. Only positions 1, 3 and 5 get the 9 AM, 1 PM and
        // 5 PM labels; every other step gets an empty string.
        midAxis.setGranularity(1);
        midAxis.setAxisMaximum(7);
        midAxis.setAxisMinimum(-1);
        midAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = (int) value;
                if (i == 1) {
                    return getResources().getString(R.string.traffic_usage_9am);
                } else if (i == 3) {
                    return getResources().getString(R.string.traffic_usage_1pm);
                } else if (i== 5) {
                    return getResources().getString(R.string.traffic_usage_5pm);
                } else {
                    return "";
                }
            }
        });

    }

    private void onRewardClicked(View view) {
        showRewardDialog();
    }

    private void submitEnableRequest(DialogInterface dialog, int which) {
        // Shows the progress dialog first; updateUI closes it after the request chain ends. The
        // device is sent {"enable": "1"}. Its commit is kept in enableCommit so updateUI can
        // follow it up. If building the JSON throws, the exception is only printed and no commit
        // is stored.
        try {
            showProgressDialog();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enable", "1");
            enableCommit = device.setTrafficAnalyzer(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOptionSelected(int option, DialogInterface dialog, int which) {
        // Option codes come from showConfirmDialog: 1 opens time settings, 2 content blocking, 3
        // safe browsing. Any other code does nothing.
        if (option == 1) {
            openTimeSettings();
        } else if (option == 2) {
            openContentBlock();
        } else if (option == 3) {
            openSafeBrowsing();
        }
    }

    private void openContentBlock() {
        // Opens content blocking in role 1 for this member. The content-ark page is used when the
        // device supports it; otherwise the standard page opens.
        Bundle bundle = new Bundle();
        Fragment fragment;

        bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_1);
        bundle.putInt("member_index", memberIndex);
        if (FamilyUtil.isContentArkSupported(device)) {
            fragment = FamilyContentBlockArkFragment.newInstance();
        }
        else {
            fragment = FamilyContentBlockFragment.newInstance();
        }
        fragment.setArguments(bundle);
        // Over the profile, in the layer its other pages open in: AppUtil.showFragment's layer
        // (frame_main_content, the settings pages') lies under the profile's (container).
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_above_bottom_bar, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showRewardDialog(){
        // Removes any reward dialog already shown under the same tag before showing a new one, so
        // only one is ever open. When the user finishes, the reward fields are refilled from the
        // clients and the countdown restarts.
        Bundle bundle = new Bundle();
        bundle.putInt("member_index", memberIndex);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(RewardDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        RewardDialogFragment dialogFragment = RewardDialogFragment.newInstance();
        dialogFragment.setArguments(bundle);

        dialogFragment.show(ft, RewardDialogFragment.class.getName());
        dialogFragment.setCallback(new RewardDialogFragment.Callback() {
            @Override
            public void onDone() {
                // fetch all data
                new RewardData().fillGroupFromClients(clientGroup);

                // start countdown
                startCountdown();
            }
        });
    }

    private void openTimeSettings() {
        // Chooses the schedule page by the device's family time version. Version 1 or higher uses
        // the minute-based page; older versions use the hour-based page. Both get role 1 and this
        // member's index.
        Fragment fragment;
        Bundle bundle = new Bundle();

        if(device.familyTimeVersion >= 1) {
            fragment = FamilyTimeV3Fragment.newInstance();

            bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_1);
            bundle.putInt("member_index", memberIndex);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_above_bottom_bar, fragment, "FamilyTimeV3Fragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        else {
            fragment = FamilyTimeFragment.newInstance();

            bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_1);
            bundle.putInt("member_index", memberIndex);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_above_bottom_bar, fragment, "FamilyTimeFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    private void showGroupNameDialog() {
        // Any dialog already tagged "dialog" is removed first. On confirm, the subtitle re-reads
        // clientGroup.groupName, so it shows whatever name the group holds after the dialog.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        FamilyGroupNameDialog dialog = new FamilyGroupNameDialog();
        dialog.findGroupByName(clientGroup.groupName);
        dialog.setListener(new FamilyGroupNameDialog.ButtonEventListener() {
            @Override
            public void onCancelled(DialogFragment dialog) {
                // do nothing
            }

            @Override
            public void onNameConfirmed(DialogFragment dialog, String name) {

                if (clientGroup == null) {
                    return;
                }

                TextView titleView = rootView.findViewById(R.id.sub_title);
                titleView.setText(clientGroup.groupName);
            }
        });
        dialog.show(ft, "dialog");
    }

    private void showMoreOptionsDialog() {
        CharSequence[] options = new CharSequence[] {
                getString(R.string.take_photo),
                getString(R.string.choose_from_albums),
                getString(R.string.rename)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.photo_edit);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index matches the option order: 0 camera, 1 gallery, 2 rename.
                switch (which) {
                    case 0:
                        photoPicker.startCamera();
                        break;

                    case 1:
                        photoPicker.startGallery();
                        break;

                    case 2:
                        showGroupNameDialog();
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoPicker.startCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK  && requestCode == 3) {
            Uri uri = photoPicker.getOutputUri();
            try {
                // A missing file only prints the error. The old photo is still deleted and the new
                // URI is still saved afterwards.
                Bitmap cropped = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(uri));
                int size = photoPicker.getCropSize();
                cropped = ImageUtils.resizeBitmap(cropped, size, size);
                if (cropped != null) {
                    photoView.setImageBitmap(cropped);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Uri oldPhoto = clientGroup.getUri();
            if (oldPhoto != null) {
                photoPicker.deleteFile(oldPhoto);
            }

            // set new photo
            clientGroup.setIconPath(uri.getPath().toString());

            // Save the picture uri to sharedPreference
            String prefName = device.macAddress + "_" + clientGroup.groupName + "_photo";

            SharedPreferences preferences = getContext().getSharedPreferences("FamilyMembers", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(prefName, uri.toString());
            editor.commit();
        }

        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean navigateBack() {

        FragmentManager fm = getActivity().getSupportFragmentManager();

        int fragmentCount = fm.getBackStackEntryCount();
        for (int i=0; i<fragmentCount; i++) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (entry.getName() == null) {
                break;
            }

            if (entry.getName().equals(FamilyGroupListFragment.class.getName())) {
                fm.popBackStack(FamilyGroupListFragment.class.getName(), 1);
                return true;
            }
        }

        return super.navigateBack();
    }


    /* -- Traffic analyzer -- */

    private void togglePrimaryList(View view){
        // While the analyzer is off, a click asks to enable it instead of expanding the list.
        if (! device.trafficAnalyzerEnabled) {
            showEnableDialog();
            return;
        }

        // Toggles between shown and hidden, swapping the arrow, then updates the accessibility
        // description from the resulting visibility.
        if (primaryListLayout.getVisibility() == View.VISIBLE) {
            primaryListLayout.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.expand_indicator)).setImageResource(R.drawable.triangle_down);
        }
        else if (primaryListLayout.getVisibility() == View.GONE) {
            primaryListLayout.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.expand_indicator)).setImageResource(R.drawable.triangle_up);
        }

        AccessibilityUtil.setToggleDescription(view.findViewById(R.id.expand_indicator), (primaryListLayout.getVisibility() == View.VISIBLE));
    }

    private void toggleSecondaryList(View view){
        if (! device.trafficAnalyzerEnabled) {
            showEnableDialog();
            return;
        }

        if (secondaryListLayout.getVisibility() == View.VISIBLE) {
            secondaryListLayout.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.expand_indicator)).setImageResource(R.drawable.triangle_down);
        }
        else if (secondaryListLayout.getVisibility() == View.GONE) {
            secondaryListLayout.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.expand_indicator)).setImageResource(R.drawable.triangle_up);
        }

        AccessibilityUtil.setToggleDescription(view.findViewById(R.id.expand_indicator), (secondaryListLayout.getVisibility() == View.VISIBLE));
    }

    private void openSafeBrowsing () {
        Fragment fragment = SafeBrowsingFragment.newInstance();
        Bundle bundle = new Bundle();

        bundle.putInt("member_index", memberIndex);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_above_bottom_bar, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void startCountdown() {

        if (! isBlockFeatureSupported()) {
            return;
        }

        final TextView countdownText = rootView.findViewById(R.id.expired_timer);
        final ImageView widget = rootView.findViewById(R.id.row_1_toggle);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (clientGroup.isSynced == false) {
            refreshStatusText();
            return;
        }
        widget.setImageResource(R.drawable.but_parental_expand);
        long millisInFuture = clientGroup.createdTime * 1000L; // convert to millisecond
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisecondRemaining) {
                long currentTime = System.currentTimeMillis() / 1000; // convert to second
                clientGroup.createdTime = clientGroup.updatedTime - currentTime;
                if (clientGroup.createdTime > 0) {
                    countdownText.setText(RewardData.formatDuration(clientGroup.createdTime));
                } else {
                    refreshStatusText();
                }
            }
            public void onFinish() {
                refreshStatusText();
            }
        }.start();
    }

    private void refreshTrafficBars() {
        // Clears the old app rows and lets TrafficStatistic rebuild them into the container,
        // returning the chart data sets. The chart's accessibility description is built from the
        // same data sets. An empty or null result switches to the empty view.
        if (barChartLayout != null && barChartLayout.getChildCount() > 0) {
            barChartLayout.removeAllViews();
        }

        // get top app usage from traffic data
        ArrayList datasets = trafficStatistic.loadTopAppsChart(barChartLayout);

        // clear bars and update layout
        horizontalChart.clear();
        horizontalChart.setContentDescription(trafficStatistic.buildAppUsageSummary(datasets));

        if (datasets != null && datasets.size() > 0) {
            BarData barData = new BarData(datasets);
            barData.setValueFormatter(new TrafficStatistic.MyAppValueFormatter());
            barData.setBarWidth(0.3f);
            horizontalChart.setData(barData);
            horizontalChart.notifyDataSetChanged();
            showChartView();

        } else {    // no chart data
            showEmptyChart();
        }
    }

    private void refreshBarChart() {
        // Fills the usage-time chart from TrafficStatistic. With no data sets, it shows the empty
        // view and leaves the chart cleared. Otherwise it sets wide bars, an accessibility summary
        // and the visible state.
        ArrayList datasets = trafficStatistic.loadUsageTimeChart();

        if (datasets == null || datasets.size() == 0) {
            showSecondaryEmpty();
            return;
        }

        BarData data = new BarData(datasets);

        data.setValueFormatter(new TrafficStatistic.MyAppValueFormatter3());
        data.setBarWidth(1.5f);
        barChart.setData(data);

        barChart.setContentDescription(trafficStatistic.buildDataSetSummary(datasets));
        barChart.notifyDataSetChanged();
        showPrimaryChart();
    }

    private void refreshCharts() {

        if (clientGroup == null || AiHomeEngine.getInstance().currentDevice == null || isTrafficSupported == false) {
            return;
        }

        int status = trafficStatistic.updateTraffic();
        if (status == 0) {
            showSecondaryEmpty();
            showEmptyChart();
        } else if (status == 1) {
            showLastUpdateTime();
            refreshBarChart();
            refreshTrafficBars();
        }
    }

    private void showLastUpdateTime() {
        // Both traffic rows show the same last update time. The stored timestamp is in seconds and
        // is multiplied by 1000 before it is formatted. The time is hidden when the analyzer is
        // off.
        View primaryRow = rootView.findViewById(R.id.row_b);
        View secondaryRow = rootView.findViewById(R.id.row_c);

        if (device.trafficAnalyzerEnabled && isTrafficSupported) {
            primaryRow.findViewById(R.id.content).setVisibility(View.VISIBLE);
            secondaryRow.findViewById(R.id.content).setVisibility(View.VISIBLE);

            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
            String sTimePrefix;

            sTimePrefix = getContext().getString(R.string.traffic_update_time) + ": ";
            String sTime = sdf.format(trafficStatistic.getLastTimestamp() * 1000L) ;

            ((TextView) primaryRow.findViewById(R.id.content)).setText(sTimePrefix + sTime);
            ((TextView) secondaryRow.findViewById(R.id.content)).setText(sTimePrefix + sTime);
        } else {

            primaryRow.findViewById(R.id.content).setVisibility(View.GONE);
            secondaryRow.findViewById(R.id.content).setVisibility(View.GONE);
        }
    }

    private void refreshStatusText() {
        // Resets the countdown text to its default. The toggle is enabled only while the group is
        // always allowed, using the variant image for the current mode; otherwise it is gray and
        // disabled.
        TextView statusText = rootView.findViewById(R.id.expired_timer);
        final ImageView widget = rootView.findViewById(R.id.row_1_toggle);
        statusText.setText(R.string.resume_default);

        if (FamilyUtil.isAlwaysAllowed(clientGroup, getContext())) {
            if (isModeTwo) {
                widget.setImageResource(R.drawable.but_expand_green_rtax86u);
            } else if (isModeFour) {
                widget.setImageResource(R.drawable.but_expand_green_gt_ac5300);
            } else {
                widget.setImageResource(R.drawable.but_parental_check);
            }
            widget.setEnabled(true);
        } else {
            widget.setImageResource(R.drawable.but_parental_expand_gray);
            widget.setEnabled(false);
        }

    }
    private void sendGroupSetting(ASClientGroup group, int value) {
        // Sends one reward value for every client, keyed by the client's uuid, so the whole group
        // changes together. A group with no item list sends nothing. JSON errors are ignored and
        // whatever was built is still sent.
        if (group.items == null) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            for (ASClient client : (List<ASClient>) group.items) {
                json.put(client.uuid, String.valueOf(value));
            }
        }
        catch (Exception ignored) {}

        AiHomeEngine.getInstance().currentDevice.setRewardTime(json);
    }

    private void showBlockOptionDialog() {
        // For a group with some clients blocked. Confirm blocks the whole group; cancel only
        // refreshes the group's schedule state. Any earlier dialog with the same tag is removed
        // first.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("BlockOptionDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        BlockOptionDialog dialog = BlockOptionDialog.newInstance();
        dialog.setCallback(new BlockOptionDialog.Callback() {
            @Override
            public void onConfirm() {
                blockAccess.setClientGroup(clientGroup);
                blockAccess.requestBlock(null);
            }

            @Override
            public void onCancel() {
                blockAccess.updateGroupSchedule(clientGroup);
            }
        });

        dialog.show(ft, "BlockOptionDialog");
    }

    private void toggleBlockAccess(View view) {

        // if group is empty
        if (clientGroup == null) {
            return;
        }

        int state = FamilyUtil.getGroupState(clientGroup);
        if (state == FamilyUtil.STATE_ALL) {

            blockAccess.updateGroupSchedule(clientGroup);
        } else if (state == FamilyUtil.STATE_NONE) {

            if (clientGroup.isSynced) {
                confirmUnblock(clientGroup);
            } else {
                blockAccess.setClientGroup(clientGroup);
                blockAccess.requestBlock(null);
            }
        } else {

            // mixed
            showBlockOptionDialog();
        }

        blockAccess.setCallBack(new BlockInternetAccess.CallBack() {
            @Override
            public void onResult(int result) {
                calculateInternetStatus(clientGroup);
                bindMemberHeader(view);
                startCountdown();

                View row = rootView.findViewById(R.id.row_6);
                bindInternetInfoRow(row);
                updateInternetStatusRow();
            }
        });
    }

    private void confirmUnblock(ASClientGroup group) {
        // On OK, the group's reward value is reset to 0 and its synced flag cleared, and then the
        // block is requested. The countdown then sees an unsynced group and only resets its text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wizard_notification);
        builder.setMessage(R.string.time_state_change);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendGroupSetting(group, 0);
                group.isSynced = false;

                blockAccess.setClientGroup(group);
                blockAccess.requestBlock(null);
            }
        });
        builder.setNegativeButton(R.string.value_Cancel, null);
        builder.show();
    }

    private void showEnableDialog() {
        // Asks before enabling the traffic analyzer; OK sends the request through
        // submitEnableRequest.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.traffic_enable_dialog_title);
        builder.setMessage(R.string.traffic_enable_dialog_message);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> submitEnableRequest(dialog, which));
        builder.setNegativeButton(R.string.value_Cancel , null);
        builder.show();
    }

    private void showConfirmDialog( int option) {
        // Shows one notice for every option; OK passes the option code on to onOptionSelected.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wizard_notification);
        builder.setMessage(R.string.wizard_unbox_detect_override_desc);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> onOptionSelected(option, dialog, which));
        builder.setNegativeButton(R.string.value_Cancel , null);
        builder.show();
    }

    private void showChartView() {
        // Shows the top-apps chart and hides its empty view. The null checks keep it harmless
        // before setup or when traffic is unsupported.
        if (horizontalChart != null) {
            horizontalChart.setVisibility(View.VISIBLE);
        }
        if (primaryEmptyView != null) {
            primaryEmptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyChart() {
        // Removes the app rows, hides the top-apps chart and shows its empty view.
        if (barChartLayout != null) {
            barChartLayout.removeAllViews();
        }
        if (horizontalChart != null) {
            horizontalChart.setVisibility(View.GONE);
        }
        if (primaryEmptyView != null) {
            primaryEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showSecondaryEmpty() {
        // Clears the usage-time chart, hides it from accessibility services and shows its empty
        // view.
        if (barChart != null) {
            barChart.clear();
            barChart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (secondaryEmptyView != null) {
            secondaryEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showPrimaryChart() {
        // Reverses showSecondaryEmpty: hides the usage-time empty view and makes the chart
        // reachable by accessibility services again.
        if (secondaryEmptyView != null) {
            secondaryEmptyView.setVisibility(View.GONE);
        }
        if (barChart != null) {
            barChart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
