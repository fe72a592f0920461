/*
 * Shows a single "block all" switch whose checked state means the WAN connection is off, plus a
 * row that opens an advice message. onCreate caches the engine's WAN flag in mIsWanEnabled, and
 * onCreateView sets the switch from it before attaching the listener. Checking the switch goes
 * through a confirmation dialog before the engine is asked to turn WAN off. Unchecking asks the
 * engine to turn WAN on, unless the dialog's cancel path has already restored the flag to true.
 * Each request shows a fixed three-second progress dialog, and the back key leads to goBack, which
 * refreshes the WAN status and returns to the "more" screen.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
public class ASRouterParentalControlFragment extends FeatureBaseFragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine dataEngine = null;
    private Context mContext;

    private Switch mEnableSwitch;
    /**
     * Cached WAN state: false after the user confirms blocking, true after they cancel the dialog;
     * the switch shows its inverse.
     */
    private boolean mIsWanEnabled;

    /**
     * Builds the fragment with the section number in its arguments bundle.
     */
    public static ASRouterParentalControlFragment newInstance(int sectionNumber) {
        ASRouterParentalControlFragment fragment = new ASRouterParentalControlFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();
        dataEngine = AiHomeEngine.getInstance();
        // Read once per fragment creation, so the switch in onCreateView starts from the value
        // seen here.
        mIsWanEnabled = dataEngine.isWanEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initAppbar(R.drawable.bg_parental_control, R.string.parental_controls_title, R.drawable.ic_parents_control);
        initFAB(getString(R.string.parental_controls_page_title));
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        // Block All
        View switchZone = inflater.inflate(R.layout.listitem_switch_template, content, false);
        TextView switchTitle = (TextView) switchZone.findViewById(R.id.text_title);
        switchTitle.setText(R.string.parental_controls_block_all_title);
        mEnableSwitch = (Switch) switchZone.findViewById(R.id.onoff_switch);
        // Set before the listener is attached, so restoring the initial state sends no request to
        // the engine.
        mEnableSwitch.setChecked(!mIsWanEnabled);
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Checking only opens the dialog; the WAN is turned off in the dialog's OK
                // handler, not here.
                if (isChecked)
                    showBlockAllOptionsDialog(v);
                else if (!mIsWanEnabled) {
                    dataEngine.setWanEnabledInThread(true);
                    showApplyProgressDialog();
                }
            }
        });
        content.addView(switchZone);

        // Suggestion
        View suggestZone = inflater.inflate(R.layout.listitem_textview_template, content, false);
        // Tapping the suggestion row shows a longer explanation in a message dialog.
        suggestZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getString(R.string.parental_controls_block_all_suggest_dialog));
            }
        });
        TextView suggestTitle = (TextView) suggestZone.findViewById(R.id.text_title);
        suggestTitle.setText(R.string.parental_controls_block_all_suggest);
        content.addView(suggestZone);

        // The root view must be focusable and focused for onKeyListener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);
        return rootView;
    }

    /**
     * Confirmation for blocking all traffic; v is the switch that was just checked and is
     * unchecked again if the user backs out.
     */
    private void showBlockAllOptionsDialog(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(getString(R.string.parental_controls_block_all_title));
        dialog.setMessage(mContext.getResources().getString(R.string.parental_controls_block_all_enable_dialog));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is updated before the request so later unchecks of the switch see WAN
                // as disabled and send an enable request.
                mIsWanEnabled = false;
                dataEngine.setWanEnabledInThread(false);
                showApplyProgressDialog();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag must be true before setChecked(false): the listener then sees
                // mIsWanEnabled true and skips the enable request, because WAN was never turned
                // off.
                mIsWanEnabled = true;
                ((CompoundButton) v).setChecked(false);
            }
        });
        // A back press or outside tap on the dialog takes the same path as Cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIsWanEnabled = true;
                ((CompoundButton) v).setChecked(false);
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void showApplyProgressDialog() {
        // The progress dialog is not tied to the engine's work; it closes after a fixed delay.
        final ProgressDialog dialog = ProgressDialog.show(
                mContext,
                mContext.getResources().getString(R.string.applying_settings),
                mContext.getResources().getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps 3000 ms on a background thread; finally dismisses the dialog even if the
                // sleep is interrupted.
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // Called only when the fragment is attached to an activity; otherwise the title is
            // left unchanged.
            activity.getSupportActionBar().setTitle(R.string.parental_controls_title);
        }
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_DOWN is consumed so that only the matching ACTION_UP triggers goBack, once
            // per press; other keys are not handled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                goBack();
            }
            return false;
        }
    };

    /**
     * Asks the engine to refresh the WAN status, detaches the key handling so this view stops
     * catching back presses, and swaps in the "more" screen; always returns true.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        dataEngine.getWanStatusInThread();
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        // Allows the replace to go through even if the activity has already saved its state, at
        // the cost of that state not reflecting this change.
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }
}
