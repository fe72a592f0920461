/*
 * Error-handling screen for one node of the engine's current device, chosen by the MAC address
 * passed to newInstance. onCreate looks up the node, and onViewCreated shows its icon and starts
 * the base class's view-model power check. The engine's isCancelled flag is set while the view
 * exists and cleared in onDestroyView.
 */
package com.teltario.aihome.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.commonui.OBBT8ErrorHandleBaseFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

public class DeviceBT8ErrorHandleFragment extends OBBT8ErrorHandleBaseFragment {
    private ASDevice device;
    private String macAddress = "";

    @Override
    public void finish() {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE with a null name, which pops every back-stack entry
        // before the device list tab is shown.
        requireActivity().getSupportFragmentManager().popBackStack(null, 1);
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).showDeviceListTab();
        }
    }

    public void initRouterInfo() {
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(requireActivity().getApplicationContext(), this.device.modelName, this.device.productId, this.device.productCode);
        if (bitmap != null) {
            this.binding.headerIcon.setImageBitmap(bitmap);
        }
    }

    public static DeviceBT8ErrorHandleFragment newInstance(String str) {
        DeviceBT8ErrorHandleFragment deviceBT8ErrorHandleFragment = new DeviceBT8ErrorHandleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("macAddress", str);
        deviceBT8ErrorHandleFragment.setArguments(bundle);
        return deviceBT8ErrorHandleFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.macAddress = getArguments().getString("macAddress");
            // device stays null when there are no arguments, and onViewCreated treats a null
            // device as not found.
            this.device = AiHomeEngine.getInstance().currentDevice.findNodeByMac(this.macAddress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // With no device, a toast is shown and the method returns before isCancelled is set, so no
        // view-model work starts.
        if (this.device == null) {
            Log.e("AiHome", "DeviceBT8ErrorHandleFragment: Device not found for MAC: " + this.macAddress);
            Toast.makeText(requireActivity(), 2132020641, Toast.LENGTH_SHORT).show();
            return;
        }
        AiHomeEngine.getInstance().isCancelled = true;
        initRouterInfo();
        // The target is set first, because checkRePowerOn takes no arguments.
        this.viewModel.setTargetDeviceId(this.device.deviceId);
        this.viewModel.checkRePowerOn();
    }
}
