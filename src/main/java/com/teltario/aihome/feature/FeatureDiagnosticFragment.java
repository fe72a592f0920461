/*
 * Runs a four-stage network check when the round check button is tapped: Wi-Fi switched on, router
 * reachable, internet reachable, then a second pass over the public hosts. Each stage runs as a
 * Runnable on a new background thread and ends by posting a numbered message to UpdateHandler. The
 * handler, on the main thread, updates that stage's row and then either starts the next stage's
 * thread or ends the run. Message codes pair up as fail/pass: 0/1 Wi-Fi, 2/3 router, 4/5 internet,
 * 6/7 extra internet. onCreate must run before a click, because the tasks use updateHandler and
 * appContext, and onCreateView fills the view fields and the two lists that hideResults walks.
 */
package com.teltario.aihome.feature;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeatureDiagnosticFragment extends FeatureBasedFragment {
    /** The public hosts the internet stages ping, in order (the setting a run or test points elsewhere). */
    public static String[] internetHosts = {"8.8.8.8", "www.teltario.com", "www.baidu.com", "www.yandex.com"};

    /**
     * Milliseconds for the alpha fades of the result title and summary in showResults and
     * hideResults.
     */
    private final int fadeDuration = 350;
    private View wifiRow, routerRow, internetRow, extraInternetRow;
    private ImageView checkButton, wifiIcon, routerIcon, internetIcon, extraInternetIcon;
    private TextView wifiLabel, routerLabel, internetLabel, extraInternetLabel;
    private TextView resultTitle, resultSummary;
    private ProgressBar wifiProgress, routerProgress, internetProgress, extraInternetProgress;
    /**
     * Raw lists that onCreateView fills in row order: the four progress bars and the four check
     * icons. hideResults casts each element back to ProgressBar or ImageView, so only those types
     * may be added.
     */
    private List progressBars, statusIcons;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's Looper and every handleMessage call runs there.
     */
    private UpdateHandler updateHandler;
    private Context appContext;
    /**
     * A new RotateAnimation is made on each start; the reference is kept so that
     * setAnimating(false) can cancel it.
     */
    Animation rotateAnimation;
    /**
     * Starts a run. The button stays disabled until a terminal message re-enables it, so it cannot
     * start a second chain while one is running.
     */
    private View.OnClickListener checkClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            checkButton.setEnabled(false);
            setAnimating(true);
            hideResults();
            wifiProgress.setVisibility(View.VISIBLE);

            // Only the Wi-Fi stage starts here; UpdateHandler starts each later stage after the
            // one before it passes.
            new Thread(wifiCheckTask).start();
        }
    };

    private void resetState() {
    }

    // display diagnostic result title and summary
    private void showResults() {
        // A single-value ofFloat animates from the current alpha, which hideResults left at 0, so
        // the title fades in from invisible.
        resultTitle.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(resultTitle, View.ALPHA, 1f).setDuration(fadeDuration).start();

        resultSummary.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(resultSummary, View.ALPHA, 1f).setDuration(fadeDuration).start();
    }

    // hide diagnostic result title and summary
    private void hideResults() {
        // Setting GONE first hides the view at once, so the fade-out is never seen; it only brings
        // alpha down to 0 so the next showResults fades in from there.
        resultTitle.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(resultTitle, View.ALPHA, 0f).setDuration(fadeDuration).start();

        resultSummary.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(resultSummary, View.ALPHA, 0f).setDuration(fadeDuration).start();

        resultTitle.setText("");
        resultSummary.setText("");

        // hide all progress bars and status icons
        Iterator itr;
        // Clears the spinner and icon of every row so that a new run starts blank; the click
        // handler then shows only the Wi-Fi spinner.
        for (itr = progressBars.iterator(); itr.hasNext(); )
            ((ProgressBar) itr.next()).setVisibility(View.GONE);

        for (itr = statusIcons.iterator(); itr.hasNext(); )
            ((ImageView) itr.next()).setVisibility(View.GONE);
    }

    /**
     * true pulses the button and starts an endless spin; false cancels the spin. Each terminal
     * message calls it with false.
     */
    private void setAnimating(boolean animationProcess){
        ASLog.d("AiHome","FeatureDiagnosticFragment animationProcess "+animationProcess);
        if(animationProcess){
            // ObjectAnimator resolves "ScaleX" to setScaleX. The values 1 → 1.1 → 1 over 200 ms
            // make one brief pulse that ends at normal size.
            ObjectAnimator.ofFloat(checkButton, "ScaleX", 1f, 1.1f,1f).setDuration(200).start();
            ObjectAnimator.ofFloat(checkButton, "ScaleY", 1f, 1.1f,1f).setDuration(200).start();

            // set rotate animation on check button
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn every 2000 ms about the view's centre (pivots 0.5, 0.5 relative to
            // itself).
            rotateAnimation.setDuration(2000);
            // -1 is Animation.INFINITE, so the spin lasts until setAnimating(false) cancels it and
            // clears it from the button.
            rotateAnimation.setRepeatCount(-1);
            checkButton.setAnimation(rotateAnimation);
            rotateAnimation.startNow();

        }else{
            if(rotateAnimation!=null){
                rotateAnimation.cancel();
            }

            checkButton.clearAnimation();
        }
    }

    /**
     * Runs the system ping binary and returns true only when it exits with 0. It blocks until ping
     * finishes, so only the background tasks call it. synchronized makes concurrent calls on the
     * same fragment run one after another.
     */
    public synchronized boolean pingHost(String host) {

        Process mIpAddrProcess = null;
        boolean mHasConnected = false;
        BufferedReader mReader;
        BufferedReader mAddrReader;
        StringBuffer mPingOutput;
        try {
            // exec(String) splits the command on whitespace. -c 2 sends two echo requests and -w 5
            // caps the whole ping at five seconds.
            mIpAddrProcess = java.lang.Runtime.getRuntime().exec("ping -c 2 -w 5 " + host);
            // The exit value alone decides the result; the output and error streams are read after
            // it only for logging.
            int mExitValue = mIpAddrProcess.waitFor();

            mPingOutput = new StringBuffer();
            mReader = new BufferedReader(new InputStreamReader(mIpAddrProcess.getInputStream()));

            String target;
            while ((target = mReader.readLine()) != null) {
                mPingOutput.append(target + " \n");
            }

            StringBuffer mErrorOutput = new StringBuffer();
            mAddrReader = new BufferedReader(new InputStreamReader(mIpAddrProcess.getErrorStream()));

            while ((target = mAddrReader.readLine()) != null) {
                mErrorOutput.append(target);
            }

            Log.d("AiHome", "Ping result: " + mPingOutput.toString());
            Log.d("AiHome", "Error result: " + mErrorOutput.toString());

            // ping exits 0 when replies came back. Any other value, such as for no reply or an
            // unresolvable name, counts as unreachable.
            if (mExitValue == 0) {
                mHasConnected = true;
                Log.d("AiHome", "Ping success");
            } else {
                Log.d("AiHome", "Ping fail");
            }

            mReader.close();
            mAddrReader.close();
            mIpAddrProcess.destroy();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mHasConnected;
    }

    /**
     * Stage one. Posts 1 when WifiManager reports the Wi-Fi radio switched on and 0 otherwise;
     * this checks that Wi-Fi is enabled, not that it is connected.
     */
    Runnable wifiCheckTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Waits one second before checking. An interrupt only cuts the wait short, and the
                // check still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("AiHome", "Thread Interrupted");
            }

            // appContext was set in onCreate; the service is fetched through the application
            // context.
            WifiManager mWifiManager =
                    (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean mIsWifiAvailable = mWifiManager.isWifiEnabled();
            Message mMsg = updateHandler.obtainMessage();
            if (mIsWifiAvailable)
                mMsg.what = 1;
            else
                mMsg.what = 0;
            updateHandler.sendMessage(mMsg);
        }
    };

    /**
     * Second stage. Posts 3 when the router counts as reachable, 2 otherwise. engine.currentDevice
     * and its connectionType and connectionStatus must be non-null here.
     */
    Runnable routerPingTask = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e("AiHome", "Thread Interrupted");
            }

            // currentDevice is read from the engine singleton when the task runs, not when the
            // click happens.
            AiHomeEngine engine = AiHomeEngine.getInstance();
            ASDevice router = engine.currentDevice;
            boolean isPing = false;

            // a router that is known locally counts as reachable without pinging
            if(engine.deviceList.contains(router)){
                ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router is local");
                isPing = true;
            }

            // Second shortcut. Before comparing, it logs the device fields that decide the result.
            if(!isPing){
                ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router.discoveryStatus "+router.discoveryStatus);
                ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router.connectionType "+router.connectionType);
                ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router.connectionStatus "+router.connectionStatus);
                ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router.operationMode "+router.operationMode);

                if(router.connectionType.equals("Local") && router.connectionStatus.equals("Connected")){
                    isPing = true;
                    ASLog.d("AiHome", "FeatureDiagnosticFragment mPingRouter router is local connected");
                }
            }

            // A real ping to the address from Utils.getDeviceHost happens only when neither
            // shortcut applied.
            if(!isPing){
                isPing = pingHost(Utils.getDeviceHost(router));
            }

            // obtainMessage takes a pooled Message already targeted at updateHandler; sendMessage
            // queues it for the main thread.
            Message msg = updateHandler.obtainMessage();
            if (isPing) {
                // ping success
                msg.what = 3;
            } else {
                // ping fail
                msg.what = 2;
            }

            updateHandler.sendMessage(msg);
        }
    };

    /**
     * Stage three. It tries the WAN gateway first, then internetHosts[0..3] in order, and stops at
     * the first success. It posts 5 if any target replied and 4 if none did. The worst case is
     * five pings of about five seconds each.
     */
    Runnable internetCheckTask = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e("AiHome", "Thread Interrupted");
            }

            AiHomeEngine engine = AiHomeEngine.getInstance();
            boolean isWebSiteReachable = false;

            // The gateway is pinged only when the device is locally connected and wanGatewayIp
            // passes ASStringTool.isIpAddress. For example, a remote connection skips straight to
            // internetHosts[0]. If the gateway replies, no public host is pinged at all.
            if((engine.currentDevice.connectionType.equals("Local") && engine.currentDevice.connectionStatus.equals("Connected") && ASStringTool.isIpAddress(engine.currentDevice.wanGatewayIp))){
                isWebSiteReachable = pingHost(engine.currentDevice.wanGatewayIp);
            }

            // try connect to google dns server
            if (!isWebSiteReachable){
                isWebSiteReachable = pingHost(internetHosts[0]);
            }

            // try connect to asus site
            if (!isWebSiteReachable)
                isWebSiteReachable = pingHost(internetHosts[1]);

            // try connect to baidu
            if (!isWebSiteReachable)
                isWebSiteReachable = pingHost(internetHosts[2]);

            // try connect to yandex
            if (!isWebSiteReachable)
                isWebSiteReachable = pingHost(internetHosts[3]);

            Message msg = updateHandler.obtainMessage();
            if (isWebSiteReachable) {
                // ping success
                msg.what = 5;
            } else {
                // ping fail
                msg.what = 4;
            }

            updateHandler.sendMessage(msg);
        }
    };

    /**
     * Stage four. It has no start delay and no gateway step; it tries the same four hosts in order
     * and posts 7 on the first reply, 6 if all fail. When stage three passed only through the
     * gateway, this is the first stage that needs a public host to answer.
     */
    Runnable extraInternetCheckTask = new Runnable() {

        @Override
        public void run() {
            boolean gotSomething = false;

            // try connect to google dns server
            gotSomething = pingHost(internetHosts[0]);

            // try connect to asus site
            if (!gotSomething)
                gotSomething = pingHost(internetHosts[1]);

            // try connect to baidu
            if (!gotSomething)
                gotSomething = pingHost(internetHosts[2]);

            // try connect to yandex
            if (!gotSomething)
                gotSomething = pingHost(internetHosts[3]);

            Message msg = updateHandler.obtainMessage();
            if (gotSomething) {
                // ping success
                msg.what = 7;
            } else {
                // ping fail
                msg.what = 6;
            }

            updateHandler.sendMessage(msg);
        }
    };

    /**
     * Runs the stage chain on the main thread. As an inner class it holds a reference to the
     * fragment, which is why the lint warning is suppressed.
     */
    @SuppressLint("HandlerLeak")
    class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message from a thread that finishes after the fragment has left its activity is
            // dropped, because getString and the views need the attachment. The chain stops there.
            if((getActivity() != null && isAdded())){
                // Codes 0, 2, 4, 6 and 7 end the run: they show the result text, re-enable the
                // button and stop the spin. Codes 1, 3 and 5 mark the row passed and start the
                // next stage. Unknown codes are ignored.
                switch (msg.what) {
                    case 0:
                        // WIFI disabled
                        wifiProgress.setVisibility(View.GONE);

                        wifiIcon.setImageResource(R.drawable.image_checkfail);
                        wifiIcon.setVisibility(View.VISIBLE);
                        // The content description lets accessibility services read the row as
                        // failed, matching the icon.
                        wifiIcon.setContentDescription(getString(R.string.common_failed));
                        resetState();

                        resultTitle.setText(R.string.diagnostic_wifi_disabled_title);
                        resultSummary.setText(R.string.diagnostic_wifi_disabled_summary);
                        showResults();

                        checkButton.setEnabled(true);
                        setAnimating(false);
                        break;
                    case 1:
                        // WIFI enabled
                        wifiProgress.setVisibility(View.GONE);

                        wifiIcon.setImageResource(R.drawable.image_checkpass);
                        wifiIcon.setVisibility(View.VISIBLE);
                        wifiIcon.setContentDescription(getString(R.string.common_passed));

                        // start ping router
                        Thread mRouterPingThread = new Thread(routerPingTask);
                        // Starting a thread here keeps handleMessage from blocking on the router
                        // ping.
                        mRouterPingThread.start();

                        // show router progress bar
                        routerProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // ping router fail
                        routerProgress.setVisibility(View.GONE);

                        routerIcon.setImageResource(R.drawable.image_checkfail);
                        routerIcon.setVisibility(View.VISIBLE);
                        routerIcon.setContentDescription(getString(R.string.common_failed));
                        resetState();

                        resultTitle.setText(R.string.diagnostic_router_fail_title);
                        resultSummary.setText(R.string.diagnostic_router_fail_summary);
                        showResults();

                        checkButton.setEnabled(true);
                        setAnimating(false);
                        break;
                    case 3:
                        // ping router success
                        routerProgress.setVisibility(View.GONE);

                        routerIcon.setImageResource(R.drawable.image_checkpass);
                        routerIcon.setVisibility(View.VISIBLE);
                        routerIcon.setContentDescription(getString(R.string.common_passed));

                        // ping internet
                        Thread netThread = new Thread(internetCheckTask);
                        netThread.start();

                        // Showing the spinner after start() is fine: the stage's reply is handled
                        // on this same thread, so it cannot be processed before this case returns.
                        internetProgress.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // ping internet fail
                        internetProgress.setVisibility(View.GONE);

                        internetIcon.setImageResource(R.drawable.image_checkfail);
                        internetIcon.setVisibility(View.VISIBLE);
                        internetIcon.setContentDescription(getString(R.string.common_failed));
                        resetState();

                        resultTitle.setText(R.string.diagnostic_internet_fail_title);
                        resultSummary.setText(R.string.diagnostic_internet_fail_summary);
                        showResults();

                        checkButton.setEnabled(true);
                        setAnimating(false);
                        break;
                    case 5:
                        // ping internet success
                        internetProgress.setVisibility(View.GONE);

                        internetIcon.setImageResource(R.drawable.image_checkpass);
                        internetIcon.setVisibility(View.VISIBLE);
                        internetIcon.setContentDescription(getString(R.string.common_passed));

                        // ping extra internet hosts
                        Thread extraNetThread = new Thread(extraInternetCheckTask);
                        extraNetThread.start();

                        // This spinner belongs to the fourth row, which onCreateView builds from
                        // rowDns.
                        extraInternetProgress.setVisibility(View.VISIBLE);

                        break;
                    case 6:
                        // extra internet fail
                        extraInternetProgress.setVisibility(View.GONE);

                        extraInternetIcon.setImageResource(R.drawable.image_checkfail);
                        extraInternetIcon.setVisibility(View.VISIBLE);
                        extraInternetIcon.setContentDescription(getString(R.string.common_failed));
                        resetState();

                        resultTitle.setText(R.string.diagnostic_extra_internet_fail_title);
                        resultSummary.setText(R.string.diagnostic_extra_internet_fail_summary);
                        showResults();

                        checkButton.setEnabled(true);
                        setAnimating(false);
                        break;
                    case 7:
                        // extra internet success
                        extraInternetProgress.setVisibility(View.GONE);

                        extraInternetIcon.setImageResource(R.drawable.image_checkpass);
                        extraInternetIcon.setVisibility(View.VISIBLE);
                        extraInternetIcon.setContentDescription(getString(R.string.common_passed));
                        // A full pass ends here, with the success title and summary in the same
                        // place that failures use.
                        resetState();

                        resultTitle.setText(R.string.diagnostic_extra_internet_success_title);
                        resultSummary.setText(R.string.diagnostic_extra_internet_success_summary);
                        showResults();

                        checkButton.setEnabled(true);
                        setAnimating(false);
                        break;
                    default:
                        break;
                }

            }else{
                ASLog.d("AiHome", "FeatureDiagnosticFragment is not added to activity. Skip!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the first click already has a handler to post to.
        updateHandler = new UpdateHandler();
        setHasOptionsMenu(true);
        // appContext is the hosting activity as it was at onCreate; the Wi-Fi task reads it from
        // its worker thread.
        appContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call comes first because rootView, which this method fills and returns, is read
        // right after it.
        super.onCreateView(inflater, container, savedInstanceState);

        // get the primary container for our elements
        LinearLayout mainContent = rootView.findViewById(2131362583);
        // merge header section layout together with container
        View layoutHeader = inflater.inflate(R.layout.fragment_common_with_diagnostic_header, mainContent, false);
        // get header texts
        resultTitle = layoutHeader.findViewById(R.id.resultTitle);
        // The title and summary are looked up in the inflated header, not in rootView, since the
        // header is added to the container only below.
        resultSummary = layoutHeader.findViewById(R.id.resultSummary);
        //get check button
        checkButton = layoutHeader.findViewById(R.id.check);
        checkButton.setContentDescription(getString(R.string.common_start_to_check));
        // The click listener is attached here, so a tap can only happen after the lists and row
        // fields below are filled and the view is shown.
        checkButton.setOnClickListener(checkClickListener);

        // merge layout back into the container
        mainContent.addView(layoutHeader);

        // combine views together for easier access
        progressBars = new LinkedList();
        // The lists are rebuilt whenever the view is recreated, so they only ever hold the current
        // views.
        statusIcons = new LinkedList();

        // wifi row
        wifiRow = layoutHeader.findViewById(R.id.rowWifi);
        // Every row uses the same child ids (label, progressBar, checkIcon), so each lookup is
        // scoped to the row view rather than to layoutHeader.
        wifiLabel = wifiRow.findViewById(R.id.label);
        wifiLabel.setText(R.string.diagnostic_wifi);
        wifiProgress = wifiRow.findViewById(R.id.progressBar);
        wifiIcon = wifiRow.findViewById(R.id.checkIcon);
        // Adding in row order keeps both lists aligned: Wi-Fi, router, internet, extra internet.
        progressBars.add(wifiProgress);
        statusIcons.add(wifiIcon);

        // router row
        routerRow = layoutHeader.findViewById(R.id.rowRouter);
        routerLabel = routerRow.findViewById(R.id.label);
        routerLabel.setText(R.string.diagnostic_router);
        routerProgress = routerRow.findViewById(R.id.progressBar);
        routerIcon = routerRow.findViewById(R.id.checkIcon);
        progressBars.add(routerProgress);
        statusIcons.add(routerIcon);

        // internet row
        internetRow = layoutHeader.findViewById(R.id.rowInternet);
        internetLabel = internetRow.findViewById(R.id.label);
        internetLabel.setText(R.string.diagnostic_internet);
        internetProgress = internetRow.findViewById(R.id.progressBar);
        internetIcon = internetRow.findViewById(R.id.checkIcon);
        progressBars.add(internetProgress);
        statusIcons.add(internetIcon);

        // extra internet row
        extraInternetRow = layoutHeader.findViewById(R.id.rowDns);
        // The fourth row takes the rowDns layout and the diagnostic_dns label, and
        // extraInternetCheckTask drives it.
        extraInternetLabel = extraInternetRow.findViewById(R.id.label);
        extraInternetLabel.setText(R.string.diagnostic_dns);
        extraInternetProgress = extraInternetRow.findViewById(R.id.progressBar);
        extraInternetIcon = extraInternetRow.findViewById(R.id.checkIcon);
        progressBars.add(extraInternetProgress);
        statusIcons.add(extraInternetIcon);
        // Returns rootView, not the header; the header is now one of its children through
        // mainContent.
        return rootView;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set header icon and text
        this.setHeaderIcon(R.drawable.ic_toolbar_diagnostic);
        // The header icon and text are set in onViewCreated, after onCreateView has returned
        // rootView.
        this.setHeaderText(R.string.menu_diagnostic);

        // set toolbar title
        toolbar.setTitle(R.string.main_title_diagnostic);
    }
}
