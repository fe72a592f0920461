package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.databinding.FragmentFeatureBase2Binding;
import com.teltario.aihome.databinding.ListitemSwitchTemplateBinding;
import com.teltario.aihome.databinding.ListitemTextviewTemplateBinding;
import com.teltario.aihome.feature.TimeScheduleListFragment;
import com.teltario.aihome.function.FuncBlockAllDevices;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Home tab for parental control. It shows a header, a switch that blocks all devices, and a manage
 * row that opens a sub page chosen by what the current router supports.
 */
public class TabParentalControlFragment extends TabHomeFragment {
    private FragmentFeatureBase2Binding featureBaseBinding;
    private ListitemSwitchTemplateBinding switchBinding;
    private FuncBlockAllDevices blockAllDevices;

    private void addManageItem() {
        ListitemTextviewTemplateBinding item = ListitemTextviewTemplateBinding.inflate(getLayoutInflater(), featureBaseBinding.contentFrameLayout, false);
        item.title.setText(FamilyUtil.isSupportedDevice(AiHomeEngine.getInstance().currentDevice) ? 2132020498 : 2132018641);
        item.getRoot().setOnClickListener(this::openSubPage);
        featureBaseBinding.contentFrameLayout.addView(item.getRoot());
    }

    private void setupScrollBehavior() {
        featureBaseBinding.appBarLayout.addOnOffsetChangedListener((appBarLayout, offset) -> onAppBarOffsetChanged(appBarLayout, offset));

        featureBaseBinding.toolbar.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) featureBaseBinding.rootLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        featureBaseBinding.rootLayout.setLayoutParams(params);
    }

    private void addBlockSwitch() {
        switchBinding = ListitemSwitchTemplateBinding.inflate(getLayoutInflater(), featureBaseBinding.contentFrameLayout, false);
        switchBinding.label.setText(2132019870);

        switchBinding.switchControl.setOnClickListener(this::onBlockSwitchClicked);
        featureBaseBinding.contentFrameLayout.addView(switchBinding.getRoot());
        // The switch stays disabled until the first blockAllDevices callback reaches
        // refreshBlockSwitch, so it cannot be toggled before its state has been read.
        switchBinding.switchControl.setEnabled(false);
    }

    private void updateHeader() {
        featureBaseBinding.iconImage.setImageResource(2131232378);

        String desc = FamilyUtil.isSupportedDevice(AiHomeEngine.getInstance().currentDevice) ?
                getString(2132018378):
                getString(2132019871)+" "+getString(2132019872);

        featureBaseBinding.titleText.setText(desc);
    }

    private void openSubPage(View item) {
        Fragment fragment;

        // The order of checks matters. Routers accepted by FamilyUtil get the family page.
        // Otherwise a parentalControlVersion of 1 or more opens ParentalControlFragment, and
        // anything lower falls back to the time schedule list with argument 1.
        if (FamilyUtil.isSupportedDevice(AiHomeEngine.getInstance().currentDevice)) {
            fragment = FamilyPageControlFragment.newInstance();
        } else if (AiHomeEngine.getInstance().currentDevice.parentalControlVersion >= 1) {
            fragment = ParentalControlFragment.newInstance();
        } else {
            fragment = TimeScheduleListFragment.newInstance(1);
        }

        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // For example, verticalOffset -60 with totalScrollRange 120 gives a ratio of 0.5 and
        // header alpha 0.5. When fully collapsed, alpha is 0.
        float offsetRatio = Math.abs((float)verticalOffset / (float)totalScrollRange);

        float alpha = 1.0f - offsetRatio;

        featureBaseBinding.rootLayout.setAlpha(alpha);
    }

    private void onBlockSwitchClicked(View view) {
        // The click has already toggled the switch, so isChecked is the requested state. Turning
        // on waits for confirmation, while turning off is applied at once.
        if (switchBinding.switchControl.isChecked()) {
            showConfirmDialog();
        } else {
            blockAllDevices.setBlockEnabled(false);
        }
    }

    private void refreshBlockSwitch(boolean isSuccess) {
        switchBinding.switchControl.setEnabled(true);
        // The switch is set from isBlockAll() whatever isSuccess is, so after the callback it
        // shows what blockAllDevices reports rather than what was tapped.
        switchBinding.switchControl.setChecked(blockAllDevices.isWanAbnormal());
    }

    private void onConfirmBlock(DialogInterface dialog, int which) {
        blockAllDevices.setBlockEnabled(true);
    }

    private void onCancelBlock(DialogInterface dialog, int which) {
        // The switch was already shown checked when the dialog opened, so cancelling has to
        // uncheck it again.
        switchBinding.switchControl.setChecked(false);
    }

    public static TabParentalControlFragment newInstance() {
        return new TabParentalControlFragment();
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(getString(2132019870));

        if (FuncBlockAllDevices.supportsNewApi()) {
            builder.setMessage(2132018150);
        } else {
            builder.setMessage(2132019866);
        }

        builder.setPositiveButton(2132017620, this::onConfirmBlock);
        builder.setNegativeButton(2132017613, this::onCancelBlock);
        builder.setOnCancelListener(dialog -> switchBinding.switchControl.setChecked(false));

        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        featureBaseBinding = FragmentFeatureBase2Binding.inflate(inflater, container, false);
        return featureBaseBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // blockAllDevices is only created in onViewCreated, so it stays null if the view was never
        // set up.
        if (blockAllDevices != null) {
            blockAllDevices.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (requireActivity() instanceof MainActivity) {
            ((MainActivity)requireActivity()).setPageTitle(getString(2132020733));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupScrollBehavior();
        updateHeader();
        addBlockSwitch();
        addManageItem();

        // Created after addBlockSwitch, because the callback writes to switchBinding.
        blockAllDevices = new FuncBlockAllDevices(getContext());
        blockAllDevices.setCallBack((isSuccess) -> refreshBlockSwitch(isSuccess));

        featureBaseBinding.swipeRefreshLayout.setEnabled(false);
    }
}
