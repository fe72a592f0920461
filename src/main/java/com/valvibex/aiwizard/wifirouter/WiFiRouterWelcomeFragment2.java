/*
 * Shows the target router's picture and display name, then wires up to three option cards and a
 * button, each of which asks the host activity to open another fragment. initProductInfoView must
 * run first because it fills mModelName, which the WISP dialog and the whole-setup description
 * substitute for the "%@" placeholder. The config-transfer card starts hidden and is revealed by
 * the view model's backup-file list. onStart raises flag 8 on the activity and onDestroyView
 * clears it. On a configuration change, constraints from a freshly inflated layout are applied to
 * the current inner layout, keeping two views' current visibility.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiWelcome2Binding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

public class WiFiRouterWelcomeFragment2 extends Fragment {

    /**
     * View binding created in onCreateView; every init method reads its views, so they run only
     * after inflation.
     */
    private FragmentQisWifiWelcome2Binding mViewBinding;
    /**
     * First child of the root view when it is a ConstraintLayout, else null; null makes
     * applyOrientationLayout do nothing.
     */
    private ConstraintLayout mInnerLayout;
    /**
     * Set in onAttach and cleared in onDetach, so the click handlers rely on the fragment still
     * being attached.
     */
    private WiFiRouterMainActivity mActivity;
    private ConfigViewModel mConfigViewModel;
    /**
     * Starts empty so the placeholder replacements never see null, then holds the product display
     * name.
     */
    private String mModelName = "";

    private void applyOrientationLayout() {
        if (mInnerLayout != null) {
            // 创建独立的视图实例避免污染原布局
            View neutralView = LayoutInflater.from(requireContext())
                    .inflate(2131559027, null, false);

            // The inflated copy must have the same structure as the live view, a ViewGroup whose
            // first child is the ConstraintLayout, or nothing is applied.
            if (neutralView instanceof ViewGroup) {
                View innerView = ((ViewGroup) neutralView).getChildAt(0);
                if (innerView instanceof ConstraintLayout) {
                    // 捕获目标视图的可见性
                    int titleVis = capturedVisibility(R.id.tv_title, View.GONE);
                    // Visibility is read from the live layout before applyTo, because the cloned
                    // set carries the fresh copy's visibility and would otherwise reset these two
                    // views; a missing view falls back to GONE.
                    int advancedVis = capturedVisibility(R.id.TV_advanced, View.GONE);

                    // 应用约束集到当前布局
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone((ConstraintLayout) innerView);
                    cs.setVisibility(R.id.tv_title, titleVis);
                    cs.setVisibility(R.id.TV_advanced, advancedVis);
                    cs.applyTo(mInnerLayout);
                }
            }
        }
    }

    /**
     * Looks up a view in mInnerLayout and returns its visibility, or defaultValue when the id is
     * absent; callers must have checked that mInnerLayout is non-null.
     */
    private int capturedVisibility(int id, int defaultValue) {
        View target = mInnerLayout.findViewById(id);
        return target != null ? target.getVisibility() : defaultValue;
    }

    private void initAdvanceView() {
        mViewBinding.button.setOnClickListener(v -> {
            // Clearing the selected config before manual WAN setup keeps an earlier choice from
            // carrying into that flow.
            mConfigViewModel.setSelectedConfig(null);
            mActivity.goNextFragment(
                    WanManualSetupFragment.newInstance(
                            1,
                            true
                    ),
                    WanManualSetupFragment.class.getName()
            );
        });
    }

    private void initConfigTransferView() {
        mViewBinding.optionItemFirst.icon.setImageResource(2131233071);
        int imageSize = getResources().getDimensionPixelSize(2131165392);
        // The cast assumes the icon sits in a parent whose params are MarginLayoutParams; it is
        // resized to the same square dimension as the other option icons.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewBinding.optionItemFirst.icon.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        mViewBinding.optionItemFirst.icon.setLayoutParams(layoutParams);
        mViewBinding.optionItemFirst.title.setText(2132020295);
        String description = getString(2132020296) + "\n" + getString(2132020297);
        mViewBinding.optionItemFirst.description.setText(description);
        mViewBinding.optionItemFirst.getRoot().setOnClickListener(v -> {
            ASLog.debug("AiWizard", "User selected Config Transfer option");
            mActivity.goNextFragment(WiFiRouterConfigListFragment.newInstance(), WiFiRouterConfigListFragment.class.getName());
        });

        // 默认隐藏，有备份文件时才显示
        mViewBinding.optionItemFirst.getRoot().setVisibility(View.GONE);
    }

    private void initProductInfoView() {
        // Assumes a target device is already chosen, since modelName and modelVariant are read
        // without a null check.
        ASDevice asDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        Bitmap bitmap = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBitmap();
        // Without a profile bitmap the image view keeps whatever the layout gives it.
        if (null != bitmap)
            mViewBinding.imageView.setImageBitmap(bitmap);
        mModelName = ASProductDatabase.getDisplayName(asDevice.modelName, asDevice.modelVariant);
        mViewBinding.textView.setText(mModelName);
    }

    private void initWISPView() {
        ASDevice asDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        // A support level of 0 or below hides the third card and returns before any listener is
        // attached.
        if(asDevice.wispSupportLevel < 1) {
            mViewBinding.optionItemThird.getRoot().setVisibility(View.GONE);
            return;
        }
        mViewBinding.optionItemThird.icon.setImageResource(2131233072);
        int imageSize = getResources().getDimensionPixelSize(2131165392);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewBinding.optionItemThird.icon.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        mViewBinding.optionItemThird.icon.setLayoutParams(layoutParams);
        mViewBinding.optionItemThird.title.setText(2132021208);
        mViewBinding.optionItemThird.description.setText(2132020307);
        mViewBinding.optionItemThird.getRoot().setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(2132019653);
            // String.replace swaps every "%@" for the model name; the positive button opens the AP
            // list, and the null negative listener just dismisses the dialog.
            builder.setMessage(getString(2132021221).replace("%@", mModelName));
            builder.setPositiveButton(2132017620, (dialog, which) -> mActivity.goNextFragment(APListFragment.newInstance(1), APListFragment.class.getName()));
            builder.setNegativeButton(2132017613, null);
            builder.show();
        });
    }

    private void initWholeSetupView() {
        mViewBinding.optionItemSecond.icon.setImageResource(2131233070);
        int imageSize = getResources().getDimensionPixelSize(2131165392);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewBinding.optionItemSecond.icon.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        mViewBinding.optionItemSecond.icon.setLayoutParams(layoutParams);
        mViewBinding.optionItemSecond.title.setText(2132020298);
        String description = getString(2132020299).replace("%@", mModelName);
        mViewBinding.optionItemSecond.description.setText(description);
        mViewBinding.optionItemSecond.getRoot().setOnClickListener(v -> {
            ASLog.debug("AiWizard", "User selected Whole Setup option");
            // As with the advanced button, the selected config is cleared so whole setup starts
            // without a chosen backup.
            mConfigViewModel.setSelectedConfig(null);
            mActivity.goNextFragment(WiFiRouterWelcomeFragment.newInstance(3), WiFiRouterWelcomeFragment.class.getName());
        });
    }

    public static WiFiRouterWelcomeFragment2 newInstance() {
        return new WiFiRouterWelcomeFragment2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is hosted by any other activity.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity so this fragment shares its ConfigViewModel with the other wizard
        // fragments.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWifiWelcome2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.disableFlag(8);
        // Nulling the layout reference makes a later configuration change a no-op until a new view
        // exists.
        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setFlag(8);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化内层布局引用
        if (view instanceof ViewGroup) {
            View innerView = ((ViewGroup) view).getChildAt(0);
            if (innerView instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerView;
            }
        }
        initProductInfoView();
        initConfigTransferView();
        initWISPView();
        initWholeSetupView();
        initAdvanceView();

        // Tied to the view lifecycle so updates stop after onDestroyView; a non-empty list only
        // makes the card visible, and a later null or empty list leaves it as it is.
        mConfigViewModel.getBackupFiles().observe(getViewLifecycleOwner(), files -> {
            if (files != null && !files.isEmpty()) {
                mViewBinding.optionItemFirst.getRoot().setVisibility(View.VISIBLE);
            }
        });
    }
}
