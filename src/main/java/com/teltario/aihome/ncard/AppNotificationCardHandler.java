/*
 * Process-wide singleton that keeps an ordered list of notification cards, a string key/value map,
 * and a queue of hidden action strings kept in SharedPreferences. init must run first: it creates
 * all three collections and loads hidden actions, which expire after an hour. Cards are matched by
 * their action string; adds, inserts, removals and clears notify the single registered
 * DataChangeCallback. checkRemoteConnectionStatus derives flags from a router's fields, removes
 * every remote-connection card, and then puts at most one new card at the front and sets
 * needShowBadge. saveHiddenActions drops the callback and writes the hidden queue back to
 * preferences.
 */
package com.teltario.aihome.ncard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.aihome.R;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppNotificationCardHandler {
    /**
     * Created eagerly; its collections stay null until init is called.
     */
    private static AppNotificationCardHandler instance = new AppNotificationCardHandler();
    /**
     * Set by checkRemoteConnectionStatus: true when a remote card was chosen, false when none was,
     * and left unchanged when that method returns early.
     */
    public boolean needShowBadge = false;
    private Context context;
    /**
     * Raw list of NotificationInfo; it is public, so direct edits bypass the callback.
     */
    public LinkedList notifications;
    /**
     * Raw map read through getValue with a cast to String.
     */
    private LinkedHashMap valueMap;
    /**
     * Action strings queued by hideAction and loaded in init; saveHiddenActions writes them to
     * preferences.
     */
    private LinkedList hiddenActions;
    private DataChangeCallback dataChangeCallback;

    /**
     * Called after each change to the list made through this handler's add, insert, remove or
     * clear methods.
     */
    public interface DataChangeCallback {
        public void onRefresh();
    }

    private AppNotificationCardHandler() {

    }

    /**
     * Adds nothing if a card with the same action already exists, so this path keeps one card per
     * action. The card is built in card style, non-dismissible and non-actionable, and is placed
     * through insertNotificationFirst.
     */
    private void addCard(String action,
                  String title,
                  String message,
                  String buttonText,
                  boolean visible) {
        boolean canAdd = !getInstance().hasNotification(action);
        if (!canAdd) {
            return;
        }

        NotificationInfo ni = new NotificationInfo();
        ni.action = action;
        ni.style = NotificationCardStyle.cardStyle;
        ni.title = title;
        ni.message = message;
        ni.buttonText = buttonText;
        ni.dismissible = false;
        ni.visible = true;
        ni.actionable = false;
        ni.sticky = visible;
        getInstance().insertNotificationFirst(ni);
    }

    public static AppNotificationCardHandler getInstance() {
        return instance;
    }

    public void addNotification(NotificationInfo note) {
        notifications.add(note);
        if (dataChangeCallback != null){
            dataChangeCallback.onRefresh();
        }
    }

    /**
     * Keeps a fixOomIssue card at the head. [fixOom, A] plus B gives [fixOom, B, A]; [A] plus B
     * gives [B, A]; an empty list gives [B]. Only the first element is checked.
     */
    public void insertNotificationFirst(NotificationInfo note){
        if(notifications.size() > 0 ){
            NotificationInfo first = (NotificationInfo)notifications.get(0);
            if(first.action.equals(NotificationAction.fixOomIssue)){
                notifications.add(1,note);
            }else{
                notifications.offerFirst(note);
            }
        }else{
            notifications.offerFirst(note);
        }
        if (dataChangeCallback != null){
            dataChangeCallback.onRefresh();
        }
    }

    public void hideAction(String action){
        // Duplicates are allowed, and nothing is persisted until saveHiddenActions runs.
        hiddenActions.offer(action);
    }

    public void checkRemoteConnectionStatus(Context context, ASDevice router) {
        String TAG = "AiHome";

        Log.d(TAG, "checkRemoteConnectionStatus - Check remote connection status");

        // Old remote cards are cleared first, so the result reflects only the router's current
        // state; this also happens when the router is not supported and the method returns next.
        removeRemoteConnectionCards();

        if (!router.supportRemoteConnection) return;

        boolean isRemoteEnable = router.remoteConnectionEnabled ? true : false;
        boolean isUseDDNS = router.remoteMode == 2 ? true : false;

        boolean isHasAccount = AiHomeEngine.getInstance().hasAccount();
        // True only when an account exists and its id differs from the router's bound account id.
        boolean isAccountMismatch = AiHomeEngine.getInstance().hasAccount()
                && !(AiHomeEngine.getInstance().account.accountId.equals(router.boundAccountId)) ? true : false;

        boolean isUsePublicIp = router.wanIpType >= 2 ? true : false;
        boolean isWebAccessEnabled = router.webAccessEnabled;
        boolean isHttpOnly = router.httpProtocolMode == 3 ? true : false;
        boolean isLetsEncryptEnabled = router.letsEncryptEnable.equals("1") ? true : false;
        // True exactly when the flag is the string "0".
        boolean httpEnabled = router.httpEnableFlag.equals("0");
        // Always false when tunnelVersion is 0. Otherwise it is true when tunnelVersion is below 1
        // or tunnelStatus is neither "4" nor "5". For example, version 2 with status "4" gives
        // false, and version 2 with status "3" gives true.
        boolean disabledByFw = (router.tunnelVersion != 0) && (router.tunnelVersion < 1 || !router.tunnelStatus.equals("4") && !router.tunnelStatus.equals("5"));
        boolean isDdnsWildcardEnable = router.ddnsWildcardEnable.equals("1") || router.ddnsWildcardEnable2.equals("1") ? true : false;
        boolean isUseStaticDdns = router.ddnsEnable.equals("1") && ASDDNSTool.isStaticDomain(router.ddnsHostName, router.macAddress) ? true : false;

        // At most one of these flags ends up true, because each tier runs only when the earlier
        // ones set nothing and each later test excludes the earlier flags.
        boolean case21 = false;
        boolean case22 = false;
        boolean case23 = false;
        boolean case24 = false;
        boolean case25 = false;
        boolean case26 = false;
        boolean case27 = false;
        boolean case28 = false;
        boolean case210 = false;
        boolean case213 = false;


        // First tier, only with remote enabled. On the DDNS path, no account gives 2.10 and a
        // mismatched account gives 2.3; otherwise a public IP gives 2.1.
        if (isRemoteEnable) {

            if (isUseDDNS) {
                if (!isHasAccount) {
                    // Case 2.10
                    case210 = true;
                } else if (isAccountMismatch) {
                    // Case 2.3
                    case23 = true;
                }
            } else {
                if (isUsePublicIp) {
                    // Case 2.1
                    case21 = true;
                }
            }
        }

        // Second tier, only when the first tier chose nothing; web access off gives 2.4 directly.
        if (!case21 && !case23 && !case210) {
            if (isWebAccessEnabled) {

                // 2.6 and 2.7 both need a non-public IP, HTTP-only mode and no Let's Encrypt;
                // httpEnabled decides which of the two applies.
                if (!isUsePublicIp && isHttpOnly && !isLetsEncryptEnabled) {
                    if (!httpEnabled) {
                        //Case 2.7
                        case27 = true;
                    } else {
                        //Case 2.6
                        case26 = true;
                    }
                }

                if (!case26 && !case27 && httpEnabled) {
                    //Case 2.2
                    case22 = true;
                }

                // 2.5 also needs the tunnel not disabled and a mode other than HTTP-only.
                if (!case22 && !case26 && !case27 && !isUsePublicIp && !disabledByFw && !isHttpOnly) {
                    //Case 2.5
                    case25 = true;
                }

                // 2.13 catches remote enabled with neither a public IP nor DDNS when nothing else
                // in this tier matched.
                if (!case22 && !case25 && !case26 && !case27 && isRemoteEnable && !isUsePublicIp && !isUseDDNS) {
                    //Case 2.13
                    case213 = true;
                }
            } else {
                //Case 2.4
                case24 = true;
            }
        }
        // 2.8 has the lowest priority. For example: remote on, DDNS, matching account, web access
        // on, public IP, httpEnabled false; then no earlier case fires and this check decides.
        if (!case21 && !case22 && !case23 && !case24 && !case25 && !case26 && !case27
                && !case210 && !case213) {

            if (isDdnsWildcardEnable && isUseStaticDdns) {
                //Case 2.8
                case28 = true;
            }
        }

        // Since the flags are exclusive, the order of this chain does not change which card
        // appears; each branch adds one card and raises the badge.
        if (case21) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.1");
            addCard(NotificationAction.remoteNeedBind,
                    context.getString(R.string.netcard_title_remote),
                    context.getString(R.string.netcard_content_remote),
                    context.getString(R.string.btn_enable),
                    true);
            needShowBadge = true;
        } else if (case22) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.2: HTTP only");
            addCard(NotificationAction.remoteHttpsProtocol,
                    context.getString(R.string.http_only_title),
                    context.getString(R.string.netcard_title_enable_remote),
                    context.getString(R.string.http_only_action),
                    true);
            needShowBadge = true;
        } else if (case23) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.3: Account Not Match");
            addCard(NotificationAction.remoteRebindAccount,
                    context.getString(R.string.myasus),
                    context.getString(R.string.account_check),
                    context.getString(R.string.relogin),
                    true);
            needShowBadge = true;
        } else if (case24) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.4: Remote connection is disabled.");
            // 2.4, 2.6 and 2.7 all share the enableRemoteConnection action and differ only in
            // their texts.
            addCard(NotificationAction.enableRemoteConnection,
                    context.getString(R.string.netcard_title_remote),
                    context.getString(R.string.netcard_content_remote),
                    context.getString(R.string.http_only_action),
                    true);
            needShowBadge = true;
        } else if (case25) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.5: Private IP & Tunnel is not supported.");
            addCard(NotificationAction.remoteTunnelNotSupported,
                    context.getString(R.string.myasus),
                    context.getString(R.string.remote_connection_not_supported),
                    context.getString(R.string.network_card_contrast),
                    true);
            needShowBadge = true;
        } else if (case26) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.6: HTTP only & Web access from disabled");
            addCard(NotificationAction.enableRemoteConnection,
                    context.getString(R.string.myasus),
                    context.getString(R.string.http_only_error),
                    context.getString(R.string.http_only_action),
                    true);
            needShowBadge = true;
        } else if (case27) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.7: Public IP & Web access from disabled");
            addCard(NotificationAction.enableRemoteConnection,
                    context.getString(R.string.myasus),
                    context.getString(R.string.public_ip_webaccess_disable),
                    context.getString(R.string.http_only_action),
                    true);
            needShowBadge = true;
        } else if (case28) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.8: Using old version DDNS");
            addCard(NotificationAction.remoteDdnsRegenerate,
                    context.getString(R.string.settings_remote_old_ddns_title),
                    context.getString(R.string.netcard_content_old_ddns),
                    context.getString(R.string.netcard_title_old_ddns),
                    true);
            needShowBadge = true;
        } else if (case210) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.10: Account not Login");
            addCard(NotificationAction.remoteLoginAccount,
                    context.getString(R.string.myasus),
                    context.getString(R.string.is_login_email_description),
                    context.getString(R.string.action_login),
                    true);
            needShowBadge = true;
        } else if (case213) {
            Log.d(TAG, "checkRemoteConnectionStatus - Case 2.13");
            // Reuses the remoteNeedBind action from 2.1, so the two cases cannot appear together.
            addCard(NotificationAction.remoteNeedBind,
                    context.getString(R.string.settings_child_autoaddproductkey_unable_identifier),
                    context.getString(R.string.config_smartnet_mode),
                    context.getString(R.string.netcard_title_network),
                    true);
            needShowBadge = true;
        } else {
            // No case matched, so there is no card and no badge.
            needShowBadge = false;
            Log.d(TAG, "checkRemoteConnectionStatus - mNeedShowBadge = " + needShowBadge);
        }
    }

    /**
     * Clears cards and values but keeps hiddenActions.
     */
    public void clearNotifications(){
        notifications.clear();
        valueMap.clear();
        if (dataChangeCallback != null){
            dataChangeCallback.onRefresh();
        }
    }
    /**
     * Removes the eight remote-related actions; each one present triggers its own onRefresh, so
     * the callback may run several times.
     */
    public void removeRemoteConnectionCards() {

        String TAG = "AiHome";
        Log.d(TAG, "checkRemoteConnectionStatus - Check remote connection status");

        if (hasNotification(NotificationAction.enableRemoteConnection)) {
            removeNotificationsByAction(NotificationAction.enableRemoteConnection);
        }

        if (hasNotification(NotificationAction.remoteNeedBind)) {
            removeNotificationsByAction(NotificationAction.remoteNeedBind);
        }

        if (hasNotification(NotificationAction.remoteHttpsProtocol)) {
            removeNotificationsByAction(NotificationAction.remoteHttpsProtocol);
        }

        if (hasNotification(NotificationAction.remoteRebindAccount)) {
            removeNotificationsByAction(NotificationAction.remoteRebindAccount);
        }

        if (hasNotification(NotificationAction.remoteLoginAccount)) {
            removeNotificationsByAction(NotificationAction.remoteLoginAccount);
        }

        if (hasNotification(NotificationAction.remoteDdnsRegenerate)) {
            removeNotificationsByAction(NotificationAction.remoteDdnsRegenerate);
        }

        if (hasNotification(NotificationAction.remoteBindAndRegenDdns)) {
            removeNotificationsByAction(NotificationAction.remoteBindAndRegenDdns);
        }

        if(hasNotification(NotificationAction.remoteTunnelNotSupported)){
            removeNotificationsByAction(NotificationAction.remoteTunnelNotSupported);
        }
    }

    /**
     * Drops the callback first, so later changes notify no one. Writes only when the queue is
     * non-empty, so an empty queue leaves earlier saved data in place. The timestamp is not
     * touched, it always returns true, and failures are only printed.
     */
    public boolean saveHiddenActions(){
        ASLog.debug("AppNotificationCardHandler","deinit");
        dataChangeCallback = null;
        if (!hiddenActions.isEmpty()) {
            try {
                // Mode 0 is Context.MODE_PRIVATE, the same file and mode that init reads.
                SharedPreferences.Editor editor = context.getSharedPreferences("HIDE_REMOTE_NOTIFICATION", 0).edit();
                JSONArray jArray = new JSONArray();
                Iterator it = hiddenActions.iterator();
                while(it.hasNext()) {
                    String str = (String)it.next();
                    jArray.put(str);
                }
                JSONObject saveNote = new JSONObject();
                // Stored shape is {"HIDE_NT_LIST": [...]}, which init parses back.
                saveNote.put("HIDE_NT_LIST", jArray);

                editor.putString("HIDE_NOTIFICATION_JSON", saveNote.toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public String getValue(String key){
        // Returns null when the key is absent.
        return (String)valueMap.get(key);
    }

    /**
     * Linear scan by action string; returns false before init.
     */
    public boolean hasNotification(String action) {
        if (notifications == null)
            return false;
        for (Object i : notifications) {
            if (((NotificationInfo) i).action.equals(action))
                return true;
        }
        return false;
    }
    /**
     * Replaces all collections, discarding any earlier cards, values and callback-visible state;
     * it must run before methods that use the lists without a null check, such as addNotification
     * and hideAction.
     */
    public boolean init(Context context){
        ASLog.debug("AppNotificationCardHandler","init");
        this.context = context;
        this.notifications = new LinkedList();
        this.valueMap = new LinkedHashMap();
        this.hiddenActions = new LinkedList();

        SharedPreferences prefs =
                context.getSharedPreferences("HIDE_REMOTE_NOTIFICATION",
                        Context.MODE_PRIVATE);
        String noteStr = prefs.getString("HIDE_NOTIFICATION_JSON", null);
        long prefTime = prefs.getLong("HIDE_NOTIFICATION_TIME_STAMP", -1);


        // The empty string written on expiry skips parsing, as does an absent key; a malformed
        // value is printed and ignored.
        if(noteStr != null && noteStr.length() > 0 ) {
            // have saved hidden notes
            try {
                JSONObject note = new JSONObject(noteStr);
                JSONArray hiddenNts = note.getJSONArray("HIDE_NT_LIST");
                for(int i = 0; i < hiddenNts.length(); i++){
                    String h = hiddenNts.getString(i);
                    hiddenActions.offer(h);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        long currentTime = System.currentTimeMillis();
        // The first run stores the current time. Later runs expire the data after more than
        // 3600000 ms: saved at T, init at T+59 min keeps the list, while T+61 min blanks the
        // stored JSON, resets the stamp and empties the queue just loaded. The hour counts from
        // the first init or the last expiry.
        if(prefTime == -1){
            //No timestamp saved yet
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("HIDE_NOTIFICATION_TIME_STAMP", currentTime);
            editor.apply();
        }else{
            if(currentTime - prefTime > 3600000L){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("HIDE_NOTIFICATION_JSON", "");
                editor.putLong("HIDE_NOTIFICATION_TIME_STAMP", currentTime);
                editor.apply();
                //Clear all hidden notifications after 1 hour.
                hiddenActions.clear();
            }
        }


        return true;
    }
    public void removeNotification(NotificationInfo note){
        // NotificationInfo does not override equals, so only this exact instance is removed, and
        // only its first occurrence; the callback fires even if nothing matched.
        notifications.remove(note);
        if (dataChangeCallback != null){
            dataChangeCallback.onRefresh();
        }
    }
    public void removeAppReviewCard(){
        if(getInstance().hasNotification(NotificationAction.appReview)){
            getInstance().removeNotificationsByAction(NotificationAction.appReview);
        }
    }
    public void removeValue(String key){
        valueMap.remove(key);
    }

    /**
     * Matches are collected first and removed afterwards with removeAll, because removing while
     * the for-each runs would throw ConcurrentModificationException. When the list exists, the
     * callback fires even if nothing was removed.
     */
    public void removeNotificationsByAction(String action) {
        if (notifications == null)
            return;

        Collection<NotificationInfo> removeGroup = new ArrayList();

        LinkedList itemList = notifications;
        for(Object i : itemList){
            if(((NotificationInfo)i).action.equals(action)){
                removeGroup.add((NotificationInfo)i);
            }
        }
        notifications.removeAll(removeGroup);
        if (dataChangeCallback != null){
            dataChangeCallback.onRefresh();
        }
    }

    public void setDataChangeCallback(DataChangeCallback dataChangeCallback) {
        this.dataChangeCallback = dataChangeCallback;
    }

    /**
     * Unlike addCard, this card is dismissible and actionable and has a cancel secondary button;
     * the title's "%1$@" placeholder is replaced with the app name.
     */
    public void addAppReviewCard(Context context) {
        if (getInstance().hasNotification(NotificationAction.appReview)) {
            return;
        }
        NotificationInfo ni = new NotificationInfo();
        ni.action = NotificationAction.appReview;
        ni.style = NotificationCardStyle.cardStyle;
        ni.title = context.getString(R.string.ar_title).replace("%1$@", context.getString(R.string.app_name));
        ni.message = context.getString(R.string.ar_subtitle);
        ni.dismissible = true;
        ni.sticky = true;
        ni.buttonText = context.getString(R.string.review_now);
        ni.visible = true;
        ni.secondaryButtonText = context.getString(R.string.btn_cancel);
        ni.actionable = true;
        getInstance().insertNotificationFirst(ni);
    }

    /**
     * Returns 0 before init rather than failing.
     */
    public int getNotificationCount(){
        if (notifications == null)
            return 0;
        else
            return notifications.size();
    }

}
