package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentQisWanApplyCheckBinding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.Common.ProgressBarUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;
import com.google.gson.Gson;

/**
 * Applies the WAN settings through the activity-scoped view model and chains the results: WAN API
 * result, then WAN status, then live-update check, then the next page.
 */
public class WiFiRouterWanApplyFragment extends Fragment {

    private WiFiRouterMainActivity mActivity;
    private FragmentQisWanApplyCheckBinding mViewBinding;
    private QISWiFiViewModel mViewModel;
    private ConstraintLayout mInnerLayout;

    /**
     * Inflates the layout only to copy its constraints onto the existing inner layout. The live
     * views, including the progress bar, are kept and only repositioned. Does nothing once the
     * view is destroyed.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null) return;
        View rootView = LayoutInflater.from(requireContext()).inflate(2131558999, null, false);
        if (rootView instanceof ViewGroup) {
            View innerLayout = ((ViewGroup) rootView).getChildAt(0);
            if (innerLayout instanceof ConstraintLayout) {
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) innerLayout);
                constraintSet.applyTo(mInnerLayout);
            }
        }
    }

    private void goApplyTheRestSteps() {
        mActivity.goNextFragment(WiFiRouterSettingUpFragment2.newInstance(), WiFiRouterSettingUpFragment2.class.getName());
    }

    private void goFWUpdateConfirmPage() {
        mActivity.goNextFragment(WiFiRouterLiveUpdateConfirmFragment.newInstance(), WiFiRouterLiveUpdateConfirmFragment.class.getName());
    }

    /**
     * Clears both progress counters and fixes the bar range at 0 to 100 before a new apply starts.
     */
    private void initProgressBarView() {
        mViewModel.resetProgress();
        ProgressBarUtils.resetProgress();
        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
    }

    /**
     * A packed bundle image is preferred: the bundle count with prelink, otherwise 1 node. The
     * profile bitmap is used only when no packed drawable id is found (0).
     */
    private void initRouterInfo(ASDevice asDevice) {
        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        int resourceId = 0;
        if (Utils.isZenWiFi(asDevice.modelName) || Utils.isBundlePackedProduct(asDevice.modelName)) {
            int nodeNum = profile.isPrelinkFeature() ? profile.getBundleNum() : 1;
            // set up packed image
            resourceId = Utils.getBundlePackedDrawableId(asDevice.modelName, nodeNum, asDevice.modelVariant);
            if (resourceId != 0) {
                mViewBinding.statusIcon.setImageResource(resourceId);
            }
        }
        if (resourceId != 0) return;
        Bitmap bitmap = profile.getBitmap();
        if (bitmap != null) {
            mViewBinding.statusIcon.setImageBitmap(bitmap);
        }
    }

    public static WiFiRouterWanApplyFragment newInstance() {
        return new WiFiRouterWanApplyFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
        // Scoped to the activity, so the apply state outlives a recreated fragment view and is
        // shared with sibling pages.
        mViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWanApplyCheckBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a configuration change arriving without a view skips the constraint
        // update.
        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof ViewGroup) {
            View innerLayout = ((ViewGroup) view).getChildAt(0);
            if (innerLayout instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerLayout;
            }
        }
        // The apply starts only on first creation. After recreation the observers below reattach
        // to the running view-model state instead.
        if (savedInstanceState == null) {
            ASDevice asDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            mViewModel.referenceASDevice(asDevice);
            initProgressBarView();
            mViewModel.applyWANSettings();
        }
        mViewModel.getASDeviceLiveData().observe(getViewLifecycleOwner(), asDevice -> {
            if (asDevice != null) {
                initRouterInfo(asDevice);
            }
        });
        // null is ignored. A failed API call skips the status and firmware checks.
        mViewModel.getCallSetWANAPIResultLiveData().observe(getViewLifecycleOwner(), isSuccess -> {
            if (isSuccess != null) {
                if (isSuccess) {
                    mViewModel.checkWANStatus();
                } else {
                    goApplyTheRestSteps();
                }
            }
        });
        mViewModel.getWanConnectionStatusLivedata().observe(getViewLifecycleOwner(), wanStatus -> {
            if (wanStatus != null) {
                Log.d("k99", "wanStatus : " + wanStatus.wanLinkInternet);
                Log.d("k99", "wanStatus detail: " + wanStatus.wanLinkInternetDetail);
                // Internet counts as up when either field reports success. Only then is a firmware
                // update checked.
                if (wanStatus.wanLinkInternet.equals("2") || wanStatus.wanLinkInternetDetail.equals("200")) {
                    mViewModel.checkLiveUpdate();
                } else {
                    goApplyTheRestSteps();
                }
                // Reset so that the same status redelivered to a new observer does not navigate a
                // second time.
                mViewModel.resetWanConnectionStatusLivedata();
            }
        });
        mViewModel.getUpdateStateModelLiveData().observe(getViewLifecycleOwner(), model -> {
            // A null model counts as "no update" and moves on, unlike the other observers, which
            // ignore null.
            if (model != null) {
                Log.i("AiWizard", "WiFiRouterWanApplyFragment: getUpdateStateModelLiveData observe. result: " + new Gson().toJson(model));
                goFWUpdateConfirmPage();
            } else {
                goApplyTheRestSteps();
            }
        });
        mViewModel.getProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            Log.d("k99", "mScanViewModel getProgressLiveData observe");
            Log.d("k99", "progress : " + progress);
            // Only positive values are drawn. The bar already starts at 0, and null or 0 would
            // only move it back.
            if (progress != null && progress > 0) {
                ProgressBarUtils.setProgressBarSmooth(mViewBinding.progressBar, progress);

            }
        });
    }
}
