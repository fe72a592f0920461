/*
 * Sends client schedule entries to the engine's current device to block internet access for one
 * client or a whole group, and changes or deletes existing entries. requestBlock checks the
 * per-client limit first. A confirm dialog then builds a JSON map keyed by client uuid and submits
 * it through setClientSchedules. updateClientSchedule and updateGroupSchedule submit without
 * asking. Each submit shows a progress dialog and keeps the returned commit in pendingCommit.
 * engineCallback follows that commit through a client-list refresh before it reports the result
 * and closes the dialog.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.teltario.aihome.family.FamilyRuleChecker;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockInternetAccess {

    /**
     * Receives the result of the schedule commit; engineCallback treats 1 as success.
     */
    public interface CallBack{
        public void onResult(int result);
    }

    public interface DialogClickListener{
        void onCancel();
        void onConfirm();
    }

    private Context context;
    private ASDevice device;
    /**
     * Commit for the schedule change. updateCommit is the client-list refresh that starts after it
     * succeeds.
     */
    private ASCommit pendingCommit;
    private ASCommit updateCommit;
    private ProgressDialog progressDialog;
    private CallBack callBack;
    private ASClientGroup clientGroup;
    /**
     * Set to true only in setClientGroup and never reset. From then on the confirm dialog builds
     * entries from the group instead of its client argument.
     */
    private boolean batchMode = false;
    private DialogClickListener dialogListener;

    public AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long l) {
            // Moving pendingCommit from state 2 to 3 makes its result handled once, even though
            // updateUI keeps being called.
            if(pendingCommit != null && pendingCommit.state == 2){
                pendingCommit.state = 3;
                // A result of 1 starts a client-list refresh. Any other value only logs and closes
                // the dialog; callBack is not called in this branch.
                if(pendingCommit.result == 1){
                    device.setClientListCache(null);
                    updateCommit = device.requestClientList();
                } else {
                    Log.d("AiHome", "Set block internet failed.");
                    hideProgressDialog();
                }
            }
            // The page's own callback may have marked the refresh handled (3) first.
            if(updateCommit != null && updateCommit.state >= 2)
            {
                updateCommit = null;
                if(callBack != null){
                    // The result is reported only once the refresh commit reaches state 2 or
                    // higher. pendingCommit is still set at this point, because nothing clears it.
                    callBack.onResult(pendingCommit.result);
                }
                hideProgressDialog();
            }

            return true;
        }
    };

    public BlockInternetAccess(Context context){
        this.context = context;
        // The device is captured once, at construction. addSchedule instead reads the engine's
        // currentDevice each time it runs.
        device = AiHomeEngine.getInstance().currentDevice;
    }

    private void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * With apiLevel (the app API level) 17 or higher, the client's own serviceType becomes the
     * daytime with enable "2". Older devices get a fixed "<", and the client's serviceType is
     * overwritten to match. Entries are keyed by uuid, so duplicate uuids collapse into one.
     */
    private void addSchedule(JSONObject milestones, ASClient client) throws JSONException {
        JSONObject plan = new JSONObject();
        if(AiHomeEngine.getInstance().currentDevice.apiLevel >= 17)
        {
            plan.put("enable", "2");
            plan.put("daytime", client.serviceType);
        } else {
            plan.put("enable", "1");
            plan.put("daytime", "<");
            client.serviceType = "<";
        }

        plan.put("name", client.mac);
        // Every client added here gets serviceName "0" and priority true; updateSchedule later
        // sets priority back to false.
        client.serviceName = "0";
        client.priority = true;

        milestones.put(client.uuid, plan);

    }

    /**
     * Reads the text featureVersion, not the number apiLevel as addSchedule does. Empty text gives -1
     * and so a delete. Non-numeric text throws NumberFormatException, which callers turn into a toast.
     */
    private void updateSchedule(JSONObject milestones, ASClient client) throws JSONException {
        JSONObject plan = new JSONObject();
        int version = -1;
        if(device.featureVersion.length() > 0)
            version = Integer.parseInt(device.featureVersion);

        if(version < 17)
        {
            plan.put("command", "delete");
            client.serviceName = "";
            client.serviceType = "";
        } else {
            if(!client.serviceType.equals("")) {
                // Example: featureVersion "18", a non-empty serviceType, no ready account and
                // parentalControlVersion 0 give enable "0" and serviceName "0". serviceName always
                // matches the enable value that is sent.
                if(AiHomeEngine.getInstance().accountReady || device.parentalControlVersion >= 1) {
                    plan.put("enable", "1");
                    client.serviceName = "1";
                } else {
                    plan.put("enable", "0");
                    client.serviceName = "0";
                }
                plan.put("daytime", client.serviceType);
                plan.put("name", client.mac);
            }
            else {
                // An empty serviceType is also sent as a delete, and the client's local fields are
                // cleared to match.
                plan.put("command", "delete");
                client.serviceName = "";
                client.serviceType = "";
            }
        }

        client.priority = false;

        milestones.put(client.uuid, plan);

    }


    private void showConfirmDialog(ASClient client){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.block_internet_access_single);

        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressDialog();

                try {
                    JSONObject milestones = new JSONObject();

                    if(!batchMode) {
                        addSchedule(milestones, client);
                    }
                    else {
                        for(ASClient item:clientGroup.items) {
                            addSchedule(milestones, item);
                        }
                    }

                    // Completion is not handled here; engineCallback watches the returned commit.
                    pendingCommit = device.setClientSchedules(milestones);

                    if(dialogListener!=null){
                        dialogListener.onConfirm();
                    }

                } catch (Exception e) {
                    hideProgressDialog();

                    Toast.makeText(context, "Fail to set family member schedule!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                if(dialogListener!=null){
                    dialogListener.onCancel();
                }
            }
        });
        builder.show();
    }

    private void showProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.dialogWait);
        progressDialog.setMessage(context.getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void requestBlock (ASClient client){

        if(!batchMode && client != null){
            FamilyRuleChecker checker = new FamilyRuleChecker(context);
            // True when isMultiFilterMac does not yet count this client's uuid. The check below
            // then receives 1 for such a client and 0 for one already counted.
            boolean isPausedAllPause = !checker.isMultiFilterMac(client.uuid);

            // Batch mode and a null client skip this limit check and go straight to the confirm
            // dialog.
            if(!checker.checkMultiFilterMacLimit(isPausedAllPause ? 1 : 0)){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format(context.getString(R.string.milestone_data_time_limit_reached), context.getString(R.string.all_devices_category)));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
                return;
            }
        }

        showConfirmDialog(client);
    }

    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;

        }
    }

    public void setCallBack (CallBack callBack){
        this.callBack = callBack;
    }

    /**
     * Turns batch mode on for good for this instance, which also makes requestBlock skip the limit
     * check.
     */
    public void setClientGroup (ASClientGroup clientGroup){
        this.clientGroup = clientGroup;
        batchMode = true;
    }

    /**
     * No confirm dialog here. engineCallback closes the progress dialog once the commit and the
     * refresh finish; the catch closes it on failure.
     */
    public void updateClientSchedule(ASClient client){
        showProgressDialog();

        try {
            JSONObject milestones = new JSONObject();

            updateSchedule(milestones, client);

            pendingCommit = device.setClientSchedules(milestones);
        } catch (Exception e) {
            hideProgressDialog();

            Toast.makeText(context, "Fail to set family member schedule!", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateGroupSchedule(ASClientGroup clientGroup){
        showProgressDialog();

        try {
            JSONObject milestones = new JSONObject();

            // Each client is changed as its entry is built. If one throws, earlier clients keep
            // their changed fields and nothing is submitted.
            for(ASClient client:clientGroup.items) {
                updateSchedule(milestones, client);
            }

            pendingCommit = device.setClientSchedules(milestones);

        } catch (Exception e) {
            hideProgressDialog();

            Toast.makeText(context, "Fail to set family member schedule!", Toast.LENGTH_SHORT).show();
        }
    }


}
