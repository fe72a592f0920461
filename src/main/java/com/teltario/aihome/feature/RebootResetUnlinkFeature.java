/*
 * Runs the reboot, factory reset and unlink actions for the engine's current router from the UI.
 * Confirmation dialogs start an engine commit, either a reboot or a factory reset, and then show a
 * progress dialog that cannot be cancelled. The callback returned by getCallback later closes that
 * dialog, shows a toast on failure and unlinks the router after a successful reset. If the router
 * is bound to the signed-in account, a reset first unbinds it from the cloud on a background
 * thread and only then issues the reset. The two commit fields and progressDialog are shared
 * between the dialog handlers and the callback, and nothing else here dismisses the progress
 * dialog.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialogBottomSheet.SlideToResetDialog;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONObject;

public class RebootResetUnlinkFeature {
    /**
     * Commit for the latest reboot request. The callback acts only when its state is 2 and moves
     * it to 3, so each outcome is handled once.
     */
    ASCommit rebootCommit;
    /**
     * Commit for the latest factory reset. It is assigned on the UI thread, or from the unbind
     * thread in unbindDevice, and read by the callback.
     */
    ASCommit resetCommit;
    Context context;
    ProgressDialog progressDialog;

    public RebootResetUnlinkFeature(Context ctx) {
        context = ctx;
    }

    /**
     * Returns the same callback instance on every call, so the engine can report commit progress
     * back to this feature.
     */
    public AiHomeEngine.Callback getCallback(){
        return callback;
    }

    AiHomeEngine.Callback callback  = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long cmd) {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            ASDevice router = engine.currentDevice;
            // Reboot is checked before reset. If both commits are at state 2 in one notification,
            // only the reboot is handled and the reset waits for a later call.
            if (rebootCommit != null && rebootCommit.state == 2) {
                rebootCommit.state = 3;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Result 1 closes the dialog silently; any other result also shows the
                // connection-failure toast.
                if (rebootCommit.result != 1) {
                    Toast.makeText(context, R.string.alert_connection_failure, Toast.LENGTH_SHORT).show();
                }
            } else if (resetCommit != null && resetCommit.state == 2) {
                resetCommit.state = 3;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // After a successful reset, unlinkRouter drops the router's push topics and its
                // engine link, using the device read at the start of this call.
                if (resetCommit.result == 1) {
                    unlinkRouter(router);
                } else {
                    Toast.makeText(context, R.string.alert_connection_failure, Toast.LENGTH_SHORT).show();
                }
            }
            // Returns true whether or not a commit was handled.
            return true;
        }
    };

    /**
     * Reset confirmation for the current router. On confirm it either unbinds and then resets, or
     * resets directly with a null argument, and shows the reset progress dialog either way.
     */
    private void showResetDialog() {
        final ASDevice router = AiHomeEngine.getInstance().currentDevice;
        // A shared device with share permission 0 gets only an error dialog, and no reset is
        // requested.
        if (router.isSharedDevice && router.sharePermission == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.general_error);
            builder.setMessage(R.string.not_permitted);
            builder.setPositiveButton(R.string.okay, null);
            builder.show();
            return;
        }
        // String.replace swaps every "%@" in the message for "3", not just the first.
        String message = context.getString(R.string.reset_the_router)
                .replace("%@", "3")
                + "\n"
                + context.getString(R.string.are_you_sure);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(2132020678);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDevice router = AiHomeEngine.getInstance().currentDevice;
                // The router is bound to the signed-in account: unbind it first, then reset
                if(AiHomeEngine.getInstance().accountEnabled && AiHomeEngine.getInstance().isAccountLoggedIn() && !router.boundAccountId.isEmpty()
                        && AiHomeEngine.getInstance().account.userId.equals(router.boundAccountId))
                    unbindDevice(false);
                else
                    resetCommit = router.doFactoryReset(null);
                // In the unbind path the reset is issued later from the background thread, so this
                // dialog also stays up during the cloud unbind until the callback sees the reset
                // commit.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.reset_the_router_title);
                progressDialog.setMessage(context.getString(R.string.progress_please_wait) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Whole-system reset confirmation. It builds a list of node product ids that must be reset by
     * hand and names them in the message.
     */
    private void showSystemResetDialog() {
        final ASDevice router = AiHomeEngine.getInstance().currentDevice;
        if (router.isSharedDevice && router.sharePermission == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.general_error);
            builder.setMessage(R.string.not_permitted);
            builder.setPositiveButton(R.string.okay, null);
            builder.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.general_error);
        StringBuilder list = new StringBuilder();
        final boolean supported;
        // When the main router supports remote reset, a node is listed if it lacks remote reset or
        // is offline. The loop stops at the first offline node, so later nodes are never checked.
        // Example: A (no remote reset, online), B (offline), C (no remote reset) gives "A,B".
        if (router.supportsRemoteReset) {

            supported = true;
            for (ASDevice dev : router.nodeList) {

                if (!dev.supportsRemoteReset) {
                    list.append(dev.productId).append(",");
                    Log.d("AiHome", "SystemFactoryDefaultFunction : This device not support remote reset!");
                }
                if (!dev.isOnline) {
                    list.append(dev.productId).append(",");
                    Log.d("AiHome", "SystemFactoryDefaultFunction : This device is offline!");
                    break;
                }
            }

            // Drops the trailing comma, so "A,B," becomes "A,B". An empty list stays empty.
            int lastComma = list.lastIndexOf(",");
            if (lastComma != -1)
                list.deleteCharAt(lastComma);
        } else {
            // Without remote reset on the main router, every node is listed as needing a manual
            // reset.
            supported = false;
            Log.d("AiHome", "SystemResetFunction : Cap not support remote reset!");
            for (ASDevice dev : router.nodeList) {
                list.append(dev.productId).append(",");
            }

            int lastComma = list.lastIndexOf(",");
            if (lastComma != -1)
                list.deleteCharAt(lastComma);
        }

        String errorList = list.toString();
        Log.d("k99", "showSystemResetDeafultDialog manual list: " + errorList);

        StringBuilder sb = new StringBuilder();

        // A supported system with no listed nodes gets one short text. Otherwise the all-router
        // text is followed by a footnote line for the manual list, and the product alias label
        // appears only in the supported case.
        if (supported) {
            if (errorList.isEmpty()) {
                sb.append(context.getString(2132020723));
                sb.append(context.getString(R.string.manualy));
                sb.append("\n");
                sb.append(context.getString(R.string.are_you_sure));
            }
            else {
                sb.append(context.getString(R.string.reset_all_router_message));
                sb.append(context.getString(R.string.are_you_sure));
                sb.append("\n\n");
                sb.append("* ");
                sb.append(context.getString(R.string.alert_product_alias));
                sb.append(" ");
                sb.append(context.getString(R.string.manual_list));
            }
        } else {
            sb.append(context.getString(R.string.reset_all_router_message));
            sb.append(context.getString(R.string.are_you_sure));
            sb.append("\n\n");
            sb.append("* ");
            sb.append(context.getString(R.string.manual_list));
        }

        // Only the first "%@" is replaced with 3 here, unlike the replace-all in showResetDialog.
        int idx = sb.indexOf("%@");
        if (idx != -1)
            sb.replace(idx, idx + 2, String.valueOf(3));

        // Each product id is mapped to its product database display name, with "" as the fallback.
        // "A,B" becomes " NameA, NameB" once the last comma is removed.
        if(!errorList.isEmpty()){
            for(String vendorCode : errorList.split(",")){
                sb.append(" ");
                sb.append(ASProductDatabase.getDisplayName(vendorCode, ""));
                sb.append(",");
            }

            int lastcomma = sb.lastIndexOf(",");
            if (lastcomma != -1)
                sb.deleteCharAt(lastcomma);
        }

        builder.setMessage(sb.toString());
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDevice router = AiHomeEngine.getInstance().currentDevice;
                // In the supported case doFactoryReset gets an empty JSONObject, and otherwise
                // null. Within this method that argument is the only difference between a system
                // reset request and a single-router one.
                if(AiHomeEngine.getInstance().accountEnabled && AiHomeEngine.getInstance().isAccountLoggedIn() && !router.boundAccountId.isEmpty()
                        && AiHomeEngine.getInstance().account.userId.equals(router.boundAccountId))
                    unbindDevice(supported);
                else if (supported) {
                    JSONObject cl = new JSONObject();
                    resetCommit = router.doFactoryReset(cl);
                }
                else
                    resetCommit = router.doFactoryReset(null);
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.reset_the_router_title);
                progressDialog.setMessage(context.getString(R.string.progress_please_wait) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts a new thread each time it is called. The thread finds the account's record for the
     * router, refreshes the user ticket, asks the cloud to unbind, and logs the outcome. It then
     * issues the factory reset whether or not the unbind worked.
     */
    private void unbindDevice(boolean system) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "";
                HashMap callbacks = new HashMap();
                AiHomeEngine engine = AiHomeEngine.getInstance();
                ASDevice router = engine.currentDevice;
                try {
                    // If no account record matches, only the failure message is set, but the reset
                    // below still runs.
                    HashMap curDevInfo = engine.findAccountDevice(router);
                    if (curDevInfo != null) {
                        String devID = (String) curDevInfo.get("deviceid");
                        String pin = "";
                        // The pin is the formatted Wi-Fi MAC only when accounts are enabled;
                        // otherwise it stays empty.
                        if (AiHomeEngine.getInstance().accountEnabled)
                            pin = AppGlobalNatnlInstance.getInstance().getFormattedWifiMac();
                        // Refresh the user ticket before asking for the unbind
                        int ret = AppGlobalNatnlInstance.getInstance().queryDmTicket(router.boundAccountId,
                                router.boundUserTicket, router.accountToken, pin, callbacks);
                        // The router's ticket and expiry are updated only when the query returns 0
                        // and the ticket is non-empty. A non-numeric expiry string throws, and the
                        // catch below then skips the unbind.
                        if (ret == 0) {
                            String ticket = (String) callbacks.get("userticket");
                            if (!ticket.isEmpty()) {
                                router.boundUserTicket = ticket;
                                router.boundUserTicketExpireTime = Long.parseLong((String) callbacks
                                        .getOrDefault("userticketexpiretime", "0"));
                            }
                        }

                        // Cleared so that the unbind call's outputs do not mix with the ticket
                        // query's.
                        callbacks.clear();
                        ret = AppGlobalNatnlInstance.getInstance().unbindDevice(router.boundAccountId,
                                router.boundUserTicket, devID, callbacks);
                        if (ret == 0) {
                            // On success the record leaves the cached cloud device list and the
                            // account is saved at once.
                            engine.account.cloudDevices.remove(curDevInfo);
                            engine.saveAccount();
                            message = "Unbind device success!";
                        } else {
                            message = "Fail to unbind device!";
                        }
                    } else {
                        message = "Fail to unbind device!";
                    }
                } catch (Exception e) {
                    // Any failure in the unbind steps is only logged through the message;
                    // execution still goes on to the reset.
                    message = "Fail to unbind device(" + e.toString() + ")!";
                }
                callbacks.clear();
                ASLog.d("AiHome", message);
                // The system flag picks an empty JSONObject over null, as in
                // showSystemResetDialog. This write to resetCommit happens off the UI thread.
                if (system) {
                    JSONObject cl = new JSONObject();
                    resetCommit = router.doFactoryReset(cl);
                }
                else
                    resetCommit = router.doFactoryReset(null);
            }
        }).start();
    }

    /**
     * Confirms and then starts a reboot of the current router with a null argument. It shows the
     * reboot progress dialog, which the callback closes once the commit reaches state 2.
     */
    public void showUnlinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.reboot_router_title);
        builder.setMessage(R.string.reboot_router_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDevice router = AiHomeEngine.getInstance().currentDevice;
                rebootCommit = router.reboot((JSONObject) null);
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.reboot_the_router_title);
                progressDialog.setMessage(context.getString(R.string.progress_please_wait) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Entry point for a reset. It refuses shares with permission 0, then shows a slide-to-reset
     * sheet when the context is an AppCompatActivity, and otherwise falls back to the alert-based
     * reset dialogs.
     */
    public void showRestoreFactoryDefaultDialog(boolean system){
        Log.i("AiHome","RebootResetUnlinkFeature - Call showRestoreFactoryDefaultDialog - isSystemReset: " + system);
        final ASDevice router = AiHomeEngine.getInstance().currentDevice;
        if (router.isSharedDevice && router.sharePermission == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.general_error);
            builder.setMessage(R.string.not_permitted);
            builder.setPositiveButton(R.string.okay, null);
            builder.show();
            return;
        }

        if(context instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity) context;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Any sheet already showing under the tag is removed in the same transaction, so only
            // one is visible. addToBackStack lets Back undo the transaction.
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("slide_to_reset_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            SlideToResetDialog slideToReseetDialog = SlideToResetDialog.newInstance(system);
            slideToReseetDialog.show(ft, "slide_to_reset_fragment_tag");
        }else{
            if (system)
                showSystemResetDialog();
            else
                showResetDialog();
        }
    }

    /**
     * Whole-system reboot confirmation, built like showSystemResetDialog but keyed on remote
     * reboot support. It has no share-permission check and no account unbind step.
     */
    public void showSystemRebootDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.general_error);
        StringBuilder list = new StringBuilder();

        final boolean supported;
        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        // The same listing rule as for reset applies: nodes lacking remote reboot or offline are
        // listed, and the scan stops at the first offline node.
        if (router.supportsRemoteReboot) {

            supported = true;
            for (ASDevice dev : router.nodeList) {

                if (!dev.supportsRemoteReboot) {
                    list.append(dev.productId).append(",");
                    Log.d("AiHome", "SystemRebootFunction : This device not support remote reboot!");
                }
                if (!dev.isOnline) {
                    list.append(dev.productId).append(",");
                    Log.d("AiHome", "SystemRebootFunction : This device is offline!");
                    break;
                }
            }

            int lastComma = list.lastIndexOf(",");
            if (lastComma != -1)
                list.deleteCharAt(lastComma);
        } else {
            supported = false;
            Log.d("AiHome", "SystemRebootFunction : Cap not support remote reboot!");
            for (ASDevice dev : router.nodeList) {
                list.append(dev.productId).append(",");
            }

            int lastComma = list.lastIndexOf(",");
            if (lastComma != -1)
                list.deleteCharAt(lastComma);
        }

        String errorList = list.toString();
        Log.d("k99", "showSystemRebootDialog manual list: " + errorList);

        StringBuilder sb = new StringBuilder();

        // The supported case with nothing listed gets the all-router text. Otherwise the
        // single-router text gets a footnote using manual_list2.
        if (supported) {
            if (errorList.isEmpty()) {
                sb.append(context.getString(R.string.reboot_all_router_message));
                sb.append(context.getString(R.string.manualy));
                sb.append("\n");
                sb.append(context.getString(R.string.are_you_sure));
            }
            else {
                sb.append(context.getString(R.string.reboot_router_message));
                sb.append("\n\n");
                sb.append("* ");
                sb.append(context.getString(R.string.alert_product_alias));
                sb.append(" ");
                sb.append(context.getString(R.string.manual_list2));
            }
        } else {
            sb.append(context.getString(R.string.reboot_router_message));
            sb.append("\n\n");
            sb.append("* ");
            sb.append(context.getString(R.string.manual_list2));
        }

        // No "%@" substitution is done here before the node names are appended.
        if(!errorList.isEmpty()){
            for(String vendorCode : errorList.split(",")){
                sb.append(" ");
                sb.append(ASProductDatabase.getDisplayName(vendorCode, ""));
                sb.append(",");
            }

            int lastcomma = sb.lastIndexOf(",");
            if (lastcomma != -1)
                sb.deleteCharAt(lastcomma);
        }

        builder.setMessage(sb.toString());
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDevice router = AiHomeEngine.getInstance().currentDevice;
                // In the supported case reboot gets an empty JSONObject, and otherwise null.
                if (supported) {
                    JSONObject cl = new JSONObject();
                    rebootCommit = router.reboot(cl);
                }
                else
                    rebootCommit = router.reboot((JSONObject) null);
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.reboot_the_router_title);
                progressDialog.setMessage(context.getString(R.string.progress_please_wait) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On confirm, unlinks the current router from the app at once, with no engine commit or
     * progress dialog, then refreshes the login card.
     */
    public void showUnlinkRouterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.unlink_router_title);
        builder.setMessage(R.string.unlink_router_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDevice router = AiHomeEngine.getInstance().currentDevice;
                unlinkRouter(router);
                updateLoginCard();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Static, so it works without an instance. Each push topic is unsubscribed inside its own try,
     * so one failure does not stop the rest. The engine unlink runs after all topics are done.
     */
    public static void unlinkRouter(ASDevice router) {
        Log.d("AiHome", "RebootResetUnlinkFeature - unlinkRouter - router : " + router.productId + "/" + router.deviceName);
        for (String topicName : router.pushTopics) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
                ASLog.d("AiHome", "unsubscribeFromTopic " + topicName);
            } catch (Exception e) {
                ASLog.d("AiHome", "unsubscribeFromTopic exception " + e.getMessage());
            }
        }
        AiHomeEngine.getInstance().unlinkRouter(router);
    }

    /**
     * Casts the context to MainActivity. Any exception, including a failed cast, is logged and
     * swallowed, and the method returns true in every case.
     */
    public boolean updateLoginCard(){
        Log.i("AiHome","updateLoginCard");
        try {
            ((MainActivity) context).updateRouterFoundNotice();
        }catch (Exception e){
            Log.i("AiHome","updateLoginCard exception");
        }
        return true;
    }
}
