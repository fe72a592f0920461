/*
 * Hosts the four-page prelink guide in a ViewPager2 whose pages are
 * WiFiRouterPrelinkGuidePageFragment instances. Swiping is disabled, so the page changes only
 * through nextPage, previousPage and handleBackPressed. The fragment also watches the
 * activity-scoped ConfigViewModel for backup files. goNext combines that flag with the target
 * device's backup count to choose how the welcome page opens.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

public class WiFiRouterPrelinkGuideContainerFragment extends Fragment {

    private ViewPager2 viewPager;
    private GuideAdapter adapter;
    private ConfigViewModel mConfigViewModel;

    /**
     * Set to true once a non-empty backup list is observed and never reset to false.
     */
    private boolean mFlagHasBackupFiles = false;

    public static WiFiRouterPrelinkGuideContainerFragment newInstance() {
        return new WiFiRouterPrelinkGuideContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aiwizard_prelink_guide_container, container, false);
        viewPager = view.findViewById(R.id.vp_aiwizard_prelink_guide);
        adapter = new GuideAdapter(this);
        viewPager.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (requireActivity() instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity) requireActivity()).setFlag(0x00000008);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setUserInputEnabled(false); // pages change only through nextPage/previousPage
        // Null or empty lists leave the flag unchanged, so an earlier non-empty list still counts.
        mConfigViewModel.getBackupFiles().observe(getViewLifecycleOwner(), files -> {
            if(files != null && !files.isEmpty()) {
                mFlagHasBackupFiles = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each position builds a fresh page fragment from its index; the state adapter recreates pages
     * as needed.
     */
    private static class GuideAdapter extends FragmentStateAdapter {

        public GuideAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            return WiFiRouterPrelinkGuidePageFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * Returns true when the back press was used to go back one page. Returns false on the first
     * page, so the caller can handle back itself.
     */
    public boolean handleBackPressed() {
        if (viewPager.getCurrentItem() > 0) {
            previousPage();
            return true;
        }
        return false;
    }

    public void nextPage() {
        int currentItem = viewPager.getCurrentItem();
        // Stops at the last index, 3, so calls on the last page do nothing.
        if (currentItem < adapter.getItemCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    public void previousPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void goNext() {
        FragmentActivity activity = requireActivity();
        if (activity instanceof WiFiRouterMainActivity) {
            WiFiRouterMainActivity mainActivity = (WiFiRouterMainActivity) activity;
            ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            // Passes true if backups were observed or the target device reports at least one
            // backup.
            NavigationHelper.goToWelcomePage(mainActivity, mFlagHasBackupFiles || (targetDevice.backupCount >= 1));
        }
    }
}
