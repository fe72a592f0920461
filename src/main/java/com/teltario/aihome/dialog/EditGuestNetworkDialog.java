package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.teltario.aihome.R;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

public class EditGuestNetworkDialog extends ThemeBaseDialog {
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private String networkIndex;
    private int command;
    private NetworkUtils.GuestNetwork guestNetwork;
    private ViewFlipper flipper;
    private ProgressBar progressBar;
    private TextView statusLabel;
    private EditText nameEdit;
    private TextView nameHint;
    private EditText passwordEdit;
    private TextView passwordHint;
    private Button applyButton;
    private Switch enableSwitch;
    private TextView enableLabel;
    private ViewGroup timeSection;
    private Spinner timeSpinner;
    private ViewGroup customTimeSection;
    private KeyPreImeEditText dayEdit;
    private KeyPreImeEditText hourEdit;
    private KeyPreImeEditText minuteEdit;
    private TextView timeHint;
    private Spinner optionSpinner;

    private boolean guestEnabled = true;
    private boolean timeLimitShown;
    private boolean customTimeSelected;
    private boolean rangesValid = true;
    private boolean[] fieldValid = {true, true, true};
    private boolean nameValid = true;
    private boolean passwordValid = true;

    private boolean timeEntryValid = true;

    private KeyPreImeEditText[] timeEdits;
    private TextWatcher timeWatcher;

