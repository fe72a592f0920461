/*
 * First IPTV setup step of the router wizard. Turning the switch on opens a dialog listing IPTV
 * profiles. Choosing a name looks up the router's WAN tag profile and moves to the second IPTV
 * step with that profile's key. Cancelling turns the switch back off. The next button clears the
 * WAN tag profile and goes on to Wi-Fi setup.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASWanTagProfile;
import com.valvibex.aiwizard.IPTVProfileListDialog;

public class WiFiRouterIPTVSetupFragment1 extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private WiFiRouterMainActivity mActivity;

    private ASDevice mRouter;

    private SwitchCompat mSwitch;



    private int mSectionNumber;

    public static WiFiRouterIPTVSetupFragment1 newInstance(int sectionNumber) {
        WiFiRouterIPTVSetupFragment1 fragment = new WiFiRouterIPTVSetupFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public WiFiRouterIPTVSetupFragment1() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity; any other context throws ClassCastException.
        this.mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when built through newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View _default = inflater.inflate(R.layout.fragment_wifi_router_iptv_setup_01, container, false);
        return _default;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();


        mSwitch = view.findViewById(R.id.switchBtn);
        mSwitch.setOnCheckedChangeListener(mListener);


        Button nextBtn = view.findViewById(R.id.btn_go);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the WAN tag profile means the skip path carries no IPTV profile into
                // Wi-Fi setup.
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanTagProfile(null);
                NavigationHelper.goToWiFiSetupPage(mActivity, mRouter);
            }
        });

    }

    /**
     * Kept in a field so onCancel can detach it and then reattach the same instance.
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("k99", "onCheckedChanged : "  + isChecked);

            // Turning the switch off does nothing; only turning it on opens the list.
            if(isChecked) {
                FragmentTransaction tran = mActivity.getSupportFragmentManager().beginTransaction();
                Fragment oldList = mActivity.getSupportFragmentManager().findFragmentByTag("iptv_profile_list_fragment_tag");
                if(oldList != null){
                    tran.remove(oldList);
                }
                tran.addToBackStack(null);
                IPTVProfileListDialog dialog = IPTVProfileListDialog.newInstance(3);
                dialog.setCallback(new IPTVProfileListDialog.Callback() {
                    @Override
                    public void OnDone(String name) {
                        // The dialog returns a profile name, used as the key into the router's
                        // map; an unknown name is only logged and the switch stays on.
                        ASWanTagProfile profile = mRouter.getWanTagProfileMap().get(name);
                        if(profile != null){
                            Log.d("k99", "profile : "  + profile.profileName);
                            // The second IPTV step gets section number 1 and the profile key
                            // rather than its display name.
                            mActivity.goNextFragment(WiFiRouterIPTVSetupFragment2.newInstance(
                                    1, profile.profileKey
                            ), WiFiRouterIPTVSetupFragment2.class.getName());
                        }else{
                            Log.d("k99", "profile null ?"  );
                        }
                    }

                    @Override
                    public void onCancel() {
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(false);
                        //uncheck without notifying the listener, then restore it
                        mSwitch.setOnCheckedChangeListener(mListener);
                    }
                });
                // The dialog is shown under the same tag that the lookup above searches for.
                dialog.show(mActivity.getSupportFragmentManager(), "iptv_profile_list_fragment_tag");
            }


        }
    };
}
