/*
 * Builds the firmware-upgrade result list when the view is created and shows it in a
 * non-cancelable dialog whose OK button only dismisses it. buildResultList parses
 * engine.fwUpgradeResultString and matches each entry's macAddress against the current device and
 * its mesh nodes, making one ListItem per match that ResultAdapter renders as a row. The activity
 * comes from onAttach and the engine and device from onCreate, so both must run before
 * onCreateView. onDetach clears the result string, so a later dialog parses an empty string and
 * lists nothing.
 */
package com.teltario.aihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists each device named in the fw_upgrade_result array of engine.fwUpgradeResultString and shows whether
 * its firmware changed.
 */
public class FWUpgradeResultDialog extends ThemeBaseDialog {
    private AiHomeEngine engine;

    private ASDevice device;
    private FragmentActivity activity;
    private int sectionNumber;

    /**
     * One row: the matched device, its room display name, and whether its firmware counts as
     * changed.
     */
    static class ListItem {
        public ASDevice device;
        public String location;
        public boolean updated;
    }

    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView deviceIcon;
            private TextView nameText;
            private TextView locationText;
            private TextView statusText;
            private ImageView statusIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                deviceIcon = itemView.findViewById(R.id.deviceIcon);
                nameText = itemView.findViewById(R.id.nameText);
                locationText = itemView.findViewById(R.id.locationText);
                statusText = itemView.findViewById(R.id.statusText);
                statusIcon = itemView.findViewById(R.id.statusIcon);
            }
        }

        /**
         * Raw list holding ListItem objects from buildResultList; onBindViewHolder casts each
         * element back.
         */
        private LinkedList items;
        private int warnColor;
        private int normalColor;

        public ResultAdapter(LinkedList items) {
            this.items = items;
            // Colours are resolved once from the fragment's resources, so the adapter has to be
            // built while the fragment is attached.
            warnColor = getResources().getColor(R.color.asus_red);
            normalColor = getResources().getColor(R.color.asus_grey_text);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fw_upgrade_result_item, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListItem item = (ListItem) items.get(position);
            ASDevice device = item.device;

            holder.nameText.setText(device.modelName);
            holder.locationText.setText(item.location);
            // Changed firmware is drawn in warnColor with the updated text and the ok icon;
            // unchanged firmware uses normalColor with the no-update text and the ng icon.
            if (item.updated) {
                holder.statusText.setTextColor(warnColor);
                holder.statusText.setText(R.string.fw_upgrade_result_status_updated);
            } else {
                holder.statusText.setTextColor(normalColor);
                holder.statusText.setText(R.string.fw_upgrade_result_status_noupdate);
            }

            // The icon is loaded on first bind and cached on the device object so later binds
            // reuse it; if loading yields null no bitmap is set on the image view.
            if (device.iconBitmap == null)
                device.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(activity, device.modelName, device.productCode, device.hardwareVersion, device.region);
            if (device.iconBitmap != null)
                holder.deviceIcon.setImageBitmap(device.iconBitmap);

            holder.statusIcon.setImageResource(item.updated ? R.drawable.icon_fwup_ok_2 : R.drawable.icon_fwup_ng);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public FWUpgradeResultDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The cast requires a FragmentActivity host; this reference feeds the layout manager, icon
        // loading and room names, and is cleared in onDetach.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static FWUpgradeResultDialog newInstance(int sectionNumber) {
        FWUpgradeResultDialog fragment = new FWUpgradeResultDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private LinkedList buildResultList() {
        LinkedList result = new LinkedList();

        try {
            // Any JSONException, including one from an empty string, stops parsing and returns the
            // rows collected so far.
            JSONObject status = new JSONObject(engine.fwUpgradeResultString);
            Log.d("AiHome", "Result dialog : " + engine.fwUpgradeResultString);

            JSONArray resultArray = status.getJSONArray("fw_upgrade_result");
            LinkedList devices = new LinkedList();
            // Candidates are the current device first, followed by its mesh nodes.
            devices.add(device);
            devices.addAll(device.meshNodes);

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject r = resultArray.getJSONObject(i);
                String mac = r.getString("macAddress");
                String oldFWVer = r.getString("oldFWVer");
                // The new version's value is not used, but a missing newFWVer key still throws and
                // ends the parse at this entry.
                r.getString("newFWVer");

                for (Iterator it = devices.iterator(); it.hasNext(); ) {
                    ASDevice d = (ASDevice) it.next();
                    // MACs compare case-insensitively; an entry matching no candidate adds no row,
                    // and a MAC repeated in the array adds a row each time it appears.
                    if (d.macAddress.equalsIgnoreCase(mac)) {
                        Log.d("AiHome", "DUT new FW version : " + d.firmwareVersion);
                        ListItem li = new ListItem();
                        li.device = d;
                        li.location = LocationUtils.getRoomDisplayName(activity, d.location);

                        // Only a device that rebooted yet still reports oldFWVer counts as not
                        // updated: with oldFWVer "1.0", a rebooted device on "1.0" shows no
                        // update, while a device on "1.1", or one that has not rebooted, shows as
                        // updated.
                        if (d.firmwareVersion.equalsIgnoreCase(oldFWVer) && d.rebooted) {
                            // not updated but reboot
                            li.updated = false;
                        } else {
                            // updated
                            li.updated = true;
                        }

                        result.offer(li);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = getArguments().getInt("section_number");
        Log.d("k99", "Section number : " + sectionNumber);

        engine = AiHomeEngine.getInstance();
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fw_upgrade_result_dialog, container, false);
        setCancelable(false);

        TextView titleText = view.findViewById(R.id.fw_upgrade_title_text);
        titleText.setText(R.string.fw_upgrade_result_title);

        LinkedList resultItems = buildResultList();

        RecyclerView upgradeList = view.findViewById(R.id.fw_upgrade_result_list);
        upgradeList.setLayoutManager(new LinearLayoutManager(activity));
        upgradeList.setAdapter(new ResultAdapter(resultItems));

        Button okButton = view.findViewById(R.id.fw_gogogo);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        engine.fwUpgradeResultString = "";
    }
}
