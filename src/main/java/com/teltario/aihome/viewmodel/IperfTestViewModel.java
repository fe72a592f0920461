package com.teltario.aihome.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.R;
import com.teltario.aihome.diag.DiagCdIperfConfig;
import com.teltario.aihome.diag.DiagCdIperfTask;
import com.teltario.aihome.diag.DiagConfig;
import com.teltario.aihome.diag.DiagIperf3Config;
import com.teltario.aihome.diag.DiagIperf3Task;
import com.teltario.aihome.diag.DiagTask;
import com.teltario.aihome.iperf3.IperfManager;
import com.teltario.aihome.model.DiagResultRecord;
import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the diagnostic speed tests. It loads the topology and the current path, runs queued
 * DiagTask items one at a time, and publishes per-segment progress. It also stores task records
 * and group summaries in DiagResultRecord. Router command results arrive through pollCommits(),
 * which is called on every engine tick once registerEngineCallback() has run.
 */
public class IperfTestViewModel extends ViewModel {

    private static final String TAG = "AiHome";

    /**
     * Built lazily by getGson() and shared by all instances, because taskToJson() and its adapters
     * are static.
     */
    private static Gson gson;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ASDevice router;

    // --- Topology / CAP ---
    private ASCommit topologyCommit, clientListCommit;
    private List<DiagnosticNodeInfo> topologyNodes;   // All nodes from topology
    private DiagnosticNodeInfo capNode;                // CAP node from topology
    /**
     * Segment i joins clientNodes[i] and clientNodes[i+1], so the order set by
     * processTopologyData() defines every segment index.
     */
    private List<DiagnosticNodeInfo> clientNodes;      // Current path nodes, phone last

    // --- iPerf server lifecycle (STARTING_SERVER / SERVER_STARTED / RUNNING_TEST / STOPPING_SERVER) ---
    private ASCommit iperf3ServerCommit;
    private ASCommit reSignInCommit;
    private ASCommit reIperf3ServerCommit;
    /**
     * reDevice and reServerConfig are only held while an RE sign-in is pending. pollCommits()
     * clears both when reSignInCommit finishes, whatever the outcome.
     */
    private ASDevice reDevice;
    private JSONObject reServerConfig;
    private String serverHost;
    private int serverPort;

    private enum IperfFlowState {IDLE, STARTING_SERVER, SERVER_STARTED, RUNNING_TEST, TEST_COMPLETED, STOPPING_SERVER, COMPLETED}

    /**
     * Starting and stopping a server share iperf3ServerCommit and reIperf3ServerCommit. This state
     * is the only thing that tells their results apart.
     */
    private IperfFlowState flowState = IperfFlowState.IDLE;

    // --- Local iPerf (Android DUT) ---
    private IperfManager localIperf;
    private boolean localTestRunning = false;
    private String tempTemplate;
    private int durationSec;
    private int streamCount = 1;
    private boolean reverse;
    private StringBuilder outputBuffer;
    private final MutableLiveData<List<DiagnosticNodeInfo>> pathLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingLive = new MutableLiveData<>();
    private final MutableLiveData<String> errorLive = new MutableLiveData<>();
    private final MutableLiveData<IperfTestResult> resultLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> iperfRunningLive = new MutableLiveData<>();
    private final MutableLiveData<String> testStatusLive = new MutableLiveData<>();
    private final MutableLiveData<String> localErrorLive = new MutableLiveData<>();

