/*
 * Wraps router WAN-detection calls on an ASDevice in futures that each run one blocking device
 * call, or a polling loop, on CompletableFuture's default async executor. The polling methods read
 * results through the device with a fresh ASCommit each attempt, parse its message as JSON, and
 * never start detection themselves. They try at most five times, sleeping one second before each
 * read, and stop early once a non-pending state appears.
 */
package com.valvibex.aiwizard.Common;

import android.util.Log;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import org.json.JSONObject;

public class WanDetectFeature {
    
    public static CompletableFuture<Boolean> startDetectWanFuture(final ASDevice router) {
        return CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // A false from the device is thrown, so the future completes exceptionally rather
                // than yielding false.
                if (router.startWanDetect(new ASCommit()) == false)
                    throw new RuntimeException("startWanDetect exception");
                else
                    return true;
            }
        });
    }

    public static CompletableFuture<String> getWanDetectResultFuture(final ASDevice router) {
        return CompletableFuture.supplyAsync(new Supplier<String>() {
            @Override
            public String get() {

                // Stays empty if no read succeeds in all five attempts.
                String wanTypeJsonString = "";

                // At most five reads, so the wait is roughly five seconds plus device call time.
                for (int i=0; i<5; i++) {
                    // sleep 1 second
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        Log.d("AiHome", "WanDetectFeature - getWanDetectResult - sleep exception", e);
                    }

                    Log.d("AiWizard", "WanDetectFeature - Get wan type result = " + i);

                    ASCommit commit = new ASCommit();
                    if (router.getWanDetectResult(commit)) {

                        // Kept before parsing, so the result is the last message read
                        // successfully, even if it later fails to parse or reports a pending type.
                        wanTypeJsonString = commit.message;

                        Log.d("AiHome", "WanDetectFeature - wan type json string : " + wanTypeJsonString);

                        try{
                            JSONObject jsonObj = new JSONObject(wanTypeJsonString);
                            int wanType = Integer.parseInt(jsonObj.getString("DETECT_WAN_TYPE"));
                            // Types 0 and 6 keep polling; any other value ends the loop. For
                            // example, reads of 0, 6, 3 return the third message after about three
                            // seconds.
                            if (wanType == 0 || wanType == 6) {
                                continue;
                            } else {
                                break;
                            }
                        } catch (Exception ex) {
                            Log.d("AiHome", "WanDetectFeature - Parser wan type exception", ex);
                        }
                    }
                }
                return wanTypeJsonString;
            }
        });
    }

    public static CompletableFuture<Boolean> startDetectV6plusFuture(final ASDevice router) {
        return CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Unlike startDetectWanFuture, a false from the device becomes the future's value
                // instead of an exception.
                Boolean result = router.startWanDetectForV6plus(new ASCommit());
                Log.d("AiWizard", "WanDetectFeature - startWanDetectForV6plus resul : " + result);
                return result;
            }
        });
    }

    public static CompletableFuture<Integer> getV6plusWanDetectResultFuture(final ASDevice router) {
        return CompletableFuture.supplyAsync(new Supplier<Integer>() {
            @Override
            public Integer get() {

                // Starts at 2, which is also a value the loop treats as still pending, so a run
                // with no successful read returns 2.
                int result = 2;

                for (int i=0; i<5; i++) {
                    // sleep 1 second
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        Log.d("AiHome", "WanDetectFeature - sleep exception", e);
                    }

                    Log.d("AiWizard", "WanDetectFeature - Get v6plus wan type result = " + i);

                    ASCommit commit = new ASCommit();
                    if (router.getV6plusWanDetectResult(commit)) {

                        String wanTypeJsonString = commit.message;

                        Log.d("AiHome", "WanDetectFeature - v6plus wan type json string : " + wanTypeJsonString);

                        try{
                            JSONObject jsonObj = new JSONObject(wanTypeJsonString);
                            // If parsing throws, the assignment is skipped and result keeps its
                            // previous value.
                            result = Integer.parseInt(jsonObj.getString("wan46det_state"));
                            // States 0 and 2 keep polling; any other state is returned at once.
                            if (result == 0 || result == 2) {
                                continue;
                            } else {
                                break;
                            }
                        } catch (Exception ex) {
                            Log.d("AiHome", "WanDetectFeature - Parser v6plus wan type exception", ex);
                        }
                    }
                }
                return result;
            }
        });
    }

    public static CompletableFuture<String> getLinkInternetStatusFuture(final ASDevice router) {
        return CompletableFuture.supplyAsync(new Supplier<String>() {
            @Override
            public String get() {
                // Returned empty when the device call fails.
                String linkInternetStatus = "";
                ASCommit commit = new ASCommit();
                if (router.getLinkInternetStatus(commit)) {
                    linkInternetStatus = commit.message;
                    Log.d("AiWizard", "WanDetectFeature - Link internet status : " + linkInternetStatus);
                } else {
                    Log.d("AiWizard", "WanDetectFeature - getLinkInternetStatus failed.");
                }
                return linkInternetStatus;
            }
        });
    }
}
