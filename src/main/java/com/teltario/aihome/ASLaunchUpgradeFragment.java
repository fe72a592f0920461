/*
 * Drives the launch screen that reports whether the connected router's firmware is usable and
 * walks the user through an in-app firmware upgrade. onCreateView fills the three text views once
 * from the engine singleton's router data and its showRouterIsNotAsusModelState flag, and wires
 * the bottom text's click action. A one-second Handler tick, started in onResume and stopped in
 * onPause, then calls timerUpdate. timerUpdate polls the engine's integer state fields,
 * showFirmwareUpdateInfoState and showFirmwareUpgradeState, and repaints to match. The fragment
 * also writes these fields, so the engine's background threads and this screen share the same
 * flags.
 */
package com.teltario.aihome;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ASLaunchUpgradeFragment extends Fragment
{
    // Data engine
    AiHomeEngine dataEngine = null;

    TextView launchTopTextView = null;
    TextView launchCenterTextView = null;
    TextView launchBottomTextView = null;
    ProgressBar progressBar = null;
    Button upgradeButton = null;

    // Timer
    private Handler timerHandler = null;
    /**
     * Tick period in milliseconds for timerRunnable.
     */
    private long timerInterval = 1000;
    /**
     * Counts ticks. Each progress message appends timerCount % 4 dots, so tick 6 shows two dots
     * and tick 8 shows none.
     */
    private long timerCount = 0;

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * onAttach reads the section number back from the arguments, so instances should be built
     * here; without arguments getArguments() is null there.
     */
    public static ASLaunchUpgradeFragment newInstance(int sectionNumber) {
        ASLaunchUpgradeFragment fragment = new ASLaunchUpgradeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework recreate the fragment; arguments survive that
     * recreation.
     */
    public ASLaunchUpgradeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launch_upgrade, container, false);

        dataEngine = AiHomeEngine.getInstance();

        launchTopTextView = (TextView)rootView.findViewById(R.id.launchTopTextView);
        launchCenterTextView = (TextView)rootView.findViewById(R.id.launchCenterTextView);
        launchBottomTextView = (TextView)rootView.findViewById(R.id.launchBottomTextView);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // Shown only while a firmware download is reporting progress, or during the final timed
        // upgrade animation.
        progressBar.setVisibility(View.INVISIBLE);
        upgradeButton = (Button)rootView.findViewById(R.id.upgradeButton);
        // Revealed by timerUpdate once the engine reports update info (showFirmwareUpdateInfoState
        // == 1).
        upgradeButton.setVisibility(View.INVISIBLE);

        // Defaults: a generic top label and the "not supported" center message, overridden below
        // as the router data allows.
        String s1 = "Router", s2 = getString(R.string.launch_router_is_not_supported_by_app);

        // A non-empty MAC address is taken as the router having been identified, so its product ID
        // replaces the generic label.
        if (dataEngine.router.MacAddress.length() > 0)
        {
            s1 = dataEngine.router.ProductID ;
        }

        // This check runs after the default is set, so a newer firmware on the website replaces
        // the center text with the manual-update message. The [VERSION] token is filled with the
        // engine's suggested minimum version.
        if (dataEngine.firmwareHasNewerFirmwareOnWebsite(dataEngine.router.ProductID))
        {
            s2 = getString(R.string.launch_please_manually_update_firmware);
            s2 = s2.replace("[VERSION]", dataEngine.firmwareSuggestedMinVersion);
        }

        if (dataEngine.firmwareHasNewerFirmwareOnServer(dataEngine.router.ProductID))
        {
            // Fetches update info in the background. Its result reaches this screen only through
            // showFirmwareUpdateInfoState, which the timer polls.
            dataEngine.firmwareUpdateInfoInThread();
        }

        launchTopTextView.setText(s1);

        // Three outcomes: 1 offers a close action, -1 reports a login failure, and any other value
        // keeps s2 with a "use app" action. Each action clears showFirmwareUpgradeState.
        if (dataEngine.showRouterIsNotAsusModelState == 1)
        {
            launchCenterTextView.setText(s2);

            launchBottomTextView.setVisibility(View.VISIBLE);
            launchBottomTextView.setText(R.string.launch_close);
            launchBottomTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Animation
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                    v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(new OvershootInterpolator()).setDuration(250).start();

                    // Logic
                    dataEngine.showFirmwareUpgradeState = 0;
                    dataEngine.showRouterIsNotAsusModelState = 0;

                    // Besides clearing both flags, this path unlinks the current router from the
                    // engine's router list.
                    dataEngine.routerlistUnlink(dataEngine.router);
                }
            });
        }
        else if (dataEngine.showRouterIsNotAsusModelState == -1)
        {
            // The two message lines are joined with a newline. This branch clears both flags but,
            // unlike the branch above, keeps the router linked.
            String tempString1 = getString(R.string.launch_unable_to_login_router_message_1);
            String tempString2 = getString(R.string.launch_unable_to_login_router_message_2);

            s2 = tempString1 + "\n" + tempString2 ;

            launchCenterTextView.setText(s2);

            launchBottomTextView.setVisibility(View.VISIBLE);
            launchBottomTextView.setText(R.string.launch_want_to_use_app);
            launchBottomTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Animation
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                    v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(new OvershootInterpolator()).setDuration(250).start();

                    // Logic
                    dataEngine.showFirmwareUpgradeState = 0;
                    dataEngine.showRouterIsNotAsusModelState = 0;
                }
            });
        }
        else
        {
            // s2 here is either the default message or the manual-update message chosen above.
            launchCenterTextView.setText(s2);

            launchBottomTextView.setVisibility(View.VISIBLE);
            launchBottomTextView.setText(R.string.launch_want_to_use_app);
            launchBottomTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Animation
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                    v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(new OvershootInterpolator()).setDuration(250).start();

                    // Logic
                    dataEngine.showFirmwareUpgradeState = 0;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Ticks run only while the fragment is resumed, so no view updates happen in the
        // background.
        timerPowerOn();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pending ticks are dropped here; the 180-second reset posted in timerUpdate is not
        // affected.
        timerPowerOff();
    }

    @Override
    public void onAttach(Activity activity) {
        // Casting to MainActivity throws ClassCastException if the fragment is hosted by any other
        // activity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Timer

    public void timerPowerOn()
    {
        // The null check stops a repeated onResume from starting a second, parallel tick chain.
        if (timerHandler == null)
        {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    public void timerPowerOff()
    {
        if (timerHandler != null) {
            // A null token drops every pending callback on this handler. That includes the tick
            // runnable.
            timerHandler.removeCallbacksAndMessages(null);
            // Clearing the field lets the next timerPowerOn create a fresh handler and restart the
            // chain.
            timerHandler = null;
        }
    }

    /**
     * Reposts itself before doing the update, so the chain repeats every interval until
     * timerPowerOff removes it.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();

            timerCount += 1;
        }
    };

    public void timerUpdate()
    {
        // Moving the flag to 2 makes this setup, including the 500 ms button fade-in and its click
        // listener, run once per update-info result.
        if (dataEngine.showFirmwareUpdateInfoState == 1)
        {
            dataEngine.showFirmwareUpdateInfoState = 2;

            upgradeButton.setText(R.string.launch_upgrade_now);
            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setAlpha(0.0f);
            upgradeButton.animate().alpha(1.0f).setDuration(500).setListener(null);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Animation
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                    v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(new OvershootInterpolator()).setDuration(250).start();

                    // Logic
                    if (dataEngine.showFirmwareUpgradeState == 1)
                    {
                        dataEngine.showFirmwareUpgradeState = 2;

                        timerUpdate();

                        launchCenterTextView.setAlpha(0.0f);
                        launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);

                        upgradeButton.setVisibility(View.INVISIBLE);
                        // Hidden during the upgrade. Each error branch below makes it visible
                        // again, and it keeps its click listener from onCreateView.
                        launchBottomTextView.setVisibility(View.INVISIBLE);

                        dataEngine.firmwareUpgradeInThread();
                    }
                    else
                    {
                        timerUpdate();

                        launchCenterTextView.setAlpha(0.0f);
                        launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);
                    }
                }
            });
        }
        else if (dataEngine.showFirmwareUpdateInfoState == -1)
        {

        }

        // Upgrade flow by state: 1 waits for the button, 2-4 find firmware, 5 downloads, 6 and 8
        // show upgrading text, 7 starts the final timed phase once, -3 to -6 are specific errors,
        // and other negatives are generic errors. 0 and other values change nothing.
        if (dataEngine.showFirmwareUpgradeState == 1)
        {
            // Wait User to press upgrade button
        }
        else if (dataEngine.showFirmwareUpgradeState == 2 ||
                 dataEngine.showFirmwareUpgradeState == 3 ||
                 dataEngine.showFirmwareUpgradeState == 4)
        {
            String tempString1 = getString(R.string.launch_finding_firmware);
            long temp = timerCount % 4;
            for (int i = 0; i < temp; i++) tempString1 = tempString1 + ".";

            launchCenterTextView.setText(tempString1);
        }
        else if (dataEngine.showFirmwareUpgradeState == 5)
        {
            // Both sizes are read once, so the KB text and the percentage come from the same pair
            // of values.
            long downloadCurrTemp = dataEngine.firmwareDownloadCurrentFileSize ;
            long downloadTotalTemp = dataEngine.firmwareDownloadTotalFileSize ;

            String tempString1 = getString(R.string.launch_downloading_firmware);

            long temp = timerCount % 4;
            for (int i = 0; i < temp; i++) tempString1 = tempString1 + ".";

            // Integer division by 1024, so 1536000 bytes shows as 1500 KB.
            tempString1 = tempString1 + "\n" + (downloadCurrTemp/1024) + " / " + (downloadTotalTemp/1024) + " KB";

            launchCenterTextView.setText(tempString1);

            long progress = 0;
            // The zero check keeps the bar at 0 until the total is known. Multiplying before
            // dividing keeps precision: 512000 of 2048000 gives 100*512000/2048000 = 25.
            if (downloadTotalTemp != 0)
            {
                progress = 100 * downloadCurrTemp / downloadTotalTemp ;
            }

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int)progress);
        }
        else if (dataEngine.showFirmwareUpgradeState == 6)
        {
            String tempString1 = getString(R.string.launch_upgrading_firmware_message1);
            tempString1 = tempString1 + "\n" + getString(R.string.launch_upgrading_firmware_message2).replace("[ROUTER]", dataEngine.router.ProductID);
            tempString1 = tempString1 + "\n" + getString(R.string.launch_upgrading_firmware);

            long temp = timerCount % 4;
            for (int i = 0; i < temp; i++) tempString1 = tempString1 + ".";

            launchCenterTextView.setText(tempString1);

            progressBar.setVisibility(View.INVISIBLE);
        }
        else if (dataEngine.showFirmwareUpgradeState == 7)
        {
            // Switching to 8 first makes this branch one-shot. Later ticks take the state-8 branch
            // and only refresh the text.
            dataEngine.showFirmwareUpgradeState = 8;

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            // Fills the bar from 0 to 100 over 180000 ms, the same span as PROGRESS_BAR_TIME
            // below.
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            animator.setDuration(180000);

            animator.start();

            final long PROGRESS_BAR_TIME = 180000;

            // This is posted on its own handler, so pausing the fragment does not cancel the
            // reset and the sound while the animator keeps running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After three minutes the flag returns to 0, which matches no branch, so the
                    // last text stays on screen while the notification sound plays.
                    dataEngine.showFirmwareUpgradeState = 0;
                    dataEngine.playNotificationSound();
                }
            }, PROGRESS_BAR_TIME);
        }
        else if (dataEngine.showFirmwareUpgradeState == 8)
        {
            String tempString1 = getString(R.string.launch_upgrading_firmware_message1);
            tempString1 = tempString1 + "\n" + getString(R.string.launch_upgrading_firmware_message2).replace("[ROUTER]", dataEngine.router.ProductID);
            tempString1 = tempString1 + "\n" + getString(R.string.launch_upgrading_firmware);

            long temp = timerCount % 4;
            for (int i = 0; i < temp; i++) tempString1 = tempString1 + ".";

            launchCenterTextView.setText(tempString1);
        }
        else if (dataEngine.showFirmwareUpgradeState == -3)
        {
            // Each error branch shows its message, hides the progress bar and re-shows the bottom
            // text so the user can leave this screen.
            launchCenterTextView.setText("Upgrade process is stopped.\n\nYour router model doesn't support manually upgrading firmware via ASUS Router App. Please upgrade latest firmware via web browser to use ASUS Router App.");

            progressBar.setVisibility(View.INVISIBLE);

            launchBottomTextView.setVisibility(View.VISIBLE);
        }
        else if (dataEngine.showFirmwareUpgradeState == -4)
        {
            launchCenterTextView.setText("Upgrade process is stopped.\n\nCould not download new firmware file.");

            progressBar.setVisibility(View.INVISIBLE);

            launchBottomTextView.setVisibility(View.VISIBLE);
        }
        else if (dataEngine.showFirmwareUpgradeState == -5)
        {
            launchCenterTextView.setText("Upgrade process is stopped.\n\nYour mobile device's Internet is disconnected. Please make sure that Internet is stable for upgrading firmware to use ASUS Router App.");

            progressBar.setVisibility(View.INVISIBLE);

            launchBottomTextView.setVisibility(View.VISIBLE);
        }
        else if (dataEngine.showFirmwareUpgradeState == -6)
        {
            launchCenterTextView.setText("Upgrade process is stopped.\n\nHere is no connection between your mobile device and your router. Please check the connection for upgrading firmware to use ASUS Router App.");

            progressBar.setVisibility(View.INVISIBLE);

            launchBottomTextView.setVisibility(View.VISIBLE);
        }
        else if (dataEngine.showFirmwareUpgradeState < 0)
        {
            // The catch-all for other negative states shows the raw numeric code, for example
            // "Error : -2".
            launchCenterTextView.setText("Upgrade process is stopped.\nError : " + dataEngine.showFirmwareUpgradeState);

            progressBar.setVisibility(View.INVISIBLE);

            launchBottomTextView.setVisibility(View.VISIBLE);
        }
    }
}
