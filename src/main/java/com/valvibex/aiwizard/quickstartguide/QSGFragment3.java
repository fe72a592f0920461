/*
 * Guide page whose image cycles through three icons, changing once per second while the fragment
 * is resumed. onViewCreated resolves each icon from the current theme, with a default for each
 * slot, and shows the first one. onResume posts a self-repeating runnable on a Handler created in
 * onCreate, and onPause removes it. The runnable reads mIcons and mMainIcon, so it depends on
 * onViewCreated having run before onResume.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.R;

public class QSGFragment3 extends QSGBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int DELAY_MILLI_SECOND = 1000;

    /**
     * Parallel arrays: slot i of mAttrRes is the theme attribute and slot i of mDefaultIcons is
     * its fallback, so both must keep the same length and order.
     */
    private final int[] mAttrRes = {R.attr.im_ic_power_on, R.attr.im_ic_registering, R.attr.im_ic_wifihub_operation_mode};
    private final int[] mDefaultIcons = {R.drawable.im_ic_power_on, R.drawable.im_ic_registering, R.drawable.im_ic_wifihub_operation_mode};

    private Handler mHandler;
    private int[] mIcons;
    private int mIconIndex = 0;
    private ImageView mMainIcon;

    private final Runnable mIconLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances and wraps: with three icons, index 2 becomes 3, which is past the end, so
            // it resets to 0.
            mIconIndex++;
            if (mIconIndex > mIcons.length - 1) {
                mIconIndex = 0;
            }

            mMainIcon.setImageResource(mIcons[mIconIndex]);
            // Posts itself again, so the loop keeps running until onPause removes it.
            mHandler.postDelayed(this, DELAY_MILLI_SECOND);
        }
    };

    public static QSGFragment3 newInstance(int sectionNumber) {
        QSGFragment3 fragment = new QSGFragment3();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getContentLayoutRes() {
        return R.layout.fragment_qsg_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so the runnable can update the view.
        mHandler = new Handler();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mIconLoopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first change comes one second after resume, because the icon at index 0 is already
        // shown by onViewCreated.
        mHandler.postDelayed(mIconLoopRunnable, DELAY_MILLI_SECOND);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIcons = new int[mDefaultIcons.length];
        FragmentActivity activity = getActivity();

        if (activity != null) {
            int currentTheme = Utils.getCurrentThemeID(activity);
            for (int i=0; i<mAttrRes.length; i++){
                int themeResId = Utils.getThemeResID(activity, currentTheme, mAttrRes[i]);
                if (themeResId != -1) {
                    mIcons[i] = themeResId;
                } else {
                    mIcons[i] = mDefaultIcons[i];
                }
            }
        } else {
            // Without an activity, the defaults array itself is used rather than a copy.
            mIcons = mDefaultIcons;
        }

        mMainIcon = view.findViewById(R.id.qsg_main_image);
        // Reset so that a recreated view starts again from the first icon.
        mIconIndex = 0;
        mMainIcon.setImageResource(mIcons[mIconIndex]);
        mMainIcon.setContentDescription(getString(R.string.qsg_main_title_4));

        TextView txtMainTitle = view.findViewById(R.id.qsg_main_title);
        txtMainTitle.setText(R.string.qsg_main_title_4);

        TextView txtContent = view.findViewById(R.id.qsg_main_text);
        txtContent.setText(R.string.qsg_main_text_4);
    }
}
