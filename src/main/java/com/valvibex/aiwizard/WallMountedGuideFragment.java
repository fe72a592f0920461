/*
 * Shows the wall-mounting guide page: an animated image, a fixed title, two message strings
 * separated by a blank line, and a Back button that triggers the activity's back handling.
 * newInstance packs a section index and model name into the arguments, and onCreate reads the
 * model name back with a default. On a configuration change the layout is inflated again for the
 * current configuration. Its ConstraintLayout constraints are then copied onto the existing inner
 * layout, so the visible views move without being replaced. The inner layout reference is held
 * only between onViewCreated and onDestroyView.
 */
package com.valvibex.aiwizard;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

public class WallMountedGuideFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * First child of the inflated root, kept only when it is a ConstraintLayout. While it is null,
     * applyOrientationLayout does nothing.
     */
    private ConstraintLayout mInnerLayout;
    private String mPID;

    /**
     * 建立子 fragment
     * @param index section 編號
     * @param pid 型號名稱
     * @return WallMountedGuideFragment
     */
    public static WallMountedGuideFragment newInstance(int index, String pid) {
        WallMountedGuideFragment fragment = new WallMountedGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        // This key must match the one onCreate reads.
        bundle.putString("MODEL_NAME", pid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_guide_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view instanceof ViewGroup) {
            View innerContent = ((ViewGroup) view).getChildAt(0);
            if (innerContent instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerContent;
            }
        }

        ImageView ivAnimation = view.findViewById(R.id.ivAnimation);
        ivAnimation.setBackgroundResource(R.drawable.wall_mounted_400p);
        // The cast requires the drawable resource to be an animation list. start() begins cycling
        // its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAnimation.getBackground();
        animationDrawable.start();

        TextView tvTitle = view.findViewById(R.id.tvContent1);
        tvTitle.setText(R.string.qis_guide_title_2);

        // Message text: the first string, a blank line, then the second string.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.qis_guide_wall_mounted_str1));
        sb.append("\n\n");
        sb.append(getString(R.string.qis_guide_wall_mounted_str2));
        TextView tvContent = view.findViewById(R.id.tvContent2);
        tvContent.setText(sb);

        Button btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies constraints for the new configuration to the views already on screen.
        applyOrientationLayout();

    }

    private void applyOrientationLayout() {
        if (mInnerLayout == null) return;

        // 1. 取得目前方向的布局
        View newView = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_quick_guide_message, null,
                        false);

        View innerContent;
        // 2. 取出 newView 的最上層 ConstraintLayout
        if (!(newView instanceof ViewGroup)) return;
        innerContent = ((ViewGroup) newView).getChildAt(0);

        if (!(innerContent instanceof ConstraintLayout)) return;

        ConstraintSet constraintSet = new ConstraintSet();
        // Only constraints are copied, so the existing views keep their text and running animation
        // while their positions change.
        constraintSet.clone((ConstraintLayout) innerContent);
        constraintSet.applyTo(mInnerLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist, as newInstance sets them. The default model name is used only when
        // the key is missing.
        mPID = getArguments().getString("MODEL_NAME", "ZenWiFi XD4");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes a configuration change without a view a no-op.
        mInnerLayout = null;
    }
}
