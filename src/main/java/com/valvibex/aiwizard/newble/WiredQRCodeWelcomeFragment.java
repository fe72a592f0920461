/*
 * Shows the wired QR-code guide screen. It inflates the guide layout, hides the toolbar and third
 * button, sets the text, and starts a frame animation on the image. The second button goes on to
 * QR scanning and the first button goes to the BLE scan list. Both go through the fragment's
 * NavController by action ID, so both actions must exist in the current navigation graph.
 */
package com.valvibex.aiwizard.newble;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQrCodeGuideBinding;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredQRCodeWelcomeFragment extends Fragment {

    private FragmentQrCodeGuideBinding mViewBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attaching because the fragment manager adds the returned root to the
        // container itself.
        mViewBinding = FragmentQrCodeGuideBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Update views.
        mViewBinding.toolbar.setVisibility(View.GONE);
        mViewBinding.thirdButton.setVisibility(View.GONE);
        mViewBinding.textView.setText(2132020332);

        mViewBinding.secondButton.setOnClickListener(v ->
                NavHostFragment.findNavController(WiredQRCodeWelcomeFragment.this)
                        .navigate(R.id.action_QRCodeWelcomeFragment_to_QRCodeScanFragment));

        mViewBinding.firstButton.setOnClickListener(v ->
                NavHostFragment.findNavController(WiredQRCodeWelcomeFragment.this)
                        .navigate(R.id.action_QRCodeWelcomeFragment_to_BLEScanListFragment));

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.firstButton);

        // The cast below only works if this background is an animation-list drawable, otherwise it
        // throws ClassCastException.
        mViewBinding.imageView.setBackgroundResource(2131233068);

        AnimationDrawable animationDrawable = (AnimationDrawable) mViewBinding.imageView.getBackground();
        // The animation is started after the view exists, so it runs again each time the view is
        // recreated.
        animationDrawable.start();
    }


}
