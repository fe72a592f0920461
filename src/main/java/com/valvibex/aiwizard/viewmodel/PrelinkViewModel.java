package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.R;

import java.util.ArrayList;

import java9.util.concurrent.CompletableFuture;

/**
 * Drives the pre-link screen. Sign-in runs first. A four-step animation follows, with or without
 * topology checks. The current State, step, progress and background availability are exposed as
 * LiveData.
 */
public class PrelinkViewModel extends AndroidViewModel {
    private static final String TAG = "PrelinkViewModel";

    private static final boolean TEST_FAST_FORWARD = false;
    private static final int TEST_FAST_FORWARD_AFTER_CHECKS = 3;

    /**
     * Each mode's step duration times the four steps matches its total: 45000 × 4 = 180000 and
     * 5000 × 4 = 20000. FAST_FORWARD's total of 0 is not read for progress, because updateProgress
     * uses stepDurationMs in that mode.
     */
    public enum ExecutionMode {
        CHECKING(45000, 180000, true),      // 45s/step, 180s total, checking enabled
        ANIMATION_ONLY(5000, 20000, false), // 5s/step, 20s total, checking disabled
        FAST_FORWARD(6000, 0, false);       // Fast forward to completion

        public final long stepDurationMs;
        public final long totalDurationMs;
        public final boolean shouldCheck;

        ExecutionMode(long stepMs, long totalMs, boolean check) {
            this.stepDurationMs = stepMs;
            this.totalDurationMs = totalMs;
            this.shouldCheck = check;
        }
    }

    public enum State {
        IDLE("初始狀態"),
        SIGN_IN_PROGRESS("登入中"),
        SIGN_IN_SUCCESS("登入成功"),
        SIGN_IN_FAILED("登入失敗"),
        ANIMATING_WITH_CHECKING("動畫播放中（含背景檢查）"),
        ANIMATING_ONLY("動畫播放中（純動畫，不檢查）"),
        CHECK_COMPLETED("檢查提早完成"),
        CHECK_TIMEOUT("檢查超時"),
        PLAYING_REMAINING_ANIMATIONS("播放剩餘動畫"),
        USER_REQUESTED_BACKGROUND("使用者要求背景執行"),
        ALL_ANIMATIONS_FINISHED("所有動畫播完"),
        READY_TO_NAVIGATE("準備跳頁");

        public final String description;
        State(String desc) {
            this.description = desc;
        }
    }

    /**
     * executeStep indexes values() by position, so declaration order is play order and stepNumber
     * must stay index + 1. The background threshold in executeStep compares against stepNumber.
     */
    public enum OptimizationStep {
        ESTABLISHING_NETWORK(1, R.string.preinitial_step_establish),
        NETWORK_OPTIMIZATION(2, R.string.preinitial_step_optimize),
        BACKGROUND_OPTIMIZATION(3, R.string.preinitial_step_optimize),
        ACTIVATING_NETWORK(4, R.string.preinitial_step_optimize);

        public final int stepNumber;
        public final int titleID;

        OptimizationStep(int stepNumber, int titleID) {
            this.stepNumber = stepNumber;
            this.titleID = titleID;
        }
    }

    /**
     * Progress is recomputed on every step-timer tick, so a 100 ms interval gives about ten
     * updates a second.
     */
    private static final int PROGRESS_UPDATE_INTERVAL_MS = 100;
    private static final long TOPOLOGY_CHECK_INTERVAL_MS = 3000;
    private static final long BACKGROUND_CHECK_INTERVAL_MS = 10000;
    private static final int BACKGROUND_CHECK_MAX_COUNT = 10;

    private static final long SIGN_IN_PROGRESS_DURATION_MS = 2000;

    // 狀態管理
    private final MutableLiveData<State> currentState = new MutableLiveData<>();
    private final MutableLiveData<OptimizationStep> currentStep = new MutableLiveData<>();
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> canRunInBackground = new MutableLiveData<>();
    private final MutableLiveData<Integer> connectedNodeCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> backgroundCheckResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isOptimization = new MutableLiveData<>(false);

