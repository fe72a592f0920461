/*
 * Runs the router prelink optimization screen. It reads the current QIS profile and target router,
 * passes them to two activity-scoped ViewModels, and then starts router sign-in. LiveData
 * observers turn each optimization step into an animation and text change. State changes are fed
 * back into PrelinkViewModel through handleStateChange, so the ViewModel and that switch together
 * move the flow from sign-in to READY_TO_NAVIGATE. The first WAN status received is latched into
 * isInternetConnected, and at navigation that flag, the optimization flag and node signal quality
 * together pick the next fragment.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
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
import com.teltario.aihome.databinding.FragmentWifiRouterPrelinkOptimizationBinding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.viewmodel.InternetConnectionViewModel;
import com.valvibex.aiwizard.viewmodel.PrelinkViewModel;

public class WiFiRouterPrelinkOptimizationFragment extends Fragment {

    private static final String TAG = "AiWizard";

    private FragmentWifiRouterPrelinkOptimizationBinding viewBinding;
    private PrelinkViewModel prelinkViewModel;
    private InternetConnectionViewModel internetConnectionViewModel;
    /**
     * Stays 0 unless the profile reports the prelink feature. navigateToNextPage compares it with
     * 3 to decide whether a second node's signal is also checked.
     */
    private int mBundleNum = 0;
    private ConstraintLayout mInnerLayout;
    /**
     * Boxed so that null means no WAN result has been seen yet. The observer writes it only while
     * it is null, so the first non-null status wins and later updates are ignored.
     */
    private Boolean isInternetConnected = null;
    /**
     * Mirrors the ViewModel's optimization flag. It is read only when navigating without an
     * internet connection.
     */
    private boolean isOptimization = false;

    public static WiFiRouterPrelinkOptimizationFragment newInstance() {
        return new WiFiRouterPrelinkOptimizationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use activity scope for ViewModels
        prelinkViewModel = new ViewModelProvider(requireActivity()).get(PrelinkViewModel.class);
        internetConnectionViewModel = new ViewModelProvider(requireActivity()).get(InternetConnectionViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewBinding = FragmentWifiRouterPrelinkOptimizationBinding.inflate(inflater, container, false);
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caches the root's first child only when it is a ConstraintLayout. While mInnerLayout is
        // null, applyOrientationLayout does nothing.
        Object obj = view;
        if (obj instanceof ViewGroup) {
            View innerView = ((ViewGroup) obj).getChildAt(0);
            if (innerView instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerView;
            }
        }

        // Order matters here. initSupportValues hands the router and bundle count to both
        // ViewModels before the observers attach and before signInRouter starts the flow. If the
        // router is null, the initialize calls are skipped but sign-in is still requested.
        initSupportValues();
        initViews();
        setupObservers();

        // handleStateChange expects the outcome of this call to arrive as SIGN_IN_SUCCESS or
        // SIGN_IN_FAILED through getCurrentState.
        prelinkViewModel.signInRouter();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // use the new layout in response to rotation/size changes.
        applyOrientationLayout();
    }

    /**
     * Paired with onPause. The animation chosen by updateAnimationForStep is paused while the
     * fragment is hidden and continued here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume animation when fragment becomes visible
        if (viewBinding != null && viewBinding.animationView != null) {
            viewBinding.animationView.resumeAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause animation when fragment is not visible
        if (viewBinding != null && viewBinding.animationView != null) {
            viewBinding.animationView.pauseAnimation();
        }
    }

    /**
     * Re-inflates the same layout resource, which the resource system resolves for the new
     * configuration. It clones that layout's constraints and applies them to the live inner
     * layout, so existing views and their contents are kept instead of rebuilt. If the inflated
     * root or its first child has an unexpected type, it returns without changing anything.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null) {
            return;
        }

        View inflatedRoot = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wifi_router_prelink_optimization, null, false);
        if (!(inflatedRoot instanceof ViewGroup)) {
            return;
        }

        View inflatedChild = ((ViewGroup) inflatedRoot).getChildAt(0);
        if (!(inflatedChild instanceof ConstraintLayout)) {
            return;
        }

        // Get current visibility settings from existing layout
        View ntwkStatusLayout = mInnerLayout.findViewById(R.id.ntwkStatusLayout);
        // A cloned ConstraintSet carries the XML default visibility, so the current
        // ntwkStatusLayout visibility is copied over explicitly. If that view is absent, GONE is
        // used.
        int ntwkStatusLayoutVisibility = (ntwkStatusLayout != null)
                ? ntwkStatusLayout.getVisibility() : View.GONE;

        // Apply visibility settings to the new layout
        ConstraintSet newConstraints = new ConstraintSet();
        newConstraints.clone((ConstraintLayout) inflatedChild);
        newConstraints.setVisibility(R.id.ntwkStatusLayout, ntwkStatusLayoutVisibility);
        newConstraints.applyTo(mInnerLayout);
    }

    private void initViews() {
        // Setup action button listener
        viewBinding.actionButton.setOnClickListener(v -> {
            Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: Run in background button clicked");
            viewBinding.actionButton.setEnabled(false);
            prelinkViewModel.enableBackgroundMode();
        });
    }

    private void initSupportValues() {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        if (qisProfile.isPrelinkFeature()) {
            mBundleNum = qisProfile.getBundleNum();
        }

        ASDevice router = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        // True when either wait-more-time flag is set on the router, and false when there is no
        // router.
        boolean flagWaitMoreTimeCase = false;
        if (router != null) {
            if (router.waitMoreTimeFlagOne || router.waitMoreTimeFlagTwo) {
                flagWaitMoreTimeCase = true;
            }
        }

        if (router != null) {
            // Pass device info to ViewModel for initialization
            prelinkViewModel.initialize(router, mBundleNum, flagWaitMoreTimeCase);
            internetConnectionViewModel.initialize(router);
            Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: Initialized with bundleNum=" + mBundleNum
                    + ", flagWaitMoreTimeCase=" + flagWaitMoreTimeCase);
        } else {
            Log.e(TAG, "WiFiRouterPrelinkOptimizationFragment: Router is null!");
        }
    }

    private void setupObservers() {
        // Observe state changes
        prelinkViewModel.getCurrentState().observe(getViewLifecycleOwner(), state -> {
            if (state == null) return;
            handleStateChange(state);
        });

        // Observe current step for UI updates
        prelinkViewModel.getCurrentStep().observe(getViewLifecycleOwner(), step -> {
            if (step == null) return;
            updateUIForStep(step);
        });

        // Observe progress for progress bar
        prelinkViewModel.getProgress().observe(getViewLifecycleOwner(), progress -> {
            if (progress == null) return;
            viewBinding.progressBar.setProgress(progress);
        });

        // Observe connected node count
        prelinkViewModel.getConnectedNodeCount().observe(getViewLifecycleOwner(), nodeCount -> {
            // The node count is only logged and does not affect the UI.
            if (nodeCount == null) return;
            Log.d(TAG, "Connected nodes: " + nodeCount);
        });

        // Observe background mode availability
        prelinkViewModel.getCanRunInBackground().observe(getViewLifecycleOwner(), canRun -> {
            if (canRun == null) return;
            viewBinding.actionButton.setVisibility(canRun ? View.VISIBLE : View.GONE);
        });

        // Observe internet connection status
        internetConnectionViewModel.getWanConnectionStatusLivedata().observe(getViewLifecycleOwner(), wanStatus -> {
            if (wanStatus == null) return;
            if (isInternetConnected == null) {
                Log.d(TAG, "wanStatus: " + wanStatus.wanLinkInternet);
                Log.d(TAG, "wanStatus detail: " + wanStatus.wanLinkInternetDetail);

                // The connection counts as up when wanLinkInternet is "2" or the detail is "200".
                // For example, wanLinkInternet "0" with detail "200" still yields true.
                isInternetConnected = ("2".equals(wanStatus.wanLinkInternet) || "200".equals(wanStatus.wanLinkInternetDetail));
                Log.i(TAG, "Internet check result: " + isInternetConnected);
            }
        });

        // Observe optimization needed flag
        prelinkViewModel.getIsOptimization().observe(getViewLifecycleOwner(), value -> {
            if (value == null) return;
            isOptimization = value;
        });
    }

    /**
     * Handle state changes from the ViewModel
     */
    private void handleStateChange(PrelinkViewModel.State state) {
        Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: State changed to " + state.description);

        // Only transitional states act here. Either sign-in result starts optimization,
        // CHECK_COMPLETED and CHECK_TIMEOUT advance the animations, background requests and
        // finished animations both lead to readyToNavigate, and READY_TO_NAVIGATE performs the
        // navigation. The remaining states are waiting points.
        switch (state) {
            case IDLE:
                // Initial state - sign-in is triggered in onViewCreated
                break;

            case SIGN_IN_PROGRESS:
                // Wait for sign-in to complete
                break;

            case SIGN_IN_SUCCESS:
                // Sign-in succeeded - start internet check and optimization
                Log.i(TAG, "Sign-in succeeded, will start optimization with checking");
                // The internet check feeds the WAN status observer, which latches
                // isInternetConnected before navigation reads it.
                internetConnectionViewModel.checkInternetConnection();
                prelinkViewModel.startOptimization();
                break;

            case SIGN_IN_FAILED:
                // Sign-in failed - just play animations
                Log.w(TAG, "Sign-in failed, will play animations only");
                // No internet check is requested on this path, so isInternetConnected may still be
                // null at navigation, where it is then treated as false.
                prelinkViewModel.startOptimization();
                break;

            case ANIMATING_WITH_CHECKING:
                // Animations are playing and optimization checking is running
                break;

            case ANIMATING_ONLY:
                // Only animations are playing
                break;

            case CHECK_COMPLETED:
                // Optimization check completed early - play remaining animations
                Log.i(TAG, "Optimization check completed early, will play remaining animations");
                prelinkViewModel.playRemainingAnimations();
                break;

            case PLAYING_REMAINING_ANIMATIONS:
                Log.i(TAG, "Playing remaining animations");
                break;

            case CHECK_TIMEOUT:
                // Optimization check timed out - mark animations as finished
                Log.w(TAG, "Optimization check timeout, marking animations as finished");
                prelinkViewModel.markAnimationsFinished();
                break;

            case USER_REQUESTED_BACKGROUND:
                // User clicked background button - move to ready state
                Log.i(TAG, "User requested background mode, transitioning to ready state");
                prelinkViewModel.readyToNavigate();
                break;

            case ALL_ANIMATIONS_FINISHED:
                // All animations finished - ready to navigate
                Log.i(TAG, "All animations finished, transitioning to ready state");
                prelinkViewModel.readyToNavigate();
                break;

            case READY_TO_NAVIGATE:
                // Navigate to next page
                Log.i(TAG, "Ready to navigate - executing navigation");
                navigateToNextPage();
                break;

            default:
                Log.w(TAG, "Unhandled state: " + state);
                break;
        }
    }

    /**
     * Navigate to the next page based on internet connection and optimization status
     */
    private void navigateToNextPage() {
        Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: Navigating to next page");

        // Setting false here also freezes the value, because the WAN observer writes it only while
        // it is null.
        if (isInternetConnected == null) {
            // Not checked yet - assume no internet
            Log.w(TAG, "Internet not checked yet, assuming no connection");
            isInternetConnected = false;
        }

        Log.i(TAG, "Internet connected: " + isInternetConnected);

        // There are three routes. With internet, the flow goes to the internet connection page.
        // Without internet but with optimization, it goes to the final page or the
        // improve-connection page depending on signal quality. Without either, it goes to the
        // add-node guide with argument 0.
        if (isInternetConnected) {
            ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                    WiFiRouterInternetConnectionFragment.newInstance(),
                    WiFiRouterInternetConnectionFragment.class.getName());
        } else {
            // No internet connection
            if (isOptimization) {
                // Check signal quality
                ASDevice router = WiFiRouterUtils.getInstance().getTargetRouterDevice();
                ASDevice node1 = router.nodeList.get(0);
                boolean isGoodQuality = false;

                // With mBundleNum 3, both of the first two nodes must report good signal. With any
                // other value, including the default 0, only the first node is checked.
                if (mBundleNum == 3) {
                    ASDevice node2 = router.nodeList.get(1);
                    isGoodQuality = Utils.isGoodSignalQuality(node1) && Utils.isGoodSignalQuality(node2);
                } else {
                    isGoodQuality = Utils.isGoodSignalQuality(node1);
                }

                if (isGoodQuality) {
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                            WiFiRouterFinalFragment2.newInstance(),
                            WiFiRouterFinalFragment2.class.getName());
                } else {
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                            WiFiRouterPrelinkImproveConnectionFragment.newInstance(),
                            WiFiRouterPrelinkImproveConnectionFragment.class.getName());
                }
            } else {
                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                        GuideRouterPrelinkAddNodeFragment.newInstance(0),
                        GuideRouterPrelinkAddNodeFragment.class.getName());
            }
        }
    }

    /**
     * Update UI based on current optimization step
     */
    private void updateUIForStep(PrelinkViewModel.OptimizationStep step) {
        // descriptionText receives the step's title resource, while updateDescriptionForStep
        // writes its composed text into titleText.
        Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: Updating UI for step " + step.stepNumber);

        // Update description text
        viewBinding.descriptionText.setText(step.titleID);

        // Update animation based on step
        updateAnimationForStep(step);

        // Update description based on step
        updateDescriptionForStep(step);
    }

    /**
     * Update animation based on current step
     */
    private void updateAnimationForStep(PrelinkViewModel.OptimizationStep step) {
        // Each animation is resolved through a theme attribute, so the active theme decides which
        // animation resource a step plays. Unlisted steps fall back to the establishing-network
        // attribute.
        TypedValue typedValue = new TypedValue();
        Context context = requireActivity();
        Resources.Theme theme = context.getTheme();

        switch (step) {
            case ESTABLISHING_NETWORK:
                theme.resolveAttribute(R.attr.wifiRouterAnimEstablishingNetwork, typedValue, true);
                break;
            case NETWORK_OPTIMIZATION:
                theme.resolveAttribute(R.attr.wifiRouterAnimNetworkOptimization, typedValue, true);
                break;
            case BACKGROUND_OPTIMIZATION:
                theme.resolveAttribute(R.attr.wifiRouterAnimBackgroundOptimization, typedValue, true);
                break;
            case ACTIVATING_NETWORK:
                theme.resolveAttribute(R.attr.wifiRouterAnimActivatingNetwork, typedValue, true);
                break;
            default:
                theme.resolveAttribute(R.attr.wifiRouterAnimEstablishingNetwork, typedValue, true);
                break;
        }

        int resId = typedValue.resourceId;
        viewBinding.animationView.setAnimation(resId);
        viewBinding.animationView.playAnimation();

        Log.i(TAG, "WiFiRouterPrelinkOptimizationFragment: Animation updated for step " + step.stepNumber);
    }

    /**
     * Update description text based on current step
     */
    private void updateDescriptionForStep(PrelinkViewModel.OptimizationStep step) {
        // A step not listed in the switch leaves the string empty, which clears titleText.
        String description = "";
        switch (step) {
            case ESTABLISHING_NETWORK:
                description = getString(R.string.UI_prelink_probe_text);
                break;
            case NETWORK_OPTIMIZATION:
                description = getString(R.string.UI_prelink_checking_text);
                break;
            case BACKGROUND_OPTIMIZATION:
                description = getString(R.string.UI_prelink_opt_text);
                break;
            case ACTIVATING_NETWORK:
                // Activating network text followed by a note
                description = getString(R.string.UI_prelink_activating_network) + "\n\n"
                             + getString(R.string.UI_prelink_activating_network_note);
                break;
        }
        viewBinding.titleText.setText(description);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clean up
        if (viewBinding != null && viewBinding.animationView != null) {
            // The animation is cancelled while the binding still exists. The binding is then
            // dropped so the fragment holds no views between onDestroyView and a new onCreateView.
            viewBinding.animationView.cancelAnimation();
        }
        viewBinding = null;
        // Cleared together with the binding so applyOrientationLayout returns early until a new
        // view is created.
        mInnerLayout = null;
    }

    /**
     * The ViewModels are activity-scoped and outlive this fragment, so ongoing work is stopped
     * explicitly. This happens here rather than in onDestroyView, so a view recreation alone does
     * not stop it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop any ongoing checks
        prelinkViewModel.stopOptimization();
    }
}
