package com.valvibex.aiwizard.quickstartguide;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Hosts a ViewPager2 of quick start guide pages. Section 0 shows five pages and any other section
 * shows three. The button moves to the next page, or leaves the guide from the last one.
 */
public class QuickStartGuildFragment extends Fragment {

    private final static String ARG_SECTION_NUMBER = "section_number";
    private Button mBtn;
    private ViewPager2 viewPager;
    private int mSectionNum;
    private int[] mPageArray;
    private PageAdapter mPageAdapter;
    private FragmentActivity mActivity;
    private ConstraintLayout mBottomBar;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The last index is length - 1. Showing the finished text there matches the click
            // handler, which leaves the guide from that page.
            if(position == mPageArray.length - 1)
                mBtn.setText(R.string.QSG_btn_finished);
            else
                mBtn.setText(R.string.QSG_btn_next);

        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other host throws ClassCastException here.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // While visible, the toolbar shows the guide headline. onStop sets the other title back.
        if (mActivity instanceof QISBaseActivity)
            ((QISBaseActivity) mActivity).setToolbarTitle(getString(R.string.qs_headline_txt));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mActivity instanceof QISBaseActivity)
            ((QISBaseActivity) mActivity).setToolbarTitle(getString(R.string.QSG_fragment_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance, or getArguments() is null. A missing key reads as
        // 0, which selects the five-page section.
        mSectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        if(mSectionNum == 0)
            mPageArray = new int[]{1, 2, 3, 4, 5};
        else
            mPageArray = new int[]{1, 2, 3};
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_start_guild_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.vp_viewPager);
        mPageAdapter = new PageAdapter(mActivity);
        viewPager.setAdapter(mPageAdapter);
        viewPager.registerOnPageChangeCallback(mPageChangeCallback);

        TabLayout tabLayout = view.findViewById(R.id.tab_tabLayout);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        });
        mediator.attach();

        mBtn = view.findViewById(R.id.btn_QSG_next);
        mBtn.setOnClickListener(v -> {
            // From the last page, the next position equals the page count, so the guide exits.
            // Example: with 3 pages and current item 2, 3 < 3 is false and onBackPressed runs.
            int nextItemPosition = viewPager.getCurrentItem() + 1;
            if(nextItemPosition < mPageArray.length)
                viewPager.setCurrentItem(nextItemPosition, true);
            else
                mActivity.onBackPressed();
        });

        mBottomBar = view.findViewById(R.id.constraint_QSG_bottom_bar);
        applyBottomBarOrientation();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyBottomBarOrientation();
    }

    // Re-applies the bottom bar constraints from its layout resource for the current configuration
    private void applyBottomBarOrientation() {
        // onConfigurationChanged can arrive before onViewCreated has found the bar.
        if (mBottomBar == null) return;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(requireContext(), 2131559369);
        constraintSet.applyTo(mBottomBar);
    }

    public static QuickStartGuildFragment newInstance(int sectionNumber) {
        QuickStartGuildFragment fragment = new QuickStartGuildFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private class PageAdapter extends FragmentStateAdapter {

        public PageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position picks QSGFragment1 to 5. A three-page section only asks for positions 0 to
            // 2. Any other value falls back to the first page.
            switch (position) {
                case 1:
                    return QSGFragment2.newInstance(1);
                case 2:
                    return QSGFragment3.newInstance(1);
                case 3:
                    return QSGFragment4.newInstance(1);
                case 4:
                    return QSGFragment5.newInstance(1);
                case 0:
                default: return QSGFragment1.newInstance(1);
            }
        }

        @Override
        public int getItemCount() {
            // The page count follows the section chosen in onCreate.
            return mPageArray.length;
        }
    }
}
