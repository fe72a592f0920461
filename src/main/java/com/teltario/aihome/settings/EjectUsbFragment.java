/*
 * Lets the user eject mounted USB drives from the current device through a chain of engine
 * requests: a probe (checkUsb), then a drive listing (getUsbList), and, on tap, an eject followed
 * by a fresh probe. Each request is held in its own field. The engine callback, active between
 * onResume and onPause, advances the chain when a request finishes and then nulls that field.
 * Mounted drives are kept in usbList and shown by UsbListAdapter; when none remain, an alert
 * offers only a button that navigates back.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class EjectUsbFragment extends ToolbarFragment {
    private ASDevice device;
    /**
     * A null field marks that stage as idle or already handled.
     */
    private ASCommit probeCommit;
    private ASCommit listCommit;
    private ASCommit ejectCommit;

    private LinkedList usbList;
    private UsbListAdapter adapter;

    @NonNull
    public static EjectUsbFragment newInstance() {
        return new EjectUsbFragment();
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time_ms) {
            // Probe stage: state 2 means finished, and marking it 3 stops it being handled again
            // on the next poll.
            if (null != probeCommit && probeCommit.state == 2) {
                probeCommit.state = 3;

                if (probeCommit.result == 1) {
                    // The progress dialog stays up while the listing request runs; showAlert
                    // dismisses it when nothing is attached.
                    if (device.usbAttached) {
                        listCommit = device.getUsbList();
                    } else {
                        showAlert(getString(2132019647));
                    }

                    probeCommit = null;
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT)
                    .show();

                    probeCommit = null;
                    // The early return skips the list and eject checks until the next poll.
                    return true;
                }
            }

            // Unlike the other stages, this one accepts any state of 2 or more.
            if (null != listCommit && listCommit.state >= 2) {
                // set as finished first. otherwise, the retrieving will never ends.
                listCommit.state = 3;

                dismissProgressDialog();

                if (listCommit.result == 1) {
                    int length = 0;

                    // A null steps list counts as empty and leads to the error toast, leaving
                    // usbList unchanged.
                    if (listCommit.steps != null) {
                            length = listCommit.steps.size();
                    }

                    if (length == 0) {
                        Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    } else {
                        // The list is rebuilt from scratch, keeping only entries whose mounted
                        // flag is set; with three entries of which one is mounted, usbList ends
                        // with one item.
                        usbList.clear();

                        for (int i = 0; i < length; i++) {
                            ASDevice.USBInfo usbInfo = (ASDevice.USBInfo)listCommit.steps.get(i);
                            if (usbInfo.mounted) {
                                usbList.offer(usbInfo);
                            }
                        }

                        // Entries came back but none is mounted, so the alert that navigates back
                        // is shown.
                        if (usbList.size() == 0) {
                            showAlert(getString(2132019647));
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    listCommit = null;
                } else {
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    listCommit = null;
                    return true;
                }
            }

            if (null != ejectCommit && ejectCommit.state == 2) {
                ejectCommit.state = 3;

                if (ejectCommit.result == 1) {

                    // If the list held one drive, the eject removed the last one, so the screen
                    // closes through the alert instead of probing again.
                    if (usbList.size() == 1) {
                        dismissProgressDialog();
                        showAlert(getString(2132018316));
                    } else {
                        // With drives left, the probe-then-list chain runs again to refresh
                        // usbList, and the progress dialog stays up until the list stage ends.
                        probeCommit = device.checkUsb();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT)
                            .show();
                }

                ejectCommit = null;
            }

            return true;
        }
    };

    /**
     * Always clears the progress dialog first; the alert's only button leaves this screen.
     */
    private void showAlert(String message) {
        dismissProgressDialog();

        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ab.setMessage(message);
        ab.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateBack();
            }
        });
        ab.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558611, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UsbListAdapter();
        recyclerView.setAdapter(adapter);
        showProgressDialog();

        // Assigned after the adapter is attached, which is why getItemCount guards against null.
        usbList = new LinkedList();

        device = AiHomeEngine.getInstance().currentDevice;
        // Starts the chain; the callback registered in onResume picks up the result.
        probeCommit = device.checkUsb();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(2132018482));
    }

    class UsbListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView iconView;

            public ViewHolder(final View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                iconView = view.findViewById(R.id.icon);

                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The node of the tapped row's drive becomes the eject parameter.
                        ASDevice.USBInfo usbInfo = (ASDevice.USBInfo)usbList.get(getAdapterPosition());
                        ejectNode(usbInfo.node);
                    }
                });
            }
        }

        /**
         * Sends {"node": node} as the eject parameters; a JSON error is only logged, and the
         * request is still sent.
         */
        private void ejectNode(String node) {
            JSONObject params = new JSONObject();

            try {
                params.put("node", node);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showProgressDialog();
            ejectCommit = device.ejectUsb(params);
        }

        @Override
        public int getItemCount() {
            // Returns zero before onCreateView assigns usbList.
            return (usbList != null) ? usbList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String title = ((ASDevice.USBInfo)usbList.get(position)).name;

            ViewHolder viewHolder = (ViewHolder)holder;

            viewHolder.titleView.setText(title);
            // Every row uses the same icon; only the title differs.
            viewHolder.iconView.setImageResource(2131231633);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(2131559228, parent, false);
            return new ViewHolder(view);
        }
    }
}