    // 執行模式和狀態追蹤
    private ExecutionMode currentMode;
    private CountDownTimer stepTimer;
    private CountDownTimer topologyCheckTimer;
    private CountDownTimer signInProgressTimer;
    private int currentStepIndex = 0;
    private long totalStartTime;
    private long stepStartTime;
    private int fastForwardStartProgress = 0;  // Progress when fast-forward starts

    // 背景工作管理
    private CompletableFuture<Void> backgroundCheckTask;
    private boolean isTopologyOptimal = false;
    private int topologyCheckCount = 0;

    // 設備資訊
    private ASDevice router;
    private int mBundleNum;
    private boolean mFlagWaitMoreTimeCase;

    private final MutableLiveData<Boolean> signInResult = new MutableLiveData<>();

    public PrelinkViewModel(@NonNull Application application) {
        super(application);
        initializeDefaultValues();
    }

    public LiveData<State> getCurrentState() { return currentState; }
    public LiveData<OptimizationStep> getCurrentStep() { return currentStep; }
    public LiveData<Integer> getProgress() { return progress; }
    public LiveData<Boolean> getCanRunInBackground() { return canRunInBackground; }
    public LiveData<Integer> getConnectedNodeCount() { return connectedNodeCount; }
    public LiveData<Boolean> getBackgroundCheckResult() { return backgroundCheckResult; }
    public LiveData<Boolean> getIsOptimization() {
        return isOptimization;
    }
    public LiveData<Boolean> getSignInResult() { return signInResult; }

    /**
     * Must run before signInRouter. With a null router, sign-in fails and startOptimization falls
     * back to animation only.
     */
    public void initialize(ASDevice router, int bundleNum, boolean flagWaitMoreTimeCase) {
        this.router = router;
        this.mBundleNum = bundleNum;
        this.mFlagWaitMoreTimeCase = flagWaitMoreTimeCase;
        Log.i("AiWizard", "PrelinkViewModel: Initialized with bundleNum=" + bundleNum +
              ", flagWaitMoreTimeCase=" + flagWaitMoreTimeCase);
    }

    public void signInRouter() {
        transitionToState(State.SIGN_IN_PROGRESS);
        showSignInProgress();
        // The sign-in timer is cancelled before progress is set. Otherwise a late tick could
        // overwrite the 10% set on success. On failure progress stays where that timer stopped.
        getSignInFuture().whenComplete((aBoolean, throwable) -> {
            if (signInProgressTimer != null) {
                signInProgressTimer.cancel();
                signInProgressTimer = null;
            }
            if (throwable != null) {
                Log.e("AiWizard", "PrelinkViewModel: Sign in failed", throwable);
                signInResult.postValue(false);
                transitionToState(State.SIGN_IN_FAILED);
            } else {
                Log.i("AiWizard", "PrelinkViewModel: Sign in succeeded");
                signInResult.postValue(true);
                progress.postValue(10);  // 登入完成後進度條到10%
                transitionToState(State.SIGN_IN_SUCCESS);
            }
        });
    }

    public void startOptimization() {
        State currentStateValue = currentState.getValue();
        Log.i("AiWizard", "PrelinkViewModel: startOptimization() called, current state: " +
              (currentStateValue != null ? currentStateValue.description : "null"));

        // 依登入結果啟動檢查模式或純動畫模式
        if (currentStateValue == State.SIGN_IN_SUCCESS) {
            Log.i("AiWizard", "PrelinkViewModel: Transitioning to ANIMATING_WITH_CHECKING");
            transitionToState(State.ANIMATING_WITH_CHECKING);
        } else if (currentStateValue == State.SIGN_IN_FAILED) {
            Log.i("AiWizard", "PrelinkViewModel: Transitioning to ANIMATING_ONLY");
            transitionToState(State.ANIMATING_ONLY);
        } else {
            Log.w(TAG, "startOptimization called in unexpected state: " +
                  (currentStateValue != null ? currentStateValue.description : "null"));
        }
    }

    /**
     * Both a null router and a false signIn surface as exceptions. The completed value is
     * therefore always true, and failure is seen only as a throwable.
     */
    private CompletableFuture<Boolean> getSignInFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (router == null) {
                Log.d(TAG, "getSignInFuture - router is null");
                throw new RuntimeException("router is null");
            }

