/*
 * BT8 error-handling screen built on a shared base fragment. It reads the device from the
 * activity-scoped `OBViewModel2`, draws the device's icon, then passes the MAC to the base class's
 * own view model and starts it. `finish` sets the result to RESULT_OK and closes the hosting
 * activity.
 */
package com.teltario.aihome.onboarding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.commonui.OBBT8ErrorHandleBaseFragment;
import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.ASProductDatabase;

public class OBBT8ErrorHandleFragment extends OBBT8ErrorHandleBaseFragment {

    /**
     * Kept apart from the inherited `viewModel`. This one supplies the device, and the inherited
     * one is started with that device's MAC.
     */
    private OBViewModel2 viewModel2;
    private OBDevice device;

    private void onDeviceChanged(OBDevice device) {
        if (device != null) {
            this.device = device;
            initRouterInfo();
            // The MAC is set before `start()`. Each non-null emission repeats both calls.
            viewModel.setDeviceMac(device.getMacAddress());
            viewModel.start();
        }
    }

    @Override
    public void finish() {
        Log.i("AiHome", "OBBT8ErrorHandleFragment: finish");
        // The result is set before `finish()`, so the caller of the activity receives RESULT_OK.
        requireActivity().setResult(AppCompatActivity.RESULT_OK);
        requireActivity().finish();
    }

    public void initRouterInfo() {
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(requireActivity().getApplicationContext(),
                device.getModelName(), device.getTCode(), device.getCoBrand());
        if (bitmap != null) {
            binding.headerIcon.setImageBitmap(bitmap);
        }
    }


    // ===== Lifecycle =====
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so it shares the device chosen by the earlier onboarding
        // screens.
        viewModel2 = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ----- LiveData Observe -----
        viewModel2.getNewOBDeviceLiveData().observe(getViewLifecycleOwner(), this::onDeviceChanged);
    }
}
