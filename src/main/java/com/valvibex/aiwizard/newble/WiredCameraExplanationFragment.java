/*
 * Explains the camera permission and offers two paths. The secondary button opens this app's
 * system settings page through an activity-result launcher, and coming back from it with any
 * result steps back. The primary button navigates to the QR code welcome destination through a nav
 * graph action. The message joins two string resources with a newline, with the app name put into
 * the first one.
 */
package com.valvibex.aiwizard.newble;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentCameraPermissionExplanationBinding;
import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredCameraExplanationFragment extends Fragment {
    private FragmentCameraPermissionExplanationBinding mViewBinding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mViewBinding = FragmentCameraPermissionExplanationBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "%@" placeholder is replaced as plain text, not as a format argument, so any other
        // format specifiers in the resource stay as written.
        String firstText = getString(2132018206).replace("%@", AppUtil.getAppName(requireActivity()));
        String secondText = getString(2132018207);
        mViewBinding.messageText.setText(firstText + '\n' + secondText);
        mViewBinding.secondaryButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI with this app's own package name opens the details page for this
            // app directly, rather than a general settings list.
            intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
            cameraSettingLauncher.launch(intent);
        });

        mViewBinding.primaryButton.setOnClickListener(v -> {
            NavHostFragment.findNavController(this).navigate(R.id.action_CameraExplanationFragment_to_QRCodeWelcomeFragment);
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.primaryButton);
    }

    // It is required to call `registerForActivityResult()` before the fragment or activity is created.
    ActivityResultLauncher<Intent> cameraSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result code is only logged. Every outcome of the settings screen leads
                    // to the same back navigation, whether or not the user changed anything there.
                    Log.d("AiWizard", "CameraExplanationFragment - ResultCode : " + result.getResultCode());
                    requireActivity().onBackPressed();
                }
            });
}
