package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.aihome.R;

/**
 * The three pages of things to try when a prelinked node does not connect, moved through with
 * their buttons only (nextPage); the last page's button (goNext) goes back to the page that opened
 * the guide, which waits for the node again.
 */
public class WiFiRouterPrelinkThingsToTryContainerFragment extends Fragment {
    private static final int PAGE_COUNT = 3;

    private ViewPager2 viewPager;

    public static WiFiRouterPrelinkThingsToTryContainerFragment newInstance() {
        return new WiFiRouterPrelinkThingsToTryContainerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aiwizard_prelink_guide_container, container, false);
        viewPager = view.findViewById(R.id.vp_aiwizard_prelink_guide);
        viewPager.setAdapter(new PageAdapter(this));
        viewPager.setUserInputEnabled(false);
        return view;
    }

    private static class PageAdapter extends FragmentStateAdapter {
        PageAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return WiFiRouterPrelinkThinsToTryPageFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }
    }

    /** Does nothing on the last page. */
    public void nextPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < PAGE_COUNT - 1) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    public void goNext() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
