/*
 * Explains why a location or Bluetooth permission is needed, choosing icon and text from the
 * required permissionType navigation argument. The secondary button opens the system app-details
 * settings page through bleSettingLauncher, and returning from it triggers the activity's back
 * handling. The primary button navigates by a fixed action id. Permission types other than 1 and 2
 * leave the icon and message as the layout defines them.
 */
package com.valvibex.aiwizard.newble;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import com.teltario.aihome.databinding.FragmentCameraPermissionExplanationBinding;
import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredPermissionExplanationFragment extends Fragment {
    private FragmentCameraPermissionExplanationBinding mViewBinding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewBinding = FragmentCameraPermissionExplanationBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fromBundle throws IllegalArgumentException when no permissionType was passed, so every
        // route to this screen must supply it.
        int permissionType = WiredPermissionExplanationFragmentArgs.fromBundle(getArguments()).getPermissionType();

        if (permissionType == ARG_LOCATION_PERMISSION) {
            mViewBinding.icon.setImageResource(2131232467);
            showLocationPermissionExplanation();
        } else if (permissionType == ARG_BLUETOOTH_PERMISSION) {
            mViewBinding.icon.setImageResource(2131232461);
            showBluetoothPermissionExplanation();
        }

        mViewBinding.secondaryButton.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI aims the settings screen at this app's own details page.
            Uri uri = Uri.parse("package:" + requireActivity().getPackageName());
            intent.setData(uri);
            bleSettingLauncher.launch(intent);
        });

        // Action id 2131361912 is the same one that WiredPermissionExplanationFragmentDirections
        // wraps for its QR-code welcome action.
        mViewBinding.primaryButton.setOnClickListener(view1 ->
                NavHostFragment.findNavController(WiredPermissionExplanationFragment.this).navigate(2131361912));

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.primaryButton);
    }

    public static final int ARG_LOCATION_PERMISSION = 1;
    public static final int ARG_BLUETOOTH_PERMISSION = 2;

    private void showLocationPermissionExplanation() {
        String appName = AppUtil.getAppName(requireActivity());

        // On API 31 and above, a second line from another string resource follows the main
        // message, coloured over its whole length. Below 31 only the main message is shown.
        if (Build.VERSION.SDK_INT >= 31) {
            SpannableStringBuilder spannableMessage = new SpannableStringBuilder();
            String message = getString(2132019214);
            // The resource uses two slots, %1$@ and %2$@, and both are filled with the app name.
            // For example, "%1$@ needs ... %2$@" becomes "MyApp needs ... MyApp".
            message = message.replace("%1$@", appName);
            message = message.replace("%2$@", appName);
            spannableMessage.append(message);
            spannableMessage.append("\n");

            StringBuilder hintTextBuilder = new StringBuilder(getString(2132019215));
            SpannableString colorSpan = new SpannableString(hintTextBuilder);
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(getResources().getColor(2131100576));
            colorSpan.setSpan(fcsRed, 0, colorSpan.length(), 0);
            spannableMessage.append(colorSpan);

            mViewBinding.messageText.setText(spannableMessage);
        } else {
            String message = getString(2132019214);
            message = message.replace("%1$@", appName);
            message = message.replace("%2$@", appName);
            mViewBinding.messageText.setText(message);
        }
    }

    private void showBluetoothPermissionExplanation() {
        String title = getString(2132018153);
        String description = getString(2132018154);

        // Title and description are joined with one newline into a single plain message.
        String message = title + "\n" + description;

        mViewBinding.messageText.setText(message);
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; registering later throws IllegalStateException.
     */
    ActivityResultLauncher<Intent> bleSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("AiWizard", "ExBLEPermissionExplanationFragment - ResultCode : " + result.getResultCode());
                    // The result code is only logged. Back handling runs whatever the user did in
                    // settings.
                    requireActivity().onBackPressed();
                }
            });
}
