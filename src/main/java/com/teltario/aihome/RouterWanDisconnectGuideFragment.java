/*
 * Shows a troubleshooting guide for a lost WAN connection, as a list of entries that each open
 * further help. All setup happens in onViewCreated. It sets the toolbar title and makes the
 * cable-check entry always open a cable guide fragment on the back stack. The authentication-error
 * and phone-modem entries appear only when the engine's current device reports the matching state.
 * The dialog entries first remove any dialog already registered under the same tag, so a repeated
 * tap replaces the earlier dialog rather than stacking a second one.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialogBottomSheet.GuidePPPoEAuthErrorDialog;
import com.teltario.aihome.dialogBottomSheet.GuidePhoneModemDialog;
import com.teltario.engine.AiHomeEngine;

public class RouterWanDisconnectGuideFragment extends MainActivityBaseFragment {
    public RouterWanDisconnectGuideFragment() {
    }

    /**
     * The position goes into the arguments Bundle so it survives when the framework re-creates the
     * fragment through the empty public constructor.
     */
    public static RouterWanDisconnectGuideFragment newInstance(int pos) {
        RouterWanDisconnectGuideFragment frag = new RouterWanDisconnectGuideFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", pos);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_router_wan_disconnect_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbar comes from the base class. When the layout has its own textToolbar view the
        // title goes there; otherwise it goes onto the toolbar itself.
        if(null != toolbar) {
            TextView textToolbar = view.findViewById(R.id.textToolbar);
            if(textToolbar != null) {
                textToolbar.setText(R.string.tps_issue_text_internet_connection_error);
            } else {
                toolbar.setTitle(R.string.tps_issue_text_internet_connection_error);
            }
        }
        View cablePlugGuide = view.findViewById(R.id.cablePlugGuide);
        // Each guide entry is an included layout with its own textTitle child, so the label is
        // looked up inside that entry rather than in the whole view.
        TextView cablePlugGuideText = cablePlugGuide.findViewById(R.id.textTitle);
        cablePlugGuideText.setText(R.string.troubleshooter_guide_router_checkback);
        cablePlugGuide.setOnClickListener(v -> {
            // Replacing the content container and adding the transaction to the back stack lets
            // Back return to this guide.
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.contentContainer, RouterCablePlugGuideFragment.newInstance(2), RouterCablePlugGuideFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(RouterCablePlugGuideFragment.class.getSimpleName());
            fragmentTransaction.commit();
        });
        View pppoeAuthErrorGuide = view.findViewById(R.id.pppoeAuthErrorGuide);
        // The entry is shown only when the device's WAN error code equals "420", ignoring case.
        // For any other code it is set to GONE, so it takes no layout space.
        if(AiHomeEngine.getInstance().currentDevice.wanErrorCode.equalsIgnoreCase("420")) {
            pppoeAuthErrorGuide.setVisibility(View.VISIBLE);
            TextView pppoeAuthErrorGuideText = pppoeAuthErrorGuide.findViewById(R.id.textTitle);
            pppoeAuthErrorGuideText.setText(R.string.troubleshooter_guide_router_pppoe);
            pppoeAuthErrorGuide.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                String dialogTag = GuidePPPoEAuthErrorDialog.class.getSimpleName();
                Fragment prevDialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
                if (prevDialog != null) {
                    fragmentTransaction.remove(prevDialog);
                }
                // The back-stack entry lets Back dismiss the dialog by popping this transaction;
                // show() commits the transaction under the tag.
                fragmentTransaction.addToBackStack(null);
                GuidePPPoEAuthErrorDialog.newInstance(1).show(fragmentTransaction, dialogTag);
            });
        } else {
            pppoeAuthErrorGuide.setVisibility(View.GONE);
        }
        // phoneModemLayer is a ConstraintLayout Group, so one visibility call covers all its
        // member views. When phoneModemSupport is false, the group keeps whatever visibility the
        // layout gives it.
        Group phoneModemLayer = view.findViewById(R.id.phoneModemLayer);
        if(AiHomeEngine.getInstance().currentDevice.phoneModemSupport) {
            phoneModemLayer.setVisibility(View.VISIBLE);
            View phoneModemAndroid = view.findViewById(R.id.phoneModemAndroid);
            TextView phoneModemAndroidText = phoneModemAndroid.findViewById(R.id.textTitle);
            phoneModemAndroidText.setText("Android");
            phoneModemAndroid.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // Both phone-modem entries use this same tag, so opening one removes a dialog left
                // open by the other.
                String dialogTag = "guide_phone_modem_fragment_tag";
                Fragment prevDialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
                if (prevDialog != null) {
                    fragmentTransaction.remove(prevDialog);
                }
                fragmentTransaction.addToBackStack(null);
                // The platform string passed to the dialog is the same text shown as this entry's
                // title.
                GuidePhoneModemDialog.newInstance("Android").show(fragmentTransaction, dialogTag);
            });

            View phoneModemIOS = view.findViewById(R.id.phoneModemIOS);
            TextView phoneModemIOSText = phoneModemIOS.findViewById(R.id.textTitle);
            phoneModemIOSText.setText("iPhone");
            phoneModemIOS.setOnClickListener(v -> {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                String dialogTag = "guide_phone_modem_fragment_tag";
                Fragment prevDialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
                if (prevDialog != null) {
                    fragmentTransaction.remove(prevDialog);
                }
                fragmentTransaction.addToBackStack(null);
                GuidePhoneModemDialog.newInstance("iPhone").show(fragmentTransaction, dialogTag);
            });
        }
    }
}
