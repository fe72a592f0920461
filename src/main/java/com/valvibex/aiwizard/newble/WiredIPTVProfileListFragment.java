/*
 * Lists the ISP IPTV profiles held in the shared BLEViewModel so the user can pick one. Each
 * non-null emission of the IPTV data LiveData sets a new adapter built from its isp_profiles list.
 * Tapping a row stores that profile with setIPTVProfileLiveData and goes back, so the choice stays
 * in the activity-scoped view model for the calling screen.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisIptvProfileListBinding;
import com.teltario.aihome.databinding.ListitemTextviewTemplateBinding;
import com.teltario.aihome.util.ListItemHelper;

import java.util.List;

public class WiredIPTVProfileListFragment extends Fragment {

    private BLEViewModel mViewMode;
    private FragmentQisIptvProfileListBinding mViewBinding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope shares both the IPTV data and the selected profile with the other wizard
        // screens.
        mViewMode = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewBinding = FragmentQisIptvProfileListBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        mViewBinding.profileList.setLayoutManager(linearLayoutManager);
        // getDimension returns the resource in pixels as a float; it is truncated to an int for
        // the decoration.
        float itemThickness = getResources().getDimension(R.dimen.list_item_margin_vertical);
        ListItemHelper.BottomOffsetDecoration verticalOffsetDecoration =
                new ListItemHelper.BottomOffsetDecoration((int) itemThickness);
        mViewBinding.profileList.addItemDecoration(verticalOffsetDecoration);

        mViewMode.getIPTVDataLiveData().observe(getViewLifecycleOwner(), data -> {
            if (data != null) {
                // A null emission leaves the current adapter in place, while each non-null one
                // rebuilds the whole list.
                mViewBinding.profileList.setAdapter(new IPTVProfileListAdapter(data.isp_profiles));
            }
        });
    }

    class IPTVProfileListAdapter extends RecyclerView.Adapter<IPTVProfileListAdapter.ViewHolder> {

        /**
         * The list is kept as given rather than copied, so the row count and row contents follow
         * that list.
         */
        private List<IPTVData.Profile> mDataSet;

        public IPTVProfileListAdapter(List<IPTVData.Profile> dataSet) {
            mDataSet = dataSet;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListitemTextviewTemplateBinding binding =
                    ListitemTextviewTemplateBinding.inflate(
                            LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // profile_name must not be null, because equalsIgnoreCase is called on it below.
            String profileName = mDataSet.get(position).profile_name;
            holder.getBinding().subtitle.setText(profileName);

            // The match ignores case, so "Manual" or "MANUAL" also show the localized
            // manual-setting label instead of the raw name.
            if (profileName.equalsIgnoreCase("manual")) {
                holder.getBinding().subtitle.setText(R.string.manual_setting);
            } else {
                holder.getBinding().subtitle.setText(profileName);
            }

            holder.itemView.setOnClickListener(v -> {
                // Uses the position captured at bind time to store that profile, then goes back to
                // the previous screen.
                mViewMode.setIPTVProfileLiveData(mDataSet.get(position));
                requireActivity().onBackPressed();
            });
        }

        @Override
        public int getItemCount() {
            // The row count equals the profile list size, so an empty list shows no rows.
            return mDataSet.size();
        }

        /**
         * Holds the inflated row binding so onBindViewHolder can reach the subtitle view directly.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ListitemTextviewTemplateBinding binding;

            public ViewHolder(ListitemTextviewTemplateBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public ListitemTextviewTemplateBinding getBinding() {
                return binding;
            }
        }
    }
}
