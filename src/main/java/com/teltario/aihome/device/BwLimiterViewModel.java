package com.teltario.aihome.device;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.BiConsumer;
import java9.util.function.Function;
import java9.util.function.Supplier;

import org.json.JSONObject;

/**
 * Runs bandwidth limiter writes and legacy migration off the caller thread and reports outcomes
 * through LiveData.
 */
public class BwLimiterViewModel extends ViewModel {
    private final MutableLiveData<Boolean> settingResult = new MutableLiveData<>();
    /**
     * Starts as null and becomes TRUE once migration finishes, whether or not it succeeded.
     */
    private final MutableLiveData<Boolean> migrationState = new MutableLiveData<>(null);

    /**
     * Matches setBandwidthLimiter: a client with signalLevel 0 or with both bits ends up marked
     * wired, since its rule was written under uuid. trafficUpStr and trafficDownStr receive the
     * converted upload and download values. success must be non-null.
     */
    private void onSettingDone(ASClient client, String upload, String download, Boolean success, Throwable error) {
        if (success.booleanValue()) {
            int level = client.signalLevel;
            if (level == 0) {
                client.signalLevel = ASClient.TYPE_WIRED;
            } else if (level == (ASClient.TYPE_WIRED | ASClient.TYPE_WIRELESS)) {
                client.signalLevel = ASClient.TYPE_WIRED;
            }
            client.hasInternet = true;
            client.trafficUpStr = upload;
            client.trafficDownStr = download;
        }
        this.settingResult.postValue(success);
    }

