/*
 * Shows two switches, one for the Samba service and one for guest login, both read from the engine
 * each time the view is built. One shared listener handles both: checking a switch opens a
 * confirmation dialog whose OK sends the enable request and records the state in mSambaEnabled or
 * mSambaLoginModeEnabled. Cancelling unchecks the switch, and unchecking sends a disable request
 * only when the matching flag says the feature was on. The back key calls goBack, which refreshes
 * the Samba service data and returns to the "more" screen.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

@SuppressWarnings("ConstantConditions")
public class ASRouterSambaFragment extends FeatureBaseFragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine dataEngine = null;
    /**
     * Both switches share mCheckedChangeListener and the same dialog, which tell them apart by
     * reference.
     */
    private Switch mSambaEnableSwitch, mSambaLoginModeSwitch;
    /**
     * Flags for the last state confirmed through the dialog or read from the engine; unchecking a
     * switch sends a request only when its flag is true.
     */
    private boolean mSambaEnabled, mSambaLoginModeEnabled;

    /**
     * Builds the fragment with the section number in its arguments bundle.
     */
    public static ASRouterSambaFragment newInstance(int sectionNumber) {
        ASRouterSambaFragment fragment = new ASRouterSambaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataEngine = AiHomeEngine.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initAppbar(R.drawable.bg_samba, R.string.samba_title, R.drawable.ic_samba);
        initFAB(getString(R.string.samba_page_title));
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);
        // Read in onCreateView rather than onCreate, so the flags are reloaded from the engine
        // whenever the view is recreated.
        mSambaEnabled = dataEngine.isSambaEnable();

        // Enable Samba feature
        View sambaEnableZone = inflater.inflate(R.layout.listitem_switch_template, content, false);
        TextView accountIsActive = (TextView) sambaEnableZone.findViewById(R.id.text_title);
        accountIsActive.setText(R.string.usb_samba_enable_title);
        mSambaEnableSwitch = (Switch) sambaEnableZone.findViewById(R.id.onoff_switch);
        // The checked state is set before the listener is attached, so showing the saved value
        // does not open a dialog.
        mSambaEnableSwitch.setChecked(mSambaEnabled);
        mSambaEnableSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        content.addView(sambaEnableZone);

        // Allow guest login
        mSambaLoginModeEnabled = dataEngine.isSambaAllowGuestLogin();
        View sambaLoginModeZone = inflater.inflate(R.layout.listitem_switch_template, content, false);
        TextView loginModeTitle = (TextView) sambaLoginModeZone.findViewById(R.id.text_title);
        loginModeTitle.setText(R.string.usb_samba_login_mode_title);
        mSambaLoginModeSwitch = (Switch) sambaLoginModeZone.findViewById(R.id.onoff_switch);
        mSambaLoginModeSwitch.setChecked(mSambaLoginModeEnabled);
        mSambaLoginModeSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        content.addView(sambaLoginModeZone);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(R.string.samba_title);
        }
    }

    /**
     * Consumes ACTION_DOWN so goBack runs once, on the ACTION_UP of the back key.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                goBack();
            }
            return false;
        }
    };

    /**
     * Asks the engine to refresh the Samba service data, stops this view from catching back
     * presses, and replaces the container with the "more" screen; always returns true.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        dataEngine.getSambaServiceInThread();
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if(isChecked)
                showOptionsDialog(v);
            else {
                // Example: with Samba initially off, checking and then cancelling calls
                // setChecked(false) while mSambaEnabled is still false, so no disable request is
                // sent.
                if (v == mSambaEnableSwitch) {
                    if (mSambaEnabled)
                        dataEngine.setSambaServiceInThread(false, 0);
                } else if (v == mSambaLoginModeSwitch) {
                    if (mSambaLoginModeEnabled)
                        dataEngine.setSambaShareModeInThread(0);
                }
            }
        }
    };

    /**
     * Shows the confirmation for whichever switch v is; the text and the request sent on OK both
     * depend on that switch.
     */
    private void showOptionsDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String msg = "";
        if (v == mSambaEnableSwitch)
            msg = getString(R.string.usb_samba_enable_dialog_message);
        else if (v == mSambaLoginModeSwitch)
            msg = getString(R.string.usb_samba_login_mode_dialog_message);
        dialog.setMessage(msg);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set only after the request is sent, so a later uncheck of the same
                // switch sends the matching disable request.
                if (v == mSambaEnableSwitch) {
                    dataEngine.setSambaServiceInThread(true, 0);
                    mSambaEnabled = true;
                } else if (v == mSambaLoginModeSwitch) {
                    dataEngine.setSambaShareModeInThread(1);
                    mSambaLoginModeEnabled = true;
                }
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((CompoundButton) v).setChecked(false);
                if (v == mSambaEnableSwitch)
                    mSambaEnabled = false;
                else if (v == mSambaLoginModeSwitch)
                    mSambaLoginModeEnabled = false;
            }
        });
        // A back press or outside tap on the dialog takes the same path as Cancel, so the switch
        // never stays checked without confirmation.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((CompoundButton) v).setChecked(false);
                if (v == mSambaEnableSwitch)
                    mSambaEnabled = false;
                else if (v == mSambaLoginModeSwitch)
                    mSambaLoginModeEnabled = false;
            }
        });
        dialog.show();
    }
}
