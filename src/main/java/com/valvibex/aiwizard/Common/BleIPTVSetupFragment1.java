/*
 * Wizard step that asks whether IPTV should be set up. Turning the switch on opens a profile-list
 * dialog. Picking a profile advances to IPTVSetupFragment2 with the chosen key, and cancelling
 * turns the switch back off. The Next button skips IPTV and goes straight to the Wi-Fi setup
 * fragment. The host activity is stored when the fragment attaches and cleared when it detaches,
 * and it is cast to PrelinkMainActivity for navigation, so the fragment only works inside that
 * activity.
 */
package com.valvibex.aiwizard.Common;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.IPTVProfileListDialog;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;

public class BleIPTVSetupFragment1 extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private QISBaseActivity mActivity;
    private AiHomeEngine mDataEngine;
    private Switch mSwitch;
    /**
     * Acts only when the switch becomes checked; unchecking does nothing. The dialog result
     * decides whether the wizard moves on or the switch is reset.
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("k99", "onCheckedChanged : "+isChecked);
            if ( isChecked )
            {
                FragmentManager fm = getHostActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("iptv_profile_list_fragment_tag");
                if ( prev != null )
                    ft.remove(prev);
                ft.addToBackStack(null);
                final IPTVProfileListDialog iptvDlg = IPTVProfileListDialog.newInstance(2);
                iptvDlg.setCallback(new IPTVProfileListDialog.Callback() {
                    @Override
                    public void OnDone(String aSelectedKey) {
                        // Only the key is handed on; IPTVSetupFragment2 looks the profile up again
                        // in the engine's profile map in its own onCreate.
                        Log.d("k99", "profile : "+getDataEngine().getWanTagProfiles().get(aSelectedKey).profileName);
                        ((PrelinkMainActivity)getHostActivity()).goNextFragment(IPTVSetupFragment2.newInstance(1, aSelectedKey), IPTVSetupFragment2.class.getName());
                    }
                    @Override
                    public void onCancel() {
                        // Uncheck without re-triggering this listener
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(false);
                        mSwitch.setOnCheckedChangeListener(mListener);

                    }
                });
                // The tag is the same one searched for above, so at most one profile dialog is
                // found under it.
                iptvDlg.show(getHostActivity().getSupportFragmentManager(), "iptv_profile_list_fragment_tag");
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttachToContext casts the context to QISBaseActivity, so attaching to any other kind
        // of context throws ClassCastException.
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach( final Activity activity)
    {
        super.onAttach(activity);
    }

    private QISBaseActivity getHostActivity()
    {
        return mActivity;
    }

    private AiHomeEngine getDataEngine()
    {
        return mDataEngine;
    }

    public static BleIPTVSetupFragment1 newInstance(int sectionNumber)
    {
        BleIPTVSetupFragment1 fragment = new BleIPTVSetupFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext( Context context)
    {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() returns null here.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View resultView = inflater.inflate(R.layout.ble_iptv_setup_layout_1, container, false);

        mSwitch = resultView.findViewById(R.id.ble_iptv_sw);
        mSwitch.setOnCheckedChangeListener(mListener);
        Button nextBtn = resultView.findViewById(R.id.ble_iptv_next_btn);
        
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PrelinkMainActivity)getHostActivity()).goNextFragment(PrelinkWiFiSetupFragment.newInstance(1), PrelinkWiFiSetupFragment.class.getName());
            }
        });
        // Keeps the Next button above the navigation bar and the on-screen keyboard, on top of its
        // layout margin.
        EdgeToEdgeUtils.applyBottomInsetMargin(nextBtn);

        ((PrelinkMainActivity)mActivity).getTargetBLEDevice();
        return resultView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // mActivity is null after detach, so onStart, onStop and the click handlers rely on
        // running only while the fragment is attached.
        mActivity = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The IPTV title is shown while this step is visible, and onStop puts back the general
        // router-setup title.
        mActivity.setToolbarTitle(getString(R.string.ble_router_iptv_setting_title));
    }
    @Override
    public void onStop()
    {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.ble_router_setup_title));
    }

}
