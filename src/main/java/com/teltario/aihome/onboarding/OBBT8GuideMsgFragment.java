/*
 * BT8 guidance screen that shows the device's icon, model name and MAC from the activity-scoped
 * view model. A plus button moves on to the BT8 processing screen. Nothing on this screen is
 * submitted or polled.
 */
package com.teltario.aihome.onboarding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentObBt8GuideMsgBinding;
import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.ASProductDatabase;

public class OBBT8GuideMsgFragment extends Fragment {

    private FragmentObBt8GuideMsgBinding binding;
    private OBViewModel2 viewModel;

    /**
     * The icon is set only when one loads. The model name goes in the first note, the second note
     * is hidden, and the MAC goes in the instruction text.
     */
    private void bindRouterInfo(OBDevice device) {
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(
                requireActivity().getApplicationContext(),
                device.getModelName(), device.getTCode(), device.getCoBrand());
        if (bitmap != null) {
            binding.instructionIcon.setImageBitmap(bitmap);
        }
        binding.note1Text.setText(device.getUIModelName());
        binding.note2Text.setVisibility(View.GONE);
        binding.instructionText.setText(device.getMacAddress());
    }


    private void onDeviceChanged(OBDevice device) {
        // A null emission leaves the screen as it is.
        if (device == null) return;
        bindRouterInfo(device);
    }


    // ===== Lifecycle =====
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so it shares the device chosen earlier.
        viewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentObBt8GuideMsgBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The observer is bound to the view lifecycle, and the plus button navigates without
        // checking whether a device has arrived.
        super.onViewCreated(view, savedInstanceState);

        // ----- LiveData Observe -----
        viewModel.getNewOBDeviceLiveData().observe(getViewLifecycleOwner(), this::onDeviceChanged);

        // ----- Action Button -----
        binding.btnPlus.setOnClickListener(v -> NavHostFragment.findNavController(this).navigate(R.id.action_OBBT8GuideMsgFragment_to_OBBT8ProcessingFragment));
    }
}
