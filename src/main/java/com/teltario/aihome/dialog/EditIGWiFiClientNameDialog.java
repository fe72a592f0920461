/*
 * Edits the name of one Wi-Fi client, chosen by index, through VPNWiFiFeature on the engine's
 * current device. The index and original name come from the argument bundle. On every edit the
 * field is checked for length and printable ASCII, and the result decides whether Save is enabled.
 * Save sends the name and waits for the returned future. On success the name goes out as a
 * fragment result under "edit_client_name" with key "CLIENT_NAME"; on failure a toast is shown,
 * and the dialog closes in both cases.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditIGWiFiClientNameDialog extends DialogFragment {
    private int clientIndex;
    private String originalName;

    private TextInputLayout nameInputLayout;
    private Button saveButton;
    private TextInputEditText nameEdit;
    private String lengthError;
    private String invalidCharError;

    public static EditIGWiFiClientNameDialog newInstance(int sectionNumber, int clientIndex, String originalName) {
        EditIGWiFiClientNameDialog dialog = new EditIGWiFiClientNameDialog();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putInt("ig_wifi_client_index", clientIndex);
        args.putString("ig_wifi_client_name", originalName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments outlive a re-creation (a rotation), so they are read on every creation.
        if (getArguments() != null) {
            Log.d("k99", "ChangeClientNameDialog - onCreate - Get VPN client object from the arguments.");
            // Missing keys fall back to index 0 and an empty name.
            clientIndex = getArguments().getInt("ig_wifi_client_index", 0);
            originalName = getArguments().getString("ig_wifi_client_name", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_guest_group_wifi_client_name, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared engine's isCancelled is true only while this dialog is resumed and goes back
        // to false when it pauses.
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "%@" in each template is replaced with the field's label, so both messages name the
        // field.
        lengthError = getString(R.string.error_length_max_x).replace("%@", getString(R.string.text_wifi_session_client_name));
        invalidCharError = getString(R.string.guest_group_create_line_name_char_limit).replace("%@", getString(R.string.text_wifi_session_client_name));

        nameInputLayout = view.findViewById(R.id.text_field);
        nameEdit = view.findViewById(R.id.name_edit);
        nameEdit.setText(originalName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares UTF-16 chars against the layout's counter maximum; a name that is too
                // long gets the length error even when its characters are valid.
                if (s.length() > nameInputLayout.getCounterMaxLength()) {
                    nameInputLayout.setError(lengthError);
                    saveButton.setEnabled(false);
                } else {
                    String name = s.toString();
                    // The class [ -~] covers printable ASCII from space to tilde. With *, the
                    // empty string also matches and leaves Save enabled; onSaveClicked then closes
                    // without saving.
                    Pattern nameRegx = Pattern.compile("^[ -~]*$");
                    Matcher m = nameRegx.matcher(name);
                    if (m.matches()) {
                        nameInputLayout.setError(null);
                        saveButton.setEnabled(true);
                    } else {
                        nameInputLayout.setError(invalidCharError);
                        saveButton.setEnabled(false);
                    }
                }
            }
        });

        ProgressBar progress = view.findViewById(R.id.progress);

        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dismiss());

        saveButton = view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(v -> onSaveClicked(progress, cancelButton, saveButton));
    }

    private void onSaveClicked(ProgressBar progress, TextView cancelButton, Button saveButton) {
        progress.setVisibility(View.VISIBLE);
        // Both buttons stay disabled while the request runs, so the name can't be sent twice or
        // the dialog closed midway.
        saveButton.setEnabled(false);
        cancelButton.setEnabled(false);

        String clientName = nameEdit.getText().toString();
        // An empty or unchanged name closes at once with no request and no fragment result.
        if (clientName.isEmpty() || clientName.equals(originalName)) {
            dismiss();
            return;
        }

        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        // whenComplete gets a null error on success or the failure's Throwable, and both cases go
        // to onRequestDone.
        VPNWiFiFeature.setWiFiClientName(device, clientIndex, clientName).whenComplete((r, e) -> onRequestDone(r, e));
    }

    private void onRequestDone(final Void r, final Throwable e) {
        // The future may complete off the main thread, so the toast and the fragment result are
        // moved to the UI thread.
        requireActivity().runOnUiThread(() -> onSaveResult(e));
    }

    private void onSaveResult(@Nullable final Throwable e) {
        if (e != null) {
            Toast.makeText(requireContext(), R.string.error_network_prompt, Toast.LENGTH_SHORT).show();
        } else {
            Bundle b = new Bundle();
            b.putString("CLIENT_NAME", nameEdit.getText().toString());
            getParentFragmentManager().setFragmentResult("edit_client_name", b);
        }
        // Runs on both paths, so the dialog always closes once the request ends.
        dismiss();
    }
}
