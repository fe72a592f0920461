/*
 * Runs a four-step network check when the user taps a button: Wi-Fi on the device, a ping to a
 * gateway host, a two-hop TTL probe, and pings to three public hosts. Each step runs on a fresh
 * background thread, and its outcome goes to UpdateHandler as a message code. The handler updates
 * that step's row, then either starts the next step's thread or stops the chain with a verdict and
 * re-enables the button. The steps therefore run strictly one after another, and the first failure
 * ends the run. The back key replaces this screen with the "more" fragment.
 */
package com.teltario.aihome;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * The screen holds one action area (result text, suggestion text and a spinning start button)
 * above four result rows built from one template. Each row has a title, a progress bar and a
 * result icon.
 */
public class ASRouterDiagnosticFragment extends FeatureBaseFragment {
    private static final String TAG = "AiHome.Diagnostic";

    private Context mContext;
    private UpdateHandler mUpdateHandler;
    private ImageView mButton;
    /**
     * Holds the rotation started by animationProcess(true), so animationProcess(false) can cancel
     * that same instance later.
     */
    Animation am;
    private TextView mResult;
    private TextView mSuggest;
    private View mDeviceItem;
    private TextView mDeviceTitle;
    private ProgressBar mDevicePB;
    private ImageView mDeviceResult;
    private View mRouterItem;
    private TextView mRouterTitle;
    private ProgressBar mRouterPB;
    private ImageView mRouterResult;
    private View mModemItem;
    private TextView mModemTitle;
    private ProgressBar mModemPB;
    private ImageView mModemResult;
    private View mInternetItem;
    private TextView mInternetTitle;
    private ProgressBar mInternetPB;
    private ImageView mInternetResult;
    /**
     * Both lists are filled in row order (device, router, modem, internet), and resetStatus hides
     * every entry before each run.
     */
    private List<ProgressBar> mPBList;
    private List<ImageView> mResultList;

    /**
     * Length in milliseconds of the alpha fades in resetStatus and showResult.
     */
    private final int FADE_DURATION = 350;

