/*
 * The router stand-in's part for com.valvibex.BLECmd, the Java side of the native library BLECmd
 * (Bluetooth setup): registered so that Robolectric instruments the class, which turns its
 * System.loadLibrary into a no-op. The library's packing is plain here: a packed command is its
 * command byte followed by its JSON text. dataPack hands the packet to the app's listener (which
 * writes it over GATT), and the router (BleRouter) then answers what arrived over GATT;
 * dataUnpack hands an answer's JSON to the app's listener.
 */
package com.teltario.host;

import com.valvibex.BLECmd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(className = "com.valvibex.BLECmd", isInAndroidSdk = false)
public class ShadowBLECmd {
    @RealObject
    private BLECmd real;

    @Implementation
    protected int init(int model) {
        return BLECmd.BLECMD_RESULT_SUCCESS;
    }

    @Implementation
    protected int dataPack(byte command, String json, int type) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[text.length + 1];
        packet[0] = command;
        System.arraycopy(text, 0, packet, 1, text.length);
        real.onDataPackComplete(BLECmd.BLECMD_RESULT_SUCCESS, command, packet, (byte) 0);
        BleRouter.receive();
        return BLECmd.BLECMD_RESULT_SUCCESS;
    }

    @Implementation
    protected int dataUnpack(byte[] data) {
        if (data == null || data.length == 0) {
            return BLECmd.BLECMD_RESULT_DATA_INVALID;
        }
        String json = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8);
        real.onDataUnpackComplete(BLECmd.BLECMD_RESULT_SUCCESS, data[0], json, (byte) 0);
        return BLECmd.BLECMD_RESULT_SUCCESS;
    }
}
