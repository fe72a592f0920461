package com.teltario.engine;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ASBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.i("AiHome","ASBluetoothReceiver onReceive "+action);
        // Only pairing requests are handled; any other action is logged and ignored.
        if(action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
        {
            // A missing device extra or a null bleTargetMac throws inside this block and ends in the
            // catch, so no confirmation is sent.
            try {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ASLog.d("AiHome", "ASBluetoothReceiver onReceive " + device.getName());
                ASLog.d("AiHome", "ASBluetoothReceiver onReceive " + device.getAddress());
                String address = device.getAddress();

                // Pairing is confirmed only when the device address equals bleTargetMac, ignoring
                // case.
                if (!AiHomeEngine.getInstance().bleTargetMac.equalsIgnoreCase(address)) {
                    ASLog.d("AiHome", "ASBluetoothReceiver addresses are different.");
                    return;
                }

                boolean ret = device.setPairingConfirmation(true);
                ASLog.d("AiHome", "ASBluetoothReceiver onReceive setPairingConfirmation " + ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
