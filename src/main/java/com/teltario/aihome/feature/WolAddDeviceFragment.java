/*
 * Lists the engine's current device's clients that are offline, unblocked and not yet in its
 * wake-on-LAN list, and tapping one copies its uuid into the MAC field. The toolbar's add item
 * runs addDevice. addDevice validates the text, rejects a duplicate or a full list of 32, then
 * sends an "add" command and keeps the returned ASCommit. engineCallback is registered only
 * between onResume and onPause. It watches that commit and, on success, closes the screen; on
 * failure it shows a toast. The progress dialog and the commit are shared state between addDevice
 * and the callback.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WolAddDeviceFragment extends ToolbarFragment {
    private MacAddressEditText macAddressEdit;
    private DeviceAdapter deviceAdapter;
    private TextView emptyView;

    private ASClient selectedClient;

    private View rootView;

    /**
     * Created by addDevice and set back to null by dissmissProgressDlg, so that method can run
     * more than once without harm.
     */
    private ProgressDialog progressDialog;

    /**
     * Pending wake-on-LAN command: set by addDevice and cleared by engineCallback once its outcome
     * has been handled.
     */
    private ASCommit commit;

    private void dissmissProgressDlg() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only a commit in state 2 is acted on; moving it to state 3 and then nulling the field means
     * each result is handled once, however often updateUI runs.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long l) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                // Result 1 counts as success; any other result keeps the screen open with the
                // typed text, so the user can try again.
                if (commit.result == 1) {
                    dissmissProgressDlg();
                    // A typed MAC leaves the field focused, where navigateBack only hides the
                    // keyboard and clears the focus; the second call then closes the screen.
                    if (macAddressEdit.hasFocus()) {
                        navigateBack();
                    }
                    navigateBack();
                } else {
                    Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches so the dialog also closes after a failure; after success
                // it finds progressDialog already null and does nothing.
                dissmissProgressDlg();
                commit = null;
            }
            return true;
        }
    };


    // Clients of the current device that are not yet in its wake-on-LAN list
    private List getAvailableClients() {
        // Reads currentDevice at call time, so onCreateView and addDevice each see the client list
        // as it is at that moment.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        ArrayList arraylist = new ArrayList();
        Iterator iterator = device.clientList.iterator();
        do {
            if (!iterator.hasNext()) {
                return arraylist;
            }
            ASClient client = (ASClient) iterator.next();
            // Blocked and online clients are dropped before the lookup; a client counts as already
            // listed only when both its uuid and its mac match one entry.
            if (!client.blocked && !client.online) {
                boolean flag = false;
                Iterator iterator1 = device.getWolClients().iterator();
                do {
                    if (!iterator1.hasNext()) {
                        break;
                    }
                    ASClient client1 = (ASClient) iterator1.next();
                    if (!client1.uuid.equals(client.uuid) || !client1.mac.equals(client.mac)) {
                        continue;
                    }
                    flag = true;
                    break;
                } while (true);
                if (!flag) {
                    arraylist.add(client);
                }
            }
        } while (true);
    }

    private void hideSoftKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public static WolAddDeviceFragment newInstance() {
        return new WolAddDeviceFragment();
    }

    /**
     * The checks run in order, and each one shows a dialog and returns early: the MAC format, a
     * duplicate in the wake-on-LAN list, then the size limit.
     */
    private void addDevice() {
        String s = macAddressEdit.getText().toString();
        if (!ASStringTool.isMacAddress(s)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(2132019105));
            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // The typed text is compared with the uuid field of each wake-on-LAN entry.
        for (Iterator iterator = device.getWolClients().iterator(); iterator.hasNext(); ) {
            if (((ASClient) iterator.next()).uuid.equals(s)) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage(getResources().getString(2132019815));
                builder1.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.show();
                return;
            }
        }

        // A list that already holds 32 or more entries refuses another one.
        if (device.getWolClients().size() >= 32) {
            android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(getActivity());
            builder2.setMessage(getResources().getString(2132019326));
            builder2.setPositiveButton(2132017620, null);
            builder2.show();
            return;
        }
        if (macAddressEdit.hasFocus()) {
            hideSoftKeyboard();
        }
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("command", "add");
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonobject1 = new JSONObject();
            String s1 = "";
            // The name comes from the mac of the available client whose uuid equals the typed
            // text, or stays empty if none matches; typed text U matching a client whose mac is M
            // gives profile [{"name":"M","mac":"U"}].
            Iterator iterator1 = getAvailableClients().iterator();
            do {
                if (!iterator1.hasNext()) {
                    break;
                }
                ASClient client = (ASClient) iterator1.next();
                if (client.uuid.equals(s)) {
                    s1 = client.mac;
                    break;
                }
            } while (true);
            jsonobject1.put("name", s1);
            jsonobject1.put("mac", s);
            jsonarray.put(jsonobject1);
            jsonobject.put("profile", jsonarray);
            // The commit is stored before the dialog is shown; a later updateUI call picks it up
            // and dismisses that dialog.
            commit = AiHomeEngine.getInstance().currentDevice.sendWolCommand(jsonobject);
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getResources().getString(2132017906));
            progressDialog.setMessage(getResources().getString(2132019912) + "...");
            progressDialog.show();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * With the MAC field focused, a back request only hides the keyboard, clears focus and returns
     * false; only a later call defers to ToolbarFragment.
     */
    @Override
    public boolean navigateBack() {
        if (macAddressEdit.hasFocus()) {
            hideSoftKeyboard();
            macAddressEdit.clearFocus();
            return false;
        }
        return super.navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131559121, container, false);
        emptyView = rootView.findViewById(2131363804);
        macAddressEdit = rootView.findViewById(2131363582);
        // Sends the field's own back-key event through navigateBack, so pressing back while typing
        // clears focus instead of leaving the screen.
        macAddressEdit.setBackKeyCallback(new MacAddressEditText.BackKeyPressedCallback() {
            @Override
            public void onBackKeyPressed() {
                navigateBack();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(2131364244);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List list = getAvailableClients();
        deviceAdapter = new DeviceAdapter();
        deviceAdapter.setItems(list);
        deviceAdapter.setClickCallback(new DeviceAdapter.ViewHolderClickCallback() {
            @Override
            public void onClientClick(ASClient client) {
                // The field receives the client's uuid, which addDevice later tests with
                // ASStringTool.isMacAddress.
                macAddressEdit.setText(client.uuid);
                selectedClient = client;
            }
        });
        // The list is built once here and is not refreshed while the screen is open, so the empty
        // view is set only at creation.
        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(deviceAdapter);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, a commit that completes stays in state 2 and is handled on the first
        // updateUI after onResume registers the callback again.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(2131363765);
        toolbar.setTitle(getString(2132019317));
        toolbar.inflateMenu(2131689494);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener returns false for every item, including the add item after
                // addDevice has run.
                if (item.getItemId() == 2131361921) {
                    addDevice();
                }
                return false;
            }
        });
    }
}