    // --- DiagTask execution ---
    private List<DiagTask> diagTasks;                  // All tasks for current group
    private String groupId;                             // Current group ID
    private DiagTask currentTask;                       // Currently running task
    private boolean testing = false;                    // Whether tests are in progress
    private AiHomeEngine.Callback engineCallback;
    /**
     * Holds the delayed task starts posted by advanceTestQueue(). onCleared() removes them
     * together with the mainHandler posts.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    // --- Group-level progress ---
    private final MutableLiveData<Integer> progressLive = new MutableLiveData<>();
    private final MutableLiveData<String> reErrorLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> completedCountLive = new MutableLiveData<>();
    // --- Node selection state
    private volatile List<DiagnosticNodeInfo> pathNodes; // 快速测试时为当前路径，单次测量时为 [src, dst]
    private DiagnosticNodeInfo sourceNode, destNode;

    private final MutableLiveData<List<IperfTestResult>> finishedResultsLive = new MutableLiveData<>();
    private DiagnosticNodeInfo srcNode, dstNode;
    private final MutableLiveData<String> apiErrorLive = new MutableLiveData<>();

    // Task callback for unified DiagTask
    private final DiagTask.Listener taskListener = new DiagTask.Listener() {
        @Override
        public void onResult(DiagTask task, IperfTestResult result) {
            if (result != null) {
                resultList.add(result);
                resultLive.postValue(result);
            }
            updateSegmentState(task, 2, result != null ? result.avgSpeed : 0);
            appendTaskRecord(task);
            progressLive.postValue(countCompletedTasks());
            advanceTestQueue();
        }

        @Override
        public void onStateChanged(DiagTask task, DiagTask.State oldState, DiagTask.State newState) {
            if (newState == DiagTask.State.RUNNING) {
                updateSegmentState(task, 1, 0);
            }
        }

        @Override
        public void onError(DiagTask task, DiagTask.ErrorType errorType) {
            // An API failure ends the whole group through handleApiFailure() and no summary is
            // saved. Any other error type counts as a finished task and the queue moves on.
            updateSegmentState(task, 3, 0);
            appendTaskRecord(task);
            progressLive.postValue(countCompletedTasks());
            if (errorType == DiagTask.ErrorType.API_FAILED) {
                handleApiFailure();
            } else {
            advanceTestQueue();
            }
        }
    };

    // --- Per-segment status for Path Tab ---
    public static class SegmentState {
        public int downloadStatus = 0;  // 0=pending, 1=running, 2=success, 3=failed
        public int uploadStatus = 0;
        public double downloadSpeed;
        public double uploadSpeed;

        /**
         * A failed direction counts as finished, so a segment is complete once both directions
         * have ended either way.
         */
        public boolean isComplete() {
            return (downloadStatus == 2 || downloadStatus == 3) &&
                    (uploadStatus == 2 || uploadStatus == 3);
        }
    }

    private final MutableLiveData<List<SegmentState>> segmentStatesLive = new MutableLiveData<>();
    /**
     * initSegments() replaces this list wholesale. updateSegmentState() mutates its elements and
     * republishes the same list object.
     */
    private List<SegmentState> segmentStates = new ArrayList<>();

    // --- Group-level state ---
    private List<IperfTestResult> resultList;
    private int pendingCount = 0;
    private int totalCount = 0;
    private boolean hasSavedResults = false;
    private int defaultDuration = 10;
    private IperfTestResult.Protocol protocol = IperfTestResult.Protocol.UDP;
    /**
     * Holds one entry per path segment: a stored task JSON string, or "" when that segment has no
     * result in this direction.
     */
    private volatile List<String> forwardResults = new ArrayList<>();
    private volatile List<String> uploadResults = new ArrayList<>();

    /**
     * -1 means no segment is selected.
     */
    private int activeSegment = -1;

    private final MutableLiveData<List<JSONObject>> historySummariesLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> historyResultLive = new MutableLiveData<>();

    // ========================================= Lifecycle =========================================

    @Override
    protected void onCleared() {
        super.onCleared();
        // The engine callback is released first, so no later tick runs pollCommits() on a cleared
        // model.
        releaseEngineCallback();
        if (testing) {
            stopAllTasks();
        }
        // Clearing both handlers drops pending delayed task starts, client test runs and flow
        // resets.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (localIperf != null) {
            Log.d(TAG, "IperfTestViewModel: Shutting down local IperfManager");
            localIperf.shutdown();
            localIperf = null;
        }
    }

    public void referenceASDevice(ASDevice router) {
        this.router = router;
    }

    /**
     * These static accessors let LocalServerCallback reach private members from the same package.
     */
    static void setLocalTestRunning(IperfTestViewModel viewModel, boolean running) {
        viewModel.localTestRunning = running;
    }

    static MutableLiveData<Boolean> getIperfRunningLive(IperfTestViewModel viewModel) {
        return viewModel.iperfRunningLive;
    }

    static MutableLiveData<String> getLocalErrorLive(IperfTestViewModel viewModel) {
        return viewModel.localErrorLive;
    }


    public DiagnosticNodeInfo getSourceNode() {
        return sourceNode;
    }

    public DiagnosticNodeInfo getDestNode() {
        return destNode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean pollCommits() {
        // Starts as true while the current task is cancellable, even if no commit finished on this
        // tick.
        boolean consumed = currentTask != null && currentTask.isCancellable();

        // Each commit is handled once. Only state 2 is acted on; the state is then set to 3 and
        // the field cleared, so later ticks skip it. A result of 1 is success.
        if (topologyCommit != null && topologyCommit.state == 2) {
            topologyCommit.state = 3;
            if (topologyCommit.result == 1) {
                Log.d(TAG, "IperfTestViewModel: Topology data received successfully");
            } else {
                Log.d(TAG, "IperfTestViewModel: Failed to get topology data, commitResult="
                        + topologyCommit.result);
                loadingLive.postValue(false);
                errorLive.postValue("Failed to load topology data");
            }
            topologyCommit = null;
            consumed = true;
        }

        if (clientListCommit != null && clientListCommit.state == 2) {
            clientListCommit.state = 3;
            // The path is processed whether or not the client list request succeeded.
            // processTopologyData() reports its own errors.
            if (clientListCommit.result == 1) {
                Log.d(TAG, "IperfTestViewModel: Client list data received successfully");
                processTopologyData();
            } else {
                Log.d(TAG, "IperfTestViewModel: Failed to get client list, commitResult="
                        + clientListCommit.result);
                processTopologyData();
            }
            clientListCommit = null;
            consumed = true;
        }

        if (reSignInCommit != null && reSignInCommit.state == 2) {
            reSignInCommit.state = 3;
            // The server config is sent to the RE only while the flow is still starting. Any other
            // outcome resets the flow to IDLE, including a successful sign-in that arrives after
            // the flow moved on.
            if (reSignInCommit.result == 1 && reDevice != null && reServerConfig != null && flowState == IperfFlowState.STARTING_SERVER) {
                Log.d(TAG, "IperfTestViewModel: RE sign-in done, dispatching iPerf3 server config");
                reIperf3ServerCommit = reDevice.setIperf3ServerConfigInThread(reServerConfig);
                reDevice.runCommandThread(null);
            } else {
                Log.e(TAG, "IperfTestViewModel: RE sign-in failed, commitResult=" + reSignInCommit.result);
                if (flowState == IperfFlowState.STARTING_SERVER) {
                    iperfRunningLive.postValue(false);
                    reErrorLive.postValue("Failed to sign in to RE server");
                }
                flowState = IperfFlowState.IDLE;
            }
            reDevice = null;
            reServerConfig = null;
            reSignInCommit = null;
            consumed = true;
        }

        // This commit carries both the start and the stop result for the CAP server; flowState
        // decides which follow-up runs.
        if (iperf3ServerCommit != null && iperf3ServerCommit.state == 2) {
            iperf3ServerCommit.state = 3;
            if (iperf3ServerCommit.result == 1) {
                Log.d(TAG, "IperfTestViewModel: iPerf3 server config set successfully, state=" + flowState);
                if (flowState == IperfFlowState.STARTING_SERVER) {
                    flowState = IperfFlowState.SERVER_STARTED;
                    Log.d(TAG, "IperfTestViewModel: DUT server started, waiting 1 second before running client test");
                    // The client run waits 1000 ms after the server reports started.
                    mainHandler.postDelayed(this::runClientTestOnDut, 1000);
                } else if (flowState == IperfFlowState.STOPPING_SERVER) {
                    flowState = IperfFlowState.COMPLETED;
                    Log.d(TAG, "IperfTestViewModel: DUT server stopped, full iPerf test flow completed");
                    // COMPLETED stays visible for 500 ms before the flow returns to IDLE.
                    mainHandler.postDelayed(this::resetFlowAfterDutStop, 500);
                }
            } else {
                Log.e(TAG, "IperfTestViewModel: Failed to set iPerf3 server config, commitResult=" + iperf3ServerCommit.result + ", state=" + flowState);
                if (flowState == IperfFlowState.STARTING_SERVER) {
                    iperfRunningLive.postValue(false);
                    reErrorLive.postValue("Failed to start DUT server");
                } else if (flowState == IperfFlowState.STOPPING_SERVER) {
                    reErrorLive.postValue("Warning: Failed to stop DUT server");
                }
                // Any failure leaves the flow IDLE, so a later test can start again.
                flowState = IperfFlowState.IDLE;
            }
            iperf3ServerCommit = null;
            consumed = true;
        }

        // Mirrors the CAP branch above for an RE server, with the RE follow-ups.
        if (reIperf3ServerCommit != null && reIperf3ServerCommit.state == 2) {
            reIperf3ServerCommit.state = 3;
            if (reIperf3ServerCommit.result == 1) {
                Log.d(TAG, "IperfTestViewModel: RE iPerf3 server config set successfully, state=" + flowState);
                if (flowState == IperfFlowState.STARTING_SERVER) {
                    flowState = IperfFlowState.SERVER_STARTED;
                    Log.d(TAG, "IperfTestViewModel: RE server started, waiting 1 second before running client test");
                    mainHandler.postDelayed(this::runClientTestOnRe, 1000);
                } else if (flowState == IperfFlowState.STOPPING_SERVER) {
                    flowState = IperfFlowState.COMPLETED;
                    Log.d(TAG, "IperfTestViewModel: RE server stopped, full iPerf test flow completed");
                    mainHandler.postDelayed(this::resetFlowAfterReStop, 500);
                }
            } else {
                Log.e(TAG, "IperfTestViewModel: Failed to set RE iPerf3 server config, commitResult=" + reIperf3ServerCommit.result + ", state=" + flowState);
                if (flowState == IperfFlowState.STARTING_SERVER) {
                    iperfRunningLive.postValue(false);
                    reErrorLive.postValue("Failed to start RE server");
                } else if (flowState == IperfFlowState.STOPPING_SERVER) {
                    reErrorLive.postValue("Warning: Failed to stop RE server");
                }
                flowState = IperfFlowState.IDLE;
            }
            reIperf3ServerCommit = null;
            consumed = true;
        }

        return consumed;
    }

    public boolean isTesting() {
        return testing;
    }

    public boolean allNodesCdSupported() {
        // Needs a path of at least two nodes. Only router nodes must support CD iPerf; the phone
        // is not checked. startQuickTest() applies the same rule.
        if (clientNodes == null || clientNodes.size() < 2) return false;
        for (DiagnosticNodeInfo n : clientNodes) {
            if (isRouter(n) && !n.isCdIperfSupport()) return false;
        }
        return true;
    }

    public boolean hasSavedResults() {
        return hasSavedResults;
    }

    public void loadSummaries() {
        // Runs on the CompletableFuture common pool, so the live data update happens off the main
        // thread.
        CompletableFuture.supplyAsync(() -> {
            return loadGroupSummaries();
        }).thenAccept(historySummariesLive::postValue);
    }

    public void clearFinishedResults() {
        finishedResultsLive.setValue(null);
    }

    /**
     * Rebuilds the path and per-segment results of a stored group. Returns false for a null or
     * empty groupId, or when no usable task record exists. On success it replaces pathNodes,
     * forwardResults and uploadResults.
     */
    public boolean loadResultFromHistory(String groupId) {
        if (groupId == null || groupId.isEmpty()) return false;

        List<JSONObject> taskRecords = new ArrayList<>();
        for (String record : DiagResultRecord.getInstance().getAllDiagTaskJsonStrings()) {
            try {
                JSONObject json = new JSONObject(record);
                // Skips records from other groups, records without a taskId, and records whose
                // config lacks either node.
                if (!groupId.equals(json.optString("groupId"))) continue;
                if (json.optString("taskId").isEmpty()) continue;
                JSONObject config = json.optJSONObject("config");
                if (config == null || config.optJSONObject("srcNode") == null
                        || config.optJSONObject("dstNode") == null) continue;
                taskRecords.add(json);
            } catch (JSONException e) {
                Log.w(TAG, "IperfTestViewModel: loadResultFromHistory skip bad record: " + e.getMessage());
            }
        }
        if (taskRecords.isEmpty()) return false;

        List<DiagnosticNodeInfo> historyNodes = new ArrayList<>();
        for (JSONObject json : taskRecords) {
            JSONObject config = json.optJSONObject("config");
            // Nodes are keyed by MAC and the first occurrence is kept, so a node shared by two
            // segments appears once.
            addUniqueNode(historyNodes, DiagnosticNodeInfo.fromDiagConfigJson(config.optJSONObject("srcNode")));
            addUniqueNode(historyNodes, DiagnosticNodeInfo.fromDiagConfigJson(config.optJSONObject("dstNode")));
        }
        // The sort puts the CAP first, the phone last, and the remaining routers by ascending
        // level.
        Collections.sort(historyNodes, (left, right) -> {
            boolean leftPhone = left.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE;
            boolean rightPhone = right.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE;
            if (leftPhone != rightPhone) return leftPhone ? 1 : -1;
            if (left.isCAP() != right.isCAP()) return left.isCAP() ? -1 : 1;
            return Integer.compare(left.getLevel(), right.getLevel());
        });

        // For example, CAP, one RE and the phone give 3 nodes and 2 segments. With no valid node,
        // segments is -1 and both lists come out empty.
        int segments = historyNodes.size() - 1;
        List<String> historyForwardResults = createEmptyList(segments);
        List<String> historyUploadResults = createEmptyList(segments);
        for (JSONObject json : taskRecords) {
            JSONObject config = json.optJSONObject("config");
            String fromMac = config.optJSONObject("srcNode").optString("mac");
            String toMac = config.optJSONObject("dstNode").optString("mac");
            int segmentIndex = findSegmentIndexByMac(historyNodes, fromMac, toMac);
            if (segmentIndex < 0 || segmentIndex >= segments) {
                Log.w(TAG, "IperfTestViewModel: loadResultFromHistory no segment for src="
                        + fromMac + " dst=" + toMac);
                continue;
            }
            // Falls back to direction when displayDirection is absent. A value of 0 fills the
            // forward list; any other value fills the upload list. A later record for the same
            // segment and direction overwrites an earlier one.
            int displayDirection = config.optInt("displayDirection", config.optInt("direction", 0));
            if (displayDirection == 0) {
                historyForwardResults.set(segmentIndex, json.toString());
            } else {
                historyUploadResults.set(segmentIndex, json.toString());
            }
        }

        pathNodes = historyNodes;
        forwardResults = historyForwardResults;
        uploadResults = historyUploadResults;
        hasSavedResults = true;

        return true;
    }

    public void clearApiError() {
        apiErrorLive.setValue(null);
    }

    public void loadHistoryAsync(String groupId) {
        CompletableFuture.supplyAsync(() -> {
                    return loadHistoryForGroup(groupId);
                })
                .thenAccept(historyResultLive::postValue);
    }

    public void clearHistoryResult() {
        historyResultLive.setValue(null);
    }

    /**
     * 加载完整拓扑并解析当前路径
     * <p>
     * 注册 Engine Callback 后请求拓扑数据和客户端列表；
     * 客户端列表请求结束后，由 {@link #pollCommits()} 调用 {@link #processTopologyData()} 处理数据。
     * </p>
     */
    public void loadTopologyAndCurrentPath() {
        Log.d(TAG, "IperfTestViewModel: loadTopologyAndCurrentPath");

        // With no router nothing is requested, and loadingLive is left untouched.
        if (router == null) {
            Log.d(TAG, "IperfTestViewModel: ASDevice is null");
            errorLive.postValue("Router not available");
            return;
        }

        // 注册 engine callback 以轮询请求结果
        registerEngineCallback();

        // Loading is cleared later, either by pollCommits() on a topology failure or by
        // processTopologyData().
        loadingLive.postValue(true);

        // 拉拓扑数据和客户端列表
        topologyCommit = router.setGetTopologyCmdInThread();
        // Both commands are only created here; pollCommits() picks up their results.
        clientListCommit = router.setGetClientListCmdInThread();
    }

    /**
     * Delete a group record and its associated results.
     */
    public void deleteGroupRecord(String groupId) {
        DiagResultRecord.getInstance().deleteGroup(groupId);
    }


    /**
     * 按路径分段重建已完成任务的结果
     */
    public void rebuildSegmentResults() {
        // Without a path both lists are empty, and every completed task is skipped.
        int segments = pathNodes != null ? pathNodes.size() - 1 : 0;
        forwardResults = createEmptyList(segments);
        uploadResults = createEmptyList(segments);
        hasSavedResults = false;

        // FAILED tasks are included, so a failed run still fills its segment slot with its record.
        for (DiagTask task : getCompletedTasks()) {
            int index = findTaskSegmentIndex(task);
            if (index < 0 || index >= segments) continue;

            String jsonString = taskToJson(task);
            // activeDirection decides the list, not the direction the config was built with.
            // buildIperf3Pair() swaps it for phone-to-router pairs.
            if (task.getConfig().activeDirection == IperfTestResult.Direction.DOWNLOAD) {
                forwardResults.set(index, jsonString);
            } else {
                uploadResults.set(index, jsonString);
            }
        }
    }

    // ==================== Test Control ====================

    /**
     * 清空所有测试状态
     * <p>
     * 停止所有测试、清空结果列表和路径数据。
     * </p>
     */
    public void clearTestState() {
        // Running tasks are stopped first; then the path and results are reset and zero segments
        // are published.
        stopAllTasks();
        resultList = null;
        pathNodes = null;
        hasSavedResults = false;
        forwardResults = new ArrayList<>();
        uploadResults = new ArrayList<>();
        initSegments(0);
    }

    /**
     * Resolve a human-readable display name for a PHONE node.
     * Tries router device list lookup first, falls back to the default phone name.
     * Must be PHONE node, never call any other case.
     */
    public String resolvePhoneDisplayName(Context context, DiagnosticNodeInfo node) {
        if (node.getNodeType() != DiagnosticNodeInfo.NodeType.PHONE) {
            throw new IllegalArgumentException(
                    "resolvePhoneDisplayName expects a PHONE node, got " + node.getNodeType());
        }

        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine != null && engine.currentDevice != null && engine.currentDevice.clientList != null) {
            String nodeIp = node.getIp();
            if (nodeIp != null && !nodeIp.isEmpty()) {
                for (Object item : engine.currentDevice.clientList) {
                    ASClient client = (ASClient) item;
                    // A client matches when it is online and its IP equals the node IP, ignoring
                    // case. The first match wins; with no match, the generic phone name string is
                    // returned.
                    if (client.online && client.ip != null
                            && client.ip.equalsIgnoreCase(nodeIp)) {
                        return ClientUtil.getClientDisplayName(context, client);
                    }
                }
            }
        }
        return context.getString(R.string.iperf_android_phone_name);
    }

    // ==================== Local iPerf Methods ====================

    public void runLocalIperfClient(String serverHost, int serverPort, int durationSec,
                                    int streamCount, boolean reverse) {
        Log.d(TAG, "IperfTestViewModel: runLocalIperfClient - server=" + serverHost +
                ", port=" + serverPort + ", duration=" + durationSec +
                ", streams=" + streamCount + ", reverse=" + reverse);

        // Only one local run is allowed at a time; a second call reports an error instead of
        // starting.
        if (localTestRunning) {
            Log.w(TAG, "IperfTestViewModel: Local iPerf test is already running");
            localErrorLive.postValue("Test is already running");
            return;
        }

        // The manager is created once and reused across runs. A failed initialize() leaves
        // localTestRunning false.
        if (localIperf == null) localIperf = new IperfManager();
        if (!localIperf.initialize()) {
            localErrorLive.postValue("Failed to initialize iPerf");
            return;
        }
        // The temp template is applied after initialize() succeeds and before configureClient().
        if (tempTemplate != null) {
            localIperf.setTempTemplate(tempTemplate);
            Log.d(TAG, "IperfTestViewModel: Set temp template after initialize: " + tempTemplate);
        }
        localIperf.setClientMode(serverHost, serverPort, durationSec, streamCount, reverse);

        outputBuffer = new StringBuilder();
        localTestRunning = true;
        iperfRunningLive.postValue(true);

        localIperf.runClientAsync(new IperfManager.IperfCallback() {
            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "IperfTestViewModel: Local iPerf test failed: " + errorMessage);
                // Failure handling goes through mainHandler, so the state fields and live data
                // change on the main thread.
                mainHandler.post(() -> reportFailure(errorMessage));
            }

            private void reportFailure(String errorMessage) {
                localTestRunning = false;
                iperfRunningLive.postValue(false);
                localErrorLive.postValue(errorMessage);
                if (localIperf != null) {
                    localIperf.destroyTest();
                }
                // If this run was part of a server flow, the server is stopped at once. It uses
                // the stored serverHost and serverPort fields, not this method's arguments.
                if (flowState == IperfFlowState.RUNNING_TEST) {
                    Log.d(TAG, "IperfTestViewModel: Test failed, stopping DUT server immediately");
                    flowState = IperfFlowState.STOPPING_SERVER;
                    stopIperf3Server(IperfTestViewModel.this.serverHost, IperfTestViewModel.this.serverPort);
                }
            }
        });

        Log.d(TAG, "IperfTestViewModel: Local iPerf test started with real-time output");
    }


    // ==================== Server lifecycle ====================

    private void runClientTestOnRe() {
        // Uses the stored host, port, duration, stream count and direction fields, which must be
        // set before the delayed post fires.
        Log.d(TAG, "IperfTestViewModel: Starting Android iPerf client test");
        flowState = IperfFlowState.RUNNING_TEST;
        runLocalIperfClient(serverHost, serverPort, durationSec, streamCount, reverse);
    }

    private void resetFlowAfterReStop() {
        flowState = IperfFlowState.IDLE;
        Log.d(TAG, "IperfTestViewModel: Flow state reset to IDLE");
    }

    private void runClientTestOnDut() {
        Log.d(TAG, "IperfTestViewModel: Starting Android iPerf client test");
        flowState = IperfFlowState.RUNNING_TEST;
        runLocalIperfClient(serverHost, serverPort, durationSec, streamCount, reverse);
    }

    private void resetFlowAfterDutStop() {
        flowState = IperfFlowState.IDLE;
        Log.d(TAG, "IperfTestViewModel: Flow state reset to IDLE");
    }

    /**
     * 获取测试时长
     * <p>
     * 返回当前配置的测试时长（秒）。
     * </p>
     *
     * @return 测试时长（秒）
     */
    public int getTestDuration() {
        return defaultDuration;
    }

    public int findTaskSegmentIndex(DiagTask task) {
        // Prefers the active test path and falls back to the live client path. Returns -1 for a
        // null task or config.
        List<DiagnosticNodeInfo> path = pathNodes != null ? pathNodes : clientNodes;
        if (task == null || task.getConfig() == null) return -1;
        return findSegmentIndexByMac(path, task.getConfig().srcNode.getMac(),
                task.getConfig().dstNode.getMac());
    }

    /**
     * 获取测试协议类型。
     *
     * @return 当前测试协议类型（TCP 或 UDP）
     */
    public IperfTestResult.Protocol getProtocol() {
        return protocol;
    }

    /**
     * 设置测试时长
     * <p>
     * 配置每项速度测试的执行时长（秒）。
     * </p>
     *
     * @param duration 测试时长（秒）
     */
    public void setTestDuration(int duration) {
        defaultDuration = duration;
    }

    public MutableLiveData<List<IperfTestResult>> getFinishedResultsLive() {
        return finishedResultsLive;
    }

    /**
     * 设置测试协议类型
     * <p>
     * 配置速度测试使用的协议类型（TCP 或 UDP）。
     * </p>
     *
     * @param protocol 要设置的协议类型
     */
    public void setProtocol(IperfTestResult.Protocol protocol) {
        this.protocol = protocol;
    }

    public MutableLiveData<String> getApiErrorLive() {
        return apiErrorLive;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public List<DiagnosticNodeInfo> getClientNodes() {
        return clientNodes != null ? new ArrayList<>(clientNodes) : new ArrayList<>();
    }

    /**
     * Send iPerf3 Server configuration command via iperf3ServerCommit.
     * Used for DUT (CAP) server management.
     */
    public void sendIperf3ServerConfig(int port, String action) {
        // Action "0" is what stopIperf3Server() sends to stop a server. The outcome arrives in
        // pollCommits() through iperf3ServerCommit. An exception is only logged and flowState is
        // left unchanged.
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("iperf3_svr_port", port);
            cmd.put("iperf3_action", action);
            Log.d(TAG, "IperfTestViewModel: Calling setIperf3ServerConfigInThread with " +
                    "iperf3_svr_port=" + port + ", iperf3_action=" + action);
            iperf3ServerCommit = router.setIperf3ServerConfigInThread(cmd);
            router.runCommandThread(null);
        } catch (Exception e) {
            Log.e(TAG, "IperfTestViewModel: Exception in setIperf3Server", e);
        }
    }

    /**
     * Get the path nodes for the current/active test. Returns null if not set.
     */
    public List<DiagnosticNodeInfo> getPathNodes() {
        return pathNodes;
    }

    public void setActiveSegment(int segment) {
        activeSegment = segment;
    }

    public MutableLiveData<List<DiagnosticNodeInfo>> getPathLive() {
        return pathLive;
    }

    public void setDestNode(DiagnosticNodeInfo node) {
        destNode = node;
    }

    public int getActiveSegment() {
        return activeSegment;
    }

    public void setSourceNode(DiagnosticNodeInfo node) {
        sourceNode = node;
    }

    public MutableLiveData<String> getErrorLive() {
        return errorLive;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * FAILED tasks count as completed; CANCELLED and NOT_STARTED ones do not.
     */
    public List<DiagTask> getCompletedTasks() {
        List<DiagTask> result = new ArrayList<>();
        if (diagTasks != null) {
            for (DiagTask task : diagTasks) {
                DiagTask.State state = task.getState();
                if (state == DiagTask.State.COMPLETED || state == DiagTask.State.FAILED) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public MutableLiveData<Boolean> getHistoryResultLive() {
        return historyResultLive;
    }

    /**
     * 对选定的两个节点执行单次测量。
     */
    public void startCustomTest(DiagnosticNodeInfo source, DiagnosticNodeInfo dest,
                                IperfTestResult.Protocol protocol, int duration) {
        // Ignored while a group is running.
        if (testing) return;
        if (source == null || dest == null) {
            errorLive.postValue("Invalid selection");
            return;
        }

        String routerMac = getRouterMac();
        // May be empty when neither node is a phone and one lacks CD iPerf support; startTasks()
        // then reports "No tasks to run".
        List<DiagTask> tasks = buildTaskList(source, dest, protocol, routerMac, duration);

        srcNode = source;
        dstNode = dest;
        List<DiagnosticNodeInfo> customPath = new ArrayList<>();
        customPath.add(source);
        customPath.add(dest);
        // A custom test always has a single segment, index 0, between source and dest.
        pathNodes = customPath;

        // Init segments
        initSegments(1);

        // The group ID is the prefix plus epoch seconds, so two groups started in the same second
        // share an ID.
        String newGroupId = withTimestampSuffix("AT");
        startTasks(tasks, newGroupId);
    }

    /**
     * 返回按时间倒序排列的群组摘要列表；已知 CAP MAC 时只返回该 CAP 的记录。
     */
    public List<JSONObject> loadGroupSummaries() {
        // Once the CAP is known, only its records are returned; before the topology loads, all
        // groups are returned.
        String capMac = capNode != null ? capNode.getMac() : null;
        List<JSONObject> summaries;
        if (capMac != null && !capMac.isEmpty()) {
            summaries = DiagResultRecord.getInstance().getAllGroupSummariesWithCapMac(capMac);
        } else {
            summaries = DiagResultRecord.getInstance().getAllGroupSummaries();
        }
        // Newest first. A summary without a timestamp reads as 0 and sorts last.
        Collections.sort(summaries, (o1, o2) -> Long.compare(o2.optLong("timestamp"), o1.optLong("timestamp")));
        return summaries;
    }

    /**
     * Start Quick Test along the path: download + upload for each adjacent router pair,
     * then an iPerf3 pair between the last router and the phone.
     */
    public void startQuickTest(List<DiagnosticNodeInfo> pathNodes) {
        if (testing) return;
        if (pathNodes == null || pathNodes.size() < 2) {
            errorLive.postValue("Invalid path");
            return;
        }

        // Every router on the path must support CD iPerf; the phone is exempt.
        for (DiagnosticNodeInfo node : pathNodes) {
            if (isRouter(node) && !node.isCdIperfSupport()) {
                errorLive.postValue("Current path does not support Quick Test");
                return;
            }
        }

        String routerMac = getRouterMac();
        // For example, the path CAP, RE, phone gives two CD iPerf tasks for CAP↔RE and an iPerf3
        // pair for RE↔phone: four tasks over two segments.
        List<DiagTask> tasks = buildQuickTestTasks(pathNodes, routerMac);

        srcNode = pathNodes.get(0);
        dstNode = pathNodes.get(pathNodes.size() - 1);

        // Copied so that later changes to the caller's list cannot shift segment indexes.
        this.pathNodes = new ArrayList<>(pathNodes);

        int segmentCount = pathNodes.size() - 1;
        initSegments(segmentCount);

        String newGroupId = withTimestampSuffix("QT");
        startTasks(tasks, newGroupId);
    }

    public MutableLiveData<List<JSONObject>> getHistorySummariesLive() {
        return historySummariesLive;
    }

    public MutableLiveData<Boolean> getLoadingLive() {
        return loadingLive;
    }

    public List<String> getForwardResults() {
        return forwardResults;
    }

    public List<String> getUploadResults() {
        return uploadResults;
    }

    public void updateGroupNote(String groupId, String note) {
        DiagResultRecord.getInstance().updateNote(groupId, note);
    }

    public MutableLiveData<List<SegmentState>> getSegmentStatesLive() {
        return segmentStatesLive;
    }

    public List<DiagnosticNodeInfo> getSelectableNodes() {
        List<DiagnosticNodeInfo> result = new ArrayList<>();
        if (topologyNodes != null) {
            for (DiagnosticNodeInfo node : topologyNodes) {
                boolean routerNode = isRouter(node);
                boolean cdIperfSupport = node.isCdIperfSupport();
                boolean online = node.isOnline();
                Log.d(TAG, "IperfTestViewModel: getSelectableNodes node name=" + node.getName()
                        + " mac=" + node.getMac() + " type=" + node.getNodeType()
                        + " isRouter=" + routerNode + " cdIperfSupport=" + cdIperfSupport
                        + " online=" + online);
                // Only online routers with CD iPerf support can be picked. The phone is added only
                // when it ends the current client path.
                if (routerNode && cdIperfSupport && online) {
                    result.add(node);
                }
            }
        }
        if (clientNodes != null && !clientNodes.isEmpty()) {
            DiagnosticNodeInfo lastNode = clientNodes.get(clientNodes.size() - 1);
            if (lastNode.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
                result.add(lastNode);
            }
        }
        return result;
    }

    /**
     * 停止 iPerf3 服务器（CAP 或 RE 节点）
     *
     * @param serverIp 服务器IP地址
     * @param port     服务器端口号
     */
    public void stopIperf3Server(String serverIp, int port) {
        Log.d(TAG, "IperfTestViewModel: stopIperf3Server - server=" + serverIp + ", port=" + port);

        if (router == null) {
            Log.d(TAG, "IperfTestViewModel: Router is null, cannot stop server");
            return;
        }

        // An IP missing from the topology falls back to stopping the CAP server.
        DiagnosticNodeInfo serverNode = findNodeByIp(serverIp);
        if (serverNode == null) {
            Log.d(TAG, "IperfTestViewModel: Server node not found for IP: " + serverIp +
                    ", attempting CAP fallback");
            // Fallback: try CAP
            sendIperf3ServerConfig(port, "0");
            return;
        }

        if (serverNode.isCAP()) {
            Log.d(TAG, "IperfTestViewModel: Stopping CAP server at " + serverIp);
            sendIperf3ServerConfig(port, "0");
        } else {
            Log.d(TAG, "IperfTestViewModel: Stopping RE server at " + serverIp);
            String nodeMac = serverNode.getMac();
            ASDevice reDevice = router.getDeviceByMac(nodeMac);

            // With no RE device for the MAC, no stop command is sent and flowState is not changed.
            if (reDevice == null) {
                Log.d(TAG, "IperfTestViewModel: RE device not found for MAC: " + nodeMac);
                return;
            }
            try {
                JSONObject requestObj = new JSONObject();
                requestObj.put("iperf3_svr_port", port);
                requestObj.put("iperf3_action", "0");

                Log.d(TAG, "IperfTestViewModel: Stopping RE iPerf3 server (without sign-in)");
                reIperf3ServerCommit = reDevice.setIperf3ServerConfigInThread(requestObj);
                reDevice.runCommandThread(null);
            } catch (JSONException e) {
                Log.e(TAG, "IperfTestViewModel: Exception stopping RE iPerf3 server", e);
            }
        }
    }

    /**
     * Find a node by IP address in the full topology node list.
     */
    public DiagnosticNodeInfo findNodeByIp(String ip) {
        if (topologyNodes == null || ip == null) return null;
        for (DiagnosticNodeInfo node : topologyNodes) {
            if (ip.equals(node.getIp())) return node;
        }
        return null;
    }

    public void stopAllTasks() {
        // testing is cleared before cancelling, so advanceTestQueue() returns at once if reached
        // afterwards. onTaskTimeout() also drops any delayed start still pending.
        setTestingFlag(false);
        if (diagTasks != null) {
            for (DiagTask task : diagTasks) {
                // Only running tasks are cancelled; tasks not yet started are dropped with the
                // list.
                if (task.getState() == DiagTask.State.RUNNING) {
                    task.cancel();
                }
            }
        }
        currentTask = null;
        diagTasks = null;
    }

    /**
     * Fires the delayed start of a task with a positive timeout. It is ignored if testing stopped,
     * or if the queue moved to another task since the post.
     */
    private void onTaskTimeout(DiagTask task) {
        if (!testing) return;
        if (currentTask != task) return;
        task.start();
    }

    // ========================================= DiagTask execution engine =========================================

    private void startTasks(List<DiagTask> tasks, String groupId) {
        // An empty list only reports an error; testing and the current group stay as they were.
        if (tasks == null || tasks.isEmpty()) {
            errorLive.postValue("No tasks to run");
            return;
        }
        this.diagTasks = tasks;
        this.groupId = groupId;
        this.resultList = new ArrayList<>();
        for (DiagTask task : tasks) {
            // The group ID is stored as the task name, and taskToJson() writes it back out as
            // groupId.
            task.setName(groupId);
            task.setDevice(router);
            task.setListener(taskListener);
        }
        setTestingFlag(true);
        registerEngineCallback();
        // Starts the first task; later ones are started from the listener callbacks.
        advanceTestQueue();
    }

    /**
     * Runs tasks strictly one at a time in list order. When none is left, the group is finished.
     */
    private void advanceTestQueue() {
        if (!testing) return;

        DiagTask nextTask = nextNotStartedTask();
        if (nextTask == null) {
            finishGroup();
            return;
        }

        currentTask = nextTask;
        long timeout = nextTask.getTimeout();
        // A positive timeout delays the start by that many milliseconds, and the segment shows as
        // running meanwhile. For example, an upload with 3000 starts 3 s after the previous task
        // ended.
        if (timeout > 0) {
            updateSegmentState(nextTask, 1, 0);
            delayHandler.postDelayed(() -> onTaskTimeout(nextTask), timeout);
        } else {
            nextTask.start();
        }
    }

    private DiagTask nextNotStartedTask() {
        if (diagTasks == null) return null;
        for (DiagTask task : diagTasks) {
            if (task.getState() == DiagTask.State.NOT_STARTED) return task;
        }
        return null;
    }

    /**
     * FAILED counts as done, so progress reaches the task count even when tasks fail.
     */
    private int countCompletedTasks() {
        int count = 0;
        if (diagTasks != null) {
            for (DiagTask task : diagTasks) {
                DiagTask.State state = task.getState();
                if (state == DiagTask.State.COMPLETED || state == DiagTask.State.FAILED) count++;
            }
        }
        return count;
    }

    private void finishGroup() {
        // In seconds, the same unit as the group ID suffix and the summary sort key.
        long timestamp = System.currentTimeMillis() / 1000;
        String capMac = capNode != null ? capNode.getMac() : "";
        JSONObject summary = buildSummaryJson(diagTasks, srcNode, dstNode, groupId, capMac, timestamp);
        DiagResultRecord.getInstance().saveGroupSummary(summary, groupId);

        Log.d(TAG, "IperfTestViewModel: group summary JSON: " + summary.toString());

        setTestingFlag(false);
        currentTask = null;

        // Refills forwardResults and uploadResults from the finished tasks before the final
        // results are published.
        rebuildSegmentResults();

        finishedResultsLive.postValue(new ArrayList<>(resultList));
    }

    private boolean onEngineTick(long timeMillis) {
        pollCommits();
        // Returns true on every tick; commits are polled for as long as the callback stays
        // registered.
        return true;
    }

    private void releaseEngineCallback() {
        if (engineCallback == null) return;
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine != null) {
            engine.removeCallback(engineCallback);
        }
        engineCallback = null;
    }

    private void registerEngineCallback() {
        // Registers at most once. If the engine instance is missing, nothing is registered and a
        // later call tries again.
        if (engineCallback != null) return;
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine == null) return;
        engineCallback = currentTimeMillis -> {
            return onEngineTick(currentTimeMillis);
        };
        engine.addCallback(engineCallback);
    }

    private void appendTaskRecord(DiagTask task) {
        String jsonString = taskToJson(task);
        DiagResultRecord.getInstance().appendDiagTaskJsonString(jsonString);

        Log.d(TAG, "IperfTestViewModel: task JSON: " + jsonString);
    }

    /**
     * Boxed Boolean for the supplier in loadHistoryAsync().
     */
    private Boolean loadHistoryForGroup(String groupId) {
        return loadResultFromHistory(groupId);
    }

    /**
     * Build the task list for a source→dest pair.
     * Phone involved:  iPerf3 download + upload between the router and the phone.
     * Otherwise:       DiagCdIperfTask download@src + upload@dst, only if both nodes support it.
     */
    public static List<DiagTask> buildTaskList(DiagnosticNodeInfo src, DiagnosticNodeInfo dst,
                                               IperfTestResult.Protocol protocol, String capMac,
                                               int durationSec) {
        List<DiagTask> tasks = new ArrayList<>();
        boolean srcPhone = src.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE;
        boolean dstPhone = dst.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE;

        // With a phone on either side, the non-phone node acts as the iPerf3 server. upward is
        // true when the phone is the source.
        if (srcPhone || dstPhone) {
            buildIperf3Pair(tasks,
                    srcPhone ? dst : src, srcPhone ? src : dst,
                    protocol, capMac, durationSec, srcPhone);
            return tasks;
        }

        // Unless both nodes support CD iPerf, the list stays empty.
        if (!src.isCdIperfSupport() || !dst.isCdIperfSupport()) return tasks;

        DiagCdIperfTask download = new DiagCdIperfTask(new DiagCdIperfConfig(src, dst,
                protocol, IperfTestResult.Direction.DOWNLOAD, durationSec));
        DiagCdIperfTask upload = new DiagCdIperfTask(new DiagCdIperfConfig(dst, src,
                protocol, IperfTestResult.Direction.UPLOAD, durationSec));
        // The upload starts 3000 ms after the download task ends.
        upload.setTimeout(3000L);
        tasks.add(download);
        tasks.add(upload);

        return tasks;
    }

    public static List<DiagTask> buildQuickTestTasks(List<DiagnosticNodeInfo> path, String caSystemMac) {
        List<DiagTask> tasks = new ArrayList<>();
        // Covers consecutive pairs up to the second-to-last node; the final pair is tested only
        // when it is router→phone. For example, 4 nodes give i=0 and 1: four CD iPerf tasks plus
        // two iPerf3 tasks. The protocol is always UDP and the duration 10 s, regardless of
        // setProtocol() and setTestDuration().
        for (int i = 0; i < path.size() - 2; i++) {
            DiagnosticNodeInfo src = path.get(i);
            DiagnosticNodeInfo dst = path.get(i + 1);
            IperfTestResult.Protocol qtProtocol = IperfTestResult.Protocol.UDP;
            tasks.add(new DiagCdIperfTask(new DiagCdIperfConfig(src, dst, qtProtocol, directionBetween(src, dst), 10)));
            tasks.add(new DiagCdIperfTask(new DiagCdIperfConfig(dst, src, qtProtocol, directionBetween(dst, src), 10)));
        }
        // startQuickTest() guarantees at least two nodes, so these indexes are valid.
        DiagnosticNodeInfo lastRe = path.get(path.size() - 2);
        DiagnosticNodeInfo phoneNode = path.get(path.size() - 1);
        if (isRouter(lastRe) && phoneNode.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
            addIperf3Tasks(tasks, lastRe, phoneNode, IperfTestResult.Protocol.UDP, caSystemMac);
        }
        return tasks;
    }

    /** source 为路由器且 destination 是其直接子节点时为 DOWNLOAD，否则为 UPLOAD */
    public static IperfTestResult.Direction directionBetween(DiagnosticNodeInfo source, DiagnosticNodeInfo destination) {
        // DOWNLOAD only when the destination's MAC matches a direct child of a router source.
        // Anything else, including a null destination, is UPLOAD.
        if (isRouter(source) && destination != null && source.getChildren() != null) {
            for (DiagnosticNodeInfo child : source.getChildren()) {
                if (child != null && child.getMac() != null && child.getMac().equals(destination.getMac())) return IperfTestResult.Direction.DOWNLOAD;
            }
        }
        return IperfTestResult.Direction.UPLOAD;
    }

    private static void addIperf3Tasks(List<DiagTask> tasks, DiagnosticNodeInfo source, DiagnosticNodeInfo dest,
                                       IperfTestResult.Protocol proto, String caSystemMac) {
        buildIperf3Pair(tasks, source, dest, proto, caSystemMac, 10, false);
    }

    private static void buildIperf3Pair(List<DiagTask> tasks, DiagnosticNodeInfo serverNode, DiagnosticNodeInfo phone,
                                        IperfTestResult.Protocol proto, String caSystemMac, int durationSec, boolean upward) {
        // Both tasks use port 5201.
        DiagTask download = new DiagIperf3Task(new DiagIperf3Config(serverNode, phone, proto,
                IperfTestResult.Direction.DOWNLOAD, durationSec, 5201, caSystemMac));
        DiagTask upload = new DiagIperf3Task(new DiagIperf3Config(phone, serverNode, proto,
                IperfTestResult.Direction.UPLOAD, durationSec, 5201, caSystemMac));
        // For phone→router tests, the activeDirection labels are swapped and the upload task runs
        // first.
        if (upward) {
            download.getConfig().activeDirection = IperfTestResult.Direction.UPLOAD;
            upload.getConfig().activeDirection = IperfTestResult.Direction.DOWNLOAD;
        }
        DiagTask first = upward ? upload : download;
        DiagTask second = upward ? download : upload;
        // The second task is delayed 6000 ms when the phone is the source, otherwise 3000 ms.
        second.setTimeout(upward ? 6000L : 3000L);
        tasks.add(first);
        tasks.add(second);
    }

    private static boolean isRouter(DiagnosticNodeInfo node) {
        return node != null && node.getNodeType() == DiagnosticNodeInfo.NodeType.ROUTER;
    }

    private static List<String> createEmptyList(int size) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            result.add("");
        }
        return result;
    }

    private void initSegments(int count) {
        List<SegmentState> states = new ArrayList<>();
        // A negative count gives an empty list.
        for (int i = 0; i < Math.max(count, 0); i++) states.add(new SegmentState());
        segmentStates = states;
        segmentStatesLive.postValue(segmentStates);
    }

    private void updateSegmentState(DiagTask task, int status, double speed) {
        int segmentIndex = findTaskSegmentIndex(task);
        // Tasks whose pair is not on the path, and tasks without a config, change nothing. Speed
        // is recorded only on success (2).
        if (segmentIndex < 0 || segmentIndex >= segmentStates.size()) return;
        SegmentState segmentState = segmentStates.get(segmentIndex);
        DiagConfig config = task.getConfig();
        if (config == null) return;
        if (config.activeDirection == IperfTestResult.Direction.DOWNLOAD) {
            segmentState.downloadStatus = status;
            if (status == 2) segmentState.downloadSpeed = speed;
        } else {
            segmentState.uploadStatus = status;
            if (status == 2) segmentState.uploadSpeed = speed;
        }
        segmentStatesLive.postValue(segmentStates);
    }

    private void setTestingFlag(boolean isTesting) {
        testing = isTesting;
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine != null) {
            // The engine's isRetrying mirrors testing for as long as a group runs.
            engine.isRetrying = isTesting;
        }
    }

    /**
     * Returns the index i of the segment joining nodes[i] and nodes[i+1], matched in either order.
     * For example, [CAP, RE, phone] with (phone, RE) gives 1.
     */
    private static int findSegmentIndexByMac(List<DiagnosticNodeInfo> nodes, String macA, String macB) {
        if (nodes == null || nodes.size() < 2) return -1;
        for (int i = 0; i < nodes.size() - 1; i++) {
            String mac1 = nodes.get(i).getMac();
            String mac2 = nodes.get(i + 1).getMac();
            if (mac1 != null && mac2 != null) {
                if (mac1.equals(macA) && mac2.equals(macB)) return i;
                if (mac1.equals(macB) && mac2.equals(macA)) return i;
            }
        }
        // As a fallback, any pair involving the phone's MAC maps to the last segment; (CAP, phone)
        // gives 1 in the example above.
        DiagnosticNodeInfo lastNode = nodes.get(nodes.size() - 1);
        if (lastNode != null && lastNode.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE
                && lastNode.getMac() != null
                && (lastNode.getMac().equals(macA) || lastNode.getMac().equals(macB))) {
            return nodes.size() - 2;
        }
        return -1;
    }

    private static void addUniqueNode(List<DiagnosticNodeInfo> nodes, DiagnosticNodeInfo node) {
        // Nodes without a MAC are dropped; among duplicates, the first one wins.
        if (node == null || node.getMac() == null || node.getMac().isEmpty()) return;
        for (DiagnosticNodeInfo current : nodes) {
            if (node.getMac().equals(current.getMac())) return;
        }
        nodes.add(node);
    }

    /**
     * These codes are written into stored task records, so renumbering changes the meaning of
     * records already saved.
     */
    public static int stateCode(DiagTask.State state) {
        if (state == null) return 0;
        switch (state) {
            case RUNNING: return 1;
            case COMPLETED: return 2;
            case FAILED: return 3;
            case CANCELLED: return 4;
            default: return 0;
        }
    }


    public static int taskTypeCode(DiagTask task) {
        if (task instanceof DiagCdIperfTask) return 1;
        if (task instanceof DiagIperf3Task) return 2;
        return 0;
    }

    public static int errorTypeCode(DiagTask.ErrorType errorType) {
        if (errorType == null) return 0;
        switch (errorType) {
            case NETWORK_DISCONNECTED: return 1;
            case NOT_SUPPORTED: return 2;
            case INVALID_CONFIG: return 4;
            case RESULT_NOT_FOUND: return 5;
            case API_FAILED: return 6;
            default: return 0;
        }
    }

    private static int protocolCode(IperfTestResult.Protocol protocol) {
        // Anything other than UDP, null included, is written as 1.
        return protocol == IperfTestResult.Protocol.UDP ? 2 : 1;
    }

    private static int directionCode(IperfTestResult.Direction direction) {
        // Anything other than UPLOAD, null included, is 0, which loadResultFromHistory() treats as
        // forward.
        return direction == IperfTestResult.Direction.UPLOAD ? 1 : 0;
    }

    /**
     * This is the record layout stored by appendTaskRecord() and read back by
     * loadResultFromHistory(). The config goes through getGson(), so its protocol and direction
     * enums come out as numeric codes.
     */
    public static String taskToJson(DiagTask task) {
        Gson gson = getGson();
        JsonObject obj = new JsonObject();
        obj.addProperty("taskId", task.getId());
        obj.addProperty("groupId", task.getName());
        obj.addProperty("taskType", taskTypeCode(task));
        obj.addProperty("state", stateCode(task.getState()));
        obj.addProperty("errorType", errorTypeCode(task.getErrorType()));
        obj.add("config", gson.toJsonTree(task.getConfig()));
        IperfTestResult result = task.getResult();
        // A task without a result stores JSON null.
        obj.add("result", result != null ? gson.toJsonTree(result, IperfTestResult.class) : JsonNull.INSTANCE);
        return obj.toString();
    }

    public static JSONObject buildSummaryJson(List<DiagTask> tasks, DiagnosticNodeInfo src,
                                              DiagnosticNodeInfo dst, String groupId,
                                              String capMac, long timestamp) {
        JSONObject summary = new JSONObject();
        // A JSONException stops filling, and the partial summary is still returned and saved.
        try {
            summary.put("groupId", groupId);
            summary.put("timestamp", timestamp);
            summary.put("capMac", capMac);
            summary.put("srcNodeName", getDisplayNodeName(src));
            summary.put("dstNodeName", getDisplayNodeName(dst));
            summary.put("srcPhoneIp", getPhoneIp(src));
            summary.put("dstPhoneIp", getPhoneIp(dst));
            double avgDownloadSpeed = averageSpeed(tasks, IperfTestResult.Direction.DOWNLOAD);
            summary.put("avgDownloadSpeed", avgDownloadSpeed);
            double avgUploadSpeed = averageSpeed(tasks, IperfTestResult.Direction.UPLOAD);
            summary.put("avgUploadSpeed", avgUploadSpeed);
            summary.put("quality", "Good");
            summary.put("note", buildNote(src, dst));
        } catch (JSONException e) {
            Log.w(TAG, "IperfTestViewModel: buildSummaryJson failed: " + e.getMessage());
        }
        return summary;
    }


    /**
     * Averages avgSpeed over COMPLETED tasks whose activeDirection matches. For example, 100 and
     * 300 give 200; no match gives 0.
     */
    private static double averageSpeed(List<DiagTask> tasks, IperfTestResult.Direction dir) {
        double total = 0;
        int count = 0;
        if (tasks != null) {
            for (DiagTask task : tasks) {
                if (task == null || task.getState() != DiagTask.State.COMPLETED) continue;
                DiagConfig config = task.getConfig();
                if (config == null || config.activeDirection != dir) continue;
                IperfTestResult result = task.getResult();
                if (result != null) {
                    total += result.avgSpeed;
                    count++;
                }
            }
        }
        return count > 0 ? total / count : 0;
    }

    private static String getDisplayNodeName(DiagnosticNodeInfo node) {
        if (node == null) return "";
        if (node.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) return "Phone";
        return node.getModelName() != null ? node.getModelName() : "";
    }

    private static String getPhoneIp(DiagnosticNodeInfo node) {
        if (node == null || node.getNodeType() != DiagnosticNodeInfo.NodeType.PHONE) return "";
        return node.getIp() != null ? node.getIp() : "";
    }

    private static String buildNote(DiagnosticNodeInfo src, DiagnosticNodeInfo dst) {
        // The note takes the source's location when the source is a router, else the
        // destination's, else "".
        if (isRouter(src)) return getNodeLocation(src);
        if (isRouter(dst)) return getNodeLocation(dst);
        return "";
    }

    private static String getNodeLocation(DiagnosticNodeInfo node) {
        return node != null && node.getLocation() != null ? node.getLocation() : "";
    }

    static String withTimestampSuffix(String prefix) {
        return prefix + "_" + (System.currentTimeMillis() / 1000);
    }

    /**
     * Write-only adapter: reading an IperfTestResult through getGson() throws.
     */
    static final class IperfTestResultAdapter extends TypeAdapter<IperfTestResult> {
        @Override
        public IperfTestResult read(JsonReader in) {
            throw new UnsupportedOperationException("IperfTestResult deserialization not supported");
        }


        @Override
        public void write(JsonWriter out, IperfTestResult result) throws IOException {
            if (result == null) { out.nullValue(); return; }
            out.beginObject();
            out.name("serverMac").value(result.serverMac);
            out.name("clientMac").value(result.clientMac);
            out.name("protocol").value(protocolCode(result.protocol));
            out.name("avgSpeed").value(result.avgSpeed);
            // UDP results carry jitter and loss; every other protocol carries retryCount instead.
            if (result.protocol == IperfTestResult.Protocol.UDP) {
                out.name("jitterMs").value(result.jitterMs);
                out.name("lossPercent").value(result.lossPercent);
            } else {
                out.name("retryCount").value(result.retryCount);
            }
            out.endObject();
        }
    }

    static Gson getGson() {
        // Created once and then cached in the static field.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(IperfTestResult.Protocol.class,
                            (JsonSerializer<IperfTestResult.Protocol>) (src, type, ctx) ->
                                    new JsonPrimitive(protocolCode(src)))
                    .registerTypeAdapter(IperfTestResult.Direction.class,
                            (JsonSerializer<IperfTestResult.Direction>) (src, type, ctx) ->
                                    new JsonPrimitive(directionCode(src)))
                    .registerTypeAdapter(IperfTestResult.class, new IperfTestResultAdapter())
                    .create();
        }
        return gson;
    }

    private void processTopologyData() {
        try {
            String topologyJson = router.topologyJson;
            // An empty topology string ends loading with an error.
            if (topologyJson == null || topologyJson.isEmpty()) {
                Log.d(TAG, "IperfTestViewModel: Topology JSON is empty");
                loadingLive.postValue(false);
                errorLive.postValue("No topology data available");
                return;
            }

            List<DiagnosticNodeInfo> nodes =
                    DiagnosticNodeInfo.parseFromTopologyJson(topologyJson, router);

            if (nodes.isEmpty()) {
                Log.d(TAG, "IperfTestViewModel: No nodes found in topology");
                loadingLive.postValue(false);
                errorLive.postValue("No nodes found in topology");
                return;
            }

            DiagnosticNodeInfo currentConnectedNode =
                    DiagnosticNodeInfo.findCurrentConnectedNode(router.clientList, nodes);

            // With no connected node, the path stays empty and an empty path is still published.
            if (currentConnectedNode == null)
                Log.d(TAG, "IperfTestViewModel: Current connected node is null");

            List<DiagnosticNodeInfo> path = new ArrayList<>();
            if (currentConnectedNode != null) {
                path = currentConnectedNode.buildPathToCAP(nodes);
                // The path is reversed and the phone node appended last, the order that segment
                // indexes rely on.
                Collections.reverse(path);
                path.add(DiagnosticNodeInfo.createPhoneNode(AiHomeEngine.getInstance().lastError));
            }

            for (int i = 0; i < path.size(); i++) {
                DiagnosticNodeInfo pathNode = path.get(i);
                Log.d(TAG, "IperfTestViewModel: Path[" + i + "]: " +
                        pathNode.getName() + " (MAC: " + pathNode.getMac() + ", Type: " +
                        pathNode.getNodeType() + ", Level: " + pathNode.getLevel() +
                        ")");
            }

            DiagnosticNodeInfo cap = null;
            // The first node flagged as CAP is taken.
            for (DiagnosticNodeInfo n : nodes) {
                if (n.isCAP()) {
                    cap = n;
                    break;
                }
            }

            this.topologyNodes = nodes;
            this.capNode = cap;
            this.clientNodes = new ArrayList<>(path);

            pathLive.postValue(new ArrayList<>(path));

            Log.d(TAG, "IperfTestViewModel: Topology processing complete, all data loaded");
            loadingLive.postValue(false);

        } catch (Exception e) {
            // Any exception, including a missing engine instance, ends loading with an error
            // message.
            Log.d(TAG, "IperfTestViewModel: Exception in processTopologyData", e);
            loadingLive.postValue(false);
            errorLive.postValue("Failed to process topology data: " + e.getMessage());
        }
    }

    /**
     * Stops the queue without saving a group summary or publishing finished results.
     */
    private void handleApiFailure() {
        setTestingFlag(false);
        currentTask = null;
        diagTasks = null;
        apiErrorLive.postValue("API_FAILED");
    }

    private String getRouterMac() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // Returns "" when either the engine or this value is missing.
        String mac = engine != null ? engine.lastError : null;
        return mac != null ? mac : "";
    }
}
