/*
 * Picks and shows the SDN screen for the current device. createFragment chooses between the add
 * screen and the rule list, each in a tab or standalone variant, and showFragment puts the choice
 * into the main container.
 */
package com.teltario.aihome.sdn;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.family.FeatureNotSupportFragment;
import com.teltario.engine.AiHomeEngine;

public class SdnController {
    private Context context;
    private boolean tabMode;
    /**
     * These flags are passed on to SdnListFragment in the standalone case only; the two-argument
     * constructor leaves them false.
     */
    private boolean showEnabled;
    private boolean showDisabled;
    private boolean showExtra;

    public SdnController(Context context, boolean tabMode) {
        this.context = context;
        this.tabMode = tabMode;
    }

    public SdnController(Context context, boolean tabMode, boolean showEnabled, boolean showDisabled, boolean showExtra) {
        this.context = context;
        this.tabMode = tabMode;
        this.showEnabled = showEnabled;
        this.showDisabled = showDisabled;
        this.showExtra = showExtra;
    }

    public Fragment createFragment() {
        // In tab mode a device without VPN support gets a not-supported page with a localized
        // title in place of any SDN screen.
        if (tabMode) {
            if (!SdnView.isVpnSupported(AiHomeEngine.getInstance().currentDevice)) {
                Fragment fragment = FeatureNotSupportFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("title", context.getString(2132020468));
                fragment.setArguments(bundle);

                return fragment;
            }

            // In both modes the list appears only when sdnList has more than one entry; a null or
            // shorter list opens the add screen.
            if (AiHomeEngine.getInstance().currentDevice.sdnList==null){
                return SdnAddTabHomeFragment.newInstance();
            } else if(AiHomeEngine.getInstance().currentDevice.sdnList.length() > 1) {
                return SdnListTabHomeFragment.newInstance();
            } else {
                return SdnAddTabHomeFragment.newInstance();
            }
        } else {
            if (AiHomeEngine.getInstance().currentDevice.sdnList == null) {
                return SdnAddFragment.newInstance();
            } else if (AiHomeEngine.getInstance().currentDevice.sdnList.length() > 1) {
                return SdnListFragment.newInstance(showEnabled, showDisabled, showExtra);
            } else {
                return SdnAddFragment.newInstance();
            }
        }
    }

    public void showFragment() {
        if (context == null) {
            return;
        }

        Fragment fragment = this.createFragment();

        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .replace(2131362575, fragment, fragment.getClass().getSimpleName());
        // Tab screens replace each other without a back-stack entry, while standalone screens can
        // be popped with Back.
        if (!tabMode) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // Allows the commit after the activity has saved its state, accepting that the change may
        // be lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }
}
