package com.teltario.aihome.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.sdn.SdnController;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sharing page for engine.currentDevice, with a family-share row and a guest-share row. While
 * resumed it registers pollCallback with the engine and follows three commits: config fetch, guest
 * network creation and the delayed refresh after creation.
 */
public class FeatureShareWifiFragment extends FeatureBasedFragment {

    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private ASCommit configCommit = null;
    private ASCommit createCommit = null;
    private ASCommit pollCommit;

    private AlertDialog dialog = null;

    // The fragment argument representing the section number for this fragment.
    private int sectionNumber = 0;

    private boolean guestAllowed;
    private boolean isSdnManaged;

    private String guestSsid = "";
    private long lastPollTime;

    private List deviceNames = new ArrayList();

    /**
     * Called by the engine on each update. A commit in state 2 is treated as finished: it is set
     * to 3 and its field cleared, so each completion is handled once.
     */
    AiHomeEngine.Callback pollCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            // Refreshes guest wireless config at most once every 45 seconds (45 * 1000 ms).
            // lastPollTime is seeded in onCreateView, so the first refresh comes 45 s after the
            // view is built.
            if (System.currentTimeMillis() - lastPollTime > 45 * 1000) {
                device.requestGuestWirelessConfig();
                lastPollTime = System.currentTimeMillis();
            }

            if (configCommit != null && configCommit.state == 2) {
                configCommit.state = 3;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                configCommit = null;
            }

            if (createCommit != null && createCommit.state == 2) {
                createCommit.state = 3;
                // Result 1 counts as success. The progress dialog stays up and a config request is
                // scheduled 3000 ms later. The share page opens only when that request completes,
                // so it sees the new network.
                if (createCommit.result == 1) {
                    pollCommit = device.requestGuestWirelessConfigDelayed(3000);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Toast.makeText(activity, R.string.asus_aihome_conf_create_guest_network_failed, Toast.LENGTH_SHORT).show();
                }
                createCommit = null;
            }

            if (pollCommit != null && pollCommit.state == 2) {
                pollCommit.state = 3;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // guestSsid holds the network index set in createGuestNetwork (for example
                // "5g2.1"), not the SSID text.
                showShareToFriend(guestSsid);

                pollCommit = null;
            }

