package com.teltario.aihome.family;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.ThemeBaseDialog;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog that renames an existing client group. findGroupByName must pick the group before the
 * dialog is shown; when a group is set, onCreateView prefills its name and switches the title to
 * rename.
 */
public class FamilyGroupNameDialog extends ThemeBaseDialog implements View.OnClickListener {
    public interface ButtonEventListener {
        void onNameConfirmed(DialogFragment df, String groupName);
        void onCancelled(DialogFragment df);
    }

    private AiHomeEngine engine = AiHomeEngine.getInstance();

    private ButtonEventListener listener;

    private EditText nameEdit;
    private ProgressBar progressBar;
    private TextView errorText;
    private Button confirmButton;
    private Button cancelButton;
    private Context context = null;

    private ASClientGroup group = null;
    private ASCommit commit = null;
    private View rootView;

    /**
     * Polled by the engine while the dialog is resumed; it reacts only to the commit started in
     * onClick.
     */
    AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            // Moving the commit from state 2 to 3 makes this branch run once per commit, even
            // though updateUI keeps being called.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                showProgress(false);

                // The local group copy is renamed only after the commit reports result 1; any
                // other result leaves it unchanged and shows an error.
                if (commit.result == 1 && group != null) {
                    String groupName = nameEdit.getText().toString();
                    group.groupName = groupName;

                    if(group.getUri() != null) {
                        // The photo key combines the device id and the new group name, e.g. device
                        // "abc" and name "Kids" give "abc_Kids_photo".
                        String key = engine.currentDevice.macAddress + "_" + groupName + "_photo";
                        SharedPreferences.Editor editor =
                                context.getSharedPreferences("FamilyMembers", 0).edit();
                        editor.putString(key, group.getUri().toString());
                        editor.commit();
                    }

                    // The keyboard is hidden before dismiss, while rootView is still attached and
                    // has a window token.
                    hideKeyboard();
                    dismiss();

                    if(listener !=  null)
                        listener.onNameConfirmed(FamilyGroupNameDialog.this, groupName);
                }
                else {
                    errorText.setText("Fail to edit member");
                }
            }

            return true;
        }
    };

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void showProgress(boolean isShow) {
        confirmButton.setVisibility(isShow? View.GONE: View.VISIBLE);
        progressBar.setVisibility(isShow? View.VISIBLE: View.GONE);
    }

    /**
     * Sets group to the first group whose name equals name exactly, or to null when none matches.
     * Case and surrounding spaces count.
     */
    public void findGroupByName(String name) {
        ArrayList<ASClientGroup> groups = engine.currentDevice.clientGroups;
        group = null;
        for (int i=0; i< groups.size(); i++)
            if(groups.get(i).groupName.equals(name)) {
                group = groups.get(i);
                break;
            }
    }

    public void setListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A valid name is trimmed, 1 to 32 characters long, and unused by every group except the
        // one being renamed.
        if (v.equals(confirmButton)) {
            String name = nameEdit.getText().toString().trim();
            if (name.length() == 0) {
                errorText.setText(R.string.family_add_name_details_null);
            } else if (name.length() > 32) {
                errorText.setText(R.string.mac_filter_name_too_long);
            } else {
                // check whether the group name is duplicate
                int size = engine.currentDevice.clientGroups.size();
                for (int i = 0; i < size; i++) {
                    ASClientGroup _group = engine.currentDevice.clientGroups.get(i);

                    // The group being renamed is skipped, so keeping its current name passes this
                    // check.
                    if ((_group.equals(group) == false) && (_group.groupName.equals(name) == true)) {
                        errorText.setText("The member name has already existed");
                        return;
                    }
                }

                try {
                    JSONObject updateClients = new JSONObject();

                    // Each client of the group gets the new name as deviceClass and an entry keyed
                    // by its uuid, with "group" set to the name and "age" set to the group id.
                    for (ASClient client: group.items){
                        client.deviceClass = name;

                        JSONObject item = new JSONObject();
                        item.put("group", name);
                        item.put("age", group.groupId);
                        updateClients.put(client.uuid, item);
                    }

                    // The button becomes a spinner; the outcome arrives through updateCallback.
                    commit = AiHomeEngine.getInstance().currentDevice.setClientGroups(updateClients);
                    showProgress(true);
                }catch (Exception e){
                    showProgress(false);
                    errorText.setText("Fail to edit member");
                }
            }
        }
        else if (v.equals(cancelButton)) {
            hideKeyboard();
            dismiss();

            if(listener != null)
                listener.onCancelled(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_name_dialog, container);

        getDialog().setTitle(R.string.family_add_name_dialog_title);
        // Not cancelable, so the dialog closes only through its own buttons or a successful
        // rename.
        getDialog().setCancelable(false);

        context = getActivity();

        progressBar = view.findViewById(R.id.progress_bar);

        nameEdit = view.findViewById(R.id.family_member_name);
        errorText = view.findViewById(R.id.family_name_dialog_msg_id);

        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        if (group != null) {
            getDialog().setTitle(R.string.members_actions_rename);
            nameEdit.setText(group.groupName);
        }

        // The layout's own title view is hidden; the dialog title set above is shown instead.
        view.findViewById(R.id.title_id).setVisibility(View.GONE);

        rootView = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only while resumed. A commit that finishes meanwhile stays in
        // state 2 and is handled on the first updateUI call after onResume.
        engine.removeCallback(updateCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(updateCallback);
    }
}
