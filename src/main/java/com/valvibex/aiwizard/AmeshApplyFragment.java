package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASAmeshScanResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Drives the AiMesh onboarding of the selected node. Each step is an ASCommit. updateUI handles
 * each finished commit once and starts the next one. The order is: device info, select,
 * onboarding, status polling, a 15 s wait, then topology polling until the node shows up or the
 * retries run out.
 */
public class AmeshApplyFragment extends Fragment {
    private static final String TAG = "AmeshApplyFragment";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    //AiHomeEngine data engine
    private AiHomeEngine dataEngine = null;
    //router query from dataEngine
    private ASDevice router = null;

    //content
    private ASAmeshScanResult scanResult = null;

    //handle the command run
    private ASCommit mGetInfoCommit = null;
    private ASCommit mGetTriggerCommit = null;
    private ASCommit mSelectCommit = null;
    private ASCommit mSetupCommit = null;
    private ASCommit mGetStatusCommit = null;
    private boolean mSetupCommitSuccess = false;
    private ASCommit mSleepCommit = null;
    private ASCommit mSignInCommit = null;
    private ASCommit mGetTopologyCommit = null;
    private ASCommit mSetLocationCommit = null;
    private ASCommit mGetProductImageCommit = null;
    private ASCommit mWifiConnectCommit = null;

    //views
    private TextView titleTextView = null;
    private ImageView productImageView = null;
    private ViewGroup progressLayout = null;
    private ViewGroup troubleLayout = null;
    private TextView progressTextView = null;
    private ProgressBar progressBar = null;
    private TextView percentageTextView = null;
    private TextView debugTextView = null;
    private CustomProgressBar customProgressBar = null;
    private ObjectAnimator customProgressBarAnimator = null;
    private int customProgressBarState = 0;
    private TextView problemTextView = null;
    private TextView reasonTextView = null;
    private TextView suggestionTextView = null;

    //timer
    private Handler timerHandler = null;
    private long timerInterval = 1000;
    private long timerCount = 0;

    private int currentGetInfoCount = 0;
    private int maxGetInfoCount = 20;
    private boolean needToUpdateStatus = false;

    private int currentGetTopologyCount = 0;
    private int maxGetTopologyCount = 80;

    private String uiAmeshOnboardingStartTime = "";
    private String uiAmeshOnboardingCurrentTime = "";
    private String uiAmeshOnboardingTimeout = "";

    private String currentSSID = "";
    private String currentBSSID = "";
    private int currentNetworkId = -1;

    private ArrayList<String> checkPointMessages = new ArrayList<>();
    private ArrayList<Long> checkPointTimes = new ArrayList<>();
    private long startAiMeshOnboardingTime = 0;

    public AmeshApplyFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AmeshApplyFragment newInstance(int sectionNumber) {
        AmeshApplyFragment fragment = new AmeshApplyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ameshapply, container, false);

        //dataEngine
        dataEngine = AiHomeEngine.getInstance();
        // These are read once. scanResult must be set before the product views below are filled.
        router = dataEngine.currentDevice;
        scanResult = router.ameshScanResult;

        // The captured wifiSsid, gatewayMac and networkId are the baseline that
        // NetworkUpdateEvent and the reconnect logic compare against.
        currentSSID = dataEngine.wifiSsid;
        currentBSSID = dataEngine.gatewayMac;
        currentNetworkId = dataEngine.networkId;
        ASLog.d(TAG, "currentSSID = " + currentSSID);
        ASLog.d(TAG, "currentBSSID = " + currentBSSID);
        ASLog.d(TAG, "currentNetworkId = " + currentNetworkId);

        //titleTextView label
        titleTextView = rootView.findViewById(R.id.title_textview);
        titleTextView.setText("");

        //produceName label
        TextView productNameTextView = rootView.findViewById(R.id.productname_textview);
        String productNameString = ASProductDatabase.getDisplayName(scanResult.productName, scanResult.edition);
        // The subtitle and description are each added on a new line only when non-empty.
        if (scanResult.subtitle.length() > 0) {
            productNameString += ("\n" + scanResult.subtitle);
        }
        if (scanResult.description.length() > 0) {
            productNameString += ("\n" + scanResult.description);
        }
        productNameTextView.setText(productNameString);

