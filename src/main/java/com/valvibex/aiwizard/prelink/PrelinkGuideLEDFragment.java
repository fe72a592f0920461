/*
 * Adapts the shared LED guide screen to the prelink flow by taking its host, model and bundle
 * details from PrelinkMainActivity. The section number from the arguments decides whether back
 * presses are switched off when the screen pauses, and they are switched on again whenever it
 * resumes. initRouterInfo fills the inherited model, bundle and co-brand fields that
 * initProductIcon then uses to choose the product image.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.wifirouter.LEDFragment;

public class PrelinkGuideLEDFragment extends LEDFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    public static PrelinkGuideLEDFragment newInstance(int sectionNumber) {
        PrelinkGuideLEDFragment fragment = new PrelinkGuideLEDFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The host must be a PrelinkMainActivity, otherwise this cast throws ClassCastException
        // during attach.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the inherited field that onPause checks.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Back presses are disabled on pause only for section numbers of 10 or more, while
        // onResume enables them for all, so section 5 leaves back presses enabled after pausing.
        if (mSectionNumber >= 10 && mActivity instanceof PrelinkMainActivity) {
            ((PrelinkMainActivity) mActivity).setBackPressEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity instanceof PrelinkMainActivity) {
            ((PrelinkMainActivity) mActivity).setBackPressEnabled(true);
        }
    }

    @Override
    public void initProductIcon(ImageView productIcon) {
        // Depends on the model name, bundle count and co-brand set by initRouterInfo.
        int zenWiFiProductDrawableId = Utils.getZenWiFiProductDrawableId(mRealModelName, mBundleNum, mCoBrand);
        productIcon.setImageResource(zenWiFiProductDrawableId);
    }

    @Override
    public void initRouterInfo() {
        String realModelName;
        int bundleNum;
        if (mActivity instanceof PrelinkMainActivity) {
            ASBluetoothDevice bleDevice = ((PrelinkMainActivity) mActivity).getTargetBLEDevice();
            // The model name reported by the target BLE device takes priority over the name stored
            // on the host activity.
            if (bleDevice != null) {
                realModelName = bleDevice.modelName;
            } else {
                realModelName = ((PrelinkMainActivity) mActivity).getModelName();
            }
            bundleNum = ((PrelinkMainActivity) mActivity).getBundleNum();
        } else {
            // mActivity is null after onDetach, and instanceof is false for null, so that case
            // falls back to these fixed values.
            realModelName = "ZenWiFi AX";
            bundleNum = 3;
        }
        mRealModelName = realModelName;
        mBundleNum = bundleNum;
        // The co-brand comes from the engine's current device in both branches.
        mCoBrand = AiHomeEngine.getInstance().currentDevice.coBrand;
    }
}
