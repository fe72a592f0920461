/*
 * Shows a USB tethering switch for the engine's current device and keeps it in step with the
 * device through asynchronous commits. onCreateView builds a red warning label and a switch row,
 * then sends a tethering query. The engine callback is registered only between onResume and
 * onPause; on each updateUI tick it checks the query, set and primary-WAN commits, then refreshes
 * the switch, hint and warning from device fields. Toggling the switch sends a set commit, and
 * when that finishes a dialog appears and a fresh query is sent. When the device reports a
 * multi-WAN version, the warning follows the view model's LiveData instead of device fields.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.viewmodel.MultiWANViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.model.MultiWANModel;

import org.json.JSONObject;

public class UsbTetheringFragment extends FeatureBasedFragment {

    private Switch usbSwitch;
    private TextView warningText;
    private TextView hintText;
    private ASDevice device;
    private ASCommit enableCommit;
    private ASCommit refreshCommit;
    private ASCommit primaryWanCommit;
    private MultiWANViewModel multiWanViewModel;
    private boolean disableUsbBackupWan;

    /**
     * Each tick handles a commit only when its state is 2 and then sets it to 3, so every
     * completed commit is processed once.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {

            // A finished refresh dismisses the loading dialog opened in onCreateView. If the
            // fragment was launched with the disable flag, the first refresh turns tethering off
            // once and clears the flag. Otherwise, enabled tethering triggers a primary-WAN query,
            // and disabled tethering updates the warning at once.
            if(refreshCommit != null && refreshCommit.state == 2){
                refreshCommit.state = 3;
                dismissProgressDialog();
                if(refreshCommit.result != 1)
                    Toast.makeText(getActivity(), R.string.fw_res_failed, Toast.LENGTH_SHORT).show();
                updateSwitchState();
                updateHintVisibility();
                if (disableUsbBackupWan) {
                    disableTethering();
                    disableUsbBackupWan = false;
                } else if (device.usbTetheringEnable == 1)
                    primaryWanCommit = device.queryPrimaryWan();
                else
                    updateWarningView();
            }

            // The dialog depends on the device flag after the set: the first dialog when tethering
            // is now off, the second when it is on. A result other than 1 only shows a failure
            // toast. A refresh query always follows, so the block above runs again with fresh
            // device state.
            if(enableCommit != null && enableCommit.state == 2){
                enableCommit.state = 3;
                if(enableCommit.result == 1) {
                    if (device.usbTetheringEnable != 1)
                        showFirstWarningDialog();
                    else
                        showSecondWarningDialog();
                }else
                    Toast.makeText(getActivity(), R.string.fw_res_failed, Toast.LENGTH_SHORT).show();
                updateSwitchState();
                updateHintVisibility();
                if (device.usbTetheringEnable != 1)
                    updateWarningView();
                refreshCommit = device.queryUsbTethering();
            }

            // Primary-WAN completion only re-evaluates the warning against the device fields.
            if (primaryWanCommit != null && primaryWanCommit.state == 2) {
				primaryWanCommit.state = 3;
				updateWarningView();
            }
            return true;
        }
    };

    /**
     * Does nothing when tethering is already off, so no redundant set commit is sent.
     */
    private void disableTethering() {
        if (device.usbTetheringEnable != 1)
            return;
        setTetheringEnabled(false);
    }

    private void setupSwitch() {
        updateSwitchState();
        usbSwitch.setOnClickListener(this::onSwitchClicked);
    }

    /**
     * Uses the checked state after the click. If the commit fails, updateSwitchState later resets
     * the switch from the device flag.
     */
    private void onSwitchClicked(View v){
        setTetheringEnabled(usbSwitch.isChecked());
    }

	/**
	 * A null model is ignored. The warning is shown only when the mtwan1 enable string equals "1".
	 */
	private void updateWarningVisibility(MultiWANModel multiWANModel) {
        if (null != multiWANModel) {
		    boolean showWarning = multiWANModel.getMtwan1Enable().equals("1");
		    warningText.setVisibility(showWarning? View.VISIBLE : View.GONE);
        }
	}

    public static UsbTetheringFragment newInstance() {
        UsbTetheringFragment fragment = new UsbTetheringFragment();
        return fragment;
    }

    /**
     * The argument is read back in onCreate and acted on after the first refresh completes.
     */
    public static UsbTetheringFragment newInstanceDisablingBackupWan(boolean disableUsbBackupWan) {
        UsbTetheringFragment fragment = new UsbTetheringFragment();
        Bundle b = new Bundle();
        b.putBoolean("disable_usb_backup_wan", disableUsbBackupWan);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Sends {"enable":1} or {"enable":0}. Reassigning enableCommit means the callback tracks only
     * the most recent set request.
     */
    private void setTetheringEnabled(boolean enabled){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enable", enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        enableCommit = device.setUsbTethering(jsonObject);
    }

    private void showFirstWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.setting_internet);
        builder.setMessage(R.string.sign_out_account_message);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }
    private void showSecondWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.setting_internet);
        builder.setMessage(R.string.sign_out_account_message_1);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }
    /**
     * Skipped when a view model exists, because the LiveData observer owns the warning then.
     * Otherwise the warning is visible only when tethering is enabled, not connecting, and either
     * dual WAN is on or the first DNS entry has type 3. For example, enable=1, connecting=0,
     * dualWan=0 and an empty DNS list gives GONE.
     */
    private void updateWarningView() {
        if (null != multiWanViewModel)
            return;
        if(device.usbTetheringEnable == 1 && device.usbTetheringConnecting != 1
                && (device.dualWanEnabled == 1 || (device.dnsList.size() > 0 && ((ASDevice.DNS) device.dnsList.get(0)).type ==3)))
            warningText.setVisibility(View.VISIBLE);
        else
            warningText.setVisibility(View.GONE);
    }

    /**
     * The loading hint shows only while tethering is enabled and still connecting.
     */
    private void updateHintVisibility() {

        View hint = hintText;
        hint.setVisibility(device.usbTetheringEnable == 1 && device.usbTetheringConnecting == 1 ? View.VISIBLE : View.GONE);
    }

    private void updateSwitchState() {
        usbSwitch.setChecked(device.usbTetheringEnable == 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the argument is absent.
        if (getArguments() != null)
            disableUsbBackupWan = getArguments().getBoolean("disable_usb_backup_wan", false);
        setHasOptionsMenu(true);
        device = AiHomeEngine.getInstance().currentDevice;
        // The view model exists only for multi-WAN devices; whether it is non-null decides which
        // path updateWarningView and onViewCreated take.
        if (device.multiWanVersion > 0)
            multiWanViewModel = new ViewModelProvider(this).get(MultiWANViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stays open until the callback handles the first refresh commit.
        showCancelableProgressDialog(true);
        LinearLayout layout = rootView.findViewById(2131362583);

        int padding = getResources().getDimensionPixelOffset(R.dimen.layout_padding);
		warningText = new TextView(rootView.getContext());
		warningText.setPadding(padding,padding,padding,padding);
		warningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
		warningText.setTextColor(getResources().getColor(R.color.text_color_red));
        if (device.multiWanVersion > 0)
            warningText.setText(getString(R.string.usb_tethering_warning));
        else
		    warningText.setText(getString(R.string.tethering_warning));
        warningText.setVisibility(View.GONE);
        // Added before the switch row, so the warning sits above it.
        layout.addView(warningText);

        View content = inflater.inflate(R.layout.switch_item, layout, false);
        TextView textView = content.findViewById(R.id.text);
        textView.setText(R.string.usb_tethering);

        hintText = content.findViewById(R.id.hint_txt);
        hintText.setText(getString(R.string.loading_hint));
        hintText.setTextColor(getResources().getColor(R.color.text_color_grey));
        hintText.setVisibility(View.GONE);

        usbSwitch = content.findViewById(R.id.onoff);
        layout.addView(content);

        setupSwitch();
        updateHintVisibility();
        updateWarningView();
        // The initial query; its result is picked up once onResume registers the callback.
        refreshCommit = device.queryUsbTethering();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops commit handling while the fragment is paused; commits finished
        // meanwhile keep state 2 and are handled after resume.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.amaz_hd_mod_wlan);
        String description = getString(R.string.usb_tethering_desc);
        // Replaces the "%@" placeholder in the description with the product's display name.
        setHeaderText(description.replace("%@", ASProductDatabase.getDisplayName(device.modelName, device.productCode)));
        toolbar.setTitle(R.string.usb_tethering);
        if (null != multiWanViewModel) {
            multiWanViewModel.referenceASDevice(device);
            multiWanViewModel.requestMultiWanModel();
            // The observer is bound to the view lifecycle, so updates stop when the view is
            // destroyed.
            multiWanViewModel.getMultiWanModelLiveData().observe(getViewLifecycleOwner(), this::updateWarningVisibility);
        }
    }
}
