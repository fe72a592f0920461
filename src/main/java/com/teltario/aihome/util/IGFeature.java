/*
 * Decides whether the Instant Guard app may be opened for a router, and opens it.
 * checkInstantGuardPrerequisites links SettingsChecker steps into a chain and runs it from the
 * head: privacy acceptance, WAN link, IP state, DDNS (InstantGuardDdnsChecker), then a port
 * 500/4500 clash found by isPortConflict. The first step that fails shows its own dialog or
 * fragment and stops the chain, so false reaches the caller. A true result means every step
 * passed, and the caller may then call openInstantGuard. The privacy step and the DDNS dialog
 * callback run the whole chain again after the user acts, and open Instant Guard themselves if it
 * then passes.
 */
package com.teltario.aihome.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.InstantGuardInstallFragment;
import com.teltario.aihome.settings.InstantGuardOptionFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class IGFeature {
    /**
     * Launches "com.teltario.asusinstantguard" when it is installed and passes it the router MAC.
     * Otherwise it pushes the install fragment. Any failure, including a context that is not a
     * FragmentActivity, is only logged.
     */
    public static void openInstantGuard(Context context, ASDevice router) {
        try {
            Intent app_intent = context.getPackageManager().getLaunchIntentForPackage("com.teltario.asusinstantguard");
            if (app_intent != null) {
                Bundle b = new Bundle();
                b.putBoolean("IS_FROM_ROUTER_APP",true);
                b.putString("IG_MAC",router.macAddress);
                app_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app_intent.putExtras(b);
                context.startActivity(app_intent);
            } else {
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.three_fullscreen_layer, InstantGuardInstallFragment.newInstance(), "InstantGuardInstallFragment");
                ft.addToBackStack("InstantGuardInstallFragment");
                ft.commit();
            }
        } catch (Exception e) {
            Log.d("AiHome", "InstantGuardFunction exception.", e);
        }
    }

    /**
     * Returns true when port forwarding is on and some rule whose protocol field is "1" or "2"
     * covers port 500 or 4500. Each rule's portRange is a comma list of single ports or inclusive
     * start:end ranges, so "80,400:600" hits 500 on its second entry. Entries that fail to parse,
     * or that have more than two colon parts, are logged and skipped. protocol and portRange must
     * be non-null, because equals and the first split are outside the try.
     */
    public static boolean isPortConflict(ASDevice mDataEngine){
        boolean ret = false;

        Log.d("AiHome","Call method isPortConflict");
        Log.d("AiHome","mDataEngine.router.mPortForwardingEnabled : "+mDataEngine.portForwardingEnabled);

        // With forwarding off, no rule can clash, so the rules are not examined.
        if(mDataEngine.portForwardingEnabled == false) {
            return ret;
        }

        ArrayList<ASPortForwarding> mPortForwardings = new ArrayList(mDataEngine.portForwardings);

        Log.d("AiHome","mDataEngine.router.mPortForwardings : "+mDataEngine.portForwardings.toString());

        for(ASPortForwarding mPortForwarding : mPortForwardings){

            if(mPortForwarding.protocol.equals("1")||mPortForwarding.protocol.equals("2")) {

                String mPortRange = mPortForwarding.portRange;

                Log.d("k8","Port range : "+mPortRange);

                String[] mPortRanges = mPortRange.split(",");

                for(String range : mPortRanges){
                    String[] ports = range.split(":");
                    try {
                        if(ports.length == 1){
                            int port = Integer.parseInt(ports[0]);
                            if(port == 500){
                                ret = true;
                                ASLog.d("AiHome", "Port break =  "+port);
                                // This break leaves only the inner loop over entries; the ret
                                // check at the end of the outer loop then stops the scan of
                                // further rules.
                                break;
                            }else if(port == 4500){
                                ret = true;
                                ASLog.d("AiHome","Port break =  "+port);
                                break;
                            }
                        }else if(ports.length == 2){
                            int startPort = Integer.parseInt(ports[0]);
                            int endPort = Integer.parseInt(ports[1]);
                            // Both ends are inclusive: "500:500" matches, and "4000:4500" fails
                            // the 500 test but matches on 4500.
                            if(500 >= startPort && 500 <= endPort){
                                ret = true;
                                ASLog.d("AiHome","Port range break =  "+500);
                                break;
                            }else if(4500 >= startPort && 4500 <= endPort){
                                ret = true;
                                ASLog.d("AiHome","Port range break =  "+4500);
                                break;
                            }
                        }else{
                            ASLog.d("AiHome","Port range exception! ");
                        }

                    }catch (Exception e){
                        // A part such as "abc" or " 500" makes parseInt throw; that entry is
                        // skipped and the scan goes on with the next one.
                        ASLog.d("AiHome","Port range exception! Port range : "+mPortRange);
                    }
                }
            }else{
                ASLog.d("AiHome","Only check protocol UDP!");
            }

            if(ret){
                ASLog.d("AiHome","Port range conflict!");
                break;
            }
        }

        return ret;
    }

    /**
     * One link in the prerequisite chain. A subclass decides pass or fail and must call
     * getNext().check() itself, and only when it passes, because this base class never forwards. A
     * null next ends the chain, where a pass returns true.
     */
    public abstract static class SettingsChecker {

        private SettingsChecker next;
        public abstract boolean check();

        public SettingsChecker getNext() {
            return next;
        }
        public void setNext(SettingsChecker next) {
            this.next = next;
        }
    }

    /**
     * Returns true only when every step passes in order. When it returns false, the failing step
     * has already put its prompt on screen. The same device object is read by every step.
     */
    public static boolean checkInstantGuardPrerequisites(FragmentActivity activity, ASDevice device) {
        final ASDevice initialDevice = device;
        // Head step: when EulaUtil reports the app's Pp value as zero, it shows the Pp fragment
        // and fails at once, so no later step runs until the user answers.
        SettingsChecker currentChecker = new SettingsChecker() {
            @Override
            public boolean check() {
                boolean result = true;

                if(EulaUtil.isAppPpValueZero(AiHomeEngine.getInstance())){
                    EulaUtil.PpFragmentCallback callback = new EulaUtil.PpFragmentCallback() {
                        @Override
                        public void onResult(boolean isChecked) {
                            // On acceptance the value is synced to the router, and the router
                            // session is set up again when the host is MainActivity. The whole
                            // chain then runs again from this first step. Declining leaves the
                            // chain stopped.
                            if(isChecked){
                                EulaUtil.syncAppPpToRouter(AiHomeEngine.getInstance());
                                if(activity instanceof MainActivity){
                                    ((MainActivity) activity).initRouterSession();
                                }
                                if(IGFeature.checkInstantGuardPrerequisites(activity, initialDevice)){
                                    IGFeature.openInstantGuard(activity, initialDevice);
                                }
                            }
                        }
                    };

                    EulaUtil.showPpFragment(activity, callback);

                    result = false;
                }

                if (result && getNext() != null) {
                    result = getNext().check();
                }
                return result;
            }
        };

        // Setting #1 - Wan link up
        SettingsChecker wanConnectionChecker = new SettingsChecker() {
            @Override
            public boolean check() {
                boolean result = true;
                ASDevice router = initialDevice;
                Log.d("AiHome", "router.remoteWanPlugIn : " + router.remoteWanPlugIn);
                Log.d("AiHome", "router.remoteWanPrimary : " + router.remoteWanPrimary);
                Log.d("AiHome", "router.remoteLinkInternet : " + router.remoteLinkInternet);
                Log.d("AiHome", "router.routerWanLinkInternetStatus : " + router.routerWanLinkInternetStatus);

                // Passes only when remoteLinkInternet is 2 and routerWanLinkInternetStatus is the
                // string "2". Any other pair, such as 2 and "1", shows the WAN cable error dialog.
                // When remoteLinkInternet is 2, a null status throws here.
                if (!(router.remoteLinkInternet == 2 && router.routerWanLinkInternetStatus.equals("2"))) {
                    result = false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.error_StringID);
                    alertDialogBuilder.setMessage(R.string.pull_and_hold_wan_cable_StringID);
                    alertDialogBuilder.setPositiveButton(R.string.ok_StringID, null);
                    alertDialogBuilder.show();
                }

                if (result && getNext() != null) {
                    result = getNext().check();
                }
                return result;
            }
        };

        // Setting #2 - check IP state
        SettingsChecker publicIpChecker = new SettingsChecker() {
            @Override
            public boolean check() {
                boolean result = true;
                ASDevice router = initialDevice;
                Log.d("AiHome", "InstantGuardWelcomeFragment - IP state : " + router.ipState);

                // Any ipState other than 3 fails this step. It shows a fragment in the full-screen
                // layer, on the back stack, not a dialog.
                if (router.ipState != 3) {
                    result = false;
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.three_fullscreen_layer, InstantGuardOptionFragment.newInstance(), "InstantGuardOptionFragment");
                    ft.addToBackStack("InstantGuardOptionFragment");
                    ft.commit();
                }

                if (result && getNext() != null) {
                    result = getNext().check();
                }
                return result;
            }
        };

        // Setting #3 - DDNS server
        SettingsChecker ddnsServerChecker = new InstantGuardDdnsChecker(initialDevice, activity);

        // Setting #4 - port conflict
        SettingsChecker dmzAvoidanceChecker = new SettingsChecker() {
            @Override
            public boolean check() {
                boolean result = true;
                ASDevice router = initialDevice;
                boolean isPortConflict = IGFeature.isPortConflict(router);
                Log.d("AiHome", "InstantGuardWelcomeFragment - isPortConflict : " + isPortConflict);
                if (isPortConflict) {
                    result = false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.error_StringID);
                    alertDialogBuilder.setMessage(R.string.impacted_port_StringID);
                    // The listener is null, so this button only closes the dialog.
                    alertDialogBuilder.setPositiveButton(R.string.dont_remind_again_cap_StringID, null);
                    alertDialogBuilder.show();
                }

                if (result && getNext() != null) {
                    result = getNext().check();
                }

                return result;
            }
        };

        // Sets the order privacy, WAN, IP state, DDNS, port clash. The user sees only the first
        // failure, so a new order changes which prompt appears when several settings are off.
        currentChecker.setNext(wanConnectionChecker);
        wanConnectionChecker.setNext(publicIpChecker);
        publicIpChecker.setNext(ddnsServerChecker);
        ddnsServerChecker.setNext(dmzAvoidanceChecker);

        return currentChecker.check();
    }
}
