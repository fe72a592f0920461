package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.notification.NotificationUtil;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.wizard.AiProtectionFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

/**
 * Settings screen for push notification topics on the current router. Each topic row has a main
 * switch and a B switch. The main switch holds the router-side subscription and is sent with
 * setPnsTopic. The B switch holds the local per-device flag, which feeds
 * updatePnsTopicsSubscription. Requests are tracked as ASCommit objects, and engineCallback checks
 * them on each engine update.
 */
public class NotificationFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Sub-rows shown under each main switch. onCheckedChanged makes a sub-row visible only while
     * its main switch is checked.
     */
    private RelativeLayout rowTopic10010;
    private RelativeLayout rowTopic1001F;
    private RelativeLayout rowTopic30010;
    private RelativeLayout rowTopic60006;
    private RelativeLayout rowTopic80001;
    private RelativeLayout rowTopic10026;
    private RelativeLayout rowTopic30008;
    private RelativeLayout rowTopic2000A;

    /**
     * Master push switch. Its checked state is set twice: once from pnsState in onCreateView, then
     * from pnsMasterEnabled in bindMainView.
     */
    private Switch pnsMasterSwitch;

    /**
     * Taken from AiHomeEngine.currentDevice in onCreateView and used by every handler. It is never
     * refreshed while this fragment lives.
     */
    ASDevice device;

    /**
     * The second switch of each pair is named with a B suffix, or with the next topic code (10011,
     * 10027, 20008). These fields hold the local flag state, not the router state.
     */
    private SwitchCompat switchOverall;
    private SwitchCompat switchTopic10010;
    private SwitchCompat switchTopic10011;
    private SwitchCompat switchTopic1001F;
    private SwitchCompat switchTopic1001FB;
    private SwitchCompat switchTopic30010;
    private SwitchCompat switchTopic30010B;
    private SwitchCompat switchTopic60006;
    private SwitchCompat switchTopic60006B;
    private SwitchCompat switchTopic80001;
    private SwitchCompat switchTopic80001B;
    private SwitchCompat switchTopic10026;
    private SwitchCompat switchTopic10027;
    private SwitchCompat switchTopic30008;
    private SwitchCompat switchTopic30008B;
    private SwitchCompat switchTopic2000A;
    private SwitchCompat switchTopic20008;

    /**
     * The commits below stay null until a request is made. A handled commit is reset to null,
     * except the four query commits, which are only marked with status 3.
     */
    private ASCommit commitNotificationPermission = null;
    private ASCommit commitSecurityAssessment = null;
    private ASCommit commitDeviceStatus = null;
    private ASCommit commitIdentity = null;
    private ASCommit commitTopic10010 = null;
    private ASCommit commitTopic1001F = null;
    private ASCommit commitTopic30010 = null;
    private ASCommit commitTopic60006 = null;
    private ASCommit commitTopic80001 = null;
    private ASCommit commitTopic30008 = null;
    private ASCommit commitTopic10026 = null;
    private ASCommit commitTopic10027 = null;
    /**
     * Number of finished commits in the "10026"/"10027" pair, from 0 to 2.
     * requestTopic10026And10027 resets it.
     */
    private int topicCountA = 0;
    /**
     * Number of those finished commits that returned result 1. Both must succeed, so the pair
     * counts as applied only when this is 2.
     */
    private int topicCountB = 0;
    private ASCommit commitTopic2000A = null;
    private ASCommit commitTopic20008 = null;
    private ASCommit commitTopic20009 = null;
    /**
     * Number of finished commits in the "2000A"/"20008"/"20009" group, from 0 to 3.
     * requestTopic2000AGroup resets it.
     */
    private int pairCountA = 0;
    /**
     * Number of successful commits in that group. The switch state is kept only when this reaches
     * 3.
     */
    private int pairCountB = 0;

    /**
     * Selects which step requestTopic10010 sends. false means "10010" is next; true means "10010"
     * has succeeded and "10011" is next.
     */
    private boolean topicPending = false;

    /**
     * Created by startPollDelayed and set back to null by cancelPolling. It is null whenever no
     * token poll can be pending.
     */
    private Handler handler = null;
    /**
     * Token checks already retried in the current poll, from 0 to 3. Each finishing check resets
     * it to 0.
     */
    private int retryCount = 0;
    /**
     * ID of the switch whose EULA prompt started the current token poll, or 0 when none is
     * pending. It selects the check to run and decides whether a failure shows a toast.
     */
    private int pendingButtonId = 0;

    /**
     * One poll step. It asks the device to refresh its push token, then schedules the check that
     * matches pendingButtonId 3000 ms later. If pendingButtonId matches no topic switch (0, the
     * master switch or the overall switch), nothing is scheduled and the chain stops here.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            device.refreshPnsToken();
            // Both switches of a pair go to the same check. The check itself then decides whether
            // to show a toast, based on which of the two was pending.
            if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10010 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10010B) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableA, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic1001F || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic1001FB) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableB, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30010 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30010B) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableC, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic60006 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic60006B) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableD, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic80001 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic80001B) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableE, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10026 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10027) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableF, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30008 || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30008B) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableG, 3000);
            } else if (getPendingButtonId(NotificationFragment.this) == R.id.switchTopic2000A || getPendingButtonId(NotificationFragment.this) == R.id.switchTopic20008) {
                getHandler(NotificationFragment.this).postDelayed(pollTopicRunnableH, 3000);
            }

        }
    };

    /**
     * Token check for the "10010" pair. Timeline: startPollDelayed fires at 7 s and the first
     * check runs at 10 s. Each retry adds 6 s (3 s to refresh plus 3 s to check), so checks run at
     * 10, 16, 22 and 28 s, and the last one gives the final result.
     */
    public Runnable pollTopicRunnableA = new Runnable() {
        @Override
        public void run() {
            // Retry only while the token is still empty. As soon as a token is present, this check
            // goes straight to the result below.
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.length() <= 0)) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            // onEulaResult showed the progress dialog before starting the poll. Every outcome of
            // the check closes it here.
            dismissProgressDialog();
            // Checking the B switch from code does not set the local flag, because
            // onCheckedChanged ignores switches that are not pressed. The success branch therefore
            // sets the flag directly, and the failure branch only unchecks the switch.
            if (device.pnsToken.length() <= 0) { // failed
                getSwitchTopic10011(NotificationFragment.this).setChecked(false);

                // The toast appears only when the prompt came from the B switch. If it came from
                // the main switch, the only sign of failure is the B switch being unchecked.
                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10010B) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic10011(NotificationFragment.this).setChecked(true);
                setPns10010Enabled(NotificationFragment.this, true);
            }

            // Reset here so the next EULA-triggered poll starts at retry 0 with no stale button
            // ID.
            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "1001F" pair.
     */
    public Runnable pollTopicRunnableB = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.length() <= 0)) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.length() <= 0) { // failed
                getSwitchTopic1001FB(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic1001FB) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic1001FB(NotificationFragment.this).setChecked(true);
                setPns1001FEnabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "30010" pair. Setting the flag on success can also
     * open the topic warning dialog.
     */
    public Runnable pollTopicRunnableC = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.length() <= 0)) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.length() <= 0) { // failed
                getSwitchTopic30010B(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30010B) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic30010B(NotificationFragment.this).setChecked(true);
                setPns30010Enabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "60006" pair. Setting the flag on success can also
     * open the topic warning dialog.
     */
    public Runnable pollTopicRunnableD = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.length() <= 0)) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.length() <= 0) { // failed
                getSwitchTopic60006B(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic60006B) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic60006B(NotificationFragment.this).setChecked(true);
                setPns60006Enabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "80001" pair. Setting the flag on success can also
     * open the topic warning dialog.
     */
    public Runnable pollTopicRunnableE = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.length() <= 0)) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.length() <= 0) { // failed
                getSwitchTopic80001B(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic80001B) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic80001B(NotificationFragment.this).setChecked(true);
                setPns80001Enabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };


    /**
     * Same check as pollTopicRunnableA, for the "10026"/"10027" pair.
     */
    public Runnable pollTopicRunnableF = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.isEmpty())) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.isEmpty()) { // failed
                getSwitchTopic10027(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic10027) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic10027(NotificationFragment.this).setChecked(true);
                setPns10026Enabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "30008" pair.
     */
    public Runnable pollTopicRunnableG = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.isEmpty())) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.isEmpty()) { // failed
                getSwitchTopic30008B(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic30008B) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic30008B(NotificationFragment.this).setChecked(true);
                setPns30008Enabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Same check as pollTopicRunnableA, for the "2000A"/"20008" pair.
     */
    public Runnable pollTopicRunnableH = new Runnable() {
        @Override
        public void run() {
            if((getRetryCount(NotificationFragment.this) < 3) && (device.pnsToken.isEmpty())) {
                getHandler(NotificationFragment.this).postDelayed(pollRunnable, 3000);
                setRetryCount(NotificationFragment.this, getRetryCount(NotificationFragment.this)+1);
                return;
            }


            dismissProgressDialog();
            if (device.pnsToken.isEmpty()) { // failed
                getSwitchTopic20008(NotificationFragment.this).setChecked(false);

                if(getPendingButtonId(NotificationFragment.this) == R.id.switchTopic20008) {
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                }
            }
            else { // succeeded
                getSwitchTopic20008(NotificationFragment.this).setChecked(true);
                setPns2000AEnabled(NotificationFragment.this, true);
            }

            setRetryCount(NotificationFragment.this, 0);
            setPendingButtonId(NotificationFragment.this, 0);
        }
    };

    /**
     * Runs on every engine update while the fragment is resumed. Each block acts only once its
     * commit reaches status 2, and sets status 3 first so the same result is not handled again on
     * the next update.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            // This commit field is reused for both steps ("10010", then "10011"). A failure at
            // either step reverts the main switch and clears both the step state and the commit.
            if (getCommitTopic10010(NotificationFragment.this) != null && getCommitTopic10010(NotificationFragment.this).state == 2) {
                getCommitTopic10010(NotificationFragment.this).state = 3;
                if (getCommitTopic10010(NotificationFragment.this).result != 1) {
                    // Reverting from code also goes through onCheckedChanged. That hides the
                    // sub-row again, but sends no request because the switch is not pressed.
                    getSwitchTopic10010(NotificationFragment.this).setChecked(!getSwitchTopic10010(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setTopicPending(NotificationFragment.this, false);
                    setCommitTopic10010(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    // The topic is set in two steps: "10010" first, then "10011"
                    if (!isTopicPending(NotificationFragment.this)) {
                        setTopicPending(NotificationFragment.this, true);
                        // requestTopic10010 replaces commitTopic10010 with the "10011" request. It
                        // shows no second progress dialog, because the first one stays open until
                        // this step ends.
                        applyTopic10010(NotificationFragment.this, getSwitchTopic10010(NotificationFragment.this).isChecked());
                    } else {
                        // Both steps succeeded. The B switch and local flag now copy the main
                        // switch, so turning the topic on also turns the local flag on.
                        getSwitchTopic10011(NotificationFragment.this).setChecked(getSwitchTopic10010(NotificationFragment.this).isChecked());
                        setPns10010Enabled(NotificationFragment.this, getSwitchTopic10010(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        setTopicPending(NotificationFragment.this, false);
                        setCommitTopic10010(NotificationFragment.this, null);
                    }
                }
            }
            // Single-request topic. Failure reverts the main switch; success copies its state to
            // the B switch and to the local flag.
            if (getCommitTopic1001F(NotificationFragment.this) != null && getCommitTopic1001F(NotificationFragment.this).state == 2) {
                getCommitTopic1001F(NotificationFragment.this).state = 3;
                if (getCommitTopic1001F(NotificationFragment.this).result != 1) {
                    getSwitchTopic1001F(NotificationFragment.this).setChecked(!getSwitchTopic1001F(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic1001F(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    // Checking the B switch from code sets no flag by itself, so
                    // setPns1001FEnabled is called directly.
                    getSwitchTopic1001FB(NotificationFragment.this).setChecked(getSwitchTopic1001F(NotificationFragment.this).isChecked());
                    setPns1001FEnabled(NotificationFragment.this, getSwitchTopic1001F(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic1001F(NotificationFragment.this, null);
                }
            }
            if (getCommitTopic30010(NotificationFragment.this) != null && getCommitTopic30010(NotificationFragment.this).state == 2) {
                getCommitTopic30010(NotificationFragment.this).state = 3;
                if (getCommitTopic30010(NotificationFragment.this).result != 1) {
                    getSwitchTopic30010(NotificationFragment.this).setChecked(!getSwitchTopic30010(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic30010(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    getSwitchTopic30010B(NotificationFragment.this).setChecked(getSwitchTopic30010(NotificationFragment.this).isChecked());
                    setPns30010Enabled(NotificationFragment.this, getSwitchTopic30010(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic30010(NotificationFragment.this, null);
                }
            }
            if (getCommitTopic60006(NotificationFragment.this) != null && getCommitTopic60006(NotificationFragment.this).state == 2) {
                getCommitTopic60006(NotificationFragment.this).state = 3;
                if (getCommitTopic60006(NotificationFragment.this).result != 1) {
                    getSwitchTopic60006(NotificationFragment.this).setChecked(!getSwitchTopic60006(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic60006(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    getSwitchTopic60006B(NotificationFragment.this).setChecked(getSwitchTopic60006(NotificationFragment.this).isChecked());
                    setPns60006Enabled(NotificationFragment.this, getSwitchTopic60006(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic60006(NotificationFragment.this, null);
                }
            }
            if (getCommitTopic80001(NotificationFragment.this) != null && getCommitTopic80001(NotificationFragment.this).state == 2) {
                getCommitTopic80001(NotificationFragment.this).state = 3;
                if (getCommitTopic80001(NotificationFragment.this).result != 1) {
                    getSwitchTopic80001(NotificationFragment.this).setChecked(!getSwitchTopic80001(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic80001(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    getSwitchTopic80001B(NotificationFragment.this).setChecked(getSwitchTopic80001(NotificationFragment.this).isChecked());
                    setPns80001Enabled(NotificationFragment.this, getSwitchTopic80001(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic80001(NotificationFragment.this, null);
                }
            }
            // "10026" and "10027" complete independently and in any order. Only the commit that
            // finishes second (count 2) changes the UI, so the switch reverts at most once.
            // Example: the first succeeds (1/1) and the handler waits. The second fails (2/1), so
            // the switch reverts. If the first fails and the second succeeds (2/1), the else
            // branch below reverts it instead.
            if (getCommitTopic10026(NotificationFragment.this) != null && getCommitTopic10026(NotificationFragment.this).state == 2) {
                getCommitTopic10026(NotificationFragment.this).state = 3;
                setTopicCountA(NotificationFragment.this, getTopicCountA(NotificationFragment.this)+1);

                if (getCommitTopic10026(NotificationFragment.this).result != 1) {
                    // The first finished commit only counts here. The revert happens when the pair
                    // is complete.
                    if (getTopicCountA(NotificationFragment.this) == 2) {
                        getSwitchTopic10026(NotificationFragment.this).setChecked(!getSwitchTopic10026(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setTopicCountB(NotificationFragment.this, getTopicCountB(NotificationFragment.this)+1);
                    // Both finished. The state is kept only if both succeeded; any single failure
                    // reverts the main switch and shows the error.
                    if (getTopicCountA(NotificationFragment.this) == 2) {
                        if (getTopicCountB(NotificationFragment.this) == 2) {
                            getSwitchTopic10027(NotificationFragment.this).setChecked(getSwitchTopic10026(NotificationFragment.this).isChecked());
                            setPns10026Enabled(NotificationFragment.this, getSwitchTopic10026(NotificationFragment.this).isChecked());
                        }
                        else {
                            getSwitchTopic10026(NotificationFragment.this).setChecked(!getSwitchTopic10026(NotificationFragment.this).isChecked());
                            Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                }
                // Cleared whatever the result, so the counters are the only record of the pair's
                // progress.
                setCommitTopic10026(NotificationFragment.this, null);
            }
            // Mirror of the "10026" block. Whichever of the two commits finishes second makes the
            // decision.
            if (getCommitTopic10027(NotificationFragment.this) != null && getCommitTopic10027(NotificationFragment.this).state == 2) {
                getCommitTopic10027(NotificationFragment.this).state = 3;
                setTopicCountA(NotificationFragment.this, getTopicCountA(NotificationFragment.this)+1);

                if (getCommitTopic10027(NotificationFragment.this).result != 1) {
                    if (getTopicCountA(NotificationFragment.this) == 2) {
                        getSwitchTopic10026(NotificationFragment.this).setChecked(!getSwitchTopic10026(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setTopicCountB(NotificationFragment.this, getTopicCountB(NotificationFragment.this)+1);
                    if (getTopicCountA(NotificationFragment.this) == 2) {
                        if (getTopicCountB(NotificationFragment.this) == 2) {
                            getSwitchTopic10027(NotificationFragment.this).setChecked(getSwitchTopic10026(NotificationFragment.this).isChecked());
                            setPns10026Enabled(NotificationFragment.this, getSwitchTopic10026(NotificationFragment.this).isChecked());
                        }
                        else {
                            getSwitchTopic10026(NotificationFragment.this).setChecked(!getSwitchTopic10026(NotificationFragment.this).isChecked());
                            Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                }
                setCommitTopic10027(NotificationFragment.this, null);
            }
            if (getCommitTopic30008(NotificationFragment.this) != null && getCommitTopic30008(NotificationFragment.this).state == 2) {
                getCommitTopic30008(NotificationFragment.this).state = 3;
                if (getCommitTopic30008(NotificationFragment.this).result != 1) {
                    getSwitchTopic30008(NotificationFragment.this).setChecked(!getSwitchTopic30008(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic30008(NotificationFragment.this, null);
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                } else {
                    getSwitchTopic30008B(NotificationFragment.this).setChecked(getSwitchTopic30008(NotificationFragment.this).isChecked());
                    setPns30008Enabled(NotificationFragment.this, getSwitchTopic30008(NotificationFragment.this).isChecked());
                    dismissProgressDialog();
                    setCommitTopic30008(NotificationFragment.this, null);
                }
            }
            // Three-commit version of the pair logic above. Only the third finished commit changes
            // the UI. Example: two successes and one failure give 3/2, so the main switch reverts
            // once.
            if (getCommitTopic2000A(NotificationFragment.this) != null && getCommitTopic2000A(NotificationFragment.this).state == 2) {
                getCommitTopic2000A(NotificationFragment.this).state = 3;
                setPairCountA(NotificationFragment.this, getPairCountA(NotificationFragment.this)+1);

                if (getCommitTopic2000A(NotificationFragment.this).result != 1) {
                    // Earlier commits of the group only count; the decision waits for all three.
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setPairCountB(NotificationFragment.this, getPairCountB(NotificationFragment.this)+1);
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        // All three succeeded. The local flag and the "20008" switch follow the
                        // main switch.
                        if (getPairCountB(NotificationFragment.this) == 3) {
                            getSwitchTopic20008(NotificationFragment.this).setChecked(getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            setPns2000AEnabled(NotificationFragment.this, getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        }
                        else {
                            getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                }
                setCommitTopic2000A(NotificationFragment.this, null);
            }
            // Second member of the three-commit group, handled exactly like "2000A".
            if (getCommitTopic20008(NotificationFragment.this) != null && getCommitTopic20008(NotificationFragment.this).state == 2) {
                getCommitTopic20008(NotificationFragment.this).state = 3;
                setPairCountA(NotificationFragment.this, getPairCountA(NotificationFragment.this)+1);

                if (getCommitTopic20008(NotificationFragment.this).result != 1) {
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setPairCountB(NotificationFragment.this, getPairCountB(NotificationFragment.this)+1);
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        if (getPairCountB(NotificationFragment.this) == 3) {
                            getSwitchTopic20008(NotificationFragment.this).setChecked(getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            setPns2000AEnabled(NotificationFragment.this, getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        }
                        else {
                            getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                }
                setCommitTopic20008(NotificationFragment.this, null);
            }
            // Third member of the group. The same counters mean completion order does not matter.
            if (getCommitTopic20009(NotificationFragment.this) != null && getCommitTopic20009(NotificationFragment.this).state == 2) {
                getCommitTopic20009(NotificationFragment.this).state = 3;
                setPairCountA(NotificationFragment.this, getPairCountA(NotificationFragment.this)+1);

                if (getCommitTopic20009(NotificationFragment.this).result != 1) {
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setPairCountB(NotificationFragment.this, getPairCountB(NotificationFragment.this)+1);
                    if (getPairCountA(NotificationFragment.this) == 3) {
                        if (getPairCountB(NotificationFragment.this) == 3) {
                            getSwitchTopic20008(NotificationFragment.this).setChecked(getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            setPns2000AEnabled(NotificationFragment.this, getSwitchTopic2000A(NotificationFragment.this).isChecked());
                        }
                        else {
                            getSwitchTopic2000A(NotificationFragment.this).setChecked(!getSwitchTopic2000A(NotificationFragment.this).isChecked());
                            Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                }
                setCommitTopic20009(NotificationFragment.this, null);
            }

            // This block stays last because its early returns end updateUI, and the topic blocks
            // above must still run on every update.
            if (getCommitNotificationPermission(NotificationFragment.this) != null && getCommitNotificationPermission(NotificationFragment.this).state == 2) {
                if (getCommitNotificationPermission(NotificationFragment.this).result != 1) {
                    // The query failed. Status 3 stops further handling, so the waits below never
                    // run for this commit.
                    getCommitNotificationPermission(NotificationFragment.this).state = 3;
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), R.string.err_setting, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Wait until every additional request has finished before refreshing the switches
                else if (AiProtectionFeature.isAiProtectionAvailable(device)) {
                    // The permission commit keeps status 2 until every follow-up request loaded in
                    // onCreateView has finished. Until then each update returns here and checks
                    // again. These conditions must match the ones in onCreateView: if they differ,
                    // this waits on a commit that was never created.
                    if (getCommitSecurityAssessment(NotificationFragment.this) == null || getCommitSecurityAssessment(NotificationFragment.this).state < 2)
                        return true;
                    getCommitSecurityAssessment(NotificationFragment.this).state = 3;
                }
                // Same wait for the device status request started by loadDeviceStatusCommit.
                if (device.routerStatusSupported) {
                    if (getCommitDeviceStatus(NotificationFragment.this) == null || getCommitDeviceStatus(NotificationFragment.this).state < 2)
                        return true;
                    getCommitDeviceStatus(NotificationFragment.this).state = 3;
                }
                // Same wait for the identity request started by loadIdentityCommit.
                if (device.supportsParentalControl) {
                    if (getCommitIdentity(NotificationFragment.this) == null || getCommitIdentity(NotificationFragment.this).state < 2)
                        return true;
                    getCommitIdentity(NotificationFragment.this).state = 3;
                }
                // Marked 3 only after all waits pass, so the switch refresh and the permission
                // dialog happen once.
                getCommitNotificationPermission(NotificationFragment.this).state = 3;
                // Main switches take the router-reported topic states. Local flags for topics
                // reported off are cleared.
                refreshTopicStates(NotificationFragment.this);
                dismissProgressDialog();
                triggerPermissionDialog(NotificationFragment.this);
            }
            // Always true, whether or not anything was handled.
            return true;
        }
    };

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    /**
     * Shows an alert after a topic is enabled locally, but only when the matching device state
     * calls for it. Unknown topic codes return at once, and an empty message shows nothing.
     */
    private void showTopicWarning(String topic) {
        boolean needWarning = false;
        String msg = "";

        if (topic.equals("30010")) {
            needWarning = !device.assessmentPassed || !device.assessment30010Passed;
            msg = buildTopicMessage("30010");
        } else if (topic.equals("60006")) {
            // Any router status mode other than 1 triggers the warning.
            needWarning = device.routerStatusMode != 1;
            msg = buildTopicMessage("60006");
        } else if (topic.equals("80001")) {
            needWarning = device.internetWarningNeeded;
            msg = buildTopicMessage("80001");
        } else if (topic.equals("30008")) {
            needWarning = !device.assessmentPassed || !device.assessment30008Passed;
            msg = buildTopicMessage("30008");
        } else {
            return;
        }

        if (needWarning && !msg.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Fills the shared warning template by replacing its "%@" placeholder with the topic's
     * description. Returns "" for codes without a description, which showTopicWarning treats as
     * "no dialog".
     */
    private String buildTopicMessage(String topic) {
        String template = getString(R.string.comm_warn_subscribe_varient);
        if (topic.equals("30010")) {
            String desc = getString(R.string.comm_pns_smart_connect);
            return template.replace("%@", desc);
        } else if (topic.equals("60006")) {
            String desc = getString(R.string.router_status);
            return template.replace("%@", desc);
        } else if (topic.equals("80001")) {
            String desc = getString(R.string.comm_pns_internet_connection);
            return template.replace("%@", desc);
        } else if (topic.equals("30008")) {
            String desc = getString(R.string.comm_pns_guest_participance);
            return template.replace("%@", desc);
        }

        return "";
    }

    /**
     * Wires the master switch first. When the engine is disabled or push is not supported, it
     * returns before binding any topic row. In that case the topic switch fields and every commit
     * stay null, so engineCallback finds nothing to handle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_notification, container, false);

        device = AiHomeEngine.getInstance().currentDevice;

        pnsMasterSwitch = view.findViewById(R.id.pns);
        // The switch is on only if the device push state is 1 and the app has a privacy policy
        // value. bindMainView sets it again from pnsMasterEnabled.
        pnsMasterSwitch.setChecked(device.pnsState == 1 && EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()));
        pnsMasterSwitch.setOnCheckedChangeListener(this);

        if (!AiHomeEngine.getInstance().accountEnabled || !device.pnsSupported) {
            showNotificationPermissionDialog();
            return view;
        }

        // Local PNS settings must be loaded before the adjustment below reads the device's topic
        // flags.
        MainActivity.loadPnsSettings(device);

        AiHomeEngine.getInstance().refreshDeviceState(false);

        // Runs only while pnsAdjusted is false. When push is on, it turns on the push and
        // account-binding topics the settings call for, and resubscribes only if at least one of
        // them changed.
        if (!device.pnsAdjusted && EulaUtil.hasAppPpValue(AiHomeEngine.getInstance())) {
            if (device.pnsState == 1) {
                ASLog.d("NC", "Pns state adjustment");
                boolean updatePnsTopics = false;
                if (SettingUtil.isPushAvailable(getContext(), device) && !device.pushTopicEnabled) {
                    device.pushTopicEnabled = true;
                    updatePnsTopics = true;
                }
                if (SettingUtil.isAccountBindingNeeded(getContext(), device) && !device.accountBindingTopicEnabled) {
                    device.accountBindingTopicEnabled = true;
                    updatePnsTopics = true;
                }
                if (updatePnsTopics) {
                    ASLog.d("NC", "Pns state adjustment - updatePnsTopicsSubscription");
                    MainActivity.updatePnsTopicsSubscription(getContext(), false);
                }
            }
        }

        // Opens the progress dialog. It stays up until engineCallback finishes the permission
        // query and every follow-up request.
        loadNotificationPermissionCommit();
        // Binding must come before tintSwitches, which reads every switch field and would fail on
        // nulls.
        bindMainView(view);
        tintSwitches();

        // These three conditions must stay in step with the waits in engineCallback.
        if (AiProtectionFeature.isAiProtectionAvailable(device))
            loadSecurityAssessmentCommit();
        if (device.routerStatusSupported)
            loadDeviceStatusCommit();
        if (device.supportsParentalControl)
            loadIdentityCommit();

        return view;
    }

    /**
     * toolbar is set up by ToolbarFragment, so the title is set after super.onViewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.comm_pns_title);
    }

    /**
     * Stops both the commit handling and any token poll while the fragment is not visible. A poll
     * cancelled here is not restarted by onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        cancelPolling();
    }

    /**
     * Registered here and removed in onPause, so engineCallback only changes views while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    /**
     * Sets the master and overall switches and the header, then binds each topic row. Checking
     * switches from code here does not reach the router, because onCheckedChanged ignores switches
     * that are not pressed.
     */
    private void bindMainView(View view) {
        pnsMasterSwitch.setChecked(this.device.pnsMasterEnabled && EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()));

        TextView descText = view.findViewById(R.id.notification_switch_description);
        descText.setText(this.getString(R.string.comm_enable_push_series_message));
        int padding = this.getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        descText.setPadding(padding, padding, padding, padding);

        TextView learnMore = view.findViewById(R.id.notification_switch_learn_mores);
        learnMore.setText(this.getString(R.string.comm_learn_more));

        view.findViewById(R.id.items).setVisibility(View.VISIBLE);
        LinearLayout headerRow = view.findViewById(R.id.notification_header);
        headerRow.setVisibility(View.VISIBLE);
        // The header string's "%@" placeholder is replaced with the app name.
        String headerText = this.getString(R.string.comm_message_state).replace("%@", AppUtil.getAppName(this.getContext()));
        ((TextView) headerRow.findViewById(R.id.text)).setText(headerText);

        // The overall row is shown only when the device supports both push and the overall
        // setting. Its listener is attached either way.
        boolean showOverall = this.device.pnsOverallSupported && this.device.pnsSupported;
        view.findViewById(R.id.row_overall).setVisibility(showOverall ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_overall)).setVisibility(showOverall ? View.VISIBLE : View.GONE);
        this.switchOverall = view.findViewById(R.id.switchOverall);
        this.switchOverall.setOnCheckedChangeListener(this);
        this.switchOverall.setChecked(this.device.pnsOverallEnabled && EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()));

        bindRowTopic10010(view);
        bindRowTopic1001F(view);
        bindRowTopic30010(view);
        bindRowTopic60006(view);
        bindRowTopic80001(view);
        bindRowTopic10026(view);
        bindRowTopic30008(view);
        bindRowTopic2000A(view);
    }

    /**
     * Row for the "10010"/"10011" topic. It is shown in operation mode 0 with push support, or in
     * mode 2 with node topic support. Listeners are attached only when the row is shown, so a
     * hidden row never sends requests.
     */
    private void bindRowTopic10010(View view) {
        boolean show = (this.device.pnsSupported && this.device.operationMode == 0)
                || (this.device.pnsNodeTopicsSupported && this.device.operationMode == 2);
        view.findViewById(R.id.row_smart_connect_version).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_smart_connect_version)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic10010 = view.findViewById(R.id.notification_smart_connect_version_sub);
        // The sub-row starts hidden. From then on it follows the main switch through
        // onCheckedChanged.
        this.rowTopic10010.setVisibility(View.GONE);
        this.switchTopic10010 = view.findViewById(R.id.switchTopic10010);
        this.switchTopic10011 = view.findViewById(R.id.switchTopic10010B);
        if (show) {
            this.switchTopic10010.setOnCheckedChangeListener(this);
            this.switchTopic10011.setOnCheckedChangeListener(this);
        }
        // The B switch reflects the stored local flag, but only while a privacy policy value
        // exists.
        this.switchTopic10011.setChecked(!this.device.pnsTopic10010Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        // The main switch starts off. syncSwitchStates later sets it from the router's reported
        // topic states.
        this.switchTopic10010.setChecked(false);
    }

    /**
     * Row for "1001F". It uses the connection-topic support flag in mode 0, or node topics in mode
     * 2.
     */
    private void bindRowTopic1001F(View view) {
        boolean show = (this.device.supportsProtectionEvents && this.device.operationMode == 0)
                || (this.device.pnsNodeTopicsSupported && this.device.operationMode == 2);
        view.findViewById(R.id.row_smart_connection_status).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_smart_connection_status)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic1001F = view.findViewById(R.id.notification_smart_connection_status_sub);
        this.rowTopic1001F.setVisibility(View.GONE);
        this.switchTopic1001F = view.findViewById(R.id.switchTopic1001F);
        this.switchTopic1001FB = view.findViewById(R.id.switchTopic1001FB);
        if (show) {
            this.switchTopic1001F.setOnCheckedChangeListener(this);
            this.switchTopic1001FB.setOnCheckedChangeListener(this);
        }
        this.switchTopic1001FB.setChecked(!this.device.pnsTopic1001FEnabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic1001F.setChecked(false);
    }

    /**
     * Row for "30010". It is shown only in mode 0, with smart connect and connection-topic
     * support.
     */
    private void bindRowTopic30010(View view) {
        boolean show = this.device.supportsWebHistory && this.device.supportsProtectionEvents && this.device.operationMode == 0;
        view.findViewById(R.id.row_smart_connect).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_smart_connect)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic30010 = view.findViewById(R.id.notification_smart_connect_sub);
        this.rowTopic30010.setVisibility(View.GONE);
        this.switchTopic30010 = view.findViewById(R.id.switchTopic30010);
        this.switchTopic30010B = view.findViewById(R.id.switchTopic30010B);
        if (show) {
            this.switchTopic30010.setOnCheckedChangeListener(this);
            this.switchTopic30010B.setOnCheckedChangeListener(this);
        }
        this.switchTopic30010B.setChecked(!this.device.pnsTopic30010Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic30010.setChecked(false);
    }

    /**
     * Row for "60006". It is shown only in mode 0, with router status and status-topic support.
     */
    private void bindRowTopic60006(View view) {
        boolean show = this.device.routerStatusSupported && this.device.supportsAiEvents && this.device.operationMode == 0;
        view.findViewById(R.id.row_router_status).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_router_status)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic60006 = view.findViewById(R.id.notification_router_status_sub);
        this.rowTopic60006.setVisibility(View.GONE);
        this.switchTopic60006 = view.findViewById(R.id.switchTopic60006);
        this.switchTopic60006B = view.findViewById(R.id.switchTopic60006B);
        if (show) {
            this.switchTopic60006.setOnCheckedChangeListener(this);
            this.switchTopic60006B.setOnCheckedChangeListener(this);
        }
        this.switchTopic60006B.setChecked(!this.device.pnsTopic60006Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic60006.setChecked(false);
    }

    /**
     * Row for "80001". Internet connection support is required in both modes.
     */
    private void bindRowTopic80001(View view) {
        boolean available = (this.device.supportsParentalEvents && this.device.operationMode == 0)
                || (this.device.pnsNodeTopicsSupported && this.device.operationMode == 2);
        boolean show = this.device.supportsParentalControl && available;
        view.findViewById(R.id.row_internet_connection).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_internet_connection)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic80001 = view.findViewById(R.id.notification_internet_connection_sub);
        this.rowTopic80001.setVisibility(View.GONE);
        this.switchTopic80001 = view.findViewById(R.id.switchTopic80001);
        this.switchTopic80001B = view.findViewById(R.id.switchTopic80001B);
        if (show) {
            this.switchTopic80001.setOnCheckedChangeListener(this);
            this.switchTopic80001B.setOnCheckedChangeListener(this);
        }
        this.switchTopic80001B.setChecked(!this.device.pnsTopic80001Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic80001.setChecked(false);
    }

    /**
     * Row for the "10026"/"10027" pair. It also requires autoConnectEnabled on the engine.
     */
    private void bindRowTopic10026(View view) {
        boolean available = (this.device.supportsExtendedEvents && this.device.operationMode == 0)
                || (this.device.pnsNodeTopicsSupported && this.device.operationMode == 2);
        boolean show = AiHomeEngine.getInstance().autoConnect && available;
        view.findViewById(R.id.row_device_details).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_device_details)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic10026 = view.findViewById(R.id.notification_device_details_sub);
        this.rowTopic10026.setVisibility(View.GONE);
        this.switchTopic10026 = view.findViewById(R.id.switchTopic10026);
        this.switchTopic10027 = view.findViewById(R.id.switchTopic10027);
        if (show) {
            this.switchTopic10026.setOnCheckedChangeListener(this);
            this.switchTopic10027.setOnCheckedChangeListener(this);
        }
        this.switchTopic10027.setChecked(!this.device.pnsTopic10026Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic10026.setChecked(false);
    }

    /**
     * Row for "30008". It is shown only in mode 0, with the engine initialized and guest
     * participation supported.
     */
    private void bindRowTopic30008(View view) {
        boolean show = AiHomeEngine.getInstance().autoConnect2
                && this.device.supportsNewWebHistory
                && this.device.supportsExtendedEvents
                && this.device.operationMode == 0;
        view.findViewById(R.id.row_guests_participation).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_guests_participation)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic30008 = view.findViewById(R.id.notification_guests_participation_sub);
        this.rowTopic30008.setVisibility(View.GONE);
        this.switchTopic30008 = view.findViewById(R.id.switchTopic30008);
        this.switchTopic30008B = view.findViewById(R.id.switchTopic30008B);
        if (show) {
            this.switchTopic30008.setOnCheckedChangeListener(this);
            this.switchTopic30008B.setOnCheckedChangeListener(this);
        }
        this.switchTopic30008B.setChecked(!this.device.pnsTopic30008Enabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic30008.setChecked(false);
    }

    /**
     * Row for the "2000A" group. It also requires routerServerEnabled on the engine.
     */
    private void bindRowTopic2000A(View view) {
        boolean available = (this.device.supportsExtendedEvents && this.device.operationMode == 0)
                || (this.device.pnsNodeTopicsSupported && this.device.operationMode == 2);
        boolean show = AiHomeEngine.getInstance().isCacheEnabled && available;
        view.findViewById(R.id.row_router_configuration).setVisibility(show ? View.VISIBLE : View.GONE);
        ((RelativeLayout) view.findViewById(R.id.row_share_router_configuration)).setVisibility(show ? View.VISIBLE : View.GONE);
        this.rowTopic2000A = view.findViewById(R.id.notification_router_configuration_sub);
        this.rowTopic2000A.setVisibility(View.GONE);
        this.switchTopic2000A = view.findViewById(R.id.switchTopic2000A);
        this.switchTopic20008 = view.findViewById(R.id.switchTopic20008);
        if (show) {
            this.switchTopic2000A.setOnCheckedChangeListener(this);
            this.switchTopic20008.setOnCheckedChangeListener(this);
        }
        this.switchTopic20008.setChecked(!this.device.pnsTopic2000AEnabled || !EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) ? false : true);
        this.switchTopic2000A.setChecked(false);
    }

    /**
     * Applies one thumb and one track palette to every topic switch, chosen by the engine's
     * pendingCount. Values other than 2, 3 and 4 get the default palette.
     */
    private void tintSwitches() {
        // Order matters. ColorStateList takes the first matching state set, and the empty set
        // matches everything. If the empty set came first, the checked colors would never show.
        // Index 0 of each color array is the checked color and index 1 covers all other states.
        int[][] states = {
                new int[]{android.R.attr.state_checked},
                new int[0]
        };
        int[] thumbColors;
        int[] trackColors;
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            thumbColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_bg_white),
                    ContextCompat.getColor(this.getContext(), R.color.basic_icon_38_white),
            };
            trackColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_ProductRed80),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_5_theme_seat),
            };
        } else if (AiHomeEngine.getInstance().pendingCount == 2) {
            thumbColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_ProductRed40),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_3_seat),
            };
            trackColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_ProductRed20),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_4_seat),
            };
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            thumbColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_rog_red),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_3_seat),
            };
            trackColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.progressbar_5_intensity),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_4_seat),
            };
        } else {
            thumbColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_bg_white),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_3_seat),
            };
            trackColors = new int[]{
                    ContextCompat.getColor(this.getContext(), R.color.switch_ProductRed80),
                    ContextCompat.getColor(this.getContext(), R.color.asus_command_base_4_seat),
            };
        }
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchOverall.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchOverall.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10010.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10010.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10011.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10011.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30010.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30010.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30010B.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30010B.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic1001F.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic1001F.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic1001FB.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic1001FB.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic60006.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic60006.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic60006B.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic60006B.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic80001.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic80001.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic80001B.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic80001B.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10026.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10026.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10027.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic10027.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30008.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30008.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30008B.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic30008B.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic2000A.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic2000A.getTrackDrawable()),
                new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic20008.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(this.switchTopic20008.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    /**
     * The progress dialog opened here is closed by engineCallback once this query and its
     * follow-up requests finish.
     */
    private void loadNotificationPermissionCommit() {
        showProgressDialog();
        commitNotificationPermission = device.queryPnsTopics(NotificationUtil.getEnabledEventCodes());
    }

    private void loadDeviceStatusCommit() {
        commitDeviceStatus = device.requestDeviceStatus();
    }

    private void loadIdentityCommit() {
        commitIdentity = device.requestIdentity();
    }

    private void loadSecurityAssessmentCommit() {
        // Reuses a security assessment request the device already has in flight, and starts a new
        // one only when none exists. That way engineCallback waits on a single request.
        commitSecurityAssessment = (ASCommit) device.commitMap.get(ASDevice.Action.GetSecurityAssessment);
        if (commitSecurityAssessment == null) {
            commitSecurityAssessment = device.requestSecurityAssessment(false);
        }
    }

    /**
     * Returns true only for a user tap that may go ahead. Changes made from code are rejected
     * because the switch is not pressed. Turning a switch on without a privacy policy value starts
     * the EULA flow instead and returns false. The switch keeps its new look until onEulaResult
     * accepts or reverts it.
     */
    private boolean isUserChangeAllowed(CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isPressed()) {
            return false;
        }
        if (isChecked && EulaUtil.isAppPpValueZero(AiHomeEngine.getInstance())) {
            requestEulaForSwitch(buttonView, isChecked);
            return false;
        }
        return true;
    }

    /**
     * Prompts only when system notifications are off for this app. OK opens the app's notification
     * settings.
     */
    private void showNotificationPermissionDialog() {
        if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.comm_message_enable_notify_fail));
        dialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationFragment.openAppNotificationSettings(getActivity());
            }
        });
        dialog.setNegativeButton(R.string.alert_cancel, null);
        dialog.show();
    }

    /**
     * Opens the system notification settings page for this app's package. That settings action
     * exists from API 26 on.
     */
    public static void openAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Confirmation shown when a main switch is turned off; the off request is sent only on
     * confirm. Cancel checks the switch again from code, which shows the sub-row again without
     * sending anything.
     */
    private void showRevertDialog(int buttonId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
        dialog.setMessage(R.string.comm_str_alert_cannot_disable_topic);
        dialog.setNegativeButton(R.string.comm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonId == R.id.switchTopic10010) {
                    getSwitchTopic10010(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic1001F) {
                    getSwitchTopic1001F(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic30010) {
                    getSwitchTopic30010(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic60006) {
                    getSwitchTopic60006(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic80001) {
                    getSwitchTopic80001(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic10026) {
                    getSwitchTopic10026(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic30008) {
                    getSwitchTopic30008(NotificationFragment.this).setChecked(true);
                } else if (buttonId == R.id.switchTopic2000A) {
                    getSwitchTopic2000A(NotificationFragment.this).setChecked(true);
                }
            }
        });
        dialog.setPositiveButton(R.string.alert_disble, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonId == R.id.switchTopic10010) {
                    // Resets the step state so the off request starts with "10010" and opens the
                    // progress dialog.
                    setTopicPending(NotificationFragment.this, false);
                    applyTopic10010(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic1001F) {
                    applyTopic1001F(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic30010) {
                    applyTopic30010(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic60006) {
                    applyTopic60006(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic80001) {
                    applyTopic80001(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic10026) {
                    applyTopic10026And10027(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic30008) {
                    applyTopic30008(NotificationFragment.this, false);
                } else if (buttonId == R.id.switchTopic2000A) {
                    applyTopic2000AGroup(NotificationFragment.this, false);
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Stores the master flag on the device and resubscribes right away. Every flag setter below
     * follows the same pattern.
     */
    private void setPnsMasterFlag(boolean isChecked) {
        this.device.pnsMasterEnabled = isChecked;
        restartPnsService();
    }

    private void setPnsOverallFlag(boolean b) {
        device.pnsOverallEnabled = b;
        restartPnsService();
    }

    private void setPns10010Flag(boolean b) {
        device.pnsTopic10010Enabled = b;
        restartPnsService();
    }

    private void setPns1001FFlag(boolean b) {
        device.pnsTopic1001FEnabled = b;
        restartPnsService();
    }

    private void setPns30010Flag(boolean b) {
        device.pnsTopic30010Enabled = b;
        // The warning is shown only when the topic is being enabled, and before the resubscribe.
        if (b)
            showTopicWarning("30010");
        restartPnsService();
    }

    private void setPns60006Flag(boolean b) {
        device.pnsTopic60006Enabled = b;
        if (b)
            showTopicWarning("60006");
        restartPnsService();
    }

    private void setPns80001Flag(boolean b) {
        device.pnsTopic80001Enabled = b;
        if (b)
            showTopicWarning("80001");
        restartPnsService();
    }

    private void setPns10026Flag(boolean b) {
        device.pnsTopic10026Enabled = b;
        restartPnsService();
    }

    private void setPns30008Flag(boolean b) {
        device.pnsTopic30008Enabled = b;
        restartPnsService();
    }

    private void setPns2000AFlag(boolean b) {
        device.pnsTopic2000AEnabled = b;
        restartPnsService();
    }

    /**
     * Refreshes the device state first, so that updatePnsTopicsSubscription sees the new flags.
     */
    private void restartPnsService() {
        AiHomeEngine.getInstance().refreshDeviceState(false);
        MainActivity.updatePnsTopicsSubscription(getContext(), false);
    }

    /**
     * Sends one step of the "10010" pair. Only the first step opens the progress dialog;
     * engineCallback sends the second step while the dialog is still open.
     */
    private void requestTopic10010(boolean b) {
        if (topicPending) {
            commitTopic10010 = device.setPnsTopic("10011", b);
        } else {
            showProgressDialog();
            commitTopic10010 = device.setPnsTopic("10010", b);
        }
    }

    private void requestTopic1001F(boolean b) {
        showProgressDialog();
        commitTopic1001F = device.setPnsTopic("1001F", b);
    }

    private void requestTopic30010(boolean b) {
        showProgressDialog();
        commitTopic30010 = device.setPnsTopic("30010", b);
    }

    private void requestTopic60006(boolean b) {
        showProgressDialog();
        commitTopic60006 = device.setPnsTopic("60006", b);
    }

    private void requestTopic80001(boolean b) {
        showProgressDialog();
        commitTopic80001 = device.setPnsTopic("80001", b);
    }

    /**
     * Counters are reset before both requests go out, so engineCallback counts only this pair's
     * results. Both requests carry the same on/off value.
     */
    private void requestTopic10026And10027(boolean b) {
        showProgressDialog();
        topicCountA = 0;
        topicCountB = 0;
        commitTopic10026 = device.setPnsTopic("10026", b);
        commitTopic10027 = device.setPnsTopic("10027", b);
    }

    private void requestTopic30008(boolean b) {
        showProgressDialog();
        commitTopic30008 = device.setPnsTopic("30008", b);
    }

    /**
     * Three requests with the same value, with counters reset first for engineCallback.
     */
    private void requestTopic2000AGroup(boolean b) {
        showProgressDialog();
        pairCountA = 0;
        pairCountB = 0;
        commitTopic2000A = device.setPnsTopic("2000A", b);
        commitTopic20008 = device.setPnsTopic("20008", b);
        commitTopic20009 = device.setPnsTopic("20009", b);
    }

    /**
     * A missing or null entry counts as off. The pair is on only if both topics are on.
     */
    private boolean areTopics10026Enabled() {
        return Boolean.TRUE.equals(device.pnsTopicStates.get("10026")) &&
                Boolean.TRUE.equals(device.pnsTopicStates.get("10027"));
    }

    /**
     * On only if all three topics in the group are on.
     */
    private boolean areTopics2000AEnabled() {
        return Boolean.TRUE.equals(device.pnsTopicStates.get("2000A")) &&
                Boolean.TRUE.equals(device.pnsTopicStates.get("20008")) &&
                Boolean.TRUE.equals(device.pnsTopicStates.get("20009"));
    }

    /**
     * Sets each main switch from the router's reported topic states. Where the router reports a
     * topic off but the local flag is on, the flag is cleared and the B switch is unchecked. These
     * direct field writes do not trigger a resubscribe.
     */
    private void syncSwitchStates() {
        boolean on10010 = Boolean.TRUE.equals(device.pnsTopicStates.get("10010"));
        boolean on10011 = Boolean.TRUE.equals(device.pnsTopicStates.get("10011"));
        // This topic counts as on only if both of its router topics are on.
        boolean topic10010 = on10010 && on10011;
        switchTopic10010.setChecked(topic10010);
        if (!topic10010 && device.pnsTopic10010Enabled) {
            device.pnsTopic10010Enabled = false;
            switchTopic10011.setChecked(false);
        }

        boolean on1001F = Boolean.TRUE.equals(device.pnsTopicStates.get("1001F"));
        switchTopic1001F.setChecked(on1001F);
        if (!on1001F && device.pnsTopic1001FEnabled) {
            device.pnsTopic1001FEnabled = false;
            switchTopic1001FB.setChecked(false);
        }

        // A router topic reported on still shows off when the device lacks the feature.
        boolean on30010 = device.supportsWebHistory && Boolean.TRUE.equals(device.pnsTopicStates.get("30010"));
        switchTopic30010.setChecked(on30010);
        if (!on30010 && device.pnsTopic30010Enabled) {
            device.pnsTopic30010Enabled = false;
            switchTopic30010B.setChecked(false);
        }

        boolean on60006 = device.routerStatusSupported && Boolean.TRUE.equals(device.pnsTopicStates.get("60006"));
        switchTopic60006.setChecked(on60006);
        if (!on60006 && device.pnsTopic60006Enabled) {
            device.pnsTopic60006Enabled = false;
            switchTopic60006B.setChecked(false);
        }

        boolean on80001 = device.supportsParentalControl && Boolean.TRUE.equals(device.pnsTopicStates.get("80001"));
        switchTopic80001.setChecked(on80001);
        if (!on80001 && device.pnsTopic80001Enabled) {
            device.pnsTopic80001Enabled = false;
            switchTopic80001B.setChecked(false);
        }

        boolean on10026 = areTopics10026Enabled();
        switchTopic10026.setChecked(on10026);
        if (!on10026 && device.pnsTopic10026Enabled) {
            device.pnsTopic10026Enabled = false;
            switchTopic10027.setChecked(false);
        }

        boolean on30008 = device.supportsNewWebHistory && Boolean.TRUE.equals(device.pnsTopicStates.get("30008"));
        switchTopic30008.setChecked(on30008);
        if (!on30008 && device.pnsTopic30008Enabled) {
            device.pnsTopic30008Enabled = false;
            switchTopic30008B.setChecked(false);
        }

        boolean on2000A = areTopics2000AEnabled();
        switchTopic2000A.setChecked(on2000A);
        if (!on2000A && device.pnsTopic2000AEnabled) {
            device.pnsTopic2000AEnabled = false;
            switchTopic20008.setChecked(false);
        }
    }

    /**
     * Declining reverts the switch from code, which sends no request. Accepting syncs the privacy
     * policy value to the router and restarts the session. The master and overall switches end
     * here; topic switches wait for a push token through the poll chain.
     */
    private void onEulaResult(CompoundButton buttonView, boolean isChecked, boolean isAccepted) {
        if (!isAccepted) {
            buttonView.setChecked(!isChecked);
            return;
        }

        EulaUtil.syncAppPpToRouter(AiHomeEngine.getInstance());
        ((MainActivity) getActivity()).initRouterSession();

        if (this.pendingButtonId == R.id.pns || this.pendingButtonId == R.id.switchOverall) {
            buttonView.setChecked(isChecked);
            return;
        }

        // The dialog stays up for the whole poll (up to about 28 s) and is closed by the
        // pollTopicRunnable check.
        showProgressDialog();
        startPollDelayed();
    }

    /**
     * Removes every pending poll step. Nulling the field makes getHandler return null, which marks
     * that no poll is pending.
     */
    public void cancelPolling() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    /**
     * Starts the token poll after 7000 ms. Handler() binds to the calling thread's Looper, and the
     * poll steps touch views, so this must be called on the UI thread.
     */
    public void startPollDelayed() {
        (handler = new Handler()).postDelayed(pollRunnable, 7000L);
    }

    /**
     * Stores the tapped switch ID first, because the poll chain started after acceptance reads it
     * to pick the topic check.
     */
    public void requestEulaForSwitch(CompoundButton buttonView, boolean isChecked) {
        pendingButtonId = buttonView.getId();
        EulaUtil.PpFragmentCallback callback = (boolean accepted) -> onEulaResult(buttonView, isChecked, accepted);
        EulaUtil.showPpFragment(this.getActivity(), callback);
    }

    /**
     * Changes made from code reach this method too. Sub-row visibility is set before the user
     * check so it also follows those changes. Every other action goes through isUserChangeAllowed,
     * so only taps send requests or change flags.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.pns) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPnsMasterFlag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchOverall) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPnsOverallFlag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic10010) {
            rowTopic10010.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    // A new enable always starts the two-step sequence with "10010".
                    topicPending = false;
                    requestTopic10010(true);
                } else {
                    // Turning a topic off needs confirmation; the switch stays unchecked while the
                    // dialog is open.
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic10010B) {
            // B switches change only the local flag and resubscribe; nothing is sent to the router
            // here.
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns10010Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic1001F) {
            rowTopic1001F.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic1001F(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic1001FB) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns1001FFlag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic30010) {
            rowTopic30010.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic30010(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic30010B) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns30010Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic60006) {
            rowTopic60006.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic60006(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic60006B) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns60006Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic80001) {
            rowTopic80001.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic80001(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic80001B) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns80001Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic10026) {
            rowTopic10026.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic10026And10027(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic10027) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns10026Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic30008) {
            rowTopic30008.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic30008(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic30008B) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns30008Flag(isChecked);
            }
        } else if (buttonView.getId() == R.id.switchTopic2000A) {
            rowTopic2000A.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isUserChangeAllowed(buttonView, isChecked)) {
                if (isChecked) {
                    requestTopic2000AGroup(true);
                } else {
                    showRevertDialog(buttonView.getId());
                }
            }
        } else if (buttonView.getId() == R.id.switchTopic20008) {
            if (isUserChangeAllowed(buttonView, isChecked)) {
                setPns2000AFlag(isChecked);
            }
        }
    }

    /**
     * Reads the hint flag from the "settings" preferences and defaults to false when it was never
     * stored.
     */
    public static boolean hasReadPnsHint(Context context) {
        return context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).getBoolean("has_read_pns_hint", false);
    }

    /**
     * apply() writes in the background, so a read right afterwards in the same process still sees
     * true.
     */
    public static void markPnsHintRead(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("has_read_pns_hint", true);
        editor.apply();
    }

    // Accessors used by the inner classes

    static SwitchCompat getSwitchTopic10026(NotificationFragment f) { return f.switchTopic10026; }
    /**
     * Package-level static accessors. The runnables and callback above use them in place of direct
     * field access.
     */
    static SwitchCompat getSwitchTopic10027(NotificationFragment f) { return f.switchTopic10027; }
    static SwitchCompat getSwitchTopic2000A(NotificationFragment f) { return f.switchTopic2000A; }
    static SwitchCompat getSwitchTopic1001F(NotificationFragment f) { return f.switchTopic1001F; }
    static SwitchCompat getSwitchTopic1001FB(NotificationFragment f) { return f.switchTopic1001FB; }
    static SwitchCompat getSwitchTopic20008(NotificationFragment f) { return f.switchTopic20008; }
    static SwitchCompat getSwitchTopic10010(NotificationFragment f) { return f.switchTopic10010; }
    static SwitchCompat getSwitchTopic10011(NotificationFragment f) { return f.switchTopic10011; }
    static SwitchCompat getSwitchTopic30010(NotificationFragment f) { return f.switchTopic30010; }
    static SwitchCompat getSwitchTopic30010B(NotificationFragment f) { return f.switchTopic30010B; }
    static SwitchCompat getSwitchTopic30008(NotificationFragment f) { return f.switchTopic30008; }
    static SwitchCompat getSwitchTopic30008B(NotificationFragment f) { return f.switchTopic30008B; }
    static int getPendingButtonId(NotificationFragment f) { return f.pendingButtonId; }

    static int getRetryCount(NotificationFragment f) { return f.retryCount; }
    static int getTopicCountA(NotificationFragment f) { return f.topicCountA; }
    static int getTopicCountB(NotificationFragment f) { return f.topicCountB; }
    static int getPairCountA(NotificationFragment f) { return f.pairCountA; }
    static int getPairCountB(NotificationFragment f) { return f.pairCountB; }
    static boolean isTopicPending(NotificationFragment f) { return f.topicPending; }

    static SwitchCompat getSwitchTopic80001(NotificationFragment f) { return f.switchTopic80001; }
    static SwitchCompat getSwitchTopic80001B(NotificationFragment f) { return f.switchTopic80001B; }
    static SwitchCompat getSwitchTopic60006(NotificationFragment f) { return f.switchTopic60006; }
    static SwitchCompat getSwitchTopic60006B(NotificationFragment f) { return f.switchTopic60006B; }
    static ASCommit getCommitTopic80001(NotificationFragment f) { return f.commitTopic80001; }
    static ASCommit getCommitTopic1001F(NotificationFragment f) { return f.commitTopic1001F; }
    static ASCommit getCommitTopic60006(NotificationFragment f) { return f.commitTopic60006; }
    static ASCommit getCommitTopic10026(NotificationFragment f) { return f.commitTopic10026; }
    static ASCommit getCommitTopic10027(NotificationFragment f) { return f.commitTopic10027; }
    static ASCommit getCommitTopic2000A(NotificationFragment f) { return f.commitTopic2000A; }
    static ASCommit getCommitTopic20008(NotificationFragment f) { return f.commitTopic20008; }
    static ASCommit getCommitTopic20009(NotificationFragment f) { return f.commitTopic20009; }
    static ASCommit getCommitTopic10010(NotificationFragment f) { return f.commitTopic10010; }
    static ASCommit getCommitTopic30010(NotificationFragment f) { return f.commitTopic30010; }
    static ASCommit getCommitTopic30008(NotificationFragment f) { return f.commitTopic30008; }
    static ASCommit getCommitNotificationPermission(NotificationFragment f) { return f.commitNotificationPermission; }
    static ASCommit getCommitDeviceStatus(NotificationFragment f) { return f.commitDeviceStatus; }
    static ASCommit getCommitIdentity(NotificationFragment f) { return f.commitIdentity; }
    static ASCommit getCommitSecurityAssessment(NotificationFragment f) { return f.commitSecurityAssessment; }
    static Handler getHandler(NotificationFragment f) { return f.handler; }
    static void setRetryCount(NotificationFragment f, int v) { f.retryCount = v; }
    static void setTopicCountA(NotificationFragment f, int v) { f.topicCountA = v; }
    static void setTopicCountB(NotificationFragment f, int v) { f.topicCountB = v; }
    static void setPairCountA(NotificationFragment f, int v) { f.pairCountA = v; }
    static void setPairCountB(NotificationFragment f, int v) { f.pairCountB = v; }
    static void setTopicPending(NotificationFragment f, boolean v) { f.topicPending = v; }
    static void setCommitTopic80001(NotificationFragment f, ASCommit c) { f.commitTopic80001 = c; }
    static void setCommitTopic1001F(NotificationFragment f, ASCommit c) { f.commitTopic1001F = c; }
    static void setCommitTopic60006(NotificationFragment f, ASCommit c) { f.commitTopic60006 = c; }
    static void setCommitTopic10026(NotificationFragment f, ASCommit c) { f.commitTopic10026 = c; }
    static void setCommitTopic10027(NotificationFragment f, ASCommit c) { f.commitTopic10027 = c; }
    static void setCommitTopic2000A(NotificationFragment f, ASCommit c) { f.commitTopic2000A = c; }
    static void setCommitTopic20008(NotificationFragment f, ASCommit c) { f.commitTopic20008 = c; }
    static void setCommitTopic20009(NotificationFragment f, ASCommit c) { f.commitTopic20009 = c; }
    static void setCommitTopic10010(NotificationFragment f, ASCommit c) { f.commitTopic10010 = c; }
    static void setPendingButtonId(NotificationFragment f, int v) { f.pendingButtonId = v; }
    static void setCommitTopic30010(NotificationFragment f, ASCommit c) { f.commitTopic30010 = c; }
    static void setCommitTopic30008(NotificationFragment f, ASCommit c) { f.commitTopic30008 = c; }

    /**
     * Wrappers that send topic requests for the revert dialog and for engineCallback.
     */
    static void applyTopic80001(NotificationFragment f, boolean v) { f.requestTopic80001(v); }
    static void applyTopic1001F(NotificationFragment f, boolean v) { f.requestTopic1001F(v); }
    static void applyTopic60006(NotificationFragment f, boolean v) { f.requestTopic60006(v); }
    static void applyTopic10026And10027(NotificationFragment f, boolean v) { f.requestTopic10026And10027(v); }
    static void applyTopic2000AGroup(NotificationFragment f, boolean v) { f.requestTopic2000AGroup(v); }
    static void applyTopic10010(NotificationFragment f, boolean v) { f.requestTopic10010(v); }
    static void applyTopic30010(NotificationFragment f, boolean v) { f.requestTopic30010(v); }
    static void applyTopic30008(NotificationFragment f, boolean v) { f.requestTopic30008(v); }
    static void refreshTopicStates(NotificationFragment f) { f.syncSwitchStates(); }
    static void triggerPermissionDialog(NotificationFragment f) { f.showNotificationPermissionDialog(); }

    /**
     * Wrappers that set local topic flags. Each one also resubscribes through restartPnsService.
     */
    static void setPns80001Enabled(NotificationFragment f, boolean v) { f.setPns80001Flag(v); }
    static void setPns1001FEnabled(NotificationFragment f, boolean v) { f.setPns1001FFlag(v); }
    static void setPns60006Enabled(NotificationFragment f, boolean v) { f.setPns60006Flag(v); }
    static void setPns10026Enabled(NotificationFragment f, boolean v) { f.setPns10026Flag(v); }
    static void setPns2000AEnabled(NotificationFragment f, boolean v) { f.setPns2000AFlag(v); }
    static void setPns10010Enabled(NotificationFragment f, boolean v) { f.setPns10010Flag(v); }
    static void setPns30010Enabled(NotificationFragment f, boolean v) { f.setPns30010Flag(v); }
    static void setPns30008Enabled(NotificationFragment f, boolean v) { f.setPns30008Flag(v); }
}
