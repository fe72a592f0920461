/*
 * Shows the router wizard's internet-connection step and picks the next page when the action
 * button is pressed. It reads an optimization flag from the activity-scoped PrelinkViewModel and
 * hides the animation while that flag is true. When the flag is true, a click checks the signal
 * quality of the first one or two mesh nodes of the target router and opens either the final page
 * or the placement-improvement page. When it is false, a click opens the add-node guide. On
 * configuration changes, constraints from a freshly inflated layout are applied to the inner
 * ConstraintLayout captured in onViewCreated, and inner_layout keeps its current visibility.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.res.Configuration;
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
import com.teltario.aihome.databinding.FragmentWifiRouterInternetConnectionBinding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.viewmodel.PrelinkViewModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WiFiRouterInternetConnectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WiFiRouterInternetConnectionFragment extends Fragment {

    private PrelinkViewModel prelinkViewModel;
    private FragmentWifiRouterInternetConnectionBinding viewBinding;

    /**
     * First child of the binding root, set in onViewCreated only if it is a ConstraintLayout and
     * cleared in onDestroyView; applyOrientationLayout does nothing while it is null.
     */
    private ConstraintLayout mInnerLayout;

    /**
     * Holds the last non-null value seen from the view model; because it starts false, a click
     * before any value arrives goes to the add-node guide.
     */
    private boolean isOptimization = false;

    public WiFiRouterInternetConnectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WiFiRouterInternetConnectionFragment.
     */
    public static WiFiRouterInternetConnectionFragment newInstance() {
        WiFiRouterInternetConnectionFragment fragment = new WiFiRouterInternetConnectionFragment();
        return fragment;
    }

    /**
     * Inflates the layout resolved against the current configuration and copies only its
     * constraints, so the live views, their IDs and the binding's references stay the same.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout != null) {
            // Inflate layout file of current orientation
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wifi_router_internet_connection2, null, false);
            if (view instanceof ViewGroup) {
                // Get the content of current orientation layout
                View contentView = ((ViewGroup) view).getChildAt(0);
                if (contentView instanceof ConstraintLayout) {
                    // Get visibility of inner_layout that appear or gone in current orientation
                    View view2 = mInnerLayout.findViewById(R.id.inner_layout);
                    // Falls back to INVISIBLE when the live layout has no inner_layout.
                    int innerVisible = view2 != null ? view2.getVisibility() : View.INVISIBLE;
                    // Apply all layout change of current orientation into layout to keep ID and visibility
                    ConstraintSet set = new ConstraintSet();
                    set.clone((ConstraintLayout)contentView);
                    // Reset the visibility of inner_layout is same as the layout before switching to current orientation
                    set.setVisibility(R.id.inner_layout, innerVisible); // Set visibility
                    set.applyTo(mInnerLayout);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the optimization flag is shared with the other wizard
        // fragments of the same activity.
        prelinkViewModel = new ViewModelProvider(requireActivity()).get(PrelinkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewBinding = FragmentWifiRouterInternetConnectionBinding.inflate(inflater, container, false);
        return viewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInnerLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof ViewGroup) {
            View contentView = ((ViewGroup) view).getChildAt(0);
            if (contentView instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) contentView;
            }
        }
        // Bound to the view lifecycle so updates stop after onDestroyView; null values are ignored
        // and the previous flag is kept.
        prelinkViewModel.getIsOptimization().observe(getViewLifecycleOwner(), isOpt -> {
            if (isOpt != null) {
                isOptimization = isOpt;
                viewBinding.animationView.setVisibility(isOptimization ? View.GONE : View.VISIBLE);
            }
        });

        viewBinding.actionButton.setOnClickListener(v -> {
            if (isOptimization) {
                ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                // Defaults to 2 when the profile's bundle number is not valid; only the value 3
                // leads to the two-node check below.
                int bundleNum = 2;
                if (qisProfile.isBundleNumValid()) {
                    bundleNum = qisProfile.getBundleNum();
                }

                ASDevice routerDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
                // Requires meshNodes to hold at least one node, or two when bundleNum is 3; index
                // 0 is treated as the node with internet.
                ASDevice hasInternetNode = routerDevice.meshNodes.get(0);

                boolean checkSuccess = false;
                // Example: with bundleNum 3, both nodes must have good signal to reach the final
                // page, and one weak node sends the user to the improve-connection page; with 2 or
                // any other value, only node 0 decides.
                if(bundleNum == 3) {
                    ASDevice secondInternetNode = routerDevice.meshNodes.get(1);
                    if (Utils.isGoodSignalQuality(hasInternetNode) && Utils.isGoodSignalQuality(secondInternetNode)) {
                        checkSuccess = true;
                    }
                } else {
                    checkSuccess = Utils.isGoodSignalQuality(hasInternetNode);
                }

                if (checkSuccess) {
                    // go to end page
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                            WiFiRouterFinalFragment2.newInstance(),
                            WiFiRouterFinalFragment2.class.getName());
                } else {
                    // go to placement guide page directly
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                            WiFiRouterPrelinkImproveConnectionFragment.newInstance(),
                            WiFiRouterPrelinkImproveConnectionFragment.class.getName());
                }
            } else {
                // waiting for node
                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                        GuideRouterPrelinkAddNodeFragment.newInstance(0),
                        GuideRouterPrelinkAddNodeFragment.class.getName());
            }

        });
    }
}