            return true;
        }
    };

    private void addHeaderText() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(margin, margin, margin, margin);

        TextView textView = new TextView(activity);
        textView.setText(getString(R.string.guest_network_duplicate_network_setting) + " " + getString(R.string.guest_network_setting_need_reboot));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
        textView.setTextColor(ThemeUtil.getThemeColor(requireActivity(), R.attr.card_device_info_text_color));

        LinearLayout layout = rootView.findViewById(R.id.content_frame_layout);
        layout.addView(textView, lp);
    }

    /**
     * Maps a spinner position to a duration in seconds, as a string. Positions must stay in the
     * same order as the items array in showDurationDialog. "0" is the entry labelled forever.
     */
    private String durationSeconds(View customView, int selectedItem) {
        String duration;
        switch (selectedItem) {
            // Any unexpected position falls through to case 0, giving 3 hours.
            default:
            case 0:
                duration = "10800"; // 3小時
                break;
            case 1:
                duration = "7200"; // 2小時
                break;
            case 2:
                duration = "3600"; // 1小時
                break;
            case 3:
                duration = "1800"; // 30分鐘
                break;
            case 4:
                duration = "0"; // 永久
                break;
            case 5:
                // Blank fields count as zero, so 1 day, 2 hours and 30 minutes gives 86400 + 7200
                // + 1800 = 95400. Text that is not a plain integer makes parseInt throw.
                int days = 0, hours = 0, minutes = 0;

                EditText daysEdit = ((EditText) customView.findViewById(R.id.durationDays));
                if (daysEdit.getText().length() > 0) {
                    days = Integer.parseInt(daysEdit.getText().toString());
                }

                EditText hoursEdit = ((EditText) customView.findViewById(R.id.durationHours));
                if (hoursEdit.getText().length() > 0) {
                    hours = Integer.parseInt(hoursEdit.getText().toString());
                }

                EditText minutesEdit = ((EditText) customView.findViewById(R.id.durationMinutes));
                if (minutesEdit.getText().length() > 0) {
                    minutes = Integer.parseInt(minutesEdit.getText().toString());
                }

                duration = Integer.toString((days * 86400) + (hours * 3600) + (minutes * 60));
                break;
        }

        return duration;
    }

    /**
     * An index past bandEnabledList returns false with no message. A disabled slot shows a message
     * naming the band.
     */
    private boolean checkSlotEnabled(int i) {
        if (i >= device.bandEnabledList.size()) {
            return false;
        }

        if (!(Boolean) device.bandEnabledList.get(i)) {
            showMessage(String.format(getString(R.string.asus_aihome_more_wifi_not_registered_device), device.bandNameList.get(i)));
            return false;
        }
        return true;
    }

    private void showShareToFriend(String guestWirelessIndex) {
        ShareWifiToFriendFragment dialogFragment = ShareWifiToFriendFragment.newInstance(
                sectionNumber,
                guestWirelessIndex
        );

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, dialogFragment, "ShareWifiToFriendFragment");
        transaction.addToBackStack("ShareWifiToFriendFragment");
        transaction.commit();
    }

    private void addFamilyShareRow(LayoutInflater inflater, ViewGroup container) {
        View row = inflater.inflate(R.layout.fragment_feature_settings_row_advanced, container, false);
        if(isSdnManaged){
            ((TextView) row.findViewById(R.id.text)).setText(R.string.sdn_title);
        }else {
            ((TextView) row.findViewById(R.id.text)).setText(R.string.family_network_zone_dlg_title);
        }
        container.addView(row);
        row.setOnClickListener(v -> onFamilyShareClick(v));
    }

    private void addGuestShareRow(LayoutInflater inflater, ViewGroup container) {
        // The guest row appears when guest sharing is allowed or the device is SDN managed.
        if (!guestAllowed && !isSdnManaged) {
            return;
        }

        View row = inflater.inflate(R.layout.fragment_feature_settings_row_advanced, container, false);
        if(isSdnManaged) {
            ((TextView) row.findViewById(R.id.text)).setText(R.string.meshnw_layout_title);
        }else {
            ((TextView) row.findViewById(R.id.text)).setText(R.string.guest_wifi_click);
        }
        container.addView(row);
        row.setOnClickListener(v -> onGuestShareClick(v));
    }

    private void onFamilyShareClick(View view) {
        // With family SDN enabled the SdnController handles it. Otherwise the family page opens
        // only if some family primary or secondary slot is enabled.
        if (SdnView.isFamilySdnEnabled(device)) {
            new SdnController(requireContext(),false,true,false,true).showFragment();

        } else {
            boolean allowed = false;
            int i = 0;
            while (i < device.bandEnabledList.size()) {
                String MAC = (String) device.bandList.get(i);
                if (MAC.contains(ASDevice.BAND_FAMILY_PRIMARY) || MAC.contains(ASDevice.BAND_FAMILY_SECONDARY)) {
                    if ((Boolean) device.bandEnabledList.get(i)) {
                        allowed = true;
                        break;
                    }
                }
                i++;
            }

            if (allowed) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction tr = fragmentManager.beginTransaction();
                tr.replace(R.id.container, ShareWifiToFamilyFragment.newInstance(sectionNumber),ShareWifiToFamilyFragment.class.getName());
                tr.addToBackStack(ShareWifiToFamilyFragment.class.getName());
                tr.commitAllowingStateLoss();
            } else {
                showMessage(getString(R.string.family_network_zone_no_available_slot_error_message));
            }

        }
    }

    private void onGuestShareClick(View view) {
        final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Guest sharing needs the phone to be on Wi-Fi. Without it, a toast is shown and nothing
        // else happens.
        boolean wifiConnected = wifi.isConnected();

        if(!wifiConnected){
            Toast.makeText(activity, R.string.wifi_not_enabled, Toast.LENGTH_SHORT).show();
            return;
        }

        if(isSdnManaged) {
            new SdnController(requireContext(),false,true,true,false).showFragment();

        }else {
            if (guestAllowed) {
                // An empty guest network map stops here with a toast before any picker is shown.
                if(device.getGuestNetworkMap().isEmpty()){
                    Log.d("AiHome", "FeatureShareWifiFragment - Guest network map empty! Toast error message.");
                    Toast.makeText(activity, R.string.asus_aihome_guest_network_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                showDevicePicker();
            }
        }
    }

    private void onDeviceSelected(DialogInterface dialog, int which) {
        if (!checkSlotEnabled(which)) return;
        if (which >= device.bandList.size()) return;

        String MAC = (String) device.bandList.get(which);

        // In single band mode the tapped band is ignored and slot "2g1.1" is always used. A
        // missing slot shows a failure toast, an enabled one is shared directly, and a disabled
        // one goes to the duration dialog with the default band.
        if (device.singleBandMode) {
            NetworkUtils.GuestNetwork gn = (NetworkUtils.GuestNetwork) device.getGuestNetworkMap().get("2g1.1");
            if (gn == null) {
                Toast.makeText(activity, R.string.asus_aihome_conf_create_guest_network_failed, Toast.LENGTH_SHORT).show();
            } else if (gn.isEnabled) {
                showShareToFriend("2g1.1");
            } else {
                showDurationDialog(ASDevice.BAND_SINGLE_MODE_DEFAULT);
            }
        } else {
            showGuestNetworkPicker(MAC);
        }
    }

    private void onGuestNetworkSelected(ArrayList options, ArrayList ids, String BAND, ArrayList names, DialogInterface dialog, int position) {
        Log.i("AiHome", "showGuestWirelessSelectionDialog " + position + " " + options.get(position) + " " + ids.get(position));

        // 99 marks the "create new" entry added by showGuestNetworkPicker. Existing enabled
        // networks carry 0.
        if ((int) ids.get(position) == 99) {
            showDurationDialog(BAND);
        } else {
            showShareToFriend((String) names.get(position));
        }
    }

    public static FeatureShareWifiFragment newInstance(int sectionNumber) {
        FeatureShareWifiFragment fragment = new FeatureShareWifiFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDevicePicker() {
        // The picker rows follow deviceNames order, and "which" in onDeviceSelected is a position
        // in this list.
        String[] items = new String[deviceNames.size()];
        items = (String[]) deviceNames.toArray(items);

        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setItems(items, (dialog1, which) -> onDeviceSelected(dialog1, which));
        b.setNegativeButton(R.string.generic_cancel, (d, id) -> d.dismiss());
        b.show();
    }

    /**
     * Builds a guest network from the one found for the band prefix, keeping its index, key and
     * ssid. If none is found, only a toast is shown and nothing is sent to the device.
     */
    public void createGuestNetwork(String BAND, String duration) {
        NetworkUtils.GuestNetwork dfltNetwork = NetworkUtils.findGuestNetworkByPrefix(BAND);

        if(dfltNetwork == null){
            Log.d("AiHome", "FeatureShareWifiFragment - generateGuestWireless - GN is empty! Show error message.");
            Toast.makeText(activity, R.string.asus_aihome_guest_network_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        NetworkUtils.GuestNetwork network = new NetworkUtils.GuestNetwork();
        network.index = dfltNetwork.index;
        network.key = dfltNetwork.key;
        network.ssid = dfltNetwork.ssid;
        network.isEnabled = true;
        network.subnetMask = NetworkUtils.generatePassword();
        // Bands containing "6g" get "sae", all others "pskpsk2".
        if (BAND.contains("6g")) {
            network.authMode = "sae";
        } else {
            network.authMode = "pskpsk2";
        }
        network.gateway = "aes";
        network.dns = "off";
        network.expire = duration;
        network.durationSeconds = duration;

        // Stored so pollCallback sees the result. The progress dialog cannot be cancelled and is
        // dismissed only by pollCallback.
        createCommit = device.applyGuestNetwork(network);
        guestSsid = dfltNetwork.index; // ex: 5g2.1

        dialog = new ProgressDialog(activity);
        dialog.setTitle(getString(R.string.loading));
        dialog.setMessage(getString(R.string.asus_aihome_conf_creating_guest_network));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showDurationDialog(String BAND) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View customView = inflater.inflate(R.layout.dialog_new_guest_wireless_duration, null);
        builder.setView(customView);

        final View customDurationView = customView.findViewById(R.id.custom_duration_view);

        final AlertDialog dialog = builder.create();

        final Spinner spinner = customView.findViewById(R.id.wireless_duration);

        String[] items = new String[]{
                "3 " + getString(R.string.hr_label),
                "2 " + getString(R.string.hr_label),
                "1 " + getString(R.string.hour),
                "30 " + getString(R.string.min),
                getString(R.string.guest_network_forever),
                getString(R.string.asus_aihome_guest_wireless_custom_duration),
        };
        ArrayAdapter<String> spinnerAdapter;
        spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the last position (custom) shows the day, hour and minute fields. INVISIBLE
                // keeps their layout space, and only position 5 reads them.
                if (position == items.length - 1) {
                    customDurationView.setVisibility(View.VISIBLE);
                } else {
                    customDurationView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        Button cancelButton = customView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button ok = customView.findViewById(R.id.btn_done);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The dialog is dismissed before creation starts, so the creation progress dialog
                // is the only one showing.
                String duration = durationSeconds(customDurationView, spinner.getSelectedItemPosition());
                createGuestNetwork(BAND, duration);
            }

        });

        dialog.show();
    }

    /**
     * Lists enabled guest networks whose index prefix equals the band (for example "2g" from
     * "2g1.1"). options, ids and names stay parallel by position.
     */
    public void showGuestNetworkPicker(String MAC) {
        ArrayList options = new ArrayList();
        ArrayList ids = new ArrayList();

        ArrayList names = new ArrayList();
        for(Map.Entry entry : device.getGuestNetworkMap().entrySet()){
            NetworkUtils.GuestNetwork gn = (NetworkUtils.GuestNetwork) entry.getValue();
            // ex: 2g1.1 -> 2g
            if(NetworkUtils.parseFirstPart(gn.index).equals(MAC)){
                if(gn.isEnabled){
                    options.add(gn.ssid);
                    ids.add(0);
                    names.add(gn.index);
                }
            }
        }

        // With no enabled network on the band it goes straight to creation. With fewer than 3, a
        // create entry is added; at 3 or more no create option is offered.
        if (options.size() == 0) {
            showDurationDialog(MAC);
            return;
        } else if (options.size() < 3) {
            options.add(getString(R.string.asus_aihome_guest_wireless_create_new));
            ids.add(99);
        }

        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, options);

        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.asus_aihome_guest_wireless_select);
        b.setCancelable(true);
        b.setAdapter(adapter, (dialog, result) -> onGuestNetworkSelected(options, ids, MAC, names, dialog, result));
        AlertDialog alert = b.create();
        alert.show();
    }

    public void showMessage(String string) {
        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(string);
        b.setCancelable(true);
        b.setPositiveButton(R.string.generic_ok, null);
        AlertDialog alert = b.create();
        alert.show();
    }

    @Override
    public boolean navigateBack() {
        // Drops the key listener and touch focus so this view stops handling keys once leaving.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        if (activity instanceof MainActivity) {
            // Sections 1 to 3 return through MainActivity's own section methods.
            switch (sectionNumber) {
                case 1:
                    ((MainActivity) activity).backToFirstSection();
                    break;

                case 2:
                    ((MainActivity) activity).backToSecondSection();
                    break;

                case 3:
                    ((MainActivity) activity).backToThirdSection();
                    break;

                default:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
            }
        } else {
            activity.getSupportFragmentManager().popBackStack();
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (this.activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(getArguments().getInt("section_number"));
        }
        // Read from the arguments set by newInstance, under the same "section_number" key.
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        deviceNames.clear();

        // Single band mode lists only the first band. Otherwise secondary family bands are left
        // out when hideSecondaryBand is set.
        if(device.singleBandMode) {
            if(device.bandList.size() > 0) deviceNames.add(device.bandNameList.get(0));
        } else {
            for (int i = 0; i < device.bandList.size(); i++) {
                if (!device.hideSecondaryBand || !((String) device.bandList.get(i)).startsWith(ASDevice.BAND_FAMILY_SECONDARY)) {
                    deviceNames.add(device.bandNameList.get(i));
                }
            }
        }

        // Guest sharing needs operationMode 0 or 2, guest network support, and guest network not
        // blocked.
        guestAllowed = (device.operationMode == 0 || device.operationMode == 2) && device.supportsGuestNetwork == true && device.guestNetworkBlocked == false;
        isSdnManaged = SdnView.isSdnManaged(device);

        LinearLayout layout = rootView.findViewById(R.id.content_frame_layout);
        // The duplicate-setting note is added only when duplicateGuestSettingCount is above zero.
        if(device.duplicateGuestSettingCount > 0) {
            addHeaderText();
        }

        addFamilyShareRow(inflater, layout);
        addGuestShareRow(inflater, layout);

        // Seeds the 45-second refresh timer used by pollCallback.
        lastPollTime = System.currentTimeMillis();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onPause has already removed the callback by now. A recreated view gets the engine again
        // in onCreateView before onResume adds it back.
        engine = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume, so pollCallback never touches dialogs or the fragment manager
        // while paused.
        engine.removeCallback(pollCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        engine.addCallback(pollCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeaderIcon(R.drawable.ic_atom); // 設置 Header 圖標
        setHeaderText(R.string.asus_aihome_guest_wireless_share_title); // 設置標題文字
        toolbar.setTitle(R.string.guest_wifi_click);

        // Reuses an in-flight GetGuestWirelessConfig commit and sends a new request only when
        // there is none or it has finished (state 2 or above).
        configCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetGuestWirelessConfig);
        if (configCommit == null || configCommit.state >= 2) {
            configCommit = device.requestGuestWirelessConfig();

            // The loading dialog appears only when no guest networks are known yet. Cancelling it
            // leaves the page, but only while the fragment is still added.
            if (device.getGuestNetworkMap().isEmpty()) {
                dialog = new ProgressDialog(activity);
                dialog.setMessage(getString(R.string.enrollee_network_loading));
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (isAdded()) {
                            navigateBack();
                        }
                    }
                });
                dialog.show();
            }
        }
    }
}
