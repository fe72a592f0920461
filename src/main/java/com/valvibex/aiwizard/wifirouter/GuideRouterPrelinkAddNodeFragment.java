/*
 * Runs a setup-wizard page that waits for one or two bundled mesh nodes to join the main router,
 * then offers to move on to the final page. onViewCreated reads the current setup profile to get
 * the node count and builds the router row, the node rows and three step rows. onResume registers
 * an engine callback and queues a sign-in. The callback polls queued commits and moves three
 * integer state ladders forward: the router first, then node 1, then node 2. refreshUI draws those
 * states and also advances some of them, so the two must run in turn for progress to continue.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.device.PortStatusData;
import com.teltario.aihome.util.ErrorHandleUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONObject;

public class GuideRouterPrelinkAddNodeFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number that onCreate reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private WiFiRouterMainActivity mActivity;

    /**
     * The engine and router are only set in onViewCreated; onResume and onPause use them, which
     * relies on the view being created before the fragment resumes.
     */
    private AiHomeEngine mDataEngine = null;
    private ASDevice mRouter = null;
    /**
     * The first and second mesh nodes are picked lazily from mRouter.nodeList once topology
     * results show them. They stay fixed after the first pick.
     */
    private ASDevice node1 = null;
    private ASDevice node2 = null;
    /**
     * Handles for queued engine work. The callback checks each non-null handle for completion and
     * marks it handled so each result is processed once.
     */
    private ASCommit mWaitCommit;
    private ASCommit mSignInCommit = null;
    private ASCommit mGetInternetCommit;
    private ASCommit mGetTopologyCommit;
    private ASCommit mPortStatusCommit;
    private ASCommit mNetworkMapCommit;
    private ASCommit mNode1SignInCommit;
    private ASCommit mNode1DoFwUpdateCommit;
    private ASCommit mNode1CheckFwUpdateCommit;
    private ASCommit mNode1SleepCommit;
    private ASCommit mNode2SignInCommit;
    private ASCommit mNode2DoFwUpdateCommit;
    private ASCommit mNode2CheckFwUpdateCommit;
    private ASCommit mNode2SleepCommit;
    /**
     * True only when the current setup profile has the prelink feature. Otherwise nodeCount stays
     * 0 and no node row is shown.
     */
    private boolean hasPrelink = false;
    /**
     * nodeCount is bundleNum minus one, because the router itself is one unit of the bundle: a
     * bundle of 3 gives 2 nodes. The rows and state checks only handle 1 or 2.
     */
    private int bundleNum = 1;
    private int nodeCount = 0;
    private String realModelName = "";
    private String displayModelName = "";
    private View capView = null;
    private View nodeView1 = null;
    private View nodeView2 = null;
    private View stepView1 = null;
    private View stepView2 = null;
    private View stepView3 = null;
    private ProgressBar stepProgressBar1 = null;
    private ProgressBar stepProgressBar2 = null;
    private ProgressBar stepProgressBar3 = null;
    private ImageView stepImageView1 = null;
    private ImageView stepImageView2 = null;
    private ImageView stepImageView3 = null;
    /**
     * The states form an ordered ladder and are compared with < and >=, so their numeric order
     * matters. 8 means a unit is finished and the next one may start.
     */
    private final int STATE_0_DEFAULT = 0;
    private final int STATE_1_POWER_ON = 1;
    private final int STATE_2_CONNECTED = 2;
    private final int STATE_3_PRELINK = 3;
    private final int STATE_4_FW_NEED_ASK = 4;
    private final int STATE_5_FW_ASKED = 5;
    private final int STATE_6_FW_UPDATING = 6;
    private final int STATE_7_DONE = 7;
    private final int STATE_8_NEXT = 8;
    /**
     * One ladder each for the router and the two nodes. Node 1 is only examined once capState
     * reaches 8, and node 2 only once node1State reaches 8.
     */
    private int capState = STATE_0_DEFAULT;
    private int node1State = STATE_0_DEFAULT;
    private int node2State = STATE_0_DEFAULT;
    /**
     * Time when the router row reached its done state. refreshUI uses it to decide when to show
     * the help image.
     */
    private long capDoneTimestamp = 0;
    /**
     * Times at which each node was first seen as prelinked by the topology poll.
     */
    private long node1PrelinkTimestamp = 0;
    private long node2PrelinkTimestamp = 0;
    private TextView mainTitle = null;
    private ProgressBar progressBar = null;
    private TextView messageTextView = null;
    private ImageView messageImageView = null;
    private Button nextButton = null;
    /**
     * Set once every expected node reaches state 8. It decides whether the button goes straight to
     * the final page and which flag that page receives.
     */
    private boolean mAllIsDone = false;

    /**
     * Stores the section number in the arguments bundle so onCreate can read it. Creating the
     * fragment any other way leaves getArguments() null.
     */
    public static GuideRouterPrelinkAddNodeFragment newInstance(int sectionNumber) {
        GuideRouterPrelinkAddNodeFragment fragment = new GuideRouterPrelinkAddNodeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a WiFiRouterMainActivity; any other host throws
        // ClassCastException here.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_router_prelink_add_node, container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the skip handler in showPrelinkDialog can tell that the fragment is no longer
        // attached.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so no commit results are handled in the background. Any
        // commit that finishes meanwhile is still in its finished state when onResume registers
        // the callback again.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);

        // A sign-in is queued only on the first resume: capState still 0 and no sign-in pending.
        // The 3-second sleep is queued ahead of it. After a successful sign-in capState is 2, so a
        // later resume will not sign in again.
        if((capState == STATE_0_DEFAULT) && (mSignInCommit == null)) {
            mWaitCommit = mRouter.doSleep(3 * 1000);
            mSignInCommit = mRouter.doSignIn();
        }

        // When the router already reports "Connected", internet status and topology are requested
        // right away rather than waiting for a sign-in result.
        if(mRouter.connectionStatus.equals("Connected")) {
            mGetInternetCommit = mRouter.doGetInternetStatus();
            mGetTopologyCommit = mRouter.setGetTopologyCmdInThread();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDataEngine = AiHomeEngine.getInstance();
        mRouter = AiHomeEngine.getInstance().currentDevice;
        realModelName = mRouter.productId;
        displayModelName = ASProductDatabase.getDisplayName(realModelName, mRouter.modelVariant);

        // The prelink flag and bundle size both come from the current setup profile. Without
        // prelink, bundleNum stays 1 and nodeCount stays 0.
        hasPrelink = WiFiRouterUtils.getInstance().getCurrentQISProfile().isPrelinkFeature();
        bundleNum = 1;
        nodeCount = 0;

        if(hasPrelink) {
            bundleNum = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBundleNum();
            nodeCount = bundleNum - 1;
        }

        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment realModelName = " + realModelName);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment displayModelName = " + displayModelName);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment hasPrelink = " + hasPrelink);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment bundleNum = " + bundleNum);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment nodeCount = " + nodeCount);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mRouter.productId = " + mRouter.productId);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mRouter.mProbeTerritoryCode = " + mRouter.mProbeTerritoryCode);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mRouter.nodeList.size = " + mRouter.nodeList.size());

        mainTitle = view.findViewById(R.id.title);
        String titleText = getString(R.string.str_guide_router_prelink_add_node_1st_title) + "\n" +
                getString(R.string.str_guide_router_prelink_add_node_2nd_title) + "\n" +
                getString(R.string.str_guide_router_prelink_add_node_3rd_title);
        // Each "%@" placeholder in the three joined title strings is replaced with the router's
        // display name.
        titleText = titleText.replace("%@", displayModelName);
        mainTitle.setText(titleText);

        progressBar = view.findViewById(R.id.main_progress_bar);
        // The main spinner stays hidden until a node is detected as prelinked.
        progressBar.setVisibility(View.INVISIBLE);

        initCapView(view);
        initNode1(view);
        initNode2(view);

        String msg = getString(R.string.str_guide_router_prelink_add_node_message_txt);
        messageTextView = view.findViewById(R.id.message_text);
        messageTextView.setText(msg);
        messageImageView = view.findViewById(R.id.message_image);
        // The help image starts hidden; refreshUI shows it for one model after a wait. Tapping it
        // opens the Ethernet guide dialog.
        messageImageView.setImageResource(2131232855);
        messageImageView.setVisibility(View.INVISIBLE);
        messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEthernetGuideDialog();
            }
        });
        // The step rows set the step progress and image fields that refreshUI uses once a node row
        // is active. Each is only set when the layout contains that step view.
        initReGuideStep1(view);
        initReGuideStep2(view);
        initReGuideStep3(view);
        initSkipButton(view);

        // First render. With capState 0 only the router row is drawn, showing its error icon.
        refreshUI();
    }

    /**
     * The engine calls updateUI repeatedly. Each block below handles one finished commit and
     * queues the next step, so these blocks together form the page's polling loop. Every path
     * returns true.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long ts) {
            // A commit in state 2 has finished; it is marked 3 once handled here.
            if((mSignInCommit != null) && (mSignInCommit.state == 2)) {
                mSignInCommit.state = 3;

                // Result 1 is treated as success. Sign-in is then followed by a 6-second sleep, an
                // internet status query and a topology query with a 60 timeout, queued in that
                // order.
                if (mSignInCommit.result == 1) {
                    Log.i("AiWizard", "GuideRouterPrelinkAddNodeFragment mSignInCommit Sign in success");
                    capState = STATE_2_CONNECTED;
                    mRouter.doSleep(6000);
                    mGetInternetCommit = mRouter.doGetInternetStatus();
                    mRouter.prepareTopologyQuery();
                    mRouter.setTopologyQueryTimeout(60);
                    mGetTopologyCommit = mRouter.setGetTopologyCmdInThread();

                    refreshUI();
                    // Clearing the handle stops this block from running again. Because capState is
                    // now 2, onResume will not start another sign-in.
                    mSignInCommit = null;
                } else {
                    Log.i("AiWizard", "GuideRouterPrelinkAddNodeFragment mSignInCommit Sign in fail");
                    // On failure the sign-in is retried after 3 seconds with no retry limit. The
                    // return skips every other block on this pass.
                    mWaitCommit = mRouter.doSleep(3 * 1000);
                    mSignInCommit = mRouter.doSignIn();
                    return true;
                }
            }

            if ((mWaitCommit != null) && (mWaitCommit.state == 2)) {
                mWaitCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mWaitCommit done");
            }

            if ((mGetInternetCommit != null) && (mGetInternetCommit.state == 2)) {
                mGetInternetCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mGetInternetCommit done");
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mGetInternetCommit routerWanLinkInternetStatus = " + mRouter.linkInternetStatus);
                // The router is marked done whatever the query result was. refreshUI later turns 7
                // into 8, which opens the node 1 row; that only happens on the next refreshUI
                // call, such as after a successful topology pass.
                capState = STATE_7_DONE;
            }

            if ((mGetTopologyCommit != null) && (mGetTopologyCommit.state == 2)) {
                mGetTopologyCommit.state = 3;

                if (mGetTopologyCommit.result == 1) {
                    // Node 1 is only looked for after the router row has finished and the topology
                    // holds at least one node.
                    if((nodeCount >= 1) && (capState >= STATE_8_NEXT) && (mRouter.nodeList.size() >= 1)) {
                        if(node1 == null) {
                            node1 = mRouter.nodeList.get(0);
                        }

                        // On the first topology pass that reports node 1 as prelinked, it moves to
                        // state 3 and a 6-second sleep is queued on it. The completion of that
                        // sleep decides whether a firmware update is needed.
                        if((node1.isPrelinked == true) && (node1State < STATE_3_PRELINK)) {
                            node1PrelinkTimestamp = System.currentTimeMillis();
                            node1State = STATE_3_PRELINK;
                            mNode1SleepCommit = node1.doSleep(6000);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    // Node 2 is only looked for once node 1 is finished and the topology holds at
                    // least two entries.
                    if((nodeCount >= 2) && (node1State >= STATE_8_NEXT) && (mRouter.nodeList.size() >= 2)) {
                        if(node2 == null) {
                            node2 = mRouter.nodeList.get(1);

                            // If the entry at index 1 has node 1's MAC address, index 0 is taken
                            // instead, so node 2 never refers to the same device as node 1.
                            if(node2.macAddress.equalsIgnoreCase(node1.macAddress)) {
                                node2 = mRouter.nodeList.get(0);
                            }
                        }

                        if((node2.isPrelinked == true) && (node2State < STATE_3_PRELINK)) {
                            node2PrelinkTimestamp = System.currentTimeMillis();
                            node2State = STATE_3_PRELINK;
                            mNode2SleepCommit = node2.doSleep(6000);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    refreshUI();
                }

                // Whatever the topology result, another 2-second sleep and topology query are
                // queued. This keeps the loop running as long as the callback stays registered.
                mWaitCommit = mRouter.doSleep(2 * 1000);
                mRouter.prepareTopologyQuery();
                mRouter.setTopologyQueryTimeout(60);
                mGetTopologyCommit = mRouter.setGetTopologyCmdInThread();

                boolean hasGetEthPortStatusInThread = false;

                // A port status query is only needed while the node being watched has not reached
                // power-on. Example: nodeCount 2, node1State 8 and node2State 0 makes the second
                // clause true.
                if(((nodeCount >= 1) && (capState >= STATE_8_NEXT) && (node1State < STATE_1_POWER_ON)) ||
                        ((nodeCount >= 2) && (node1State >= STATE_8_NEXT) && (node2State < STATE_1_POWER_ON))) {
                    hasGetEthPortStatusInThread = true;
                }

                mWaitCommit = mRouter.doSleep(2 * 1000);

                // The port query is also limited to routers that PortStatusData.isMeshPeer
                // accepts, with the router passed as both arguments.
                if(hasGetEthPortStatusInThread && PortStatusData.isMeshPeer(mRouter, mRouter)) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // The request carries the router's MAC address under "label_mac". If that
                        // put fails, it is only logged and the request is sent without it.
                        jsonObject.put("label_mac", mRouter.macAddress);
                    } catch (Exception e) {
                        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment getEthPortStatusInThread exception", e);
                    }

                    mPortStatusCommit = mRouter.doGetPortStatus(jsonObject);
                }

                hasGetEthPortStatusInThread = false;

                // Same pattern as above, but for the network map, which is queried while the
                // watched node is below the connected state.
                if(((nodeCount >= 1) && (capState >= STATE_8_NEXT) && (node1State < STATE_2_CONNECTED)) ||
                        ((nodeCount >= 2) && (node1State >= STATE_8_NEXT) && (node2State < STATE_2_CONNECTED))) {
                    hasGetEthPortStatusInThread = true;
                }

                mWaitCommit = mRouter.doSleep(2 * 1000);

                if(hasGetEthPortStatusInThread) {
                    mNetworkMapCommit = mRouter.doGetNetworkMap();
                }
            }

            if ((mPortStatusCommit != null) && (mPortStatusCommit.state == 2)) {
                mPortStatusCommit.state = 3;

                if (mPortStatusCommit.result == 1) {
                    Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mPortStatusCommit mRouter.portStatusObject = " + mRouter.portStatusObject.toString());

                    // A raw substring match on the serialized JSON: it needs an "L1" entry whose
                    // "is_on" is "1", with exactly this spacing and key order, or no match is
                    // found.
                    if(mRouter.portStatusObject.toString().contains("\"L1\":{\"is_on\":\"1\"")) {
                        // At most one of these two guards can pass, because the first needs
                        // node1State below 1 and the second needs it at 8 or above. So only the
                        // node currently being watched moves to power-on.
                        if((nodeCount >= 1) && (capState >= STATE_8_NEXT) && (node1State < STATE_1_POWER_ON)) {
                            node1State = STATE_1_POWER_ON;
                        }

                        if((nodeCount >= 2) && (node1State >= STATE_8_NEXT) && (node2State < STATE_1_POWER_ON)) {
                            node2State = STATE_1_POWER_ON;
                        }

                        refreshUI();
                    }
                }
            }

            if ((mNetworkMapCommit != null) && (mNetworkMapCommit.state == 2)) {
                mNetworkMapCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNetworkMapCommit done");

                if (mNetworkMapCommit.result == 1) {
                    Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNetworkMapCommit mRouter.clientListJsonString = " + mRouter.clientListJsonString);

                    // Both substrings are searched anywhere in the client list text, not within a
                    // single client entry. They must match the spacing exactly, including the
                    // space after each colon.
                    if((mRouter.clientListJsonString.contains("\"isWL\": \"0\"")) && (mRouter.clientListJsonString.contains("\"name\": \"ASUS\""))) {
                        if((nodeCount >= 1) && (capState >= STATE_8_NEXT) && (node1State < STATE_2_CONNECTED)) {
                            node1State = STATE_2_CONNECTED;
                        }

                        if((nodeCount >= 2) && (node1State >= STATE_8_NEXT) && (node2State < STATE_2_CONNECTED)) {
                            node2State = STATE_2_CONNECTED;
                        }

                        refreshUI();
                    }
                }
            }

            if ((mNode1SleepCommit != null) && (mNode1SleepCommit.state == 2)) {
                mNode1SleepCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode1SleepCommit done");

                // If the sleep result is not 1, node1State stays at 3 and nothing more is queued
                // for node 1 from here.
                if (mNode1SleepCommit.result == 1) {
                    // Two model ids each have their own firmware test: one uses
                    // isDefaultFirmwareOfBD4 and the other uses
                    // ErrorHandleUtils.isBuggyFirmwareVersion. Any other model never needs an
                    // update.
                    boolean needFwUpdate = false;

                    if(node1.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                        if(isDefaultFirmwareOfBD4(node1.firmwareVersion)) {
                            needFwUpdate = true;
                        }
                    }

                    if(node1.productId.equalsIgnoreCase("ZenWiFi_BT8")) {
                        if(ErrorHandleUtils.isBuggyFirmwareVersion(node1.firmwareVersion)) {
                            needFwUpdate = true;
                        }
                    }

                    if(needFwUpdate) {
                        // An update is only requested when the router's linkInternetStatus equals
                        // "2". With any other value the node skips straight to done and the
                        // spinner is hidden.
                        if(mRouter.linkInternetStatus.equals("2")) {
                            node1State = STATE_4_FW_NEED_ASK;
                        } else {
                            node1State = STATE_7_DONE;
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        node1State = STATE_7_DONE;
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Same decision as for node 1, applied to node 2 after its post-prelink sleep.
            if ((mNode2SleepCommit != null) && (mNode2SleepCommit.state == 2)) {
                mNode2SleepCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode2SleepCommit done");

                if (mNode2SleepCommit.result == 1) {
                    boolean needFwUpdate = false;

                    if(node2.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                        if(isDefaultFirmwareOfBD4(node2.firmwareVersion)) {
                            needFwUpdate = true;
                        }
                    }

                    if(node2.productId.equalsIgnoreCase("ZenWiFi_BT8")) {
                        if(ErrorHandleUtils.isBuggyFirmwareVersion(node2.firmwareVersion)) {
                            needFwUpdate = true;
                        }
                    }

                    if(needFwUpdate) {
                        if(mRouter.linkInternetStatus.equals("2")) {
                            node2State = STATE_4_FW_NEED_ASK;
                        } else {
                            node2State = STATE_7_DONE;
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        node2State = STATE_7_DONE;
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if ((mNode1SignInCommit != null) && (mNode1SignInCommit.state == 2)) {
                mNode1SignInCommit.state = 3;

                // Once signed in, one model id first gets wl1_channel set to "36". Then a firmware
                // check starts and its result is read after a 6-second sleep. A failed sign-in is
                // retried every 6 seconds with no limit.
                if (mNode1SignInCommit.result == 1) {
                    if(node1.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wl1_channel", "36");
                            node1.applySettings(jsonObject);
                        } catch (Exception e) {
                            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node1 set wl1_channel exception");
                        }
                    }

                    node1.startFirmwareCheck();
                    node1.doSleep(6000);
                    mNode1CheckFwUpdateCommit = node1.doCheckFirmwareUpdate();
                } else {
                    node1.doSleep(6000);
                    mNode1SignInCommit = node1.doSignIn();
                }
            }

            if ((mNode2SignInCommit != null) && (mNode2SignInCommit.state == 2)) {
                mNode2SignInCommit.state = 3;

                // Node 2 counterpart of the node 1 sign-in handling: the same channel setting,
                // firmware check and retry on failure.
                if (mNode2SignInCommit.result == 1) {
                    if(node2.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wl1_channel", "36");
                            node2.applySettings(jsonObject);
                        } catch (Exception e) {
                            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node2 set wl1_channel exception");
                        }
                    }

                    node2.startFirmwareCheck();
                    node2.doSleep(6000);
                    mNode2CheckFwUpdateCommit = node2.doCheckFirmwareUpdate();
                } else {
                    node2.doSleep(6000);
                    mNode2SignInCommit = node2.doSignIn();
                }
            }

            if ((mNode1CheckFwUpdateCommit != null) && (mNode1CheckFwUpdateCommit.state == 2)) {
                mNode1CheckFwUpdateCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode1CheckFwUpdateCommit done");

                if (mNode1CheckFwUpdateCommit.result == 1) {
                    try {
                        String jsonString = mNode1CheckFwUpdateCommit.response.toString();
                        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode1CheckFwUpdateCommit jsonString = " + jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String websStateUpdate = jsonObject.optString("webs_state_update", "");
                        String websStateFlag = jsonObject.optString("webs_state_flag", "");
                        String websStateInfo = jsonObject.optString("webs_state_info", "");

                        // The upgrade only starts when webs_state_update is "1", webs_state_flag
                        // is "1" or "2", and webs_state_info is not empty. A 150-second sleep is
                        // then queued, and its completion marks the node done. The return leaves
                        // this pass early.
                        if(websStateUpdate.equals("1")) {
                            if( websStateFlag.equals("1") ||  websStateFlag.equals("2")) {
                                if(websStateInfo.length() > 0) {
                                    node1.startFirmwareUpgrade();
                                    mNode1DoFwUpdateCommit = node1.doSleep(150 * 1000);
                                    return true;
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }

                // Reached when the check failed, the response could not be parsed, or the fields
                // did not allow an upgrade. The check is repeated after 6 seconds, until an
                // upgrade starts.
                node1.startFirmwareCheck();
                node1.doSleep(6 * 1000);
                mNode1CheckFwUpdateCommit = node1.doCheckFirmwareUpdate();
            }

            if ((mNode2CheckFwUpdateCommit != null) && (mNode2CheckFwUpdateCommit.state == 2)) {
                mNode2CheckFwUpdateCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode2CheckFwUpdateCommit done");

                // Node 2 counterpart of the node 1 firmware-check handling, with the same
                // conditions and retry.
                if (mNode2CheckFwUpdateCommit.result == 1) {
                    try {
                        String jsonString = mNode2CheckFwUpdateCommit.response.toString();
                        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode2CheckFwUpdateCommit jsonString = " + jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String websStateUpdate = jsonObject.optString("webs_state_update", "");
                        String websStateFlag = jsonObject.optString("webs_state_flag", "");
                        String websStateInfo = jsonObject.optString("webs_state_info", "");

                        if(websStateUpdate.equals("1")) {
                            if( websStateFlag.equals("1") ||  websStateFlag.equals("2")) {
                                if(websStateInfo.length() > 0) {
                                    node2.startFirmwareUpgrade();
                                    mNode2DoFwUpdateCommit = node2.doSleep(150 * 1000);
                                    return true;
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }

                node2.startFirmwareCheck();
                node2.doSleep(6 * 1000);
                mNode2CheckFwUpdateCommit = node2.doCheckFirmwareUpdate();
            }

            if ((mNode1DoFwUpdateCommit != null) && (mNode1DoFwUpdateCommit.state == 2)) {
                mNode1DoFwUpdateCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode1DoFwUpdateCommit done");

                // Both branches finish the node, so a failed wait still ends at state 7. refreshUI
                // turns it into 8 on its next call.
                if (mNode1DoFwUpdateCommit.result == 1) {
                    node1State = STATE_7_DONE;
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    node1State = STATE_7_DONE;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            if ((mNode2DoFwUpdateCommit != null) && (mNode2DoFwUpdateCommit.state == 2)) {
                mNode2DoFwUpdateCommit.state = 3;
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment mNode2DoFwUpdateCommit done");

                // As for node 1, node 2 finishes whether or not the 150-second wait succeeded.
                if (mNode2DoFwUpdateCommit.result == 1) {
                    node2State = STATE_7_DONE;
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    node2State = STATE_7_DONE;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            return true;
        }
    };

    /**
     * Shows a dialog that cannot be cancelled; OK calls runFirmwareUpdate, which acts only on a
     * node in state 5. It always returns true.
     */
    private boolean askFirmwareUpdateDialog() {
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment askFirmwareUpdateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warning_title);
        String str= getString(R.string.str_fw_update_ask) + "\n" + getString(R.string.str_fw_update);
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment askFirmwareUpdateDialog mRouter.linkInternetStatus = " + mRouter.linkInternetStatus);
                //run fw update
                runFirmwareUpdate();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    /**
     * Shows the Ethernet guide text with the display name in place of "%@". The finish button only
     * closes the dialog.
     */
    private boolean showEthernetGuideDialog() {
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment showEthernetGuideDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warning_title);
        String str = getString(R.string.str_guide_router_prelink_add_node_ethernet_guide);
        str = str.replace("%@", displayModelName);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    /**
     * Asked when the user presses the button before every node is done. Re-link only closes the
     * dialog and leaves the page polling. Skip opens the final page with flag 0, or 1 if
     * mAllIsDone was set meanwhile.
     */
    private boolean showPrelinkDialog() {
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment showPrelinkDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warning_title);
        String str= getString(R.string.str_guide_router_prelink_add_node_ready) + "\n" + getString(R.string.str_guide_router_prelink_add_node_anyway);
        builder.setMessage(str);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.re_link, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(mActivity == null) {
                    return;
                }

                mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(mAllIsDone ? 1 : 0), WiFiRouterFinalFragment.class.getName());
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    /**
     * Draws the router row, then node row 1, then node row 2. It also advances states as it draws:
     * router 7 to 8, node 4 to 5 to 6 through runFirmwareUpdate, and node 7 to 8. Because of this,
     * a change to one row can unlock the next row within the same call.
     */
    private boolean refreshUI() {
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment refreshUI");
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment refreshUI capState = " + capState);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment refreshUI node1State = " + node1State);
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment refreshUI node2State = " + node2State);

        String str = "";

        if(capView != null) {
            capView.setAlpha(1.0f);

            ImageView errorImageView = capView.findViewById(R.id.error_image);
            ImageView iconImageView = capView.findViewById(R.id.icon_image);
            TextView nodeNameTextView = capView.findViewById(R.id.node_name_text);
            TextView stateTextView = capView.findViewById(R.id.state_text);
            TextView stateSubTextView = capView.findViewById(R.id.state_sub_text);

            // Router states other than 0, 2 and 7 change nothing in this chain and only affect the
            // error icon below.
            if(capState == STATE_0_DEFAULT) {
                errorImageView.setVisibility(View.VISIBLE);
            } else if(capState == STATE_2_CONNECTED) {
            } else if(capState == STATE_7_DONE) {
                // The title depends on how many nodes remain to link. With nodeCount 0 the title
                // is left unchanged.
                if(nodeCount == 2) {
                    str = getString(R.string.str_guide_router_prelink_add_node_router_bundled_to_be_setup);
                    str = str.replace("%@", displayModelName);
                    mainTitle.setText(str);
                } else if(nodeCount == 1) {
                    str = getString(R.string.str_guide_router_prelink_add_node_router_prelinked_done);
                    str = str.replace("%@", displayModelName);
                    mainTitle.setText(str);
                }

                capDoneTimestamp = System.currentTimeMillis();
                errorImageView.setVisibility(View.INVISIBLE);
                stateTextView.setText(R.string.str_guide_router_prelink_ready_2_setup_node);
                // Moving to 8 here lets the node 1 block below pass its guard in this same call.
                capState = STATE_8_NEXT;
            }

            // The error icon is set visible and then hidden again once capState is 8 or more, so a
            // finished router row ends without it.
            errorImageView.setVisibility(View.VISIBLE);

            if(capState >= STATE_8_NEXT) {
                errorImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The node 1 row only updates once the router row has finished.
        if( (nodeView1 != null) && (nodeCount >= 1) && (capState >= STATE_8_NEXT)) {
            nodeView1.setAlpha(1.0f);

            ImageView errorImageView = nodeView1.findViewById(R.id.error_image);
            ImageView iconImageView = nodeView1.findViewById(R.id.icon_image);
            TextView nodeNameTextView = nodeView1.findViewById(R.id.node_name_text);
            TextView stateTextView = nodeView1.findViewById(R.id.state_text);
            TextView stateSubTextView = nodeView1.findViewById(R.id.state_sub_text);

            // While waiting for node 1, step 1 and step 2 show spinners and step 3 stays hidden.
            if(node1State == STATE_0_DEFAULT) {
                stepProgressBar1.setVisibility(View.VISIBLE);
                stepImageView1.setVisibility(View.GONE);
                stepProgressBar2.setVisibility(View.VISIBLE);
                stepImageView2.setVisibility(View.GONE);
                stepView3.setVisibility(View.INVISIBLE);

                // For one model, the help image appears once more than 3 minutes have passed since
                // the router finished. Example: router done at t, refresh at t plus 181 s, image
                // shown. It is only re-checked when refreshUI runs.
                if(mRouter.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                    if (System.currentTimeMillis() - capDoneTimestamp > 3 * 60 * 1000) {
                        messageImageView.setVisibility(View.VISIBLE);
                    } else {
                        messageImageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else if(node1State == STATE_1_POWER_ON) {
                str = getString(R.string.str_guide_router_prelink_add_node_router_bundled_to_be_setup);
                str = str.replace("%@", displayModelName);
                mainTitle.setText(str);
                messageImageView.setVisibility(View.INVISIBLE);

                stepProgressBar1.setVisibility(View.GONE);
                stepImageView1.setVisibility(View.VISIBLE);

                stateTextView.setText(R.string.str_guide_router_prelink_add_node_power_on);
            } else if(node1State == STATE_2_CONNECTED) {
                iconImageView.setImageResource(Utils.getBundlePackedDrawableId(realModelName, 1, mRouter.modelVariant));
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_connected);
            } else if(node1State == STATE_3_PRELINK) {
                str = getString(R.string.str_guide_router_prelink_add_node_now_prelink);
                mainTitle.setText(str);
                messageImageView.setVisibility(View.INVISIBLE);
                iconImageView.setImageResource(Utils.getBundlePackedDrawableId(realModelName, 1, mRouter.modelVariant));
                stateTextView.setText(R.string.str_guide_router_prelink_ready_2_setup_node);

                stepProgressBar1.setVisibility(View.GONE);
                stepImageView1.setVisibility(View.VISIBLE);
                stepProgressBar2.setVisibility(View.GONE);
                stepImageView2.setVisibility(View.VISIBLE);
            } else if(node1State == STATE_4_FW_NEED_ASK) {
                node1State = STATE_5_FW_ASKED;
                runFirmwareUpdate();
            } else if(node1State == STATE_5_FW_ASKED) {
                // Step 3 becomes visible with its spinner hidden while a firmware update is
                // pending.
                stepView3.setVisibility(View.VISIBLE);
                stepProgressBar3.setVisibility(View.INVISIBLE);
                stepImageView3.setVisibility(View.GONE);
            } else if(node1State == STATE_6_FW_UPDATING) {
                str = getString(R.string.str_fw_updating) + "...";
                str = str + "\n" + getString(R.string.str_fw_update_ignore);
                mainTitle.setText(str);
                progressBar.setVisibility(View.INVISIBLE);
                stepView3.setVisibility(View.VISIBLE);
                stepProgressBar3.setVisibility(View.VISIBLE);
                stepImageView3.setVisibility(View.GONE);
                stateTextView.setText(R.string.str_fw_updating);
            } else if(node1State == STATE_7_DONE) {
                if(nodeCount == 2) {
                    str = getString(R.string.str_guide_router_prelink_add_node_router_prelinked_done);
                    str = str.replace("%@", displayModelName);
                    mainTitle.setText(str);
                }

                messageImageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                stepProgressBar3.setVisibility(View.GONE);
                stepImageView3.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_done);
                // Moving node 1 to 8 here lets the node 2 block below start within the same call.
                node1State = STATE_8_NEXT;
            }

            // The error icon stays visible on node row 1 unless a second node exists and node 1 is
            // finished. With nodeCount 1 it stays visible.
            errorImageView.setVisibility(View.VISIBLE);

            if((nodeCount >= 2) && (node1State >= STATE_8_NEXT)) {
                errorImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The node 2 row only updates once node 1 has finished, and it drives the same three step
        // rows that node 1 used.
        if( (nodeView2 != null) && (nodeCount >= 2) && (node1State >= STATE_8_NEXT)) {
            nodeView2.setAlpha(1.0f);

            ImageView errorImageView = nodeView2.findViewById(R.id.error_image);
            ImageView iconImageView = nodeView2.findViewById(R.id.icon_image);
            TextView nodeNameTextView = nodeView2.findViewById(R.id.node_name_text);
            TextView stateTextView = nodeView2.findViewById(R.id.state_text);
            TextView stateSubTextView = nodeView2.findViewById(R.id.state_sub_text);

            if(node2State == STATE_0_DEFAULT) {
                stepProgressBar1.setVisibility(View.VISIBLE);
                stepImageView1.setVisibility(View.GONE);
                stepProgressBar2.setVisibility(View.VISIBLE);
                stepImageView2.setVisibility(View.GONE);
                stepView3.setVisibility(View.INVISIBLE);
            } else if(node2State == STATE_1_POWER_ON) {
                str = getString(R.string.str_guide_router_prelink_add_node_router_bundled_to_be_setup);
                str = str.replace("%@", displayModelName);
                mainTitle.setText(str);
                stepProgressBar1.setVisibility(View.GONE);
                stepImageView1.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_power_on);
            } else if(node2State == STATE_2_CONNECTED) {
                iconImageView.setImageResource(Utils.getBundlePackedDrawableId(realModelName, 1, mRouter.modelVariant));
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_connected);
            } else if(node2State == STATE_3_PRELINK) {
                str = getString(R.string.str_guide_router_prelink_add_node_now_prelink);
                mainTitle.setText(str);
                iconImageView.setImageResource(Utils.getBundlePackedDrawableId(realModelName, 1, mRouter.modelVariant));
                stateTextView.setText(R.string.str_guide_router_prelink_ready_2_setup_node);
                stepProgressBar1.setVisibility(View.GONE);
                stepImageView1.setVisibility(View.VISIBLE);
                stepProgressBar2.setVisibility(View.GONE);
                stepImageView2.setVisibility(View.VISIBLE);
            } else if(node2State == STATE_4_FW_NEED_ASK) {
                // Same 4 to 5 step as for node 1. runFirmwareUpdate checks node 1 first, but node
                // 1 is already at 8 here, so node 2 is the one updated.
                node2State = STATE_5_FW_ASKED;
                runFirmwareUpdate();
            } else if(node2State == STATE_5_FW_ASKED) {
                stepView3.setVisibility(View.VISIBLE);
                stepProgressBar3.setVisibility(View.INVISIBLE);
                stepImageView3.setVisibility(View.GONE);
            } else if(node2State == STATE_6_FW_UPDATING) {
                str = getString(R.string.str_fw_updating) + "...";
                str = str + "\n" + getString(R.string.str_fw_update_ignore);
                mainTitle.setText(str);
                progressBar.setVisibility(View.INVISIBLE);
                stepView3.setVisibility(View.VISIBLE);
                stepProgressBar3.setVisibility(View.VISIBLE);
                stepImageView3.setVisibility(View.GONE);
                stateTextView.setText(R.string.str_fw_updating);
            } else if(node2State == STATE_7_DONE) {
                progressBar.setVisibility(View.INVISIBLE);
                stepProgressBar3.setVisibility(View.GONE);
                stepImageView3.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_done);
                node2State = STATE_8_NEXT;
            }

            // On node row 2 the error icon is always left visible.
            errorImageView.setVisibility(View.VISIBLE);
        }

        // Completion needs at least nodeCount entries in the node list and every expected node at
        // 8. With nodeCount 0 neither clause can match, so the page never reaches done and the
        // button keeps its skip label.
        if((mRouter.nodeList.size() >= nodeCount) &&
            (((nodeCount == 1) && (node1State >= STATE_8_NEXT)) ||
            ((nodeCount == 2) && (node1State >= STATE_8_NEXT) && (node2State >= STATE_8_NEXT)))) {
            progressBar.setVisibility(View.INVISIBLE);
            if(mainTitle != null) {
                mainTitle.setText(R.string.str_guide_router_prelink_add_node_setup_done);
            }

            nextButton.setText(R.string.button_next);
            // The button label changes to Next, and from now on a click goes straight to the final
            // page.
            mAllIsDone = true;
        }

        return true;
    }

    /**
     * Starts the update flow for one node at a time, preferring node 1. It queues a 114-second
     * sleep, then a sign-in whose completion starts the firmware check, and marks the node as
     * updating. It returns false when neither node is in state 5.
     */
    boolean runFirmwareUpdate() {
        Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate");

        if((node1 != null) && (node1State == STATE_5_FW_ASKED)) {
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node1.macAddress = " + node1.macAddress);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node1.discoveryType = " + node1.discoveryType);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node1.discoveryStatus = " + node1.discoveryStatus);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node1.connectionStatus = " + node1.connectionStatus);
            node1.doSleep(114000);
            mNode1SignInCommit = node1.doSignIn();
            node1State = STATE_6_FW_UPDATING;
        } else if((node2 != null) && (node2State == STATE_5_FW_ASKED)) {
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node2.macAddress = " + node2.macAddress);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node2.discoveryType = " + node2.discoveryType);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node2.discoveryStatus = " + node2.discoveryStatus);
            Log.d("AiWizard", "GuideRouterPrelinkAddNodeFragment runFirmwareUpdate node2.connectionStatus = " + node2.connectionStatus);
            node2.doSleep(114000);
            mNode2SignInCommit = node2.doSignIn();
            node2State = STATE_6_FW_UPDATING;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds the router row before the first refreshUI. It needs realModelName and mRouter already
     * set, and shows the router's MAC address as its first status text.
     */
    private void initCapView(View rootView) {
        capView = rootView.findViewById(R.id.router_view);
        ImageView errorImageView = capView.findViewById(R.id.error_image);
        errorImageView.setVisibility(View.INVISIBLE);
        ImageView iconImageView = capView.findViewById(R.id.icon_image);
        int bundleBaseIndex = 1;
        // Index 1 selects the first picture in the bundle's image set, the same index used for the
        // node icons.
        iconImageView.setImageResource(Utils.getBundlePackedDrawableId(realModelName, bundleBaseIndex, mRouter.modelVariant));
        TextView nodeNameTextView = capView.findViewById(R.id.node_name_text);
        nodeNameTextView.setText(displayModelName);
        TextView stateTextView = capView.findViewById(R.id.state_text);
        stateTextView.setText(mRouter.macAddress);
        TextView stateSubTextView = capView.findViewById(R.id.state_sub_text);
        stateSubTextView.setText("");
    }

    /**
     * Shows node row 1 only when at least one node is expected, and hides it otherwise. A layout
     * without the row leaves nodeView1 null, and refreshUI then skips it.
     */
    private void initNode1(View rootView) {
        nodeView1 = rootView.findViewById(R.id.node1_view);

        if(nodeView1 != null) {
            if (nodeCount >= 1) {
                nodeView1.setAlpha(1.0f);
                ImageView errorImageView = nodeView1.findViewById(R.id.error_image);
                ImageView iconImageView = nodeView1.findViewById(R.id.icon_image);
                TextView nodeNameTextView = nodeView1.findViewById(R.id.node_name_text);
                TextView stateTextView = nodeView1.findViewById(R.id.state_text);
                TextView stateSubTextView = nodeView1.findViewById(R.id.state_sub_text);
                errorImageView.setVisibility(View.INVISIBLE);
                iconImageView.setImageResource(2131231448);
                nodeNameTextView.setText(displayModelName);
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_connect_to_network);
                stateSubTextView.setText("");

                nodeView1.setVisibility(View.VISIBLE);
            } else {
                nodeView1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same setup as node row 1, shown only when two nodes are expected.
     */
    private void initNode2(View rootView) {
        nodeView2 = rootView.findViewById(R.id.node2_view);

        if(nodeView2 != null) {
            if (nodeCount >= 2) {
                nodeView2.setAlpha(1.0f);
                ImageView errorImageView = nodeView2.findViewById(R.id.error_image);
                ImageView iconImageView = nodeView2.findViewById(R.id.icon_image);
                TextView nodeNameTextView = nodeView2.findViewById(R.id.node_name_text);
                TextView stateTextView = nodeView2.findViewById(R.id.state_text);
                TextView stateSubTextView = nodeView2.findViewById(R.id.state_sub_text);
                errorImageView.setVisibility(View.INVISIBLE);
                iconImageView.setImageResource(2131231448);
                nodeNameTextView.setText(displayModelName);
                stateTextView.setText(R.string.str_guide_router_prelink_add_node_connect_to_network);
                stateSubTextView.setText("");

                nodeView2.setVisibility(View.VISIBLE);
            } else {
                nodeView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Numbers the first tip "1." and hides its spinner and done image. refreshUI toggles them as
     * node states change.
     */
    private void initReGuideStep1(View rootView) {
        stepView1 = rootView.findViewById(R.id.step1_view);

        if(stepView1 != null) {
            TextView tipsTextView = stepView1.findViewById(R.id.tips_text);
            String msg = "1. " + getString(R.string.str_guide_router_prelink_re_guide_step1_tips);
            tipsTextView.setText(msg);
            stepProgressBar1 = stepView1.findViewById(R.id.progress_bar);
            stepProgressBar1.setVisibility(View.INVISIBLE);
            stepImageView1 = stepView1.findViewById(R.id.done_image);
            stepImageView1.setVisibility(View.GONE);
            stepView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the second tip row, numbered "2.", with the same hidden spinner and done image.
     */
    private void initReGuideStep2(View rootView) {
        stepView2 = rootView.findViewById(R.id.step2_view);

        if(stepView2 != null) {
            TextView tipsTextView = stepView2.findViewById(R.id.tips_text);
            String msg = "2. " + getString(R.string.str_guide_router_prelink_re_guide_step2_tips);
            tipsTextView.setText(msg);
            stepProgressBar2 = stepView2.findViewById(R.id.progress_bar);
            stepProgressBar2.setVisibility(View.INVISIBLE);
            stepImageView2 = stepView2.findViewById(R.id.done_image);
            stepImageView2.setVisibility(View.GONE);
            stepView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The third row is numbered "3." and uses the firmware-update prompt text. It starts invisible
     * and only appears once a node enters the firmware stages.
     */
    private void initReGuideStep3(View rootView) {
        stepView3 = rootView.findViewById(R.id.step3_view);

        if(stepView3 != null) {
            TextView tipsTextView = stepView3.findViewById(R.id.tips_text);
            String msg = "3. " + getString(R.string.str_fw_update_ask);
            tipsTextView.setText(msg);
            stepProgressBar3 = stepView3.findViewById(R.id.progress_bar);
            stepProgressBar3.setVisibility(View.INVISIBLE);
            stepImageView3 = stepView3.findViewById(R.id.done_image);
            stepImageView3.setVisibility(View.GONE);
            stepView3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The button starts as Skip. Before every node is done a click opens the confirm dialog; after
     * that it goes straight to the final page with flag 1.
     */
    private void initSkipButton(View rootView) {
        nextButton = rootView.findViewById(R.id.finish_button);

        nextButton.setText(R.string.button_skip);
        nextButton.setOnClickListener(view -> {
            if(mAllIsDone) {
                mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(mAllIsDone ? 1 : 0), WiFiRouterFinalFragment.class.getName());
            } else {
                showPrelinkDialog();
            }
        });
    }

    /**
     * Returns false for null. Otherwise it returns true when the version contains any of three
     * fixed substrings; because contains is used, a version with extra text around one of them
     * also matches.
     */
    boolean isDefaultFirmwareOfBD4(String fwVersion) {
        if(fwVersion == null) {
            return false;
        }

        return fwVersion.contains("3.0.0.6.102_55878") ||
                fwVersion.contains("3.0.0.6.102_56094") ||
                fwVersion.contains("3.0.0.6.102_56259");
    }
}
