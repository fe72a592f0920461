/*
 * Runs the connection step of a setup wizard: it starts a background connect on the AiWizardEngine
 * instance, then polls that engine's integer state fields every 2 seconds to move from connecting
 * to reading router information and finally hands control back to AiWizardMainActivity. The state
 * fields form the protocol between this screen and the engine: 1 is acted on here and set to 2,
 * and -1 is shown as a failure and set to -2. Delayed watchdogs on the same Handler turn a state
 * still at 0 into -1 after 30 s (connect) or 60 s (read settings). A failure swaps the progress
 * panel for a trouble panel whose button reruns the whole sequence through clickButton.
 */
package com.valvibex.aiwizardlibrary;

import android.animation.ObjectAnimator;
import android.app.Activity;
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

/**
 * Fragment whose view shows either the progress panel or the trouble panel; the options menu is
 * enabled, but its hooks only defer to the superclass.
 */
public class ASConnectingFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASConnectingFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments bundle, which the framework restores when it
        // re-creates the fragment.
        ASConnectingFragment fragment = new ASConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView; clickButton and timerUpdate read and write its state fields, so neither
     * may run before onCreateView.
     */
    AiWizardEngine dataEngine = null;
    ViewGroup progressLayout = null;
    ViewGroup troubleLayout = null;
    TextView progressTextView = null;
    ProgressBar progressBar = null;
    WebView gifWebView = null;
    TextView problemTextView = null;
    TextView reasonTextView = null;
    TextView suggestionTextView = null;

    /**
     * Null means the poll is stopped; timerPowerOn and timerPowerOff use this as their on/off
     * flag.
     */
    private Handler timerHandler = null;
    /**
     * Poll period in milliseconds; timerCount counts completed ticks.
     */
    private long timerInterval = 2000;
    private long timerCount = 0;

    public ASConnectingFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_connecting, container, false);
        dataEngine = AiWizardEngine.getInstance();

        progressLayout = (ViewGroup)rootView.findViewById(R.id.progressLayout);
        troubleLayout = (ViewGroup)rootView.findViewById(R.id.troubleLayout);
        progressTextView = (TextView)progressLayout.findViewById(R.id.textView);
        progressBar = (ProgressBar)progressLayout.findViewById(R.id.progressBar);

        gifWebView = (WebView)progressLayout.findViewById(R.id.gifWebView);
        // Colour 0 is fully transparent, so the bundled loading animation page shows over the
        // panel background.
        gifWebView.setBackgroundColor(0);
        gifWebView.setHorizontalScrollBarEnabled(false);
        gifWebView.setVerticalScrollBarEnabled(false);
        gifWebView.loadUrl("file:///android_asset/aiwizard_gif_loading.html");

        // Each block reuses the ids textView1 and textView2, so lookups are scoped to the block to
        // get the right pair.
        ViewGroup block1 = (ViewGroup)rootView.findViewById(R.id.block1);
        ViewGroup block2 = (ViewGroup)rootView.findViewById(R.id.block2);
        ViewGroup block3 = (ViewGroup)rootView.findViewById(R.id.block3);
        ViewGroup block4 = (ViewGroup)rootView.findViewById(R.id.block4);

        TextView titleTextView = (TextView)block1.findViewById(R.id.textView1);
        TextView subtitleTextView = (TextView)block1.findViewById(R.id.textView2);
        titleTextView.setText(getString(R.string.aiwizard_qis_oops_having_trouble));
        subtitleTextView.setText(getString(R.string.aiwizard_qis_please_check_and_try));

        TextView b2TitleTextView = (TextView)block2.findViewById(R.id.textView1);
        TextView b2SubtitleTextView = (TextView)block2.findViewById(R.id.textView2);
        b2TitleTextView.setText(getString(R.string.aiwizard_qis_problem_description));
        b2SubtitleTextView.setText(getString(R.string.aiwizard_qis_unable_to_connect_to_router));

        TextView b3TitleTextView = (TextView)block3.findViewById(R.id.textView1);
        TextView b3SubtitleTextView = (TextView)block3.findViewById(R.id.textView2);
        b3TitleTextView.setText(getString(R.string.aiwizard_qis_problem_cause));
        b3SubtitleTextView.setText(getString(R.string.aiwizard_qis_connection_timeout));

        TextView b4TitleTextView = (TextView)block4.findViewById(R.id.textView1);
        TextView b4SubtitleTextView = (TextView)block4.findViewById(R.id.textView2);
        b4TitleTextView.setText(getString(R.string.aiwizard_qis_suggested_solution));
        b4SubtitleTextView.setText(getString(R.string.aiwizard_qis_press_try_again_to_reconnect));

        final Button nextButton = (Button)rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton();
            }
        });

        // Focus goes to the root so that, whenever it regains focus, the listener below hides any
        // open soft keyboard.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Auto-hide button
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root 1200 px in a 1920 px window gives 0.625, below 0.7, so the button
                // is hidden; 1500 px gives about 0.78 and it shows. The check is skipped while
                // either height is still 0 before layout.
                int rootViewHeight = rootView.getHeight();
                int fullViewHeight = rootView.getRootView().getHeight();
                if (rootViewHeight != 0 && fullViewHeight != 0) {
                    float ratio = (float)rootViewHeight / (float)fullViewHeight;
                    if (ratio < 0.7f) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Kept so timerUpdate can replace the default texts of blocks 2 to 4 with failure details.
        problemTextView = b2SubtitleTextView;
        reasonTextView = b3SubtitleTextView;
        suggestionTextView = b4SubtitleTextView;

        // Starts the first attempt at once, so the screen opens in the progress state without a
        // button press.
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
        // Stopping the poll here also removes any pending watchdog, so no queued runnable touches
        // views after they are gone.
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
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets to the progress panel, starts the connect, hides the toolbar, starts the poll and
     * arms the 30 s connect watchdog; the hosting activity must be an AiWizardMainActivity.
     */
    public void clickButton() {
        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);

        dataEngine.qisConnectToDeviceInThread();
        progressTextView.setText(getString(R.string.aiwizard_qis_connecting_to_router));

        progressBar.setProgress(0);
        // Purely visual: the bar runs from 0 to 100 over 6000 ms regardless of how the connect is
        // going.
        ObjectAnimator.ofInt(progressBar, "progress", 0, 100).setDuration(6000).start();

        AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
        activity.setToolbarVisibility(View.INVISIBLE);

        // Must come before postDelayed, since timerHandler is created in timerPowerOn and is null
        // until then.
        timerPowerOn();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a state still at 0 is forced to -1; if the connect already reported a
                // result, the watchdog does nothing.
                if (dataEngine.qisConnectToDeviceState == 0) {
                    dataEngine.qisConnectToDeviceState = -1;
                    dataEngine.qisConnectToDeviceTime = System.currentTimeMillis();
                }
            }
        }, 30*1000);
    }

    /**
     * Safe to call repeatedly: a second call while running does not start a second tick chain.
     */
    public void timerPowerOn() {
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    public void timerPowerOff() {
        if (timerHandler != null) {
            // A null token removes every callback and message on this handler, including watchdogs
            // from the current attempt.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before timerUpdate matters: if timerUpdate calls timerPowerOff, the new
            // tick is removed and the handler nulled, whereas posting afterwards would dereference
            // the null handler.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };

    /**
     * One poll step; when the connect state is 1, control falls through to the read-settings check
     * in the same tick.
     */
    public void timerUpdate() {
        if (dataEngine.qisConnectToDeviceState == 1) {
            // Setting 2 means sign-in is started once, because later ticks no longer match 1.
            dataEngine.qisConnectToDeviceState = 2;
            dataEngine.qisSignInInThread();
            progressTextView.setText(getString(R.string.aiwizard_qis_reading_router_information));

            progressBar.setProgress(0);
            ObjectAnimator.ofInt(progressBar, "progress", 0, 100).setDuration(6000).start();

            // If reading is still at 0 after 60 s, this shows the trouble panel; the next tick, at
            // most 2 s later, sees -1 and fills in the failure texts.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataEngine.qisReadSettingState == 0) {
                        dataEngine.qisReadSettingState = -1;
                        dataEngine.qisReadSettingTime = System.currentTimeMillis();

                        progressLayout.setVisibility(View.GONE);
                        troubleLayout.setAlpha(0);
                        troubleLayout.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(troubleLayout, "alpha", 0f, 1f).setDuration(200).start();

                        AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
                        activity.setToolbarVisibility(View.VISIBLE);
                    }
                }
            }, 60*1000);
        } else if (dataEngine.qisConnectToDeviceState == -1) {
            // -2 marks the failure as shown so later checks skip it; the poll stops, so only the
            // try-again button restarts.
            dataEngine.qisConnectToDeviceState = -2;
            timerPowerOff();

            progressLayout.setVisibility(View.GONE);
            troubleLayout.setAlpha(0);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(troubleLayout, "alpha", 0f, 1f).setDuration(200).start();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);

            String problem = getString(R.string.aiwizard_qis_unable_to_connect_to_router);
            String reason = getString(R.string.aiwizard_qis_connection_timeout);
            String suggestion = getString(R.string.aiwizard_qis_press_try_again_to_reconnect);
            String debugMessage = "";
            // Appends the network name and upper-cased BSSID below the reason as diagnostic text.
            debugMessage += dataEngine.qisScanResult.SSID + "\n" + dataEngine.qisScanResult.BSSID.toUpperCase() + "\n";

            problemTextView.setText(problem);
            reasonTextView.setText(reason + "\n\n" + debugMessage);
            suggestionTextView.setText(suggestion);
            // Returning skips the read-settings check, which has nothing to do once the connect
            // has failed.
            return;
        }

        // Reading succeeded: stop polling, restore the toolbar and let the activity advance the
        // wizard.
        if (dataEngine.qisReadSettingState == 1) {
            dataEngine.qisReadSettingState = 2;
            timerPowerOff();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);
            activity.clickNextButton(null);
        } else if (dataEngine.qisReadSettingState == -1) {
            dataEngine.qisReadSettingState = -2;
            timerPowerOff();

            progressLayout.setVisibility(View.GONE);
            troubleLayout.setAlpha(0);
            troubleLayout.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(troubleLayout, "alpha", 0f, 1f).setDuration(200).start();

            AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
            activity.setToolbarVisibility(View.VISIBLE);

            String problem = getString(R.string.aiwizard_qis_unable_to_read_router_information);
            String reason = getString(R.string.aiwizard_qis_connection_timeout);
            String suggestion = getString(R.string.aiwizard_qis_press_try_again_to_reconnect);
            String debugMessage = "";

            debugMessage += dataEngine.qisScanResult.SSID + "\n" + dataEngine.qisScanResult.BSSID.toUpperCase();
            // Name and firmware are appended only when non-empty, so the diagnostic text has no
            // blank lines.
            if (dataEngine.qisRouterName.length() > 0) {
                debugMessage += "\n" + dataEngine.qisRouterName;
            }
            if (dataEngine.qisRouterFirmwareVersion.length() > 0) {
                debugMessage += "\n" + dataEngine.qisRouterFirmwareVersion;

                String minFirmwareVersion = "3.0.0.4.378";
                // String.compareTo compares character by character, so "3.0.0.4.376" sorts before
                // "3.0.0.4.378"; an older firmware swaps in the upgrade reason and suggestion with
                // [Version] replaced by the minimum.
                if (dataEngine.qisRouterFirmwareVersion.compareTo(minFirmwareVersion) < 0) {
                    reason = getString(R.string.aiwizard_qis_requires_router_firmware);
                    reason = reason.replace("[Version]", minFirmwareVersion);
                    suggestion = getString(R.string.aiwizard_qis_please_upgrade_router_firmware);
                    suggestion = suggestion.replace("[Version]", minFirmwareVersion);
                }
            }

            problemTextView.setText(problem);
            reasonTextView.setText(reason + "\n\n" + debugMessage);
            suggestionTextView.setText(suggestion);
            return;
        }
    }

}
