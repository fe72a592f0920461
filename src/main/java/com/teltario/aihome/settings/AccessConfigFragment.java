/*
 * Lets the user view and change how the router's web interface is reached: the local protocol
 * (HTTP, HTTPS or both), the local HTTPS port, and whether remote access is on and on which port.
 * Edits in the protocol list, the switch and the two port fields feed updateApplyMenuState, which
 * enables Apply only when every shown port is valid and something differs from the router's stored
 * values. Apply sends one or two engine commits, and engineCallback chains their results: a
 * restart or a connection check, then new URLs, then a NAT warning for IPv6 service products. The
 * pending flags, the commit fields and the engine's isCancelled flag are the state these steps
 * share.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.Utils;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessConfigFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Holds the selected protocol value; created in onViewCreated before any method that reads
     * getAuthType can run.
     */
    private AuthenticationAdapter authAdapter;
    private Switch remoteSwitch;
    private TextView localUrlText, remoteUrlText;
    private TextInputLayout localPortLayout, remotePortLayout;
    private View localUrlRow, remoteUrlRow, localPortSection, remoteSection, httpSection;
    private ImageView copyButton, remoteIcon;
    private LinearLayout warningContainer;

    private ASDevice router;
    /**
     * Each commit stays non-null from the request until engineCallback handles it; engineCallback
     * tests for null to tell which step of the apply chain is still running.
     */
    private ASCommit remoteAccessCommit, localConfigCommit, wanPortCommit, restartCommit, v6PlusPortCommit;

    /**
     * Recomputed on every hasPendingChanges call and cleared by applyChanges; showApplyDialog and
     * applyChanges read them to choose which warnings to show and which requests to send.
     */
    private boolean localChanged, remoteChanged;
    /**
     * Set once the NAT warning text is added, so addDescriptionView does not build it a second
     * time until the warning is cleared.
     */
    private boolean warningShown;

    /**
     * The router's reserved port, which neither port field may use; 8082 when the router's value
     * does not parse.
     */
    private int defaultPort;
    private View rootView;

    /**
     * Shared by both port fields; it checks the edited text and shows or clears an error on
     * whichever field produced it.
     */
    private final TextWatcher portWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String inputStr = s.toString().trim();
            String errorMsg = "";
            try {
                // An empty field gets the EMPTY marker, which shows no error text but still fails
                // isInputValid, so Apply stays disabled.
                if (inputStr.isEmpty()) {
                    errorMsg = "EMPTY";
                } else {
                    // Text too long for an int throws here; the catch only logs it, and the field
                    // keeps its previous error state.
                    int inputPort = Integer.parseInt(inputStr);
                    // For example, 80 gets the range error, 8443 passes, and a value equal to
                    // defaultPort gets the reminder instead.
                    if (inputPort < 1025 || inputPort > 65535) {
                        errorMsg = getString(R.string.routerwifi_local_port_error);
                    } else if (inputPort == defaultPort) {
                        errorMsg = getString(R.string.routerwifi_port_reminder);
                    }
                }
                TextInputLayout targetLayout;
                // The Editable does not say which field it belongs to, so the watcher compares the
                // hash code of each field's text with s to find the matching layout.
                if (localPortLayout.getEditText() != null
                    && localPortLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    targetLayout = localPortLayout;
                } else if (remotePortLayout.getEditText() != null
                    && remotePortLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    targetLayout = remotePortLayout;
                } else {
                    updateApplyMenuState();
                    return;
                }
                if (errorMsg.isEmpty() || errorMsg.equals("EMPTY")) {
                    targetLayout.setError(null);
                    targetLayout.setErrorIconDrawable(null);
                    targetLayout.setErrorIconOnClickListener(null);
                } else {
                    targetLayout.setError(errorMsg);
                    targetLayout.setErrorIconDrawable(R.drawable.card_info);
                    // The info icon lets the user tap to read the error as a toast, through
                    // onErrorIconClick.
                    targetLayout.setErrorIconOnClickListener(errorIconListener);
                }
            } catch (Exception e) {
                Log.d("AiHome", "AccessConfigFragment - TextWatcher - Port format exception.", e);
            }
            updateApplyMenuState();
        }
    };

    /**
     * Runs on every engine update while the fragment is resumed. A commit whose state is 2 is
     * handled, then set to 3 so the same result is not handled twice; a result of 1 counts as
     * success.
     */
    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long oldState) {
            if (remoteAccessCommit != null && remoteAccessCommit.state == 2) {
                remoteAccessCommit.state = 3;
                if (remoteAccessCommit.result != 1) {
                    onDone();
                    Toast.makeText(activity, R.string.default_global_error, Toast.LENGTH_SHORT).show();
                    Log.d("AiHome", "AccessConfigFragment - mSetAccessFromWanCommit - failed");
                } else if (localConfigCommit == null) {
                    Log.d("AiHome", "AccessConfigFragment - Restart service for access form wan setup.");
                    restartCommit = router.restartService((JSONObject) null);
                }
            }

            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                if (restartCommit.result != 1) {
                    Log.d("AiHome", "AccessConfigFragment restart service for access form wan feature failed");
                }
                // Runs whether or not the restart succeeded, so the connection check that ends the
                // progress dialog still starts.
                resetServiceState();
                restartCommit = null;
            }

            if (localConfigCommit != null && localConfigCommit.state == 2) {
                localConfigCommit.state = 3;
                if (localConfigCommit.result != 1) {
                    onDone();
                    Toast.makeText(activity, R.string.default_global_error, Toast.LENGTH_SHORT).show();
                    Log.d("AiHome", "AccessConfigFragment - mSetHttpsCommit - failed");
                } else {
                    // A successful local change starts a connection check whose result is then
                    // handled as wanPortCommit.
                    resetServiceState();
                }
            }

            // Last step of the apply chain: shows the outcome, updates the shown URLs for
            // whichever change was sent, and closes the progress dialog.
            if (wanPortCommit != null && wanPortCommit.state == 2) {
                wanPortCommit.state = 3;
                if (wanPortCommit.result != 1) {
                    Toast.makeText(activity, R.string.change_port_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.port_changed, Toast.LENGTH_SHORT).show();
                    
                    if (remoteAccessCommit != null) {
                        remoteAccessCommit = null;
                        
                        if (remoteSwitch.isChecked()) {
                            // Mirrors applyChanges, which sends http_enable 2 when remote access
                            // is turned on while the protocol is HTTP, so the list now shows the
                            // both-protocols item.
                            if (authAdapter.getAuthType().equals(Authentication.TYPE_HTTP)) {
                                authAdapter.selectAuthType(Authentication.TYPE_BOTH);
                                authAdapter.notifyDataSetChanged();
                            }
                            if (remotePortLayout.getEditText() != null) {
                                // The new remote URL comes from the remote port field's text, not
                                // from a value read back from the router.
                                String newPortRemoteStr = "https://" + router.wanIpAddress + ":" + remotePortLayout.getEditText().getText().toString().trim();
                                remoteUrlText.setText(newPortRemoteStr);
                            }
                            if (router.supportAppNotification && AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.enableRemoteConnection)) {
                                AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.enableRemoteConnection);
                            }
                        }
                        
                        // For IPv6 service products, a new port-info request is sent, and its
                        // result drives the NAT warning below.
                        if (ASProductDatabase.isIpv6Service(router.productId)) {
                            v6PlusPortCommit = router.getV6PlusPortInfo();
                        }
                    }
                    
                    if (localConfigCommit != null) {
                        localConfigCommit = null;
                        // The new local URL uses router.httpsLanPort as the engine now holds it.
                        String newPortLocalStr = "https://" + Utils.getDeviceHost(router) + ":" + router.httpsLanPort;
                        localUrlText.setText(newPortLocalStr);
                    }
                }
                onDone();
                updateApplyMenuState();
                wanPortCommit = null;
            }

            // Shows or hides the NAT warning text and icon to match router.showNatWarning once the
            // port-info request succeeds.
            if (v6PlusPortCommit != null && v6PlusPortCommit.state == 2) {
                v6PlusPortCommit.state = 3;
                if (v6PlusPortCommit.result == 1) {
                    warningContainer.setVisibility(router.showNatWarning ? View.VISIBLE : View.GONE);
                    remoteIcon.setVisibility(router.showNatWarning ? View.VISIBLE : View.GONE);
                    if (router.showNatWarning) {
                        addDescriptionView(warningContainer);
                        warningShown = true;
                    } else {
                        warningContainer.removeAllViews();
                        warningShown = false;
                    }
                }
                v6PlusPortCommit = null;
            }
            return true;
        }
    };

    private final View.OnClickListener errorIconListener = this::onErrorIconClick;

    /** Checks that the port is a number in 1025-65535 and not the reserved port. */
    private boolean isPortValid(String portString) {
        int port;
        try {
            port = Integer.parseInt(portString);
        } catch (Exception e) {
            Log.d("AiHome", "AccessConfigFragment - isPortInputOK - Port format exception.");
            String errorMsg = getString(R.string.FIREWALL_Invalid_ip_format).replace("%@", getString(R.string.HTTPS_port));
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        // For example, with defaultPort 8082, "8443" is valid, while "8082", "1024" and "70000"
        // are not.
        return port != defaultPort && (port >= 1025 && port <= 65535);
    }

    /**
     * Only fields that are in use are checked: the local port when the protocol is not plain HTTP,
     * and the remote port when the switch is on. For example, with HTTP selected and remote access
     * off, both fields are skipped and this returns true.
     */
    private boolean isInputValid() {
        if (!authAdapter.getAuthType().equals(Authentication.TYPE_HTTP)) {
            if (localPortLayout.getEditText() != null) {
                String localPort = localPortLayout.getEditText().getText().toString().trim();
                if (localPort.isEmpty() || !isPortValid(localPort)) {
                    return false;
                }
            }
        }
        if (remoteSwitch.isChecked()) {
            if (remotePortLayout.getEditText() != null) {
                String remotePort = remotePortLayout.getEditText().getText().toString().trim();
                if (remotePort.isEmpty() || !isPortValid(remotePort)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static AccessConfigFragment newInstance() {
        return new AccessConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_access_config, viewGroup, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the current device once; every later step reads and updates this same object.
        router = AiHomeEngine.getInstance().currentDevice;
        try {
            // Not being able to parse the reserved port is logged, and port checks fall back to
            // 8082.
            defaultPort = Integer.parseInt(router.reservedPort);
        } catch (Exception e) {
            ASLog.e("AiHome", AccessConfigFragment.class.getName() + " - onCreate - parseInt exception", e);
            defaultPort = 8082;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        toolbar.setTitle(getString(R.string.access_title));
        toolbar.inflateMenu(R.menu.apply_menu);
        // The Apply item starts disabled or enabled according to updateApplyMenuState, called at
        // the end of this method.
        toolbar.setOnMenuItemClickListener(this::onApplyMenuItemClick);

        View authSectionHeader = view.findViewById(R.id.authentication2);
        ((TextView) authSectionHeader.findViewById(R.id.title)).setText(R.string.router_authentication);

        View localSection = view.findViewById(R.id.local_access);
        // When operationMode is 2, the local access section is hidden; initRemoteAccessView hides
        // the remote controls for the same mode.
        if (router.operationMode == 2) {
            localSection.setVisibility(View.GONE);
        } else {
            ((TextView) localSection.findViewById(R.id.title)).setText(R.string.wireless_lanfrom1);
        }

        RecyclerView authRecycleView = view.findViewById(R.id.authentication);
        authRecycleView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter must exist before the two init methods and updateApplyMenuState run, because
        // they read its protocol value. Its rows bind later, after those methods have set the
        // section views that onBindViewHolder shows and hides.
        authRecycleView.setAdapter(authAdapter = new AuthenticationAdapter(buildAuthenticationList()));

        initLocalAccessView(view);
        initRemoteAccessView(view);

        updateApplyMenuState();

        // Asks for the remote access settings only when no such request is already in the router's
        // commit map.
        if (router.commitMap.get(ASDevice.Action.GetHttpWANAccess) == null) {
            router.getHttpWANAccess();
        }
    }

    @Override
    public boolean navigateBack() {
        // When a port field has focus, back only hides the keyboard and clears focus. Otherwise,
        // valid unsaved changes bring up the discard dialog instead of leaving.
        if (!localPortLayout.hasFocus() && !remotePortLayout.hasFocus()) {
            MenuItem applyMenu = toolbar.getMenu().findItem(R.id.apply);
            // hasPendingChanges also refreshes localChanged and remoteChanged, which the dialog's
            // apply path reads.
            if (hasPendingChanges() && applyMenu.isEnabled()) {
                showDiscardDialog();
                return true;
            }

            return super.navigateBack();
        }

        hideKeyboard();

        localPortLayout.clearFocus();
        remotePortLayout.clearFocus();

        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == localUrlRow) {
            copyToClipboard(localUrlText.getText());
        } else if (view == remoteSwitch) {
            // Hiding the remote URL row and port section when the switch is off also takes the
            // remote port out of isInputValid and hasPendingChanges.
            remoteUrlRow.setVisibility(remoteSwitch.isChecked() ? View.VISIBLE : View.GONE);
            remoteSection.setVisibility(remoteSwitch.isChecked() ? View.VISIBLE : View.GONE);

            updateApplyMenuState();
        } else if (view == copyButton || view == remoteUrlRow) {
            copyToClipboard(remoteUrlText.getText());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the engine's cancel flag, which applyChanges sets, in case the view goes away
        // before onDone runs.
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed while paused, so commit results that arrive then are handled
        // after onResume adds it back.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
        if (ASProductDatabase.isIpv6Service(router.productId)) {
            // Reuses a port-info request that is still running (state below 2); otherwise sends a
            // new one so the NAT warning is current.
            v6PlusPortCommit = (ASCommit) router.commitMap.get(ASDevice.Action.GetV6PlusPortInfo);
            if (v6PlusPortCommit == null || v6PlusPortCommit.state >= 2) {
                v6PlusPortCommit = router.getV6PlusPortInfo();
            }
        }
    }

    /**
     * Builds three items whose values are 0, 1 and 2. Only the label of the last one depends on
     * whether the router reports httpAndHttpsSupport as "1".
     */
    private List buildAuthenticationList() {
        List items = new ArrayList();

        items.add(new Authentication("HTTP", Authentication.TYPE_HTTP));
        items.add(new Authentication("HTTPS", Authentication.TYPE_HTTPS));

        if (router.httpAndHttpsSupport.equals("1")) {
            items.add(new Authentication(getString(R.string.HTTP_and_HTTPS), Authentication.TYPE_BOTH));
        } else {
            items.add(new Authentication(getString(R.string.HTTP_or_HTTPS), Authentication.TYPE_BOTH));
        }

        return items;
    }

    private void addDescriptionView(ViewGroup viewGroup) {
        // Returns early when the warning is already shown, so repeated port-info results do not
        // rebuild the text.
        if (warningShown) return;

        viewGroup.removeAllViews();

        TextView descriptionView = new TextView(activity);

        // The text has three lines: the warning in red, a line in the theme's regular text color,
        // and the router's detail text with no span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String warning = getString(R.string.nat_over_nat);
        SpannableString warningStr = new SpannableString(warning);
        warningStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.asusred)), 0,
                warningStr.length(), 0);
        builder.append(warningStr);
        builder.append("\n");

        String noLanIp = getString(R.string.cant_get_lan_ip);
        int color = ThemeUtil.getThemeAttributeValue(activity, R.attr.textColorRegular);
        SpannableString noLanIpStr = new SpannableString(noLanIp);
        noLanIpStr.setSpan(new ForegroundColorSpan(color), 0, noLanIpStr.length(), 0);
        builder.append(noLanIpStr);
        builder.append("\n");

        builder.append(router.natWarningDetail);

        descriptionView.setText(builder);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.lan_warning_text_size));
        descriptionView.setLineSpacing(0, 1.3f);

        viewGroup.addView(descriptionView);
    }

    private void onApplyConfirmed(DialogInterface dialog, int whichButton) {
        applyChanges();
    }

    /**
     * Goes straight to applyChanges when no warning applies. Otherwise it builds a message with a
     * certificate note for local HTTPS changes and a port-forwarding note for remote changes, adds
     * a reboot notice, and applies only when OK is pressed. It relies on the flags set by the last
     * hasPendingChanges call.
     */
    private void showApplyDialog() {
        boolean needShowHttpsWarning = remoteChanged;
        boolean needShowSave2Fdd = localChanged && !authAdapter.getAuthType().equals(Authentication.TYPE_HTTP);
        if (!needShowHttpsWarning && !needShowSave2Fdd) {
            applyChanges();
            return;
        }

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        if (needShowSave2Fdd) {
            messageBuilder.append("\u2022 ");
            messageBuilder.append(getString(R.string.ensure_web_cert));
            messageBuilder.append("\n");

            // The placeholder is removed from the text and the URL is appended after it as a
            // separate span.
            String tempWarning = getString(R.string.ensure_web_cert_text).replace("%1$s", "");
            messageBuilder.append(" ");
            messageBuilder.append(tempWarning);

            // Uses the port typed in the field, which is not applied yet, so the URL shows where
            // the router will be reached after the change; it falls back to 8443 only when the
            // layout has no edit text.
            String currentPort = localPortLayout.getEditText() != null ? localPortLayout.getEditText().getText().toString() : "8443";
            String targetUrl = "https://" + Utils.getDeviceHost(router) + ":" + currentPort;

            SpannableString urlText = new SpannableString(targetUrl);
            urlText.setSpan(new URLSpan(getString(R.string.go_back)), 0, urlText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageBuilder.append(urlText);
            messageBuilder.append("\n");

            messageBuilder.append(" ");
            messageBuilder.append(getString(R.string.ensure_web_cert_text2));
        }

        if (needShowHttpsWarning) {
            if (needShowSave2Fdd) {
                messageBuilder.append("\n\n");
            }
            messageBuilder.append("\u2022 ");
            messageBuilder.append(getString(R.string.ensure_port_forward));
        }

        messageBuilder.append("\n\n");
        messageBuilder.append(getString(R.string.ui_show_reboot));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warm_hint);
        builder.setMessage(messageBuilder);
        builder.setPositiveButton(R.string.btn_ok, this::onApplyConfirmed);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    private boolean onApplyMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            showApplyDialog();
        }
        return false;
    }

    /**
     * Compares the clicked view with each layout's error icon to find which field's error to show
     * as a toast. An empty or null error shows nothing.
     */
    private void onErrorIconClick(View view) {
        Log.d("k99", "Error icon : " + view.toString());
        Log.d("k99", "Error icon : " + remotePortLayout.findViewById(com.google.android.material.R.id.text_input_error_icon).toString());
        if (view == remotePortLayout.findViewById(com.google.android.material.R.id.text_input_error_icon)) {
            CharSequence errorMsg = remotePortLayout.getError();
            if (errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        } else if (view == localPortLayout.findViewById(com.google.android.material.R.id.text_input_error_icon)) {
            CharSequence errorMsg = localPortLayout.getError();
            if (errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the engine's cancel flag and sends up to two requests, remote before local.
     * engineCallback then takes over and clears the flag through onDone. Each pending flag is
     * cleared as its request is built.
     */
    private void applyChanges() {
        Log.d("k99", "onApply!");
        hideKeyboard();
        AiHomeEngine.getInstance().isCancelled = true;
        if (remoteChanged) {
            remoteChanged = false;
            JSONObject remoteObj = new JSONObject();
            try {
                // The switch state is always sent as "1" or "0"; the port and protocol keys are
                // added only when remote access is on.
                remoteObj.put("misc_http_x", remoteSwitch.isChecked() ? "1" : "0");
                if (remoteSwitch.isChecked()) {
                    if (authAdapter.getAuthType().equals(Authentication.TYPE_HTTP)) {
                        Log.d("AiHome", "AccessConfigFragment - onApply - Change protocol to BOTH!");
                        // Turning remote access on while the protocol is plain HTTP sends
                        // http_enable "2" (Authentication.TYPE_BOTH), and engineCallback later
                        // selects that item in the list.
                        remoteObj.put("http_enable", "2");
                    }
                    if (remotePortLayout.getEditText() != null) {
                        String port = remotePortLayout.getEditText().getText().toString().trim();
                        remoteObj.put("misc_httpsport_x", port);
                    }
                }
                // If building the request throws, remoteAccessCommit is not assigned, and only the
                // local request, if any, is sent.
                remoteAccessCommit = router.setHttpWANAccess(remoteObj);
            } catch (Exception e) {
                Log.d("AiHome", "AccessConfigFragment - onApply - setHttpWANAccessInThread exception.", e);
            }
        }
        if (localChanged) {
            localChanged = false;
            JSONObject localObj = new JSONObject();
            try {
                // Sends the selected value ("0", "1" or "2"), plus the trimmed HTTPS port when the
                // value is not plain HTTP.
                localObj.put("http_enable", authAdapter.getAuthType());
                if (!authAdapter.getAuthType().equals(Authentication.TYPE_HTTP)) {
                    if (localPortLayout.getEditText() != null) {
                        String newHttpsPort = localPortLayout.getEditText().getText().toString().trim();
                        localObj.put("https_lanport", newHttpsPort);
                    }
                }
            } catch (JSONException e) {
                Log.d("AiHome", "AccessConfigFragment - onApply - exception!", e);
            }
            localConfigCommit = router.setHttpsLanConfig(localObj);
        }
        // The progress dialog stays open until onDone runs from engineCallback.
        showProgressDialog();
    }

    private void initLocalAccessView(View parent2) {
        httpSection = parent2.findViewById(R.id.http_section);
        TextView httpTitle = httpSection.findViewById(R.id.main_title);
        httpTitle.setText(R.string.certificate_warning_port_79);
        TextView httpPort = httpSection.findViewById(R.id.port_text);
        // The HTTP row always shows port 80; it is not editable and is not sent with the changes.
        httpPort.setText("80");

        localUrlRow = parent2.findViewById(R.id.local_url_section);
        localUrlRow.setOnClickListener(this);
        localUrlText = localUrlRow.findViewById(R.id.secondary_text);
        String localUrl = "https://" + Utils.getDeviceHost(router) + ":" + router.httpsLanPort;
        localUrlText.setText(localUrl);

        localPortSection = parent2.findViewById(R.id.local_port_section);
        localPortLayout = localPortSection.findViewById(R.id.edit_layout);
        localPortLayout.setErrorEnabled(true);
        localPortLayout.setHintEnabled(false);
        TextView localPortTitle = localPortSection.findViewById(R.id.title);
        localPortTitle.setText(R.string.device_Https_port);
        if (localPortLayout.getEditText() != null) {
            // The watcher is added after the initial text is set, so filling the field does not
            // trigger validation or change the error state.
            localPortLayout.getEditText().setText(router.httpsLanPort);
            localPortLayout.getEditText().addTextChangedListener(portWatcher);
        }
    }

    private void initRemoteAccessView(View parent2) {
        Log.d("k99", "AccessConfigFragment - routerHttpWANAccessEnabled : " + router.routerHttpWANAccessEnabled);
        View remoteSw = parent2.findViewById(R.id.remote_switch);
        TextView remoteLabel = remoteSw.findViewById(R.id.main_title);
        remoteLabel.setText(R.string.remote_connection);
        remoteSwitch = remoteSw.findViewById(R.id.sw);
        // The switch is on only when the router reports routerHttpWANAccessEnabled as "1".
        remoteSwitch.setChecked(router.routerHttpWANAccessEnabled.equals("1"));
        remoteSwitch.setOnClickListener(this);

        remoteUrlRow = parent2.findViewById(R.id.remote_url_section);
        remoteUrlRow.setOnClickListener(this);
        remoteUrlText = remoteUrlRow.findViewById(R.id.secondary_text);

        // The remote URL joins the WAN address with the remote access port that the router
        // reports.
        String remoteUrl = "https://" + router.wanIpAddress + ":" + router.routerHttpWANAccessHttpPort;
        Log.d("k99", "AccessConfigFragment - initRemoteAccessConfigView - mRouter.wanIP : " + router.wanIpAddress);
        Log.d("k99", "AccessConfigFragment - initRemoteAccessConfigView - mRouter.remoteConnectionPort : " + router.remoteConnectionPort);
        Log.d("k99", "AccessConfigFragment - initRemoteAccessConfigView - mRouter.routerHttpWANAccessHttpPort : " + router.routerHttpWANAccessHttpPort);
        remoteUrlText.setText(remoteUrl);

        remoteSection = parent2.findViewById(R.id.remote_port_section);
        remotePortLayout = remoteSection.findViewById(R.id.edit_layout);
        remotePortLayout.setErrorEnabled(true);
        remotePortLayout.setHintEnabled(false);
        if (remotePortLayout.getEditText() != null) {
            // As with the local field, the watcher is attached only after the stored port is
            // filled in.
            remotePortLayout.getEditText().setText(router.routerHttpWANAccessHttpPort);
            remotePortLayout.getEditText().addTextChangedListener(portWatcher);
        }
        ((TextView) remoteSection.findViewById(R.id.title)).setText(R.string.warning_text);
        remoteIcon = remoteSection.findViewById(R.id.warning_icon);
        warningContainer = remoteSection.findViewById(R.id.description_container);

        // When operationMode is 2, the switch, URL row and port section are all hidden. The next
        // check may set the same rows to GONE again, which changes nothing.
        if (router.operationMode == 2) {
            remoteSw.setVisibility(View.GONE);
            remoteUrlRow.setVisibility(View.GONE);
            remoteSection.setVisibility(View.GONE);
        }

        if (!remoteSwitch.isChecked()) {
            remoteUrlRow.setVisibility(View.GONE);
            remoteSection.setVisibility(View.GONE);
        }
    }

    private void updateApplyMenuState() {
        // The Apply item is enabled only when the shown ports are valid and at least one value
        // differs from the router's.
        boolean applyAvailable = isInputValid() && hasPendingChanges();
        toolbar.getMenu().findItem(R.id.apply).setEnabled(applyAvailable);
    }

    /**
     * Ends an apply run: clears the engine's cancel flag and closes the progress dialog opened by
     * applyChanges.
     */
    private void onDone() {
        AiHomeEngine.getInstance().isCancelled = false;
        dismissProgressDialog();
    }

    private void copyToClipboard(CharSequence label) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", label));
        // A toast is shown after every copy; it does not report on the result of setPrimaryClip.
        Toast.makeText(activity, getString(R.string.remotewebui_copyclipboard_fail), Toast.LENGTH_SHORT).show();
    }

    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.ui_quit_with_save_setting));
        // Yes runs the normal apply path with its warnings; No leaves through the parent's
        // navigateBack, so the pending-change check is not run again.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> showApplyDialog());
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> AccessConfigFragment.super.navigateBack());
        builder.show();
    }

    /**
     * Shown when plain HTTP is picked while remote access is on; it leaves the selection
     * unchanged.
     */
    private void showHttpsWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warm_hint);
        builder.setMessage(R.string.the_protocol_will_be_enforced_to_https);
        builder.setPositiveButton(R.string.btn_yes_chg, null);
        builder.show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void resetServiceState() {
        // Before the connection check, clears the router's status fields and sets a commit delay
        // of 2000 ms. The check's commit becomes wanPortCommit, which engineCallback waits for.
        router.setCommitDelay(2000L);
        router.statusCode = "";
        router.statusMessage = "";
        router.statusDetail = "";
        wanPortCommit = router.checkConnection();
    }

    /**
     * Recomputes both change flags from scratch on each call, so a value edited back to the
     * router's value clears its flag.
     */
    private boolean hasPendingChanges() {
        localChanged = false;
        remoteChanged = false;

        // 1. Check Authentication Protocol
        boolean protocolChanged = !authAdapter.getAuthType().equals(router.httpEnable);
        if (protocolChanged) {
            localChanged = true;
        }

        // 2. Check Local Port (Only if protocol is NOT purely HTTP)
        boolean portChanged = false;
        if (!authAdapter.getAuthType().equals(Authentication.TYPE_HTTP) && localPortLayout.getEditText() != null) {
            String currentPort = localPortLayout.getEditText().getText().toString();
            // Compares the untrimmed field text with the stored port as strings, so "08443"
            // against "8443" counts as a change.
            portChanged = !currentPort.equals(router.httpsLanPort);
        }
        if (!authAdapter.getAuthType().equals(Authentication.TYPE_HTTP) && portChanged) {
            localChanged = true;
        }

        // 3. Check Remote Access Toggle
        boolean isRemoteAccessOn = remoteSwitch.isChecked();
        // The remote toggle counts as changed when the switch state differs from whether the
        // router reports "1".
        boolean remoteToggleChanged = isRemoteAccessOn != router.routerHttpWANAccessEnabled.equals("1");
        if (remoteToggleChanged) {
            remoteChanged = true;
        }

        // 4. Check Remote Port (Only if remote access is ON)
        boolean remotePortChanged = false;
        if (isRemoteAccessOn && remotePortLayout.getEditText() != null) {
            String currentRemotePort = remotePortLayout.getEditText().getText().toString();
            // Differences in the remote port count only while the switch is on, so a port edited
            // and then hidden by turning the switch off is not sent.
            remotePortChanged = !currentRemotePort.equals(router.routerHttpWANAccessHttpPort);
        }
        if (isRemoteAccessOn && remotePortChanged) {
            remoteChanged = true;
        }

        Log.d("k99", "mFlagRemoteAccessFromWanChanged : " + remoteChanged);
        Log.d("k99", "mFlagLocalConfigChanged : " + localChanged);

        return localChanged || remoteChanged;
    }

    /**
     * The three protocol values are the strings sent as http_enable and compared with
     * router.httpEnable.
     */
    static class Authentication {
        public static String TYPE_HTTP;
        public static String TYPE_HTTPS;
        public static String TYPE_BOTH;

        static {
            TYPE_HTTP = "0";
            TYPE_HTTPS = "1";
            TYPE_BOTH = "2";
        }

        public String label;
        public String value;

        Authentication(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Also shows or hides the fragment's HTTP row, local port section and local URL row to match
     * the selected protocol.
     */
    class AuthenticationAdapter extends RecyclerView.Adapter<AuthenticationAdapter.ViewHolder> {
        List items;
        private String authType;

        AuthenticationAdapter(List items) {
            this.items = items;
            // Starts from the router's current protocol, so hasPendingChanges reports no protocol
            // change until the user picks another item.
            authType = router.httpEnable;
        }

        /**
         * Changes only the stored value; callers must call notifyDataSetChanged to redraw the
         * check marks and sections.
         */
        public void selectAuthType(String authType) {
            this.authType = authType;
        }

        public String getAuthType() {
            return authType;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int unusedViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.access_config_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.iconView.setImageResource(R.drawable.ic_item_check);
            holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.primary_color));

            Authentication authItem = (Authentication) items.get(position);
            holder.titleView.setText(authItem.label);

            boolean isSelected;
            if (authType.equals(authItem.value)) {
                isSelected = true;
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                isSelected = false;
                holder.iconView.setVisibility(View.GONE);
            }

            // The content description adds the selected-state text only for the selected item, so
            // accessibility services announce which item is chosen.
            String description = authItem.label + (isSelected ? ", " + getString(R.string.accessibility_state_selected) : "");
            holder.itemView.setContentDescription(description);

            // Each bound row sets the same section visibility, because all of it depends only on
            // authType. A value other than 0, 1 or 2 leaves the sections as they were.
            if (authType.equals(Authentication.TYPE_HTTP)) {
                httpSection.setVisibility(View.VISIBLE);
                localPortSection.setVisibility(View.GONE);
                localUrlRow.setVisibility(View.GONE);
            } else if (authType.equals(Authentication.TYPE_HTTPS)) {
                httpSection.setVisibility(View.GONE);
                localPortSection.setVisibility(View.VISIBLE);
                localUrlRow.setVisibility(View.VISIBLE);
            } else if (authType.equals(Authentication.TYPE_BOTH)) {
                httpSection.setVisibility(View.VISIBLE);
                localPortSection.setVisibility(View.VISIBLE);
                localUrlRow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as having no items.
            return items != null ? items.size() : 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.icon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row index in the list, which is used to look
                        // up its Authentication item.
                        int pos = ViewHolder.this.getLayoutPosition();
                        String selectedValue = ((Authentication) items.get(pos)).value;
                        // Picking plain HTTP while remote access is on is refused with a warning.
                        // Any other choice rebinds every row and refreshes the Apply state.
                        if (selectedValue.equals(Authentication.TYPE_HTTP) && remoteSwitch.isChecked()) {
                            showHttpsWarning();
                        } else {
                            authType = selectedValue;
                            notifyDataSetChanged();
                            updateApplyMenuState();
                        }
                    }
                });
            }
        }
    }
}
