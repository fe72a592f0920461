package com.teltario.aihome.homepage;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.R;
import com.teltario.aihome.dialogBottomSheet.QuickSettingQoSQoEDialog;
import com.teltario.aihome.gamemode.GameModeFragment;
import com.teltario.aihome.settings.QoEFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.QoEUtil;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages quick access icon UI and logic on the Home page.
 */
public class QuickSettingManager {

    /**
     * The button, context and device are held for the manager's lifetime. Every icon update writes
     * to this same button.
     */
    private ImageButton iconButton;
    private ASDevice device;
    private Context context;

    /**
     * dualWanActive and lastPriorityIndex remember the last Adaptive QoS state that was drawn.
     * updateQuickIconInfo redraws only when one of them changes.
     */
    private boolean dualWanActive = false;
    private int lastPriorityIndex = -1;
    /**
     * This starts as false, so a mesh router that is already off skips its first redraw.
     * bindQuickIcon has already drawn the power-off icon for that case.
     */
    private boolean lastEnabledState = false;

    public QuickSettingManager(Context context, ImageButton quickIconBtn) {
        this.context = context;
        this.iconButton = quickIconBtn;
        // currentDevice is captured once here, while resolveQosPriority reads currentDevice from
        // the engine on every call.
        this.device = AiHomeEngine.getInstance().currentDevice;
    }


    /**
     * Resolves the QoS priority from the DualWAN switch index.
     * When switch=5 (Adaptive QoS), maps the customize[0] value to the
     * corresponding priority constant, or returns -1 if it is not available.
     */
    public static int resolveQosPriority(int switchIndex) {
        // Only index 5 needs translating. Any other index is returned as is, so 2 returns 2.
        if (switchIndex != 5) {
            return switchIndex;
        }
        // An empty string means no custom priority is stored. The -1 falls to the default case
        // when choosing the icon.
        if (AiHomeEngine.getInstance().currentDevice.qosAdaptiveCustomPriority.isEmpty()) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(AiHomeEngine.getInstance().currentDevice.qosAdaptiveCustomPriority);
            JSONArray customize = jsonObject.getJSONArray("customize");
            // Only the first entry is used. For {"customize":[3,1,2]}, toQosValue(3) is returned.
            // An empty array makes array[0] throw, which is caught below and yields -1.
            int[] array = new int[customize.length()];
            for (int i = 0; i < customize.length(); i++) {
                array[i] = customize.getInt(i);
            }
            return QoSUtils.toQosValue(array[0]);
        } catch (JSONException e) {
            Log.d("AiHome", "Get Adaptive QoS custom priority exception.", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The product ID and the raw string are logged so a malformed priority can be traced
            // to the router that sent it.
            Log.d("AiHome", "Get Adaptive QoS custom priority ArrayIndexOutOfBoundsException.", e);
            Log.d("AiHome", "Product ID : " + AiHomeEngine.getInstance().currentDevice.productId);
            Log.d("AiHome", "router.qosAdaptiveCustomPriority : " + AiHomeEngine.getInstance().currentDevice.qosAdaptiveCustomPriority);
        }
        // Any parse failure ends here. The caller then shows the generic Adaptive QoS icon.
        return -1;
    }


    /**
     * After a QoS/QoE setting change, refresh device data (unless
     * {@code GameModeFragment.isMeshDevice()}) and update the icon.
     */
    public void refreshAfterSettingChange() {
        // For mesh devices the data refresh is skipped, but the icon is updated either way.
        if (!GameModeFragment.isMeshDevice()) {
            device.refreshQosData();
        }
        updateQuickIconInfo();
    }

