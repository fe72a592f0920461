package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.family.FamilyPageControlFragment;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.aihome.family.ParentalControlFragment;
import com.teltario.aihome.function.FuncBlockAllDevices;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class FeatureParentalControlFragment extends FeatureBasedFragment {

    private Context context;

    private AiHomeEngine engine = null;

    private ASDevice device = null;
    private ASCommit commit = null;

    private FuncBlockAllDevices blockAllDevices;
    private Switch blockSwitch;

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long nSelFlag) {
            // Runs on every engine update. Moving a commit from state 2 to 3 makes it handled only
            // once, and only a result of 1 goes on to notify the activity.
            ASCommit commitData = engine.currentDevice.
                    commitMap.get(ASDevice.Action.GetClientListScheduleBlockData);

            if (commitData != null && commitData.state == 2) {
                commitData.state = 3;

                if (commitData.result == 1) {
                    notifyMainActivity();
                }
            }
            return true;
        }
    };

    private void notifyMainActivity() {
        try {
            // Flipping initReadyState from 1 to 2 shows the fix dialog at most once until the
            // flag is set back to 1. Any exception, such as a null current device or a host that
            // is not MainActivity, is swallowed.
            ASDevice device = engine.currentDevice;
            if(device.initReadyState == 1) {
                device.initReadyState = 2;
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) activity.showFixWrongSettingDialog();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public static FeatureParentalControlFragment newInstance(int sectionNumber) {
        FeatureParentalControlFragment fragment = new FeatureParentalControlFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String message="";
        // The device was captured in onCreate, which runs before this, so it is set here.
        // Supported devices get the family header; others get the two schedule titles joined
        // together.
        if(FamilyUtil.isSupportedDevice(device)){
            message = getString(R.string.feature_family);
            setHeaderIcon(R.drawable.icon_family);
        }else{
            setHeaderIcon(R.drawable.icon_schedule);
            message = getString(R.string.feature_schedule_title_20200515) + getString(R.string.feature_schedule_title2_20200515);
        }
        setHeaderText(message);
        toolbar.setTitle(FamilyUtil.getDeviceSummaryText(getContext(), device));
    }

    /**
     * The switch shows checked exactly when isWanAbnormal() is true.
     */
    private void syncBlockSwitch() {
        blockSwitch.setChecked(blockAllDevices.isWanAbnormal());
    }

    // Asks for confirmation before blocking all devices
    private void showConfirmDialog4() {
        AlertDialog.Builder builder4 = new AlertDialog.Builder(context);
        builder4.setTitle(R.string.label_block_pause);
        if(FuncBlockAllDevices.supportsNewApi())
            builder4.setMessage(R.string.dialog_pause_warning_v2);
        else
            builder4.setMessage(R.string.dialog_pause_warning);
        builder4.setPositiveButton(R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button turns blocking on; the switch is already checked from
                // the click.
                blockAllDevices.setBlockEnabled(true);

            }
        });
        builder4.setNegativeButton(R.string.label_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch toggled on before this dialog appeared, so backing out must uncheck
                // it by hand.
                blockSwitch.setChecked(false);
            }
        });
        builder4.setOnCancelListener(dialog -> blockSwitch.setChecked(false));
        builder4.show();
    }

    @Override
    public boolean navigateBack() {
        // Drops the key handling from the view before leaving, so later key presses no longer
        // reach it.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        // Falls back to the activity field when the fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (activity != null) {
            if (activity.getSupportFragmentManager() != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        context = getActivity();

        engine = AiHomeEngine.getInstance();
        // A snapshot taken at creation. The callbacks and click handlers read engine.currentDevice
        // again at the time they run.
        device  = engine.currentDevice;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is set by super.onCreateView, so that call must come first.
        LinearLayout featureContentLayout = rootView.findViewById(2131362583);

        View itemSwitch = inflater.inflate(R.layout.list_item_switch, featureContentLayout, false);
        TextView itemSwitchText = itemSwitch.findViewById(R.id.text);
        itemSwitchText.setText(R.string.label_block_pause);
        blockSwitch = itemSwitch.findViewById(R.id.switch_item);
        featureContentLayout.addView(itemSwitch);

        if(FamilyUtil.isSupportedDevice(device)){
            View itemArrow = inflater.inflate(R.layout.list_item_arrow, featureContentLayout, false);
            itemArrow.setOnClickListener(view->{
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, FamilyPageControlFragment.newInstance(), "FamilyPageControlFragment");
                fragmentTransaction.addToBackStack("FamilyPageControlFragment").commitAllowingStateLoss();
            });
            TextView familyText = itemArrow.findViewById(R.id.text);
            familyText.setText(R.string.family_control_title);
            featureContentLayout.addView(itemArrow);
        }else{
            View itemArrow = inflater.inflate(R.layout.list_item_arrow, featureContentLayout, false);
            itemArrow.setOnClickListener(view->{
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // A familyTimeVersion of 1 or more opens ParentalControlFragment; anything
                // lower opens the time schedule list.
                if (engine.currentDevice.familyTimeVersion >= 1) {
                    fragmentTransaction.replace(R.id.container, ParentalControlFragment.newInstance(), "ParentalControlFragment");
                    fragmentTransaction.addToBackStack("ParentalControlFragment");
                } else {
                    fragmentTransaction.replace(R.id.container, TimeScheduleListFragment.newInstance(1), "TimeScheduleListFragment");
                    fragmentTransaction.addToBackStack("TimeScheduleListFragment");
                }
                fragmentTransaction.commitAllowingStateLoss();
            });
            TextView parentControlText = itemArrow.findViewById(R.id.text);
            parentControlText.setText(R.string.parentalcontrol_title);
            featureContentLayout.addView(itemArrow);
        }
        // Stays disabled until the onResume callback reports a result, and is enabled whether or
        // not that result succeeded.
        blockSwitch.setEnabled(false);
        blockSwitch.setOnClickListener(v -> {
                    // The click listener sees the state after the toggle, so checked means the
                    // user is turning blocking on.
                    if (blockSwitch.isChecked()) {
                        showConfirmDialog4();
                    } else {
                        blockAllDevices.setBlockEnabled(false);
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The block helper is torn down here because a
        // new one is made on every resume.
        engine.removeCallback(engineCallback);
        if (blockAllDevices != null) {
            blockAllDevices.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);
        // A fresh helper on every resume. blockAllDevices stays null until the first resume.
        blockAllDevices = new FuncBlockAllDevices(getContext());
        blockAllDevices.setCallBack(new FuncBlockAllDevices.CallBack() {
            @Override
            public void onResult(boolean isSuccess) {
                blockSwitch.setEnabled(true);
                syncBlockSwitch();
            }
        });
    }
}
