package com.teltario.aihome.settings;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

import org.json.JSONObject;

public class AiProtectionFragment extends SettingMenuBaseFragment implements ItemListAdapter.onSwitchChangeListener {

    private ASCommit disableCommit, enableCommit;

    private ASDevice device;

    public static AiProtectionFragment newInstance() {
        return new AiProtectionFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.aiprotection_title;
    }

    @Override
    protected List getItems() {
        return SettingUtil.getAiProtectionItems(getContext());
    }

    /**
     * Runs on each engine update. A commit with state 2 is handled once, and setting its state to
     * 3 keeps a later callback from handling the same result again.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long modified_bitmap) {
            if (enableCommit != null) {
                if (enableCommit.state == 2) {
                    enableCommit.state = 3;
                    dismissProgressDialog();
                    // A failed enable returns false at once, so the disable commit is not looked
                    // at in this pass.
                    if (enableCommit.result != 1) {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.error_happened, Toast.LENGTH_SHORT).show();
                        enableCommit = null;
                        return false;
                    }
                    // Local protection state is refreshed only when the commit result is 1.
                    device.updateAiProtectionState(null);
                    enableCommit = null;
                }
            }
            if (disableCommit != null) {
                if (disableCommit.state == 2) {
                    disableCommit.state = 3;
                    dismissProgressDialog();
                    if (disableCommit.result != 1) {
                        Toast.makeText(getActivity(), R.string.error_happened, Toast.LENGTH_SHORT).show();
                    }
                    // Settings are reloaded whether or not the result was 1.
                    device.reloadAiProtectionSettings(false);
                    disableCommit = null;
                }
            }
            return true;
        }
    };

    @Override
    public void onSwitchChanged(CompoundButton buttonView, int position) {
        requestProtectionChange(buttonView.isChecked());
    }

    /**
     * The device is read again on every resume. The callback added here is removed in onPause, so
     * commit results are only handled while the screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        device = AiHomeEngine.getInstance().currentDevice;
        AiHomeEngine.getInstance().addCallback(engineCallback);
        getAdapter().setSwitchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    /**
     * Consent only gates turning protection on. Turning it off is sent at once.
     */
    private void requestProtectionChange(boolean enable) {
        if (enable && EulaUtil.isPpConsentNeeded(device)) {
            showEulaDialog();
        } else {
            sendProtectionSettings(enable);
        }
    }

    private void sendProtectionSettings(boolean enable) {
        Switch toggle = rootView.findViewById(R.id.aiprotection_toggle);
        try {
            showProgressDialog();
            if (enable) {
                enableCommit = device.applyAiProtection(null);
            } else {
                // When disabling, each sub-feature flag stays "1" only if the device both supports
                // it and has it enabled, otherwise "0".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("wrs_protect_enable", "0");
                jsonObject.put("wrs_mals_enable", device.wrsMalsSupport && device.wrsMalsEnable ? "1" : "0");
                jsonObject.put("wrs_vp_enable", device.wrsVpSupport && device.wrsVpEnable ? "1" : "0");
                jsonObject.put("wrs_cc_enable", device.wrsCcSupport && device.wrsCcEnable ? "1" : "0");
                enableCommit = device.applyAiProtection(jsonObject);
            }
        } catch (Exception e) {
            dismissProgressDialog();
            // On any exception the switch is put back to its position before the toggle.
            toggle.setChecked(!enable);
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_happened, Toast.LENGTH_SHORT).show();
        }
    }

    private void showEulaDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final AiProtectionEULADialog dialog = AiProtectionEULADialog.newInstance(1);
        dialog.setCallback(new AiProtectionEULADialog.Callback() {
            @Override
            public void onFinish(int status) {
                Switch toggle = rootView.findViewById(R.id.aiprotection_toggle);
                // Status 1 means consent was given. Any other status turns the switch back off and
                // sends nothing.
                if (status == 1) {
                    // Accepting consent clears any pending IPS report card before enabling.
                    if(AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.aiProtectionIpsReport)){
                        AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.aiProtectionIpsReport);
                    }
                    sendProtectionSettings(true);
                } else {
                    toggle.setChecked(false);
                }
            }
        });
        dialog.show(ft, "aiprotection_eula_fragment_tag");
    }
}