        //product image
        productImageView = rootView.findViewById(R.id.product_imageview);
        // Image lookup order: database icon, then the bitmap cached in commitsById under
        // productName + ".png", then a request. The view stays invisible until the request result
        // is handled in updateUI.
        Bitmap productBitmap = ASProductDatabase.getInstance().loadIconWithEdition(getContext(), scanResult.productName, scanResult.productId, scanResult.edition);
        if (productBitmap != null) {
            productImageView.setImageBitmap(productBitmap);
        } else {
            productBitmap = (Bitmap)dataEngine.commitsById.get(scanResult.productName + ".png");
            if (productBitmap != null) {
                productImageView.setImageBitmap(productBitmap);
            } else {
                try {
                    productImageView.setVisibility(View.INVISIBLE);
                    JSONObject parameters = new JSONObject();
                    parameters.put("productName", scanResult.productName);
                    mGetProductImageCommit = dataEngine.requestProductImage(parameters);
                } catch (Exception e) {
                    productImageView.setImageResource(R.drawable.icon_product_default);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        //layout
        progressLayout = rootView.findViewById(R.id.progress_layout);
        troubleLayout = rootView.findViewById(R.id.title_layout);
        progressTextView = progressLayout.findViewById(R.id.progress_textview);
        progressBar = progressLayout.findViewById(R.id.progressbar);
        percentageTextView = progressLayout.findViewById(R.id.percentage_textview);
        customProgressBar = progressLayout.findViewById(R.id.custom_progressbar);

        progressBar.setVisibility(View.GONE);
        percentageTextView.setVisibility(View.GONE);
        customProgressBar.setVisibility(View.VISIBLE);

        debugTextView = rootView.findViewById(R.id.debug_textview);
        // The debug line is shown only when dataEngine.accountReady is set.
        if (dataEngine.accountReady) {
            debugTextView.setVisibility(View.VISIBLE);
        } else {
            debugTextView.setVisibility(View.GONE);
        }

        ViewGroup postureLayout = rootView.findViewById(R.id.container_posture);
        ViewGroup speedLayout = rootView.findViewById(R.id.container_speed);
        ViewGroup structureLayout = rootView.findViewById(R.id.container_structure);
        ViewGroup finalLayout = rootView.findViewById(R.id.container_final);

        TextView indexTextView1 = postureLayout.findViewById(R.id.index_textview);
        TextView problemTextView1 = postureLayout.findViewById(R.id.problem_textview);
        indexTextView1.setText(getString(R.string.ai_wizard_ameshapply_description_001));
        problemTextView1.setText(getString(R.string.ai_wizard_ameshapply_label_001));

        TextView indexTextView2 = speedLayout.findViewById(R.id.index_textview);
        TextView problemTextView2 = speedLayout.findViewById(R.id.problem_textview);
        indexTextView2.setText(getString(R.string.ai_wizard_ameshapply_description_003));
        problemTextView2.setText(getString(R.string.ai_wizard_ameshapply_label_003));

        TextView indexTextView3 = structureLayout.findViewById(R.id.index_textview);
        TextView problemTextView3 = structureLayout.findViewById(R.id.problem_textview);
        indexTextView3.setText(getString(R.string.ai_wizard_ameshapply_description_002));
        problemTextView3.setText(getString(R.string.ai_wizard_ameshapply_label_002));

        TextView indexTextView4 = finalLayout.findViewById(R.id.index_textview);
        TextView problemTextView4 = finalLayout.findViewById(R.id.problem_textview);
        indexTextView4.setText(getString(R.string.ai_wizard_ameshapply_description_004));
        problemTextView4.setText(getString(R.string.ai_wizard_ameshapply_label_004));


        //button
        final Button nextButton = rootView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickButton();
            }
        });

        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
            }
        });

        // hide the next button while the visible layout shrinks, e.g. when the soft keyboard is shown
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // This skips layout passes before the views have a height, which would
                        // otherwise divide by zero.
                        if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
                            return;
                        }
                        // A ratio below 0.7 hides the button. For example, a 1200 px view in a
                        // 2000 px root gives 0.6.
                        final float estimatedKeyboardHeight = (float) rootView.getHeight() / rootView.getRootView().getHeight();
                        if (estimatedKeyboardHeight < 0.7f) {
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // The problem, reason and suggestion fields point at the text views of the speed,
        // structure and final rows.
        problemTextView = problemTextView2;
        reasonTextView = problemTextView3;
        suggestionTextView = problemTextView4;

        // This must come after every view field is assigned, because clickButton uses
        // progressLayout, the bars and the text views.
        clickButton();
        return rootView;
    }



    public void timerPowerOff() {
        if (timerHandler == null) {
            return ;
        }
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;

        return ;
    }


    public void timerPowerOn() {
        // The guard prevents a second post, which would double the tick rate.
        if (timerHandler != null) {
            return;
        }
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
    }


    public void timerUpdate() {
        // The timer ticks every 1000 ms, so a status poll is started at most every third tick,
        // about every 3 s. A poll is skipped while the previous one is unfinished (state below 2).
        if ((timerCount % 3 == 0) && (needToUpdateStatus)) {
            if (mGetStatusCommit == null || mGetStatusCommit.state >= 2) {
                mGetStatusCommit = router.doGetDeviceInfo();
            }
        }
    }


    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before updating, so the 1 s cadence continues until
            // timerPowerOff removes it.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        dataEngine.addCallback(callback);
        timerPowerOn();

        // restart the topology polling if it was interrupted
        if (scanResult != null && scanResult.obResult == "2") {
            // A topology query is resent only when both the sleep and the last topology query have
            // finished. It is counted against maxGetTopologyCount.
            if (mSleepCommit != null && mSleepCommit.state >= 2) {
                if (mGetTopologyCommit != null && mGetTopologyCommit.state >= 2) {
                    mSetupCommit.state = 3;
                    mGetTopologyCommit.state = 3;
                    mGetTopologyCommit = router.getTopology();
                    currentGetTopologyCount++;
                }
            }
        }
    }


    @Override
    public void onPause() {
        // While paused, the timer is stopped and the callback removed, so no commits are polled or
        // handled.
        timerPowerOff();
        dataEngine.removeCallback(callback);
        super.onPause();
    }


     // update ui when data changed
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        public boolean updateUI(long now) {
            ASCommit commit = (ASCommit) dataEngine.actionCommits.get(AiHomeEngine.Action.NetworkUpdateEvent);
            // State 2 is moved to 3 so the same finished commit is handled only once. The same
            // pattern is used for every commit below.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                ASLog.d(TAG, "updateUI NetworkUpdateEvent");

                // This block runs only while dataEngine.channelWidth is 1. Line 437 sets it to 2,
                // so later NetworkUpdateEvents do not start another login.
                if (dataEngine.channelWidth == 1) {
                    // the network only counts when it is still the Wi-Fi this page started on
                    boolean networkCheck = true;
                    if (dataEngine.networkIsWifi) {
                        String errorString2 = dataEngine.wifiSsid;
                        if ((errorString2.equalsIgnoreCase(currentSSID) == false)) {

                        } else if (dataEngine.networkId != currentNetworkId) {

                        } else {
                            networkCheck = false;
                        }
                    }

                    if (networkCheck) {
                        ASLog.d(TAG, "updateUI NetworkUpdateEvent Skip");
                        ASLog.d(TAG, "updateUI NetworkUpdateEvent Skip networkIsWiFi = " + dataEngine.networkIsWifi);
                        ASLog.d(TAG, "updateUI NetworkUpdateEvent Skip networkRouterSSID = " + dataEngine.wifiSsid);
                        ASLog.d(TAG, "updateUI NetworkUpdateEvent Skip networkRouterBSSID = " + dataEngine.gatewayMac);
                        ASLog.d(TAG, "updateUI NetworkUpdateEvent Skip networkRouterNetworkId = " + dataEngine.networkId);
                        // connect back to the CAP Wi-Fi unless a connect command is still running
                        if (mWifiConnectCommit == null || mWifiConnectCommit.state >= 2) {
                            try {
                                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                                checkPointTimes.add(t);
                                checkPointMessages.add("Try to connect CAP Wi-Fi");

                                ASLog.d(TAG, "updateUI NetworkUpdateEvent wifiConnect " + currentSSID + " " + currentBSSID + " " + currentNetworkId);
                                JSONObject wifiConnectParameters = new JSONObject();
                                wifiConnectParameters.put("wifiSSID", currentSSID);
                                wifiConnectParameters.put("wifiConnectTimeout", "30");
                                wifiConnectParameters.put("wifiNetworkId", String.valueOf(currentNetworkId));
                                // Waits 2000 ms before asking the engine to join the network that
                                // was captured at start. The timeout and network id are passed as
                                // strings.
                                dataEngine.sleepWorker(2000);
                                mWifiConnectCommit = dataEngine.connectWifi(wifiConnectParameters);
                            } catch (Exception e) {

                            }
                        } else {ASLog.d(TAG, "WifiConnect is running");}
                        return true;
                    }
                    dataEngine.channelWidth = 2;
                    ASLog.d(TAG, "updateUI NetworkUpdateEvent Go");
                    ASLog.d(TAG, "updateUI NetworkUpdateEvent Go networkIsWiFi = " + dataEngine.networkIsWifi);
                    ASLog.d(TAG, "updateUI NetworkUpdateEvent Go networkRouterSSID = " + dataEngine.wifiSsid);
                    ASLog.d(TAG, "updateUI NetworkUpdateEvent Go networkRouterBSSID = " + dataEngine.gatewayMac);
                    ASLog.d(TAG, "updateUI NetworkUpdateEvent Go networkRouterNetworkId = " + dataEngine.networkId);

                    tryToLoginCap();
                }
            }

            // loop to get device info for current device
            if (mGetInfoCommit != null && mGetInfoCommit.state == 2) {
                mGetInfoCommit.state = 3;

                if (mGetInfoCommit.result == 1) {
                    try {

                        if (router.onboardingStatus == "1") {

                            ASLog.d(TAG, "mGetInfoCommit OB is OFF and trigger searching");

                            // trigger searching
                            mGetTriggerCommit = router.doAmeshTriggerSearch();
                            // restart to get device information
                            // 3 second for searching devices
                            router.doSleep(3000);
                            // get device information
                            mGetInfoCommit = router.doGetDeviceInfo();
                            currentGetInfoCount++;
                            return true;

                        } else if (router.onboardingStatus == "2") {

                            ArrayList<ASAmeshScanResult> devices = new ArrayList<>();
                            devices.addAll(dataEngine.currentDevice.ameshScanResults);

                            boolean existed = false;
                            for (int i = 0; i < devices.size(); i++) {
                                ASAmeshScanResult ameshScanResult = (ASAmeshScanResult) devices.get(i);

                                // check if current mesh node MAC is in the scan results
                                if (scanResult.macAddress.equalsIgnoreCase(ameshScanResult.macAddress)) {
                                    scanResult.rssi = ameshScanResult.rssi;
                                    scanResult.band = ameshScanResult.band;
                                    scanResult.obPath = ameshScanResult.obPath;
                                    existed = true;
                                    break;
                                }
                            }

                            if (existed == true) {

                                ASLog.d(TAG, "mGetInfoCommit RE is ready");

                                //select command
                                JSONObject allParameter = new JSONObject();
                                allParameter.put("enable", 1);
                                allParameter.put("new_re_mac", router.ameshScanResult.macAddress);
                                allParameter.put("ob_path", router.ameshScanResult.obPath);

                                // Order matters: select the node, wait 2 s, then start onboarding.
                                // mSetupCommit must exist before the status and timeout handling,
                                // which reads its startedAt.
                                mSelectCommit = router.doAmeshSelect(allParameter);

                                router.doSleep(2000);

                                // start onboarding RE
                                mSetupCommit = router.doAmeshOnboarding(null);

                                // log
                                startAiMeshOnboardingTime = System.currentTimeMillis();
                                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                                checkPointTimes.add(t);
                                checkPointMessages.add("Start AiMesh Onboarding");

                                return true;

                            } else {

                                // At most 20 retries, 3 s apart, about 60 s in all. Only this
                                // branch compares currentGetInfoCount with maxGetInfoCount.
                                if (currentGetInfoCount < maxGetInfoCount) {

                                    ASLog.d(TAG, "mGetInfoCommit RE is not existed... waiting...");

                                    // restart to get device information
                                    router.doSleep(3000);
                                    mGetInfoCommit = router.doGetDeviceInfo();
                                    currentGetInfoCount++;
                                    return true;

                                } else {

                                    ASLog.d(TAG, "mGetInfoCommit fail");

                                    // stop flow
                                    goNext();
                                    return false;
                                }
                            }
                        } else if (router.onboardingStatus == "3") {

                            ASLog.d(TAG, "mGetInfoCommit OB " + router.onboardingStatus);

                            // restart to get device information
                            router.doSleep(3000);
                            // device info for getting mesh info
                            mGetInfoCommit = router.doGetDeviceInfo();
                            currentGetInfoCount++;
                            return true;

                        } else if (router.onboardingStatus == "4") {

                            ASLog.d(TAG, "mGetInfoCommit OB " + router.onboardingStatus);

                            //AI wizard stop here
                            if (mSetupCommit == null) {

                                ASLog.d(TAG, "mGetInfoCommit fail");

                                //stop flow
                                goNext();
                                return false;
                            }
                        } else {

                            ASLog.d(TAG, "mGetInfoCommit OB " + router.onboardingStatus);

                            // restart to get device information
                            router.doSleep(3000);
                            // device info for getting mesh info
                            mGetInfoCommit = router.doGetDeviceInfo();
                            currentGetInfoCount++;
                            return true;
                        }
                    } catch (Exception e) {

                        ASLog.d(TAG, "mGetInfoCommit exception");
                    }
                } else {

                    ASLog.d(TAG, "mGetInfoCommit fail");

                    // restart to get device information
                    router.doSleep(3000);
                    // device info for getting mesh info
                    mGetInfoCommit = router.doGetDeviceInfo();
                    currentGetInfoCount++;
                    return true;
                }
            }


            if (mGetTriggerCommit != null && mGetTriggerCommit.state == 2) {
                mGetTriggerCommit.state = 3;
            }

            if (mSelectCommit != null && mSelectCommit.state == 2) {
                mSelectCommit.state = 3;
            }

            if (mSetupCommit != null && mSetupCommit.state == 2) {
                mSetupCommit.state = 3;

                // On success, status is polled once right away after 500 ms. needToUpdateStatus
                // then lets timerUpdate keep polling.
                if (mSetupCommit.result == 1) {

                    router.doSleep(500);
                    // get Status for device
                    mGetStatusCommit = router.doGetDeviceInfo();

                    // trigger getting device status
                    mSetupCommitSuccess = true;
                    needToUpdateStatus = true;

                    ASLog.d(TAG, "mSetupCommit success");

                } else {

                    mSetupCommitSuccess = false;

                    ASLog.d(TAG, "mSetupCommit fail");

                    // stop flow
                    goNext();
                    return false;
                }
            }

            if (mGetStatusCommit != null && mGetStatusCommit.state == 2) {
                mGetStatusCommit.state = 3;

                if (mSetupCommitSuccess == true) {
                    // The node the router reports as onboarding must be the selected node (MACs
                    // compared ignoring case). On a mismatch the flow stops.
                    if (scanResult.macAddress.equalsIgnoreCase(router.onboardingReMac) == false) {

                        needToUpdateStatus = false;

                        // toast
                        Toast.makeText(getActivity(), R.string.ai_wizard_ameshapply_error, Toast.LENGTH_SHORT).show();

                        ASLog.d(TAG, "mGetStatusCommit RE mac not equal");

                        //stop flow
                        goNext();
                        return false;
                    }

                    if (scanResult.obStatus == "4" && (router.onboardingStatus == "1")) {

                        if (router.onboardingResult == "0" || router.onboardingResult == "1") {

                            needToUpdateStatus = false;

                            // toast
                            Toast.makeText(getActivity(), R.string.ai_wizard_ameshapply_error, Toast.LENGTH_SHORT).show();

                            ASLog.d(TAG, "mGetStatusCommit process is stopped");

                            //stop flow
                            goNext();
                            return false;
                        }
                    }

                    // Each field keeps its last non-empty value from the router, so a poll that
                    // returns empty strings does not blank the progress data.
                    uiAmeshOnboardingStartTime = router.onboardingStartTime.length() > 0 ? router.onboardingStartTime : uiAmeshOnboardingStartTime;
                    uiAmeshOnboardingCurrentTime = router.onboardingCurrentTime.length() > 0 ? router.onboardingCurrentTime : uiAmeshOnboardingCurrentTime;
                    uiAmeshOnboardingTimeout = router.onboardingTimeout.length() > 0 ? router.onboardingTimeout : uiAmeshOnboardingTimeout;

                    String oldValue = scanResult.obResult;

                    //mesh node info
                    scanResult.obStatus = router.onboardingStatus;
                    scanResult.obResult = router.onboardingResult;
                    scanResult.obReasonCode = router.onboardingReasonCode;
                    scanResult.obReason = router.onboardingReason;
                    scanResult.obReInfo = router.onboardingReInfo;

                    // startedAt is in ms, so both sides are whole seconds. The flow aborts once
                    // more than 660 s (600 + 60) have passed since onboarding started.
                    long setupStartTime = mSetupCommit.startedAt / 1000;
                    long currentAiMeshOnboardingTime = System.currentTimeMillis() / 1000;

                    //timeout if onboarding time is over 11 min
                    if (currentAiMeshOnboardingTime - setupStartTime > (600 + 60)) {

                        needToUpdateStatus = false;

                        // toast
                        Toast.makeText(getActivity(), R.string.ai_wizard_ameshapply_error, Toast.LENGTH_SHORT).show();

                        ASLog.d(TAG, "mGetStatusCommit timeout");

                        //stop flow
                        goNext();
                        return false;
                    }

                    // Defaults: local start and now, with a 600 s timeout. They are used when the
                    // router's values cannot be parsed.
                    long uiStartTime = setupStartTime;
                    long uiCurrentTime = currentAiMeshOnboardingTime;
                    long uiTimeout = 600; // default 10 mins

                    try {
                        if (uiAmeshOnboardingStartTime.length() >= 0) {
                            // All three values are parsed before any of them is assigned. If any
                            // parse fails, the exception leaves all three defaults in place rather
                            // than a mix.
                            long parsedStartTime = Long.parseLong(uiAmeshOnboardingStartTime);
                            long parsedCurrentTime = Long.parseLong(uiAmeshOnboardingCurrentTime);
                            long parsedTimeout = Long.parseLong(uiAmeshOnboardingTimeout);
                            // A timeout of zero or below falls back to 600, which also keeps the
                            // division at line 719 from dividing by zero.
                            uiTimeout = parsedTimeout > 0 ? parsedTimeout : 600;
                            uiStartTime = parsedStartTime;
                            uiCurrentTime = parsedCurrentTime;
                        }
                    } catch (Exception e) {
                    }


                    // Elapsed time is clamped to 0..uiTimeout. For example, -5 gives 0, and 700
                    // with a 600 s timeout gives 600.
                    long uiElapsed = uiCurrentTime - uiStartTime;
                    long uiPass;
                    if (uiElapsed < 0) {
                        uiPass = 0;
                    } else if (uiElapsed > uiTimeout) {
                        uiPass = uiTimeout;
                    } else {
                        uiPass = uiElapsed;
                    }

                    //update process bar and percentage
                    progressBar.setMax((int) uiTimeout * 10);
                    progressBar.setProgress((int) uiPass * 10);

                    long percentage = (uiPass * 100) / uiTimeout;
                    String percentageString = percentage + "%";
                    percentageTextView.setText(percentageString);

                    ASLog.d(TAG, "mGetStatusCommit percentage " + percentageString);

                    updateDebugTextView(percentageString);

                    if (mGetStatusCommit.result == 1) {

                        if (scanResult.obResult == "1") {

                        } else if (scanResult.obResult == "2") {

                            //dwb - simple
                            // tracking checkpoint
                            long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                            checkPointTimes.add(t);
                            checkPointMessages.add("Success(2)");

                            needToUpdateStatus = false;

                            // Fills the bar from its current value to the max over 14 s, just
                            // inside the 15 s sleep started at line 761.
                            int[] progressBarAni = new int[2];
                            progressBarAni[0] = progressBar.getProgress();
                            progressBarAni[1] = progressBar.getMax();
                            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBarAni);
                            animation.setDuration(14 * 1000);
                            animation.start();

                            //custom bar move 2 -> 3
                            if (customProgressBarState < 3) {
                                customProgressBarState = 3;
                                customProgressBarAnimator.cancel();
                                customProgressBarAnimator = null;
                                customProgressBarAnimator = ObjectAnimator.ofInt(customProgressBar, "progress", new int[]{667, 999}).setDuration(180000); // 3mins
                                customProgressBarAnimator.setInterpolator(new LinearInterpolator());
                                customProgressBarAnimator.start();
                            }

                            titleTextView.setText(R.string.ai_wizard_ameshapply_step_551);
                            progressTextView.setText(R.string.ai_wizard_ameshapply_step_552);
                            percentageTextView.setText(R.string.ai_wizard_ameshapply_step_553);
                            mSleepCommit = router.doSleep(15 * 1000);

                            ASLog.d(TAG, "Wait 15 seconds... CAP may need to restart wifi for dwb.");

                            return true;

                        } else if (scanResult.obResult == "3") {

                            //dwb - connect wifi now
                            if (oldValue.equalsIgnoreCase(scanResult.obResult) == false) {
                                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                                checkPointTimes.add(t);
                                checkPointMessages.add("WPS Success(3)");
                            }

                            titleTextView.setText(R.string.ai_wizard_ameshapply_step_441);

                            //remaining minutes
                            String originString = getString(R.string.ai_wizard_ameshapply_step_442);
                            String replacedString = originString;
                            // Remaining time is rounded up to whole minutes. With a 600 s timeout
                            // and 130 s elapsed, (470 + 59) / 60 = 8. A result of zero or less
                            // shows "1".
                            long mins = (uiTimeout - uiElapsed + 59) / 60; // round up
                            if (mins > 0) {
                                replacedString = originString.replace("%@", String.valueOf(mins));
                            } else {
                                replacedString = originString.replace("%@", "1");
                            }

                            progressTextView.setText(replacedString);

                            //custom bar move 1 -> 2
                            if (customProgressBarState < 2) {
                                customProgressBarState = 2;
                                customProgressBarAnimator.cancel();
                                customProgressBarAnimator = null;
                                customProgressBarAnimator = ObjectAnimator.ofInt(customProgressBar, "progress", new int[]{334, 666}).setDuration(180000); // 3mins
                                customProgressBarAnimator.setInterpolator(new LinearInterpolator());
                                customProgressBarAnimator.start();
                            }

                        } else if (scanResult.obResult == "4") {

                            //wps fail
                            if (oldValue.equalsIgnoreCase(scanResult.obResult) == false) {
                                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                                checkPointTimes.add(t);
                                checkPointMessages.add("WPS Fail(4)");
                            }

                            needToUpdateStatus = false;

                            ASLog.d(TAG, "2132019819 (WPS)");

                            goNext();
                            return false;
                        } else if (scanResult.obResult == "5") {

                            //terminate
                            if (oldValue.equalsIgnoreCase(scanResult.obResult) == false) {
                                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                                checkPointTimes.add(t);
                                checkPointMessages.add("Terminate(5)");
                            }

                            needToUpdateStatus = false;

                            ASLog.d(TAG, "2132019819 (Terminate)");

                            goNext();
                            return false;
                        }
                    } else {

                        //status command disconnect case
                        if (mGetStatusCommit.result == -1001) {

                            ASLog.d(TAG, "mGetStatusCommit disconnect " + mGetStatusCommit.result);

                            ASLog.d(TAG, "mGetStatusCommit disconnect networkIsWiFi = " + dataEngine.networkIsWifi);
                            ASLog.d(TAG, "mGetStatusCommit disconnect networkRouterSSID = " + dataEngine.wifiSsid);
                            ASLog.d(TAG, "mGetStatusCommit disconnect networkRouterBSSID = " + dataEngine.gatewayMac);
                            ASLog.d(TAG, "mGetStatusCommit disconnect networkRouterNetworkId = " + dataEngine.networkId);

                            if (dataEngine.networkIsWifi && dataEngine.networkId == currentNetworkId) {
                                tryToLoginCap();
                            }
                        } else {

                            //status command fail
                            ASLog.d(TAG, "mGetStatusCommit fail " + mGetStatusCommit.result);

                            ASLog.d(TAG, "mGetStatusCommit fail networkIsWiFi = " + dataEngine.networkIsWifi);
                            ASLog.d(TAG, "mGetStatusCommit fail networkRouterSSID = " + dataEngine.wifiSsid);
                            ASLog.d(TAG, "mGetStatusCommit fail networkRouterBSSID = " + dataEngine.gatewayMac);
                            ASLog.d(TAG, "mGetStatusCommit fail networkRouterNetworkId = " + dataEngine.networkId);

                            // Status failures are tolerated until router.commitFailCount exceeds
                            // 5. After that the flow stops.
                            if (router.commitFailCount > 5) {
                                needToUpdateStatus = false;

                                //stop flow
                                goNext();
                                return false;
                            }
                        }
                    }
                }
            }

            // A finished sleep always starts the next topology query. This covers both the 15 s
            // wait after success and the 3 s retry waits.
            if (mSleepCommit != null && mSleepCommit.state == 2) {
                mSleepCommit.state = 3;

                // On the first topology query the bar is reset to 0 of 1000. Each retry then
                // animates it toward count/80 of the max.
                if (currentGetTopologyCount == 0) {
                    progressBar.setProgress(0);
                    progressBar.setMax(1000);
                }

                // get mesh node topology
                mGetTopologyCommit = router.getTopology();

                currentGetTopologyCount++;

                ASLog.d(TAG, "currentGetTopologyCount " + currentGetTopologyCount);

                return true;
            }

            if (mGetTopologyCommit != null && mGetTopologyCommit.state == 2) {
                mGetTopologyCommit.state = 3;

                boolean topologyFailed = false;
                if (mGetTopologyCommit.result != 1) {

                    // At most 80 topology queries, 3 s apart, about 4 min in all.
                    if (currentGetTopologyCount < maxGetTopologyCount) {

                        if (mGetTopologyCommit.result == -1001 && dataEngine.networkIsWifi && dataEngine.networkId == currentNetworkId) {
                            tryToLoginCap();
                        }

                        int[] progressBarAni = new int[2];
                        progressBarAni[0] = progressBar.getProgress();
                        // The multiply comes before the divide so integer division does not
                        // truncate to 0. For example, 1000 * 20 / 80 = 250.
                        progressBarAni[1] = progressBar.getMax() * currentGetTopologyCount / maxGetTopologyCount;
                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBarAni);
                        animation.setDuration(3000);
                        animation.start();

                        // restart to get mesh node topology
                        mSleepCommit = router.doSleep(3000);

                        return true;
                    }

                    ASLog.d(TAG, "mGetTopologyCommit.commitResult " + mGetTopologyCommit.result);

                    topologyFailed = true;
                }

                boolean reIsExisted = false;
                boolean capReconnectRe = false;

                // The loop stops at the first matching node that is available. A node that is
                // listed but offline leaves reIsExisted true and capReconnectRe false.
                for (int i = 0; i < router.meshNodes.size(); i++) {
                    ASDevice device = router.meshNodes.get(i);

                    // check if RE is existed
                    if (device.macAddress.equalsIgnoreCase(scanResult.macAddress)) {
                        ASLog.d(TAG, "mGetTopologyCommit re is existed");
                        reIsExisted = true;
                        // check if RE is connected
                        boolean isCapWirederforRemoteConnection = router.wiredBackhaul && (!router.connectionType.equals("Local"));
                        if (isCapWirederforRemoteConnection) {
                            Log.d(TAG, "AmeshApplyFragment: Cap is wired router and it is using remote connection, so we don't need to check RE's connection status");
                        }
                        boolean isReAvailable = isCapWirederforRemoteConnection ? true : device.isOnline;
                        if (isReAvailable) {
                            ASLog.d(TAG, "mGetTopologyCommit re is connected");

                            capReconnectRe = true;

                            // tracking checkpoint
                            long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                            checkPointTimes.add(t);
                            checkPointMessages.add("RE is connected");
                            break;
                        }
                    }
                }

                if (reIsExisted == false) {

                    ASLog.d(TAG, "mGetTopologyCommit re is not existed currently");

                    // re is not existed currently
                    if (currentGetTopologyCount < maxGetTopologyCount) {

                        int[] progressBarAni = new int[2];
                        progressBarAni[0] = progressBar.getProgress();
                        progressBarAni[1] = progressBar.getMax() * currentGetTopologyCount / maxGetTopologyCount;
                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBarAni);
                        animation.setDuration(3000);
                        animation.start();

                        // restart to get mesh node topology
                        mSleepCommit = router.doSleep(3000);

                        return true;
                    }

                    topologyFailed = true;
                }



                // Location is sent only while mSetLocationCommit is null. A failed send resets it
                // to null at line 1038, so the next topology result sends it again.
                if (mSetLocationCommit == null) {
                    try {
                        // tracking checkpoint
                        long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                        checkPointTimes.add(t);
                        checkPointMessages.add("Set location");

                        JSONObject allParameter = new JSONObject();
                        allParameter.put("location", scanResult.location);
                        allParameter.put("mac", scanResult.macAddress);
                        mSetLocationCommit = router.setNodeLocation(allParameter);
                    } catch (Exception e) {

                    }
                }

                // Available node: finish. Otherwise finish only if topology failed or the retries
                // are used up. In every other case, fall through and poll again.
                if (capReconnectRe) {

                    // stop flow
                    goNext();
                    return true;

                } else {

                    boolean noNeedToWaitRe = topologyFailed;
                    if (currentGetTopologyCount >= maxGetTopologyCount) {
                        noNeedToWaitRe = true;
                    }

                    if (noNeedToWaitRe) { //either the topology failed or over timeout
                        // For a mesh router, setupIncomplete is set only when the node never
                        // appeared. For any other router, a give-up always sets it.
                        if (router.isAiMeshRouter) {
                            if (reIsExisted == false) {
                                scanResult.setupIncomplete = true;
                            }
                        } else {
                            scanResult.setupIncomplete = true;
                        }

                        // stop flow
                        goNext();
                        return true;
                    }
                }

                int[] progressBarAni = new int[2];
                progressBarAni[0] = progressBar.getProgress();
                progressBarAni[1] = progressBar.getMax() * currentGetTopologyCount / maxGetTopologyCount;
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBarAni);
                animation.setDuration(3000);
                animation.start();

                // restart to get mesh node topology
                mSleepCommit = router.doSleep(3000);

                return true;
            }

            if (mSetLocationCommit != null && mSetLocationCommit.state == 2) {
                mSetLocationCommit.state = 3;

                if (mSetLocationCommit.result == 1) {

                } else {

                    ASLog.d(TAG, "mSetLocationCommit.commitResult " + mSetLocationCommit.result);

                    // ignore the error
                    mSetLocationCommit = null;
                    return true;
                }

                ASLog.d(TAG, "mSetLocationCommit location " + scanResult.location);
                ASLog.d(TAG, "mSetLocationCommit.commitResult " + mSetLocationCommit.result);

                // tracking checkpoint
                long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                checkPointTimes.add(t);
                checkPointMessages.add("Set location success");
                return true;
            }

            // The image was requested in onCreateView when neither the database nor commitsById
            // had one. Any failure shows the default icon.
            if (mGetProductImageCommit != null && mGetProductImageCommit.state == 2) {
                mGetProductImageCommit.state = 3;
                if (mGetProductImageCommit.result == 1) {
                    Bitmap bitmap = (Bitmap) dataEngine.commitsById.get(scanResult.productName + ".png");
                    if (bitmap != null) {
                        productImageView.setImageBitmap(bitmap);
                        productImageView.setVisibility(View.VISIBLE);
                    } else    {
                        productImageView.setImageResource(R.drawable.icon_product_default);
                        productImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    productImageView.setImageResource(R.drawable.icon_product_default);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }

            // Resetting to null lets the next skipped NetworkUpdateEvent start a new connect
            // attempt. On success the CAP login is retried.
            if (mWifiConnectCommit != null && mWifiConnectCommit.state >= 2) {
                mWifiConnectCommit.state = 3;

                if (mWifiConnectCommit.result == 1) {

                    ASLog.d(TAG, "mWifiConnectCommit wifiConnect success");

                    // tracking checkpoint
                    long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
                    checkPointTimes.add(t);
                    checkPointMessages.add("Connect CAP Wi-Fi success");

                    tryToLoginCap();

                } else {

                    ASLog.d(TAG, "mWifiConnectCommit wifiConnect fail");
                }

                mWifiConnectCommit = null;

            }

            return true;
        }
    };


    /**
     * Starts the flow: one device-info query, progress reset, and stage 1 of the custom bar. The
     * toolbar stays hidden until goNext.
     */
    public void clickButton() {

        ASLog.d(TAG, "clickButton");

        progressLayout.setVisibility(View.VISIBLE);
        troubleLayout.setVisibility(View.GONE);

        // device info for getting mesh info
        mGetInfoCommit = dataEngine.currentDevice.doGetDeviceInfo();
        // Counts this first query against maxGetInfoCount.
        currentGetInfoCount++;

        progressBar.setProgress(0);

        customProgressBar.setMax(1000);
        customProgressBar.setProgress(0);
        customProgressBarState = 0;
        customProgressBarState = 1;
        customProgressBarAnimator = ObjectAnimator.ofInt(customProgressBar, "progress", new int[]{1, 333}).setDuration(120000); // 2min
        customProgressBarAnimator.setInterpolator(new LinearInterpolator());
        customProgressBarAnimator.start();

        titleTextView.setText(R.string.ai_wizard_ameshapply_step_211);
        progressTextView.setText(getString(R.string.ai_wizard_ameshapply_step_212) + "...");
        percentageTextView.setText(R.string.ai_wizard_ameshapply_step_553);

        AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity) getActivity();
        if (activity != null) {
            activity.setToolbarVisibility(View.INVISIBLE);
        }
    }

    public void goNext() {
        ASLog.d(TAG, "goNext");

        // The report prints each checkpoint in whole seconds. For example, 12500 ms prints as 12s.
        long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
        checkPointTimes.add(t);
        checkPointMessages.add("Finish AiMesh Onboarding");

        ASLog.d(TAG, "===== AiMesh Onboarding Report");
        for (int i = 0; i < checkPointTimes.size(); i++) {
            long checkPointTime = checkPointTimes.get(i);
            String checkPointMessage = checkPointMessages.get(i);
            ASLog.d(TAG, "===== check point " + (checkPointTime/1000) + "s, " + checkPointMessage);
        }

        // Restores the toolbar hidden by clickButton, then moves the activity on. Every stop path
        // in updateUI ends here.
        AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity) getActivity();
        if (activity != null) {
            activity.setToolbarVisibility(View.VISIBLE);
            activity.clickNextButton(null);
        }
    }

    /**
     * The only case that skips a new sign-in is an existing SignIn commit in state 0. Each attempt
     * is recorded as a checkpoint.
     */
    public boolean tryToLoginCap() {

        ASCommit commit = (ASCommit) dataEngine.currentDevice.actionCommits.get(ASDevice.Action.SignIn);
        if (commit == null || commit.state >= 2) {
            mSignInCommit = dataEngine.currentDevice.doSignIn();

            // tracking checkpoint
            long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
            checkPointTimes.add(t);
            checkPointMessages.add("Try to login CAP");

        } else if (commit.state == 0) {
            // do nothing
        } else {
            mSignInCommit = dataEngine.currentDevice.doSignIn();

            // tracking checkpoint
            long t = System.currentTimeMillis() - startAiMeshOnboardingTime;
            checkPointTimes.add(t);
            checkPointMessages.add("Try to login CAP");
        }

        return true;
    }

    /**
     * Format: percentage, then obStatus, obResult, obReason and obReasonCode separated by commas.
     */
    public void updateDebugTextView(String percentageString) {

        String debugString = percentageString;
        debugString += " " + scanResult.obStatus;
        debugString += ("," + scanResult.obResult);
        debugString += ("," + scanResult.obReason);
        debugString += ("," + scanResult.obReasonCode);

        debugTextView.setText(debugString);

        ASLog.d(TAG, "updateDebugTextView " + debugString);
    }
}
