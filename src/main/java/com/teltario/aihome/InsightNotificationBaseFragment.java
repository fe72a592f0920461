package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.teltario.aihome.notification.NotificationCenterFragment;
import com.teltario.aihome.settings.NotificationFragment;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;

/**
 * Hosts the notification center and insight pages as tabs in a ViewPager.
 */
public class InsightNotificationBaseFragment extends ToolbarFragment {
    public static String FROM_INSIGHT_PAGE_KEY = "FROM_INSIGHT_PAGE";
    public static String DEFAULT_INDEX_KEY = "DEFAULT_INDEX";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Takes the value of the static field at the time the instance is created. Since the tab index
     * fields are public and mutable, changing them affects later instances.
     */
    private int selectedIndex = notificationTabIndex;

    public static int notificationTabIndex = 0;
    public static int insightTabIndex = 1;

    public static InsightNotificationBaseFragment newInstance() {
        InsightNotificationBaseFragment fragment = new InsightNotificationBaseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no DEFAULT_INDEX_KEY argument, the notification tab is the default.
            selectedIndex = getArguments().getInt(DEFAULT_INDEX_KEY, notificationTabIndex);
        }

        View view = inflater.inflate(R.layout.fragment_container, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        setupViewPager();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.menu_home);
        // The title depends only on selectedIndex, not on which tab actually ends up selected.
        if (selectedIndex == notificationTabIndex) {
            toolbar.setTitle(R.string.title_notification_center);
        }
        else if (selectedIndex == insightTabIndex) {
            toolbar.setTitle(R.string.str_insight);
        }

        toolbar.setOnMenuItemClickListener(item -> {
            return InsightNotificationBaseFragment.this.onMenuItemClick(item);
        });
    }

    private void setupViewPager() {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());

        // The notification tab is added only when push or account binding applies. Without it,
        // Insight sits at position 0.
        if (SettingUtil.isPushAvailable(getContext(), AiHomeEngine.getInstance().currentDevice) ||
            SettingUtil.isAccountBindingNeeded(getContext(), AiHomeEngine.getInstance().currentDevice)) {
            adapter.addFragment(NotificationCenterFragment.newInstanceWithSection(FROM_INSIGHT_PAGE_KEY), getString(R.string.title_notification_center));
        }
        adapter.addFragment(InsightFragment.newInstance(1), getString(R.string.str_insight));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager clamps an out-of-range index. For example, index 1 with a single page shows
        // the last page.
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Opens notification settings in place of main_layout. Returns false for every item.
     */
    private boolean onMenuItemClick (MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, NotificationFragment.newInstance(), NotificationFragment.class.getSimpleName());
            transaction.addToBackStack(NotificationFragment.class.getSimpleName());
            transaction.commit();
        }

        return false;
    }

    /**
     * fragments and titles are parallel lists. addFragment keeps their indexes matched.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        LinkedList fragments = new LinkedList();
        LinkedList titles = new LinkedList();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
}