    /**
     * The handler is built here, on the main thread, so its messages are handled there and may
     * touch views. The activity is saved as the context that mCheckWiFi later uses from its worker
     * thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateHandler = new UpdateHandler();
        setHasOptionsMenu(true);
        mContext = getActivity();
    }

    /**
     * Builds the action area and the four rows in display order. It then gives the root view focus
     * so the key listener below receives the back key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initAppbar(R.drawable.bg_diagnostic, R.string.network_diagnostic_title, R.drawable.ic_diagnostic);
        initFAB(getString(R.string.diagnostic_page_title));

        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        View actionZone = inflater.inflate(R.layout.diagnostic_action_area, content, false);
        mResult = (TextView)actionZone.findViewById(R.id.network_diagnostic_result);
        mSuggest = (TextView)actionZone.findViewById(R.id.network_diagnostic_suggest);
        mButton = (ImageView) actionZone.findViewById(R.id.network_diagnostic_button);
        mButton.setOnClickListener(mButtonClickListener);
        content.addView(actionZone);


        // The same template is inflated four times; only the title string differs between rows.
        mPBList = new LinkedList<>();
        mResultList = new LinkedList<>();

        mDeviceItem = inflater.inflate(R.layout.diagnostic_result_template, content, false);
        mDeviceTitle = (TextView)mDeviceItem.findViewById(R.id.level_info);
        mDeviceTitle.setText(R.string.network_diagnostic_item_device);
        mDevicePB = (ProgressBar)mDeviceItem.findViewById(R.id.level_progressbar);
        mDeviceResult = (ImageView)mDeviceItem.findViewById(R.id.level_result);
        mPBList.add(mDevicePB);
        mResultList.add(mDeviceResult);
        content.addView(mDeviceItem);

        mRouterItem = inflater.inflate(R.layout.diagnostic_result_template, content, false);
        mRouterTitle = (TextView)mRouterItem.findViewById(R.id.level_info);
        mRouterTitle.setText(R.string.network_diagnostic_item_router);
        mRouterPB = (ProgressBar)mRouterItem.findViewById(R.id.level_progressbar);
        mRouterResult = (ImageView)mRouterItem.findViewById(R.id.level_result);
        mPBList.add(mRouterPB);
        mResultList.add(mRouterResult);
        content.addView(mRouterItem);

        mModemItem = inflater.inflate(R.layout.diagnostic_result_template, content, false);
        mModemTitle = (TextView)mModemItem.findViewById(R.id.level_info);
        mModemTitle.setText(R.string.network_diagnostic_item_modem);
        mModemPB = (ProgressBar)mModemItem.findViewById(R.id.level_progressbar);
        mModemResult = (ImageView)mModemItem.findViewById(R.id.level_result);
        mPBList.add(mModemPB);
        mResultList.add(mModemResult);
        content.addView(mModemItem);

        mInternetItem = inflater.inflate(R.layout.diagnostic_result_template, content, false);
        mInternetTitle = (TextView)mInternetItem.findViewById(R.id.level_info);
        mInternetTitle.setText(R.string.network_diagnostic_item_internet);
        mInternetPB = (ProgressBar)mInternetItem.findViewById(R.id.level_progressbar);
        mInternetResult = (ImageView)mInternetItem.findViewById(R.id.level_result);
        mPBList.add(mInternetPB);
        mResultList.add(mInternetResult);
        content.addView(mInternetItem);

        // A view only gets key events while it has focus, so without these two calls onKeyListener
        // would never see the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        return rootView;
    }

    /**
     * Sets the action bar title when the fragment is attached to an AppCompatActivity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
            ab.setTitle(R.string.network_diagnostic_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key's down event is consumed without action, and the up event triggers goBack. The
     * listener then returns false for that event and for every other key.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    goBack();
                }
            }
            return false;
        }
    };

    /**
     * Removes the key listener and focus first, so a repeated back event cannot call goBack again
     * during the swap. It then replaces the fragment in R.id.container and always returns true.
     */
    public boolean goBack() {
        Log.i(TAG, "ASRouterDiagnosticFragment goBack");

        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container,
                ASRouterMoreFragment.newInstance(1),
                "ASRouterMoreFragment");
        // commitAllowingStateLoss lets the swap proceed even if the activity has already saved its
        // state, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * Starts a run. The button stays disabled until a verdict arrives, so two chains of worker
     * threads cannot overlap.
     */
    private View.OnClickListener mButtonClickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mButton.setEnabled(false);
            animationProcess(true);
            // resetStatus clears the previous run's rows and texts before the first progress bar
            // is shown.
            resetStatus();
            mDevicePB.setVisibility(View.VISIBLE);
            Thread threadCheckWiFi = new Thread(mCheckWiFi);
            threadCheckWiFi.start();
        }
    };

    /**
     * Step 1. It waits one second, and an interrupt during the wait is only logged before the
     * check continues. Either outcome is posted to the handler.
     */
    Runnable mCheckWiFi = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread Interrupted");
            }
            // WifiManager.isWifiEnabled only reports whether the radio is switched on, not whether
            // the device is associated with a network.
            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            boolean enabled = wm.isWifiEnabled();
            Message msg = mUpdateHandler.obtainMessage();
            msg.what = enabled?UpdateHandler.DEVICE_WIFI_ENABLED:UpdateHandler.DEVICE_WIFI_DISABLE;
            mUpdateHandler.sendMessage(msg);
        }
    };

    /**
     * Step 2, started only after DEVICE_WIFI_ENABLED. It pauses half a second and then pings a
     * fixed gateway host name.
     */
    Runnable mPingRouter = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread Interrupted");
            }
            boolean b = isPingSuccess("gateway.example");
            Message msg = mUpdateHandler.obtainMessage();
            msg.what = b?UpdateHandler.PING_ROUTER_SUCCESS:UpdateHandler.PING_ROUTER_FAILED;
            mUpdateHandler.sendMessage(msg);
        }
    };

    /**
     * Step 3, started only after PING_ROUTER_SUCCESS. It sends a ping whose TTL is 2 and judges
     * the result through pingWithTTL.
     */
    Runnable mPingModem = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread Interrupted");
            }
            // With a TTL of 2, success needs the second hop to answer that the TTL expired. If the
            // target answers within two hops, no such line appears and the step fails.
            boolean b = pingWithTTL("www.google.com",2);
            Message msg = mUpdateHandler.obtainMessage();
            msg.what = b?UpdateHandler.PING_MODEM_SUCCESS:UpdateHandler.PING_MODEM_FAILED;
            mUpdateHandler.sendMessage(msg);
        }
    };

    /**
     * Step 4, started only after PING_MODEM_SUCCESS. It pings three public hosts one after another
     * with no pause. Each ping can take up to its five-second deadline.
     */
    Runnable mPingWAN = new Runnable() {
        @Override
        public void run() {
            boolean ping0 = isPingSuccess("www.google.com");
            boolean ping1 = isPingSuccess("www.baidu.com");
            boolean ping2 = isPingSuccess("www.yandex.com");
            Message msg = mUpdateHandler.obtainMessage();
            // Fails only when all three pings fail. For example, false, true, false gives
            // PING_WAN_SUCCESS.
            msg.what = !ping0&!ping1&!ping2?UpdateHandler.PING_WAN_FAILED:UpdateHandler.PING_WAN_SUCCESS;
            mUpdateHandler.sendMessage(msg);
        }
    };


    /**
     * Hides the verdict texts and clears them, and hides every progress bar and result icon.
     */
    private void resetStatus(){
        mResult.setVisibility(View.GONE);
        // The view is already GONE, so this fade is not seen. It leaves alpha at 0, which lets the
        // animation in showResult fade the text in from nothing.
        ObjectAnimator.ofFloat(mResult, View.ALPHA, 0.f)
                .setDuration(FADE_DURATION)
                .start();
        mSuggest.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mSuggest, View.ALPHA, 0.f)
                .setDuration(FADE_DURATION)
                .start();

        mResult.setText("");
        mSuggest.setText("");
        for (ProgressBar pb:mPBList) {
            pb.setVisibility(View.GONE);
        }
        for (ImageView result:mResultList) {
            result.setVisibility(View.GONE);
        }
    }

    /**
     * With true, it starts an endless spin on the button; with false, it cancels and clears it.
     * Each stopping branch in the handler pairs it with re-enabling the button.
     */
    private void animationProcess(boolean b){
        if(!b){
            if(am!=null)
                am.cancel();
            mButton.clearAnimation();
        }else{
            // Relative-to-self pivots at 0.5 spin the button about its own center. One turn takes
            // 2000 ms, and a repeat count of -1 repeats forever.
            am = new RotateAnimation(0, 360, 1,0.5f,1,0.5f);
            am.setDuration(2000);
            am.setRepeatCount(-1);
            mButton.setAnimation(am);
            am.startNow();
        }
    }

    /**
     * It is synchronized on the fragment, so it and pingWithTTL never run two ping processes at
     * once. Success is decided only by the process exit status. An IOException or an interrupt
     * leaves the result false.
     */
    public synchronized boolean isPingSuccess(String host) {
        boolean isSuccess=false;
        try {
            // -c 2 sends two echo requests and -w 5 caps the whole run at five seconds, so a dead
            // host costs about five seconds.
            Process p = Runtime.getRuntime().exec("ping -c 2 -w 5 " + host);
            // Exit status 0 means ping got at least one reply. The output read after this is only
            // logged.
            int status = p.waitFor();

            StringBuffer pingResult=new StringBuffer();
            InputStreamReader pingReader = new InputStreamReader(p.getInputStream());
            BufferedReader pingBuffer = new BufferedReader(pingReader);
            for (String line=pingBuffer.readLine(); line!=null; line=pingBuffer.readLine()){
                pingResult.append(line+" \n");
            }

            StringBuffer errorMsg = new StringBuffer();
            BufferedReader errorBuffer=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            for (String errorline=errorBuffer.readLine(); errorline!=null; errorline=errorBuffer.readLine()){
                errorMsg.append(errorline);
            }
            Log.d(TAG,"Ping result: "+pingResult.toString());
            Log.d(TAG,"Error result: "+errorMsg.toString());

            if (status == 0) {
                isSuccess=true;
                Log.d(TAG, "Ping success");
            }
            else {
                isSuccess=false;
                Log.d(TAG, "Ping fail");
            }
            // Readers are closed and the process is destroyed only on the normal path; the catch
            // paths skip this cleanup.
            pingBuffer.close();
            errorBuffer.close();
            p.destroy();
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Ignores the exit status and scans the output text instead, because a TTL-expired reply from
     * an intermediate hop is what counts here.
     */
    public synchronized boolean pingWithTTL(String host, int ttl) {
        boolean isSuccess=false;
        try {
            // The TTL is formatted into the command, so ttl 2 gives "ping -c 2 -w 5 -t 2 " with
            // the host appended.
            String command = String.format("ping -c 2 -w 5 -t %d ",ttl);
            Process p = Runtime.getRuntime().exec(command + host);
            p.waitFor();

            StringBuffer pingResult=new StringBuffer();
            InputStreamReader pingReader = new InputStreamReader(p.getInputStream());
            BufferedReader pingBuffer = new BufferedReader(pingReader);
            for (String line=pingBuffer.readLine(); line!=null; line=pingBuffer.readLine()){
                pingResult.append(line+" \n");
            }

            StringBuffer errorMsg = new StringBuffer();
            BufferedReader errorBuffer=new BufferedReader(new InputStreamReader(p.getErrorStream()));
            for (String errorline=errorBuffer.readLine(); errorline!=null; errorline=errorBuffer.readLine()){
                errorMsg.append(errorline);
            }
            Log.d(TAG,"Ping result: "+pingResult.toString());
            Log.d(TAG,"Error result: "+errorMsg.toString());

            // A reply from the next hop that the TTL ran out means that hop is reachable
            if (pingResult.toString().contains("Time to live exceeded")) {
                isSuccess=true;
                Log.d(TAG, "Ping success");
            }
            else {
                isSuccess=false;
                Log.d(TAG, "Ping fail");
            }
            pingBuffer.close();
            errorBuffer.close();
            p.destroy();
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Turns worker-thread results into UI changes on the main thread. Even codes mean a failure
     * and odd codes a success, paired per step: 0 and 1 device, 2 and 3 router, 4 and 5 modem, 6
     * and 7 internet.
     */
    class UpdateHandler extends Handler{
        public static final int DEVICE_WIFI_DISABLE = 0;
        public static final int DEVICE_WIFI_ENABLED = 1;
        public static final int PING_ROUTER_FAILED = 2;
        public static final int PING_ROUTER_SUCCESS = 3;
        public static final int PING_MODEM_FAILED = 4;
        public static final int PING_MODEM_SUCCESS = 5;
        public static final int PING_WAN_FAILED = 6;
        public static final int PING_WAN_SUCCESS = 7;


        /**
         * Every case first marks its row (hides the spinner, shows an ok or error icon). A success
         * then starts the next step's thread and shows that row's spinner. A failure, or the final
         * success, writes the verdict texts, fades them in, re-enables the button and stops the
         * spin.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_WIFI_DISABLE:
                    mDevicePB.setVisibility(View.GONE);
                    mDeviceResult.setImageResource(R.drawable.ic_network_diagnostic_error);
                    mDeviceResult.setVisibility(View.VISIBLE);

                    hideInstruction();
                    mResult.setText(R.string.network_diagnostic_result_suggest_device);
                    mSuggest.setText(R.string.network_diagnostic_sub_result_suggest_device);
                    showResult();
                    mButton.setEnabled(true);
                    animationProcess(false);
                    break;
                // The next thread is started before the next spinner is shown. This is harmless
                // because the worker's reply can only be handled after this method returns.
                case DEVICE_WIFI_ENABLED:
                    mDevicePB.setVisibility(View.GONE);
                    mDeviceResult.setImageResource(R.drawable.ic_network_diagnostic_ok);
                    mDeviceResult.setVisibility(View.VISIBLE);

                    Thread threadPingRouter = new Thread(mPingRouter);
                    threadPingRouter.start();
                    mRouterPB.setVisibility(View.VISIBLE);
                    break;
                // Router failure ends the run. The modem and internet rows stay hidden because
                // resetStatus hid them at the start.
                case PING_ROUTER_FAILED:
                    mRouterPB.setVisibility(View.GONE);
                    mRouterResult.setImageResource(R.drawable.ic_network_diagnostic_error);
                    mRouterResult.setVisibility(View.VISIBLE);

                    hideInstruction();
                    mResult.setText(R.string.network_diagnostic_result_suggest_router);
                    mSuggest.setText(R.string.network_diagnostic_sub_result_suggest_router);
                    showResult();
                    mButton.setEnabled(true);
                    animationProcess(false);
                    break;
                case PING_ROUTER_SUCCESS:
                    mRouterPB.setVisibility(View.GONE);
                    mRouterResult.setImageResource(R.drawable.ic_network_diagnostic_ok);
                    mRouterResult.setVisibility(View.VISIBLE);

                    Thread threadPingModem = new Thread(mPingModem);
                    threadPingModem.start();
                    mModemPB.setVisibility(View.VISIBLE);
                    break;
                case PING_MODEM_FAILED:
                    mModemPB.setVisibility(View.GONE);
                    mModemResult.setImageResource(R.drawable.ic_network_diagnostic_error);
                    mModemResult.setVisibility(View.VISIBLE);

                    hideInstruction();
                    mResult.setText(R.string.network_diagnostic_result_suggest_modem);
                    mSuggest.setText(R.string.network_diagnostic_sub_result_suggest_modem);
                    showResult();
                    mButton.setEnabled(true);
                    animationProcess(false);
                    break;
                case PING_MODEM_SUCCESS:
                    mModemPB.setVisibility(View.GONE);
                    mModemResult.setImageResource(R.drawable.ic_network_diagnostic_ok);
                    mModemResult.setVisibility(View.VISIBLE);

                    Thread threadPingWAN = new Thread(mPingWAN);
                    threadPingWAN.start();
                    mInternetPB.setVisibility(View.VISIBLE);
                    break;
                case PING_WAN_FAILED:
                    mInternetPB.setVisibility(View.GONE);
                    mInternetResult.setImageResource(R.drawable.ic_network_diagnostic_error);
                    mInternetResult.setVisibility(View.VISIBLE);

                    hideInstruction();
                    mResult.setText(R.string.network_diagnostic_result_suggest_internet);
                    mSuggest.setText(R.string.network_diagnostic_sub_result_suggest_internet);
                    showResult();
                    mButton.setEnabled(true);
                    animationProcess(false);
                    break;
                // Reached only when all four steps passed, so this is the only path that shows the
                // all-ok texts.
                case PING_WAN_SUCCESS:
                    mInternetPB.setVisibility(View.GONE);
                    mInternetResult.setImageResource(R.drawable.ic_network_diagnostic_ok);
                    mInternetResult.setVisibility(View.VISIBLE);

                    hideInstruction();
                    mResult.setText(R.string.network_diagnostic_result_suggest_all_ok);
                    mSuggest.setText(R.string.network_diagnostic_sub_result_suggest_all_ok);
                    showResult();
                    mButton.setEnabled(true);
                    animationProcess(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void hideInstruction(){
    }

    /**
     * Makes both texts visible and fades their alpha from the 0 left by resetStatus up to 1 over
     * FADE_DURATION.
     */
    private void showResult(){
        mResult.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mResult, View.ALPHA, 1.f)
                .setDuration(FADE_DURATION)
                .start();
        mSuggest.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mSuggest, View.ALPHA, 1.f)
                .setDuration(FADE_DURATION)
                .start();
    }
}
