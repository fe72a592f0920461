/*
 * Drives the wizard step that applies router settings and then waits for the router to restart,
 * showing a progress view or, on apply timeout, a trouble view. onCreateView builds the views and
 * calls clickButton, which starts the engine's apply call, animates the bar, starts a 2 s polling
 * Handler and posts a 30 s watchdog. Each tick runs timerUpdate, which reads and rewrites state
 * fields on the shared AiWizardEngine singleton. State 1 moves to the next phase, -1 means
 * timeout, and the values written here mark a state as handled. onDestroyView calls timerPowerOff,
 * which drops the polling ticks and any pending watchdogs together.
 */
package com.valvibex.aiwizardlibrary;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ASApplyingSettingFragment extends Fragment {

    //--------------------------------------------------------------------------------------
    // member data
    //--------------------------------------------------------------------------------------

    AiWizardEngine dataEngine = null;

    /**
     * Exactly one of these two is shown: progressLayout while work runs, troubleLayout after the
     * apply step times out.
     */
    ViewGroup progressLayout = null;
    ViewGroup troubleLayout = null;

    TextView progressTextView = null;
    ProgressBar progressBar = null;
    WebView gifWebView = null;

    /**
     * Set at the end of onCreateView to the subtitle views of block2 to block4, so timerUpdate can
     * rewrite them on failure.
     */
    TextView problemTextView = null;
    TextView reasonTextView = null;
    TextView suggestionTextView = null;

    //--------------------------------------------------------------------------------------
    // timer event handler
    //--------------------------------------------------------------------------------------

    private Handler timerHandler = null;
    /**
     * Polling period in milliseconds, used for the first tick and for every repost.
     */
    private long timerInterval = 2000;
    private long timerCount = 0;

    public Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts before calling timerUpdate. If timerUpdate calls timerPowerOff,
            // removeCallbacksAndMessages cancels this repost and the loop ends. In the reverse
            // order, the repost would dereference the now-null timerHandler.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };

    //--------------------------------------------------------------------------------------
    // fragment life cycle
    //--------------------------------------------------------------------------------------

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the argument bundle under ARG_SECTION_NUMBER.
     */
    public static ASApplyingSettingFragment newInstance(int sectionNumber) {
        ASApplyingSettingFragment fragment = new ASApplyingSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host route menu callbacks here; both menu overrides below only delegate to the
        // superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_applyingsetting, container, false);

        dataEngine = AiWizardEngine.getInstance();

        progressLayout = (ViewGroup)rootView.findViewById(R.id.progressLayout);
        troubleLayout = (ViewGroup)rootView.findViewById(R.id.troubleLayout);

        progressTextView = (TextView)progressLayout.findViewById(R.id.textView);
        progressBar = (ProgressBar)progressLayout.findViewById(R.id.progressBar);
        gifWebView = (WebView)progressLayout.findViewById(R.id.gifWebView);
        // A transparent background lets the layout show behind the loading animation, which comes
        // from a bundled HTML asset.
        gifWebView.setBackgroundColor(Color.TRANSPARENT);
        gifWebView.setHorizontalScrollBarEnabled(false);
        gifWebView.setVerticalScrollBarEnabled(false);
        gifWebView.loadUrl("file:///android_asset/aiwizard_gif_loading.html");

        // All four blocks reuse the ids textView1 and textView2, so each lookup is scoped to its
        // own block.
        ViewGroup block1 = (ViewGroup)rootView.findViewById(R.id.block1);
        ViewGroup block2 = (ViewGroup)rootView.findViewById(R.id.block2);
        ViewGroup block3 = (ViewGroup)rootView.findViewById(R.id.block3);
        ViewGroup block4 = (ViewGroup)rootView.findViewById(R.id.block4);

        TextView titleTextView = (TextView)block1.findViewById(R.id.textView1);
        TextView subtitleTextView = (TextView)block1.findViewById(R.id.textView2);
        titleTextView.setText(getString(R.string.aiwizard_qis_oops_having_trouble));
        subtitleTextView.setText(getString(R.string.aiwizard_qis_please_check_and_try));

        TextView b2TitleTextView = (TextView)block2.findViewById(R.id.textView1);
        final TextView b2SubtitleTextView = (TextView)block2.findViewById(R.id.textView2);
        b2TitleTextView.setText(getString(R.string.aiwizard_qis_problem_description));
        b2SubtitleTextView.setText(getString(R.string.aiwizard_qis_unable_to_complete_router_setup));

        TextView b3TitleTextView = (TextView)block3.findViewById(R.id.textView1);
        final TextView b3SubtitleTextView = (TextView)block3.findViewById(R.id.textView2);
        b3TitleTextView.setText(getString(R.string.aiwizard_qis_problem_cause));
        b3SubtitleTextView.setText(getString(R.string.aiwizard_qis_connection_timeout));

        TextView b4TitleTextView = (TextView)block4.findViewById(R.id.textView1);
        final TextView b4SubtitleTextView = (TextView)block4.findViewById(R.id.textView2);
        b4TitleTextView.setText(getString(R.string.aiwizard_qis_suggested_solution));
        b4SubtitleTextView.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect));

        final Button nextButton = (Button)rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickButton();
            }
        });

        rootView.requestFocus();
        // Whenever the root view gains focus, hides the soft keyboard from that view's window.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Skips layout passes before either view has been measured, so no ratio is
                // computed with a zero divisor.
                if ((rootView.getHeight() == 0) || (rootView.getRootView().getHeight() == 0))
                    return;

                // Hides the button when the fragment fills under 70% of the window height. For
                // example, 1000 of 1600 px gives 0.625 and hides it, while 1400 of 1600 gives
                // 0.875 and shows it.
                float screenRatio = (float)rootView.getHeight() / (float)rootView.getRootView().getHeight();
                if (screenRatio < (float)0.7)
                    nextButton.setVisibility(View.GONE);
                else
                    nextButton.setVisibility(View.VISIBLE);
            }
        });

        // These fields must be assigned before clickButton runs, since its timer ticks may later
        // write to them.
        problemTextView = b2SubtitleTextView;
        reasonTextView = b3SubtitleTextView;
        suggestionTextView = b4SubtitleTextView;

        // Showing the fragment starts the apply step at once, with no user action.
        clickButton();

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
        timerPowerOff();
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------------------
    // methods
    //--------------------------------------------------------------------------------------

    public void clickButton() {

        // Also serves as the retry handler, so it first resets the view back to the progress
        // layout.
        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);

        dataEngine.qisApplySettingInThread();

        progressTextView.setText(getString(R.string.aiwizard_qis_applying_router_settings));
        progressBar.setProgress(0);
        // The 6 s animation is cosmetic; the bar is not tied to actual progress.
        ObjectAnimator currentAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        currentAnimation.setDuration(6000);
        currentAnimation.start();

        // The host must be an AiWizardMainActivity, or this cast throws.
        AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
        activity.setToolbarVisibility(View.INVISIBLE);

        // After a failure, timerPowerOff has nulled the handler, so a retry creates a fresh
        // handler and polling starts again.
        timerPowerOn();

        // Watchdog: if the state is still 0 after 30 s, it marks -1 and records the time, and the
        // next tick shows the trouble view. It is posted on timerHandler, so timerPowerOff also
        // cancels it.
        timerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dataEngine.qisApplySettingState == 0) {
                    dataEngine.qisApplySettingState = -1;
                    dataEngine.qisApplySettingTime = System.currentTimeMillis();
                }
            }

        }, 30000);
    }

    /**
     * Does nothing if a handler already exists, so repeated calls never start a second polling
     * loop.
     */
    public void timerPowerOn() {

        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    public void timerPowerOff() {

        if (timerHandler != null) {
            // A null token removes every pending callback on this handler, covering both the tick
            // and any watchdogs.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Checks the apply state first and the restart state second. The apply-failure branch returns
     * early, so the restart checks are skipped on that tick.
     */
    public void timerUpdate() {

        if (dataEngine.qisApplySettingState == 1) {

            // Moving to 2 before starting the wait keeps the next tick from entering this branch
            // again and restarting the wait.
            dataEngine.qisApplySettingState = 2;
            dataEngine.qisWaitRouterRestartInThread();

            progressTextView.setText(getString(R.string.aiwizard_qis_waiting_router_restart));
            progressBar.setProgress(0);
            ObjectAnimator currentAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            // Matches the slower restart phase with a 30 s bar, while the watchdog below allows
            // 120 s.
            currentAnimation.setDuration(30000);
            currentAnimation.start();

            // Restart watchdog: if the restart state is still 0 after 120 s, it marks -1 and
            // records the time.
            timerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (dataEngine.qisWaitRouterRestartState == 0) {
                        dataEngine.qisWaitRouterRestartState = -1;
                        dataEngine.qisWaitRouterRestartTime = System.currentTimeMillis();
                    }
                }

            }, 120000);

        } else if (dataEngine.qisApplySettingState == -1) {

            // -2 records that the failure has been handled, so this branch does not run again on
            // later reads.
            dataEngine.qisApplySettingState = -2;

            timerPowerOff();

            progressLayout.setVisibility(View.GONE);
            // Alpha is set to 0 before the view becomes visible, so the 200 ms fade starts from
            // fully transparent without a flash.
            troubleLayout.setAlpha(0.0f);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator currentAnimation = ObjectAnimator.ofFloat(troubleLayout, "alpha", 0.0f, 1.0f);
            currentAnimation.setDuration(200);
            currentAnimation.start();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);

            // Reason text is the timeout message, a blank line, the scanned SSID and the BSSID in
            // upper case, one per line.
            String debugMessage = "";

            debugMessage += (getString(R.string.aiwizard_qis_connection_timeout) + "\n\n");
            debugMessage += (dataEngine.qisScanResult.SSID + "\n");
            debugMessage += (dataEngine.qisScanResult.BSSID.toUpperCase() + "\n");

            problemTextView.setText(getString(R.string.aiwizard_qis_unable_to_complete_router_setup));
            reasonTextView.setText(debugMessage);
            suggestionTextView.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect));
            return;
        }

        // Restart success (1) and restart timeout (-1) end the same way, advancing the wizard
        // through clickNextButton. They differ only in the handled value they leave behind: 2 or
        // -2.
        if (dataEngine.qisWaitRouterRestartState == 1) {

            dataEngine.qisWaitRouterRestartState = 2;

            timerPowerOff();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);
            activity.clickNextButton(null);

        } else if (dataEngine.qisWaitRouterRestartState == -1) {

            dataEngine.qisWaitRouterRestartState = -2;

            timerPowerOff();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);
            activity.clickNextButton(null);
        }
    }
}
