/*
 * Shows a guide screen asking the user to get the router ready, cycling a short series of images
 * once per second while the fragment is resumed, then chooses the next step when the continue
 * button is tapped. The packed section number from newInstance is split in onCreate into bundle
 * count, detected count and UI flag, and these values drive both the title and the button's
 * routing. A flag on the host activity records that this screen has already been shown, which
 * switches later showings to a different title. On configuration changes the live constraints are
 * replaced with those from a freshly inflated copy of the layout.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideConnectRouterFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number that onCreate reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Milliseconds between image frames, and also the delay before the first frame change after
     * each resume.
     */
    private static final int DELAY_MILLI_SECOND = 1000;

    private ConstraintLayout mInnerLayout;
    private ImageView mMainIcon;

    private PrelinkMainActivity mActivity;
    private int mSectionNumber;
    /**
     * Read from the host before the host flag is set, so it is false only while that flag is still
     * unset, and true on every later creation; it selects the title.
     */
    private boolean mMoreThanOnce;
    /**
     * These three defaults stay in use when the section number is -1.
     */
    private int mBundleNum = 1;
    private int mDetectedNum = 1;
    private int mUIFlag = 0;
    private Handler mHandler;

    /**
     * Drawable IDs for the animation, filled in onCreateView; entry i comes from mAttrRes[i] or,
     * failing that, mDefaultIcons[i].
     */
    private int[] mIcons;
    /**
     * Theme attributes looked up per index; this array must stay the same length as mDefaultIcons.
     */
    private final int[] mAttrRes = new int[]{
            R.attr.asus_prelink_connect_router_01, R.attr.asus_prelink_connect_router_02,
            R.attr.asus_prelink_connect_router_03
    };
    private final int[] mDefaultIcons = new int[] {
            R.drawable.asus_prelink_connect_router_01, R.drawable.asus_prelink_connect_router_02,
            R.drawable.asus_prelink_connect_router_03_sparkle
    };
    private int mIconIndex = 0;
    /**
     * Advances one frame and reposts itself, so once posted it repeats every second until onPause
     * removes it; with three icons the index runs 0, 1, 2, 0 and so on. It needs mIcons and
     * mMainIcon, which onCreateView sets before onResume posts it.
     */
    private final Runnable mIconLoopRunnable = new Runnable() {
        @Override
        public void run() {
            mIconIndex++;
            if (mIconIndex > mIcons.length - 1) {
                mIconIndex = 0;
            }
            mMainIcon.setImageResource(mIcons[mIconIndex]);
            mHandler.postDelayed(this, DELAY_MILLI_SECOND);
        }
    };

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

    /**
     * A throwaway copy of the layout is inflated so it resolves resources for the new
     * configuration, and only its constraints are applied to the live layout, so the current title
     * and image stay in place. Expects the layout root's first child to be the ConstraintLayout
     * that onCreateView stored.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null) {
            return;
        }
        View innerLayout = LayoutInflater.from(requireContext())
                .inflate(R.layout.asus_prelink_guide_connect_router, null, false);
        if (innerLayout instanceof ViewGroup) {
            innerLayout = ((ViewGroup) innerLayout).getChildAt(0);
        } else {
            return;
        }
        if (innerLayout instanceof ConstraintLayout) {
            ConstraintSet connectSetG = new ConstraintSet();
            connectSetG.clone((ConstraintLayout) innerLayout);
            connectSetG.applyTo(mInnerLayout);
        }
    }

    /**
     * onCreate reads the arguments without a null check, so the fragment must be created through
     * this method.
     */
    public static PrelinkGuideConnectRouterFragment newInstance(int sectionNumber) {
        PrelinkGuideConnectRouterFragment fragment = new PrelinkGuideConnectRouterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must be a PrelinkMainActivity, otherwise this cast throws ClassCastException during
     * attach.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread in onCreate, so it posts the icon loop to the main looper
        // where views may be touched.
        mHandler = new Handler();

        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // The section number packs three decimal digits: hundreds give the bundle count, tens the
        // detected count, ones the UI flag, so 321 gives 3, 2 and 1. A value of -1 keeps the
        // defaults 1, 1 and 0 and makes the continue button go back.
        if (mSectionNumber != -1) {
            mBundleNum = mSectionNumber / 100;
            mDetectedNum = (mSectionNumber % 100) / 10;
            mUIFlag = mSectionNumber % 10;
        }

        // If the "detect BLE WAN state more than once" flag is not set yet, set it now.
        mMoreThanOnce = mActivity.getFlagDetectBLEWanStateMoreThanOnce();
        if (!mMoreThanOnce) {
            mActivity.setFlagDetectBLEWanStateMoreThanOnce(true);
        }

        Log.d("AiWizard", "PrelinkGuideConnectRouterFragment mBundleNum : " + mBundleNum);
        Log.d("AiWizard", "PrelinkGuideConnectRouterFragment mDetectedNum : " + mDetectedNum);
        Log.d("AiWizard", "PrelinkGuideConnectRouterFragment mUIFlag : " + mUIFlag);
        Log.d("AiWizard", "PrelinkGuideConnectRouterFragment mMoreThanOnce : " + mMoreThanOnce);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.asus_prelink_guide_connect_router, container, false);

        // Display name that fills the %@ placeholder in the title used when more than one device
        // is detected.
        String modelName = ASProductDatabase.getDisplayName(mActivity.getModelName(), "");

        TextView title = rootView.findViewById(R.id.prelink_guide_title);
        if (mMoreThanOnce) {
            title.setText(R.string.ZTH_UG_Router_Title_Connect);
        } else {
            if (mDetectedNum == 1) {
                title.setText(R.string.Bluetooth_title_made_sure_your_router_powered_on_login);
            } else {
                title.setText(getString(R.string.Bluetooth_title_made_sure_your_router_powered_on_br_br_login_p1).replace("%@", modelName));
            }
        }

        // Allocating a new array per view creation keeps icons from the current theme; it is
        // filled index by index below.
        mIcons = new int[mDefaultIcons.length];
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int currentThemeID = Utils.getCurrentThemeID(activity);
            for (int index = 0; index < mAttrRes.length; index++) {
                int attrIcon = Utils.getThemeResID(activity, currentThemeID, mAttrRes[index]);
                // When the theme lookup returns -1, the default drawable at the same index is used
                // instead.
                if (attrIcon != -1) {
                    mIcons[index] = attrIcon;
                } else {
                    mIcons[index] = mDefaultIcons[index];
                }
            }
        } else {
            mIcons = mDefaultIcons;
        }

        mMainIcon = rootView.findViewById(R.id.prelink_guide_img_P1);
        mIconIndex = 0;
        mMainIcon.setImageResource(mIcons[mIconIndex]);
        mMainIcon.setContentDescription(getString(R.string.content_description_guide_icon));

        Button continueBtn = rootView.findViewById(R.id.prelink_guide_btn_next);
        // Apart from the -1 case, a UI flag of 1 always leads to the power guide. Otherwise the
        // place guide follows only when there is more than one bundle and exactly one detected
        // device; every other case restarts the BLE flow. For example, 210 leads to the place
        // guide, 220 and 110 restart the flow, and 111 opens the power guide.
        continueBtn.setOnClickListener(v -> {
            if (mSectionNumber == -1) {
                mActivity.onBackPressed();
                return;
            }

            if (mBundleNum > 1) {
                if (mDetectedNum == 1) {
                    if (mUIFlag == 1) {
                        mActivity.goNextFragment(PrelinkGuidePowerFragment.newInstance(mSectionNumber), PrelinkGuidePowerFragment.class.getName());
                    } else {
                        mActivity.goNextFragment(PrelinkGuidePlaceFragment.newInstance(mSectionNumber), PrelinkGuidePlaceFragment.class.getName());
                    }
                } else {
                    if (mUIFlag == 1) {
                        mActivity.goNextFragment(PrelinkGuidePowerFragment.newInstance(mSectionNumber), PrelinkGuidePowerFragment.class.getName());
                    } else {
                        mActivity.reStartBLEFlow();
                    }
                }
            } else {
                if (mUIFlag == 1) {
                    mActivity.goNextFragment(PrelinkGuidePowerFragment.newInstance(mSectionNumber), PrelinkGuidePowerFragment.class.getName());
                } else {
                    mActivity.reStartBLEFlow();
                }
            }
        });

        // Reference the inner ConstraintLayout for orientation layout changes
        if (rootView instanceof ViewGroup) {
            View internalLayer = ((ViewGroup) rootView).getChildAt(0);
            // If the first child is not a ConstraintLayout, mInnerLayout stays null and
            // configuration changes leave the constraints untouched.
            if (internalLayer instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) internalLayer;
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With no view, a later configuration change then does nothing instead of touching views
        // from a destroyed layout.
        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each resume posts the loop once, so removing it here keeps repeated resumes from
        // stacking loops that would change frames faster than once per second.
        mHandler.removeCallbacks(mIconLoopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(mIconLoopRunnable, DELAY_MILLI_SECOND);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar title is set while the screen is visible, and onStop puts back the generic
        // setup title.
        mActivity.setToolbarTitle(getString(R.string.Bluetooth_h2_made_sure_your_router_powered_on_from_label_dis));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.setup));
    }
}
