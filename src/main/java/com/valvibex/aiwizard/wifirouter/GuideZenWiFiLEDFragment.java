/*
 * Zen Wi-Fi variant of LEDFragment that supplies the product icon and router details from
 * WiFiRouterUtils. It also changes host-activity state based on the section number.
 * mSectionNumber, mActivity and the model, bundle and co-brand fields are inherited from
 * LEDFragment.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.Common.Utils;

public class GuideZenWiFiLEDFragment extends LEDFragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Needs the arguments set by newInstance; null arguments throw here.
        mSectionNumber = b.getInt(ARG_SECTION_NUMBER);

        // Section 1 clears flag 8 on a WiFiRouterMainActivity host.
        if (mSectionNumber == 1) {
            FragmentActivity activity = requireActivity();
            if (activity instanceof WiFiRouterMainActivity) {
                ((WiFiRouterMainActivity)activity).disableFlag(8);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Back press is enabled on every resume but disabled on pause only for sections 10 and up,
        // so lower sections leave it enabled after this screen pauses.
        if (mSectionNumber >= 10 && mActivity instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity)mActivity).setBackPressEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mActivity instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity)mActivity).setBackPressEnabled(true);
        }
    }

    public static GuideZenWiFiLEDFragment newInstance(int sectionNumber) {
        GuideZenWiFiLEDFragment fragment = new GuideZenWiFiLEDFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initProductIcon(ImageView imageView)
    {
        // Reads the fields filled by initRouterInfo, so that method must have run first.
        int productIcon = Utils.getBundlePackedDrawableId(mRealModelName, mBundleNum, mCoBrand);
        imageView.setImageResource(productIcon);

        return;
    }

    @Override
    public void initRouterInfo()
    {
        WiFiRouterUtils asusRouterUtils = WiFiRouterUtils.getInstance();
        String realModelName = asusRouterUtils.getTargetRouterDevice().modelName;
        ASDeviceQISProfile deviceProfile = asusRouterUtils.getCurrentQISProfile();
        // The bundle count comes from the profile only when it has the prelink feature; otherwise
        // it is 1.
        int bundleNum = (deviceProfile.isPrelinkFeature() ? deviceProfile.getBundleNum() : 1);

        mRealModelName = realModelName;
        mBundleNum = bundleNum;
        mCoBrand = WiFiRouterUtils.getInstance().getTargetRouterDevice().coBrand;

        return;
    }
}
