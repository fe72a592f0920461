/*
 * Shows a router LAN IP conflict notice and lets the user either skip it or run a background fix
 * that is then confirmed by rediscovering the router on the network. A fix disables the fix
 * button, sets the engine's fixing flag and powers off its network receiver, then chains an
 * asynchronous stage that calls fixLanIPConflict, waits 25 seconds, and runs up to three discovery
 * rounds looking for the current device's MAC address. When the chain completes, finishFix posts
 * the result to the UI thread and restores the engine state. onDestroyView restores that same
 * engine state, so leaving the screen mid-fix still clears the flag and powers the receiver back
 * on.
 */
package com.teltario.aihome;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

public class RouterIPConflictFragment extends MainActivityBaseFragment {
    private Button fixButton;
    private Button skipButton;
    private ProgressBar progressBar;

    /**
     * Stores the section number in the arguments bundle under "section_number".
     */
    public static RouterIPConflictFragment newInstance(int sectionNumber) {
        RouterIPConflictFragment fragment = new RouterIPConflictFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_router_ip_conflict, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AiHomeEngine.getInstance().currentDevice.ipConflictState = "";
        AiHomeEngine.getInstance().isFixingIPConflict = false;
        AiHomeEngine.getInstance().powerOnNetworkReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title goes into the layout's own title view when one exists, and onto the toolbar
        // otherwise.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.asus_ic_back);
            final TextView titleText = view.findViewById(R.id.title);
            if (titleText != null) {
                titleText.setText(R.string.fix_ip_conflict_title);
            } else {
                toolbar.setTitle(R.string.fix_ip_conflict_title);
            }
        }

        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView txtMsg = view.findViewById(R.id.txt_message);
        // Builds the message as the conflict text, a space, the try-fix hint and a newline, then a
        // line starting with "* " that is coloured entirely with connect_cancel by a span covering
        // 0 to its length.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.inform_ip_conflict)).append(" ");
        ssb.append(getString(R.string.inform_ip_conflict_try_fix));
        String msg2 = "\n";
        ssb.append(msg2);
        msg2 = "* " + getString(R.string.inform_ip_conflict_msg2);
        SpannableString ss = new SpannableString(msg2);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.connect_cancel));
        ss.setSpan(fgcspan, 0, ss.length(), 0);
        ssb.append(ss);
        txtMsg.setText(ssb);

        skipButton = view.findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(v -> {
            AiHomeEngine.getInstance().currentDevice.skipLanIPConflict();
            popBackStack();
        });

        fixButton = view.findViewById(R.id.fix_btn);
        fixButton.setOnClickListener(v -> startFix(txtMsg, v));
    }

    /**
     * view is the fix button, disabled here so a second tap cannot start a parallel fix; tvMsg is
     * the message view that receives the final result text.
     */
    private void startFix(TextView tvMsg, final View view) {
        view.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // The bar animates to 100 over a fixed 60 seconds whatever the real progress, which covers
        // the 25-second wait plus the discovery retries.
        ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100).setDuration(60000).start();

        AiHomeEngine.getInstance().isFixingIPConflict = true;
        AiHomeEngine.getInstance().powerOffNetworkReceiver();

        // A failed fix throws here, so the future completes exceptionally, the discovery stage is
        // skipped, and whenComplete receives a non-null ex with a null result.
        CompletableFuture.supplyAsync(() -> {
            ASCommit commit = new ASCommit();
            if (!AiHomeEngine.getInstance().currentDevice.fixLanIPConflict(commit)) {
                throw new RuntimeException("fixLanIPConflict exception");
            }

            try {
                TimeUnit.SECONDS.sleep(25);
            } catch (InterruptedException ex) {
                Log.d("k99", "RouterIPConflictFragment - sleep exception", ex);
            }
            // An interrupted sleep is only logged; the chain still moves on to discovery.
            return true;
        }).thenApply(b -> { // Look for the router's MAC address among the discovered devices
            final String targetMac = AiHomeEngine.getInstance().currentDevice.macAddress;
            Log.d("k99", "Target Mac address : " + targetMac);

            // Makes at most three discovery rounds with a 1-second pause after each round without
            // a match. In the worst case the whole fix takes about 25 seconds plus three
            // discoveries plus 3 seconds.
            for (int retry = 0; retry < 3; retry++) {
                Log.d("k99", "simpleDeviceDiscover : " + retry);
                ASCommit commit = new ASCommit();
                AiHomeEngine.getInstance().simpleDeviceDiscover(commit);
                // Null steps count as zero discovered devices, so that round just waits and
                // retries.
                int count = commit.steps != null ? commit.steps.size() : 0;

                for (int index = 0; index < count; index++) {
                    // Each step is cast to DUT_PKT_GET_INFO; any other type throws
                    // ClassCastException and takes the failure path.
                    DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) commit.steps.get(index);
                    String productName = dutInfo.ProductID != null ? dutInfo.ProductID : "";
                    String ssid = dutInfo.SSID != null ? dutInfo.SSID : "";
                    // Null fields become empty strings, so logging and the equals check below
                    // never dereference null.
                    String macAddress = dutInfo.MacAddress != null ? dutInfo.MacAddress : "";
                    String netmask = dutInfo.NetMask != null ? dutInfo.NetMask : "";
                    long ipAddress = dutInfo.IPAddress;
                    Log.d("k99", "dutInfo.ProductID " + productName);
                    Log.d("k99", "dutInfo.SSID " + ssid);
                    Log.d("k99", "dutInfo.MacAddress " + macAddress);
                    Log.d("k99", "dutInfo.NetMask " + netmask);
                    Log.d("k99", "dutInfo.IPAddress " + DUTUtil.inetNtoA(ipAddress));

                    if (macAddress.equals(targetMac)) {
                        Log.d("k99", "Same MAC. Check by info server. ");
                        return true;
                    }
                }
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                    Log.d("k99", "RouterIPConflictFragment - sleep exception 2", ex);
                }
            }
            return false;
        }).whenComplete((successful, ex) -> {
            finishFix(view, tvMsg, successful, ex);
        });
    }

    private void finishFix(View view, TextView tvMsg, Boolean successful, Throwable ex) {
        // requireActivity throws if the fragment is no longer attached. The engine state below is
        // reset right away on the background thread, without waiting for this UI update.
        requireActivity().runOnUiThread(() -> showFixResult(ex, view, successful, tvMsg));
        AiHomeEngine.getInstance().currentDevice.ipConflictState = "";
        AiHomeEngine.getInstance().isFixingIPConflict = false;
        AiHomeEngine.getInstance().powerOnNetworkReceiver();
    }

    private void showFixResult(Throwable ex, View view, Boolean successful, TextView tvMsg) {
        // On failure the fix button is re-enabled so the user can retry, and the message text
        // stays unchanged.
        if (ex != null) {
            view.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(requireActivity(), R.string.fix_ip_conflict_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        fixButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // successful is unboxed here, which is safe because ex is null only when the discovery
        // stage returned a boolean.
        if (successful) {
            tvMsg.setText(R.string.fix_ip_conflict_ok);
        } else {
            tvMsg.setText(R.string.fix_ip_conflict_fail);
        }
    }
}
