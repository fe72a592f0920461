/*
 * Runs the WAN-apply step of the wired setup. On a first creation it shows the router's product
 * icon, resets the progress bar and asks the view model to apply the WAN settings. Two LiveData
 * observers then drive the screen: progress values move the bar, and the first non-null connection
 * status picks either the next page or the error page. After that the status is reset so it is
 * handled only once.
 */
package com.valvibex.aiwizard.newble;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.databinding.FragmentQisWanApplyCheckBinding;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.ProgressBarUtils;

public class WiredWanApplyFragment extends Fragment {

    private BLEViewModel mViewModel;
    private FragmentQisWanApplyCheckBinding mViewBinding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment shares one view model instance with the
        // activity's other fragments.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWanApplyCheckBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on a fresh start, so recreation does not apply the settings again. The
        // observers below still receive the latest values on re-subscribe.
        if(savedInstanceState == null) {
            Router curRouter = mViewModel.getRouter().getValue();
            // Assumes a router is already set in the view model. An empty odmPID falls back to
            // productID.
            String pid = curRouter.odmPID.isEmpty() ? curRouter.productID : curRouter.odmPID;
            Bitmap routerIcon = ASProductDatabase.getInstance()
                    .loadIconWithEdition(requireActivity().getApplicationContext(), pid, curRouter.tCode, curRouter.coBrand);
            // A null icon leaves the layout's default image in place.
            if (routerIcon != null) {
                mViewBinding.statusIcon.setImageBitmap(routerIcon);
            }

            // Apply settings
            initProgressBarView();
            mViewModel.applyWANSettings();
        }

        // Update the progress bar according to the progress value.
        mViewModel.getProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            Log.d("k99", "mScanViewModel getProgressLiveData observe");
            Log.d("k99", "progress : " + progress);
            // Null and zero are ignored. The bar was already set to 0 in initProgressBarView.
            if (progress != null && progress > 0) {
                ProgressBarUtils.setProgressBarSmooth(mViewBinding.progressBar, progress);
            }
        });

        // Observe WAN connection status LiveData and navigate according to the result.
        mViewModel.getWanConnectionStatusLivedata().observe(getViewLifecycleOwner(), wanStatus -> {
            Log.d("k99", "mScanViewModel getWANStatus observe");
            if (wanStatus != null) {
                Log.d("k99", "wanStatus : " + wanStatus.wanLinkInternet);
                Log.d("k99", "wanStatus detail: " + wanStatus.wanLinkInternetDetail);
                // wanLinkInternet "2" or detail "200" goes on to the next page
                if (wanStatus.wanLinkInternet.equals("2") || wanStatus.wanLinkInternetDetail.equals("200")) {
                    goNext();
                } else {
                    goErrorPage();
                }
                // Clearing the status stops a re-subscribing observer from receiving the same
                // result again and navigating a second time.
                mViewModel.resetWanConnectionStatusLivedata();
            }
        });
    }

    private void initProgressBarView() {
        // Both the view model's value and the smoothing helper are reset before the bar itself, so
        // an earlier run's progress is not redelivered.
        mViewModel.resetProgress();
        ProgressBarUtils.resetProgress();
        mViewBinding.progressBar.setProgress(0);
        // A maximum of 100 makes progress values act as percentages.
        mViewBinding.progressBar.setMax(100);
    }

    private void goNext() {
        NavHostFragment.findNavController(this).navigate(2131362022);
    }

    private void goErrorPage() {
        NavHostFragment.findNavController(this).navigate(2131362023);
    }
}
