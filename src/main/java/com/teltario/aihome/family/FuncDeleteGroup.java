package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes a client group on the router and then locally. Flow: confirm, send delete commands keyed
 * by each member's uuid, apply, then wait in engineCallback for the apply result.
 */
public class FuncDeleteGroup {
    interface Callback {
        void onDone();
    }

    private ASCommit ruleCommit = null;
    private ASCommit contentCommit = null;
    private ASCommit memberCommit = null;
    private ASCommit finalCommit = null;

    private ASCommit pendingCommit = null;
    private ASCommit lastCommit = null;

    private Callback doneCallback;
    private Context context;
    private ASClientGroup clientGroup;

    ProgressDialog progressDialog;

    public FuncDeleteGroup(Context context, ASClientGroup clientGroup) {
        this.context = context;
        this.clientGroup = clientGroup;
        // The engine callback is registered as soon as the object exists. It is removed only once
        // a result is handled or unregisterListener is called.
        registerListener();
    }

    public void showConfirmDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = context.getString(R.string.fam_remove_group_title);
        String msg = context.getString(R.string.fam_remove_group_msg);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.btn_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // With no group the dialog just closes and no command is sent.
                    if (clientGroup == null)
                        return;
                    JSONObject cmd_group = new JSONObject();
                    JSONObject cmd_contents = new JSONObject();
                    JSONObject cmd_rule = new JSONObject();
                    JSONObject cmd_domain = new JSONObject();
                    JSONArray cmd_device_list = new JSONArray();

                    ArrayList<ContentArkRawDataManager.Request> fwRequests = new ArrayList<>();
                    ArrayList<ContentArkRawDataManager.Request> mwRequests = new ArrayList<>();

                    // Every command object is keyed by client.uuid, so members sharing a uuid
                    // collapse into one entry.
                    for (ASClient client : (List<ASClient>) clientGroup.items){
                        JSONObject json_mac_group = new JSONObject();
                        json_mac_group.put("command", "delete");
                        json_mac_group.put("group", "");
                        json_mac_group.put("age", "");
                        cmd_group.put(client.uuid, json_mac_group);

                        JSONObject json_mac_contents = new JSONObject();
                        json_mac_contents.put("command", "delete");
                        cmd_contents.put(client.uuid, json_mac_contents);

                        JSONObject json_mac_rule = new JSONObject();
                        json_mac_rule.put("command", "delete");
                        cmd_rule.put(client.uuid, json_mac_rule);

                        // Two requests per member, one STATE_ON and one STATE_PARTIAL. They are
                        // built for every member but sent only when the device flag check below
                        // passes.
                        ContentArkRawDataManager.Request fwRequest =
                                new ContentArkRawDataManager.Request(client.uuid, "", ContentArkRawDataManager.STATE_ON, true);
                        fwRequests.add(fwRequest);
                        ContentArkRawDataManager.Request mwRequest =
                                new ContentArkRawDataManager.Request(client.uuid, "", ContentArkRawDataManager.STATE_PARTIAL, true);
                        mwRequests.add(mwRequest);

                        if (FamilyUtil.isFamilyFeatureEnabled()) {
                            JSONObject cmd_dns_rule = new JSONObject();
                            cmd_dns_rule.put("mac", client.uuid);
                            cmd_dns_rule.put("mode", "0");
                            cmd_device_list.put(cmd_dns_rule);
                        }
                    }


                    // The dialog is not cancelable. It closes only in engineCallback once
                    // finalCommit reports.
                    showProgress();

                    ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
                    // The flag check wins over the restricted check. If neither holds,
                    // contentCommit stays null and is skipped in the success test.
                    if(FamilyUtil.isContentArkSupported(currentDevice)) {
                        ContentArkRawDataManager mgr = new ContentArkRawDataManager();
                        String cmd = mgr.buildSettingsJson(fwRequests, mwRequests);
                        contentCommit = currentDevice.setContentArkRawData(cmd);
                    }
                    else if (FamilyUtil.isDeviceRestricted(currentDevice)) {
                        contentCommit = currentDevice.setWrsRules(cmd_contents);
                    }

                    ruleCommit = currentDevice.setClientSchedules(cmd_rule);

                    if (FamilyUtil.isFamilyFeatureEnabled()) {
                        cmd_domain.put("dns_rule", cmd_device_list);
                        // The DNS rule commit is not kept, so its result never affects success.
                        currentDevice.setDnsRules(cmd_domain);
                    }

                    memberCommit = currentDevice.setClientGroups(cmd_group);

                    // applyChanges is issued after every update call. Only finalCommit is watched,
                    // and the other commits' results are read once it reaches state 2.
                    currentDevice.applySettings();

                    finalCommit = currentDevice.commitSettings(null);
                }
                catch (Exception e)
                {
                    Toast.makeText(context, "Fail to delete member!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.show();
    }


    protected void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Runs on every engine update. It acts only when finalCommit is in state 2 and moves it to 3,
     * so one result is handled once.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long id) {
            // state 2: waiting for the result, 3: result handled
            if(finalCommit != null && finalCommit.state == 2)
            {
                finalCommit.state = 3;

                dismissProgress();

                // A null commit counts as success.
                boolean isSuccess = true;

                // result 1 means success
                if(contentCommit != null && contentCommit.result != 1)
                    isSuccess = false;

                if(ruleCommit != null && ruleCommit.result != 1)
                    isSuccess = false;

                if(memberCommit != null && memberCommit.result != 1)
                    isSuccess = false;


                if(isSuccess)
                {
                    //delete the group in local
                    for(ASClient client : (List<ASClient>) clientGroup.items)
                    {
                        // serviceName "0" is what InternetStatusCalculator.computeStatus treats as
                        // no schedule, so these members show as unrestricted.
                        client.deviceClass="";
                        client.groupName="";
                        client.serviceName="0";
                        client.serviceType="";
                        client.priority=false;
                        client.appName="0";
                        client.appCategory="";
                    }

                    AiHomeEngine.getInstance().currentDevice.clientGroups.remove(clientGroup);

                    // Detach before notifying the caller so later engine updates do not re-enter
                    // this handler.
                    unregisterListener();

                    // Key is deviceId_groupName_photo. For example, device "r1" and group "Kids"
                    // give "r1_Kids_photo".
                    String key = AiHomeEngine.getInstance().currentDevice.macAddress+"_"+clientGroup.groupName+"_photo";

                    context.getSharedPreferences("FamilyMembers", Context.MODE_PRIVATE).edit().remove(key).commit();

                    // callback
                    if(doneCallback!= null)
                        doneCallback.onDone();
                }
                else
                {
                    Toast.makeText(context, "Operation Failed", Toast.LENGTH_SHORT).show();
                    unregisterListener();
                }

            }
            return true;
        }
    };

    public void registerListener() {
            AiHomeEngine.getInstance().addCallback(engineCallback);
    }


    public void setDoneCallback(Callback doneCallback){
        this.doneCallback =doneCallback;
    }


    /**
     * Any dialog still showing is closed first, so only one progress dialog exists at a time.
     */
    protected void showProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.str_fam_loading_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void unregisterListener() {
            AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

}
