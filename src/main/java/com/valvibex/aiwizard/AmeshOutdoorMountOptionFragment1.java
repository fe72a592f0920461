/*
 * Shows a choice between two outdoor mounting guides and opens the matching guide fragment when
 * one of the choice views is tapped. onCreateView inflates the view binding, and onViewCreated
 * stores the root's first child as mInnerLayout, sets the action bar title and attaches the click
 * listeners. Each listener replaces the shared fragment container and adds the step to the back
 * stack. On a configuration change, the constraints are rebuilt from a freshly inflated copy of
 * the same layout.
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
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.databinding.FragmentOutdoorMountOption1Binding;

public class AmeshOutdoorMountOptionFragment1 extends Fragment {

    private FragmentOutdoorMountOption1Binding mViewBinding;
    /**
     * Holds the root's first child when it is a ConstraintLayout. It is null before onViewCreated
     * and after onDestroyView, and applyOrientationLayout checks for that.
     */
    private ConstraintLayout mInnerLayout = null;

    /**
     * Inflates a throwaway copy of the layout so resources resolve for the current configuration.
     * It clones that copy's first-child constraints onto the live layout, so existing views and
     * their listeners are kept. Nothing happens if either tree does not match the expected shape.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            // The null parent and false attach mean the copy is only read for its constraints and
            // is never shown.
            View tempRoot = inflater.inflate(R.layout.fragment_outdoor_mount_option1, null, false);
            if (tempRoot instanceof ViewGroup) {
                View newInner = ((ViewGroup) tempRoot).getChildAt(0);
                if (newInner instanceof ConstraintLayout) {
                    ConstraintSet set = new ConstraintSet();
                    set.clone((ConstraintLayout) newInner);
                    set.applyTo(mInnerLayout);
                }
            }
        }
    }

    /**
     * The replace and back-stack entry let Back return to this choice screen.
     */
    private void goPoleMountGuidePage() {
        FragmentTransaction transaction =  requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_FrameLayout, OutdoorPoleMountedGuideFragment2.newInstance(), "OutdoorPoleMountedGuideFragment2");
        transaction.addToBackStack("OutdoorPoleMountedGuideFragment2");
        transaction.commit();
    }

    private void goWallMountGuidePage() {
        FragmentTransaction transaction =  requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_FrameLayout, OutdoorWallMountedGuideFragment2.newInstance(), "OutdoorWallMountedGuideFragment2");
        transaction.addToBackStack("OutdoorWallMountedGuideFragment2");
        transaction.commit();
    }

    public static AmeshOutdoorMountOptionFragment1 newInstance() {
        return new AmeshOutdoorMountOptionFragment1();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles the change itself instead of being recreated,
        // so reapplying constraints is how the layout adapts.
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentOutdoorMountOption1Binding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops applyOrientationLayout from touching a destroyed view
        // hierarchy.
        mInnerLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view instanceof ViewGroup) {
            // Child index 0 matches the lookup in applyOrientationLayout, so both refer to the
            // same position in the tree.
            View innerLayout = ((ViewGroup) view).getChildAt(0);
            if (innerLayout instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerLayout;
            }
        }

        // The cast throws if the host activity is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.aiwiz2_mesh_how_to_wall_mounted);
        }

        // Three views lead to the wall guide and three to the pole guide.
        mViewBinding.image4.setOnClickListener(v -> goWallMountGuidePage());
        mViewBinding.image2.setOnClickListener(v -> goWallMountGuidePage());
        mViewBinding.text3.setOnClickListener(v -> goWallMountGuidePage());
        mViewBinding.image3.setOnClickListener(v -> goPoleMountGuidePage());
        mViewBinding.image1.setOnClickListener(v -> goPoleMountGuidePage());
        mViewBinding.text2.setOnClickListener(v -> goPoleMountGuidePage());
    }
}
