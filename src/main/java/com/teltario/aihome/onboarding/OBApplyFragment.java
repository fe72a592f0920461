/*
 * Confirmation screen shown before onboarding starts. It shows the device's icon, model name and
 * MAC, and shows the chosen room on one button. It observes the device and page name from the
 * activity-scoped view model, which it shares with the other onboarding screens. One button goes
 * back to the first step. The other submits the device through the view model and then moves on to
 * the second step, but only after a device has arrived.
 */
package com.teltario.aihome.onboarding;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentObApplyBinding;
import com.teltario.aihome.model.OBDevice;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASProductDatabase;

public class OBApplyFragment extends Fragment {

    private FragmentObApplyBinding binding;
    private OBViewModel2 viewModel;
    /**
     * Null until the view model emits a device, and taps on the submit button are ignored until
     * then.
     */
    private OBDevice device;


    /**
     * Despite the method names, `btnSecondary` (the button that shows the room) is wired to
     * `onPrimaryClick`, which goes back to the first step.
     */
    private void initPrimaryButton() {
        binding.btnSecondary.setOnClickListener(this::onPrimaryClick);
    }

    /**
     * `btnPrimary` is wired to `onSecondaryClick`, which submits the device.
     */
    private void initSecondaryButton() {
        binding.btnPrimary.setOnClickListener(this::onSecondaryClick);
    }

    private void onPrimaryClick(View view) {
        navigateToFirstStep();
    }

    /**
     * Calls `setNewOBDevice` before navigating, so the submit request starts before the second
     * step appears.
     */
    private void onSecondaryClick(View view) {
        if (device == null) return;
        viewModel.setNewOBDevice();
        navigateToSecondStep();
    }

    private void onDeviceChanged(OBDevice device) {
        if (device != null) {
            this.device = device;
            initRouterInfo();
        }
    }

    /**
     * Uses the first resource id from `getRoomResources` as the button label. If that id is not
     * found, it falls back to the raw location string. A null location changes nothing.
     */
    private void onLocationChanged(String location) {
        if (location != null) {
            int[] res = LocationUtils.getRoomResources(location);
            try {
                binding.btnSecondary.setText(res[0]);
            } catch (Resources.NotFoundException e) {
                binding.btnSecondary.setText(location);
            }
        }
    }

    private void navigateToFirstStep() {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_OBApplyFragment_to_OBFirstStepFragment);
    }

    private void navigateToSecondStep() {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_OBApplyFragment_to_OBSecondStepFragment);
    }

    /**
     * The icon is replaced only when one loads. The title shows the MAC, the subtitle shows the
     * model name, and the details text is hidden.
     */
    private void initRouterInfo() {
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(requireActivity().getApplicationContext(),
                device.getModelName(), device.getTCode(), device.getCoBrand());
        if (bitmap != null) {
            binding.headerIcon.setImageBitmap(bitmap);
        }
        binding.headerSubtitle.setText(device.getUIModelName());
        binding.detailsText.setVisibility(View.GONE);
        binding.headerTitle.setText(device.getMacAddress());
    }


    // ===== Lifecycle =====
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity gives all onboarding fragments the same device
        // and page data.
        viewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentObApplyBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ----- UI Init -----
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.ob_title_onboarding);
        // ----- LiveData Observe -----
        viewModel.getNewOBDeviceLiveData().observe(getViewLifecycleOwner(), this::onDeviceChanged);
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed.
        viewModel.getPageNameLiveData().observe(getViewLifecycleOwner(), this::onLocationChanged);
        // Listeners are attached after the observers have been registered.
        initPrimaryButton();
        initSecondaryButton();
    }
}
