/*
 * Builds a form for adding a VPN client to the engine's current device, then submits it as an
 * asynchronous commit. The type and the PPTP encryption are picked through RadioButtonDialog
 * pickers filled from in-memory option lists. Picking a type calls updateView, which shows or
 * hides the server and encryption fields. The toolbar save item collects the fields into JSON and
 * stores the returned ASCommit in pendingCommit. The engine callback, added in onResume and
 * removed in onPause, waits for that commit to reach state 2, then shows an error toast or pops
 * the back stack; a file chooser separately fills the file field with the picked document's path.
 */
package com.teltario.aihome.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.RadioButtonDialog;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VpnClientAddFragment extends ToolbarFragment implements View.OnClickListener{
    private View rootView;
    private TextView typeTextView;
    /**
     * Each entry's label is what the text view shows, and its position is the number sent to the
     * device, so the order of entries matters.
     */
    private List typeItems;
    private TextView encryptionTextView;
    private List encryptionItems;
    /**
     * Commit of the last save, null when nothing is waiting; submitVpnClient sets it and
     * engineCallback clears it once the result is handled.
     */
    private ASCommit pendingCommit;

    private void startFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Request code 0 is the one onActivityResult matches to fill the file field.
        startActivityForResult(intent, 0);
    }

    /**
     * Runs from onCreateView, so both lists exist before any picker opens or a save reads them.
     * The order fixes the numbers sent: PPTP 0, L2TP 1, OpenVPN 2, and for encryption Auto 0 up to
     * MPPE 128 at 3.
     */
    private void initOptionLists() {
        typeItems = new ArrayList<>();
        typeItems.add(new RadioButtonDialog.RadioItem("PPTP", "PPTP"));
        typeItems.add(new RadioButtonDialog.RadioItem("L2TP", "L2TP"));
        typeItems.add(new RadioButtonDialog.RadioItem("OpenVPN", "OpenVPN"));

        encryptionItems = new ArrayList<>();
        encryptionItems.add(new RadioButtonDialog.RadioItem("Auto", "Auto"));
        encryptionItems.add(new RadioButtonDialog.RadioItem("No Encryption", "No Encryption"));
        encryptionItems.add(new RadioButtonDialog.RadioItem("MPPE 40", "MPPE 40"));
        encryptionItems.add(new RadioButtonDialog.RadioItem("MPPE 128", "MPPE 128"));
    }

    /** The position of the option whose label reads text, -1 when none does. */
    private static int indexOf(List items, CharSequence text) {
        // contentEquals compares characters, so the CharSequence from a TextView can match a
        // String label; for example, the text "L2TP" gives 1, and an empty field gives -1.
        for (int i = 0; i < items.size(); i++) {
            if (((RadioButtonDialog.RadioItem) items.get(i)).label.contentEquals(text)) {
                return i;
            }
        }
        return -1;
    }

    public static VpnClientAddFragment newInstance() {
        VpnClientAddFragment fragment = new VpnClientAddFragment();
        return fragment;
    }

    private void submitVpnClient() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        TextView descriptionView = rootView.findViewById(R.id.vpn_description);
        TextView serverView = rootView.findViewById(R.id.vpn_server);
        TextView usernameView = rootView.findViewById(R.id.vpn_username);
        TextView passwordView = rootView.findViewById(R.id.vpn_password);
        JSONObject params = new JSONObject();
        try {
            // The type is sent as the picked position, so a type field that was never set sends
            // -1.
            params.put("type", indexOf(typeItems, typeTextView.getText()));
            params.put("description", descriptionView.getText().toString());
            params.put("username", usernameView.getText().toString());
            params.put("password", passwordView.getText().toString());
            // The server goes only with PPTP and L2TP, and pptp_options, the encryption's
            // position, only with PPTP, matching the fields that updateView shows.
            if(typeTextView.getText().equals("PPTP") || typeTextView.getText().equals("L2TP")) {
                params.put("server", serverView.getText().toString());
            }
            if(typeTextView.getText().equals("PPTP")) {
                params.put("pptp_options", indexOf(encryptionItems, encryptionTextView.getText()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The call returns at once, and its outcome arrives later through engineCallback; a second
        // save before then replaces the commit being watched.
        pendingCommit = device.addVpnClient(params);
    }

    private void showEncryptionDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // With the transaction on the back stack, back closes the dialog before it leaves this
        // page.
        ft.addToBackStack(null);
        // Preselects the option that matches the current text, or -1 when none does.
        RadioButtonDialog dialog = RadioButtonDialog.newInstance(indexOf(encryptionItems, encryptionTextView.getText()));
        dialog.setItems(encryptionItems);
        dialog.show(ft, "fromVpnClientFragment");
        dialog.setOkListener(new RadioButtonDialog.OnOkListener() {
            @Override
            public void onSelected(int which, String text, String value) {
                // Only the label is kept; the number is worked out again by indexOf at save time.
                encryptionTextView.setText(text);
            }
        });
    }

    private void showTypeDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RadioButtonDialog dialog = RadioButtonDialog.newInstance(indexOf(typeItems, typeTextView.getText()));
        dialog.setItems(typeItems);
        dialog.show(ft, "fromVpnClientFragment");
        dialog.setOkListener(new RadioButtonDialog.OnOkListener() {
            @Override
            public void onSelected(int which, String text, String value) {
                typeTextView.setText(text);
                // Must follow setText, since updateView reads the type back from the text view.
                updateView();
            }
        });
    }

    // Shows only the fields that apply to the selected VPN type
    private void updateView() {
        TextView serverView = rootView.findViewById(R.id.vpn_server);
        TextView serverLabelView = rootView.findViewById(R.id.vpn_server_label);
        View encryptionLayout = rootView.findViewById(R.id.vpn_encryption_layout);

        // Any other text, such as an empty field before a type is picked, changes nothing, so the
        // layout's own visibility stays.
        if(typeTextView.getText().equals("PPTP")) {
            serverView.setVisibility(View.VISIBLE);
            serverLabelView.setVisibility(View.VISIBLE);
            encryptionLayout.setVisibility(View.VISIBLE);

        } else if(typeTextView.getText().equals("L2TP")) {
            serverView.setVisibility(View.VISIBLE);
            serverLabelView.setVisibility(View.VISIBLE);
            encryptionLayout.setVisibility(View.GONE);

        } else if(typeTextView.getText().equals("OpenVPN")) {
            serverView.setVisibility(View.GONE);
            serverLabelView.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // A cancelled pick gives null data and leaves the field as it was.
                if (data == null || data.getData() == null) {
                    break;
                }
                // Shows the path part of the returned URI as is.
                String fileName = data.getData().getPath();
                TextView fileTextView = rootView.findViewById(R.id.vpn_file);
                fileTextView.setText(fileName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.vpn_type_dialog_button) {
            showTypeDialog();

        } else if(v.getId() == R.id.vpn_encryption_button) {
            showEncryptionDialog();

        } else if(v.getId() == R.id.vpn_file_button) {
            startFileChooser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later methods look up the form fields in it.
        rootView = inflater.inflate(R.layout.vpn_client_add_fragment, container, false);

        typeTextView = rootView.findViewById(R.id.vpn_type);
        ImageView typeButton = rootView.findViewById(R.id.vpn_type_dialog_button);
        typeButton.setOnClickListener(this);
        encryptionTextView = rootView.findViewById(R.id.vpn_encryption);
        ImageView encryptionButton = rootView.findViewById(R.id.vpn_encryption_button);
        encryptionButton.setOnClickListener(this);

        ImageView fileButton = rootView.findViewById(R.id.vpn_file_button);
        fileButton.setOnClickListener(this);

        initOptionLists();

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
        // A commit that completes while paused stays in pendingCommit and is checked the next time
        // updateUI runs after resume.
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.vpn_add_client));
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if  (item.getItemId() == R.id.save) {
                    submitVpnClient();
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flag) {
            // state 2: response received, 3: handled; result 1: success
            if (pendingCommit != null && pendingCommit.state == 2) {
                // Marking it 3 first means a later updateUI call does not act on the same response
                // twice.
                pendingCommit.state = 3;
                dismissProgressDialog();
                if (pendingCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.general_data_load_error, Toast.LENGTH_SHORT).show();
                } else {
                    // added: back to the list, which reads the router's clients again
                    getParentFragmentManager().popBackStack();
                }
                // Clearing it makes later calls skip this block until another save.
                pendingCommit = null;
            }
            // Returns true on every call, whether or not a commit was handled.
            return true;
        }
    };
}
