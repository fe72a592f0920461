/*
 * Shows two on/off rows for the router's FTP service and its login mode, each seeded from
 * AiHomeEngine when the view is built. Turning a switch on opens a confirmation dialog. Only its
 * OK button sends the change to the engine and sets the matching flag. Turning a switch off sends
 * the change at once, but only if that flag says it was on. The flags mFTPEnabled and
 * mFTPLoginModeEnabled are shared by the switch listener and the dialog callbacks. The back key
 * routes through goBack, which requests the FTP service state from the engine and swaps in the
 * More page.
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

public class ASRouterFTPFragment extends FeatureBaseFragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    /**
     * The last state this screen confirmed with the engine for each switch. The off branch of the
     * listener reads them to decide whether a request is needed, and the dialog callbacks update
     * them.
     */
    private boolean mFTPEnabled, mFTPLoginModeEnabled;

    private Switch mFTPEnableSwitch;
    private Switch mFTPLoginModeSwitch;

    /**
     * Create instances through this factory so the section number travels in the arguments bundle,
     * which Android restores when it re-creates the fragment.
     */
    public static ASRouterFTPFragment newInstance(int sectionNumber) {
        ASRouterFTPFragment fragment = new ASRouterFTPFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterFTPFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is fetched here, before onCreateView, which reads both FTP states from it.
        dataEngine = AiHomeEngine.getInstance();
        // Without this, onCreateOptionsMenu is not called and the action bar title is never set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initAppbar(R.drawable.bg_ftp, R.string.ftp_title, R.drawable.ic_ftp);
        initFAB(getString(R.string.ftp_page_title));

        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        // FTP enable
        mFTPEnabled = dataEngine.isFTPEnable();
        // Both rows inflate the same template, so the title and switch are looked up inside each
        // inflated row rather than from rootView, where the shared ids would be ambiguous.
        View ftpEnableZone = inflater.inflate(R.layout.listitem_switch_template, content, false);
        TextView textTitle = (TextView) ftpEnableZone.findViewById(R.id.text_title);
        textTitle.setText(R.string.usb_ftp_enable_title);
        mFTPEnableSwitch = (Switch) ftpEnableZone.findViewById(R.id.onoff_switch);
        // The initial state is set before the listener is attached, so seeding the switch does not
        // open a dialog or send a request.
        mFTPEnableSwitch.setChecked(mFTPEnabled);
        mFTPEnableSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        content.addView(ftpEnableZone);

        // FTP login mode
        mFTPLoginModeEnabled = dataEngine.isAllowGuestLogin();
        View ftpLoginModeZone = inflater.inflate(R.layout.listitem_switch_template, content, false);
        textTitle = (TextView) ftpLoginModeZone.findViewById(R.id.text_title);
        textTitle.setText(R.string.usb_ftp_login_mode_title);
        mFTPLoginModeSwitch = (Switch) ftpLoginModeZone.findViewById(R.id.onoff_switch);
        mFTPLoginModeSwitch.setChecked(mFTPLoginModeEnabled);
        mFTPLoginModeSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        content.addView(ftpLoginModeZone);

        // Focus is taken so that the key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getActivity can return null once the fragment is detached, hence the check.
        if (activity != null) activity.getSupportActionBar().setTitle("FTP");
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The press (ACTION_DOWN) is consumed and goBack runs on the release, so one back
            // press navigates once; false is still returned after goBack.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) return true;
                goBack();
            }

            return false;
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Switching on never writes to the engine directly; the dialog decides.
            if (isChecked) showOptionsDialog(v);
            else {
                // The flag guard matters when a dialog cancel calls setChecked(false). That call
                // re-enters here while the flag is still false, so no off request is sent for a
                // change that was never applied.
                if (v == mFTPEnableSwitch) {
                    if (mFTPEnabled) dataEngine.setFTPServiceInThread(false, 0);
                } else if (v == mFTPLoginModeSwitch) {
                    if (mFTPLoginModeEnabled) dataEngine.setFTPShareModeInThread(0);
                }
            }
        }
    };

    public boolean goBack(){
        Log.i("AiHome", "goBack");
        // Asks the engine for the FTP service state on the way out.
        dataEngine.getFTPServiceInThread();

        // Focus and the key listener are dropped so this view stops catching back presses while it
        // is being replaced.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), ASRouterMoreFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * v is compared by identity with the two switch fields to pick both the message and the
     * action. Any other view gets an empty message, and OK then does nothing.
     */
    private void showOptionsDialog(final View v) {
        String msg = "";
        if (v == mFTPEnableSwitch) msg = getString(R.string.usb_ftp_enable_dialog_message);
        else if (v == mFTPLoginModeSwitch) msg = getString(R.string.usb_ftp_login_mode_dialog_message);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(msg);

        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (v == mFTPEnableSwitch) {
                            // The flag is set only after the request is handed to the engine, so a
                            // later switch-off knows a request is needed.
                            dataEngine.setFTPServiceInThread(true, 0);
                            mFTPEnabled = true;
                        } else if (v == mFTPLoginModeSwitch) {
                            mFTPLoginModeEnabled = true;
                            dataEngine.setFTPShareModeInThread(1);
                        }
                    }
                });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverting the switch keeps the UI matching the unchanged engine state. The flag
                // is cleared after setChecked, which re-enters the listener first.
                dialog.dismiss();

                ((CompoundButton)v).setChecked(false);
                if (v == mFTPEnableSwitch) {
                    mFTPEnabled = false;
                } else if (v == mFTPLoginModeSwitch) {
                    mFTPLoginModeEnabled = false;
                }

            }
        });

        // Back or an outside touch cancels without pressing a button, so the same revert is done
        // here; otherwise the switch would stay on although the engine was never told.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((CompoundButton)v).setChecked(false);
                if (v == mFTPEnableSwitch) {
                    mFTPEnabled = false;
                } else if (v == mFTPLoginModeSwitch) {
                    mFTPLoginModeEnabled = false;
                }
            }
        });

        dialog.show();
    }
}