    /**
     * Needs currentDevice non-null. Returns true only when both features are supported and no
     * migration has been recorded.
     */
    public static boolean canMigrate() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        return device.bwLimiterSupport && device.qoeSupported && !device.bwLimiterMigrated;
    }

    public MutableLiveData<Boolean> getSettingResult() {
        return this.settingResult;
    }

    /**
     * Disables the rule under uuid for a wired client, under note for a wireless one, and both
     * when both bits are set. With signalLevel 0 no key is added and the existing rules are
     * written back unchanged.
     */
    public void disableBandwidthLimiter(final ASClient client) {
        final ASDevice device = AiHomeEngine.getInstance().currentDevice;
        final JSONObject changes = new JSONObject();
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    if ((client.signalLevel & ASClient.TYPE_WIRED) == ASClient.TYPE_WIRED) {
                        JSONObject macRule = new JSONObject();
                        macRule.put("enable", "0");
                        changes.put(client.mac, macRule);
                    }
                    if ((client.signalLevel & ASClient.TYPE_WIRELESS) == ASClient.TYPE_WIRELESS) {
                        JSONObject ipRule = new JSONObject();
                        ipRule.put("enable", "0");
                        changes.put(client.ip, ipRule);
                    }
                    String rules = new BandwidthLimiterData().applyRuleChanges(device.bwLimiterRules, changes);
                    ASCommit commit = new ASCommit();
                    boolean success = device.setBwLimiterRules(commit, rules);
                    // Settings are applied only after the rules were accepted.
                    if (success) {
                        device.applySettings(commit);
                    }
                    return Boolean.valueOf(success);
                } catch (Exception e) {
                    ASLog.e("AiHome", "BwLimiterViewModel - disableBandwidthLimiterSetting exception ", e);
                    return Boolean.FALSE;
                }
            }
        }).thenApply(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean success) {
                // On success the client's local limiter state is cleared to match the disabled
                // rules.
                if (success.booleanValue()) {
                    client.signalLevel = 0;
                    client.hasInternet = false;
                    client.trafficDownStr = "";
                    client.trafficUpStr = "";
                }
                return Boolean.TRUE;
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean success, Throwable error) {
                BwLimiterViewModel.this.postSettingResult(success, error);
            }
        });
    }

    public MutableLiveData<Boolean> getMigrationState() {
        return this.migrationState;
    }

    /**
     * Moves legacy limiter data into the QoE rules, then clears the legacy data and records the
     * device as migrated.
     */
    public void migrateLegacyData() {
        Log.d("AiHome", "MigrateBwLimiterViewModel migrate");
        final ASDevice device = AiHomeEngine.getInstance().currentDevice;
        final ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // qoeCommit only reads the current QoE rules. commit carries the legacy read,
                // both writes and the final apply.
                ASCommit qoeCommit = new ASCommit();
                boolean loaded = device.getLegacyBwLimiterData(commit);
                // Captured before commit is reused for the writes below.
                String legacyData = commit.message;
                // If loading fails or there is no legacy data, nothing is written and
                // bwLimiterMigrated stays false.
                if (loaded && legacyData != null && !legacyData.isEmpty()) {
                    Log.i("AiHome", "MigrateBwLimiterViewModel migrate data:" + legacyData);
                    boolean success = device.getQoeRules(qoeCommit);
                    if (success) {
                        // Existing QoE rules take precedence over legacy rules for the same key.
                        String merged = new BandwidthLimiterData().mergeRules(qoeCommit.message, legacyData);
                        Log.i("AiHome", "QoE rule=" + merged);
                        success = device.setQoeRules(commit, merged);
                    }
                    if (success && !legacyData.isEmpty()) {
                        Log.i("AiHome", "MigrateBwLimiterViewModel clear old BwLimiter data");
                        success = device.setLegacyBwLimiterData(commit, "");
                    }
                    // The migrated flag is set and the router list saved only after every write
                    // succeeded.
                    if (success) {
                        device.applySettings(commit);
                        device.bwLimiterMigrated = true;
                        AiHomeEngine.getInstance().saveRouterList();
                    }
                    return Boolean.valueOf(success);
                }
                return Boolean.valueOf(loaded);
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean success, Throwable error) {
                BwLimiterViewModel.this.onMigrationDone(success, error);
            }
        });
    }

    /**
     * Both values are converted on the calling thread, so the rule and onSettingDone use the same
     * strings.
     */
    public void setBandwidthLimiter(final ASClient client, final String upload, final String download) {
        final String uploadBytes = ASStringTool.bytesFromKilobytes(upload);
        final String downloadBytes = ASStringTool.bytesFromKilobytes(download);
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    JSONObject changes = new JSONObject();
                    JSONObject rule = new JSONObject();
                    rule.put("enable", "1");
                    rule.put("download", downloadBytes);
                    rule.put("upload", uploadBytes);
                    int level = client.signalLevel;
                    // A signalLevel of 0 is treated as wired.
                    if (level == 0) {
                        level = ASClient.TYPE_WIRED;
                    }
                    if ((ASClient.TYPE_WIRED & level) == ASClient.TYPE_WIRED) {
                        changes.put(client.mac, rule);
                    } else if ((level & ASClient.TYPE_WIRELESS) == ASClient.TYPE_WIRELESS) {
                        changes.put(client.ip, rule);
                    }
                    // With both bits set, the rule under note is disabled so only the uuid rule
                    // remains. applyRuleChanges drops entries whose enable is "0".
                    if (level == (ASClient.TYPE_WIRELESS | ASClient.TYPE_WIRED)) {
                        JSONObject disabledRule = new JSONObject();
                        disabledRule.put("enable", "0");
                        changes.put(client.ip, disabledRule);
                    }
                    ASDevice device = AiHomeEngine.getInstance().currentDevice;
                    String rules = new BandwidthLimiterData().applyRuleChanges(device.bwLimiterRules, changes);
                    ASCommit commit = new ASCommit();
                    boolean success = device.setBwLimiterRules(commit, rules);
                    if (success) {
                        device.applySettings(commit);
                    }
                    return Boolean.valueOf(success);
                } catch (Exception e) {
                    ASLog.e("AiHome", "BwLimiterViewModel - setBandwidthLimiterSetting exception ", e);
                    return Boolean.FALSE;
                }
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean success, Throwable error) {
                BwLimiterViewModel.this.onSettingDone(client, uploadBytes, downloadBytes, success, error);
            }
        });
    }

    private void onMigrationDone(Boolean success, Throwable error) {
        this.migrationState.postValue(Boolean.TRUE);
    }

    private void postSettingResult(Boolean success, Throwable error) {
        this.settingResult.postValue(success);
    }
}
