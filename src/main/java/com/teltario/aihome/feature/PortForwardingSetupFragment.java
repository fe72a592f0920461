/*
 * Edits one port forwarding rule of the current device, or creates a new one, and sends it through
 * the engine. onCreate reads the rule index, the client name and IP, and the alert state from the
 * arguments. onViewCreated builds the five text inputs and the protocol dropdown, then fills them
 * from a client or from an existing rule. One shared TextWatcher flags bad input as it is typed.
 * Together with the protocol listener, it enables the send item only when something changed and
 * the required fields are valid. Sending runs validateInputs and then submitUpdate, after which
 * engineCallback walks three commits in turn (apply, restart service, reload rules) before popping
 * back to the rule list.
 */
package com.teltario.aihome.feature;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.PortForwardingUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortForwardingSetupFragment extends ToolbarFragment {

    /**
     * Position of the chosen protocol in the dropdown. It starts at 0 to match the first entry
     * that initProtocolSpinner shows, and it is sent as "protocol".
     */
    private int protocolIndex = 0;
    /**
     * Index into currentDevice.portForwardings of the rule being edited. -1 means a new rule, and
     * loadRuleIntoInputs also falls back to -1 when the rule can't be read.
     */
    private int ruleIndex;

    private TextInputLayout serviceNameLayout;
    private TextInputLayout sourceTargetLayout;
    private TextInputLayout portRangeLayout;
    private TextInputLayout localIpLayout;
    private TextInputLayout localPortLayout;

    private AutoCompleteTextView protocolView;

    private TextView alertTextView;

    /**
     * Opened by submitUpdate and dismissed by engineCallback, either when the apply fails or when
     * the reload finishes.
     */
    private CommonProgressDialog2 progressDialog13;

    /**
     * The three commits form a chain: each is created when the one before it reaches state 2 in
     * engineCallback, and each is set back to null once handled.
     */
    private ASCommit mApplyCommit;
    private ASCommit mRestartServiceCommit;
    private ASCommit mGetPortForwardingcommit;

    /**
     * Rule loaded for editing. It stays null for a new rule, and that null is how submitUpdate
     * chooses index -1.
     */
    private ASPortForwarding portForwardingRule;

    private String clientName;
    private String clientIp;
    /**
     * A value of 1 marks the port range as clashing with reserved ports when the view is created;
     * -1, the argument default, means no alert.
     */
    private int alertState;

    private void initLocalIpLayout(View view) {
        localIpLayout = view.findViewById(R.id.local_ip_layout);
        localIpLayout.setErrorEnabled(true);
        if (localIpLayout.getEditText() != null){
            // The shared watcher tells the fields apart itself, so every input registers the same
            // instance.
            localIpLayout.getEditText().addTextChangedListener(textWatcher);
        }
    }

    private void initLocalPortLayout(View view) {
        localPortLayout = view.findViewById(R.id.local_port_layout);
        localPortLayout.setHelperTextEnabled(true);

        String localPortHelperText = "* " + getString(R.string.assigned_ip_help_string);
        localPortLayout.setHelperText(localPortHelperText);
        localPortLayout.setErrorEnabled(true);
        if (localPortLayout.getEditText() != null){
            localPortLayout.getEditText().addTextChangedListener(textWatcher);
        }
    }

    private void initProtocolSpinner(View view) {
        protocolView = view.findViewById(R.id.set_protocol_spinner);

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(activity, R.array.set_protocol_entries, android.R.layout.simple_spinner_dropdown_item);

        protocolView.setAdapter(arrayAdapter);
        // Passing false for filter shows the first entry without filtering or opening the list,
        // which matches protocolIndex's starting value of 0.
        protocolView.setText(protocolView.getAdapter().getItem(0).toString(), false);
        protocolView.setOnItemClickListener((parent, view1, position, id) -> {
            onProtocolSelected(parent, view1, position, id);
        });
    }

    private void initSourceTargetLayout(View view) {
        sourceTargetLayout = view.findViewById(R.id.source_target_layout);
        sourceTargetLayout.setHelperTextEnabled(true);
        String sourceHelperText = "* " + getString(R.string.assigned_ip_help_string) + "\n" + getString(R.string.help_string_of_business_name);
        sourceTargetLayout.setHelperText(sourceHelperText);
        sourceTargetLayout.setErrorEnabled(true);
        if (sourceTargetLayout.getEditText() != null){
            sourceTargetLayout.getEditText().addTextChangedListener(textWatcher);
        }
    }

    private void initServiceNameLayout(View view) {
        serviceNameLayout = view.findViewById(R.id.service_name_layout);
        serviceNameLayout.setHelperTextEnabled(true);
        String serviceNameHelperText = "* " + getString(R.string.assigned_ip_help_string);
        serviceNameLayout.setHelperText(serviceNameHelperText);
        serviceNameLayout.setErrorEnabled(true);
        if (serviceNameLayout.getEditText() != null){
            serviceNameLayout.getEditText().addTextChangedListener(textWatcher);
        }
    }

    private void initHintText(View view) {
        // Builds the reserved-port tip: a first line in the theme's textColorHintLight, then the
        // device's reservedPorts. Its visibility is changed only by validateInputs and
        // showPortRangeError.
        alertTextView = view.findViewById(R.id.port_range_tip);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        String readServerStr = getString(R.string.port_forwarding_scenario_info);

        int color = ThemeUtil.getThemeColor(activity, R.attr.textColorHintLight);

        SpannableString redSpannable = new SpannableString(readServerStr);
        redSpannable.setSpan(new ForegroundColorSpan(color), 0, redSpannable.length(), 0);
        builder.append(redSpannable);

        builder.append("\n");

        // The reserved ports text is appended unstyled below the coloured heading line.
        builder.append(AiHomeEngine.getInstance().currentDevice.reservedPorts);

        alertTextView.setText(builder);
        alertTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        float spacingMult = 1.3f;
        alertTextView.setLineSpacing(0, spacingMult);
    }

    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // Runs on each engine update and advances the commit chain. State 2 is the value each
        // stage waits for, and setting it to 3 first keeps the same commit from being handled
        // again on a later call.
        @Override
        public boolean updateUI(long arg0) {
            if (mApplyCommit != null && mApplyCommit.state == 2) {
                mApplyCommit.state = 3;

                // Only a result of 1 moves on to restarting the service. Any other result shows
                // modify_failed, closes the progress dialog and leaves the user on the form to try
                // again.
                if(mApplyCommit.result == 1) {
                    mRestartServiceCommit = AiHomeEngine.getInstance().currentDevice.restartService((JSONObject) null);
                }
                else {
                    ASLog.debug("AiHome", PortForwardingSetupFragment.class.getName() + " - Set port forwarding failed");
                    Toast.makeText(activity, R.string.modify_failed, Toast.LENGTH_SHORT).show();

                    if (progressDialog13 != null) {
                        progressDialog13.dismiss();
                    }
                }

                mApplyCommit = null;
            }

            // The three checks run in order within one call, so a commit started above can be
            // acted on in this same call if its state is already 2.
            if (mRestartServiceCommit != null && mRestartServiceCommit.state == 2) {
                mRestartServiceCommit.state = 3;

                // A restart failure is only logged; the rules are reloaded regardless.
                if(mRestartServiceCommit.result != 1) {
                    Log.d("AiHome", PortForwardingSetupFragment.class.getName() + " - mRestartServiceCommit failed!");
                }

                // Reloads the device's rule list so the list screen reflects the saved change.
                mGetPortForwardingcommit = AiHomeEngine.getInstance().currentDevice.getPortForwarding();

                mRestartServiceCommit = null;
            }

            if (mGetPortForwardingcommit != null && mGetPortForwardingcommit.state == 2) {
                mGetPortForwardingcommit.state = 3;

                if (progressDialog13 != null) {
                    progressDialog13.dismiss();
                }

                // A reload failure is only logged; the screen still closes.
                if(mGetPortForwardingcommit.result != 1) {
                    Log.d("AiHome", PortForwardingSetupFragment.class.getName() + " - mGetPortForwardingcommit failed!");
                }

                finish();

                mGetPortForwardingcommit = null;
            }

            return true;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Trimmed so surrounding spaces don't make a value invalid. An empty field clears its
            // error here, and isInputValid handles required fields instead.
            String text = s.toString().trim();

            // The edited field is found by comparing its Editable with the one passed in
            if(serviceNameLayout.getEditText() != null && serviceNameLayout.getEditText().getText().hashCode() == s.hashCode()){
                // Flags the field only when it is non-empty and invalid. For example, "Web<1>"
                // fails isValidCharacters and shows the service-name error.
                if(!text.isEmpty() ? !isValidCharacters(text) : false) {
                    serviceNameLayout.setError(getString(R.string.utility_check_service_name_error_message));
                    serviceNameLayout.setErrorIconDrawable(R.drawable.ic_warning);
                }
                else {
                    serviceNameLayout.setError(null);
                    serviceNameLayout.setErrorIconDrawable(null);
                }
            } else if(sourceTargetLayout.getEditText() != null && sourceTargetLayout.getEditText().getText().hashCode() == s.hashCode()){
                if(!text.isEmpty() ? !ASStringTool.isValidIpAddress(text) : false) {
                    sourceTargetLayout.setError(getString(R.string.utility_check_ip_error_message));
                    sourceTargetLayout.setErrorIconDrawable(R.drawable.ic_warning);
                }
                else {
                    sourceTargetLayout.setError(null);
                    sourceTargetLayout.setErrorIconDrawable(null);
                }
            } else if(localIpLayout.getEditText() != null && localIpLayout.getEditText().getText().hashCode() == s.hashCode()){
                if(!text.isEmpty() ? !ASStringTool.isValidIpAddress(text) : false) {
                    localIpLayout.setError(getString(R.string.utility_check_ip_error_message));
                    localIpLayout.setErrorIconDrawable(R.drawable.ic_warning);
                }
                else {
                    localIpLayout.setError(null);
                    localIpLayout.setErrorIconDrawable(null);
                }
            } else if(localPortLayout.getEditText() != null && localPortLayout.getEditText().getText().hashCode() == s.hashCode()){
                if(!text.isEmpty() ? !ASStringTool.isValidPort(text) : false) {
                    localPortLayout.setError(getString(R.string.utility_check_port_range_error_message));
                    localPortLayout.setErrorIconDrawable(R.drawable.ic_warning);
                }
                else {
                    localPortLayout.setError(null);
                    localPortLayout.setErrorIconDrawable(null);
                }
            } else if(portRangeLayout.getEditText() != null && portRangeLayout.getEditText().getText().hashCode() == s.hashCode() && portRangeLayout.getError() != null) {
                portRangeLayout.setError(null);
                portRangeLayout.setErrorIconDrawable(null);
            }

            // Every edit re-evaluates whether the send item is enabled.
            prepareOptionsMenu();
        }
    };

    /**
     * Decides whether the send item is enabled. The port range must be non-empty (an absent edit
     * text counts as filled), and the local IP must be non-empty and a valid address. The other
     * fields are checked only on send. Example: port range "80" with local IP "" gives false.
     */
    private boolean isInputValid() {

        boolean ruleState = false;

        if(portRangeLayout.getEditText() == null || !portRangeLayout.getEditText().getText().toString().trim().isEmpty()) {
            ruleState = true;
        }

        if(localIpLayout.getEditText() != null) {
            String localIp = localIpLayout.getEditText().getText().toString().trim();

            if(localIp.isEmpty() || !ASStringTool.isValidIpAddress(localIp)) {
                ruleState = false;

                return ruleState;
            }
        }

        return ruleState;
    }

    private boolean hasChanges() {
        // A new rule always counts as changed.
        if(ruleIndex == -1) {
            return true;
        }

        boolean profileState = false;

        // Each field's raw, untrimmed text is compared with the stored value, so adding only a
        // trailing space still counts as a change.
        if(serviceNameLayout.getEditText() != null && !serviceNameLayout.getEditText().getText().toString().equals(portForwardingRule.serviceName)) {
            profileState = true;
        }

        if(sourceTargetLayout.getEditText() != null && !sourceTargetLayout.getEditText().getText().toString().equals(portForwardingRule.sourceTarget)) {
            profileState = true;
        }

        if(localIpLayout.getEditText() != null && !localIpLayout.getEditText().getText().toString().equals(portForwardingRule.localIp)) {
            profileState = true;
        }

        if(portRangeLayout.getEditText() != null && !portRangeLayout.getEditText().getText().toString().equals(portForwardingRule.portRange)) {
            profileState = true;
        }

        if(localPortLayout.getEditText() != null && !localPortLayout.getEditText().getText().toString().equals(portForwardingRule.localPort)) {
            profileState = true;
        }

        // The stored protocol is a numeric string; an empty one is read as 0, the first dropdown
        // entry.
        int protoID = 0;

        if(portForwardingRule.protocol.length() > 0) {
            protoID = Integer.parseInt(portForwardingRule.protocol);
        }

        if(protocolIndex != protoID) {
            profileState = true;
        }

        return profileState;
    }

    private boolean isValidCharacters(String filename){
        // Accepts only printable ASCII from space to tilde, excluding <, >, % and the single
        // quote. The * also lets an empty string match. For example, "Web Server 1" passes and
        // "50%" fails.
        String regExp = "^[ -~&&[^<>%']]*$";
        return Pattern.compile(regExp).matcher(filename).matches();
    }

    private void onProtocolSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("k99", "User select protocol : " + parent.getItemAtPosition(position).toString());
        Log.d("k99", "User select id : " + id);
        Log.d("k99", "User select position : " + position);

        // ArrayAdapter reports each item's position as its id, so this stores the dropdown
        // position.
        protocolIndex = (int)id;

        prepareOptionsMenu();
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        // Only the send item is handled. validateInputs has already focused the first bad field
        // before the toast is shown. The method returns false in every case.
        int id = menuItem.getItemId();

        if (id == R.id.menu_item_send) {
            hideKeyboard();

            if (validateInputs()) {
                submitUpdate();
            } else {
                Toast.makeText(activity, R.string.invalid_input_fix_and_retry, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        return false;
    }

    //region Factory

    public static PortForwardingSetupFragment newInstanceByRule(int ruleIndex) {
        // Opens an existing rule for editing. onCreate then defaults the client fields to empty
        // and the alert to -1.
        PortForwardingSetupFragment fragment = new PortForwardingSetupFragment();

        Bundle args = new Bundle();
        args.putInt("rule_index", ruleIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstanceByRule plus an alert state; a value of 1 opens with the reserved-port
     * error already shown on the port range.
     */
    public static PortForwardingSetupFragment newInstanceWithAlert(int ruleIndex, int alertType) {
        PortForwardingSetupFragment fragment = new PortForwardingSetupFragment();

        Bundle args = new Bundle();
        args.putInt("rule_index", ruleIndex);
        args.putInt("alert_state", alertType);
        fragment.setArguments(args);

        return fragment;
    }

    public static PortForwardingSetupFragment newInstanceForClient(String clientName, String clientIp) {
        // Starts a new rule, since there is no rule_index and onCreate reads -1, with the service
        // name and local IP prefilled from a client.
        PortForwardingSetupFragment fragment = new PortForwardingSetupFragment();

        Bundle args = new Bundle();
        args.putString("client_name", clientName);
        args.putString("client_ip", clientIp);
        fragment.setArguments(args);

        return fragment;
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.port_forwarding_setup_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // These defaults make each factory's missing keys mean no rule, no client and no
            // alert.
            ruleIndex = getArguments().getInt("rule_index", -1);
            clientName = getArguments().getString("client_name", "");
            clientIp = getArguments().getString("client_ip", "");
            alertState = getArguments().getInt("alert_state", -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The callback is registered only while resumed, so a paused fragment receives no updates.
        // The commit fields are kept, so handling continues on the next updateUI after onResume.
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

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);

            toolbar.inflateMenu(R.menu.feature_menu);

            toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

            toolbar.setTitle(R.string.port_forwarding_settings);
        }

        // All inputs must exist before any setText below runs. Each setText fires the shared
        // watcher, which calls prepareOptionsMenu and reads every layout. The spinner must also be
        // ready before loadRuleIntoInputs uses its adapter.
        initServiceNameLayout(view);
        initSourceTargetLayout(view);
        initPortRangeLayout(view);
        initLocalIpLayout(view);
        initLocalPortLayout(view);
        initProtocolSpinner(view);

        initHintText(view);

        if(!clientIp.isEmpty() || !clientName.isEmpty()){
            fillClientInfo();
        }

        // Rule values load after client values, so an existing rule's fields win when both are
        // given.
        if (ruleIndex != -1) {
            loadRuleIntoInputs();

            toolbar.setTitle(R.string.modify);
        }

        // Applied after loading, because setting the port range text runs the watcher, which would
        // clear an error set earlier.
        if(alertState != -1) {
            showPortRangeError(alertState);
        }

        prepareOptionsMenu();
    }

    private void initPortRangeLayout(View view) {
        portRangeLayout = view.findViewById(R.id.port_range_layout);
        // The four format tips become the helper text, one per line. showPortRangeError and
        // validateInputs hide this helper while the reserved-port tip is shown.
        String portRangeCheckTips_1 = getString(R.string.port_forwarding_port_single);
        String portRangeCheckTips_2 = getString(R.string.port_forwarding_port_single_range);
        String portRangeCheckTips_3 = getString(R.string.port_forwarding_port_multiple);
        String portRangeCheckTips_4 = getString(R.string.port_forwarding_port_multiple_range);
        String portRangeHelperText = portRangeCheckTips_1 + "\n" + portRangeCheckTips_2 + "\n" + portRangeCheckTips_3 + "\n" + portRangeCheckTips_4;
        portRangeLayout.setHelperTextEnabled(true);
        portRangeLayout.setHelperText(portRangeHelperText);
        portRangeLayout.setErrorEnabled(true);
        if (portRangeLayout.getEditText() != null){
            portRangeLayout.getEditText().addTextChangedListener(textWatcher);
        }
    }

    private void finish() {
        // Pops back to the back-stack entry named "FeaturePortForwardingFragment"; with flag 0,
        // that entry itself stays on top.
        activity.getSupportFragmentManager().popBackStack("FeaturePortForwardingFragment", 0);
    }

    private void prepareOptionsMenu() {
        // Does nothing until the toolbar and its send item exist. That matters because the watcher
        // can fire during setup.
        if (toolbar != null) {
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_item_send);

            if (menuItem != null) {
                menuItem.setEnabled(hasChanges() && isInputValid());
            }
        }
    }

    private void showPortRangeError(int ruleState) {
        // Only state 1 is handled. It shows the reserved-port error, focuses the port range, and
        // swaps its helper text for the reserved-port tip.
        if(ruleState == 1 && portRangeLayout.getEditText() != null) {
            portRangeLayout.setError(getString(R.string.external_port_rule_error_04));
            portRangeLayout.setErrorIconDrawable(R.drawable.ic_warning);
            portRangeLayout.requestFocus();

            portRangeLayout.setHelperTextEnabled(false);
            alertTextView.setVisibility(View.VISIBLE);
        }
    }

    private void fillClientInfo() {
        // Fills only the non-empty client values and leaves the other inputs blank.
        if (serviceNameLayout.getEditText() != null && !clientName.isEmpty()){
            serviceNameLayout.getEditText().setText(clientName);
        }

        if (localIpLayout.getEditText() != null && !clientIp.isEmpty()){
            localIpLayout.getEditText().setText(clientIp);
        }
    }

    private void loadRuleIntoInputs() {
        // Any failure, such as an index out of range or a non-numeric protocol, switches the form
        // to new-rule mode with portForwardingRule null and ruleIndex -1.
        try {
            // Assigned before any setText, so the watcher's hasChanges call has a rule to compare
            // against.
            portForwardingRule = (ASPortForwarding) AiHomeEngine.getInstance().currentDevice.portForwardings.get(ruleIndex);

            if(serviceNameLayout.getEditText() != null) {
                serviceNameLayout.getEditText().setText(portForwardingRule.serviceName);
            }

            if(sourceTargetLayout.getEditText() != null) {
                sourceTargetLayout.getEditText().setText(portForwardingRule.sourceTarget);
            }

            if(localIpLayout.getEditText() != null) {
                localIpLayout.getEditText().setText(portForwardingRule.localIp);
            }

            if(portRangeLayout.getEditText() != null) {
                portRangeLayout.getEditText().setText(portForwardingRule.portRange);
            }

            if(localPortLayout.getEditText() != null) {
                localPortLayout.getEditText().setText(portForwardingRule.localPort);
            }

            protocolIndex = 0;

            if(portForwardingRule.protocol.length() > 0) {
                protocolIndex = Integer.parseInt(portForwardingRule.protocol);
            }
            // The protocol string maps straight to a dropdown position; for example, "1" shows the
            // second entry.
            protocolView.setText(protocolView.getAdapter().getItem(protocolIndex).toString(), false);
        } catch (Exception e) {
            portForwardingRule = null;
            ruleIndex = -1;
            Log.d("AiHome", PortForwardingSetupFragment.class.getName() + " - updateInputFieldByCurrentRule exception.", e);
        }
    }

    private boolean validateInputs() {
        // Checks run in form order and stop at the first bad field, which gets focus: service
        // name, source target, port range format, reserved-port clash, then local port. An empty
        // service name, source or local port is allowed, but the port range is always checked.
        // Only port range failures set an error here; the others rely on the watcher's live error.
        boolean portRangeCheck = true;

        if(serviceNameLayout.getEditText() != null) {
            String serviceName = serviceNameLayout.getEditText().getText().toString().trim();
            if (!serviceName.isEmpty()) {
                portRangeCheck = isValidCharacters(serviceName);
                if (!portRangeCheck) {
                    serviceNameLayout.requestFocus();
                    return portRangeCheck;
                }
            }
        }

        if(sourceTargetLayout.getEditText() != null) {
            String sourceValue = sourceTargetLayout.getEditText().getText().toString().trim();
            if (!sourceValue.isEmpty()) {
                portRangeCheck = ASStringTool.isValidIpAddress(sourceValue);
                if (!portRangeCheck) {
                    sourceTargetLayout.requestFocus();
                    return portRangeCheck;
                }
            }
        }

        if(portRangeLayout.getEditText() != null) {
            String portRange = portRangeLayout.getEditText().getText().toString().trim();
            int Port_RangeCheckErrorID = getPortRangeErrorId(portRange);
            if (Port_RangeCheckErrorID != -1) {
                portRangeLayout.setError(getString(Port_RangeCheckErrorID));
                portRangeLayout.setErrorIconDrawable(R.drawable.ic_warning);
                portRangeLayout.requestFocus();
                return false;
            } else { // check blocking rule
                // The reserved-port check runs only when the device lists reserved ports. Passing
                // it restores the helper text and hides the tip.
                if (!AiHomeEngine.getInstance().currentDevice.reservedPorts.isEmpty()
                        && PortForwardingUtils.isPortRangeReserved(portRange, AiHomeEngine.getInstance().currentDevice.reservedPorts)){
                    portRangeLayout.setError(getString(R.string.external_port_rule_error_04));
                    portRangeLayout.setErrorIconDrawable(R.drawable.ic_warning);
                    portRangeLayout.requestFocus();

                    portRangeLayout.setHelperTextEnabled(false);
                    alertTextView.setVisibility(View.VISIBLE);

                    return false;
                } else {
                    portRangeLayout.setHelperTextEnabled(true);
                    alertTextView.setVisibility(View.GONE);
                }
            }
        }

        if(localPortLayout.getEditText() != null) {
            String localPort = localPortLayout.getEditText().getText().toString().trim();
            if (!localPort.isEmpty()) {
                portRangeCheck = ASStringTool.isValidPort(localPort);
                if (!portRangeCheck) {
                    localPortLayout.requestFocus();
                    return portRangeCheck;
                }
            }
        }

        return true;
    }

    private int getPortRangeErrorId(String portRange) {

        int error_id = -1;
        String[] portRangeRuleList = portRange.split(",");

        for (String portRangeRule : portRangeRuleList) {
            Log.d("k99", "getPortRangeCheckErrorID portRangeRule: " + portRangeRule);
            String[] portRangeValue = portRangeRule.split(":");

            if (portRangeValue.length == 2){
                int port_first;
                int port_second;
                try {
                    port_first = Integer.parseInt(portRangeValue[0]);
                    port_second = Integer.parseInt(portRangeValue[1]);
                } catch (NumberFormatException e) {
                    // Non-numeric range bounds are reported as an invalid port
                    error_id = R.string.utility_check_port_range_error_message;
                    break;
                }

                // The order check comes before isValidPort, so "70000:1" reports the first-error
                // message rather than an out-of-range port.
                if (port_first >= port_second) {
                    error_id = R.string.utility_check_port_range_first_error_message;
                    break;
                } else if (!ASStringTool.isValidPort(portRangeValue[0])){
                    error_id = R.string.utility_check_port_range_error_message;
                    break;
                } else if (!ASStringTool.isValidPort(portRangeValue[1])) {
                    error_id = R.string.utility_check_port_range_error_message;
                    break;
                }
            } else if (portRangeValue.length == 1){
                if (!ASStringTool.isValidPort(portRangeValue[0])){
                    error_id = R.string.utility_check_port_range_error_message;
                    break;
                }
            } else {
                Log.d("k99", "portRangeRuleList.length: " + portRangeValue.length);
                return R.string.utility_check_port_range_first_error_message;
            }
        }

        return error_id;
    }

    private void submitUpdate() {
        // Sends {"command":"update","profile":[rule]} through setPortForwarding. The rule's index
        // is ruleIndex when editing and -1 for a new rule. Values are trimmed, and empty optional
        // fields are sent as "". If anything here throws, the error is only logged, no dialog
        // opens and mApplyCommit is not replaced.
        try {
            JSONObject apply = new JSONObject();
            apply.put("command", "update");
            JSONArray profile = new JSONArray();
            JSONObject data = new JSONObject();

            if(portForwardingRule != null) {
                data.put("index", ruleIndex);
            } else {
                data.put("index", -1);
            }

            String serviceName = "";

            if(serviceNameLayout.getEditText() != null) {
                String sevName = serviceNameLayout.getEditText().getText().toString().trim();

                if(!sevName.isEmpty()) {
                    serviceName = sevName;
                }
            }

            String source = "";

            if(sourceTargetLayout.getEditText() != null) {
                String sourceValue = sourceTargetLayout.getEditText().getText().toString().trim();

                if(!sourceValue.isEmpty()) {
                    source = sourceValue;
                }
            }

            String portRangeValue = "";

            if(portRangeLayout.getEditText() != null) {
                portRangeValue = portRangeLayout.getEditText().getText().toString().trim();
            }

            String localIpValue = "";

            if(localIpLayout.getEditText() != null) {
                localIpValue = localIpLayout.getEditText().getText().toString().trim();
            }

            String localPort = "";

            if(localPortLayout.getEditText() != null) {
                String locPort = localPortLayout.getEditText().getText().toString().trim();

                if(!locPort.isEmpty()) {
                    localPort = locPort;
                }
            }

            int proto = protocolIndex;

            data.put("servicename", serviceName);
            data.put("portrange", portRangeValue);
            data.put("sourcetarget", source);
            data.put("localip", localIpValue);
            data.put("localport", localPort);
            data.put("protocol", proto);
            profile.put(data);
            apply.put("profile", profile);
            mApplyCommit = AiHomeEngine.getInstance().currentDevice.setPortForwarding(apply);


            // Opened only after the commit is started; engineCallback is what closes it.
            progressDialog13 = DialogManager.showProgressDialog(activity, getString(R.string.set_port_forward_wait));

        } catch (Exception e) {
            ASLog.error("AiHome", "PortForwardingSetupFragment - apply - exception.", e);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view's window token would do here; the service name layout is used because
        // onViewCreated has initialized it.
        imm.hideSoftInputFromWindow(serviceNameLayout.getWindowToken(), 0);
    }
}
