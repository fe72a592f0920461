/*
 * Shows a single switch for the router's Wi-Fi eco mode and works out its starting state from the
 * shared AiHomeEngine. The engine's three transmit-power strings and its guard-mode string feed
 * that decision. Turning the switch opens a confirm dialog. OK writes preset strings into those
 * four engine fields, records the new state and calls routerSetWifiEcoModeInThread. Cancel or
 * dismissal flips the switch back to the last confirmed state. Releasing the back key replaces
 * this screen with ASRouterMoreFragment.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class ASRouterWifiEcoModeFragment extends FeatureBaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine dataEngine = null;

    private TextView titleTextView = null;
    private TextView enableTextView = null;
    private Switch wifiEcoModeSwitch = null;
    /**
     * This is the last confirmed eco state. It is set once from the engine in onCreateView and
     * then only by the dialog's OK. clickSwitch compares the switch against it to tell a real
     * change from a revert.
     */
    private boolean wifiEcoModeEnable = false;

    /* newInstance constructor for creating fragment with arguments */
    public static ASRouterWifiEcoModeFragment newInstance(int sectionNumber) {
        ASRouterWifiEcoModeFragment fragment = new ASRouterWifiEcoModeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dataEngine = AiHomeEngine.getInstance();

    }

    /* onCreateView is called when fragment should create its View object hierarchy,
     * either dynamically or via XML layout inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /* init appbar */
        initAppbar(
                R.drawable.bg_eco_mode,
                R.string.eco_mode_title,
                R.drawable.ic_eco_wifi);
        /* init FAB */
        initFAB(getString(R.string.wifi_eco_mode_page_title));

        /* content container */
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        /* Enable block */
        View enableBlock = inflater.inflate(R.layout.listitem_switch_template, content, false);
        enableTextView = (TextView) enableBlock.findViewById(R.id.text_title);
        enableTextView.setText(R.string.eco_mode_enable);
        // These defaults (power 100, guard 0) leave the switch off when the engine fields are
        // empty.
        Integer theWifiTxPower2G = 100;
        Integer theWifiTxPower5G1 = 100;
        Integer theWifiTxPower5G2 = 100;
        Integer theWifiGuardMode = 0;

        // Integer.decode takes plain decimal as well as 0x hex and leading-0 octal. An empty 5G1
        // copies 2G, and an empty 5G2 copies 5G1. For example, "5", "", "", "1" gives 5, 5, 5, 1,
        // which turns eco mode on. If a decode throws, values already decoded stay and the rest
        // keep their defaults.
        try {
            if (dataEngine.routerWirelessTxPower2G.length() > 0) {
                theWifiTxPower2G = Integer.decode(dataEngine.routerWirelessTxPower2G);
            }
            if (dataEngine.routerWirelessTxPower5G1.length() > 0) {
                theWifiTxPower5G1 = Integer.decode(dataEngine.routerWirelessTxPower5G1);
            } else {
                theWifiTxPower5G1 = theWifiTxPower2G;
            }
            if (dataEngine.routerWirelessTxPower5G2.length() > 0) {
                theWifiTxPower5G2 = Integer.decode(dataEngine.routerWirelessTxPower5G2);
            } else {
                theWifiTxPower5G2 = theWifiTxPower5G1;
            }
            if (dataEngine.routerWirelessGuardMode.length() > 0) {
                theWifiGuardMode = Integer.decode(dataEngine.routerWirelessGuardMode);
            }
        } catch (Exception e) {
        }

        /* the wifi Eco mode is enabled only if all TX power < 11 and guard mode is non-zero */
        wifiEcoModeEnable =
                theWifiTxPower2G <= 10 &&
                theWifiTxPower5G1 <= 10 &&
                theWifiTxPower5G2 <= 10 &&
                theWifiGuardMode != 0;

        wifiEcoModeSwitch = (Switch) enableBlock.findViewById(R.id.onoff_switch);
        wifiEcoModeSwitch.setChecked(wifiEcoModeEnable);
        // The listener is attached after setChecked, so the initial state does not call
        // clickSwitch. After that, every change fires it, including the reverts done by setChecked
        // in the dialog.
        wifiEcoModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clickSwitch(buttonView);
            }
        });
        content.addView(enableBlock);

        /* set view key listener */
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(R.string.eco_mode_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    /**
     * Dropping focus mode and the key listener stops this view from reacting to back again before
     * the transaction commits. commitAllowingStateLoss still commits after the state is saved, but
     * the swap may then not survive a restore.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(
                R.id.container,
                ASRouterMoreFragment.newInstance(1),
                "ASRouterMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    /* popup confirm dialog when the eco mode switch changes */
    public void clickSwitch (View view) {
        //when the switch state differs from the current eco mode, pop up a dialog to confirm
        //if press ok, the tx power is set to 1 (enable) or 100 (disable), if press cancel, the switch turns back
        final Switch switch1 = (Switch) view;
        final boolean theWifiEcoModeEnabled = switch1.isChecked();
        // This early return is what keeps reverts quiet. Cancel calls
        // setChecked(wifiEcoModeEnable), which fires onCheckedChanged again. The switch then
        // equals the confirmed state, so no second dialog opens.
        if (theWifiEcoModeEnabled == wifiEcoModeEnable) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.eco_mode_enable_dialog_message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Enabling writes "1" to all three powers and to guard mode. Disabling writes
                // "100" and guard "0". These values pass or fail the onCreateView test in the same
                // way, so reopening the screen shows the choice.
                if (theWifiEcoModeEnabled) {
                    /* set wifi tx power to 1% */
                    dataEngine.routerWirelessTxPower2G = "1";
                    dataEngine.routerWirelessTxPower5G1 = "1";
                    dataEngine.routerWirelessTxPower5G2 = "1";
                    dataEngine.routerWirelessGuardMode = "1";
                } else {
                    /* set wifi tx power to 100% */
                    dataEngine.routerWirelessTxPower2G = "100";
                    dataEngine.routerWirelessTxPower5G1 = "100";
                    dataEngine.routerWirelessTxPower5G2 = "100";
                    dataEngine.routerWirelessGuardMode = "0";
                }
                // The confirmed state and engine fields are updated before the engine call, so a
                // later toggle compares against the new state.
                wifiEcoModeEnable = theWifiEcoModeEnabled;
                dataEngine.routerSetWifiEcoModeInThread();

            }
        });

        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reverting to the confirmed state fires the checked-change listener once more,
                // and clickSwitch returns early.
                switch1.setChecked(wifiEcoModeEnable);
                // Canceled.
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Dismissed without a choice: the switch goes back to the last confirmed state.
                switch1.setChecked(wifiEcoModeEnable);
            }
        });

        builder.create().show();
    }
}