            ASCommit commitHelper = new ASCommit();
            if (!router.signIn(commitHelper)) {
                throw new RuntimeException("Sign in failed.");
            }
            return true;
        });
    }

    public void playRemainingAnimations() {
        Log.i("AiWizard", "PrelinkViewModel: Requesting transition to PLAYING_REMAINING_ANIMATIONS");
        transitionToState(State.PLAYING_REMAINING_ANIMATIONS);
    }

    public void markAnimationsFinished() {
        Log.i("AiWizard", "PrelinkViewModel: Marking animations as finished (timeout)");
        transitionToState(State.ALL_ANIMATIONS_FINISHED);
    }

    /**
     * stopAllTimers runs before the transition. USER_REQUESTED_BACKGROUND is accepted only from
     * ANIMATING_WITH_CHECKING.
     */
    public void enableBackgroundMode() {
        Boolean canRun = canRunInBackground.getValue();
        if (canRun != null && canRun) {
            Log.i("AiWizard", "PrelinkViewModel: User requested background mode");
            stopAllTimers();
            transitionToState(State.USER_REQUESTED_BACKGROUND);
        } else {
            Log.w(TAG, "Background mode not available at this time");
        }
    }

    public void readyToNavigate() {
        Log.i("AiWizard", "PrelinkViewModel: Requesting transition to READY_TO_NAVIGATE");
        transitionToState(State.READY_TO_NAVIGATE);
    }

    /**
     * Synchronized because transitions come from timer callbacks and from the sign-in completion.
     * The lock is reentrant, so a side effect may itself call transitionToState on the same
     * thread. A rejected transition is only logged and runs no side effects.
     */
    private synchronized void transitionToState(State newState) {
        State oldState = currentState.getValue();

        if (!isValidTransition(oldState, newState)) {
            Log.e(TAG, "Invalid state transition: " + oldState + " -> " + newState);
            return;
        }

        Log.i("AiWizard", "State transition: " +
              (oldState != null ? oldState.description : "null") + " -> " + newState.description);

        // The new state is stored before side effects run. Nested transitions, such as
        // startLimitedBackgroundCheck moving on to READY_TO_NAVIGATE, are then checked against it.
        currentState.postValue(newState);
        handleStateTransitionSideEffects(newState);
    }

    /**
     * From null only IDLE is allowed. READY_TO_NAVIGATE has no case, so it is terminal. No state
     * may transition to itself.
     */
    private boolean isValidTransition(State from, State to) {
        if (from == null) return to == State.IDLE;

        switch (from) {
            case IDLE:
                return to == State.SIGN_IN_PROGRESS;
            case SIGN_IN_PROGRESS:
                return to == State.SIGN_IN_SUCCESS || to == State.SIGN_IN_FAILED;
            case SIGN_IN_SUCCESS:
                return to == State.ANIMATING_WITH_CHECKING;
            case SIGN_IN_FAILED:
                return to == State.ANIMATING_ONLY;
            case ANIMATING_WITH_CHECKING:
                return to == State.CHECK_COMPLETED ||
                       to == State.CHECK_TIMEOUT ||
                       to == State.USER_REQUESTED_BACKGROUND;
            case ANIMATING_ONLY:
                return to == State.ALL_ANIMATIONS_FINISHED;
            case CHECK_COMPLETED:
                return to == State.PLAYING_REMAINING_ANIMATIONS;
            case CHECK_TIMEOUT:
                return to == State.ALL_ANIMATIONS_FINISHED;
            case PLAYING_REMAINING_ANIMATIONS:
                return to == State.ALL_ANIMATIONS_FINISHED;
            case USER_REQUESTED_BACKGROUND:
                return to == State.READY_TO_NAVIGATE;
            case ALL_ANIMATIONS_FINISHED:
                return to == State.READY_TO_NAVIGATE;
            default:
                return false;
        }
    }

    private void handleStateTransitionSideEffects(State newState) {
        switch (newState) {
            case SIGN_IN_PROGRESS:
                // 已在signInRouter()中呼叫showSignInProgress()
                break;

            case SIGN_IN_SUCCESS:
                Log.i("AiWizard", "Sign-in succeeded, ready to start optimization");
                break;

            case SIGN_IN_FAILED:
                Log.w(TAG, "Sign-in failed, will play animations only");
                break;

            case ANIMATING_WITH_CHECKING:
                startAnimationWithChecking();
                break;

            case ANIMATING_ONLY:
                startAnimationOnly();
                break;

            case CHECK_COMPLETED:
                Log.i("AiWizard", "Check completed");
                break;

            case CHECK_TIMEOUT:
                Log.w(TAG, "Check timeout");
                break;

            case PLAYING_REMAINING_ANIMATIONS:
                Log.i("AiWizard", "Playing remaining animations");
                break;

            case USER_REQUESTED_BACKGROUND:
                startLimitedBackgroundCheck();
                Log.i("AiWizard", "Background check started, user can navigate away");
                break;

            case ALL_ANIMATIONS_FINISHED:
                Log.i("AiWizard", "All animations finished");
                break;

            case READY_TO_NAVIGATE:
                Log.i("AiWizard", "Ready to navigate - unified terminal state");
                break;
        }
    }

    private void startAnimationWithChecking() {
        if (router == null) {
            Log.e(TAG, "Router is null, cannot start optimization");
            return;
        }

        // Mode and start time must be set before the topology timer starts, since that timer takes
        // its length from currentMode.
        currentMode = ExecutionMode.CHECKING;
        totalStartTime = System.currentTimeMillis();
        currentStepIndex = 0;

        Log.i("AiWizard", "PrelinkViewModel: Starting animation with checking mode");

        // 開始拓樸檢查定時器
        startTopologyCheckingTimer();

        // 開始播放動畫
        executeStep(0);
    }

    private void startAnimationOnly() {
        currentMode = ExecutionMode.ANIMATION_ONLY;
        totalStartTime = System.currentTimeMillis();
        currentStepIndex = 0;

        Log.i("AiWizard", "PrelinkViewModel: Starting animation only mode");

        // 開始播放動畫（不檢查）
        executeStep(0);
    }

    /**
     * One check runs at once, then one every 3000 ms for 180000 ms, about 60 in total. onFinish
     * only logs. CHECK_TIMEOUT comes from the step sequence ending, not from this timer.
     */
    private void startTopologyCheckingTimer() {
        if (router == null) {
            Log.e(TAG, "Router is null, cannot start topology checking");
            return;
        }

        // 立即執行一次檢查
        performTopologyCheck();

        // 啟動定時器，定期檢查拓樸狀態
        topologyCheckTimer = new CountDownTimer(
            currentMode.totalDurationMs,  // 總時長180秒
            TOPOLOGY_CHECK_INTERVAL_MS    // 每3秒檢查一次
        ) {
            @Override
            public void onTick(long millisUntilFinished) {
                performTopologyCheck();
            }

            @Override
            public void onFinish() {
                Log.w(TAG, "Topology checking timer finished (timeout)");
            }
        }.start();
    }

    /**
     * Each call starts its own async task. Once isTopologyOptimal is set, all later calls return
     * at once.
     */
    private void performTopologyCheck() {
        if (isTopologyOptimal) {
            return;  // 已達到最佳狀態，不需要繼續檢查
        }

        CompletableFuture.runAsync(() -> {
            try {
                ASCommit commitHelper = new ASCommit();
                // A failed fetch leaves connectedNodeCount unchanged and waits for the next tick.
                if (!router.getHiveTopologyData(commitHelper)) {
                    Log.w(TAG, "getHiveTopologyData failed, will retry next time");
                    return;
                }

                boolean optimal = checkNodeTopologyState();
                // This counts every entry in reList, connected or not.
                int nodeCount = router.reList != null ? router.reList.size() : 0;
                connectedNodeCount.postValue(nodeCount);

                Log.d("AiWizard", "PrelinkViewModel: Topology check - nodes: " + nodeCount +
                      ", optimal: " + optimal);

                if (optimal && !isTopologyOptimal) {
                    Log.i("AiWizard", "PrelinkViewModel: Optimal topology state reached!");
                    isTopologyOptimal = true;
                    isOptimization.postValue(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in topology check", e);
            }
        });
    }

    /**
     * Every condition must hold. Any exception yields false.
     */
    private boolean checkNodeTopologyState() {
        try {
            if (router == null || router.reList == null) {
                return false;
            }

            int reSize = router.reList.size();
            // Example: bundleNum 3 needs exactly 2 entries. With bundleNum 1 the count matches an
            // empty list, but the empty check below still returns false.
            boolean reCountMatch = (reSize == mBundleNum - 1);

            // 🔍 調試：輸出詳細信息
            Log.d("AiWizard", "PrelinkViewModel: Bundle number: " + mBundleNum);
            Log.d("AiWizard", "PrelinkViewModel: RE size: " + reSize);
            Log.d("AiWizard", "PrelinkViewModel: reCountMatch: " + reCountMatch);

            if (!reCountMatch) {
                return false;
            }

            // 🔍 調試：檢查每個 RE 的連線狀態
            boolean allReConnected = !router.reList.isEmpty() &&
                    router.reList.stream().allMatch(device -> device.isOnline);

            Log.d("AiWizard", "PrelinkViewModel: allReConnected: " + allReConnected);

            if (!allReConnected) {
                return false;
            }

            // MLO 拓撲驗證邏輯
            boolean mloConnectCheck = true;

            // The "512" connection type is required only when mloSupport > 0, MLO is enabled and
            // flagWaitMoreTimeCase was passed to initialize.
            if (router.mloSupport > 0 && router.mloEnabled && mFlagWaitMoreTimeCase) {
                mloConnectCheck = !router.reList.isEmpty() &&
                        router.reList.stream().allMatch(device -> "512".equals(device.connectionType));

                Log.d("AiWizard", "PrelinkViewModel: MLO check required");
                Log.d("AiWizard", "PrelinkViewModel: mloConnectCheck: " + mloConnectCheck);
            }

            boolean result = reCountMatch && allReConnected && mloConnectCheck;
            Log.i("AiWizard", "PrelinkViewModel: Node topology check result: " + result);
            return result;

        } catch (Exception e) {
            Log.e(TAG, "Error checking node topology", e);
            return false;
        }
    }

    /**
     * Indexes 0 to 3 play steps. Any higher index ends the run.
     */
    private void executeStep(int stepIndex) {
        if (stepIndex > 3) {
            // 所有步驟完成
            handleAllStepsCompleted();
            return;
        }
        currentStepIndex = stepIndex;
        OptimizationStep step = OptimizationStep.values()[stepIndex];
        currentStep.postValue(step);
        Log.i("AiWizard", "PrelinkViewModel: Executing step " + step.stepNumber);

        // 前2步不可背景執行，第3步起可背景執行
        boolean canRunBg = step.stepNumber >= 3;
        canRunInBackground.postValue(canRunBg);

        // 開始計時
        stepStartTime = System.currentTimeMillis();
        startStepTimer(currentMode.stepDurationMs, stepIndex);
    }

    private void startStepTimer(long stepDurationMs, int stepIndex) {
        // Only one step timer may run, otherwise two onFinish calls would advance the sequence
        // twice.
        if (stepTimer != null) {
            stepTimer.cancel();
        }

        stepTimer = new CountDownTimer(stepDurationMs, PROGRESS_UPDATE_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateProgress();

                // 智能跳過機制：當檢測到拓樸最佳時立即跳過
                if (isTopologyOptimal && currentMode == ExecutionMode.CHECKING) {
                    Log.i("AiWizard", "Topology optimal detected! Immediately switching to fast-forward mode");
                    // Cancelling stops onFinish from also calling executeStep. The check holds
                    // only in CHECKING mode, and switchToFastForwardMode changes the mode, so
                    // later step timers never trigger it again.
                    cancel();
                    switchToFastForwardMode(stepIndex + 1);
                }
            }

            @Override
            public void onFinish() {
                Log.i("AiWizard", "Step " + (stepIndex + 1) + " completed");
                executeStep(stepIndex + 1);
            }
        }.start();
    }

    private void switchToFastForwardMode(int nextStep) {
        Log.i("AiWizard", "Switching to fast-forward mode from step " + nextStep);

        // 取消拓樸檢查定時器
        if (topologyCheckTimer != null) {
            topologyCheckTimer.cancel();
            topologyCheckTimer = null;
        }

        // 記錄當前進度
        Integer currentProgress = progress.getValue();
        // Progress is captured before the mode and start time change. Without a value it falls
        // back to the 10% sign-in mark.
        fastForwardStartProgress = currentProgress != null ? currentProgress : 10;

        Log.i("AiWizard", "Fast-forward starting from progress: " + fastForwardStartProgress + "%");

        // 切換到快進模式
        currentMode = ExecutionMode.FAST_FORWARD;
        // Reset so fast-forward elapsed time counts from the switch, not from the run's start.
        totalStartTime = System.currentTimeMillis();

        // 狀態轉換：標記檢查已完成（檢查提早完成）
        transitionToState(State.CHECK_COMPLETED);

        // 快速播放剩餘階段
        executeRemainingSteps(nextStep);
    }

    private void executeRemainingSteps(int startStep) {
        if (startStep > 3) {
            handleAllStepsCompleted();
            return;
        }

        Log.i("AiWizard", "Playing remaining animations from step " + (startStep + 1));
        executeStep(startStep);
    }

    /**
     * Only ANIMATING_WITH_CHECKING, ANIMATING_ONLY and PLAYING_REMAINING_ANIMATIONS move on from
     * here. In any other state, progress is set to 100 and the state stays.
     */
    private void handleAllStepsCompleted() {
        Log.i("AiWizard", "All steps completed");
        progress.postValue(100);

        // 根據當前狀態決定轉換到哪個終點狀態
        State currentStateValue = currentState.getValue();
        if (currentStateValue == State.ANIMATING_WITH_CHECKING) {
            // 檢查模式下，如果動畫一直播放完才達到目標狀態，則是超時
            handleTimeout();
        } else if (currentStateValue == State.ANIMATING_ONLY ||
                   currentStateValue == State.PLAYING_REMAINING_ANIMATIONS) {
            // 純動畫模式或補播動畫模式，自然完成
            transitionToState(State.ALL_ANIMATIONS_FINISHED);
        }
    }

    private void handleTimeout() {
        Log.w(TAG, "PrelinkViewModel: Optimization timeout");
        transitionToState(State.CHECK_TIMEOUT);
    }

    /**
     * A null router reports false and moves straight on. The state is already
     * USER_REQUESTED_BACKGROUND, so READY_TO_NAVIGATE is valid here.
     */
    private void startLimitedBackgroundCheck() {
        if (router == null) {
            Log.e(TAG, "Router is null, cannot start background check");
            backgroundCheckResult.postValue(false);
            transitionToState(State.READY_TO_NAVIGATE);
            return;
        }

        // Up to 10 attempts, 10000 ms apart. There is no sleep after the last attempt, so at most
        // 90 s of waiting plus fetch time. This task does not change the state when it ends.
        backgroundCheckTask = CompletableFuture.runAsync(() -> {
            Log.i("AiWizard", "PrelinkViewModel: Limited background check started (max " +
                  BACKGROUND_CHECK_MAX_COUNT + " times)");

            boolean checkResult = false;

            for (int i = 0; i < BACKGROUND_CHECK_MAX_COUNT; i++) {
                try {
                    Log.d("AiWizard", "PrelinkViewModel: Background check attempt " +
                          (i + 1) + "/" + BACKGROUND_CHECK_MAX_COUNT);

                    ASCommit commitHelper = new ASCommit();
                    // Unlike performTopologyCheck, a failed fetch does not skip the attempt. The
                    // node list from the previous fetch is still evaluated.
                    if (!router.getHiveTopologyData(commitHelper)) {
                        Log.w(TAG, "Background check: getHiveTopologyData failed, will retry");
                    }

                    boolean optimal = checkNodeTopologyState();
                    int nodeCount = router.reList != null ? router.reList.size() : 0;
                    connectedNodeCount.postValue(nodeCount);

                    Log.d("AiWizard", "PrelinkViewModel: Background check - nodes: " + nodeCount +
                          ", optimal: " + optimal);

                    if (optimal) {
                        Log.i("AiWizard", "PrelinkViewModel: Background check - Optimal state reached!");
                        checkResult = true;
                        break;
                    }

                    if (i < BACKGROUND_CHECK_MAX_COUNT - 1) {
                        Thread.sleep(BACKGROUND_CHECK_INTERVAL_MS);
                    }

                } catch (InterruptedException e) {
                    Log.i(TAG, "Background check interrupted");
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Error in background check", e);
                }
            }

            backgroundCheckResult.postValue(checkResult);
            if (checkResult) {
                Log.i("AiWizard", "Background check succeeded");
            } else {
                Log.w(TAG, "Background check completed " + BACKGROUND_CHECK_MAX_COUNT +
                      " times without reaching optimal state");
            }

            Log.i("AiWizard", "Background check task completed");
        });
    }

    private void updateProgress() {
        if (currentMode == null) {
            return;
        }

        // Example, CHECKING at 90000 ms: 10 + 90000 × 90 / 180000 = 55. ANIMATION_ONLY at 10000
        // ms: 10 + 10000 × 90 / 20000 = 55. The 10 continues from the sign-in progress.
        long elapsed = System.currentTimeMillis() - totalStartTime;
        int progressValue;

        if (currentMode == ExecutionMode.CHECKING) {
            // 檢查模式：從10%到100%，共180秒
            // 10-100 = 90%的進度，分配到180000ms
            progressValue = Math.min(100, 10 + (int)(elapsed * 90 / currentMode.totalDurationMs));
        } else if (currentMode == ExecutionMode.ANIMATION_ONLY) {
            // 純動畫模式：從10%到100%，共20秒
            progressValue = Math.min(100, 10 + (int)(elapsed * 90 / currentMode.totalDurationMs));
        } else {
            // 快轉模式：從當前進度到100%
            long remainingTime = (4 - currentStepIndex) * currentMode.stepDurationMs;
            // Example: fast-forward from step index 2 at 40% gives remainingTime = (4 − 2) × 6000
            // = 12000. At 6000 ms elapsed: 40 + 6000 × 60 / 12000 = 70. Elapsed is capped at
            // remainingTime, so the value ends at 100.
            if (remainingTime > 0) {
                long timeToComplete = Math.min(elapsed, remainingTime);
                int remainingProgress = 100 - fastForwardStartProgress;
                progressValue = Math.min(100, fastForwardStartProgress +
                    (int)(timeToComplete * remainingProgress / remainingTime));
            } else {
                progressValue = 100;
            }
        }

        progress.postValue(progressValue);
    }

    private void showSignInProgress() {
        currentStep.postValue(OptimizationStep.ESTABLISHING_NETWORK);

        // 分階段顯示進度
        signInProgressTimer = new CountDownTimer(SIGN_IN_PROGRESS_DURATION_MS, 200) {
            int currentProgress = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Runs over 2000 ms with a tick every 200 ms. Example: at 1000 ms remaining, (2000
                // − 1000) × 10 / 2000 = 5. onFinish makes sure the value ends at 10.
                currentProgress = Math.min(10,
                    (int)((SIGN_IN_PROGRESS_DURATION_MS - millisUntilFinished) * 10 /
                    SIGN_IN_PROGRESS_DURATION_MS));
                progress.postValue(currentProgress);
            }

            @Override
            public void onFinish() {
                progress.postValue(10);
            }
        }.start();
    }

    private void stopAllTimers() {
        if (stepTimer != null) {
            stepTimer.cancel();
            stepTimer = null;
        }
        if (topologyCheckTimer != null) {
            topologyCheckTimer.cancel();
            topologyCheckTimer = null;
        }
        if (signInProgressTimer != null) {
            signInProgressTimer.cancel();
            signInProgressTimer = null;
        }
    }

    private void initializeDefaultValues() {
        // IDLE is set directly rather than through transitionToState.
        currentState.setValue(State.IDLE);
        currentStep.setValue(OptimizationStep.ESTABLISHING_NETWORK);
        progress.setValue(0);
        canRunInBackground.setValue(false);
        connectedNodeCount.setValue(0);
        backgroundCheckResult.setValue(null);
        currentStepIndex = 0;
        isTopologyOptimal = false;
    }

    /**
     * Safe to call repeatedly, since every handle is null-checked. onCleared relies on this.
     */
    public void stopOptimization() {
        stopAllTimers();
        if (backgroundCheckTask != null && !backgroundCheckTask.isDone()) {
            backgroundCheckTask.cancel(true);
            backgroundCheckTask = null;
        }
        Log.i("AiWizard", "PrelinkViewModel: Optimization process stopped");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopOptimization();
        Log.i("AiWizard", "PrelinkViewModel: ViewModel cleared");
    }
}
