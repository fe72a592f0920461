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
     * converted upload and download values. bool must be non-null.
     */
    private void onSettingDone(ASClient aSClient, String str, String str2, Boolean bool, Throwable th) {
        if (bool.booleanValue()) {
            int i2 = aSClient.signalLevel;
            if (i2 == 0) {
                aSClient.signalLevel = ASClient.TYPE_WIRED;
            } else if (i2 == (ASClient.TYPE_WIRED | ASClient.TYPE_WIRELESS)) {
                aSClient.signalLevel = ASClient.TYPE_WIRED;
            }
            aSClient.hasInternet = true;
            aSClient.trafficUpStr = str;
            aSClient.trafficDownStr = str2;
        }
        this.settingResult.postValue(bool);
    }

    /**
     * Needs currentDevice non-null. Returns true only when both features are supported and no
     * migration has been recorded.
     */
    public static boolean canMigrate() {
        ASDevice aSDevice = AiHomeEngine.getInstance().currentDevice;
        return aSDevice.bwLimiterSupport && aSDevice.qoeSupported && !aSDevice.bwLimiterMigrated;
    }

    public MutableLiveData<Boolean> getSettingResult() {
        return this.settingResult;
    }

    /**
     * Disables the rule under uuid for a wired client, under note for a wireless one, and both
     * when both bits are set. With signalLevel 0 no key is added and the existing rules are
     * written back unchanged.
     */
    public void disableBandwidthLimiter(final ASClient aSClient) {
        final ASDevice aSDevice = AiHomeEngine.getInstance().currentDevice;
        final JSONObject jSONObject = new JSONObject();
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    if ((aSClient.signalLevel & ASClient.TYPE_WIRED) == ASClient.TYPE_WIRED) {
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("enable", "0");
                        jSONObject.put(aSClient.mac, jSONObject2);
                    }
                    if ((aSClient.signalLevel & ASClient.TYPE_WIRELESS) == ASClient.TYPE_WIRELESS) {
                        JSONObject jSONObject3 = new JSONObject();
                        jSONObject3.put("enable", "0");
                        jSONObject.put(aSClient.ip, jSONObject3);
                    }
                    String applyRuleChanges = new BandwidthLimiterData().applyRuleChanges(aSDevice.bwLimiterRules, jSONObject);
                    ASCommit aSCommit = new ASCommit();
                    boolean success = aSDevice.setBwLimiterRules(aSCommit, applyRuleChanges);
                    // Settings are applied only after the rules were accepted.
                    if (success) {
                        aSDevice.applySettings(aSCommit);
                    }
                    return Boolean.valueOf(success);
                } catch (Exception e) {
                    ASLog.e("AiHome", "BwLimiterViewModel - disableBandwidthLimiterSetting exception ", e);
                    return Boolean.FALSE;
                }
            }
        }).thenApply(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean bool) {
                // On success the client's local limiter state is cleared to match the disabled
                // rules.
                if (bool.booleanValue()) {
                    aSClient.signalLevel = 0;
                    ASClient aSClient2 = aSClient;
                    aSClient2.hasInternet = false;
                    aSClient2.trafficDownStr = "";
                    aSClient2.trafficUpStr = "";
                }
                return Boolean.TRUE;
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean bool, Throwable th) {
                BwLimiterViewModel.this.postSettingResult(bool, th);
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
        final ASDevice aSDevice = AiHomeEngine.getInstance().currentDevice;
        final ASCommit aSCommit = new ASCommit();
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // aSCommit2 only reads the current QoE rules. aSCommit carries the legacy read,
                // both writes and the final apply.
                ASCommit aSCommit2 = new ASCommit();
                boolean loaded = aSDevice.getLegacyBwLimiterData(aSCommit);
                // Captured before aSCommit is reused for the writes below.
                String str = aSCommit.message;
                // If loading fails or there is no legacy data, nothing is written and
                // bwLimiterMigrated stays false.
                if (loaded && str != null && !str.isEmpty()) {
                    Log.i("AiHome", "MigrateBwLimiterViewModel migrate data:" + str);
                    boolean success = aSDevice.getQoeRules(aSCommit2);
                    if (success) {
                        // Existing QoE rules take precedence over legacy rules for the same key.
                        String mergeRules = new BandwidthLimiterData().mergeRules(aSCommit2.message, str);
                        Log.i("AiHome", "QoE rule=" + mergeRules);
                        success = aSDevice.setQoeRules(aSCommit, mergeRules);
                    }
                    if (success && !str.isEmpty()) {
                        Log.i("AiHome", "MigrateBwLimiterViewModel clear old BwLimiter data");
                        success = aSDevice.setLegacyBwLimiterData(aSCommit, "");
                    }
                    // The migrated flag is set and the router list saved only after every write
                    // succeeded.
                    if (success) {
                        aSDevice.applySettings(aSCommit);
                        ASDevice aSDevice2 = aSDevice;
                        aSDevice2.bwLimiterMigrated = true;
                        AiHomeEngine.getInstance().saveRouterList();
                    }
                    return Boolean.valueOf(success);
                }
                return Boolean.valueOf(loaded);
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean bool, Throwable th) {
                BwLimiterViewModel.this.onMigrationDone(bool, th);
            }
        });
    }

    /**
     * Both values are converted on the calling thread, so the rule and onSettingDone use the same
     * strings.
     */
    public void setBandwidthLimiter(final ASClient aSClient, final String str, final String str2) {
        final String bytesFromKilobytes = ASStringTool.bytesFromKilobytes(str);
        final String bytesFromKilobytes2 = ASStringTool.bytesFromKilobytes(str2);
        CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    JSONObject jSONObject = new JSONObject();
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("enable", "1");
                    jSONObject2.put("download", bytesFromKilobytes2);
                    jSONObject2.put("upload", bytesFromKilobytes);
                    int i2 = aSClient.signalLevel;
                    // A signalLevel of 0 is treated as wired.
                    if (i2 == 0) {
                        i2 = ASClient.TYPE_WIRED;
                    }
                    if ((ASClient.TYPE_WIRED & i2) == ASClient.TYPE_WIRED) {
                        jSONObject.put(aSClient.mac, jSONObject2);
                    } else if ((i2 & ASClient.TYPE_WIRELESS) == ASClient.TYPE_WIRELESS) {
                        jSONObject.put(aSClient.ip, jSONObject2);
                    }
                    // With both bits set, the rule under note is disabled so only the uuid rule
                    // remains. applyRuleChanges drops entries whose enable is "0".
                    if (i2 == (ASClient.TYPE_WIRELESS | ASClient.TYPE_WIRED)) {
                        JSONObject jSONObject3 = new JSONObject();
                        jSONObject3.put("enable", "0");
                        jSONObject.put(aSClient.ip, jSONObject3);
                    }
                    ASDevice aSDevice = AiHomeEngine.getInstance().currentDevice;
                    String applyRuleChanges = new BandwidthLimiterData().applyRuleChanges(aSDevice.bwLimiterRules, jSONObject);
                    ASCommit aSCommit = new ASCommit();
                    boolean success = aSDevice.setBwLimiterRules(aSCommit, applyRuleChanges);
                    if (success) {
                        aSDevice.applySettings(aSCommit);
                    }
                    return Boolean.valueOf(success);
                } catch (Exception e) {
                    ASLog.e("AiHome", "BwLimiterViewModel - setBandwidthLimiterSetting exception ", e);
                    return Boolean.FALSE;
                }
            }
        }).whenComplete(new BiConsumer<Boolean, Throwable>() {
            @Override
            public void accept(Boolean bool, Throwable th) {
                BwLimiterViewModel.this.onSettingDone(aSClient, bytesFromKilobytes, bytesFromKilobytes2, bool, th);
            }
        });
    }

    private void onMigrationDone(Boolean bool, Throwable th) {
        this.migrationState.postValue(Boolean.TRUE);
    }

    private void postSettingResult(Boolean bool, Throwable th) {
        this.settingResult.postValue(bool);
    }
}
