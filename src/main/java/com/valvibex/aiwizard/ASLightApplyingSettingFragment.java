/*
 * Runs the screen shown while the wizard engine applies settings and then waits for the device to
 * restart. clickButton starts the apply call, a 60-second progress animation and a polling loop
 * that fires every 2 seconds. On each tick, timerUpdate reads status fields on the shared
 * AiWizardEngine singleton and moves each one to a handled value, so every change is acted on only
 * once. An apply status of -1, which a 2-minute timeout also sets, swaps the progress panel for a
 * trouble panel whose button retries through clickButton. A restart status of 1 or -1 sends the
 * host activity to its next page. onCreateView must bind the views before clickButton runs, and
 * onDestroyView stops the loop.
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

public class ASLightApplyingSettingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onCreateView, so clickButton and timerUpdate need the view to be created first.
     */
    AiWizardEngine aiwizard = null;

    /**
     * Only one of these two panels is shown at a time: clickButton shows the progress panel and
     * the apply-failure path shows the trouble panel.
     */
    ViewGroup progressLayout = null;
    ViewGroup troubleLayout = null;

    TextView progressTextView = null;
    ProgressBar progressBar = null;

    TextView problemTextView = null;
    TextView reasonTextView = null;
    TextView suggestionTextView = null;

    public static ASLightApplyingSettingFragment newInstance(int sectionNumber) {
        ASLightApplyingSettingFragment fragment = new ASLightApplyingSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASLightApplyingSettingFragment() {
    }

    /**
     * A null handler means the polling loop is off, and timerPowerOn and timerPowerOff use it as
     * that flag. A new Handler binds to the looper of the thread that calls timerPowerOn.
     */
    private Handler timerHandler = null;
    private long timerInterval = 2 * 1000;
    private long timerCount = 0;
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before timerUpdate runs, so when timerUpdate calls
            // timerPowerOff, removeCallbacksAndMessages also removes that post and the loop ends.
            // Posting after the update would hit a null handler.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };


    /**
     * Does nothing if the loop is already running, so repeated calls never start a second loop.
     */
    public void timerPowerOn(){
        if(timerHandler != null)
            return;
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
    }
    public void timerPowerOff(){
        if(timerHandler == null)
            return;
        // Clears the pending tick and any 2-minute timeout runnables posted on this handler.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }


    /**
     * Two status fields are checked on each tick: first the apply status, then the restart status.
     * The apply-failure branch returns early, so the restart checks run only when the apply has
     * not failed.
     */
    public void timerUpdate(){
        if(aiwizard.applySettingStatus == 1){
            // Moving the status to 2 makes waitForRestart run once, even though later ticks still
            // see a non-zero status.
            aiwizard.applySettingStatus = 2;
            aiwizard.waitForRestart();
            progressTextView.setText(getString(R.string.aiwizard_qis_waiting_router_restart).replace("router","repeater"));

            progressBar.setProgress(0);
            // The bar fills on time alone over 60 seconds, while the timeout is 2 minutes, so it
            // can sit at 100 before any result arrives.
            ObjectAnimator valueAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            valueAnimator.setDuration(60 * 1000);
            valueAnimator.start();

            //setup a 2-min timeout
            timerHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Marks a restart failure only if no result has arrived. The 2 minutes count
                    // from the tick that saw apply status 1, which can be up to 2 seconds after
                    // that status changed.
                    if(aiwizard.restartStatus == 0){
                        aiwizard.restartStatus = -1;
                        aiwizard.restartTime = System.currentTimeMillis();
                    }
                }
            }, 2 * 60 * 1000);



        } else if(aiwizard.applySettingStatus == -1){
            // Moving the status to -2 and stopping the loop makes the trouble panel appear once
            // and stay until the user retries.
            aiwizard.applySettingStatus = -2;
            timerPowerOff();

            progressLayout.setVisibility(View.GONE);
            // The panel starts at zero alpha before it becomes visible, so the 200 ms animation
            // fades it in instead of popping it.
            troubleLayout.setAlpha(0);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(troubleLayout, "alpha",0, 1);
            alphaAnimator.setDuration(200);
            alphaAnimator.start();

            // getActivity can be null once the fragment is detached, hence the check. The cast
            // assumes the host is AiWizardLightMainActivity.
            AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity)ASLightApplyingSettingFragment.this.getActivity();
            if(mainActivity != null) {
                mainActivity.setToolbarVisibility(View.VISIBLE);

            }

            // Builds, for example, the timeout message, a blank line, the device name, then its
            // MAC address in upper case on the next line.
            String detail = getString(R.string.aiwizard_qis_connection_timeout);
            detail += "\n\n";
            detail += aiwizard.routerInfo.name;
            detail += "\n";
            detail += aiwizard.routerInfo.macAddress.toUpperCase();
            detail += "\n";

            problemTextView.setText(getString(R.string.aiwizard_qis_unable_to_complete_router_setup).replace("router","repeater"));
            reasonTextView.setText(detail);

            suggestionTextView.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect).replace("router","repeater"));
            return;
        }



        // A restart result of 1 and a result of -1 both reveal the toolbar and move to the next
        // page. Setting them to 2 or -2 keeps the move from repeating.
        if(aiwizard.restartStatus == 1){
            aiwizard.restartStatus = 2;
            timerPowerOff();
            AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity)ASLightApplyingSettingFragment.this.getActivity();
            if(mainActivity != null) {
                mainActivity.setToolbarVisibility(View.VISIBLE);
                mainActivity.clickNextButton(null);
            }
        } else if(aiwizard.restartStatus == -1){
            aiwizard.restartStatus = -2;
            timerPowerOff();
            AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity)ASLightApplyingSettingFragment.this.getActivity();
            if(mainActivity != null) {
                mainActivity.setToolbarVisibility(View.VISIBLE);
                mainActivity.clickNextButton(null);
            }
        }
    }

    /**
     * Runs when the view is first shown and on each retry press. The loop was stopped on failure,
     * so timerPowerOn restarts it here. Each call posts a fresh 2-minute timeout.
     */
    public void clickButton(){
        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);

        aiwizard.applySettings();
        // The replacement is case-sensitive and swaps only the lowercase word "router" in the
        // string.
        progressTextView.setText(getString(R.string.aiwizard_qis_applying_router_settings).replace("router","repeater"));

        progressBar.setProgress(0);
        ObjectAnimator valueAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        valueAnimator.setDuration(60 * 1000);
        valueAnimator.start();

        AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity)ASLightApplyingSettingFragment.this.getActivity();
        if(mainActivity != null) {
            mainActivity.setToolbarVisibility(View.INVISIBLE);
        }

        timerPowerOn();
        //setup a 2-min timeout
        timerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Marks a failure only while the status is still 0, so a result the engine already
                // set is not overwritten. It also records the failure result and time.
                if(aiwizard.applySettingStatus == 0){
                    aiwizard.applySettingStatus = -1;
                    aiwizard.applySettingResult = -1;
                    aiwizard.applySettingTime = System.currentTimeMillis();
                }
            }
        }, 120 * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = layoutInflater.inflate(R.layout.aiwizard_fragment_applyingsetting_light, container, false);

        aiwizard = AiWizardEngine.getInstance();

        progressLayout = (ViewGroup)rootView.findViewById(R.id.progressLayout);
        troubleLayout = (ViewGroup)rootView.findViewById(R.id.troubleLayout);

        // The progress text and bar are looked up inside progressLayout, not the root view,
        // because the blocks reuse the same child IDs.
        progressTextView = (TextView)progressLayout.findViewById(R.id.textView);
        progressBar = (ProgressBar)progressLayout.findViewById(R.id.progressBar);

        ViewGroup layout1 = (ViewGroup)rootView.findViewById(R.id.block1);
        ViewGroup layout2 = (ViewGroup)rootView.findViewById(R.id.block2);
        ViewGroup layout3 = (ViewGroup)rootView.findViewById(R.id.block3);
        ViewGroup layout4 = (ViewGroup)rootView.findViewById(R.id.block4);

        // The four blocks share the IDs textView1 and textView2. The second view of blocks 2 to 4
        // is kept as a field so the failure path can rewrite it.
        TextView troubleTextView1 = (TextView)layout1.findViewById(R.id.textView1);
        TextView troubleTextView2 = (TextView)layout1.findViewById(R.id.textView2);
        troubleTextView1.setText(getString(R.string.aiwizard_qis_oops_having_trouble));
        troubleTextView2.setText(getString(R.string.aiwizard_qis_please_check_and_try));

        TextView problemTextView1 = (TextView)layout2.findViewById(R.id.textView1);
        problemTextView = (TextView)layout2.findViewById(R.id.textView2);
        problemTextView1.setText(getString(R.string.aiwizard_qis_problem_description));
        problemTextView.setText(getString(R.string.aiwizard_qis_unable_to_complete_router_setup).replace("router","repeater"));

        TextView resonTextView1 = (TextView)layout3.findViewById(R.id.textView1);
        reasonTextView = (TextView)layout3.findViewById(R.id.textView2);
        resonTextView1.setText(getString(R.string.aiwizard_qis_problem_cause));
        reasonTextView.setText(getString(R.string.aiwizard_qis_connection_timeout));

        TextView suggestionTextView1 = (TextView)layout4.findViewById(R.id.textView1);
        suggestionTextView = (TextView)layout4.findViewById(R.id.textView2);
        suggestionTextView1.setText(getString(R.string.aiwizard_qis_suggested_solution));
        suggestionTextView.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect).replace("router","repeater"));

        final Button nextButton = (Button)rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickButton();
            }
        });


        rootView.requestFocus();

        // Hides the soft keyboard whenever the root view regains focus.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returns before layout has measured the views, which also avoids dividing by
                // zero.
                if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
                    return;
                }
                // For example, 1200 / 1920 = 0.625, which is below 0.7, so the button is hidden.
                // This ratio drop is taken as the keyboard taking space. A ratio of 1920 / 1920
                // shows the button again.
                float diff = (float) rootView.getHeight() / (float) rootView.getRootView().getHeight();
                if (diff < 0.7f) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts the apply as soon as the view exists, with no user action. This has to come after
        // all the views above are bound.
        clickButton();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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
        // Stops the loop and pending timeouts before the views go away, so no callback touches a
        // destroyed layout.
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
}
