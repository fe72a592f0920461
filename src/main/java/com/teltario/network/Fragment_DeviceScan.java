package com.teltario.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.network.utils.NetUtility;

/**
 * Scans the local subnet for hosts, listing each host as it is reported and showing progress and
 * status text.
 */
public class Fragment_DeviceScan extends Fragment implements ScanListener.OnScanListener {
    private View rootView = null;
    private ListAdapter_DiscoveryInfo hostAdapter = null;
    private ListView hostListView = null;
    private Button scanButton;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView statusText;

    private final int msgStartScan = 1;
    private final int msgStopScan = 2;
    private final int msgScanDone = 3;
    private final int msgUpdateList = 4;
    private final int msgProgress = 5;
    private final int msgStatusText = 6;

    private boolean scanning = false;
    private NetworkDiscovery networkDiscovery = null;

    private AppGlobalWifiManager wifiManager = AppGlobalWifiManager.getInstance();

    public Fragment_DeviceScan() {
        // Required empty public constructor
    }

    public static Fragment_DeviceScan newInstance() {
        Fragment_DeviceScan fragment = new Fragment_DeviceScan();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated only once; on re-creation it is detached from its old parent before
        // being returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_device_scan, container, false);

            hostAdapter = new ListAdapter_DiscoveryInfo(getActivity());
            hostListView = rootView.findViewById(R.id.host_list_view);
            hostListView.setAdapter(hostAdapter);
            hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    DiscoveryHostInfo tInfo = hostAdapter.getItem(i);
                    if (tInfo == null) {
                        return;
                    }
                    // The hosting activity must be an ActivityBase; it shows the host details.
                    ActivityBase tActivity = (ActivityBase)getActivity();
                    if (tActivity != null) {
                        tActivity.showHostInfo(tInfo);
                    }
                }
            });

            progressLayout = rootView.findViewById(R.id.progress_layout);
            progressBar = rootView.findViewById(R.id.progress_bar);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            statusText = rootView.findViewById(R.id.status_text);

            progressLayout.setVisibility(View.GONE);

            scanButton = rootView.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button toggles between start and stop. scanning changes only inside
                    // handler messages, so repeated clicks queue messages rather than flipping
                    // state directly.
                    if (!scanning) {
                        handler.sendEmptyMessage(msgStartScan);
                    } else {
                        handler.sendEmptyMessage(msgStopScan);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Scan callbacks post messages here rather than touching views, so all view updates run on the
     * handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case msgStartScan:
                    startScan();
                    break;
                case msgStopScan:
                    stopScan();
                    break;
                // Sent both when a scan reaches 100 and when it is stopped. It resets the button
                // label, the scanning flag and the progress panel.
                case msgScanDone:
                    scanButton.setText(getString(R.string.scan_start));
                    scanning = false;

                    progressLayout.setVisibility(View.GONE);
                    break;
                case msgUpdateList:
                    hostAdapter.notifyDataSetChanged();
                    break;
                case msgProgress:
                {
                    if (message.obj == null) {
                        break;
                    }
                    // obj is the boxed Integer from onScanStatus, already clamped to 0..100.
                    int tProgress = (int)message.obj;
                    progressBar.setProgress(tProgress);
                    break;
                }
                case msgStatusText: {
                    if (message.obj == null) {
                        break;
                    }
                    String tStatusText = (String)message.obj;
                    statusText.setText(tStatusText);
                    break;
                }
            }
            super.handleMessage(message);
        }
    };

    // Scan on-going status callback function
    @Override
    public void onScanStatus(int current, String progress) {
        // Progress is clamped to 0..100. Done is queued before the final progress and text
        // messages, so the bar still receives 100 after the panel is hidden.
        if (current < 0) {
            current = 0;
        }
        if (current >= 100) {
            current = 100;
        }

        if (current >= 100) {
            handler.sendEmptyMessage(msgScanDone);
        }

        Message tMsg1 = new Message();
        tMsg1.what = msgProgress;
        tMsg1.obj = Integer.valueOf(current);
        handler.sendMessage(tMsg1);

        Message tMsg2 = new Message();
        tMsg2.what = msgStatusText;
        tMsg2.obj = progress;
        handler.sendMessage(tMsg2);
    }

    // Scan on-going result callback function
    @Override
    public void onScanResult(Object obj) {
        // A non-DiscoveryHostInfo object throws ClassCastException here; null is ignored.
        DiscoveryHostInfo tHostInfo = (DiscoveryHostInfo)obj;

        if (tHostInfo == null) {
            return;
        }

        // The item is added to the adapter on the callback's thread; only the list refresh goes
        // through the handler.
        hostAdapter.addItem(tHostInfo);
        handler.sendEmptyMessage(msgUpdateList);
    }

    // Start scan function
    private void startScan() {
        // If the device is not connected, alert first!
        if (!AppGlobalWifiManager.getInstance().isNetworkConnected()) {
            AlertDialog.Builder tDlgBuilder = new AlertDialog.Builder(getActivity());
            tDlgBuilder.setTitle("Alert");
            tDlgBuilder.setMessage("Please enable your internet first!");
            tDlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            tDlgBuilder.show();
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        scanButton.setText(getString(R.string.scan_stop));
        scanning = true;

        hostAdapter.clear();
        handler.sendEmptyMessage(msgUpdateList);

        String tLocalIpAddress = wifiManager.getLocalIp();
        int tPrefixLength = wifiManager.getPrefixLength();
        long tLocalIp = NetUtility.ipToLong(tLocalIpAddress);

        long tAddressRangeStart = 0;
        long tAddressRangeEnd = 0;
        long tSubnetIp = 0;
        if (tPrefixLength < 31) {
            tSubnetIp = (tLocalIp >> (32 - tPrefixLength)) << (32 - tPrefixLength);
            tAddressRangeStart = tSubnetIp + 1;
            tAddressRangeEnd = (tSubnetIp | ((1 << (32 - tPrefixLength)) - 1)) - 1;
        } else {
            tSubnetIp = (tLocalIp >> (32 - tPrefixLength)) << (32 - tPrefixLength);
            tAddressRangeStart = tSubnetIp;
            tAddressRangeEnd = tSubnetIp | ((1 << (32 - tPrefixLength)) - 1);
        }

        networkDiscovery = new NetworkDiscovery(getActivity());
        networkDiscovery.setScanListener(this);
        networkDiscovery.setScanRange(tLocalIp, tAddressRangeStart, tAddressRangeEnd);
        networkDiscovery.execute();
    }

    // Stop scan function
    private void stopScan() {
        // Stops the executor before cancelling the task. The field is cleared so a second stop
        // skips this block but still resets the UI.
        if (networkDiscovery != null) {
            networkDiscovery.stopExecutor();
            networkDiscovery.cancel(true);
            networkDiscovery = null;
        }

        handler.sendEmptyMessage(msgScanDone);
    }
}
