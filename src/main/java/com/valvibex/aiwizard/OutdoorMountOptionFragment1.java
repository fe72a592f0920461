/*
 * Lets the user choose between two outdoor mounting guides. Three views lead to the wall-mount
 * guide and three to the pole-mount guide, and each opens the chosen guide through the host
 * WiFiRouterMainActivity's goNextFragment. When the view is created, the fragment keeps the root's
 * first ConstraintLayout child. On a configuration change it re-inflates the layout and copies
 * that layout's constraints onto the kept one. The isFromFinalPage argument, read in onCreate,
 * decides whether onStart and onStop switch the host's back-press handling and toolbar listener on
 * and off as a pair.
 */
package com.valvibex.aiwizard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.databinding.FragmentOutdoorMountOption1Binding;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;

public class OutdoorMountOptionFragment1 extends Fragment {

    private FragmentOutdoorMountOption1Binding mViewBinding;
    /**
     * The ConstraintLayout that is the root's first child, captured in onViewCreated and cleared
     * in onDestroyView; while it is null, applyOrientationLayout returns without doing anything.
     */
    private ConstraintLayout mInnerLayout;

    /**
     * Set only from the arguments in onCreate; when true, this fragment takes over the host's back
     * press and toolbar listener while it is started.
     */
    private boolean isFromFinalPage;

    /**
     * The flag is stored under the key "isFromFinalPage", the same key onCreate reads back, so the
     * value also survives fragment recreation through the arguments bundle.
     */
    public static OutdoorMountOptionFragment1 newInstance(boolean isFromFinalPage) {
        OutdoorMountOptionFragment1 fragment = new OutdoorMountOptionFragment1();
        Bundle args = new Bundle();
        args.putBoolean("isFromFinalPage", isFromFinalPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The existing views stay in place and only their constraints are replaced with those the
        // layout resolves to under the new configuration.
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the key is absent, the value defaults to false, so the host's back press and toolbar
        // listener are left untouched.
        isFromFinalPage = args.getBoolean("isFromFinalPage", false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentOutdoorMountOption1Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes a configuration change that arrives after the view is gone
        // a no-op, through the null check in applyOrientationLayout.
        mInnerLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enabling here is paired with disabling in onStop, so the host state is switched only
        // while this fragment is visible.
        if (isFromFinalPage) {
            ((WiFiRouterMainActivity)requireActivity()).setBackPressEnabled(true);
            ((WiFiRouterMainActivity)requireActivity()).enableToolbarListener();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFromFinalPage) {
            ((WiFiRouterMainActivity)requireActivity()).setBackPressEnabled(false);
            ((WiFiRouterMainActivity)requireActivity()).disableToolbarListener();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the root's first child is taken, and only if it is a ConstraintLayout; otherwise
        // mInnerLayout stays null and orientation changes leave the constraints as inflated.
        if (view instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup)view;
            View mainLayout = rootViewGroup.getChildAt(0);
            if (mainLayout instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout)mainLayout;
            }
        }

        ActionBar actionBar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2132020349);
        }

        // Any of the three views opens the wall-mount guide.
        mViewBinding.image4.setOnClickListener(clicked -> goWallMountGuidePage());
        mViewBinding.image2.setOnClickListener(clicked -> goWallMountGuidePage());
        mViewBinding.text3.setOnClickListener(clicked -> goWallMountGuidePage());

        // Any of the three views opens the pole-mount guide.
        mViewBinding.image3.setOnClickListener(clicked -> goPoleMountGuidePage());
        mViewBinding.image1.setOnClickListener(clicked -> goPoleMountGuidePage());
        mViewBinding.text2.setOnClickListener(clicked -> goPoleMountGuidePage());
    }

    // Re-inflates the layout for the current configuration and copies its constraints onto the live layout.
    private void applyOrientationLayout() {
        if (mInnerLayout == null) {
            return;
        }

        // Inflating with a null parent and attachToRoot false builds a detached tree that serves
        // only as a source of constraints. Its resources resolve against the current
        // configuration, so orientation-qualified layout variants are picked up.
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        View rootView = layoutInflater.inflate(2131558921, null, false);

        if (rootView instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup)rootView;
            View mainLayout = rootViewGroup.getChildAt(0);
            if (mainLayout instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout)mainLayout;
                ConstraintSet constraintSet = new ConstraintSet();
                // clone reads the constraints of the detached layout, and applyTo sets them on the
                // live layout. ConstraintSet matches children by view id, so both trees need the
                // same child ids.
                constraintSet.clone(constraintLayout);
                constraintSet.applyTo(mInnerLayout);
            }
        }
    }

    /**
     * The new fragment is pushed with its class name as the tag.
     */
    private void goWallMountGuidePage() {
        WiFiRouterMainActivity activity = (WiFiRouterMainActivity)requireActivity();
        activity.goNextFragment(OutdoorWallMountedGuideFragment2.newInstance(), OutdoorWallMountedGuideFragment2.class.getName());
    }

    private void goPoleMountGuidePage() {
        WiFiRouterMainActivity activity = (WiFiRouterMainActivity)requireActivity();
        activity.goNextFragment(OutdoorPoleMountedGuideFragment2.newInstance(), OutdoorPoleMountedGuideFragment2.class.getName());
    }
}