    /**
     * Handle quick icon click - show the quick setting dialog based on device capability.
     * The dialog callback updates the quick icon UI; for Adaptive QoS routers it
     * also refreshes the device data.
     */
    private void onQuickIconClick(View v) {
        // The QoE check comes before the Adaptive QoS check, so a router reporting both takes the
        // QoE path. Only the Adaptive QoS path changes router settings on click.
        if (device.qoeSupported) {
            // QoE router
            QuickSettingQoSQoEDialog dialog = QuickSettingQoSQoEDialog.newInstance(1);
            dialog.setCallback(this::updateQuickIconInfo);
            AppUtil.showDialogOnce((FragmentActivity) context, dialog);
        } else if (device.adaptiveQosSupported) {
            // Adaptive QoS router
            try {
                // enable QoS
                JSONObject params = new JSONObject();
                // QoS is switched on with qos_type 1 before the dialog opens. If building these
                // params fails, it is only logged and the dialog still opens.
                params.put("qos_enable", "1");
                params.put("qos_type", 1);
                device.setQosSettings(params);
            } catch (Exception e) {
                Log.d("AiHome", "Quick setting click JSON exception.", e);
            }

            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The same tag string is passed to show below. Keep the two in step, or an earlier
            // dialog will not be found.
            Fragment prev = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("quick_setting_adaptive_qos_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            QuickSettingQoSQoEDialog dialog = QuickSettingQoSQoEDialog.newInstance(1);
            // Only this path refreshes device data after a change. The others just redraw the
            // icon.
            dialog.setCallback(() -> refreshAfterSettingChange());
            dialog.show(ft, "quick_setting_adaptive_qos_fragment_tag");
        } else {
            // QoS router
            QuickSettingQoSQoEDialog dialog = QuickSettingQoSQoEDialog.newInstance(1);
            dialog.setCallback(this::updateQuickIconInfo);
            AppUtil.showDialogOnce((FragmentActivity) context, dialog);
        }
    }
    private void updateQoEIcon() {

        // There is no change cache here, so the QoE icon is redrawn on every update. With no
        // selected item it falls back to the default QoS icon, which is tinted only when
        // pendingCount is 3.
        QoEFragment.QoEItem selectedQoEItem = QoEUtil.getSelectedQoEItem(context, device);

        if (selectedQoEItem != null && iconButton != null) {
            iconButton.setImageResource(selectedQoEItem.getIcon());
            iconButton.setColorFilter(ThemeUtil.getThemeAttributeValue(context, R.attr.qis_enable));
        } else {
            iconButton.clearColorFilter();
            iconButton.setImageResource(R.drawable.ic_qos_enable_image_asus);
            if (AiHomeEngine.getInstance().pendingCount == 3) {
                iconButton.setColorFilter(context.getResources().getColor(R.color.default_text));
            }
        }

    }
    // Update quick icon UI based on device state.

    public void updateQuickIconInfo(){

        // The checks run in a fixed order: mesh, then QoE, then Adaptive QoS. A router matching
        // none of them, or one in load-balance mode, keeps whatever icon is already shown.
        if (context == null) {
            Log.d("AiHome", "updateQuickIconInfo getContext null");
            return;
        }

        // When pendingCount is 2, the "plugin" drawable variants are chosen in every branch below.
        boolean isDFS = AiHomeEngine.getInstance().pendingCount == 2;

        // Mesh - on/off

        if (device.meshMode != 0) {
            boolean isEnabled = (device.meshPowerState == 1);

            // The mesh icon is redrawn only when the power state flips.
            if (lastEnabledState == isEnabled) {
                return;
            }
            lastEnabledState = isEnabled;

            int iconRes;
            if (isEnabled) {
                iconRes = isDFS ? R.drawable.ic_quick_power_plugin_mesh : R.drawable.ic_quick_power_asus;
            } else {
                iconRes = R.drawable.ic_quick_power_off_asus;
            }

            // The old tint is cleared before the new image is set. A tint is then reapplied only
            // when pendingCount is 3 or 4.
            iconButton.clearColorFilter();
            iconButton.setImageResource(iconRes);

            if (AiHomeEngine.getInstance().pendingCount == 3 || AiHomeEngine.getInstance().pendingCount == 4) {
                iconButton.setColorFilter(ThemeUtil.getThemeAttributeValue(context, R.attr.qis_enable));
            }

            return;
        }

        // QoE

        if (device.qoeSupported) {
            boolean isNotLoadBalance = new DualWanModeCheck().isNotLoadBalance();
            if (isNotLoadBalance) {
                updateQoEIcon();
            }
            else {
                return;
            }

            return;
        }

        // AdaptiveQoS

        if (device.adaptiveQosSupported) {
            boolean isNotLoadBalance = new DualWanModeCheck().isNotLoadBalance();
            if (isNotLoadBalance) {
                // ok, continue
            } else {
                return;
            }

        }
        else {
            return;
        }

        boolean isNowActive = false;

        // QoS counts as active only when it is enabled and qosType is 1. Any other type shows the
        // inactive icon.
        if(device.qosEnable == 1 && device.qosType == 1){
            isNowActive = true;
        }

        int isNowPriorityIndex = device.qosPriorityIndex;

        // Both caches are updated before drawing. An unchanged state returns early, leaving the
        // current icon in place.
        if (dualWanActive == isNowActive && isNowPriorityIndex == lastPriorityIndex) {
            return;
        }
        dualWanActive = isNowActive;
        lastPriorityIndex = isNowPriorityIndex;

        if(isNowActive){
            // drawable resource
            int iconRes;
            // Index 5 is resolved through the custom priority. Values 0 to 4 and 20 have dedicated
            // icons; anything else, including -1, gets the generic icon.
            int displayValue = resolveQosPriority(isNowPriorityIndex);

            switch(displayValue) {
                case 0:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_background_control_plugin
                        : R.drawable.ic_quick_adaptive_qos_background_control_asus;
                    break;
                case 1:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_gaming_plugin
                        : R.drawable.ic_quick_adaptive_qos_gaming_asus;
                    break;
                case 2:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_streaming_plugin
                        : R.drawable.ic_quick_adaptive_qos_streaming_asus;
                    break;
                case 3:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_realtime_plugin
                        : R.drawable.ic_quick_adaptive_qos_realtime_asus;
                    break;
                case 4:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_surfing_plugin
                        : R.drawable.ic_quick_adaptive_qos_surfing_asus;
                    break;
                case 20:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_others_plugin
                        : R.drawable.ic_quick_adaptive_qos_others_asus;
                    break;
                default:
                    iconRes = isDFS
                        ? R.drawable.ic_quick_adaptive_qos_plugin
                        : R.drawable.ic_quick_adaptive_qos_asus;
                    break;
            }

            iconButton.clearColorFilter();
            iconButton.setImageResource(iconRes);
            iconButton.setColorFilter(ThemeUtil.getThemeAttributeValue(context, R.attr.qis_enable));
        }
        else {
            iconButton.clearColorFilter();
            iconButton.setImageResource(R.drawable.ic_qos_enable_image_asus);

            // The inactive icon is tinted only when pendingCount is 3.
            if(AiHomeEngine.getInstance().pendingCount == 3){
                iconButton.setColorFilter(context.getResources().getColor(R.color.default_text));
            }
        }

    }

    // Set the initial icon and click listener, then refresh the icon.
    public void bindQuickIcon() {

        // A placeholder is drawn first because the change caches in updateQuickIconInfo may skip
        // the first redraw.
        if (device.meshMode != 0) {
            // Mesh
            iconButton.setImageResource(R.drawable.ic_quick_power_off_asus);
        } else {
            iconButton.setImageResource(R.drawable.ic_qos_enable_image_asus);
        }

        iconButton.clearColorFilter();

        if (AiHomeEngine.getInstance().pendingCount == 3) {
            iconButton.setColorFilter(context.getResources().getColor(R.color.default_text));
        }

        // The listener is attached before the first update, so clicks work even when
        // updateQuickIconInfo returns early.
        iconButton.setOnClickListener(this::onQuickIconClick);

        updateQuickIconInfo();
    }

}
