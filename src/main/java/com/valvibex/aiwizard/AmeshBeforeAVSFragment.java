/*
 * Waits for a newly added mesh node, found by the MAC address in the current device's scan result,
 * to show as connected. It then checks the node's internet status and either opens the
 * voice-service account screen or moves the wizard on. onCreateView captures the engine's current
 * device, its scan result and the current Wi-Fi identity. onResume registers the engine callback
 * and queues the first topology request, and updateUI chains later topology and internet-status
 * requests as each commit finishes. onPause removes the callback, and retry counters or the skip
 * button end the flow through goNext.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.amazon.AmazonAlexaAccountFragment;
import com.teltario.engine.ASAmeshScanResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

public class AmeshBeforeAVSFragment extends Fragment {

    private static final String TAG = "AmeshBeforeAVSFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    private ASDevice router = null;
    private ASAmeshScanResult scanResult = null;

    private ImageView productImageView = null;
    private LinearLayout progressLayout = null;
    private TextView progressTextView = null;

    private ASCommit mSignInCommit = null;
    private ASCommit mGetTopologyCommit = null;
    private ASCommit mGetInternetConnectedCommit = null;

    /**
     * Counts topology requests; it is raised in onResume and on every re-request and is never
     * reset. Once it exceeds 60, the next finished topology commit calls goNext.
     */
    private int mWaitMeshNodeConnectedCount = 0;
    private int mMaxWaitMeshNodeConnectedCount = 60;

    /**
     * Counts internet-status requests; it is checked only when an internet-status commit finishes.
     */
    private int mWaitGetInternetConnectedCount = 0;
    private int mMaxWaitGetInternetConnectedCount = 60;

    private String currentSSID = "";
    private String currentBSSID = "";
    private int currentNetworkId = -1;

    /**
     * Engine callback that checks the two polling commits in turn and returns false only on the
     * paths that call goNext. It is registered only between onResume and onPause.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long eventtime) {
            // commit state 2 = finished, reset to 3 once handled
            if (mGetTopologyCommit != null && mGetTopologyCommit.state == 2) {
                mGetTopologyCommit.state = 3;

                // The limit is checked before the result is looked at. With the 2000 ms delay,
                // about 61 requests, roughly two minutes, pass before giving up.
                if (mWaitMeshNodeConnectedCount > mMaxWaitMeshNodeConnectedCount) {

                    goNext();
                    return false;
                }

                // -1001: sign in again while still on the same Wi-Fi network
                if (mGetTopologyCommit.result == -1001
                        && dataEngine.networkIsWifi && dataEngine.networkId == currentNetworkId) {

                    // The topology request is re-queued straight after the sign-in request,
                    // without waiting for the sign-in commit.
                    mSignInCommit = dataEngine.currentDevice.signIn();
                    router.setCommitDelay(2000);
                    mGetTopologyCommit = router.getTopology();

                    mWaitMeshNodeConnectedCount++;
                }
                else {

                    // The node counts as ready only if the router's topology contains it and its
                    // status is exactly "Connected". Otherwise the else branch polls again.
                    ASDevice nodeRouter = router.findNodeByMac(scanResult.macAddress);
                    if (nodeRouter != null && "Connected".equals(nodeRouter.connectionStatus)) {

                        // Support is read from the node's own flag. An unsupported node ends the
                        // flow with a toast rather than waiting any longer.
                        if (nodeRouter.alexaSupported) {
                            mGetInternetConnectedCommit = nodeRouter.getInternetStatus();
                            mWaitGetInternetConnectedCount++;
                        }
                        else {
                            Toast.makeText(getActivity(), "Your device does not support amazon voice service!", Toast.LENGTH_SHORT).show();

                            goNext();
                            return false;
                        }
                    }
                    else {
                        // The node is missing or not yet connected, so the topology is polled
                        // again after 2000 ms.
                        router.setCommitDelay(2000);
                        mGetTopologyCommit = router.getTopology();

                        mWaitMeshNodeConnectedCount++;
                    }
                }
            }
            else if (mGetInternetConnectedCommit != null && mGetInternetConnectedCommit.state == 2) {

                mGetInternetConnectedCommit.state = 3;

                // "2" opens the Amazon Alexa account page
                String message = mGetInternetConnectedCommit.message;
                // The limit does not apply to a "2" reply, so a "2" that arrives after the limit
                // still opens the account screen.
                if (mWaitGetInternetConnectedCount > mMaxWaitGetInternetConnectedCount &&
                        !message.equals("2")) {

                    Toast.makeText(getActivity(), "Your device is not connected to the network, please try again later!", Toast.LENGTH_SHORT).show();

                    goNext();
                    return false;
                }

                // This replaces this fragment in the shared frame and passes the node's id. goNext
                // is not called, and this fragment's onPause removes the callback.
                if (message.equals("2")) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.scale_enter, R.anim.scale_exit);
                    transaction.replace(R.id.fragmentFrame, AmazonAlexaAccountFragment.newInstance(scanResult.nodeId, true), "AmazonAlexaAccountFragment");
                    transaction.commit();
                }
                else {
                    // Any other reply restarts the topology poll, which asks for internet status
                    // again once the node is connected. The two requests therefore alternate until
                    // "2" arrives or a limit is passed.
                    router.setCommitDelay(2000);
                    mGetTopologyCommit = router.getTopology();

                    mWaitMeshNodeConnectedCount++;
                }
            }

            return true;
        }
    };

    public AmeshBeforeAVSFragment() {
    }

    /**
     * The section number is stored in the arguments, but this class never reads it.
     */
    public static AmeshBeforeAVSFragment newInstance(int sectionNumber) {
        AmeshBeforeAVSFragment fragment = new AmeshBeforeAVSFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Restores the toolbar and presses the host activity's next button with a null view. It does
     * nothing once the fragment is detached, and it assumes the host is the mesh setup activity.
     */
    public void goNext() {

        ASLog.d(TAG, "goNext");

        AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity) getActivity();
        if (activity != null) {
            activity.setToolbarVisibility(View.VISIBLE);
            activity.clickNextButton(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.amesh_before_avs, container, false);

        // The router and scan result are captured once here and reused by every later poll, so the
        // engine's current device must already hold the scan result.
        dataEngine = AiHomeEngine.getInstance();
        router = dataEngine.currentDevice;
        scanResult = router.ameshScanResult;

        currentSSID = dataEngine.wifiSsid;
        currentBSSID = dataEngine.gatewayMac;
        // Only the network id is used later, to allow the -1001 sign-in retry; the SSID and
        // gateway MAC are only logged.
        currentNetworkId = dataEngine.networkId;

        ASLog.d(TAG, "currentSSID = " + currentSSID);
        ASLog.d(TAG, "currentBSSID = " + currentBSSID);
        ASLog.d(TAG, "currentNetworkId = " + currentNetworkId);

        productImageView = rootView.findViewById(R.id.productImageView);

        // The icon comes from the product database first. The fallback looks in the engine's
        // commit map under the model name plus ".png", and the view keeps its default image if
        // both return null.
        Bitmap icon = ASProductDatabase.getInstance().loadIcon(getContext(), scanResult.modelName);
        if (icon != null) {
            productImageView.setImageBitmap(icon);
        }
        else {
            icon = (Bitmap) dataEngine.commitsById.get(scanResult.modelName + ".png");
            if (icon != null)
                productImageView.setImageBitmap(icon);
        }

        progressLayout = rootView.findViewById(R.id.progressLayout);
        progressTextView = rootView.findViewById(R.id.progressTextView);

        Button skipButton = rootView.findViewById(R.id.skipbutton);
        // Skipping asks for confirmation first. The dialog has only an OK button, and closing it
        // any other way leaves polling running.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getString(R.string.ameshbeforealexaexit));
                builder.setPositiveButton(R.string.commons_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goNext();
                    }
                });
                builder.show();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The callback is removed before the fragment pauses so that finished commits no longer
        // drive this fragment's UI.
        dataEngine.removeCallback(callback);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume queues a fresh topology request and increments the counter, so every return
        // to the foreground uses up one retry.
        dataEngine.addCallback(callback);

        router.setCommitDelay(2000);
        mGetTopologyCommit = router.getTopology();
        mWaitMeshNodeConnectedCount++;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
