/*
 * Presents the firmware-upgrade prompt: it shows the device picture and offers to start or skip
 * the upgrade. Start applies a pending MLO enable, calls the device's doFirmwareUpgradeInThread
 * and moves on to FWUpgradeFragment2. Skip finishes setup, unless a bit in the activity's flag
 * hides the skip button. Device data comes from the AiHomeEngine singleton taken in onCreate, and
 * the fallback image comes from the current QIS profile.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

public class FWUpgradeFragment1 extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, valid between onAttach and onDetach.
     */
    private WiFiRouterMainActivity mActivity;
    /**
     * Engine singleton whose currentDevice supplies the model data and starts the upgrade.
     */
    private AiHomeEngine mDataEngine;
    private int mSectionNumber;

    /**
     * For ZenWiFi or bundle-packed models, picks a drawable using the profile's bundle count when
     * prelink is on, and 1 otherwise. If no drawable id results (0), or the model is neither kind,
     * the profile's bitmap is used. With no bitmap either, the layout's image stays.
     */
    private void initMainIcon(@NonNull View view) {
        ImageView img = view.findViewById(R.id.ZenWIFI);

        int imgid = 0;
        Bitmap bp = null;

        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        if (Utils.isZenWiFi(mDataEngine.currentDevice.modelName)
            || Utils.isBundlePackedProduct(mDataEngine.currentDevice.modelName))
        {
            if (profile.isPrelinkFeature()) {
                int bundleNum = profile.getBundleNum();
                imgid = Utils.getBundlePackedDrawableId(
                    mDataEngine.currentDevice.modelName,
                    bundleNum,
                    mDataEngine.currentDevice.productId
                );
            }
            else {
                imgid = Utils.getBundlePackedDrawableId(
                    mDataEngine.currentDevice.modelName,
                    1,
                    mDataEngine.currentDevice.productId
                );
            }

            if (imgid != 0) {
                img.setImageResource(imgid);
            }
        }

        if (imgid == 0) {
            bp = profile.getBitmap();
            if (bp != null) {
                img.setImageBitmap(bp);
            }
        }
    }

    public static FWUpgradeFragment1 newInstance(int sectionNumber) {

        FWUpgradeFragment1 fragment = new FWUpgradeFragment1();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    //
    // Fragment
    //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, which holds when the fragment is built through
        // newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fw_upgrade_1, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMainIcon(view);

        Button startButton = view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(v -> {

            // A pending MLO enable is cleared and applied before the upgrade starts, so it is
            // applied once.
            if (mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS) {
                Log.d(
                    "AiWizard",
                    "FWUpgradeFragment1 mFlagNeedToEnableMLOAfterQIS = " + mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS
                );
                mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS = false;
                mDataEngine.currentDevice.setMloEnabled(true);
            }

            Log.d("AiWizard", "FWUpgradeFragment1 doFirmwareUpgradeInThread");
            // The next page is shown right after this call, without waiting here for any outcome.
            mDataEngine.currentDevice.doFirmwareUpgradeInThread();

            mActivity.goNextFragment(
                FWUpgradeFragment2.newInstance(1),
                FWUpgradeFragment2.class.getName()
            );
        });

        Button skipButton = view.findViewById(R.id.btn_skip);
        // If bit 0x400 of the activity's current flag is set, the skip button is hidden and gets
        // no listener. For example, flag 0x401 hides it, while 0x001 leaves it wired to
        // finishSetup.
        if ((mActivity.getCurrentFlag() & 0x400) != 0) {
            skipButton.setVisibility(View.GONE);
        }
        else {
            skipButton.setOnClickListener(v -> mActivity.finishSetup());
        }
    }
}
