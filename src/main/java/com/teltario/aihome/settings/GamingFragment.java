/*
 * Builds the gaming settings menu from SettingUtil.getGamingItems. It opens the game mode activity
 * for that item only after a dual-WAN check passes, and passes every other item to the base class.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.view.View;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.gamemode.GameModeActivity;

import java.util.List;

public class GamingFragment extends SettingMenuBaseFragment {

    public static GamingFragment newInstance() {
        return new GamingFragment();
    }

    @Override
    protected List getItems() { return SettingUtil.getGamingItems(getContext()); }

    @Override
    protected int getTitleResId() { return 2132020829; }

    @Override
    public void onItemClick(View v, int pos) {
        SettingItem item = (SettingItem) items.get(pos);
        // Only the item named "GameModeActivity" is handled here; the activity starts only when
        // DualWanModeCheck.checkAllowed returns true, and otherwise nothing opens.
        if (item.getFragmentName().equals("GameModeActivity")){
            boolean checkDualWanMode = new DualWanModeCheck().checkAllowed(activity, getString(2132018847));
            if (checkDualWanMode ){
                Intent intent = new Intent(getActivity(), GameModeActivity.class);
                getActivity().startActivity(intent);
            }
        }else{
            super.onItemClick(v, pos);
        }

    }



}
