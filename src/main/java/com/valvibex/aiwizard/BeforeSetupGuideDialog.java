/*
 * Shows a dismissible dialog with a two-page swipeable guide, each page showing an image, a step
 * title and a step message. newInstance stores a section number and target SSID as fragment
 * arguments, onCreate reads them back, and onCreateView builds the step list, feeds it to a pager
 * adapter and links the pager to a tab strip. The adapter is an inner class, so it reads the
 * dialog's mTargetSSID when it builds the second page, which also shows a card with that SSID.
 */
package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;

public class BeforeSetupGuideDialog extends DialogFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SSID = "target_ssid";
    public static final String BSG_FRAGMENT_TAG = "before_setup_guide";

    /**
     * Read from the arguments in onCreate but not used anywhere else in this class.
     */
    private int mSectionNum;
    /**
     * Shown on the card of step 2; it falls back to a fixed default when no SSID argument was
     * stored.
     */
    private String mTargetSSID;
    private ViewPager mViewPager;
    private TabLayout mTabs;

    public BeforeSetupGuideDialog() {
    }

    /**
     * Passing values through a Bundle rather than the constructor lets them survive when the
     * system recreates the fragment, which needs the empty constructor above.
     */
    public static BeforeSetupGuideDialog newInstance(int sectionNumber, String targetSSID) {
        BeforeSetupGuideDialog dialog = new BeforeSetupGuideDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SSID, targetSSID);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments set by newInstance; a dialog built with the bare constructor has none
        // to read here.
        mSectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        mTargetSSID = getArguments().getString(ARG_SSID, "ASUS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.before_setup_guide_fragment, container, false);

        // title text
        TextView title = rootView.findViewById(2131363594);
        title.setText(R.string.no_mesh_setup_title);

        // steps data
        LinkedList<GuideInfo> infos = new LinkedList<>();
        // Pages appear in the order their entries are added, so step 1 is page 0 and step 2 is
        // page 1.
        GuideInfo info1 = new GuideInfo();
        info1.mStep = 1;
        info1.mResourceID = R.drawable.before_setup_01;
        info1.mStepTitle = getString(R.string.set_guide_1_title);
        info1.mStepMessage = getString(R.string.set_guide_1);
        infos.offer(info1);

        GuideInfo info2 = new GuideInfo();
        info2.mStep = 2;
        info2.mResourceID = R.drawable.before_setup_02;
        info2.mStepTitle = getString(R.string.set_guide_2_title);
        info2.mStepMessage =getString(R.string.set_guide_2 );
        infos.offer(info2);

        // setup pager adapter
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), infos);
        mViewPager = rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(adapter);

        mTabs = rootView.findViewById(R.id.bottom_tab);
        // Creates one tab per adapter page, so the tab strip shows two indicators, one for each
        // step.
        mTabs.setupWithViewPager(mViewPager);

        // setup close button
        Button button = rootView.findViewById(R.id.next);
        // Only this button closes the dialog from inside its own layout; it just dismisses and
        // saves nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Plain holder for one page: the step number that decides whether the card is shown, a
     * drawable resource id and two resolved strings.
     */
    static class GuideInfo {
        int mStep, mResourceID;
        String mStepTitle, mStepMessage;
    }

    /**
     * Non-static so instantiateItem can reach the enclosing dialog's mTargetSSID.
     */
    public class SimpleAdapter extends PagerAdapter {
        private Context mContext;
        LinkedList<GuideInfo> mDataSets;

        public SimpleAdapter(Context context, LinkedList<GuideInfo> dataSets ) {
            mContext = context;
            mDataSets = dataSets;
        }

        @Override
        public int getCount() {
            return  mDataSets.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Works because instantiateItem returns the page view itself as the page key.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Undoes the addView made in instantiateItem when the pager drops a page.
            container.removeView((View)object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position indexes the list directly, so position 1 maps to the entry with mStep 2.
            GuideInfo info = mDataSets.get(position);

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.before_setup_step_item, container, false);
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(info.mResourceID);
            ((TextView)view.findViewById(R.id.guide_title)).setText(info.mStepTitle);
            ((TextView)view.findViewById(R.id.guide_msg)).setText(info.mStepMessage);

            // show title card at special pages
            LinearLayout titleLayout = view.findViewById(R.id.title_area_layout);
            // Chosen by step number rather than position; with the current list only the second
            // page gets the card with the SSID.
            if (info.mStep == 2) {
                titleLayout.setVisibility(View.VISIBLE);
                View cardView = layoutInflater.inflate(R.layout.card_image_item, titleLayout, false);
                ((TextView)cardView.findViewById(R.id.title_text)).setText(R.string.title_card_pick);
                ((TextView)cardView.findViewById(R.id.edit_text)).setText(mTargetSSID);
                titleLayout.addView(cardView);
            } else {
                titleLayout.removeAllViews();
                titleLayout.setVisibility(View.GONE);
            }

            // The pager expects the page to be added to the container here before its view is
            // returned as the key.
            container.addView(view);
            return  view;
        }
    }
}
