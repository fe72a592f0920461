/*
 * Runs one wizard step that connects to a selected router and then signs in to it, through the
 * shared AiWizardEngine singleton. onCreateView builds the views, starts a 2-second polling
 * Handler and posts clickButton, which asks the engine to connect and starts a 2-minute timeout.
 * Each poll, timerUpdate reads the engine's connectionState and loginState fields, acts on a
 * transition and writes the field forward so that each transition is handled once. On success it
 * either runs a one-time IP-conflict fix followed by a reconnect, or advances the wizard through
 * the activity. On a failure it fades in an error panel. onPause and onResume stop and restart the
 * polling.
 */
package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASConnectingFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Assigned in onCreateView, so clickButton and timerUpdate can only run after the view has
     * been created.
     */
    private AiWizardEngine aiwizard = null;

    // Views
    ViewGroup progressLayout = null;
    /**
     * Error panel shown in place of progressLayout when connecting or signing in fails.
     */
    ViewGroup troubleLayout = null;
    TextView progressTextView = null;
    ProgressBar progressBar = null;
    /**
     * The next three fields point at the line1 cells built in onCreateView, so timerUpdate can
     * rewrite the error texts; this one is the single-reason cell, not the problem cell.
     */
    TextView problemTextView = null;
    TextView reasonTextView = null;
    TextView suggestionTextView = null;

    /**
     * Connection timeout; it is replaced on every clickButton and cancelled once connected or when
     * the view is destroyed.
     */
    private CountDownTimer mConnectionTimer;
    /**
     * Sign-in timeout, started only after the connection succeeds.
     */
    private CountDownTimer mReadInfoTimer;

    /**
     * A null handler means polling is off; timerPowerOn and timerPowerOff use this null check as
     * their on/off flag.
     */
    private Handler timerHandler = null;
    private long timerInterval = 2000;
    private long timerCount = 0;

    /**
     * Set while a delayed reconnect after the IP-conflict fix is pending. onPause removes every
     * posted callback, which drops that reconnect, so onResume reconnects in its place and clears
     * the flag.
     */
    private boolean mFlagConnectToRouterAfterFixIPConflict = false;

    public ASConnectingFragment() {
    }

    public static ASConnectingFragment newInstance(int sectionNumber) {
        ASConnectingFragment fragment = new ASConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    // Button's click event handler
    public void clickButton(boolean animate) {
        // Show progress view
        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);

        // Connect to device
        aiwizard.connectToDeviceAsync();

        progressTextView.setText(getString(R.string.connecting_to_router_));

        // Start a progress animation
        if (animate) {
            progressBar.setProgress(0);
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            // The bar fills over 100 s no matter how the connection is really going, so it reaches
            // 100 about 20 s before the 120 s timeout runs out.
            animation.setDuration(100000); //in milliseconds
            animation.start();
        }

        // Hide the toolbar while connecting
        AiWizardMainActivity activity = ((AiWizardMainActivity) getActivity());
        if (activity != null) activity.setToolbarVisibility(View.INVISIBLE);

        // Start a 2 mins connection timeout timer
        if (mConnectionTimer != null) mConnectionTimer.cancel();
        mConnectionTimer = new CountDownTimer(120000L, 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The failure is recorded only while the state is still 0 (pending). A state of 1
                // or 2 is left alone, and timerUpdate picks up the -1 on its next tick.
                if (aiwizard.connectionState == 0) {
                    aiwizard.connectionState = -1;
                    aiwizard.connectionTimestamp = System.currentTimeMillis();
                }
            }
        };
        mConnectionTimer.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_connecting, container, false);

        // Get engine instance
        aiwizard = AiWizardEngine.getInstance();

        // Initialize views
        progressLayout = rootView.findViewById(R.id.fragment_connect_progress_layout);
        troubleLayout = rootView.findViewById(R.id.fragment_connect_error_layout);

        progressTextView = progressLayout.findViewById(R.id.fragment_connect_message);
        progressBar = progressLayout.findViewById(R.id.fragment_connect_progress);

        ViewGroup problemLayout = rootView.findViewById(R.id.fragment_connect_error_layout_problem);
        ViewGroup reasonSingleLayout = rootView.findViewById(R.id.fragment_connect_error_layout_reason_single);
        ViewGroup reasonCollectionLayout = rootView.findViewById(R.id.fragment_connect_error_layout_reason_collection);
        ViewGroup suggestionLayout = rootView.findViewById(R.id.fragment_connect_error_layout_suggestion);

        TextView problemTitle = problemLayout.findViewById(R.id.fragment_connect_error_cell_title);
        TextView problemLine1 = problemLayout.findViewById(R.id.fragment_connect_error_cell_line1);
        // The line1 cells set here get new texts from timerUpdate when an error is shown.
        problemTitle.setText(getString(R.string.common_problem));
        problemLine1.setText(getString(R.string.common_problem_description));

        TextView reasonSingleTitle = reasonSingleLayout.findViewById(R.id.fragment_connect_error_cell_title);
        TextView reasonSingleLine1 = reasonSingleLayout.findViewById(R.id.fragment_connect_error_cell_line1);
        reasonSingleTitle.setText(getString(R.string.common_reason));
        reasonSingleLine1.setText(getString(R.string.offline_button));

        TextView reasonCollectionTitle = reasonCollectionLayout.findViewById(R.id.fragment_connect_error_cell_title);
        TextView reasonCollectionLine1 = reasonCollectionLayout.findViewById(R.id.fragment_connect_error_cell_line1);
        reasonCollectionTitle.setText(getString(R.string.common_reasons));
        reasonCollectionLine1.setText(getString(R.string.cant_find_device));

        TextView suggestionTitle = suggestionLayout.findViewById(R.id.fragment_connect_error_cell_title);
        TextView suggestionLine1 = suggestionLayout.findViewById(R.id.fragment_connect_error_cell_line1);
        suggestionTitle.setText(getString(R.string.common_suggestion));
        suggestionLine1.setText(getString(R.string.offline_suggestion_msg));

        // Next step button
        Button nextButton = rootView.findViewById(R.id.btn_wizard_main_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickButton(true);
            }
        });

        rootView.requestFocus();
        // Whenever the root view gains focus, the soft keyboard is hidden from its window.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout(){
                // Before layout the heights are 0, so this returns early instead of dividing by
                // zero. Otherwise, if the fragment uses under 70% of the window height the next
                // button is hidden; for example 1300/1920 ≈ 0.68 hides it and 1500/1920 ≈ 0.78
                // shows it.
                if(rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0)
                    return;
                else if((float)rootView.getHeight()/rootView.getRootView().getHeight() < 0.7f)
                    nextButton.setVisibility(View.GONE);
                else
                    nextButton.setVisibility(View.VISIBLE);
            }
        });

        // These aliases let timerUpdate change the error cells without looking them up again.
        problemTextView = reasonSingleLine1;
        reasonTextView = reasonCollectionLine1;
        suggestionTextView = suggestionLine1;


        // Start update timer
        timerPowerOn();

        // Try connecting
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                clickButton(true);
            }
        });

        return rootView;
    }

    /**
     * The runnable reschedules itself before calling timerUpdate, so an early return inside
     * timerUpdate does not end the polling chain; only removing the handler's callbacks ends it.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-schedule next task
            timerHandler.postDelayed(timerRunnable, timerInterval);

            // Update view's status
            timerUpdate();

            timerCount++;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling both timers stops their onFinish from setting engine state to failed after
        // this view is gone.
        super.onDestroyView();

        // Stop connecting timeout timer.
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
            mConnectionTimer = null;
        }

        // Stop read info timeout timer.
        if (mReadInfoTimer != null) {
            mReadInfoTimer.cancel();
            mReadInfoTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stopping the polling here keeps timerUpdate from touching views or the activity while
        // the fragment is paused.
        super.onPause();

        // Stop update timer
        timerPowerOff();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start update timer
        timerPowerOn();

        // Try connecting to router again after fixing IP Conflict.
        if (mFlagConnectToRouterAfterFixIPConflict) {
            clickButton(false);
            mFlagConnectToRouterAfterFixIPConflict = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Helper functions

    public void timerPowerOff() {
        // The null check makes repeated calls harmless.
        if (timerHandler == null) return;

        // A null token removes every pending runnable, including the queued next poll, the initial
        // clickButton post and the delayed reconnect.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    public void timerPowerOn() {
        // Returning early keeps two polling chains from running on one handler at the same time.
        if (timerHandler != null) return;

        // A Handler built with no arguments uses the calling thread's looper; here that is the UI
        // thread, since lifecycle methods create it.
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
    }

    /**
     * Works as a state machine over engine fields: 0 is pending, 1 is succeeded, -1 is failed, and
     * this method moves 1 to 2 and -1 to -2 once it has acted, so a later tick does not repeat the
     * action.
     */
    public void timerUpdate() {
        // Refresh UI
        // Check system states
        if (aiwizard.connectionState == 1) {
            aiwizard.connectionState = 2;

            // Stop connection timeout timer.
            if (mConnectionTimer != null) {
                mConnectionTimer.cancel();
            }

            // Connected to router, start retrieving router information
            aiwizard.signInInBackground();
            progressTextView.setText(getString(R.string.retrieving_web_information_));

            // Start read info timeout timer.
            if (mReadInfoTimer != null) {
                mReadInfoTimer.cancel();
            }
            mReadInfoTimer = new CountDownTimer(60000L, 10000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Same pattern as the connection timeout: only a still-pending sign-in (0) is
                    // marked failed (-1), with its timestamp.
                    if (aiwizard.loginState == 0) {
                        aiwizard.loginState = -1;
                        aiwizard.loginTimestamp = System.currentTimeMillis();
                    }
                }
            };
            mReadInfoTimer.start();

        } else if (aiwizard.connectionState == -1) {
            aiwizard.connectionState = -2;

            // Show problem description
            progressLayout.setVisibility(View.GONE);
            // Alpha starts at 0 so the panel can fade in over 200 ms instead of appearing at once.
            troubleLayout.setAlpha(0);
            troubleLayout.setVisibility(View.VISIBLE);

            // Show next button on toolbar
            AiWizardMainActivity activity = ((AiWizardMainActivity) getActivity());
            if (activity != null) activity.setToolbarVisibility(View.VISIBLE);

            ObjectAnimator animator = ObjectAnimator.ofFloat(troubleLayout, View.ALPHA, 0f, 1f);
            animator.setDuration(200);
            animator.start();

            // Devices description.
            String devSSID = aiwizard.selectedScanResult.model;
            String devBSSID = aiwizard.selectedScanResult.ip;
            // The reason cell gets the not-found text, a blank line, then the model and the IP
            // upper-cased, each on its own line.
            String devInfo = getString(R.string.cant_find_device) + "\n\n" + devSSID + "\n" + devBSSID.toUpperCase() + "\n";

            problemTextView.setText(getString(R.string.offline_button));
            reasonTextView.setText(devInfo);
            suggestionTextView.setText(getString(R.string.offline_suggestion_msg));

            // Returning skips the sign-in checks on this tick, since signing in only starts after
            // a connection.
            return;
        }

        // This runs on every tick that does not take the connection-failure branch, including the
        // tick that has just started sign-in.
        if (aiwizard.loginState == 1) {
            aiwizard.loginState = 2;
            // Stop read info timeout timer.
            if (mReadInfoTimer != null) {
                mReadInfoTimer.cancel();
            }

            // wanUnusedInt works as a run-once counter here: at 0 it is raised to 1 and the fix
            // runs, and on any later sign-in with the same result this branch is skipped and the
            // wizard advances.
            if (aiwizard.wanTypeName.equalsIgnoreCase("IP Conflict")) {
                if (aiwizard.wanUnusedInt == 0) {
                    aiwizard.wanUnusedInt++;
                    aiwizard.fixIpConflictAsync();
                    progressTextView.setText("Changing the local subnet...");
                    mFlagConnectToRouterAfterFixIPConflict = true;
                    // timerRunnable has already queued the next poll before calling timerUpdate,
                    // so clearing everything and posting it again leaves exactly one polling chain
                    // plus the 10 s reconnect.
                    timerHandler.removeCallbacksAndMessages(null);
                    timerHandler.postDelayed(timerRunnable, timerInterval);
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reconnect passes through the same connection timeout and polling
                            // as the first attempt, and the progress bar is not reset.
                            clickButton(false);
                            mFlagConnectToRouterAfterFixIPConflict = false;
                        }
                    }, 10000);
                    return;
                }
            }

            // Reactivate the toolbar
            AiWizardMainActivity activity = ((AiWizardMainActivity) getActivity());
            if (activity != null) {
                activity.setToolbarVisibility(View.VISIBLE);

                // Trigger the NEXT button by click events manually.
                activity.clickNextButton(null);
            }
        } else if (aiwizard.loginState == -1) {
            // Moving to -2 first means this failure is handled once even if the activity finishes
            // below.
            aiwizard.loginState = -2;

            // Router is not default, sign in to ASUS router directly
            if (aiwizard.isNotDefault.equalsIgnoreCase("1")) {
                Activity activity = ((AiWizardMainActivity) getActivity());
                if (activity != null) {
                    AiWizardLog.debug("AiWizard", "qisRouterIsNotDefault = " + aiwizard.isNotDefault + "!");
                    AiWizardLog.debug("AiWizard", "Need to login router directly!");

                    Toast.makeText(activity, "This router is not default and you can sign in and manage it directly.",
                            Toast.LENGTH_LONG).show();

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();

                    return;
                }
            }


            // Reset all views' visibility
            progressLayout.setVisibility(View.GONE);
            troubleLayout.setAlpha(0);
            troubleLayout.setVisibility(View.VISIBLE);

            // Show next button on toolbar
            AiWizardMainActivity activity = ((AiWizardMainActivity) getActivity());
            if (activity != null) activity.setToolbarVisibility(View.VISIBLE);

            ObjectAnimator animator = ObjectAnimator.ofFloat(troubleLayout, View.ALPHA, 0f, 1f);
            animator.setDuration(200);
            animator.start();

            // Reason and suggestion depend on the router model and API level.
            String problem = getString(R.string.asus_router_no_web_info_message);
            String reason = getString(R.string.cant_find_device);
            String suggestion = getString(R.string.offline_suggestion_msg);

            // Router description.
            String devInfo = aiwizard.selectedScanResult.model + "\n" + aiwizard.selectedScanResult.ip.toUpperCase();

            // Append model name.
            if (aiwizard.routerModel.length() > 0) {
                devInfo = devInfo + "\n" + aiwizard.routerModel;
            }

            // Append firmware version.
            if (aiwizard.firmwareVersion.length() > 0) {
                devInfo = devInfo + "\n" + aiwizard.firmwareVersion;
            }

            // Check the router model and its API level.
            int apiLevel = -1;
            if (aiwizard.routerModel.length() > 0) {
                if (aiwizard.aiHomeApiLevel.length() > 0) {
                    apiLevel = Integer.parseInt(aiwizard.aiHomeApiLevel);
                }

                if (apiLevel >= 1) {
                    // For example, model "DSL-X1" with API level "2" gets the firmware texts,
                    // while "RT-X1" with "2" keeps the defaults.
                    if (aiwizard.routerModel.contains("DSL-") || aiwizard.routerModel.contains("CM-")) {
                        // The app name replaces "%@" in the resource text, and "[VERSION]" below
                        // is replaced with an empty string.
                        reason = getString(R.string.cur_firmware_no_support_web_info).replace("%@", AppUtil.getAppName(getContext()));
                        String version = "";
                        suggestion = getString(R.string.asus_router_firmware_suggestion)
                                .replace("[VERSION]", version);
                    }
                } else {
                    // No API level reported
                    reason = getString(R.string.cur_firmware_no_support_web_info).replace("%@", AppUtil.getAppName(getContext()));
                    String version = "";
                    suggestion = getString(R.string.asus_router_firmware_suggestion)
                            .replace("[VERSION]", version);
                }
            } else {
                // No model name reported
                reason = getString(R.string.authority_not_check_yet);
                suggestion = getString(R.string.offline_suggestion_msg);
            }

            problemTextView.setText(problem);
            // The reason is followed by a blank line and then the device details.
            reasonTextView.setText(reason + "\n\n" + devInfo);
            suggestionTextView.setText(suggestion);
        }
    }
}
