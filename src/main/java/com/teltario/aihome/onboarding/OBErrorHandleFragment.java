/*
 * Failure screen for onboarding. It shows the device's icon, model name and MAC, plus a readable
 * message for the error code held in the activity-scoped view model. The retry button resets that
 * view model's LiveData and returns to the pre-check screen. The feedback link first shows a EULA
 * dialog. Only when the dialog calls back does the screen swap in a feedback fragment with
 * onboarding flags, added to the back stack so that Back returns here.
 */
package com.teltario.aihome.onboarding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentObErrorHandleBinding;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.model.NewOBDeviceModel;
import com.teltario.aihome.model.OBDevice;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASProductDatabase;

public class OBErrorHandleFragment extends Fragment {

    private FragmentObErrorHandleBinding binding;
    private OBViewModel2 viewModel;
    /**
     * Starts as an empty `Router`, so the field is never null before the view model emits a
     * device.
     */
    private OBDevice device;

    public OBErrorHandleFragment() {
        this.device = new NewOBDeviceModel.Router();
    }

    /**
     * The argument flags tell the feedback screen it was opened from onboarding, not QIS, and not
     * to call the BLE API. It replaces the container with the given id, and adding to the back
     * stack lets Back return to this screen.
     */
    private void navigateToFeedback() {
        Fragment feedbackFragment = FeedbackFragment.newInstance();
        Bundle retArgs = new Bundle();
        retArgs.putBoolean("FB_FROM_QIS", false);
        retArgs.putBoolean("FB_CALL_BLE_API", false);
        retArgs.putBoolean("FB_FROM_ONBOARDING", true);
        feedbackFragment.setArguments(retArgs);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(2131362575, feedbackFragment, "FeedbackFragment");
        ft.addToBackStack("FeedbackFragment");
        ft.commit();
    }

    /**
     * The callback is set after the dialog has been shown, and navigation happens only when the
     * dialog invokes it.
     */
    private void onFeedbackClick(View view) {
        FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), dialog);
        dialog.setCallback(this::navigateToFeedback);
    }

    private void onDeviceChanged(OBDevice device) {
        if (device != null) {
            this.device = device;
            initRouterInfo();
        }
    }

    /**
     * A null or empty code leaves the header untouched. Codes are matched as exact strings, so "7"
     * gives "Error code: 7" followed by the WPS overlapping line, while "07" or "11" falls to the
     * unknown-reason text.
     */
    private void showErrorCode(String errorCode) {
        if (errorCode != null && !errorCode.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Error code: ").append(errorCode).append("\n");
            switch (errorCode) {
                case "1":
                    builder.append("Onboarding fail for timeout");
                    break;
                case "2":
                    builder.append("Onboarding fail for wifi connection timeout");
                    break;
                case "3":
                    builder.append("Onboarding fail for wired connection timeout");
                    break;
                case "4":
                    builder.append("Onboarding fail for traffic timeout");
                    break;
                case "5":
                    builder.append("Onboarding fail for wps unknown fail");
                    break;
                case "6":
                    builder.append("Onboarding fail for wps timeout");
                    break;
                case "7":
                    builder.append("Onboarding fail for wps overlapping");
                    break;
                case "8":
                    builder.append("Onboarding fail for no RE be selected");
                    break;
                case "9":
                    builder.append("Onboarding fail for vif (2G virtual interface)");
                    break;
                case "10":
                    builder.append("Onboarding fail for API failed");
                    break;
                default:
                    builder.append("Onboarding fail for unknown reason");
                    break;
            }
            // The header becomes visible only when a code was given.
            binding.headerLabel.setText(builder.toString());
            binding.headerLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * `note3Text` acts as the feedback link.
     */
    private void initFeedbackBtn() {
        binding.note3Text.setOnClickListener(this::onFeedbackClick);
    }

    /**
     * Uses the same layout of fields as the BT8 guidance screen: icon, model name in the first
     * note, MAC in the instruction text, and the second note hidden.
     */
    private void initRouterInfo() {
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(requireActivity().getApplicationContext(),
                device.getModelName(), device.getTCode(), device.getCoBrand());
        if (bitmap != null) {
            binding.instructionIcon.setImageBitmap(bitmap);
        }
        binding.note1Text.setText(device.getUIModelName());
        binding.note2Text.setVisibility(View.GONE);
        binding.instructionText.setText(device.getMacAddress());
    }


    // ===== Lifecycle =====
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the device and error code come from the earlier onboarding
        // screens.
        viewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentObErrorHandleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ----- UI Init -----
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.onboarding_fail_title);
        // ----- LiveData Observe -----
        viewModel.getNewOBDeviceLiveData().observe(getViewLifecycleOwner(), this::onDeviceChanged);
        // The error code observer runs alongside the device observer, and either may deliver
        // first.
        viewModel.getErrorCodeLiveData().observe(getViewLifecycleOwner(), this::showErrorCode);
        binding.btnPrimary.setOnClickListener(v -> {
            // The shared view model outlives this fragment, so its LiveData is reset before the
            // pre-check screen observes it again.
            viewModel.resetLiveData();
            NavHostFragment.findNavController(this).navigate(R.id.action_OBErrorHandleFragment_to_OBPreCheckFragment);
        });
        // The feedback link is wired last, after the header and buttons are set up.
        initFeedbackBtn();
    }
}
