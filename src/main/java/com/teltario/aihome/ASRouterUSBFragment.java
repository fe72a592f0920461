/*
 * Shows the router's USB sharing settings as four on/off rows: FTP on, FTP guest login, Samba on
 * and Samba guest login. Each switch starts from the matching getter on the shared AiHomeEngine
 * instance. A user's tap sends the new state back through setFTPServiceInThread or
 * setSambaServiceInThread. A second argument of 0 targets the service itself and 1 targets its
 * guest login. Releasing the back key swaps this screen for ASRouterMoreFragment in the activity's
 * container.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class ASRouterUSBFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine dataEngine;

    private TextView mFTPEnableTitle;
    private Switch mFTPEnableSwitch;

    private TextView mFTPLoginModeTiele;
    private Switch mFTPLoginModeSwitch;

    private TextView mSambaEnableTitle;
    private Switch mSambaEnableSwitch;

    private TextView mSambaLoginModeTitle;
    private Switch mSambaLoginModeSwitch;

    /**
     * The section number is stored under ARG_SECTION_NUMBER, and onAttach reads it back. Instances
     * therefore need to come from here, since without arguments getArguments() in onAttach returns
     * null.
     */
    public static ASRouterUSBFragment newInstance(int sectionNumber) {
        ASRouterUSBFragment fragment = new ASRouterUSBFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException. The host is told this
     * fragment's section number as soon as it attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The engine is fetched here, before onCreateView, because building the view reads every
        // switch's starting state from it.
        dataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* default fragment layout */
        View rootView = inflater.inflate(R.layout.fragment_routerusb, container, false);

        /* FTP Enable */
        ViewGroup ftpEnableZone = (ViewGroup) rootView.findViewById(R.id.usb_ftp_enable);

        mFTPEnableTitle = (TextView) ftpEnableZone.findViewById(R.id.text_title);
        mFTPEnableTitle.setText(R.string.usb_ftp_enable_title);

        mFTPEnableSwitch = (Switch) ftpEnableZone.findViewById(R.id.onoff_switch);
        // A click listener is used, not a checked-change listener. setChecked on the next line
        // does not fire onClick, so only a real tap reaches the engine.
        mFTPEnableSwitch.setOnClickListener(mSwitchClickListener);
        mFTPEnableSwitch.setChecked(dataEngine.isFTPEnable());

        /* FTP Login Mode */
        ViewGroup ftpLoginModeZone = (ViewGroup) rootView.findViewById(R.id.usb_ftp_login_mode);

        mFTPLoginModeTiele = (TextView) ftpLoginModeZone.findViewById(R.id.text_title);
        mFTPLoginModeTiele.setText(R.string.usb_ftp_login_mode_title);

        mFTPLoginModeSwitch = (Switch) ftpLoginModeZone.findViewById(R.id.onoff_switch);
        mFTPLoginModeSwitch.setOnClickListener(mSwitchClickListener);
        mFTPLoginModeSwitch.setChecked(dataEngine.isAllowGuestLogin());


        /* SAMBA Enable */
        ViewGroup sambaEnableZone = (ViewGroup) rootView.findViewById(R.id.usb_samba_enable);

        mSambaEnableTitle = (TextView) sambaEnableZone.findViewById(R.id.text_title);
        mSambaEnableTitle.setText(R.string.usb_samba_enable_title);

        mSambaEnableSwitch = (Switch) sambaEnableZone.findViewById(R.id.onoff_switch);
        mSambaEnableSwitch.setOnClickListener(mSwitchClickListener);
        mSambaEnableSwitch.setChecked(dataEngine.isSambaEnable());

        /* SAMBA Login Mode */
        ViewGroup sambaLoginModeZone = (ViewGroup) rootView.findViewById(R.id.usb_samba_login_mode);

        mSambaLoginModeTitle = (TextView) sambaLoginModeZone.findViewById(R.id.text_title);
        mSambaLoginModeTitle.setText(R.string.usb_samba_login_mode_title);

        mSambaLoginModeSwitch = (Switch) sambaLoginModeZone.findViewById(R.id.onoff_switch);
        mSambaLoginModeSwitch.setOnClickListener(mSwitchClickListener);
        mSambaLoginModeSwitch.setChecked(dataEngine.isSambaAllowGuestLogin());

        // The root must be focusable and focused to get key events at all; otherwise onKeyListener
        // never sees the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // getActivity() is null while detached; the title is then left alone.
            activity.getSupportActionBar().setTitle("USB");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back is consumed on ACTION_DOWN. goBack runs on the following up event, which still
            // returns false. Every other key returns false and goes on to normal handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    public boolean goBack() {
        Log.i("AiHome", "ASRouterUSBFragment goBack");
        // Dropping focus mode and the key listener first means this view stops reacting to back
        // while the replacement transaction is pending.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(
                R.id.container,
                ASRouterMoreFragment.newInstance(1),
                "ASRouterMoreFragment");
        // commitAllowingStateLoss commits even after the activity has saved its state. The cost is
        // that the swap may be lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    private View.OnClickListener mSwitchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // onClick runs after the switch has toggled, so isChecked is already the new state.
            // Only the four switches register this listener, so one branch always matches.
            boolean isChecked = ((CompoundButton) v).isChecked();

            if (v == mFTPEnableSwitch) {
                // FTP Enable
                dataEngine.setFTPServiceInThread(isChecked, 0);
            } else if (v == mFTPLoginModeSwitch) {
                // FTP Login Mode
                dataEngine.setFTPServiceInThread(isChecked, 1);
            } else if (v == mSambaEnableSwitch) {
                // Samba Enable
                dataEngine.setSambaServiceInThread(isChecked, 0);
            } else if (v == mSambaLoginModeSwitch) {
                // Samba Login Mode
                dataEngine.setSambaServiceInThread(isChecked, 1);
            }
        }
    };
}
