/*
 * Builds a fixed list of thirteen content categories, each with a key, a label read from string
 * resources and an on/off flag, whose starting flags depend on the mode passed to the constructor.
 * applyClient then lays a client's JSON category map over those flags when the client's appName is
 * "1", or clears every flag when the client is null or its category string is empty. Both paths
 * change and hand back the same entry objects, so a change made by one call stays visible in
 * getCheckInfos and in later calls. clearAllChecks can also be called directly to switch every
 * flag off.
 */
package com.teltario.aihome.family;

import android.content.Context;

import com.teltario.engine.ASClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ContentBlock {
    private Context context = null;
    private int mode = 0;
    /**
     * Category keys; each string is compared exactly against the names in the client's category
     * JSON, so editing one changes which JSON entry drives that item.
     */
    private final String pornographyKey = "PORNOGRAPHY";
    private final String illegalAndViolenceKey = "ILLEGAL_AND_VIOLENCE";
    private final String gamblingKey = "GAMBLING";
    private final String internetTelephonyKey = "INTERNET_TELEPHONY";
    private final String internetMessagingKey = "INTERNET_MSSAGING";
    private final String fileTransferKey = "FILE_TRANSFER";
    private final String peerToPeerKey = "PEER_TO_PEER";
    private final String gamesKey = "GAMES";
    private final String mediaStreamingKey = "MEDIA_STREAMING";
    private final String internetRadioAndTvKey = "INTERNET_RADIO_AND_TV";
    private final String mobileKey = "MOBILE";

    /**
     * Holds every entry built by initCheckInfos; its order, the same in every mode, is the order
     * callers receive.
     */
    private List checkInfos;
    /**
     * Rebuilt on every applyClient call; it holds references to the same entries as checkInfos
     * rather than copies.
     */
    private List results;

    /**
     * Package-private; the list is built here, so the mode must be known at construction, and this
     * class offers no way to change it later.
     */
    ContentBlock(Context context, int mode) {
        String familyModeKey = FamilyUtil.familyModeKey;
        this.context = context;
        this.mode = mode;
        initCheckInfos();

    }

    /**
     * Chooses one branch by mode; every branch adds the same thirteen keys in the same order with
     * the same label resources and differs only in the starting flags. A mode that matches no
     * branch leaves the list empty, so applyClient then returns an empty list.
     */
    private void initCheckInfos() {
        checkInfos = new ArrayList();
        // Every flag starts off.
        if (mode == FamilyUtil.TYPE_4 || mode == FamilyUtil.NO_MODE) {
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), false));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), false));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), false));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), false));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), false));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), false));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), false));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), false));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), false));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), false));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_3) {
            // Only the first three keys, pornography, illegal-and-violence and gambling, start on.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), true));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), true));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), true));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), false));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), false));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), false));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), false));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), false));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), false));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), false));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_2) {
            // Seven keys start on: the first three plus messaging, virtual community, blog and
            // peer-to-peer.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), true));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), true));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), true));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), false));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), true));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), true));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), true));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), false));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), true));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), false));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_1) {
            // Every key except media streaming and internet radio/TV starts on, eleven in total.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), true));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), true));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), true));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), true));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), true));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), true));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), true));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), true));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), true));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), true));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), true));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_5) {
            // Nine keys start on; messaging, file transfer, peer-to-peer and internet radio/TV
            // start off.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), true));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), true));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), true));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), true));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), false));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), true));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), true));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), true));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), false));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), true));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), true));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_6) {
            // Same flags as the TYPE_3 branch: only the first three keys start on.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), true));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), true));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), true));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), false));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), false));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), false));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), false));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), false));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), false));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), false));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        } else if (mode == FamilyUtil.TYPE_7) {
            // Every flag starts off, as in the TYPE_4 branch.
            checkInfos.add(new ContentBlockCheckInfo(pornographyKey, context.getString(2132018341), false));
            checkInfos.add(new ContentBlockCheckInfo(illegalAndViolenceKey, context.getString(2132018336), false));
            checkInfos.add(new ContentBlockCheckInfo(gamblingKey, context.getString(2132018334), false));
            checkInfos.add(new ContentBlockCheckInfo(internetTelephonyKey, context.getString(2132018338), false));
            checkInfos.add(new ContentBlockCheckInfo(internetMessagingKey, context.getString(2132018331), false));
            checkInfos.add(new ContentBlockCheckInfo("VIRTUAL_COMMUNITY", context.getString(2132018332), false));
            checkInfos.add(new ContentBlockCheckInfo("BLOG", context.getString(2132018330), false));
            checkInfos.add(new ContentBlockCheckInfo(mobileKey, context.getString(2132018339), false));
            checkInfos.add(new ContentBlockCheckInfo(fileTransferKey, context.getString(2132018333), false));
            checkInfos.add(new ContentBlockCheckInfo(peerToPeerKey, context.getString(2132018340), false));
            checkInfos.add(new ContentBlockCheckInfo(gamesKey, context.getString(2132018335), false));
            checkInfos.add(new ContentBlockCheckInfo(mediaStreamingKey, context.getString(2132018342), false));
            checkInfos.add(new ContentBlockCheckInfo(internetRadioAndTvKey, context.getString(2132018337), false));
        }
    }

    /**
     * Returns the entries after applying the client's settings. The early-return paths hand back
     * checkInfos itself, while the main path returns the newly built results list; both hold the
     * same entry objects.
     */
    public List applyClient(ASClient client) {

        results = new ArrayList();

        // A null client switches every flag off in place and discards the mode defaults; nothing
        // in this class restores them afterwards.
        if (client == null) {
            clearAllChecks();
            return getCheckInfos();
        }
        // appName acts as a switch: only the exact string "1" lets the category JSON change flags,
        // and any other value returns the entries with their current flags.
        String rule = client.appName;
        String category = client.appCategory;
        // An empty category string also clears every flag, the same as a null client.
        if (category.length() == 0) {
            clearAllChecks();
            return getCheckInfos();
        }
        ContentBlockCheckInfo checkInfo;
        int num = checkInfos.size();
        for (int i = 0; i < num; i++) {
            checkInfo = (ContentBlockCheckInfo) checkInfos.get(i);
            // The JSON is parsed again for each of the thirteen entries, and a key missing from
            // the JSON leaves that entry's flag as it was. Example: with appName "1" and category
            // {"GAMBLING":"0"}, gambling turns off and the other twelve keep their current values.
            if (rule.equals("1")) {
                try {
                    JSONObject jsonObject = new JSONObject(category);
                    if (jsonObject.has(checkInfo.key)) {
                        // The value must be a JSON string: "1" turns the flag on and any other
                        // string turns it off. A non-string such as the number 1 makes the cast
                        // throw; the catch absorbs it and leaves the flag unchanged. Invalid JSON
                        // likewise throws and leaves every entry unchanged.
                        if (((String) jsonObject.get(checkInfo.key)).equals("1")) {
                            checkInfo.enabled = true;
                        } else {
                            checkInfo.enabled = false;
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
            // Each entry is added whether or not it changed, so results has the same size and
            // order as checkInfos.
            results.add(checkInfo);
        }
        return results;
    }

    /**
     * Inner non-static class whose package-visible fields this class reads and writes directly.
     * key matches the JSON names, label comes from a string resource, and enabled is the flag.
     */
    class ContentBlockCheckInfo {
        String key;
        String label;
        boolean enabled;

        public ContentBlockCheckInfo(String key, String label, boolean enabled) {
            this.key = key;
            this.label = label;
            this.enabled = enabled;
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the same entries that
     * applyClient modifies.
     */
    public List getCheckInfos() {
        return checkInfos;
    }

    /**
     * Turns off every entry in place; afterwards the mode defaults are gone for this instance.
     */
    public void clearAllChecks() {
        Iterator iter = checkInfos.iterator();
        ContentBlockCheckInfo checkInfo;
        while (iter.hasNext()) {
            checkInfo = (ContentBlockCheckInfo) iter.next();
            checkInfo.enabled = false;
        }
    }
}
