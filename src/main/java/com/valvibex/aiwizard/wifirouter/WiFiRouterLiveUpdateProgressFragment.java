/*
 * Shows a progress screen while the router applies its settings, then moves on to the next step or
 * to a retry page. On view creation it sets the product icon, starts a slow eased animation of the
 * glow bar toward 90, and observes the apply-finished flag on the activity-scoped
 * QISWiFiViewModel. A false value goes to the retry page at once. A true value cancels the slow
 * animation, runs the bar from its current value to 100 in five seconds, and then navigates to the
 * setting-up page if the activity is still alive.
 */
package com.valvibex.aiwizard.wifirouter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentQisFwLiveUpdateProgressBinding;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;

public class WiFiRouterLiveUpdateProgressFragment extends Fragment {
    private FragmentQisFwLiveUpdateProgressBinding mViewBinding;
    private QISWiFiViewModel mViewModel;
    /**
     * Created in initProgressBarView and cancelled on success, so that the final animation alone
     * drives the bar from wherever it stopped.
     */
    private ObjectAnimator loadingAnimation;

    public WiFiRouterLiveUpdateProgressFragment() {
    }

    public static WiFiRouterLiveUpdateProgressFragment newInstance() {
        return new WiFiRouterLiveUpdateProgressFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment sees the same apply status as the activity and
        // its other fragments.
        mViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisFwLiveUpdateProgressBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initProductIcon();

        // Must run before the observer below is registered, because the success branch calls
        // cancel on loadingAnimation.
        initProgressBarView();

        // A null value means no result yet and changes nothing.
        mViewModel.getIsSettingApplyFinished().observe(getViewLifecycleOwner(), status-> {
            if(status != null) {
                if(!status){
                    goReStartPage();
                }else {
                    loadingAnimation.cancel();
                    // Continues from the bar's current value: if the slow animation has reached
                    // 60, the bar goes from 60 to 100 over 5000 ms.
                    ObjectAnimator finalLoadingAnimation = ObjectAnimator.ofInt(mViewBinding.glowProgressBar, "progress", mViewBinding.glowProgressBar.getProgress(), 100);
                    finalLoadingAnimation.setDuration(5000L).start();
                    finalLoadingAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FragmentActivity activity = getActivity();
                            // The animation can end after the activity is gone, and
                            // goApplyingSettingsPage calls requireActivity, which throws when the
                            // fragment is not attached.
                            if(activity != null && !activity.isDestroyed()
                                    && !activity.isFinishing()) {
                                navigateToApplyingSettings(WiFiRouterLiveUpdateProgressFragment.this);
                            } else {
                                Log.d("AiHome", "WiredApplySettingsFragment - onAnimationEnd - Activity not exist!");
                            }
                        }});
                }
            }
        });
    }

    private void goApplyingSettingsPage() {
        ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterSettingUpFragment2.newInstance(), WiFiRouterSettingUpFragment2.class.getName());
    }

    private void goReStartPage() {
        ((WiFiRouterMainActivity)requireActivity()).goNextFragment(GuideWiFiRetryFragment.newInstance(2), GuideWiFiRetryFragment.class.getName());
    }

    private void initProductIcon() {
        // A null bitmap leaves the icon the layout already shows.
        Bitmap profileBitmap = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBitmap();
        if(profileBitmap != null) {
            mViewBinding.icon.setImageBitmap(profileBitmap);
        }
    }

    private void initProgressBarView() {
        mViewBinding.glowProgressBar.setProgress(0);
        mViewBinding.glowProgressBar.setMax(100);
        // Moves from 0 to 90 over 120000 ms (two minutes), fast at first and slower near the end,
        // so it stops short of 100 until success is reported.
        loadingAnimation = ObjectAnimator.ofInt(mViewBinding.glowProgressBar, "progress", mViewBinding.glowProgressBar.getProgress(), 90);
        loadingAnimation.setDuration(120000L);
        loadingAnimation.setInterpolator(new FastOutSlowInInterpolator());
        loadingAnimation.start();
    }

    /**
     * Runs goApplyingSettingsPage on the given fragment; the animation listener calls it with the
     * enclosing instance.
     */
    static void navigateToApplyingSettings(WiFiRouterLiveUpdateProgressFragment w) {
        w.goApplyingSettingsPage();
    }
}
