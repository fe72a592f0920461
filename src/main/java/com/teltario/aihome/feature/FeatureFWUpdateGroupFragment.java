package com.teltario.aihome.feature;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.InsightFragment;
import com.teltario.aihome.device.DeviceListBaseFragment;
import com.teltario.aihome.dialog.ArkMigrationNoticeDlg;
import com.teltario.aihome.dialog.FWUpgradeResultDialog;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.ReViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFWUpdateGroupFragment extends FeatureBasedFragment {
    private static final int MESSAGE_PROGRESS = 1001;
    private static final int MESSAGE_CHECK_PROCESS = 1002;
    private static final int MESSAGE_SHOW_RESULT = 1003;
    private static final int MESSAGE_RELEASE_NOTE_FINISH = 1004;
    private static final int MESSAGE_PROGRESS_GROUP = 1006;
    private static final int MESSAGE_UPLOAD_PROCESS_GROUP = 1007;
    private static final int MESSAGE_ALERT_GET_FW_FAILED = 1008;

    private ASCommit capReleaseNoteCommit;
    private boolean hasNewFw;
    private ASCommit discoveryCommit;
    private ASCommit signInCommit;
    private LinkedList devicesList;
    private boolean showReleaseNote;
    private boolean needResultCheck;
    private boolean isUpgradeCheckDone;
    private boolean isUnsupported;
    private boolean needRebootHint;
    private int sectionNumber;
    private CountDownTimer upgradeTimer;
    private AiHomeEngine engine;
    private ASCommit refreshClientListCommit;
    private ASDevice masterDevice;
    private ASCommit arkMigrationCommit;
    private View checkResultView;
    private LinkedHashMap releaseNoteMap;
    private boolean isReleaseNoteDone;
    private RouterListAdapter routerListAdapter;
    private ReleaseNoteItem selectedReleaseNote;
    private ArrayList listItems;
    private ASCommit releaseNoteRequestCommit;
    private UpgradeHandler handler;
    private ASCommit releaseNoteCommit;
    private CountDownTimer checkTimer;
    private ASCommit internetStatusCommit;
    private boolean checkTimeout;
    private ASCommit cfgCheckCommit;
    private ASCommit cfgCheckStatusCommit;
    private boolean upgradeTimeout;
    private ProgressDialog progressDialog;
    /**
     * Maps MAC address to new version, with "" when the device reported none.
     */
    private LinkedHashMap newFwVersions;
    private ASCommit newFwVersionCommit;
    private boolean isUpgradeAllowed;
    private ASCommit frsSignInCommit;
    private boolean isFwCheckOnly = false;
    /**
     * Spread over 25 progress steps, both for the upgrade bar and for the group bar.
     */
    private int progressMinutes = 6;
    private String fwUpgradeResult = "";
    /**
     * -1 on remote connections; compared after the upgrade to detect a network change.
     */
    private int currentNetworkId = -1;
    private long checkStartTime = 0L;
    private int signInRetryCount = 0;
    private int checkErrorCount = 0;
    /**
     * Steps used: 0 idle, 1 upgrade sent, 2 discovery, 3 master sign-in, 4 RE sign-ins, 5 signed
     * in, 9 waiting for reboot, 10 result ready to show.
     */
    private int currentStep = -1;
    private boolean isChecking = false;
    private int deviceIndex = 0;
    private boolean connectWifi = false;
    private boolean connectToFrs = false;
    private boolean needFrsCheck = false;
    private boolean hasCfgNewFw = false;
    private boolean pendingUpgradeForDevice = false;
    private boolean isWaitingReboot = false;
    private boolean isOfflineError = false;

    // Commit states: 2 = finished and not yet handled, 3 = handled. Result 1 = success.
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long l) {
            // Each block acts on its commit once. It moves the state from 2 to 3 before reading
            // the result, so a later updateUI call passes over it.
            if (internetStatusCommit != null && internetStatusCommit.state == 2) {
                internetStatusCommit.state = 3;
                // A linkInternetStatus of "2" continues to the device check. Any other value sets
                // needFrsCheck. That flag sends later taps on the upgrade row to the WAN
                // reachability check and sends the select icon to FRS sign-in.
                if (masterDevice.linkInternetStatus.equals("2")) {
                    checkDeviceUpgrade();
                } else {
                    needFrsCheck = true;
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(2131362575, FwWanNoticeFragment.newInstance(), "FwWanNoticeFragment").addToBackStack(null).commit();
                }
            }
            // While isChecking is set, meaning the FRS check started by onFrsDataReady is running,
            // these commits stay at state 2 and are not acted on.
            if (!isChecking && cfgCheckCommit != null && cfgCheckCommit.state == 2) {
                cfgCheckCommit.state = 3;
                if (cfgCheckCommit.result == 1) {
                    // Status is first polled 3 s after the check starts. The 60-second timer does
                    // no work on its ticks. If no final status has cancelled it, it falls back to
                    // requestFrsCheck.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cfgCheckStatusCommit = masterDevice.getFirmwareCheckResult();
                        }
                    }, 3000L);
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    checkTimer = new CountDownTimer(60000L, 10000L) {
                        @Override
                        public void onFinish() {
                            checkTimeout = true;
                            dismissProgressDialog();
                            Log.d("AiHome", "FeatureFWUpdateGroupFragment mIsCheckTimeout = " + checkTimeout);
                            Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 4");
                            requestFrsCheck();
                        }

                        @Override
                        public void onTick(long l) {}
                    };
                    // checkTimeout is cleared only once the new timer exists. handleFWCheckMessage
                    // stops re-polling as soon as the flag is set.
                    checkTimeout = false;
                    checkTimer.start();
                } else {
                    Toast.makeText(activity, "Check error!", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            }
            if (!isChecking && cfgCheckStatusCommit != null && cfgCheckStatusCommit.state == 2) {
                cfgCheckStatusCommit.state = 3;
                if (cfgCheckStatusCommit.result == 1) {
                    String response = cfgCheckStatusCommit.response.toString();
                    // The response text is captured here, so the delayed handler works on this
                    // copy even if cfgCheckStatusCommit is replaced in the meantime.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleFWCheckMessage(response);
                        }
                    }, 1000L);
                } else {
                    Toast.makeText(activity, "Check status error", Toast.LENGTH_SHORT).show();
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    dismissProgressDialog();
                }
            }
            if (capReleaseNoteCommit != null && capReleaseNoteCommit.state == 2) {
                capReleaseNoteCommit.state = 3;
                checkResultView.setVisibility(View.VISIBLE);
                if (capReleaseNoteCommit.result == 1) {
                    showReleaseNote = true;
                    routerListAdapter.notifyDataSetChanged();
                    Log.d("AiHome", "Group update get release note success");
                } else {
                    Log.d("AiHome", "Group update get release note failed");
                }
            }
            if (newFwVersionCommit != null && newFwVersionCommit.state == 2) {
                newFwVersionCommit.state = 3;
                if (newFwVersionCommit.result == 1) {
                    isUpgradeAllowed = true;
                    String jsonString = newFwVersionCommit.message;
                    Log.d("ASDevice", "FW upgrade jsonString : " + jsonString);
                    // If parsing fails, the entries added so far stay in newFwVersions and
                    // fwUpgradeResult is left unchanged. The timer is still cancelled and the
                    // dialog still dismissed below.
                    try {
                        JSONArray clientList = new JSONObject(jsonString).getJSONArray("get_cfg_clientlist");
                        JSONObject resultObject = new JSONObject();
                        JSONArray resultArray = new JSONArray();
                        // model_name and mac are required, and a client missing either ends the
                        // loop through JSONException. fwver and newfwver are optional.
                        for (int i = 0; i < clientList.length(); i++) {
                            JSONObject client = clientList.getJSONObject(i);
                            String modelName = client.getString("model_name");
                            String mac = client.getString("mac");
                            String fwVersion = client.has("fwver") ? client.getString("fwver") : "";
                            String newFwVersion;
                            if (client.has("newfwver")) {
                                newFwVersion = client.getString("newfwver");
                            } else {
                                newFwVersion = "";
                            }
                            // Every client gets an entry, with "" when no newfwver is reported.
                            // The adapter shows different status texts for "" and for a missing
                            // key.
                            newFwVersions.put(mac, newFwVersion);
                            if (!newFwVersion.isEmpty()) {
                                JSONObject upgradeResult = new JSONObject();
                                upgradeResult.put("macAddress", mac);
                                upgradeResult.put("oldFWVer", fwVersion);
                                upgradeResult.put("newFWVer", newFwVersion);
                                resultArray.put(upgradeResult);
                                // The key is the model name followed by the version. For example,
                                // model "A1" with version "3.0" gives "A13.0", so two nodes of one
                                // model on one version share a single release-note request.
                                String key = modelName + newFwVersion;
                                if (!releaseNoteMap.containsKey(key)) {
                                    ReleaseNoteItem item = new ReleaseNoteItem();
                                    item.hasData = false;
                                    item.version = newFwVersion;
                                    item.model = modelName;
                                    item.note = "";
                                    releaseNoteMap.put(key, item);
                                }
                            }
                        }
                        // fwUpgradeResult holds one entry per client that has new firmware.
                        // showUpgradeConfirmDialog persists it when the upgrade starts on a local
                        // connection.
                        resultObject.put("fw_upgrade_result", resultArray);
                        Log.d("AiHome", "FW upgrade json string : " + resultObject.toString());
                        fwUpgradeResult = resultObject.toString();
                        // Only the master's own entry sets hasNewFw, which raises the
                        // MESSAGE_PROGRESS threshold from 45 to 55.
                        String capNewFwVersion = (String) newFwVersions.get(masterDevice.macAddress);
                        if (capNewFwVersion != null && !capNewFwVersion.isEmpty()) {
                            Log.d("k99", "CAP has new FW");
                            hasNewFw = true;
                        }
                        if (releaseNoteMap.size() != 0) {
                            isReleaseNoteDone = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("ASDevice", "FW upgrade jsonString exception");
                    }
                } else {
                    Log.d("ASDevice", "Get new FW version failed");
                }
                if (checkTimer != null) {
                    checkTimer.cancel();
                }
                routerListAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
            // Release notes are fetched one at a time. The first item without data becomes
            // selectedReleaseNote and is requested. The two blocks below clear selectedReleaseNote
            // again, which lets the next call pick the next item.
            if (isReleaseNoteDone && selectedReleaseNote == null) {
                for (ReleaseNoteItem item : (Collection<ReleaseNoteItem>) releaseNoteMap.values()) {
                    if (!item.hasData) {
                        selectedReleaseNote = item;
                        Log.d("k99", "Current target : " + selectedReleaseNote.model);
                        Log.d("k99", "Current target : " + selectedReleaseNote.version);
                        releaseNoteRequestCommit = masterDevice.requestReleaseNote(selectedReleaseNote.model,
                                selectedReleaseNote.version);
                        isReleaseNoteDone = true;
                        break;
                    }
                    // The flag ends false only when every item already has data, which stops
                    // further requests. An item whose note failed keeps hasData false and is
                    // picked again on a later call.
                    isReleaseNoteDone = false;
                }
            }
            if (releaseNoteRequestCommit != null && releaseNoteRequestCommit.state == 2) {
                releaseNoteRequestCommit.state = 3;
                if (releaseNoteRequestCommit.result == 1) {
                    releaseNoteCommit = masterDevice.getReleaseNoteResult();
                } else {
                    selectedReleaseNote = null;
                }
                releaseNoteRequestCommit = null;
            }
            if (releaseNoteCommit != null && releaseNoteCommit.state == 2) {
                releaseNoteCommit.state = 3;
                if (releaseNoteCommit.result == 1
                        && releaseNoteCommit.message != null
                        && !releaseNoteCommit.message.trim().isEmpty()) {
                    selectedReleaseNote.note = releaseNoteCommit.message;
                    selectedReleaseNote.hasData = true;
                    routerListAdapter.notifyDataSetChanged();
                }
                selectedReleaseNote = null;
                releaseNoteCommit = null;
            }
            // The return value of doFirmwareUpgrade is not kept, so its commit is looked up in
            // commitMap by action. The status commit below is found the same way.
            ASCommit upgradeCommit = (ASCommit) masterDevice.commitMap.get(ASDevice.Action.DoHiveFirmwareUpgrade);
            if (upgradeCommit != null && upgradeCommit.state == 2) {
                upgradeCommit.state = 3;
                if (upgradeCommit.result == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            masterDevice.getHiveFirmwareUpgradeStatus();
                        }
                    }, 3000L);
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    // checkTimer is reused as the upgrade watchdog, with 480000 ms, 8 minutes.
                    // When it expires it resets all state, including the persisted result check.
                    checkTimer = new CountDownTimer(480000L, 10000L) {
                        @Override
                        public void onFinish() {
                            upgradeTimeout = true;
                            Log.d("k99", "FW upgrade Timeout");
                            resetUpgradeState(true);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onTick(long l) {}
                    };
                    upgradeTimeout = false;
                    checkTimer.start();
                } else {
                    Toast.makeText(activity, "Do FW upgrade failed", Toast.LENGTH_SHORT).show();
                    resetUpgradeState(true);
                    dismissProgressDialog();
                }
            }
            ASCommit upgradeStatusCommit = (ASCommit) masterDevice.commitMap
                    .get(ASDevice.Action.GetHiveFirmwareUpgradeStatus);
            if (upgradeStatusCommit != null && upgradeStatusCommit.state == 2) {
                upgradeStatusCommit.state = 3;
                if (upgradeStatusCommit.result == 1) {
                    String response = upgradeStatusCommit.response.toString();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleFWUpgradeMessage(response);
                        }
                    }, 1000L);
                }
            }
            // discoveryCommit is nulled after use so that MESSAGE_CHECK_PROCESS and
            // MESSAGE_UPLOAD_PROCESS_GROUP treat discovery as free and may start another one.
            if (discoveryCommit != null && discoveryCommit.state == 2) {
                discoveryCommit.state = 3;
                if (discoveryCommit.result != 1) {
                    Log.d("k99", "Discover self failed");
                } else {
                    Log.d("k99", "Status : " + masterDevice.discoveryStatus);
                    Log.d("k99", "Status : " + masterDevice.connectionMode);
                    Log.d("k99", "Name : " + masterDevice.deviceName);
                    Log.d("k99", "Host : " + masterDevice.hostname);
                    Log.d("k99", "Mac : " + masterDevice.macAddress);
                    Log.d("k99", "port : " + masterDevice.port);
                    Log.d("k99", " dutUtilHostname : " + masterDevice.dutUtilHostname);
                    if (masterDevice.discoveryStatus.equals("Online")) {
                        currentStep = 3;
                        Log.d("k99", "Go next  : " + currentStep);
                        signInCommit = masterDevice.signIn();
                    } else {
                        Log.d("k99", "mMaster.discoveryStatus offline ");
                        // The offline dialog shows at most once per attempt, because
                        // isOfflineError is cleared only by resetUpgradeState and onResume. Remote
                        // connections never show it. Step 9 keeps MESSAGE_UPLOAD_PROCESS_GROUP
                        // discovering.
                        if (!isOfflineError && !masterDevice.isRemote) {
                            isOfflineError = true;
                            dismissProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(2132019653);
                            builder.setMessage(getString(2132018804));
                            builder.setPositiveButton(2132017620, null);
                            builder.show();
                        }
                        currentStep = 9;
                    }
                }
                discoveryCommit = null;
            }
            if (signInCommit != null && signInCommit.state == 2) {
                signInCommit.state = 3;
                if (signInCommit.result != 1) {
                    Log.d("k99", "Sign in failed");
                    if (isChecking) {
                        dismissProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(2132019653);
                        builder.setMessage(getString(2132018804));
                        builder.setPositiveButton(2132017620, null);
                        builder.show();
                    }
                } else {
                    Log.d("k99", "Sign in success!");
                    // On the FRS path (isChecking), a successful master sign-in goes straight to
                    // the client list and skips the RE sign-ins and the bar. Returning here skips
                    // the remaining blocks until the next call.
                    if (isChecking) {
                        currentStep = 5;
                        refreshClientListCommit = masterDevice.getCfgClientList();
                        return true;
                    }
                    // RE sign-ins only run on a local connection with at least one RE. Otherwise
                    // the bar is animated to 100 over 3 s, and MESSAGE_PROGRESS 100 arrives at
                    // step 5 just as the animation ends.
                    if (!devicesList.isEmpty() && !masterDevice.isRemote) {
                        currentStep = 4;
                        Log.d("k99", "Go next  : " + currentStep);
                        signInRetryCount = 0;
                        for (ASDevice device : (LinkedList<ASDevice>) devicesList) {
                            device.connectionStatus = "";
                            device.signIn();
                        }
                    } else {
                        currentStep = 5;
                        Log.d("k99", "Go next  : " + currentStep);
                        if (progressDialog != null) {
                            ObjectAnimator.ofInt(progressDialog, "progress",
                                    new int[]{progressDialog.getProgress(), 100}).setDuration(3000L).start();
                        }
                        Message message = handler.obtainMessage();
                        message.what = MESSAGE_PROGRESS;
                        message.arg1 = 100;
                        handler.sendMessageDelayed(message, 3000L);
                    }
                }
                signInCommit = null;
            }
            // Step 4 is polled on every updateUI call rather than by a handler message. A commit
            // left at state 3 by the previous round fails this test, so a finished round is
            // counted only once.
            if (currentStep == 4) {
                // Wait until every RE has finished its sign-in attempt.
                boolean allSignInFinished = true;
                for (ASDevice device : (LinkedList<ASDevice>) devicesList) {
                    if (((ASCommit) device.commitMap.get(ASDevice.Action.SignIn)).state != 2) {
                        allSignInFinished = false;
                        break;
                    }
                }
                if (allSignInFinished) {
                    signInRetryCount = signInRetryCount + 1;
                    Log.d("k99", "RE sign in all check : " + signInRetryCount);
                    boolean signInFailed = false;
                    // This loop stops at the first failure. Later REs in the list keep their
                    // commit at state 2 for this round.
                    for (ASDevice device : (LinkedList<ASDevice>) devicesList) {
                        ASCommit reSignInCommit = (ASCommit) device.commitMap.get(ASDevice.Action.SignIn);
                        reSignInCommit.state = 3;
                        if (reSignInCommit.result != 1) {
                            Log.d("k99", "Some devices sign in failed : ");
                            signInFailed = true;
                            break;
                        }
                    }
                    // At most five rounds are counted. While signInRetryCount is 1 to 4 and some
                    // RE failed, all REs sign in again 1.5 s later. The fifth round moves to step
                    // 5 even if a failure remains, and in that case sets the reboot hint.
                    if (signInRetryCount < 5 && signInFailed) {
                        Log.d("k99", "Try re sign in again! ");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (ASDevice device : (LinkedList<ASDevice>) devicesList) {
                                    device.connectionStatus = "";
                                    device.signIn();
                                }
                            }
                        }, 1500L);
                    } else {
                        currentStep = 5;
                        Log.d("k99", "Go next  : " + currentStep);
                        if (progressDialog != null) {
                            ObjectAnimator.ofInt(progressDialog, "progress",
                                    new int[]{progressDialog.getProgress(), 100}).setDuration(3000L).start();
                        }
                        Message message = handler.obtainMessage();
                        message.what = MESSAGE_PROGRESS;
                        message.arg1 = 100;
                        handler.sendMessageDelayed(message, 3000L);
                        if (signInFailed) {
                            needRebootHint = true;
                        }
                    }
                }
            }
            // Both paths reload listItems from masterDevice. After an upgrade,
            // resetUpgradeState(false) keeps needResultCheck and the persisted result, so
            // handleUpgradeCompleted can still show them.
            if (refreshClientListCommit != null && refreshClientListCommit.state == 2) {
                refreshClientListCommit.state = 3;
                arkMigrationCommit = masterDevice.getArkMigrationStatus();
                if (isChecking) {
                    dismissProgressDialog();
                    rebuildDeviceList();
                    routerListAdapter.notifyDataSetChanged();
                } else {
                    isWaitingReboot = false;
                    resetUpgradeState(false);
                    rebuildDeviceList();
                    routerListAdapter.notifyDataSetChanged();
                    handleUpgradeCompleted();
                }
            }
            if (arkMigrationCommit != null
                    && arkMigrationCommit.state == 2
                    && arkMigrationCommit.result == 1
                    && arkMigrationCommit.response.optInt("status") == 2) {
                AppUtil.showDialogOnce(getActivity(), ArkMigrationNoticeDlg.newInstance());
            }
            // A successful FRS sign-in starts the download and upload for the row saved in
            // selectedPosition by ViewHolder.onClick.
            if (frsSignInCommit != null && frsSignInCommit.state == 2) {
                if (frsSignInCommit.result == 1) {
                    routerListAdapter.showUpgradeProgress();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(2132019653);
                    builder.setMessage(getString(2132020293));
                    builder.setPositiveButton(2132017620, null);
                    builder.show();
                }
                hideProgressDialog();
            }
            return true;
        }
    };

    /**
     * Creates one FeatureFwFrsUpdate per row. Rows are checked one after another: onFrsDataReady
     * sets deviceIndex to 0, and each release-note or error callback moves to the next row. After
     * the last row, MESSAGE_RELEASE_NOTE_FINISH is posted. index and device are captured per row
     * for the progress messages.
     */
    private void setupFrsDownloaders() {
        for (int i = 0; i < this.listItems.size(); i++) {
            ListItem listItem = (ListItem) this.listItems.get(i);
            ASDevice device = listItem.device;
            final int index = i;
            listItem.frsUpdate = new FeatureFwFrsUpdate(getContext());
            listItem.frsUpdate.setDownloadCallBack(new FeatureFwFrsUpdate.DownloadCallBack() {
                @Override
                public void onError() {
                    // Once cfg_check has already reported new firmware (status 9), an FRS error on
                    // one row only moves on to the next row. Without that, the chain stops and the
                    // FAQ dialog shows.
                    if (hasCfgNewFw) {
                        // pendingUpgradeForDevice, set when the master is not local, ends the
                        // chain after the current row. Since the chain starts at row 0, only the
                        // master is checked.
                        if (!pendingUpgradeForDevice && deviceIndex != listItems.size() - 1) {
                            deviceIndex = deviceIndex + 1;
                            ((ListItem) listItems.get(deviceIndex)).frsUpdate.checkFwByFrs();
                            return;
                        }
                        dismissProgressDialog();
                        handler.sendMessage(handler.obtainMessage(MESSAGE_RELEASE_NOTE_FINISH));
                        return;
                    }
                    dismissProgressDialog();
                    showFaqDialog();
                }

                @Override
                public void onProgress(int progress) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onReleaseNoteReady(boolean hasData, String newFwVersion, String releaseNote) {
                    Log.d("CCC", "onReleaseNoteFinish hasData:" + hasData);
                    if (hasData) {
                        newFwVersions.put(device.macAddress, newFwVersion);
                        String key = device.modelName + newFwVersion;
                        if (!releaseNoteMap.containsKey(key)) {
                            ReleaseNoteItem releaseNoteItem = new ReleaseNoteItem();
                            releaseNoteItem.hasData = true;
                            releaseNoteItem.version = newFwVersion;
                            releaseNoteItem.model = device.modelName;
                            releaseNoteItem.note = releaseNote;
                            releaseNoteMap.put(key, releaseNoteItem);
                        }
                        if (hasCfgNewFw) {
                            Log.d("AiHome", "firmware checking issue: New fw is detected by Frs but pass by cfg_check: "
                                    + device.modelName + ", current fw version:" + device.firmwareVersion
                                    + ", new fw version:" + newFwVersion);
                        }
                    }
                    if (pendingUpgradeForDevice || deviceIndex == listItems.size() - 1) {
                        dismissProgressDialog();
                        handler.sendMessage(handler.obtainMessage(MESSAGE_RELEASE_NOTE_FINISH));
                        return;
                    }
                    deviceIndex = deviceIndex + 1;
                    ((ListItem) listItems.get(deviceIndex)).frsUpdate.checkFwByFrs();
                }

                @Override
                public void onDownloadResult(boolean success) {
                    Log.d("CCC", "onDownloadFinish isSuccess:" + success);
                    if (!success) {
                        dismissProgressDialog();
                        handler.sendMessage(handler.obtainMessage(MESSAGE_ALERT_GET_FW_FAILED));
                        listItem.frsUpdate.deleteOldFiles();
                        return;
                    }
                    // A successful download starts group progress at 10 with 5 minutes. A
                    // successful upload starts another count at 15.
                    progressMinutes = 5;
                    Message obtainMessage = handler.obtainMessage();
                    obtainMessage.what = MESSAGE_PROGRESS_GROUP;
                    obtainMessage.arg1 = 10;
                    obtainMessage.arg2 = index;
                    handler.sendMessage(obtainMessage);
                }

                @Override
                public void onUploadFinished(boolean success) {
                    if (!success) {
                        dismissProgressDialog();
                        handler.sendMessage(handler.obtainMessage(MESSAGE_ALERT_GET_FW_FAILED));
                        return;
                    }
                    progressMinutes = 5;
                    Message obtainMessage = handler.obtainMessage();
                    obtainMessage.what = MESSAGE_PROGRESS_GROUP;
                    obtainMessage.arg1 = 15;
                    obtainMessage.arg2 = index;
                    handler.sendMessage(obtainMessage);
                    // Downloaded files are kept while needFrsCheck is set. A failed download
                    // deletes them.
                    if (!needFrsCheck) {
                        listItem.frsUpdate.deleteOldFiles();
                    }
                }
            });
            listItem.frsUpdate.setDevice(device);
        }
    }

    /**
     * Not added for unsupported territories. The row stays hidden until a release-note reply or
     * cfg_check status 7.
     */
    private void addCheckUpgradeRow(LayoutInflater inflater, LinearLayout container) {
        if (isUnsupported) {
            return;
        }
        this.checkResultView = inflater.inflate(2131558600, container, false);
        this.checkResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpgradeBeforeConfirm();
            }
        });
        ((TextView) this.checkResultView.findViewById(2131364747)).setText(2132018837);
        AppCompatButton upgradeButton = this.checkResultView.findViewById(2131362298);
        upgradeButton.setText(2132018192);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpgradeBeforeConfirm();
            }
        });
        this.checkResultView.setVisibility(View.GONE);
        container.addView(this.checkResultView);
    }

    /**
     * The "%@" placeholder in the string is replaced by line1.
     */
    private void addWarningText(LayoutInflater inflater, LinearLayout container, String line1) {
        View warningView = inflater.inflate(2131558590, container, false);
        ((TextView) warningView.findViewById(R.id.text)).setText(getString(2132018835).replace("%@", line1));
        ((LinearLayout.LayoutParams) warningView.getLayoutParams()).setMargins(
                getContext().getResources().getDimensionPixelSize(2131165316), 0,
                getContext().getResources().getDimensionPixelSize(2131165316),
                getContext().getResources().getDimensionPixelSize(2131165409));
        container.addView(warningView);
    }

    /**
     * Returns true when any upgradable device needs firmware uploaded by the app, through
     * isFirmwareFixed or needsJpUpdate. Such products take the FRS path instead of cfg_check.
     * Devices without supportFwUpgrade are ignored.
     */
    private boolean checkProductNeedsUpgrade() {
        FeatureFwFrsUpdate frsUpdate = new FeatureFwFrsUpdate(getContext());
        Iterator it = this.listItems.iterator();
        while (it.hasNext()) {
            ASDevice device = ((ListItem) it.next()).device;
            if (device.fwUpdateSupported) {
                if (ASProductDatabase.isFirmwareFixed(device.modelName, device.firmwareVersion)) {
                    Log.d("AiHome", "FeatureFWUpdateGroupFragment checkProductNeedFirmwareUpgradeByAppUpload true "
                            + device.modelName + " " + device.firmwareVersion);
                    return true;
                } else if (frsUpdate.needsJpUpdate(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLocalAccessOk() {
        return true;
    }

    /**
     * Starts the row-by-row FRS check at row 0. isChecking holds back the cfg-check commits in
     * updateUI and shows the select icons in the list. With an empty list, isChecking is set but
     * no check runs.
     */
    private void onFrsDataReady() {
        this.isChecking = true;
        this.deviceIndex = 0;
        if (!this.listItems.isEmpty()) {
            ((ListItem) this.listItems.get(this.deviceIndex)).frsUpdate.checkFwByFrs();
        }
    }

    /**
     * If the host is reachable, every row fetches with firmware and the FRS check starts. If not,
     * the WAN notice is shown again.
     */
    private void onWanNoticeResult(Boolean isReachable) {
        if (isReachable) {
            for (int i = 0; i < this.listItems.size(); i++) {
                ((ListItem) this.listItems.get(i)).frsUpdate.setFetchWithFw(true);
            }
            Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 2");
            requestFrsCheck();
            return;
        }
        dismissProgressDialog();
        this.activity.getSupportFragmentManager().beginTransaction()
                .replace(2131362575, FwWanNoticeFragment.newInstance(), "FwWanNoticeFragment").addToBackStack(null).commit();
    }

    /**
     * The reachability result arrives off the UI thread, so its handling is posted back to the UI
     * thread. error is not read.
     */
    private void onWanNoticeCallback(Boolean result, Throwable error) {
        getActivity().runOnUiThread(() -> onWanNoticeResult(result));
    }

    private void checkWanNoticeAsync() {
        // isHostReachable runs on a background thread through supplyAsync. Any exception counts as
        // unreachable.
        CompletableFuture.supplyAsync(() -> {
            try {
                return FwWanNoticeFragment.isHostReachable();
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }).whenComplete((result, error) -> onWanNoticeCallback(result, error));
    }

    public static FeatureFWUpdateGroupFragment newInstance(int sectionNumber) {
        FeatureFWUpdateGroupFragment fragment = new FeatureFWUpdateGroupFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "MainActivity" file and the two keys must match those written in
     * showUpgradeConfirmDialog. Both the engine flag and this fragment's copy are cleared.
     */
    private void clearUpgradeResultPrefs() {
        this.engine.fwUpgradeResultCheckNeeded = false;
        this.needResultCheck = false;
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("MainActivity", 0).edit();
        editor.putBoolean("isFWUpgradeResultCheckNeeded", false);
        editor.putString("fwUpgradeResultString", "");
        editor.apply();
    }

    /**
     * Drops every pending message and runnable on the handler, which also ends any progress,
     * polling or retry chain. With clearResult true it also cancels the post-upgrade timer and
     * clears the persisted result check. With clearResult false those survive for
     * handleUpgradeCompleted.
     */
    private void resetUpgradeState(boolean clearResult) {
        this.isChecking = false;
        this.deviceIndex = 0;
        this.isUpgradeAllowed = false;
        this.showReleaseNote = false;
        this.isFwCheckOnly = false;
        this.hasCfgNewFw = false;
        this.pendingUpgradeForDevice = false;
        this.isOfflineError = false;
        this.newFwVersions.clear();
        this.releaseNoteMap.clear();
        this.isReleaseNoteDone = false;
        this.handler.removeCallbacksAndMessages(null);
        View view = this.checkResultView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        this.routerListAdapter.notifyDataSetChanged();
        if (clearResult) {
            CountDownTimer countDownTimer = this.upgradeTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                this.upgradeTimer = null;
            }
            clearUpgradeResultPrefs();
        }
    }

    private void showFaqDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        builder.setMessage(getString(2132018799));
        builder.setPositiveButton(2132017620, null);
        builder.setNegativeButton("FAQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = getString(2132018800);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void showUpgradeConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(getString(2132018833) + "\n\n" + getString(2132018834));
        builder.setPositiveButton(2132019158, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DSL-capable devices get their action service before doFirmwareUpgrade is called.
                // REs and the master use different service names.
                ArrayList reDevices = masterDevice.meshNodes;
                for (int i = 0; i < reDevices.size(); i++) {
                    ASDevice device = (ASDevice) reDevices.get(i);
                    if (DeviceListUtils.isDslModelSupported(device.modelName)) {
                        device.setActionService("cfg_upgrade_re");
                    }
                }
                if (DeviceListUtils.isDslModelSupported(masterDevice.modelName)) {
                    masterDevice.setActionService("cfg_upgrade");
                }
                masterDevice.doFirmwareUpgrade();
                engine.firmwareUpgradeRunning = true;
                currentStep = 1;
                isReleaseNoteDone = false;
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(2132018826);
                progressDialog.setMessage(getString(2132019912) + "...");
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(1);
                progressDialog.setProgressNumberFormat(null);
                progressDialog.show();
                // Remote connections use 4 minutes and local ones 6, which is 9600 or 14400 ms per
                // 4% step.
                progressMinutes = masterDevice.isRemote ? 4 : 6;
                Message message = handler.obtainMessage();
                message.what = MESSAGE_PROGRESS;
                message.arg1 = 0;
                handler.sendMessage(message);
                // The result list is persisted only for a local connection with a non-empty
                // fwUpgradeResult, so the result check outlives this fragment.
                if (!masterDevice.isRemote && !fwUpgradeResult.isEmpty()) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("MainActivity", 0).edit();
                    engine.fwUpgradeResultCheckNeeded = true;
                    needResultCheck = true;
                    engine.fwUpgradeResultString = fwUpgradeResult;
                    editor.putBoolean("isFWUpgradeResultCheckNeeded", needResultCheck);
                    editor.putString("fwUpgradeResultString", fwUpgradeResult);
                    editor.apply();
                }
            }
        });
        // When a row's live update check returned 3 during binding, the dialog has no cancel
        // button.
        if (!this.isFwCheckOnly) {
            builder.setNegativeButton(2132017437, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * The first device without supportFwUpgrade is enough to show the warning. Continuing from it
     * still opens the confirm dialog.
     */
    private void checkUpgradeBeforeConfirm() {
        Iterator it1 = this.listItems.iterator();
        while (it1.hasNext()) {
            if (!((ListItem) it1.next()).device.fwUpdateSupported) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(2132019794);
                builder.setMessage(getString(2132019793) + "\n\n" + getString(2132018319));
                builder.setPositiveButton(2132018167, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showUpgradeConfirmDialog();
                    }
                });
                builder.setNegativeButton(2132019801, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showCheckHelpDialog();
                    }
                });
                builder.show();
                return;
            }
        }
        showUpgradeConfirmDialog();
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(2132018831);
        builder.setMessage(getString(2132018832));
        builder.setPositiveButton(2132017620, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showLocalConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        builder.setMessage(getString(2132018801));
        builder.setPositiveButton(2132017620, null);
        builder.show();
    }

    private void showConnectionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        builder.setMessage(getString(2132020377));
        builder.setPositiveButton(2132017620, null);
        builder.show();
    }

    private void showUpgradeHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(2132018807);
        builder.setMessage(2132018799);
        builder.setPositiveButton(2132019663, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = getString(2132018800);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showRebootSuggestion() {
        this.needRebootHint = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(2132019653);
        builder.setMessage("We suggest you to reboot your router after a firmware upgrade. You can use the power button or go to the router information page to reboot.");
        builder.setCancelable(false);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (needResultCheck) {
                    showUpgradeResultDialog();
                }
            }
        });
        builder.show();
    }

    private void showCheckHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(2132019801);
        builder.setMessage(getString(2132019796) + "\n" + getString(2132019797) + "\n" + getString(2132019798) + "\n"
                + getString(2132019799) + "\n" + getString(2132019800) + "\n");
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * On a local connection, lost Wi-Fi or a changed network id sets the reboot hint. A new id of
     * -1 counts as unchanged. The reboot hint takes priority, and its OK button then shows the
     * result dialog. Step 0 returns the flow to idle.
     */
    private void handleUpgradeCompleted() {
        if (!this.masterDevice.isRemote) {
            Log.d("k99", "Local connection");
            NetworkUtils network = NetworkUtils.getInstance(this.activity.getApplicationContext());
            int newNetworkId = network.getCurrentNetworkId();
            Log.d("k99", "Update completed currentId : " + newNetworkId + ", mCurrentNetworkID:" + this.currentNetworkId);
            if (!network.isWifiNetworkConnected() || !(newNetworkId == -1 || newNetworkId == this.currentNetworkId)) {
                this.needRebootHint = true;
            }
        }
        if (this.needRebootHint) {
            showRebootSuggestion();
        } else if (this.needResultCheck && isResumed()) {
            showUpgradeResultDialog();
        }
        this.currentStep = 0;
    }

    /**
     * A previous dialog with the same tag is removed first, so only one is shown. Clearing the
     * persisted check afterwards makes the dialog appear once.
     */
    private void showUpgradeResultDialog() {
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.activity.getSupportFragmentManager().findFragmentByTag("fw_gpgrade_result_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FWUpgradeResultDialog.newInstance(2).show(ft, "fw_gpgrade_result_fragment_tag");
        clearUpgradeResultPrefs();
    }

    /**
     * Status 0, 1 and 5 poll again every 2 s until the check timer sets checkTimeout. Status 7
     * loads the master release note and the client list. Status 2 goes to the FRS check only on a
     * local, online, connected master, and shows a dialog otherwise. Status 9 sets hasCfgNewFw and
     * then goes to FRS. A missing or non-numeric cfg_check throws and ends polling, leaving the
     * 60-second timer to start the FRS check.
     */
    private void handleFWCheckMessage(String s) {
        try {
            int status = Integer.parseInt(new JSONObject(s).getString("cfg_check"));
            switch (status) {
                case 0:
                case 1:
                case 5:
                    if (!checkTimeout) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cfgCheckStatusCommit = masterDevice.getFirmwareCheckResult();
                            }
                        }, 2000L);
                    }
                    return;
                case 2:
                    {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        Log.d("AiHome", "FW check status : " + status);
                        if (isLocalAccessOk()) {
                            if ("Online".equals(masterDevice.discoveryStatus)
                                    && "Connected".equals(masterDevice.connectionStatus)
                                    && "Local".equals(masterDevice.connectionMode)) {
                                Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 5");
                                requestFrsCheck();
                                return;
                            }
                            dismissProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(2132019653);
                            builder.setMessage(getString(2132018801));
                            builder.setPositiveButton(2132017620, null);
                            builder.show();
                            return;
                        }
                        dismissProgressDialog();
                        showUpgradeHelpDialog();
                        return;
                    }
                case 7:
                    {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        capReleaseNoteCommit = masterDevice.getReleaseNote();
                        newFwVersionCommit = masterDevice.getCfgClientList();
                        checkResultView.setVisibility(View.VISIBLE);
                        return;
                    }
                case 9:
                    {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        hasCfgNewFw = true;
                        // A non-local master sets pendingUpgradeForDevice, so the FRS chain stops
                        // after row 0.
                        if (!"Local".equals(masterDevice.connectionMode)) {
                            pendingUpgradeForDevice = true;
                        }
                        Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 6");
                        requestFrsCheck();
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            Log.d("k99", "FW result exception");
            e.printStackTrace();
        }
    }

    /**
     * Status 0, 1, 5, 6, 7 and 8 poll again every 2 s until the 8-minute timer sets
     * upgradeTimeout. Status 2, 3 and 4 end with the failure dialog, and status 9 ends with the
     * toast. Both endings reset all state, including the persisted result check. An unlisted
     * status stops polling and leaves the reset to the timer.
     */
    private void handleFWUpgradeMessage(String s) {
        try {
            int status = Integer.parseInt(new JSONObject(s).getString("cfg_upgrade"));
            switch (status) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (!upgradeTimeout) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                masterDevice.getHiveFirmwareUpgradeStatus();
                            }
                        }, 2000L);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        resetUpgradeState(true);
                        dismissProgressDialog();
                        checkResultView.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(2132019653);
                        builder.setMessage(getString(2132018828) + " " + getString(2132020720));
                        builder.setPositiveButton(2132017620, null);
                        builder.show();
                        Log.d("AiHome", "FW upgrade status : " + status);
                        return;
                    }
                case 9:
                    {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        resetUpgradeState(true);
                        dismissProgressDialog();
                        Toast.makeText(activity, 2132018845, Toast.LENGTH_SHORT).show();
                        return;
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("k99", "Do FW upgrade result exception");
            e.printStackTrace();
        }
    }

    /**
     * Only rows with an empty connectionStatus and a missing territory code, serial number or
     * hardware version get a ReFlow run. Each future is completed by a non-null flow result.
     */
    private void requestFrsCheck() {
        Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs");
        List frsTasks = new ArrayList<>();
        ReViewModel reViewModel = (ReViewModel) new ViewModelProvider(this).get(ReViewModel.class);
        for (int i = 0; i < this.listItems.size(); i++) {
            ListItem item = (ListItem) this.listItems.get(i);
            ASDevice device = item.device;
            if ("".equals(device.connectionStatus) && (device.territoryCode.isEmpty()
                    || item.device.serialNumber.isEmpty() || item.device.hardwareVersion.isEmpty())) {
                CompletableFuture future = new CompletableFuture<>();
                reViewModel.getOperationResult().observe(getViewLifecycleOwner(), result -> {
                    if (result != null) {
                        future.complete(result);
                    }
                });
                reViewModel.referenceASDevice(item.device);
                reViewModel.setCapDevice(this.masterDevice);
                reViewModel.runReFlow();
                frsTasks.add(future);
            }
        }
        CompletableFuture.allOf((CompletableFuture[]) frsTasks.toArray(new CompletableFuture[0])).thenRun(() -> onFrsDataReady());
    }

    /**
     * Products needing an app upload go to FRS only when the master is Online, Connected and
     * Local, and otherwise get the local-connection dialog. Every other product uses cfg_check,
     * with action services set before doFirmwareCheck is called.
     */
    private void checkDeviceUpgrade() {
        if (checkProductNeedsUpgrade()) {
            if ("Online".equals(this.masterDevice.discoveryStatus)
                    && "Connected".equals(this.masterDevice.connectionStatus)
                    && "Local".equals(this.masterDevice.connectionMode)) {
                Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 3");
                requestFrsCheck();
                return;
            }
            dismissProgressDialog();
            showLocalConnectionDialog();
            return;
        }
        Iterator it = this.masterDevice.meshNodes.iterator();
        while (it.hasNext()) {
            ASDevice reDevice = (ASDevice) it.next();
            if (DeviceListUtils.isDslModelSupported(reDevice.modelName)) {
                reDevice.setActionService("cfg_check_re");
            }
        }
        if (DeviceListUtils.isDslModelSupported(this.masterDevice.modelName)) {
            this.masterDevice.setActionService("cfg_check");
        }
        this.cfgCheckCommit = this.masterDevice.doFirmwareCheck();
    }

    /**
     * Runs only at step 9, which is reached when the bar ran out before the router came back. It
     * moves to step 2 and starts discovery polling. The 60-second timer is created once. When it
     * ends it forces step 5 and sends MESSAGE_PROGRESS 100 three seconds later, which ends the
     * flow even if the router never answered.
     */
    private void checkUpgradeResult() {
        if (this.currentStep == 9) {
            Log.d("k99", "checkUpdateResult step 9");
            Log.d("k99", "mStep 2");
            this.currentStep = 2;
            if (this.upgradeTimer == null) {
                this.upgradeTimer = new CountDownTimer(60000L, 3000L) {
                    @Override
                    public void onFinish() {
                        Log.d("k99", "After upgrade check timeout");
                        currentStep = 5;
                        Log.d("k99", "Go next  : " + currentStep);
                        Message message = handler.obtainMessage();
                        message.what = MESSAGE_PROGRESS;
                        message.arg1 = 100;
                        handler.sendMessageDelayed(message, 3000L);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d("k99", "After upgrade check timer onTick");
                    }
                }.start();
            }
            this.isUpgradeCheckDone = isRetryAllowed(this.currentNetworkId);
            if (this.handler == null) {
                this.handler = new UpgradeHandler();
            }
            Message message = this.handler.obtainMessage();
            message.what = MESSAGE_CHECK_PROCESS;
            this.handler.sendMessage(message);
        }
    }

    private boolean isRetryAllowed(int i) {
        return true;
    }

    @Override
    protected void dismissProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The list is rebuilt completely when it is empty or its size differs from the master plus its
     * REs. The new ListItems have no frsUpdate, because setupFrsDownloaders runs only in onCreate.
     * With equal sizes, existing items are pointed at the current devices in place, which keeps
     * frsUpdate and isUpgradeDone.
     */
    private void rebuildDeviceList() {
        if (this.listItems.size() == 0 || this.listItems.size() != this.masterDevice.meshNodes.size() + 1) {
            this.listItems.clear();
            ListItem master = new ListItem();
            master.device = this.masterDevice;
            master.isSelected = false;
            this.listItems.add(master);
            Iterator it = this.masterDevice.meshNodes.iterator();
            while (it.hasNext()) {
                ListItem item = new ListItem();
                item.device = (ASDevice) it.next();
                item.isSelected = false;
                this.listItems.add(item);
            }
            return;
        }
        int index = 0;
        if (this.listItems.size() > 0) {
            ListItem master2 = (ListItem) this.listItems.get(0);
            master2.device = this.masterDevice;
            master2.isSelected = false;
        }
        Iterator it2 = this.masterDevice.meshNodes.iterator();
        while (it2.hasNext()) {
            ASDevice next = (ASDevice) it2.next();
            if (this.listItems.size() > index + 1) {
                ListItem item2 = (ListItem) this.listItems.get(index + 1);
                item2.device = next;
                item2.isSelected = false;
                index++;
            }
        }
    }

    /**
     * Returns true only when the master or some RE has a non-empty newFirmwareVersion and the
     * master's firmwareState is 7.
     */
    public static boolean hasAnyFwUpdate() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        boolean deviceHasFw = !engine.currentDevice.newFirmwareVersion.equalsIgnoreCase("");
        Iterator it = engine.currentDevice.meshNodes.iterator();
        while (it.hasNext()) {
            ASDevice device = (ASDevice) it.next();
            if (device.newFirmwareVersion != null && !device.newFirmwareVersion.equalsIgnoreCase("")) {
                deviceHasFw = true;
                break;
            }
        }
        return deviceHasFw && engine.currentDevice.firmwareCheckState == 7;
    }

    private void addUpgradeRow(LayoutInflater inflater, LinearLayout container) {
        if (isUnsupported) {
            return;
        }
        View upgradeRow = inflater.inflate(2131558601, container, false);
        upgradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(getString(2132018825));
                progressDialog.setMessage(getString(2132019912));
                progressDialog.show();
                // With needFrsCheck set, a tap checks WAN reachability instead of asking the
                // router. The other path resets state first, so earlier chains are dropped before
                // internet status is requested. Cancelling the dialog resets the state again.
                if (needFrsCheck) {
                    checkWanNoticeAsync();
                    return;
                }
                resetUpgradeState(true);
                progressDialog.setOnCancelListener(dialog -> resetUpgradeState(true));
                internetStatusCommit = masterDevice.getInternetStatus();
            }
        });
        ((TextView) upgradeRow.findViewById(2131364747)).setText(2132018825);
        ((ImageView) upgradeRow.findViewById(2131363253)).setImageResource(2131232160);
        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) upgradeRow.getLayoutParams();
        rowParams.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelSize(2131165409));
        container.addView(upgradeRow, rowParams);
    }

    /**
     * Sections 10 and 11 replace this fragment with a fixed destination and report the back press
     * as handled. Any other section falls back to the default.
     */
    @Override
    public boolean navigateBack() {
        Log.i("AiHome", "FeatureFWUpdateGroupFragment goBack");
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        int section = this.sectionNumber;
        if (section == 10) {
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(2131362575, InsightFragment.newInstance(1), "InsightFragment");
            transaction.commitAllowingStateLoss();
        } else {
            if (section != 11) {
                return super.navigateBack();
            }
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(2131362575, DeviceListBaseFragment.newInstance(1), "DeviceListBaseFragment");
            transaction.commitAllowingStateLoss();
        }
        return true;
    }

    /**
     * currentNetworkId is -1 on remote connections, which disables the step-2 jump in
     * MESSAGE_PROGRESS. devicesList is a snapshot of reDevices taken here and is used for the RE
     * sign-in rounds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.sectionNumber = getArguments().getInt("section_number");
        this.engine = AiHomeEngine.getInstance();
        this.masterDevice = this.engine.currentDevice;
        this.isUnsupported = DeviceListUtils.isOp01Code(this.masterDevice.territoryCode, this.masterDevice.territoryCode);
        this.listItems = new ArrayList<>();
        rebuildDeviceList();
        setupFrsDownloaders();
        this.handler = new UpgradeHandler();
        if (this.masterDevice.isRemote) {
            this.currentNetworkId = -1;
        } else {
            this.currentNetworkId = NetworkUtils.getInstance(this.activity.getApplicationContext()).getCurrentNetworkId();
        }
        this.currentStep = 0;
        this.newFwVersions = new LinkedHashMap<>();
        this.devicesList = new LinkedList<>();
        this.releaseNoteMap = new LinkedHashMap<>();
        if (!this.masterDevice.meshNodes.isEmpty()) {
            this.devicesList.addAll(this.masterDevice.meshNodes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            this.connectToFrs = getArguments().getBoolean("connect_to_frs");
            this.connectWifi = getArguments().getBoolean("connect_wifi");
        }
        LinearLayout contentContainer = this.rootView.findViewById(2131362583);
        String warningText = DeviceListUtils.getStatusText(getContext(), this.masterDevice.territoryCode);
        if (!warningText.isEmpty()) {
            addWarningText(inflater, contentContainer, warningText);
        }
        addUpgradeRow(inflater, contentContainer);
        addCheckUpgradeRow(inflater, contentContainer);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -2);
        RecyclerView listView = new RecyclerView(this.activity);
        this.routerListAdapter = new RouterListAdapter(this.listItems);
        listView.setLayoutManager(new LinearLayoutManager(this.activity));
        listView.setAdapter(this.routerListAdapter);
        contentContainer.addView(listView, listParams);
        Log.d("k99", "mMaster.isRemote : " + this.masterDevice.isRemote);
        if (this.isUnsupported) {
            return this.rootView;
        }
        // needFrsCheck is set only by this instance, so this branch runs when the view is created
        // again after it was set. Arriving with connect_to_frs and without connect_wifi restarts
        // the FRS check with firmware fetch.
        if (this.needFrsCheck && this.connectToFrs && !this.connectWifi) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setTitle(getString(2132018825));
            this.progressDialog.setMessage(getString(2132019912));
            this.progressDialog.show();
            for (int i = 0; i < this.listItems.size(); i++) {
                ((ListItem) this.listItems.get(i)).frsUpdate.setFetchWithFw(true);
            }
            Log.d("AiHome", "FeatureFWUpdateGroupFragment checkFromFrs trigger 1");
            requestFrsCheck();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < this.listItems.size(); i++) {
            if (((ListItem) this.listItems.get(i)).frsUpdate != null) {
                ((ListItem) this.listItems.get(i)).frsUpdate.release();
            }
        }
    }

    /**
     * If the post-upgrade timer was still pending and a result check is due, the master is signed
     * in once more. The window flag cleared here is the one added in onResume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        if (this.checkTimer != null) {
            this.checkTimer.cancel();
            this.checkTimer = null;
        }
        if (this.upgradeTimer != null) {
            this.upgradeTimer.cancel();
            this.upgradeTimer = null;
            if (this.needResultCheck) {
                this.masterDevice.signIn();
            }
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.engine.firmwareUpgradeRunning = false;
        ((Activity) getContext()).getWindow().clearFlags(128);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.isUnsupported) {
            return;
        }
        AiHomeEngine.getInstance().isCancelled = false;
        this.engine.removeCallback(this.engineCallback);
    }

    /**
     * The engine callback is registered only while the fragment is resumed. Commits that finish in
     * the meantime stay at state 2 and are handled by the first updateUI after resume. A step of
     * 10 means a result is waiting, and it is shown 1 s after resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.isUnsupported) {
            return;
        }
        AiHomeEngine.getInstance().isCancelled = true;
        if (this.currentStep == 10) {
            Message message = this.handler.obtainMessage();
            message.what = MESSAGE_SHOW_RESULT;
            this.handler.sendMessageDelayed(message, 1000L);
        }
        this.isOfflineError = false;
        checkUpgradeResult();
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.engine.addCallback(this.engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderImage(2131232200);
        if (this.isUnsupported) {
            setHeaderDescription(2132018805);
        } else {
            setHeaderDescription(2132018806);
        }
        this.toolbar.setTitle(2132018807);
    }

    /**
     * Created in onCreate on the UI thread, so all its messages and posted runnables run there.
     */
    class UpgradeHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_PROGRESS:
                    {
                        int progress = message.arg1;
                        Log.d("k99", "Handler MESSAGE_PROGRESS :" + progress);
                        // The jump to step 2 fires on the first value at or above the threshold.
                        // Progress runs 0, 4, 8, ..., so 45 is first passed at 48, after 12 steps
                        // (about 173 s at 6 minutes). 55 is first passed at 56, after 14 steps
                        // (about 202 s). When currentNetworkId is -1, as it is for remote
                        // connections, the jump never happens and the bar runs to 100 while still
                        // at step 1.
                        int threshold = hasNewFw ? 55 : 45;
                        if (currentNetworkId != -1 && progress >= threshold && currentStep == 1) {
                            currentStep = 2;
                            Message checkMessage = handler.obtainMessage();
                            checkMessage.what = MESSAGE_CHECK_PROCESS;
                            handler.sendMessageDelayed(checkMessage, 1000L);
                        }
                        if (progress >= 100) {
                            Log.d("k99", "Update completed");
                            if (checkTimer != null) {
                                checkTimer.cancel();
                            }
                            dismissProgressDialog();
                            if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.firmwareUpgrade)) {
                                AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.firmwareUpgrade);
                            }
                            ASCommit commit = (ASCommit) masterDevice.commitMap
                                    .get(ASDevice.Action.GetHiveFirmwareUpgradeStatus);
                            // Marking the status commit handled stops updateUI from acting on a
                            // status reply that arrives after the bar has finished.
                            if (commit != null) {
                                commit.state = 3;
                            }
                            // Step 5 means discovery and every sign-in have finished. The client
                            // list is then reloaded, and step 10 marks a result that is ready to
                            // show. Any other step means the bar ran out first. In that case step
                            // 9 hands over to checkUpgradeResult, which restarts discovery and the
                            // 60-second wait.
                            if (currentStep == 5) {
                                currentStep = 10;
                                engine.firmwareUpgradeRunning = false;
                                refreshClientListCommit = masterDevice.getCfgClientList();
                            } else {
                                engine.firmwareUpgradeRunning = true;
                                currentStep = 9;
                                discoveryCommit = null;
                                signInCommit = null;
                                isWaitingReboot = true;
                                routerListAdapter.notifyDataSetChanged();
                                checkUpgradeResult();
                            }
                            Log.d("k99", "Update completed step : " + currentStep);
                            return;
                        }
                        int nextProgress = progress + 4;
                        if (progressDialog != null) {
                            progressDialog.incrementProgressBy(4);
                        }
                        Message progressMessage = handler.obtainMessage();
                        progressMessage.what = MESSAGE_PROGRESS;
                        progressMessage.arg1 = nextProgress;
                        // Each MESSAGE_PROGRESS step adds 4, so 25 steps take the bar from 0 to
                        // 100, and progressMinutes is spread evenly over those 25 delays. At 6
                        // minutes each step waits 360000 / 25 = 14400 ms. At 4 minutes, used for a
                        // remote connection, each step waits 9600 ms.
                        handler.sendMessageDelayed(progressMessage, progressMinutes * 60000 / 25);
                        return;
                    }
                // At step 2 this starts discovery once the network is ready, and at step 3 it
                // signs in the master. Either request is sent only when no earlier one is still
                // open, that is, when it is null or has state above 2. The message re-posts itself
                // every 3 s while the step is 2, 3 or 4. Step 4 advances in updateUI.
                case MESSAGE_CHECK_PROCESS:
                    {
                        Log.d("k99", "Handler MESSAGE_CHECK_PROCESS isResumed : " + isResumed() + ", mStep:" + currentStep);
                        if (!isUpgradeCheckDone) {
                            isUpgradeCheckDone = isRetryAllowed(currentNetworkId);
                        }
                        if (isUpgradeCheckDone) {
                            int step = currentStep;
                            if (step != 2) {
                                if (step == 3 && (signInCommit == null || signInCommit.state > 2)) {
                                    Log.d("k99", "Sign in master");
                                    signInCommit = masterDevice.signIn();
                                }
                            } else if (engine.networkConnected && (discoveryCommit == null || discoveryCommit.state > 2)) {
                                Log.d("k99", "Discovery master");
                                discoveryCommit = masterDevice.discovery();
                            }
                        }
                        if (currentStep >= 2 && currentStep < 5) {
                            Message checkMessage = handler.obtainMessage();
                            checkMessage.what = MESSAGE_CHECK_PROCESS;
                            handler.sendMessageDelayed(checkMessage, 3000L);
                        }
                        break;
                    }
                case MESSAGE_SHOW_RESULT:
                    Log.d("k99", "Handler MESSAGE_SHOW_RESULT");
                    handleUpgradeCompleted();
                    return;
                // With needFrsCheck set, the Wi-Fi guide opens. Otherwise an empty newFwVersions
                // shows the info dialog.
                case MESSAGE_RELEASE_NOTE_FINISH:
                    Log.d("CCC", "MESSAGE_RELEASE_NOTE_FINISH");
                    routerListAdapter.notifyDataSetChanged();
                    if (needFrsCheck) {
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(2131362575, ConnectedWifiGuideFragment.newInstance(),
                                        ConnectedWifiGuideFragment.class.getName())
                                .addToBackStack(ConnectedWifiGuideFragment.class.getName()).commitAllowingStateLoss();
                        return;
                    }
                    if (newFwVersions.size() == 0) {
                        showInfoDialog();
                        return;
                    }
                    break;
                case MESSAGE_PROGRESS_GROUP:
                    {
                        int progress = message.arg1;
                        int index = message.arg2;
                        // At 100 the row is marked done, which swaps in the done image in the
                        // list. Discovery polling starts 2 s later, or 4 s later while
                        // isUpgradeCheckDone is false.
                        if (progress >= 100) {
                            Log.d("AiHome", "index:" + index + ", Update completed");
                            ((ListItem) listItems.get(index)).isUpgradeDone = true;
                            routerListAdapter.notifyDataSetChanged();
                            currentStep = 2;
                            Message uploadMessage = handler.obtainMessage();
                            uploadMessage.what = MESSAGE_UPLOAD_PROCESS_GROUP;
                            handler.sendMessageDelayed(uploadMessage, isUpgradeCheckDone ? 2000L : 4000L);
                            if (progressDialog != null) {
                                progressDialog.setTitle(2132019423);
                                return;
                            }
                            break;
                        }
                        int nextProgress = progress + 4;
                        if (progressDialog != null) {
                            progressDialog.incrementProgressBy(4);
                        }
                        Message progressMessage = handler.obtainMessage();
                        progressMessage.what = MESSAGE_PROGRESS_GROUP;
                        progressMessage.arg1 = nextProgress;
                        progressMessage.arg2 = index;
                        // Group progress starts at 10 after a download or at 15 after an upload.
                        // It therefore needs 23 or 22 steps to reach 100. With progressMinutes at
                        // 5, each step waits 300000 / 25 = 12000 ms.
                        handler.sendMessageDelayed(progressMessage, progressMinutes * 60000 / 25);
                        return;
                    }
                // Discovery here starts only at step 2 or 9 and only when no discovery is open.
                case MESSAGE_UPLOAD_PROCESS_GROUP:
                    {
                        int step = currentStep;
                        if ((step == 2 || step == 9) && (discoveryCommit == null || discoveryCommit.state > 2)) {
                            Log.d("CCC", "Discovery master");
                            discoveryCommit = masterDevice.discovery();
                        }
                        // checkErrorCount rises on every pass, whether or not a discovery was
                        // started. The third pass shows the error dialog and ends the loop. Only
                        // showRetryDialog sets the count back to 0.
                        checkErrorCount = checkErrorCount + 1;
                        if (checkErrorCount >= 3) {
                            dismissProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(FeatureFWUpdateGroupFragment.this.getContext());
                            builder.setTitle(2132019653);
                            builder.setMessage(getString(2132018804));
                            builder.setPositiveButton(2132017620, null);
                            builder.show();
                            return;
                        }
                        // The loop also ends without a dialog once currentStep is neither 2 nor 9.
                        if (currentStep != 2 && currentStep != 9) {
                            break;
                        }
                        Message uploadMessage = handler.obtainMessage();
                        uploadMessage.what = MESSAGE_UPLOAD_PROCESS_GROUP;
                        handler.sendMessageDelayed(uploadMessage, 4000L);
                        return;
                    }
                case MESSAGE_ALERT_GET_FW_FAILED:
                    showUpgradeHelpDialog();
                    return;
                default:
                    break;
            }
        }
    }

    class RouterListAdapter extends RecyclerView.Adapter<RouterListAdapter.ViewHolder> {
        private int selectedPosition;
        private ArrayList items;
        private String upgradeLabel;
        private String hostLabel;
        private String macLabel;
        private String versionLabel;
        private String newVersionLabel;

        public RouterListAdapter(ArrayList items) {
            this.items = items;
            this.upgradeLabel = getString(2132019213);
            this.hostLabel = getString(2132018383);
            this.macLabel = getString(2132018389);
            this.versionLabel = getString(2132020680);
            this.newVersionLabel = getString(2132018841);
        }

        /**
         * Starts the download and upload for the selected row. MESSAGE_PROGRESS_GROUP drives the
         * bar from then on. listItems is the same list as items.
         */
        private void showUpgradeProgress() {
            ((ListItem) listItems.get(this.selectedPosition)).frsUpdate.downloadFwAndUpload();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(2132018826);
            progressDialog.setMessage(getString(2132019912) + "...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(1);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.show();
        }

        /**
         * Confirming sets checkErrorCount back to 0, which gives the upload polling three fresh
         * passes.
         */
        public void showRetryDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132018826);
            builder.setMessage(getString(2132018836));
            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkErrorCount = 0;
                    showUpgradeProgress();
                }
            });
            builder.setNegativeButton(2132017613, null);
            builder.show();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            ListItem item = (ListItem) this.items.get(i);
            ASDevice device = item.device;
            if (device.iconBitmap == null) {
                device.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(activity, device.modelName,
                        device.region, device.edition, device.productId);
            }
            if (device.iconBitmap != null) {
                viewHolder.iconView.setImageBitmap(device.iconBitmap);
            }
            if (device == masterDevice) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
            String displayName = ASProductDatabase.getDisplayName(device.modelName, device.productCode);
            viewHolder.nameView.setText(displayName);
            viewHolder.firmwareView.setText(this.versionLabel + " : " + device.firmwareVersion);
            String roomDisplayName = LocationUtils.getRoomDisplayName(activity, device.location);
            viewHolder.locationView.setText(roomDisplayName);
            viewHolder.ipView.setText(this.hostLabel + " : " + device.hostname);
            viewHolder.macView.setText(this.macLabel + " : " + device.macAddress);
            viewHolder.statusView.setVisibility(View.INVISIBLE);
            viewHolder.upgradeIcon.setVisibility(View.GONE);
            viewHolder.newVersionView.setVisibility(View.GONE);
            if (device.fwUpdateSupported) {
                String newFwVersion = (String) newFwVersions.get(device.macAddress);
                if (newFwVersion != null) {
                    if (newFwVersion.equals("")) {
                        if (isUpgradeAllowed) {
                            viewHolder.statusView.setVisibility(View.VISIBLE);
                            viewHolder.statusView.setText(2132018845);
                        }
                    } else {
                        int isBeta = device.betaFirmwarePathType == 1 ? 1 : 0;
                        int liveUpdate = engine.checkLiveUpdate(device.modelName, device.buildNo,
                                device.firmwareVersion, isBeta);
                        // A live update result of 3 sets isFwCheckOnly as a side effect of
                        // binding, which removes the cancel button from the confirm dialog.
                        // resetUpgradeState clears the flag.
                        if (liveUpdate != 2 && liveUpdate == 3) {
                            isFwCheckOnly = true;
                        }
                        viewHolder.statusView.setVisibility(View.VISIBLE);
                        // While waiting for a reboot, rows show the waiting text instead of the
                        // new version.
                        if (isWaitingReboot) {
                            viewHolder.statusView.setText(2132019159);
                        } else {
                            viewHolder.statusView.setText(2132018838);
                            viewHolder.newVersionView.setVisibility(View.VISIBLE);
                            viewHolder.newVersionView.setText(this.newVersionLabel + " : " + newFwVersion);
                        }
                        // The master's release-note icon depends on showReleaseNote. An RE needs a
                        // releaseNoteMap item with data under model plus version.
                        if (device == masterDevice) {
                            if (showReleaseNote) {
                                viewHolder.upgradeIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ReleaseNoteItem releaseNoteItem = (ReleaseNoteItem) releaseNoteMap.get(device.modelName + newFwVersion);
                            if (releaseNoteItem != null && releaseNoteItem.hasData) {
                                viewHolder.upgradeIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (isUpgradeAllowed) {
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setText(2132018540);
                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(2132019795);
            }
            // Select icons appear only during the FRS check, and only for rows with a new version
            // or already upgraded. A finished row gets the done image and hides its status, icon
            // and version.
            if (isChecking && device.fwUpdateSupported) {
                String newFwVersion = (String) newFwVersions.get(device.macAddress);
                if (newFwVersion != null && !newFwVersion.equals("")) {
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectIcon.setVisibility(View.GONE);
                }
                if (item.isUpgradeDone) {
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    viewHolder.selectIcon.setImageResource(2131232451);
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.upgradeIcon.setVisibility(View.GONE);
                    viewHolder.newVersionView.setVisibility(View.GONE);
                }
                return;
            }
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131559124, viewGroup, false);
            return new ViewHolder(inflate, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    ASDevice device = ((ListItem) RouterListAdapter.this.items.get(position)).device;
                    if (!device.fwUpdateSupported) {
                        showCheckHelpDialog();
                        return;
                    }
                    boolean needShowDesc = true;
                    String description = "";
                    // For the master with showReleaseNote, the note comes from
                    // masterDevice.releaseNote. Otherwise, as for REs, it comes from
                    // releaseNoteMap when the item has data. No dialog opens without a new version
                    // and a note.
                    if (device == masterDevice) {
                        if (showReleaseNote) {
                            String newFwVersion = (String) newFwVersions.get(device.macAddress);
                            if (newFwVersion != null && !newFwVersion.isEmpty()) {
                                description = masterDevice.releaseNote;
                            } else {
                                needShowDesc = false;
                            }
                        } else {
                            String newFwVersion = (String) newFwVersions.get(device.macAddress);
                            ReleaseNoteItem info = (ReleaseNoteItem) releaseNoteMap.get(device.modelName + newFwVersion);
                            if (newFwVersion != null && !newFwVersion.isEmpty() && info != null && info.hasData) {
                                description = info.note;
                            } else {
                                needShowDesc = false;
                            }
                        }
                    } else {
                        String newFwVersion = (String) newFwVersions.get(device.macAddress);
                        ReleaseNoteItem info = (ReleaseNoteItem) releaseNoteMap.get(device.modelName + newFwVersion);
                        if (newFwVersion != null && !newFwVersion.isEmpty() && info != null && info.hasData) {
                            description = info.note;
                        } else {
                            needShowDesc = false;
                        }
                    }
                    if (needShowDesc) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String firmwareTitle = getString(2132018843);
                        SpannableString spannableString = new SpannableString(firmwareTitle);
                        spannableString.setSpan(new ForegroundColorSpan(ThemeUtil.getThemeColor(getContext(), 2130968834)),
                                0, firmwareTitle.length(), 33);
                        builder.setTitle(spannableString);
                        ArrayList urls = new ArrayList<>();
                        // Only http and https matches become links. Each span starts at the first
                        // occurrence of its URL, so a repeated URL gets its spans at the same
                        // place.
                        Matcher matcher = Patterns.WEB_URL.matcher(description);
                        while (matcher.find()) {
                            String url = matcher.group();
                            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                                continue;
                            }
                            urls.add(url);
                        }
                        if (!urls.isEmpty()) {
                            SpannableString linkedDescription = new SpannableString(description);
                            for (int j = 0; j < urls.size(); j++) {
                                String url = (String) urls.get(j);
                                int start = description.indexOf(url);
                                int end = url.length() + start;
                                linkedDescription.setSpan(new URLSpan(url), start, end, 33);
                            }
                            builder.setMessage(linkedDescription);
                        } else {
                            builder.setMessage(description);
                        }
                        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                        // The message TextView exists only after show(), so the movement method
                        // that makes the links clickable is set afterwards.
                        TextView textView = dialog.findViewById(android.R.id.message);
                        if (textView != null) {
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView;
            private ImageView iconView;
            private ImageView checkIcon;
            private TextView statusView;
            private ImageView upgradeIcon;
            private TextView locationView;
            private TextView macView;
            private TextView ipView;
            private TextView firmwareView;
            private TextView newVersionView;
            private ImageView selectIcon;
            private View container;
            private ListItemHelper.OnClickListener clickListener;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener onClickListener) {
                super(itemView);
                this.nameView = itemView.findViewById(2131362740);
                this.iconView = itemView.findViewById(2131362719);
                this.checkIcon = itemView.findViewById(2131362395);
                this.statusView = itemView.findViewById(2131364960);
                this.upgradeIcon = itemView.findViewById(2131364248);
                this.locationView = itemView.findViewById(2131363557);
                this.macView = itemView.findViewById(2131363584);
                this.ipView = itemView.findViewById(2131363313);
                this.firmwareView = itemView.findViewById(2131363039);
                this.newVersionView = itemView.findViewById(2131363786);
                this.selectIcon = itemView.findViewById(2131364580);
                this.container = itemView.findViewById(2131363270);
                this.selectIcon.setOnClickListener(this);
                this.container.setOnClickListener(this);
                this.clickListener = onClickListener;
            }

            /**
             * selectedPosition is stored before branching because showUpgradeProgress, run later
             * from updateUI or the retry dialog, reads it. On the FRS path the select icon
             * triggers discovery and sign-in of the master. Otherwise only a local master goes on
             * to the retry dialog.
             */
            @Override
            public void onClick(View view) {
                selectedPosition = getLayoutPosition();
                if (view.getId() == 2131364580) {
                    if (needFrsCheck) {
                        showProgressDialog();
                        masterDevice.discovery();
                        frsSignInCommit = masterDevice.signIn();
                        return;
                    }
                    if (!"Local".equals(masterDevice.connectionMode)) {
                        showConnectionErrorDialog();
                        return;
                    }
                    showRetryDialog();
                    return;
                }
                if (view.getId() == 2131363270) {
                    this.clickListener.onClick(view, getLayoutPosition());
                }
            }
        }
    }

    /**
     * frsUpdate is set in setupFrsDownloaders and released in onDestroy. isUpgradeDone marks a row
     * whose group progress reached 100.
     */
    private class ListItem {
        public ASDevice device;
        boolean isSelected;
        boolean isUpgradeDone;
        FeatureFwFrsUpdate frsUpdate;
    }

    /**
     * hasData becomes true only when a non-blank note is stored. The map key is model plus
     * version.
     */
    private class ReleaseNoteItem {
        String model;
        String version;
        String note;
        boolean hasData;
    }
}
