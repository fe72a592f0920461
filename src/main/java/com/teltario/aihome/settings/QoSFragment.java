/*
 * A settings screen lists QoS items from SettingUtil, with a title chosen by whether the current
 * device supports adaptive QoS. Clicks on the adaptive QoS entry must pass DualWanModeCheck before
 * the base fragment handles them.
 */
package com.teltario.aihome.settings;

import android.view.View;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

public class QoSFragment extends SettingMenuBaseFragment {

    public static QoSFragment newInstance() {
        return new QoSFragment();
    }

    @Override
    public void onItemClick(View v, int position) {
        SettingItem item = (SettingItem) items.get(position);
        // When checkAllowed returns false the click stops here, so the base class never opens that
        // item.
        if(item.getFragmentName().equals("FeatureAdaptiveQoSFragment")){
            DualWanModeCheck wanModeCheck = new DualWanModeCheck();
            if(!wanModeCheck.checkAllowed(activity, getString(R.string.setting_item_traffic_name)))
            return;
        }
        super.onItemClick(v, position);

    }


    @Override
    protected List getItems() {
        return SettingUtil.getQoSItems(getActivity());
    }

    @Override
    protected int getTitleResId() {
        if (AiHomeEngine.getInstance().currentDevice.adaptiveQosSupported) return R.string.adaptive_qos_title;
        return R.string.setting_item_traffic_name;
    }
}
