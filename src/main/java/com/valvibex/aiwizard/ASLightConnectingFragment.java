/*
 * Runs the connect-then-read sequence against the shared AiWizardEngine singleton and shows it in
 * either a progress layout or a trouble layout. onCreateView wires the views, starts a Handler and
 * posts clickButton, which starts connecting and arms a 60 s watchdog. Every 2 s timerUpdate reads
 * the engine's connectState and readState and moves each handled outcome on (1 to 2, -1 to -2), so
 * the fragment acts on it only once. A finished read hands control to the activity's
 * clickNextButton, and a failure fills the trouble texts. onDestroyView stops the handler, which
 * also drops pending watchdogs.
 */
package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiWizardEngine;

/**
 * Fragment that drives the connect-then-read sequence against AiWizardEngine by polling its state
 * fields every two seconds, then either advances the activity or shows the trouble layout.
 */
public class ASLightConnectingFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Engine singleton fetched in onCreateView; its connectState and readState fields are the
     * shared state this fragment polls and also writes.
     */
    AiWizardEngine aiwizard = null;

    ViewGroup progressLayout = null;
    ViewGroup troubleLayout = null;

    TextView progressTextView = null;
    ProgressBar progressBar = null;

    TextView problemTextView = null;
    TextView reasonTextView = null;
    TextView suggestionTextView = null;

    /**
     * Null means the poll loop is off; timerPowerOn and timerPowerOff are the only methods that
     * create and clear it, and the watchdogs are posted on it too.
     */
    private android.os.Handler timerHandler = null;
    /**
     * Poll period in milliseconds, also used as the delay before the first tick.
     */
    private long timerInterval = 2000L;
    /**
     * Count of ticks run so far.
     */
    private long timerCount = 0;

    /**
     * Each tick reposts itself before calling timerUpdate, so a timerPowerOff inside timerUpdate
     * removes that fresh repost and the loop ends on that tick.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            ++timerCount;
        }
    };

    /**
     * Arguments set here are kept by the framework when the fragment is recreated.
     */
    public static ASLightConnectingFragment newInstance(int sectionNumber) {
        ASLightConnectingFragment fragment = new ASLightConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts or restarts one connect attempt. It is posted once from onCreateView and called again
     * by the Next button, which acts as "try again" on the trouble screen.
     */
    public void clickButton() {
        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);
        aiwizard.startConnect();
        // replace is literal and case-sensitive, so only lowercase "router" in the string becomes
        // "repeater".
        progressTextView.setText(getString(R.string.aiwizard_qis_connecting_to_router).replace("router", "repeater"));
        progressBar.setProgress(0);
        // The 30 s bar animation is only visual; completion is decided by the engine states, not
        // by the bar.
        ObjectAnimator.ofInt(progressBar, "progress", 0, 100).setDuration(30000).start();
        AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
        if (activity != null) {
            activity.setToolbarVisibility(View.INVISIBLE);
        }
        // Must come before postDelayed: after a failure timerHandler is null, and this restarts
        // polling and recreates it.
        timerPowerOn();
        // Connect watchdog: after 60000 ms a still-pending attempt is turned into a timeout.
        timerHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    // Only the waiting value 0 becomes -1; if the engine already reported 1 or -1
                    // nothing changes. The next tick then shows the timeout screen.
                    if (aiwizard.connectState == 0) {
                        aiwizard.connectState = -1;
                        aiwizard.connectStartTime = System.currentTimeMillis();
                    }
                }
            }
        , 60000);
    }

    public ASLightConnectingFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_connecting_light, container, false);
        aiwizard = AiWizardEngine.getInstance();

        // progress layout
        progressLayout = rootView.findViewById(R.id.progressLayout);

        // trouble layout
        troubleLayout = rootView.findViewById(R.id.troubleLayout);

        // progress layout
        progressTextView = progressLayout.findViewById(R.id.textView);
        progressBar = progressLayout.findViewById(R.id.progressBar);

        // trouble layout
        ViewGroup block1 = rootView.findViewById(R.id.block1);
        ViewGroup block2 = rootView.findViewById(R.id.block2);
        ViewGroup block3 = rootView.findViewById(R.id.block3);
        ViewGroup block4 = rootView.findViewById(R.id.block4);

        // Default trouble texts; the second text views of blocks 2 to 4 are later overwritten by
        // timerUpdate with the actual problem, reason and suggestion.
        TextView block1TextView1 = block1.findViewById(R.id.textView1);
        TextView block1TextView2 = block1.findViewById(R.id.textView2);
        block1TextView1.setText(getString(R.string.aiwizard_qis_oops_having_trouble));
        block1TextView2.setText(getString(R.string.aiwizard_qis_please_check_and_try));

        TextView block2TextView1 = block2.findViewById(R.id.textView1);
        final TextView block2TextView2 = block2.findViewById(R.id.textView2);
        block2TextView1.setText(getString(R.string.aiwizard_qis_problem_description));
        block2TextView2.setText(getString(R.string.aiwizard_qis_unable_to_connect_to_router));

        TextView block3TextView1 = block3.findViewById(R.id.textView1);
        final TextView block3TextView2 = block3.findViewById(R.id.textView2);
        block3TextView1.setText(getString(R.string.aiwizard_qis_problem_cause));
        block3TextView2.setText(getString(R.string.aiwizard_qis_connection_timeout));

        TextView block4TextView1 = block4.findViewById(R.id.textView1);
        final TextView block4TextView2 = block4.findViewById(R.id.textView2);
        block4TextView1.setText(getString(R.string.aiwizard_qis_suggested_solution));
        block4TextView2.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect));

        final Button nextButton = rootView.findViewById(R.id.nextButton);
        // The button reruns clickButton, which switches back to the progress layout and restarts
        // polling.
        nextButton.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    clickButton();
                }
            }
        );

        // Focus is requested so the listener below fires and hides the soft keyboard.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Activity activity = getActivity();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        );

        // Hides the button when the fragment view is under 70% of the window height, e.g. 1000 /
        // 1600 = 0.625 hides it, 1300 / 1600 = 0.8125 shows it. Zero heights before layout are
        // skipped so the ratio is never divided by zero.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if ((rootView.getHeight() == 0) || (rootView.getRootView().getHeight() == 0)) {
                        return;
                    }
                    float ratio = (float) rootView.getHeight() / (float) rootView.getRootView().getHeight();
                    if (ratio < 0.7f) {
                        nextButton.setVisibility(View.GONE);
                    }else{
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        );

        // Kept as fields so timerUpdate can rewrite the failure texts.
        problemTextView = block2TextView2;
        reasonTextView = block3TextView2;
        suggestionTextView = block4TextView2;

        // The timer starts first so timerHandler exists for the post below; clickButton is posted
        // so it runs after onCreateView has returned.
        timerPowerOn();

        timerHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    clickButton();
                }
            }
        );

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here also removes any pending 60 s watchdogs, since they share this handler.
        timerPowerOff();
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
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Idempotent; clearing all callbacks with a null token cancels the repeating tick and every
     * watchdog posted on this handler.
     */
    public void timerPowerOff() {
        if (timerHandler == null) {
            return;
        }
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
        return;
    }

    /**
     * Idempotent: a second call while running does nothing, so clickButton can call it freely. The
     * first tick comes after timerInterval.
     */
    public void timerPowerOn() {
        if (timerHandler != null) {
            return;
        }
        timerHandler = new android.os.Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
        return;
    }

    /**
     * One poll step. A connect result is handled first; the -1 branch returns, but after the 1
     * branch the same tick goes on to check readState.
     */
    public void timerUpdate() {
        if (aiwizard.connectState == 1) {
            aiwizard.connectState = 2;
            aiwizard.startReading();
            progressTextView.setText(getString(R.string.aiwizard_qis_reading_router_information).replace("router", "repeater"));
            progressBar.setProgress(0);
            ObjectAnimator.ofInt(progressBar, "progress", 0, 100).setDuration(30000).start();
            // Read watchdog: after 60 s a still-pending read (0) becomes -1 and the trouble layout
            // is shown at once; the next tick then fills the texts and stops the timer.
            timerHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (aiwizard.readState == 0) {
                            aiwizard.readState = -1;
                            aiwizard.readStartTime = System.currentTimeMillis();
                            progressLayout.setVisibility(View.GONE);
                            troubleLayout.setAlpha(0.0f);
                            troubleLayout.setVisibility(View.VISIBLE);
                            ObjectAnimator.ofFloat(troubleLayout, "alpha", 0.0f, 1.0f).setDuration(200).start();
                            AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
                            if (activity != null) {
                                activity.setToolbarVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            , 60000);
        }else if (aiwizard.connectState == -1) {
            aiwizard.connectState = -2;
            timerPowerOff();
            progressLayout.setVisibility(View.GONE);
            troubleLayout.setAlpha(0.0f);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(troubleLayout, "alpha", 0.0f, 1.0f).setDuration(200).start();
            AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
            if (activity != null) {
                activity.setToolbarVisibility(View.VISIBLE);
            }
            String problem = getString(R.string.aiwizard_qis_unable_to_connect_to_router).replace("router", "repeater");
            String reason = getString(R.string.aiwizard_qis_connection_timeout);
            String solution = getString(R.string.aiwizard_qis_press_try_again_to_reconnect).replace("router", "repeater");
            // Reason text lists the SSID and upper-cased MAC of the access point the engine
            // connected to.
            String info = aiwizard.connectedAp.ssid + "\n" + aiwizard.connectedAp.mac.toUpperCase() + "\n";

            problemTextView.setText(problem);
            reasonTextView.setText(reason + "\n\n" + info);
            suggestionTextView.setText(solution);
            return;
        }

        // Reading done: marking it 2 and stopping the timer before advancing keeps later ticks
        // from calling clickNextButton again.
        if (aiwizard.readState == 1) {
            aiwizard.readState = 2;
            timerPowerOff();
            AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
            if (activity != null) {
                activity.setToolbarVisibility(View.VISIBLE);
                activity.clickNextButton(null);
            }
        }else if (aiwizard.readState == -1) {
            aiwizard.readState = -2;
            timerPowerOff();
            progressLayout.setVisibility(View.GONE);
            troubleLayout.setAlpha(0.0f);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(troubleLayout, "alpha", 0.0f, 1.0f).setDuration(200).start();
            AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
            if (activity != null) {
                activity.setToolbarVisibility(View.VISIBLE);
            }
            String problem = getString(R.string.aiwizard_qis_unable_to_read_router_information).replace("router", "repeater");
            String reason = getString(R.string.aiwizard_qis_connection_timeout);
            String solution = getString(R.string.aiwizard_qis_press_try_again_to_reconnect).replace("router", "repeater");
            String info = aiwizard.connectedAp.ssid + "\n" + aiwizard.connectedAp.mac.toUpperCase();
            // Model and extra lines are added only when the engine has filled them.
            if (aiwizard.routerModel.length() > 0) {
                info += "\n" + aiwizard.routerModel;
            }
            if (aiwizard.routerExtra.length() > 0) {
                info += "\n" + aiwizard.routerExtra;
            }
            // With a known model, an empty firmwareLevel counts as -1. Any level below 1, or a
            // model containing "DSL-" or "CM-", gives the unsupported reason; otherwise the
            // timeout reason stays. For example, level "0" is unsupported, while level "3" on a
            // model without those tags keeps the timeout. Integer.parseInt throws
            // NumberFormatException if firmwareLevel is not a decimal integer.
            if (aiwizard.routerModel.length() > 0) {
                int fwLevel = -1;
                if (aiwizard.firmwareLevel.length() > 0) {
                    fwLevel = Integer.parseInt(aiwizard.firmwareLevel);
                }
                if (fwLevel < 1) {
                    reason = getString(R.string.aiwizard_qis_router_is_not_supported_by_app);
                    // The "[VERSION]" placeholder is removed from the firmware-update suggestion.
                    solution = getString(R.string.aiwizard_qis_please_manually_update_firmware).replace("[VERSION]", "");
                }else if ((aiwizard.routerModel.contains("DSL-") == true) || (aiwizard.routerModel.contains("CM-") == true)) {
                    reason = getString(R.string.aiwizard_qis_router_is_not_supported_by_app);
                    solution = getString(R.string.aiwizard_qis_please_manually_update_firmware).replace("[VERSION]", "");
                }
            }else {
                // Empty model: the device answered nothing that identified a router model.
                reason = getString(R.string.aiwizard_qis_asus_router_not_found);
                solution = getString(R.string.aiwizard_qis_press_try_again_to_reconnect);
            }
            problemTextView.setText(problem);
            reasonTextView.setText(reason + "\n\n" + info);
            suggestionTextView.setText(solution);
        }
        return;
    }
}
