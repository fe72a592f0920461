/*
 * Lets the user pick which voice-capable device, among the engine's current device and its mesh
 * nodes, an Amazon or Spotify setting should apply to. onCreate builds the candidate list from
 * AiHomeEngine's current device and shows it through the inner adapter. When exactly one candidate
 * exists, it acts on that device at once without waiting for a tap. Acting on a device either
 * returns its MAC address to the caller as an OK result ("Amazon") or opens SpotifyActivity under
 * request code 1004 ("Spotify"). The adapter's click handler reads the outer settingType and calls
 * the activity's setResult, finish and startActivityForResult.
 */
package com.teltario.aihome.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.SpotifyActivity;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class AmazonAlexaChooseDeviceActivity extends BaseActivity {
    private Context activityContext;
    /**
     * Singleton engine; onCreate assumes its currentDevice is already set, since it reads
     * isVoiceDevice and meshNodes from it directly.
     */
    private AiHomeEngine engine = AiHomeEngine.getInstance();
    private ASDevice selectedDevice = null;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Raw list of ASDevice, in display order. The adapter is given this same instance, so both
     * share one list.
     */
    ArrayList deviceList = new ArrayList();
    /**
     * Stays "Amazon" when the intent has no extras. If extras exist but lack "SettingType", it
     * becomes "", and then neither the auto-select nor a row tap does anything.
     */
    private String settingType = "Amazon";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the request code used whenever SpotifyActivity is launched from this screen.
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK){

            }else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled Spotify screen is passed on to this activity's caller as a
                // cancellation, and this chooser closes as well.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_amazon_alexa_choose_device);

        activityContext = this;
        selectedDevice = this.engine.currentDevice;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key is normalised to "" so the later equals() checks never see null.
            this.settingType = bundle.getString("SettingType") == null ? "" : bundle.getString("SettingType");
        }

        // The current device goes in ahead of its mesh nodes, so it is listed first when it is
        // voice-capable.
        if(selectedDevice.isVoiceDevice){
            deviceList.add(selectedDevice);
        }

        for(int i = 0; i<this.engine.currentDevice.meshNodes.size(); ++i){
            ASDevice device = this.engine.currentDevice.meshNodes.get(i);

            if(device.isVoiceDevice){
                deviceList.add(device);
            }
        }

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle((int)R.string.amazon_alexa_device_selection);
            // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
            toolbar.setTitleTextColor(-1);
            toolbar.setNavigationIcon(R.drawable.header_icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        layoutManager = new LinearLayoutManager(activityContext);
        adapter = new LyraVoiceDeviceListAdapter(deviceList);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The list is still attached before this check, so it shows briefly behind the chosen
        // action. With zero candidates the list stays empty and nothing happens. Example: the
        // current device is not voice-capable and one of three mesh nodes is, so the size is 1 and
        // that node is used without asking.
        if(deviceList.size() == 1){
            ASDevice device = (ASDevice)deviceList.get(0);

            if(this.settingType.equals("Amazon")) {
                Intent intent = new Intent();
                intent.putExtra("MAC", device.macAddress);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }else if(this.settingType.equals("Spotify")) {
                // Its result comes back through onActivityResult with request code 1004.
                Intent intent = new Intent(activityContext, SpotifyActivity.class);
                Bundle extras = new Bundle();
                extras.putString("MacAddress", device.macAddress);
                intent.putExtras(extras);
                startActivityForResult(intent, 1004);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each row shows one voice device, and a tap applies the same Amazon/Spotify action as the
     * single-device shortcut in onCreate.
     */
    public class LyraVoiceDeviceListAdapter extends RecyclerView.Adapter<LyraVoiceDeviceListAdapter.ViewHolder> {
        private ArrayList devices;

        public LyraVoiceDeviceListAdapter(ArrayList devices) {
            this.devices = devices;
        }

        @Override
        public LyraVoiceDeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View rowItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.amazon_settings_device_list_item,
                    viewGroup, false);

            return new ViewHolder(rowItem, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Positions outside 0..size-1, such as RecyclerView.NO_POSITION (-1) during a
                    // layout change, produce null and the tap is ignored.
                    ASDevice device = (position < 0 || position > devices.size() - 1) ? null : (ASDevice) devices.get(position);

                    if (device != null) {
                        if(settingType.equals("Amazon")) {
                            Intent intent = new Intent();
                            intent.putExtra("MAC", device.macAddress);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else if(settingType.equals("Spotify")) {
                            Intent intent = new Intent(activityContext, SpotifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("MacAddress", device.macAddress);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1004);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ASDevice device = (position < 0 || position > devices.size() - 1) ? null : (ASDevice) devices.get(position);
            if (device != null) {
                // Every row has the same fixed title, so only the subtitle (the device name) tells
                // the rows apart.
                viewHolder.titleText.setText("Lyra Voice");
                viewHolder.subtitleText.setText(device.deviceName);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView titleText;
            public TextView subtitleText;

            public ListItemHelper.OnClickListener clickListener;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener listener) {
                super(itemView);


                titleText = itemView.findViewById(R.id.left_header);
                subtitleText = itemView.findViewById(R.id.left_subtitle);
                clickListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position is passed on, and the adapter's listener checks it against
                // the list bounds.
                clickListener.onClick(view, getLayoutPosition());
            }
        }
    }
}