    private ASCommit guestNetworkCommit;
    private ASCommit refreshCommit;
    private int[] timeParts = new int[3];

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long v) {

            // The state is moved from 2 to 3 before anything else, so a later updateUI call never
            // handles the same commit twice; the field is cleared afterwards for the same reason.
            if(guestNetworkCommit != null && guestNetworkCommit.state == 2) {
                guestNetworkCommit.state = 3;
                // Only a result of 1 starts the refresh; any other result closes the dialog with
                // an error toast, and the done callback is not called.
                if(guestNetworkCommit.result == 1) {
                    refreshCommit = device.requestGuestWirelessConfigDelayed(5000);
                } else {
                    dismissOrDefer();

                    Toast.makeText(mActivity, R.string.error_message_set_wifi_fail, Toast.LENGTH_LONG).show();

                    Log.d("AiHome", "EditGuestNetworkDialog - mSetGuestNetworkCommit failed!");
                }
                guestNetworkCommit = null;
            }

            // The done callback and the final dismiss happen only after the refresh commit, so the
            // caller sees the updated guest network map.
            if(refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;
                if(doneCallback != null) {
                    doneCallback.onDone();
                }
                dismissOrDefer();
                refreshCommit = null;
            }

            return true;
        }
    };

    /**
     * Dismissing is deferred while the fragment is not resumed; onResume checks dismissPending and
     * closes the dialog then.
     */
    private void dismissOrDefer() {
        if (isResumed()) {
            dismiss();
        } else {
            dismissPending = true;
        }
    }

    /**
     * Returns true when none of the three time fields holds focus.
     */
    private boolean hasNoFocusedTimeField() {
        for (KeyPreImeEditText v : timeEdits) {
            if (v.isFocused()) return false;
        }
        return true;
    }

    /**
     * The sync/LAN-only option needs mesh and both capabilities on the device, and an index
     * containing ".1".
     */
    private boolean isOptionSupported() {
        return device.aiMeshEnabled && device.guestSyncNodeSupported && device.guestLanOnlySupported
                && networkIndex.contains(".1");
    }

    /**
     * Returns false when every field is blank or every parsed value is zero, so a custom limit of
     * 0 can never be applied. As a side effect it fills timeParts, which the apply handler reads.
     */
    private boolean validateTimeFields() {
        boolean allEmpty = true;
        for (KeyPreImeEditText e : timeEdits) {
            if (!e.getText().toString().trim().equals("")) allEmpty = false;
        }
        if (allEmpty) return false;
        boolean bAllZero = true;
        for(int i = 0; i < timeEdits.length; ++i) {
            String strTmp = timeEdits[i].getText().toString().trim();
            try {
                timeParts[i] = Integer.valueOf(strTmp);
            } catch (NumberFormatException nfe) {
                timeParts[i] = 0;
                timeEdits[i].removeTextChangedListener(timeWatcher);
                timeEdits[i].setText("");
                timeEdits[i].append("00");
                timeEdits[i].addTextChangedListener(timeWatcher);
            }
            if(timeParts[i] != 0)
                bAllZero = false;
        }
        return !bAllZero;
    }

    /**
     * Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup and would
     * otherwise be recursed into instead of disabled. Only spinners, check boxes and edit texts
     * are toggled, so the enable switch stays usable.
     */
    private void setChildrenEnabled(ViewGroup vg, boolean b) {
        for(int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if(child instanceof Spinner) {
                child.setEnabled(b);
            } else if(child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, b);
            } else if(child instanceof CheckBox || child instanceof EditText) {
                child.setEnabled(b);
            }
        }
    }

    public static EditGuestNetworkDialog newInstance(String networkIndex, int command) {
        EditGuestNetworkDialog d = new EditGuestNetworkDialog();

        Bundle args = new Bundle();
        args.putString("edit_guest_network_index", networkIndex);
        args.putInt("guest_network_command", command);
        d.setArguments(args);

        return d;
    }

    public interface Callback {
        public void onDone();
    }

    private Callback doneCallback;
    private boolean dismissPending;
    public void setDoneCallback(Callback callback) {
        doneCallback = callback;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        networkIndex = getArguments().getString("edit_guest_network_index");
        command = getArguments().getInt("guest_network_command");

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        // This is null when the index is not in the device map. The view then shows an error
        // title, and apply just dismisses.
        guestNetwork = device.getGuestNetworkMap().get(networkIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View dialogView = inflater.inflate(R.layout.dialog_edit_guest_network, container, false);

        // Not cancelable, so the only ways out are the cancel button or a finished commit.
        this.setCancelable(false);

        TextView titleLabel = dialogView.findViewById(R.id.guest_network_name_label);

        // Every field and listener below is set up only when a matching guest network exists.
        if(guestNetwork != null) {

            titleLabel.setText(guestNetwork.ssid);

            flipper = dialogView.findViewById(R.id.frame);
            progressBar = dialogView.findViewById(R.id.progress);
            statusLabel = dialogView.findViewById(R.id.status_label);

            // The enable switch appears only for command 1, and it starts checked.
            if(command == 1) {
                enableLabel = dialogView.findViewById(R.id.enable_label);
                enableLabel.setVisibility(View.VISIBLE);
                enableSwitch = dialogView.findViewById(R.id.enable_switch);
                enableSwitch.setVisibility(View.VISIBLE);

                enableSwitch.setChecked(guestEnabled);
                enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        guestEnabled = isChecked;

                        ViewGroup grp = (ViewGroup) enableSwitch.getParent();
                        setChildrenEnabled(grp, guestEnabled);

                        // When the network is being switched off, apply is always allowed,
                        // whatever the state of the fields, so disabling never depends on valid
                        // input.
                        if(guestEnabled) {
                            applyButton.setEnabled(nameValid && passwordValid && timeEntryValid);
                        } else {
                            applyButton.setEnabled(true);
                        }
                    }
                });
            }

            passwordHint = dialogView.findViewById(R.id.password_hint);

            nameEdit = dialogView.findViewById(R.id.name_input);
            nameEdit.setText(guestNetwork.ssid);
            // The SSID is limited to 32 characters and the value below to 64.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            nameEdit.addTextChangedListener(new TextWatcher() {

                // This watcher checks the nameEdit text against device.ssidRule and drives
                // passwordHint and passwordValid.
                @Override
                public void afterTextChanged(Editable arg0) {
                    String input = arg0.toString();
                    String hint = PwdUtil.getPasswordHint(requireContext(), input, device.ssidRule);

                    if(!hint.isEmpty()) {
                        passwordHint.setVisibility(View.VISIBLE);
                        passwordHint.setText(hint);
                        passwordValid = false;
                    } else {
                        passwordHint.setVisibility(View.GONE);
                        passwordValid = true;
                    }

                    applyButton.setEnabled(timeEntryValid && passwordValid && nameValid);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            });

            nameHint = dialogView.findViewById(R.id.name_hint);

            passwordEdit = dialogView.findViewById(R.id.password_input);
            // When the stored subnetMask is empty, a generated value is filled in, so the field
            // never starts blank.
            if(guestNetwork.subnetMask.equals(""))
                passwordEdit.setText(NetworkUtils.generatePassword());
            else
                passwordEdit.setText(guestNetwork.subnetMask);
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                // This watcher checks the passwordEdit text for strength and drives nameHint and
                // nameValid. An empty value is always invalid.
                @Override
                public void afterTextChanged(Editable editable) {
                    String pwdStr = editable.toString();
                    String tempStr = PwdUtil.getPasswordStrengthMessage(getContext(), pwdStr, device.username, false);
                    String hint = "";

                    if(pwdStr.equals("")) {
                        nameHint.setText(R.string.strengthpassword);
                        nameValid = false;
                    } else if (!tempStr.isEmpty()) {
                        // Strips the "[Name]" placeholder, with or without its trailing space,
                        // from the strength message.
                        hint = tempStr.replace("[Name] ", "").replace("[Name]", "");
                        nameHint.setText(hint);
                        nameValid = false;
                    } else {
                        nameHint.setText("");
                        nameValid = true;
                    }
                    updateNameError();
                    applyButton.setEnabled(nameValid && passwordValid && timeEntryValid);
                }
            });

            timeSection = dialogView.findViewById(R.id.time_section);
            timeLimitShown = true;
            timeSection.setVisibility(View.VISIBLE);
            customTimeSection = dialogView.findViewById(R.id.custom_time_section);


            timeSpinner = dialogView.findViewById(R.id.time_spinner);



            String[] spinnerTitles = new String[]{
                    "3 " + getString(R.string.string_hours),
                    "2 " + getString(R.string.string_hours),
                    "1 " + getString(R.string.string_hour),
                    "30 " + getString(R.string.string_minutes),
                    getString(R.string.parental_control_no_time_limit),
                    getString(R.string.use_custom)
            };

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.guestnetwork_spinner_item, spinnerTitles);
            spinnerAdapter.setDropDownViewResource(R.layout.guestnetwork_spinner_dropdown_item);
            timeSpinner.setAdapter(spinnerAdapter);
            timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, final int pos, final long id) {

                    // Position 5 is the "use custom" entry. It shows the day/hour/minute fields,
                    // focuses the day field and opens the keyboard.
                    if(pos == 5) {
                        customTimeSelected = true;
                        customTimeSection.setVisibility(View.VISIBLE);
                        dayEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(dayEdit, 1);

                        timeEntryValid = rangesValid && validateTimeFields();

                    } else {
                        customTimeSelected = false;
                        customTimeSection.setVisibility(View.GONE);
                        // Any preset needs no field validation, so the time entry counts as valid.
                        timeEntryValid = true;
                    }
                    applyButton.setEnabled(nameValid && passwordValid && timeEntryValid);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {

                }

            });


            dayEdit = dialogView.findViewById(R.id.days);
            hourEdit = dialogView.findViewById(R.id.hours);
            minuteEdit = dialogView.findViewById(R.id.mins);

            timeEdits = new KeyPreImeEditText[3];
            timeEdits[0] = dayEdit;
            timeEdits[1] = hourEdit;
            timeEdits[2] = minuteEdit;

            timeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                    String inputString = arg0.toString().trim();
                    int inputInt = -1;
                    try {
                        inputInt = Integer.valueOf(inputString);
                    } catch (NumberFormatException nfe) {
                    }

                    // Text that cannot be parsed, including an empty field, leaves inputInt at -1.
                    // That marks the time entry invalid without touching the per-field flags.
                    if(inputInt == -1) {
                        timeEntryValid = false;
                    } else {

                        // Works out which field fired by comparing the edited text with each
                        // field's text. Anything that is neither day nor hour is treated as
                        // minutes.
                        if (dayEdit.getText().hashCode() == arg0.hashCode()) {

                            if (inputInt > 30) {
                                fieldValid[0] = false;
                            } else {
                                fieldValid[0] = true;
                            }
                            // A second digit moves focus day → hour → minute. The length filter
                            // caps each field at two digits, so 99 can be typed but is flagged by
                            // the range check.
                            if (inputString.length() == 2) {
                                hourEdit.requestFocus();
                            }
                        } else if(hourEdit.getText().hashCode() == arg0.hashCode()) {
                            if (inputInt > 23) {
                                fieldValid[1] = false;
                            } else {
                                fieldValid[1] = true;
                            }
                            if (inputString.length() == 2) {
                                minuteEdit.requestFocus();
                            }
                        } else {
                            if (inputInt > 59) {
                                fieldValid[2] = false;
                            } else {
                                fieldValid[2] = true;
                            }
                        }

                        rangesValid = true;
                        for (int i = 0; i < fieldValid.length; i++) {
                            if (!fieldValid[i]) {
                                rangesValid = false;
                            }
                        }
                    }

                    applyButton.setEnabled(nameValid && passwordValid && rangesValid);
                    timeHint.setVisibility(rangesValid ? View.GONE : View.VISIBLE);
                }
            };
            // Done on the keyboard validates the whole time entry. Returning false keeps the
            // default IME handling.
            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        timeEntryValid = rangesValid && validateTimeFields();
                        refreshTimeState();
                    }
                    return false;
                }
            };
            // Validation runs only once focus has left all three time fields, not while moving
            // between them, and not while the guest network is switched off.
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!guestEnabled || !hasNoFocusedTimeField()) {
                        return;
                    }
                    timeEntryValid = rangesValid && validateTimeFields();
                    refreshTimeState();
                }
            };


            for(KeyPreImeEditText edit : timeEdits) {
                edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                edit.addTextChangedListener(timeWatcher);
                edit.setOnEditorActionListener(onEditorActionListener);
                edit.setOnFocusChangeListener(onFocusChangeListener);
                edit.setBackKeyCallback(new MyBackKeyCallback());
            }

            timeHint = dialogView.findViewById(R.id.time_hint);

            String timeTitle = getString(R.string.string_time_format_title);
            String timeInfo = getString(R.string.string_time_format_info);
            String days     = getString(R.string.time_format_days);
            String hours    = getString(R.string.time_format_hours);
            String mins     = getString(R.string.time_format_minutes);
            timeHint.setText(timeTitle + "\n" + timeInfo + " : "
                    + days + "(0~30) / " + hours + "(0~23) / " + mins + "(0~59)");

        } else {
            titleLabel.setText(R.string.error_guestnetwork_configuration);
        }

        if(isOptionSupported()) {
            dialogView.findViewById(R.id.option_section).setVisibility(View.VISIBLE);
            optionSpinner = dialogView.findViewById(R.id.option_spinner);
            optionSpinner.setVisibility(View.VISIBLE);

            String[] spinnerTitles = new String[]{
                    getString(R.string.guest_sync_node),
                    getString(R.string.guest_lan_only)
            };

            ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.guestnetwork_spinner_item, spinnerTitles);
            optionAdapter.setDropDownViewResource(R.layout.guestnetwork_spinner_dropdown_item);
            optionSpinner.setAdapter(optionAdapter);

            if(command == 1 && guestNetwork != null) {
                String syncToNode = guestNetwork.syncToNode;
                if(syncToNode != null) {
                    // A syncToNode of "1" selects the second option; any other value selects the
                    // first.
                    int position = syncToNode.equals("1") ? 1 : 0;
                    optionSpinner.setSelection(position);
                }
            }
        }


        Button cancelButton = dialogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        applyButton = dialogView.findViewById(R.id.ok);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (guestNetwork == null) {
                    dismiss();

                } else if(flipper.getDisplayedChild() == 1) {
                    NetworkUtils.GuestNetwork configuration = new NetworkUtils.GuestNetwork();
                    configuration.index = guestNetwork.index;
                    configuration.isEnabled = guestEnabled;
                    configuration.ssid = guestNetwork.ssid;
                    configuration.subnetMask = guestNetwork.subnetMask;
                    // The auth mode comes only from the index prefix. Crypto and WEP mode are
                    // fixed for both cases.
                    if(networkIndex.startsWith(ASDevice.BAND_TYPE_6G)) {
                        configuration.authMode = "sae";
                    } else {
                        configuration.authMode = "pskpsk2";
                    }
                    configuration.gateway = "aes";
                    configuration.dns = "off";
                    configuration.expire = guestNetwork.expire;
                    configuration.durationSeconds = guestNetwork.durationSeconds;

                    // With the network disabled, the stored ssid, subnetMask and time values are
                    // sent unchanged. Only enabled is taken from the switch.
                    if (guestEnabled) {
                        configuration.ssid = nameEdit.getText().toString();
                        configuration.subnetMask = passwordEdit.getText().toString();
                        String optionString = "0";
                        String allowTimeString = "0";
                        if(isOptionSupported()) {
                            // Position 0 maps to "0" and position 1 to "1", matching how
                            // syncToNode is read back when the dialog opens.
                            optionString = (optionSpinner.getSelectedItemPosition() == 0) ? "0" : "1";
                            configuration.syncToNode = optionString;
                        }
                        if(timeLimitShown) {
                            if (customTimeSelected) {
                                // The custom limit is converted to seconds. For example, 1 day 2 h
                                // 30 min gives 86400 + 7200 + 1800 = 95400. The largest accepted
                                // entry, 30 d 23 h 59 min, gives 2678340, which fits in an int.
                                allowTimeString = String.valueOf(
                                        timeParts[0] * 24 * 60 * 60
                                                + timeParts[1] * 60 * 60
                                                + timeParts[2] * 60
                                );
                            } else {
                                int spinnerIndex = timeSpinner.getSelectedItemPosition();
                                // The cases follow the order of spinnerTitles: 3 h = 10800 s, 2 h
                                // = 7200, 1 h = 3600, 30 min = 1800. Position 4 is "no time limit"
                                // and sends "0".
                                switch (spinnerIndex) {
                                    case 0:
                                        allowTimeString = "10800";
                                        break;
                                    case 1:
                                        allowTimeString = "7200";
                                        break;
                                    case 2:
                                        allowTimeString = "3600";
                                        break;
                                    case 3:
                                        allowTimeString = "1800";
                                        break;
                                    case 4:
                                        // keeps "0"
                                        break;
                                    default:
                                        allowTimeString = "10800";
                                }
                            }

                            Log.d(".GN", "allowTimeString : " + allowTimeString);
                            configuration.expire = allowTimeString;
                            configuration.durationSeconds = allowTimeString;
                        } else {
                            // without the time limit section, keep the network's current allow time
                            configuration.expire = guestNetwork.durationSeconds;
                        }
                    }

                    // Apply and cancel stay disabled from here on. The dialog closes only through
                    // the engine callback.
                    guestNetworkCommit = device.applyGuestNetwork(configuration);
                    progressBar.setVisibility(View.VISIBLE);
                    applyButton.setEnabled(false);
                    statusLabel.setAlpha(0.2f);
                    cancelButton.setEnabled(false);
                } else {
                    flipper.setInAnimation(getActivity(), R.anim.popup_show);
                    flipper.setOutAnimation(getActivity(), R.anim.popdown_hide);
                    flipper.showNext();
                }
            }
        });
        return dialogView;
    }

    /**
     * Engine callbacks are not delivered while paused; dismissOrDefer and onResume cover a commit
     * that finishes in that window.
     */
    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
        if (dismissPending) {
            dismiss();
        }
    }

    /**
     * The back key can close the keyboard without a focus change, so the time fields are validated
     * here too.
     */
    private class MyBackKeyCallback implements KeyPreImeEditText.BackKeyPressedCallback {

        @Override
        public void onBackKeyPressed() {
            timeEntryValid = rangesValid && validateTimeFields();
            refreshTimeState();
        }
    }

    private void updateNameError() {
        nameHint.setVisibility(nameValid ? View.GONE : View.VISIBLE);
        nameHint.setSelected(!nameValid);
    }

    /**
     * Shows the time hint and recomputes apply from the three validity flags.
     */
    private void refreshTimeState() {
        timeHint.setVisibility(timeEntryValid ? View.GONE : View.VISIBLE);
        applyButton.setEnabled(nameValid && passwordValid && timeEntryValid);
    }
}
