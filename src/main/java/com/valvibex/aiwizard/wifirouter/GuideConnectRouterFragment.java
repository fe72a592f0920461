/*
 * A guide step that shows a looping router animation and sends the user either to the modem power
 * guide or back to the router welcome screen. The choice depends on whether the target router's
 * region codes include "US", "CA" or "U2". The three animation frames come from the current
 * theme's attributes, with drawable fallbacks. The frames are shown first in onViewCreated and
 * then advanced once a second by a Handler runnable, which onResume starts and onPause stops. The
 * host toolbar title is replaced between onStart and onStop. A configuration change copies the
 * constraints of a freshly inflated layout onto the live inner ConstraintLayout, so the current
 * views take the new orientation's layout without being recreated.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;

public class GuideConnectRouterFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String            ARG_SECTION_NUMBER    = "section_number";
    /**
     * Used both as the gap between animation frames and as the delay before the first advance
     * after resume.
     */
    private static final int               DELAY_MILLI_SECOND    = 1000;

    /**
     * Parallel to mDefaultIcons by index: if attribute i can't be resolved from the theme,
     * drawable i is used for frame i.
     */
    private final int[]                    mAttrRes              = {
            R.attr.img_zenwifi_router_01, R.attr.img_zenwifi_router_02,
            R.attr.img_zenwifi_router_02_2
    };

    private final int[]                    mDefaultIcons         = {
            R.drawable.zenwifi_icon_router_01, R.drawable.zenwifi_icon_router_02,
            R.drawable.zenwifi_icon_router_02_2
    };

    private int                            mSectionNumber;
    private ImageView                      mMainIcon;
    /**
     * Filled in onViewCreated; the loop runnable reads it, which works because onViewCreated runs
     * before onResume posts the runnable.
     */
    private int[]                          mIcons;
    private ConstraintLayout               mInnerLayout;
    private boolean                        mMoreThanOnce;
    /**
     * Stays false unless the host is WiFiRouterMainActivity and the region check passes; it picks
     * both the button label and the click destination.
     */
    private boolean                        mModemCase;

    private int                            mIconIndex            = 0;
    private QISBaseActivity mActivity;
    private Handler                        mHandler;
    private ASDevice mRouter;

    /**
     * Reposts itself after each frame, so the loop runs until onPause removes it.
     */
    private final Runnable mIconLoopRunnable = new Runnable() {
        public void run() {

            mIconIndex++;
            // Wraps the index; with three frames the sequence is 0, 1, 2, 0, 1, and so on.
            if (mIconIndex > mIcons.length - 1)
                mIconIndex = 0;

            mMainIcon.setImageResource(mIcons[mIconIndex]);
            mHandler.postDelayed(this, DELAY_MILLI_SECOND);
        }
    };

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cast only here; the Activity overload below only calls super.
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static GuideConnectRouterFragment newInstance(int sectionNumber) {
        GuideConnectRouterFragment fragment = new GuideConnectRouterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is not a QISBaseActivity.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments()
        // returns null and this line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the runnable may touch views.
        mHandler       = new Handler();
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_guide_connect_router, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes applyOrientationLayout a no-op while no view exists.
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
        mHandler.removeCallbacks(mIconLoopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first frame is already set in onViewCreated, so the first change happens one
        // interval after resume.
        mHandler.postDelayed(mIconLoopRunnable, DELAY_MILLI_SECOND);
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(getString(R.string.welcome_menu_item_01));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the app-name title that onStart replaced.
        mActivity.setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetch inner / main layout for orientation
        if (view instanceof ViewGroup) {

            // Only the first child of the root is inspected; if it isn't a ConstraintLayout,
            // orientation updates are skipped.
            final View child = ((ViewGroup)view).getChildAt(0);
            if (child instanceof ConstraintLayout)
                mInnerLayout = (ConstraintLayout)child;
        }

        if (mActivity instanceof WiFiRouterMainActivity) {
            mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            // Assumes the target router is non-null; for example, regionCodes containing "CA" sets
            // the modem case, giving the detail-spec button label and the power modem route.
            mModemCase = mRouter.regionCodes.contains("US") || mRouter.regionCodes.contains("CA") || mRouter.regionCodes.contains("U2") ;
        }


        // - Init -
        // Sub message
        TextView subMsg = view.findViewById(R.id.main_msg);
        if (mMoreThanOnce)
            subMsg.setText(R.string.connect_router_sub_msg_more_than_once);
        else
            subMsg.setText(R.string.connect_router_sub_msg_init);

        // Load icons through theme resource, if don't get the resource from theme,
        // load from drawable instead
        mIcons = new int[mDefaultIcons.length];
        FragmentActivity activity = getActivity();
        // Without an activity, the theme can't be read, so the default drawables are used as they
        // are.
        if (activity != null) {
            int currThemeResID = Utils.getCurrentThemeID(activity);
            for (int i = 0; i < mAttrRes.length; ++i) {
                int id = Utils.getThemeResID(activity, currThemeResID, mAttrRes[i]);
                // -1 from getThemeResID marks an attribute the theme doesn't define.
                if (id != -1)
                    mIcons[i] = id;
                else
                    mIcons[i] = mDefaultIcons[i];
            }
        } else {
            mIcons = mDefaultIcons;
        }

        mMainIcon = view.findViewById(R.id.image_main_icon);
        // Restarts the animation from the first frame each time the view is recreated.
        mIconIndex = 0;
        mMainIcon.setImageResource(mIcons[mIconIndex]);
        mMainIcon.setContentDescription(getString(R.string.acc_box_router_connect));

        // Action buttons
        Button btnNext = view.findViewById(R.id.button_next);
        if (mModemCase) {
            btnNext.setText(R.string.btn_go_router_detail_spec);
        } else {
            btnNext.setText(R.string.btn_go_router_setup);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the host is WiFiRouterMainActivity.
                if (mActivity instanceof WiFiRouterMainActivity) {
                    if (mModemCase) {
                        mActivity.goNextFragment(GuidePowerModemFragment.newInstance(1),  GuidePowerModemFragment.class.getName());
                    } else {
                        // Clears the back stack and returns to the welcome screen.
                        mActivity.goNextFragmentWithClearBackStack(WiFiRouterWelcomeFragment.class.getName(), 0);
                    }
                }
            }
        });
    }

    private void applyOrientationLayout() {

        if (mInnerLayout != null) {

            // Reached only when mInnerLayout is set, that is, while a view exists.
            final Context context = requireContext();

            // Load layout of the orientation
            final View parent = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_guide_connect_router, null, false);
            if (parent instanceof ViewGroup) {

                final View        child          = ((ViewGroup) parent).getChildAt(0);

                // For apply constraint
                if (child instanceof ConstraintLayout) {

                    final ConstraintLayout constraintLayout =
                            (ConstraintLayout)child;
                    ConstraintSet          constraintSet    = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    // Moves the views of the live layout to match the fresh copy's constraints;
                    // this relies on both layouts using the same view ids.
                    constraintSet.applyTo(mInnerLayout);
                }
            }
        }
    }
}
