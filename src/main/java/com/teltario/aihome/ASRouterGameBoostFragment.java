/*
 * Shows a screen with a switch that turns adaptive QoS on or off through AiHomeEngine, and a
 * tappable row that opens a message dialog. Turning the switch on asks for confirmation first.
 * Confirming passes true with zero up and down values to the engine and runs GameBoostTask for 30
 * seconds. Turning it off while the stored flag is true passes false with 307200 for both values
 * and runs the task for 15 seconds. GameBoostTask only holds a non-cancelable progress dialog open
 * for that many seconds. The back key and goBack replace this fragment with ASRouterMoreFragment.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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

public class ASRouterGameBoostFragment extends FeatureBaseFragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Context mContext;
    private GameBoostTask mGameBoostTask;
    private Switch mEnableSwitch;

    /**
     * Mirrors the engine's adaptive QoS state as read in onCreateView; the switch listener checks
     * it so that unchecking sends a disable request only when the feature was on, and the dialog
     * handlers update it.
     */
    private boolean mAdaptiveQoSEnabled;

    private AiHomeEngine dataEngine= null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASRouterGameBoostFragment newInstance(int sectionNumber) {
        ASRouterGameBoostFragment fragment = new ASRouterGameBoostFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // The section number goes into the arguments bundle so it survives when the system
        // recreates the fragment; this class never reads it back itself.
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterGameBoostFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Set here because onCreateView, the dialogs and the task all use these fields; mContext
        // is the hosting activity.
        dataEngine = AiHomeEngine.getInstance();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initAppbar(R.drawable.bg_game_boost,R.string.game_boost_title,R.drawable.ic_game_boost);
        initFAB(getString(R.string.game_boost_page_title));

        // Read on each view creation, so the switch starts in the engine's current state.
        mAdaptiveQoSEnabled = dataEngine.getAdaptiveQoSEnabled();

        LinearLayout contentContainer = (LinearLayout) rootView.findViewById(R.id.content_container);

        View switchZone = inflater.inflate(R.layout.listitem_switch_template, contentContainer, false);
        ((TextView)switchZone.findViewById(R.id.text_title)).setText(R.string.game_boost_enable_title);
        mEnableSwitch = (Switch) switchZone.findViewById(R.id.onoff_switch);
        // Checked before the listener is attached, so setting the initial state neither opens the
        // dialog nor sends a disable request.
        mEnableSwitch.setChecked(mAdaptiveQoSEnabled);
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Checking only opens a confirmation dialog; the engine is not called until OK is
                // pressed.
                if(isChecked){
                    showGameBoostOptionsDialog(v);
                }else{
                    // Skipped when the flag is already false, which is the case after the dialog's
                    // cancel paths clear it and uncheck the switch, so a declined enable sends
                    // nothing to the engine.
                    if(mAdaptiveQoSEnabled){
                        long up = 307200, down = 307200;
                        dataEngine.setAdaptiveQoSSettingInThread(false,up,down);

                        // A new task is created for each change because an AsyncTask can run only
                        // once; the field keeps the latest one so onDestroyView can close its
                        // dialog.
                        mGameBoostTask = new GameBoostTask();
                        mGameBoostTask.execute(new Integer(15));
                    }
                }
            }
        });
        contentContainer.addView(switchZone);

        View suggestZone = inflater.inflate(R.layout.listitem_textview_template, contentContainer, false);
        suggestZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getString(R.string.game_boost_solo_mode_message));
            }
        });
        ((TextView)suggestZone.findViewById(R.id.text_title)).setText(R.string.game_boost_solo_mode_title);
        contentContainer.addView(suggestZone);


        // The root view takes focus so that its key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);
        return rootView;
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The back press (ACTION_DOWN) is consumed and does nothing; goBack runs on the next
            // back event, normally the release, and this listener then returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }

                goBack();
            }
            return false;
        }
    };

    private void showGameBoostOptionsDialog(final View v){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(getString(R.string.game_boost_enable_title));

        dialog.setMessage(mContext.getResources().getString(R.string.game_boost_enable_dialog_message));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAdaptiveQoSEnabled = true;
                long up =0, down = 0;
                dataEngine.setAdaptiveQoSSettingInThread(true,up,down);

                mGameBoostTask = new GameBoostTask();
                mGameBoostTask.execute(new Integer(30));
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is cleared before the switch is unchecked, so the resulting listener
                // call sees false and sends no disable request.
                mAdaptiveQoSEnabled = false;
                ((CompoundButton)v).setChecked(false);
            }
        });

        // Runs when the dialog is dismissed with back or an outside tap, and undoes the check the
        // same way the cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                mAdaptiveQoSEnabled = false;
                ((CompoundButton)v).setChecked(false);
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Only the progress dialog is closed here; the task keeps sleeping, and its onPostExecute
        // later finds the dialog already null.
        if (mGameBoostTask != null) {
            mGameBoostTask.dismissDialog();
        }
        super.onDestroyView();
    }

    /**
    * set the action bar title
    */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity parentActivity = (AppCompatActivity)getActivity();
        if (parentActivity != null) {
            parentActivity.getSupportActionBar().setTitle(R.string.game_boost_title);
        }
    }

    public boolean goBack() {
        Log.i("AiHome", "goBack");
        dataEngine.getAdaptiveQoSEnabled();

        // Focus and the key listener are removed before the replacement so this view stops
        // handling the back key.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved, though the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * Keeps a progress dialog on screen for as many seconds as its single Integer argument,
     * sleeping one second per loop pass.
     */
    private class GameBoostTask extends AsyncTask<Integer, Integer, Void> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);

            mDialog.setTitle(mContext.getResources().getString(R.string.applying_settings));
            mDialog.setMessage(mContext.getResources().getString(R.string.please_wait) + "...");
            // Non-cancelable, so the user waits out the full period unless the view is destroyed
            // first.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            int second = params[0];

            for (int i=0; i<second; i++) {
                // An interrupted sleep is only printed and the loop goes on, so the interruption
                // shortens just that one pass.
                try {
                    // Sleep for 1 second
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissDialog();
        }

        /**
         * Called from both onPostExecute and onDestroyView; setting mDialog to null makes any
         * later call do nothing.
         */
        private void dismissDialog() {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        }
    }

}
