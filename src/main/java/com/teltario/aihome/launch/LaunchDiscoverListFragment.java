/*
 * Shows the devices found nearby as a list the user can tap, and starts sign-in for the chosen
 * one. onCreateView takes the visible devices from DeviceListUtils once and passes them to
 * DeviceListAdapter. That adapter is an inner class and reads the fragment's engine and activity
 * fields. A tap stores the row's device as engine.selectedDevice with loginMode 1, then asks
 * LaunchMainActivity to show LaunchSignInFragment with section 1. Nothing here refreshes the list
 * while the screen stays open.
 */
package com.teltario.aihome.launch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

public class LaunchDiscoverListFragment extends Fragment {

    private FragmentActivity activity;
    private int sectionNumber;
    private AiHomeEngine engine;

    /**
     * Adapter over a raw List whose items are cast to ASDevice on bind and on click, so an element
     * of any other type fails with a ClassCastException.
     */
    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
        private List devices;

        public DeviceListAdapter(List devices) {
            this.devices = devices;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_launch_login_discovery_list_row, viewGroup, false);
            // Each holder gets its own listener; the position comes from the holder's layout
            // position at click time, not at bind time.
            return new ViewHolder(v, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The device is looked up by the clicked position in the same list the adapter
                    // displays.
                    engine.selectedDevice = (ASDevice) devices.get(position);
                    engine.selectedDevice.loginMode = 1;

                    LaunchMainActivity parentActivity = (LaunchMainActivity) activity;

                    // The host must be a LaunchMainActivity, or this cast fails.
                    parentActivity.goNextFragment(
                            LaunchSignInFragment.newInstance(1),
                            LaunchSignInFragment.class.getName()
                    );
                }
            });
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            ASDevice d = (ASDevice) devices.get(position);
            String name = ASProductDatabase.getDisplayName(d.modelName, d.productId);

            viewHolder.titleView.setText(name);
            viewHolder.subtitleView.setText(d.ipAddress);
            // An icon is looked up only for a non-empty model name and set only when loadIcon
            // returns a bitmap; otherwise the image view is left as it is.
            if (d.modelName.length() > 0) {
                // Uses the activity's application context, so activity must be non-null whenever a
                // row is bound.
                Bitmap bitmap = ASProductDatabase.getInstance().loadIcon(activity.getApplicationContext(), d.modelName);
                if (bitmap != null)
                    viewHolder.iconView.setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Holds a row's views and passes each click on the row to the adapter's listener, together
         * with the current layout position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private TextView titleView;
            private TextView subtitleView;

            private ListItemHelper.OnClickListener clickListener;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener onClickListener) {
                super(itemView);

                iconView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.title_text);
                subtitleView = itemView.findViewById(R.id.subtitle_text);

                clickListener = onClickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickListener.onClick(v, getLayoutPosition());
            }

        }
    }

    /**
     * Stores the section number that onCreate reads back, so the fragment is meant to be created
     * through this method.
     */
    public static LaunchDiscoverListFragment newInstance( int sectionNumber) {
        LaunchDiscoverListFragment fragment = new LaunchDiscoverListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /** @deprecated */
    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Casts the context, so the host must be a FragmentActivity.
     */
    protected void onAttachToContext(Context ctx) {
        activity = (FragmentActivity) ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
        engine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launch_device_discover_list, container, false);
        // The list is taken once for each view creation, and the adapter keeps this same
        // reference.
        List devices = DeviceListUtils.getVisibleDevices(engine);
        LaunchDiscoverListFragment.DeviceListAdapter adapter = new LaunchDiscoverListFragment.DeviceListAdapter(devices);
        RecyclerView deviceView = rootView.findViewById(R.id.recycler_view);
        deviceView.setLayoutManager(new LinearLayoutManager(activity));
        deviceView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When attached, shows the toolbar with the nearby-devices title.
        if(activity != null){
            ((LaunchMainActivity) activity).setToolbarHidden(false);
            ((LaunchMainActivity) activity).setToolbarTitle(getString(com.valvibex.aiwizard.R.string.ASLocalizedMyDevicesNearBy));
        }
    }
}
