/*
 * Shows a dialog with three switches, for privacy policy acceptance, fine location and background
 * location, and enables Next only while all three are on. The switches start from the current
 * state: AfcUtil.canStartAfc for the first and permission checks for the other two. Turning a
 * switch on starts its request, and each result sets the switch to the outcome and recomputes
 * Next. Next and Cancel both dismiss the dialog and report true or false to the target fragment
 * when it implements PermissionDialogCallback.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AfcUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class FeatureAfcPermissionDialogFragment extends DialogFragment {

    /**
     * Next reports true, which it can do only while all three switches are on, and Cancel reports
     * false.
     */
    public interface PermissionDialogCallback {
        void onPermissionDialogResult(boolean allPermissionsGranted);
    }

    private Switch eulaSwitch, permissionSwitch, accessSwitch;
    private Button nextButton, cancelButton;

    /**
     * The launchers are registered as field initializers, so registration happens during
     * construction, as the Activity Result API requires before the fragment is created.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        isGranted -> {
            // A denial sets the switch back off, which calls the listener with false and
            // recomputes the Next button.
            permissionSwitch.setChecked(isGranted);
            updateNextButtonState();
        }
    );

    private final ActivityResultLauncher<String> accessLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(), this::onAccessPermissionResult
    );

    private void onAccessPermissionResult(Boolean isGranted) {
        accessSwitch.setChecked(isGranted);
        updateNextButtonState();
    }

    private void notifyTargetFragment(boolean granted) {
        // If no target fragment is set, or it does not implement the callback, nobody is notified.
        Fragment target = getTargetFragment();
        if (target instanceof PermissionDialogCallback) {
            ((PermissionDialogCallback) target).onPermissionDialogResult(granted);
        }
    }

    private void updateNextButtonState() {
        nextButton.setEnabled(
                eulaSwitch.isChecked() &&
                permissionSwitch.isChecked() &&
                accessSwitch.isChecked()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_afc_permission, container, false);

        eulaSwitch = view.findViewById(R.id.switch_eula);
        permissionSwitch = view.findViewById(R.id.switch_accurate_location);
        accessSwitch = view.findViewById(R.id.switch_always_access);
        nextButton = view.findViewById(R.id.btn_next);
        cancelButton = view.findViewById(R.id.btn_cancel);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice device = engine.currentDevice;
        // Initial states are set before the listeners are attached, so they start no requests.
        eulaSwitch.setChecked(AfcUtil.canStartAfc(engine, device));
        permissionSwitch.setChecked(AfcUtil.hasFineLocationPermission(getContext()));
        accessSwitch.setChecked(AfcUtil.hasLocationPermissions(getContext()));

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning a switch on starts a request; turning any switch off just
                // recomputes Next.
                if (buttonView == eulaSwitch && isChecked) {
                    AfcUtil.showPrivacyPolicy(getActivity(), new EulaUtil.PpFragmentCallback() {
                        @Override
                        public void onResult(boolean accepted) {
                            eulaSwitch.setChecked(accepted);
                            // The sync runs whether the policy was accepted or declined.
                            EulaUtil.syncAppPpToRouter(engine);
                            updateNextButtonState();
                        }
                    });
                }
                else if(buttonView == permissionSwitch && isChecked) {
                    AfcUtil.requestFineLocation(permissionLauncher);
                }
                else if(buttonView == accessSwitch && isChecked) {
                    AfcUtil.requestBackgroundLocation(accessLauncher);
                }
                else
                    updateNextButtonState();
            }
        };

        eulaSwitch.setOnCheckedChangeListener(listener);
        permissionSwitch.setOnCheckedChangeListener(listener);
        accessSwitch.setOnCheckedChangeListener(listener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                notifyTargetFragment(true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                notifyTargetFragment(false);
            }
        });

        // Sets Next from the preset switch states, since setting them triggered no listener.
        updateNextButtonState();
        // Back presses and outside touches do not close the dialog, so it ends only through Next
        // or Cancel.
        setCancelable(false);
        return view;
    }
}
