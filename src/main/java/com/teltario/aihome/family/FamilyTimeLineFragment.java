package com.teltario.aihome.family;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.scheduleTime.TimeCard;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.settings.DayNameGetter;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;
import java.util.Map;

/**
 * Read-only weekly timeline for one family member, or for the router when the role is ROLE_3.
 * Arguments must be set before the view is created, and they must hold the role, "member_index",
 * the member name and the gender.
 */
public class FamilyTimeLineFragment extends ToolbarFragment implements View.OnClickListener{

    private View rootView;
    private int memberIndex;
    private String memberName;
    private String gender;
    private int scheduleMode;

    private ASDevice device;
    private ASClientGroup clientGroup;
    private Map scheduleMap;

    private TimeCard[] timeCards;

    private FuncRouterTime routerTime = null;

    private BlockInternetAccess blockAccess;

    private Handler timerHandler;

    public FamilyTimeLineFragment(){
        // This Handler has no Looper argument, so it binds to the thread that constructs the
        // fragment. Each message updates the router clock and schedules the next one.
        timerHandler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    View filed = rootView.findViewById(R.id.routerTime);
                    TextView txtTime = filed.findViewById(R.id.txt_hour_time);
                    txtTime.setText(routerTime.getAdjustedTime());
                    // This re-posts itself once a second, so the loop keeps running for as long as
                    // the text update succeeds.
                    sendMessageDelayed(obtainMessage(1), 1000);
                } catch (Exception e) {
                    // Any failure hides the router time row. No new message is sent, so the loop
                    // stops here.
                    rootView.findViewById(R.id.routerTime).setVisibility(View.GONE);
                }
            }
        };
    }

    public static FamilyTimeLineFragment newInstance() {
        FamilyTimeLineFragment fragment = new FamilyTimeLineFragment();

        return fragment;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnUnblock){
            // The outcome arrives through the callback below, which refreshes the blocked panel.
            blockAccess.updateGroupSchedule(clientGroup);
            blockAccess.setCallBack(new BlockInternetAccess.CallBack (){
                @Override
                public void onResult(int result) {
                    updateBlockState();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_family_timeline, container, false);

        device =  AiHomeEngine.getInstance().currentDevice;
        // "member_index" is used only in ROLE_1, as an index into device.clientGroups.
        memberIndex = getArguments().getInt("member_index");
        memberName = getArguments().getString(ParentalAddFragment.blockTimeKey);
        gender = getArguments().getString(ParentalAddFragment.scheduleTimeModeKey);
        blockAccess = new BlockInternetAccess(getContext());
        routerTime = new FuncRouterTime((BaseActivity) getActivity());

        scheduleMode = getArguments().getInt(FamilyUtil.familyModeKey);
        // Only ROLE_1 loads a client group. ROLE_2 shows member info without one. ROLE_3 swaps the
        // member header for the router time row.
        if(scheduleMode == FamilyUtil.ROLE_1){
            clientGroup = (ASClientGroup) device.clientGroups.get(memberIndex);
            bindMemberInfo();
        }else if(scheduleMode == FamilyUtil.ROLE_2 ){
            bindMemberInfo();
        }else if(scheduleMode == FamilyUtil.ROLE_3 ){
            rootView.findViewById(R.id.familyInfoLayout).setVisibility(View.GONE);
            // A failure in router time setup is only logged, so the weekly timeline is still
            // built.
            try{
                boolean canAccess = routerTime.hasTimeDiff();
                setupRouterControls(canAccess);

                startTimer();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // gender must be non-null, because setupTitle calls equals on it.
        setupTitle();

        ViewGroup parent = (LinearLayout) rootView.findViewById(R.id.timelineParent);
        timeCards = new TimeCard[7];

        // This must run before the loop below, which reads one schedule list per day from
        // scheduleMap.
        loadSchedules();
        if(scheduleMode == FamilyUtil.ROLE_1){
            // clientGroup is set only in ROLE_1. In other roles updateBlockState would return
            // immediately.
            updateBlockState();
        }

        // Day indexes 0 to 6 serve both as DayNameGetter input and as scheduleMap keys. A day with
        // no entry passes null to setScheduleData.
        for(int i =0;i<7 ;i++) {
            // init
            TimeCard targetcard = new TimeCard(getContext());
            targetcard.setArrowVisible(false);
            parent.addView(targetcard);
            // The params are read after addView, so they are the LinearLayout's margin params. The
            // gap of 20 is in pixels.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) targetcard.getLayoutParams();
            param.setMargins(0, 0, 0, 20);
            timeCards[i] = targetcard;

            targetcard.setDay(DayNameGetter.getDayName(getContext(), i));
            targetcard.setScheduleData((List) scheduleMap.get(i));
        }
        return rootView;
    }

    private void loadSchedules(){
        scheduleMap = TimeIntervalUtil.parseSchedulesByDay(memberName);
    }

    /**
     * The target fragment's arguments are replaced by a bundle holding only the member name, so
     * any other arguments it had are dropped.
     */
    private void popBackWithArgs(){
        FragmentManager fm = (FragmentManager) getActivity().getSupportFragmentManager();
        Fragment source = (Fragment) fm.findFragmentByTag("FamilyTimeV3Fragment");
        if (source != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ParentalAddFragment.blockTimeKey, memberName);
            source.setArguments(bundle);
        }
        fm.popBackStack();
    }

    /**
     * Binds member info and other data to UI
     */
    private void bindMemberInfo(){
        setupCloseButton();
        // TYPE_3 stays in effect for roles other than ROLE_1 and ROLE_2.
        int type = FamilyUtil.TYPE_3;
        if(scheduleMode == FamilyUtil.ROLE_1 ){
            type = FamilyUtil.typeFromCode(clientGroup.groupId);
        }else if(scheduleMode == FamilyUtil.ROLE_2 ){
            type = FamilyUtil.TYPE_8;
        }

        ImageView icon = rootView.findViewById(R.id.icon);
        icon.setImageResource(FamilyUtil.getTypeIconRes(type));

        TextView nametext = rootView.findViewById(R.id.nameText);
        String name = FamilyUtil.getTypeName(getContext(), type);
        nametext.setText(name);

        TextView subText = rootView.findViewById(R.id.subNameText);
        String subName = FamilyUtil.getTypeLabel(getContext(), type);
        // getTypeDescription must not return null. An empty description hides the subtitle.
        if(subName.length()>0) {
            subText.setText(subName);
        }else {
            subText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the close button
     */
    private void setupCloseButton(){
        ImageView disableIcon = rootView.findViewById(R.id.blocking_title_icon_disable);
        disableIcon.setImageResource(R.drawable.ic_close);
        disableIcon.setContentDescription(getString(R.string.access_label_close_timeline_view));
        disableIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    /**
     * Sets up router controls
     * @param canAccess Whether the router time entry is clickable
     */
    private void setupRouterControls(boolean canAccess) {
        // Router control view
        rootView.findViewById(R.id.routerTime).setVisibility(View.VISIBLE);

        View routerControl = rootView.findViewById(R.id.routerTime);
        ImageView btnRouter = routerControl.findViewById(R.id.btnRouterTime);
        btnRouter.setVisibility(canAccess ? View.VISIBLE : View.GONE);
        // The row gets a click listener only when the router time is editable.
        if(canAccess){
            routerControl.setOnClickListener(view -> onRouterTimeClick(view));
        }

        // Close control view
        ImageButton imgClose = routerControl.findViewById(R.id.routerClose);
        imgClose.setImageResource(R.drawable.ic_close);
        imgClose.setVisibility(View.VISIBLE);
        imgClose.setContentDescription(getString(R.string.btn_close));
        imgClose.setOnClickListener(view -> onCloseClick(view));
    }

    /**
     * Sets up the timeline title
     */
    private void setupTitle(){
        TextView titleView = rootView.findViewById(R.id.title);
        int titleColor = FamilyUtil.getSideColor(getContext(), gender);
        titleView.setTextColor(titleColor);

        // Any gender value other than "M" gets the w title.
        int resId = gender.equals("M") ? R.string.block_member_timeline_mtitle : R.string.block_member_timeline_wtitle;
        titleView.setText(resId);
    }

    /**
     * Handles router time click
     */
    private void onRouterTimeClick(View view){
        routerTime.showTimeDiffDialog();
    }

    /**
     * Handles close button click
     */
    private void onCloseClick(View view){
        navigateBack();
    }

    /**
     * Binds blocked state to view
     * @param unblockView The view to bind blocked state to
     */
    private void bindBlockedState(View unblockView){
        // The "%@" placeholder is replaced as plain text, so String.format is never applied to
        // this resource.
        String message = getString(R.string.block_member_timeline_block_desc).replace("%@", getString(R.string.billing_addons_group_internet));
        TextView msg = unblockView.findViewById(R.id.tvUnblockDesc);
        msg.setText(message);
        Button btn = unblockView.findViewById(R.id.btnUnblock);
        btn.setText(R.string.resume);
    }

    private void updateBlockState(){
        View unblockView = rootView.findViewById(R.id.blockedView);
        // Without a group this returns before the unblock button gets its listener.
        if(clientGroup==null) return;
        // For a locked group the panel keeps the visibility it already had.
        if(!clientGroup.isLocked) {
            // Only the first client of the group is checked, so items must not be empty.
            if(((ASClient) clientGroup.items.get(0)).priority){
                unblockView.setVisibility(View.VISIBLE);
            }else {
                if (!device.parentalControlEnabled) {
                    unblockView.setVisibility(View.VISIBLE);
                    unblockView.setBackgroundColor(ThemeUtil.getThemeColor(getContext(), R.attr.window_background_color));
                    bindBlockedState(unblockView);
                } else {
                    // A first client whose serviceName is "0" shows the same panel as parental
                    // control being off.
                    if (((ASClient) clientGroup.items.get(0)).serviceName.equals("0")) {
                        unblockView.setVisibility(View.VISIBLE);
                        unblockView.setBackgroundColor(ThemeUtil.getThemeColor(getContext(), R.attr.window_background_color));
                        bindBlockedState(unblockView);
                    } else {
                        unblockView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // This is set again on every refresh, and each time it points back to this fragment's
        // onClick.
        rootView.findViewById(R.id.btnUnblock).setOnClickListener(this);
    }

    private void startTimer(){
        timerHandler.sendMessage(timerHandler.obtainMessage(1));
    }

    @Override
    public boolean navigateBack() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        popBackWithArgs();

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.billing_addons_group_internet));
    }

    @Override
    public void onPause() {
        super.onPause();

        // This is paired with onResume, so the engine callback is registered only while the
        // fragment is resumed.
        AiHomeEngine.getInstance().removeCallback(blockAccess.engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(blockAccess.engineCallback);
    }
}
