/*
 * Base for quick start guide pages: each subclass names its layout through getContentLayoutRes,
 * and onCreateView inflates that layout. onViewCreated keeps the view's first child as mRoot when
 * it is a ConstraintLayout, and onDestroyView clears it. On a configuration change the same layout
 * is inflated again, so resource qualifiers pick the variant for the new orientation. Its
 * constraints are then copied onto the existing mRoot instead of replacing the views.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

abstract public class QSGBaseFragment extends Fragment {
    protected ConstraintLayout mRoot;

    protected void applyOrientationLayout() {
        if (mRoot != null) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            // The detached copy only supplies constraints and is then discarded; only its first
            // child is read, the same structure onViewCreated expects.
            View inflaterView = inflater.inflate(getContentLayoutRes(), null, false);
            if (inflaterView instanceof ViewGroup) {
                View constraintView = ((ViewGroup)inflaterView).getChildAt(0);
                if (constraintView instanceof ConstraintLayout) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone((ConstraintLayout)constraintView);
                    constraintSet.applyTo(mRoot);
                }
            }
        }
    }

    @LayoutRes
    abstract int getContentLayoutRes();

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutRes(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a configuration change after the view is destroyed does nothing, instead
        // of changing a layout that is no longer shown.
        mRoot = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view instanceof ViewGroup) {
            View constraintView = ((ViewGroup) view).getChildAt(0);

            if (constraintView instanceof ConstraintLayout) {
                mRoot = (ConstraintLayout) constraintView;
            }
        }
    }
}
