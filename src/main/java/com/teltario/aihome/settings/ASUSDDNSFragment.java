/*
 * Shows and edits the router's automatic DDNS hostname: it loads the saved hostname from the
 * current device, reads the router's DDNS return codes, asks the cloud service whether this router
 * owns the hostname, and lets the user register, re-create, enable or disable it. onCreateView
 * gates the screen on support, block, binding and account checks, then loadConfigToUi issues an
 * nvram query commit. engineCallback, registered only while resumed, picks up finished commits: it
 * retries the query, starts the owner check, starts unregistering after a reset, or reloads the
 * UI. Registration, unregistration and the owner check run on worker threads and reach the UI
 * thread through runOnUiThread or messageHandler. The ASCommit fields, isOwner, currentHostname
 * and currentDomain are shared between the UI thread, those workers and the callback.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AppEncryptAndDecryptHandler;
import com.teltario.engine.JSONUtils;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.teltario.natnl.NatnlHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ASUSDDNSFragment extends ToolbarFragment {

    private AiHomeEngine engine = null;
    private Context context = null;
    private View rootView;
    private ASDevice device = null;
    private ViewFlipper viewFlipper;
    private EditText hostnameInput;
    private TextView domainText;
    private Switch enableSwitch;
    private TextView noticeText;
    private TextView statusText;
    private Button applyButton;
    private TextView resetLink;
    private TextView applyLink;
    private CommonProgressDialog2 progressDialog;

    /**
     * Message "what" values handled by messageHandler: codeThree offers to restore a hostname
     * reported by the cloud, codeFour shows the not-supportable notice, codeFive offers to apply
     * the detected hostname, codeTwo shows an error dialog and codeOne shows a toast.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;

    /**
     * Read from the "accountBindingIsChecked" argument; only when true, and the device's
     * accountBindingStatus is above 1, does onCreateView load the config instead of opening the
     * binding screen.
     */
    private boolean accountBindingChecked = false;
    private boolean ownerVerified = false;

    /**
     * Written by the checkHostnameOwner worker thread and read on the UI thread by the text
     * watcher and refreshUi; it decides whether the reset link or the apply link is offered.
     */
    private boolean isOwner = false;
    /**
     * Each commit is issued to the device and later recognised in engineCallback by identity and
     * state, so re-assigning a field makes the callback track the newest request only.
     */
    private ASCommit configCommit = null;
    /**
     * Set after a successful registration or a switch toggle; its successful completion adopts the
     * entered hostname and reloads the UI.
     */
    private ASCommit bindCommit = null;
    /**
     * The service restart that follows each setting change; its completion is only logged on
     * failure and the field is then cleared.
     */
    private ASCommit saveCommit = null;
    /**
     * Handled in engineCallback like bindCommit: success dismisses the progress dialog and reloads
     * the UI.
     */
    private ASCommit registerCommit = null;
    /**
     * First step of re-creating the hostname; its successful completion is what starts
     * unregisterDdns.
     */
    private ASCommit resetCommit = null;
    private ASCommit clearCommit = null;
    /**
     * Issued when the cloud says this account owns the hostname but on another MAC; its success
     * reloads the UI.
     */
    private ASCommit restoreCommit = null;
    /**
     * Comma-separated value of ddns_return_code_chk; isDdnsEnabled looks for a "200" entry, so
     * "401,200" counts as enabled and "" does not.
     */
    private String returnCodes = "";
    /**
     * Value of ddns_replace_status; "1" lets refreshUi show the reset link even when ownership is
     * not confirmed.
     */
    private String replaceStatus = "";
    /**
     * Hostname label without its domain, e.g. "home.asuscomm.com" with currentDomain
     * ".asuscomm.com" gives "home"; the text watcher compares the input against it to decide
     * whether Apply is enabled.
     */
    private String currentHostname = "";
    private String currentDomain = "";
    /**
     * Captured by prepareHostnameChange before the input is cleared, because unregisterDdns runs
     * later on a worker thread and needs the old full hostname.
     */
    private String fullHostname;
    /**
     * True when the saved hostname's domain differs from the domain implied by the current server
     * host; refreshUi then shows the domain-changed notice.
     */
    private boolean domainChanged = false;
    /**
     * True when the saved hostname ends in neither built-in domain; it changes the confirmation
     * text in confirmAndApply and the notice in refreshUi.
     */
    private boolean customDomain = false;
    /**
     * Counts nvram status queries in engineCallback; it caps the retries at three and is reset
     * once the owner check starts.
     */
    private int retryCount = 0;

    public static ASUSDDNSFragment newInstance() {
        return new ASUSDDNSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get arguments
        Bundle bundle = getArguments();
        // Without arguments the flag stays false, so the later branch always goes through
        // openAccountBinding.
        if (bundle != null) {
            accountBindingChecked = bundle.getBoolean("accountBindingIsChecked", false);
        }

        rootView = inflater.inflate(R.layout.fragment_asus_ddns_setting, container, false);

        engine = AiHomeEngine.getInstance();
        context = this.getActivity();
        device = engine.currentDevice;
        // With no current device, no view is returned and none of the controls below are wired.
        if (device == null)
            return null;

        viewFlipper = ((ViewFlipper) rootView.findViewById(R.id.viewFlipper));
        hostnameInput = rootView.findViewById(R.id.edtTxtHostname);
        domainText = rootView.findViewById(R.id.txtViewDomain);
        statusText = rootView.findViewById(R.id.txtViewStatus);
        noticeText = rootView.findViewById(R.id.txtViewNoticeText);

        String descriptionText = getString(R.string.adaptive_qos_auto_ddns_service_)
                + " " + getString(R.string.adaptive_qos_auto_ddns_service_short);
        ((TextView) rootView.findViewById(R.id.viewDdnsIntroduction)).setText(descriptionText);

        View enableView = rootView.findViewById(R.id.viewDdnsEnable);
        TextView enableTitle = enableView.findViewById(R.id.txtViewSettingTitle);
        enableTitle.setText(R.string.common_enable_auto_ddns);

        enableSwitch = enableView.findViewById(R.id.settingSwitch);
        // Controls are dimmed or re-enabled first, then the new state is written to the device and
        // committed; bindCommit's completion reloads the screen.
        enableSwitch.setOnClickListener(v0 -> {
            setControlsEnabled(enableSwitch.isChecked());
            updateDdnsSetting(enableSwitch.isChecked());
        });

        resetLink = rootView.findViewById(R.id.txtViewResetHostname);
        // Hidden until refreshUi decides otherwise: it needs a non-empty currentHostname plus
        // either replaceStatus "1" or confirmed ownership.
        resetLink.setVisibility(View.GONE);
        SpannableString underlineText = new SpannableString(getStringById(R.string.tw_ddns_recreate_hostname));
        underlineText.setSpan(new UnderlineSpan(), 0, underlineText.length(), 0);
        resetLink.setText(underlineText);
        // Yes starts the re-create chain (clear the settings, then resetCommit's completion
        // triggers unregisterDdns); No dismisses and leaves the screen.
        resetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    return;
                }

                String message = getStringById(R.string.tw_ddns_recreate_hostname_msg);
                // Show dialog to confirm or cancel
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.ddns_title_warning);
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareHostnameChange();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigateBack();
                    }
                });
                dialogBuilder.show();
            }
        });

        applyButton = rootView.findViewById(R.id.btnApply);
        // Starts disabled; the text watcher enables it only once the input differs from
        // currentHostname.
        setApplyEnabled(false);
        applyButton.setOnClickListener(v0 -> {
            confirmAndApply();
        });

        hostnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                ASLog.d("AiHome", "ASUSDDNSFragment onTextChanged " + charSequence);
                // Equal text means nothing new to apply, so Apply is disabled; a non-owner with a
                // saved hostname is offered the apply link instead. Any edit enables Apply and
                // hides both links.
                if (String.valueOf(charSequence).equals(currentHostname)) {
                    ASLog.d("AiHome", "ASUSDDNSFragment onTextChanged enableApplyButton false");
                    setApplyEnabled(false);
                    if (!isOwner && !currentHostname.equals("")) {
                        applyLink.setVisibility((View.VISIBLE));
                    }
                } else {
                    ASLog.d("AiHome", "ASUSDDNSFragment onTextChanged enableApplyButton true");
                    setApplyEnabled(true);
                    resetLink.setVisibility(View.GONE);
                    applyLink.setVisibility((View.GONE));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        TextView faqLink = rootView.findViewById(R.id.txtViewRequestFaq);
        faqLink.setPaintFlags(faqLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        faqLink.setOnClickListener(v -> {
            showFaqFragment();
        });

        // Copies the hostname label plus the domain to the clipboard.
        View copyDrawable = (ImageView) rootView.findViewById(R.id.imgCopy);
        copyDrawable.setOnClickListener(this::onCopyClicked);

        applyLink = rootView.findViewById(R.id.txtViewApplyHostname);
        applyLink.setPaintFlags(applyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        applyLink.setOnClickListener(this::onApplyClicked);

        // Only a support value of "2" continues; otherwise the warning's single button leaves the
        // screen and no config is loaded.
        if (!engine.currentDevice.asusDdnsSupport.equals("2")) {
            // The router does not support ASUS DDNS.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.ddns_title_warning);
            dialogBuilder.setMessage(getString(R.string.need_to_bind_router_first));
            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    navigateBack();
                }
            });
            dialogBuilder.show();
        }
        else {
            // A blocked DDNS disables every control and shows the block notice; nothing is queried
            // in this case.
            if (isDdnsBlocked()) {
                enableSwitch.setEnabled(false);
                applyButton.setEnabled(false);
                hostnameInput.setEnabled(false);
                applyLink.setEnabled(false);
                resetLink.setEnabled(false);
                copyDrawable.setEnabled(false);

                TextView notSupportText = rootView.findViewById(R.id.txtViewNotSupport);
                notSupportText.setText(R.string.asus_ddns_block_text_name);
                notSupportText.setVisibility(View.VISIBLE);
            }
            else if (AccountBindingUtil.isDeviceUnbound(device)) {
                // Device not login yet, must login first
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.ddns_title_warning);
                dialogBuilder.setMessage(getString(R.string.hint_binding_of_unbound));
                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigateBack();
                    }
                });
                dialogBuilder.show();
            }
            else {
                // Ownership must be re-established for each visit; the owner check is reached only
                // through loadConfigToUi and the nvram query callback.
                ownerVerified = false;
                if (accountBindingChecked && device.accountBindingStatus > 1) {
                    loadConfigToUi();
                }
                else {
                    openAccountBinding();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes through to the superclass with no handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Commit results are handled only while the fragment is resumed, because the callback is
        // registered in onResume and removed here.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);
    }

    /**
     * Always reports the back action as handled and replaces this screen with the settings screen.
     */
    @Override
    public boolean navigateBack() {
        // Clear OnKeyListener
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        // Navigate to SettingFragment
        navigateToSettings();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.adaptive_qos_auto_ddns_title));

        // The FAQ menu item is routed through onMenuItemClicked.
        toolbar.inflateMenu(R.menu.ddns_faq_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
    }

    /**
     * Returns false, with only a log entry, when the input or the domain is empty; otherwise it
     * clears the device's DDNS fields and issues three commits in order.
     */
    private boolean prepareHostnameChange() {
        String hostname = hostnameInput.getText().toString();
        if (hostname.equals("")) {
            logMessage("Hostname is empty!");
            return false;
        }
        String domain = domainText.getText().toString();
        if (domain.equals("")) {
            logMessage("Domain is empty!");
            return false;
        }

        // Stored in the field before the input is cleared below, since unregisterDdns reads it
        // later.
        fullHostname = hostname + domain; // The fully hostname.

        hostnameInput.setText("");
        statusText.setText("");
        showProgressDialog();

        // Clearing these fields is what setDdnsSetting writes to the router, which disables and
        // unregisters DDNS locally.
        device.ddnsEnable = "0";
        device.ddnsServer = "";
        device.ddnsHostName = "";
        device.ddnsRegistered = "0";

        // unregistering starts once this commit has finished
        resetCommit = device.setDdnsSetting(null);
        // Only resetCommit is followed by engineCallback to trigger unregistering; the other two
        // are issued in sequence after it.
        clearCommit = device.resetDdnsSetting();
        saveCommit = device.restartDdnsService(null);

        return true;
    }

    /**
     * Picks one of three paths: an empty label shows a warning, a full hostname that differs from
     * the saved one asks for confirmation first, and an unchanged one registers directly.
     */
    private void confirmAndApply() {
        if (device == null) {
            return;
        }

        String hostname = hostnameInput.getText().toString(); // The first part of hostname.
        String domain = domainText.getText().toString(); // The domain used.
        // Local variable, so the fullHostname field used for unregistering is not touched here.
        String fullHostname = hostname + domain; // The fully hostname.
        String settingHostname = device.ddnsHostName; // the fully hostname saved in nvram.

        if (hostname.equals("")) {
            // Show dialog to confirm
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.ddns_title_warning);
            dialogBuilder.setMessage(getStringById(R.string.tw_ddns_hostname_empty_hint));
            dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Yes button clicked
                registerDdns();
            });
            dialogBuilder.show();
        } else if (!fullHostname.equals(settingHostname)) {
            // Prompt a dialog to notify the hostname will be changed
            String message = "";

            // Custom domain wins over the apply-count warning; the bullet list is used only when
            // the device has applied a hostname before.
            if (customDomain) { // custom domain
                message += getStringById(R.string.asus_ddns_custom_domain_msg);
            } else if (device.ddnsApplyCount > 0) {
                message += getString(R.string.adaptive_qos_auto_ddns_applied_hostname_attention) + " ";
                message += getString(R.string.adaptive_qos_auto_ddns_applied_hostname_attention_1) + "\n";
                message += "\u2022 " + getString(R.string.adaptive_qos_auto_ddns_applied_hostname_attention_2) + "\n";
                message += "\u2022 " + getString(R.string.adaptive_qos_auto_ddns_applied_hostname_attention_3);
            } else {
                message = getStringById(R.string.tw_ddns_change_host_domain_msg);
            }

            // Show dialog to confirm or cancel
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.ddns_title_warning);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Yes button clicked
                registerDdns();
            });
            dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            dialogBuilder.show();
        } else {
            registerDdns();
        }
    }

    /**
     * Returns false without a UI message when there is no device, the firmware binding state is
     * not 2, or the input is empty; otherwise it registers on a worker thread and returns true at
     * once.
     */
    private boolean registerDdns() {
        if (device == null) {
            logMessage("User ticket is empty");
            return false;
        }
        else if (device.fwBindingState != 2) {
            logMessage("The router is not binding yet!");
            return false;
        }

        String hostnameToApply = hostnameInput.getText().toString();
        if (hostnameToApply.equals("")) {
            logMessage("Hostname is empty!");
            return false;
        }
        String domainToApply = domainText.getText().toString();
        // The server is chosen from the domain text: ".asuscomm.cn" selects the CN server name,
        // anything else the default.
        String ddnsServer = domainToApply.equals(".asuscomm.cn") ? "WWW.ASUS.COM.CN" : "WWW.ASUS.COM";

        final String modelName = AiHomeEngine.getInstance().currentDevice.modelName.toUpperCase();
        // labelMac is preferred, and device.macAddress is used only when labelMac is empty.
        final String mac = !device.labelMac.equals("") ? device.labelMac : device.macAddress;
        final String currentHostname = hostnameToApply + domainToApply;

        statusText.setText("");
        // The progress dialog stays up on success until bindCommit completes in engineCallback;
        // only the failure paths dismiss it here.
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> authInfo = new HashMap<>();

                // Get user ticket
                String transId = device.transId;
                String ipAddress = engine.account.ipAddress;
                String userTicket = engine.account.userTicket;
                String useremail_md5_fake = "";
                if (engine.accountEnabled) {
                    useremail_md5_fake = NatnlHelper.md5(modelName).toLowerCase();
                }

                // A zero return may carry a refreshed "userticket" in authInfo; otherwise the
                // account's stored ticket is kept.
                if (AppGlobalNatnlInstance.getInstance().queryDmUserTicket(transId, userTicket, ipAddress, useremail_md5_fake, authInfo) == 0) {
                    userTicket = authInfo.getOrDefault("userticket", userTicket);
                }
                // Without a ticket nothing is sent; the dialog is closed and a generic
                // registration error is shown on the UI thread.
                if (userTicket.equals("")) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                logMessage("userticket is empty!");
                                showErrorDialog(getStringById(R.string.register_ddns_error));
                            }
                        });
                    }
                    return;
                }
                // Cleared so that the status and message read after the call come only from the
                // registration request.
                authInfo.clear();

                // Model name is upper-cased before hashing, matching the value buildAuthHeader
                // hashes.
                String iptoken = ASStringTool.md5Hex(modelName);

                // Register DDNS
                String wwwAuthenticate = buildAuthHeader(modelName);
                try {
                    int result = AppGlobalNatnlInstance.getInstance().replaceDdnsHostname(transId, userTicket, modelName, iptoken, currentHostname, wwwAuthenticate, "", "", normalizeMac(mac), authInfo);
                    // On success, the device fields are updated from this worker thread and the
                    // set and restart commits are issued; the UI is refreshed later through
                    // bindCommit.
                    if (result == 0) {
                        logMessage("Success to register DDNS[" + currentHostname + "]!");

                        device.ddnsEnable = "1";
                        device.ddnsServer = ddnsServer;
                        device.ddnsHostName = currentHostname;
                        device.ddnsRegistered = "1";

                        bindCommit = device.setDdnsSetting(null);
                        saveCommit = device.restartDdnsService(null);

                        return;
                    }
                }
                catch (Exception ex) {
                    ASLog.e("AiHome", "Fail to register DDNS, exception", ex);
                }

                // Reached on a non-zero result or an exception; with no status in authInfo it
                // defaults to "-1" and falls into the generic error branch.
                String status = authInfo.getOrDefault("status", "-1");
                String message = authInfo.getOrDefault("message", "Unknown error");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status "203" and "297" get their own messages; any other status
                            // shows the generic registration error.
                            if (status.equals("203")) {
                                statusText.setText(getStringById(R.string.hostname_already_applied_message));
                            }
                            else if (status.equals("297")) {
                                statusText.setText(getStringById(R.string.hostname_not_permitted_message));
                            }
                            else {
                                statusText.setText(getStringById(R.string.register_ddns_error));
                            }
                            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.md_red_500));
                            logMessage("Fail to register DDNS[" + currentHostname + "], status[" + status + "][" + message + "]!");

                            dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();

        return true;
    }

    /**
     * Started from engineCallback once resetCommit succeeds; it uses the fullHostname captured by
     * prepareHostnameChange and always returns true immediately.
     */
    private boolean unregisterDdns() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> authInfo = new HashMap<>();

                // Get user ticket
                String transId = device.transId;
                String ipAddress = engine.account.ipAddress;
                String userTicket = engine.account.userTicket;
                String modelName = AiHomeEngine.getInstance().currentDevice.modelName.toUpperCase();
                String hostname = fullHostname;
                final String mac = !device.labelMac.equals("") ? device.labelMac : device.macAddress;

                // Only hostnames under the two built-in domains are sent; e.g. "home.example.net"
                // stops here and just closes the progress dialog.
                if (!hostname.endsWith(".asuscomm.com") && !hostname.endsWith(".asuscomm.cn")) {
                    // It is not asus ddns, stop unregistering it.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logMessage("Fail to unregisterDDNS, this is not ASUS DDNS domain!");
                                dismissProgressDialog();
                            }
                        });
                    }
                    return;
                }

                String useremail_md5_fake = "";
                if (engine.accountEnabled) {
                    useremail_md5_fake = NatnlHelper.md5(modelName).toLowerCase();
                }

                if (AppGlobalNatnlInstance.getInstance().queryDmUserTicket(transId, userTicket, ipAddress, useremail_md5_fake, authInfo) == 0) {
                    userTicket = authInfo.getOrDefault("userticket", userTicket);
                }
                // The status logged here comes from the ticket query, since authInfo has not been
                // cleared yet.
                if (userTicket.equals("")) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logMessage("Fail to unregisterDDNS, status[" + authInfo.get("status") + "]!");
                                dismissProgressDialog();
                            }
                        });
                    }
                    return;
                }
                authInfo.clear();

                String iptoken = ASStringTool.md5Hex(modelName);
                String wwwAuthenticate = buildAuthHeader(modelName);

                int result = -2;
                try {
                    // The saved full hostname is sent with the same ticket, token and auth header
                    // as registration; a zero result counts as success and reloads the config.
                    result = AppGlobalNatnlInstance.getInstance().queryDeviceProfile(transId, userTicket, modelName, iptoken, hostname, wwwAuthenticate, normalizeMac(mac), authInfo);
                    if (result == 0) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logMessage("Success to unregister DDNS[" + hostname + "]!");
                                    dismissProgressDialog();
                                    loadConfigToUi();
                                }
                            });
                        }
                        return;
                    }
                }
                catch (Exception ex) {
                    ASLog.e("AiHome", "Fail to unregisterDDNS, exception", ex);
                }

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logMessage("Fail to unregisterDDNS, status[" + authInfo.get("status") + "]!");
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();

        return true;
    }

    /**
     * Asks the cloud which hostnames this account holds and compares them with the saved label; it
     * posts at most one follow-up dialog through messageHandler and always returns true at once.
     */
    private boolean checkHostnameOwner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> authInfo = new HashMap<>();

                // Get user ticket
                String transId = device.transId;
                String ipAddress = engine.account.ipAddress;
                String userTicket = engine.account.userTicket;
                String modelName = AiHomeEngine.getInstance().currentDevice.modelName.toUpperCase();
                final String mac = !device.labelMac.equals("") ? device.labelMac : device.macAddress;
                final String normalizedMac = normalizeMac(mac);

                // Snapshotted at thread start, so later UI changes to these fields do not affect
                // the comparison.
                final String hostname = currentHostname;
                final String domain = currentDomain;

                // Reset before the lookup so that a failed or unmatched check leaves the router
                // treated as a non-owner.
                isOwner = false;

                String useremail_md5_fake = "";
                if (engine.accountEnabled) {
                    useremail_md5_fake = NatnlHelper.md5(modelName).toLowerCase();
                }

                if (AppGlobalNatnlInstance.getInstance().queryDmUserTicket(transId, userTicket, ipAddress, useremail_md5_fake, authInfo) == 0) {
                    userTicket = authInfo.getOrDefault("userticket", userTicket);
                }
                if (!userTicket.equals("")) {
                    authInfo.clear();

                    // Check it is owner or not
                    String iptoken = ASStringTool.md5Hex(modelName);

                    try {
                        int result = AppGlobalNatnlInstance.getInstance().queryDdnsAccount(transId, userTicket, modelName, iptoken, authInfo);
                        if (result == 0) {
                            logMessage("Success to checkOwnTheHostname!");

                            // "data" is a JSON array whose entries are themselves two-element
                            // arrays [mac, hostname]; any entry of another length is skipped.
                            String jsonValues = authInfo.getOrDefault("data", "");
                            if (!jsonValues.equals("")) {
                                JSONArray jsonArray = new JSONArray(jsonValues);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray element = new JSONArray(jsonArray.getString(i));
                                    if (element.length() != 2) {
                                        continue;
                                    }
                                    String hostnameMac = (String) element.get(0);
                                    String appliedHostname = (String) element.get(1);
                                    // The MAC must match exactly in normalised form, while the
                                    // hostname is compared case-insensitively, e.g. "AABBCC112233"
                                    // with "Home" matches a saved label "home".
                                    if (hostnameMac.equals(normalizedMac) && hostname.equalsIgnoreCase(appliedHostname)) {
                                        logMessage("I'm the owner of this hostname[" + appliedHostname + "]");
                                        isOwner = true;
                                        ownerVerified = true;
                                        refreshUi();

                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                        }

                                        // Good, the hostname is registered and configured.
                                        return;
                                    }
                                    else if (hostnameMac.equals(normalizedMac) == false && hostname.equalsIgnoreCase(appliedHostname)) {
                                        logMessage("I'm the owner of this hostname[" + appliedHostname + "], but not bound on this mac.");
                                        isOwner = true;
                                        ownerVerified = true;
                                        refreshUi();

                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                        }

                                        device.ddnsEnable = "0";
                                        device.ddnsServer = "";
                                        device.ddnsHostName = "";
                                        device.ddnsRegistered = "0";
                                        restoreCommit = device.setDdnsSetting(null);
                                        device.resetDdnsSetting();
                                        device.restartDdnsService(null);
                                        return;
                                    }
                                    else if (hostnameMac.equals(normalizedMac) && appliedHostname.equals("") == false && hostname.equals("")) {
                                        logMessage("I'm the owner of this hostname[" + appliedHostname + "], but the app is missing it, asking if you want to restore this hostname?");
                                        isOwner = true;
                                        ownerVerified = true;
                                        refreshUi();

                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                        }
                                        // Restore the setting by the result from cloud.
                                        Message msg = new Message();
                                        msg.what = codeThree;
                                        msg.obj = appliedHostname;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    }
                                    else if (hostnameMac.equals(normalizedMac) && hostname.equalsIgnoreCase(appliedHostname) == false && ASUSDDNSFragment.this.isDdnsSupported()) {
                                        logMessage("I'm the owner of this hostname[" + appliedHostname + "], but DDNS is not matching due to factory reset");
                                        isOwner = true;
                                        ownerVerified = true;
                                        refreshUi();

                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                        }
                                        Message msg = new Message();
                                        msg.what = codeThree;
                                        msg.obj = appliedHostname;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ASLog.e("AiHome", "Fail to checkOwnTheHostname, exception", ex);
                    }
                }
                // Reached when there is no ticket, the query fails or throws, or no entry matches
                // any of the four cases.
                logMessage("Fail to checkOwnTheHostname, status[" + authInfo.get("status") + "]!");
                refreshUi();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }

                // A supported saved hostname gets the not-supportable notice; otherwise a
                // non-owner with a saved label is asked whether to apply it.
                if (isDdnsSupported()) {
                    messageHandler.sendEmptyMessage(codeFour);
                } else if (!isOwner && !hostname.equals("")) {
                    // The hostname is registered, but not confirmed yet.
                    logMessage("I'm not the owner of this hostname[" + hostname + "], asking if you want to apply this hostname?");
                    Message msg = new Message();
                    msg.what = codeFive;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();

        return true;
    }

    /**
     * True only when the device exists and ASDDNSTool recognises the saved hostname as a static
     * domain for the device MAC or as a unique domain.
     */
    private boolean isDdnsSupported() {
        boolean isSupported = false;
        if (device != null) {
            String settingHostname = device.ddnsHostName; // the fully hostname saved in nvram.
            isSupported = ASDDNSTool.isStaticDomain(settingHostname, device.macAddress)
                    || ASDDNSTool.isUniqueDomain(device.ddnsHostName);
        }

        return isSupported;
    }

    /**
     * Defaults to blocked when there is no device. Otherwise it is blocked when the saved hostname
     * is empty while the CN server host is in use, or when ASProductDatabase.isAsusDdns accepts
     * the saved hostname.
     */
    private boolean isDdnsBlocked() {
        boolean isBlocked = true;
        if (device != null) {
            boolean isNatnlCapability = AppGlobalNatnlInstance.getInstance().getServerHost().equals(NatnlConfig.hostSpWebCn);
            boolean isEmptyDdns = device.ddnsHostName.equals("") && isNatnlCapability;

            isBlocked = (isEmptyDdns || ASProductDatabase.isAsusDdns(device.ddnsHostName));
        }

        return isBlocked;
    }

    /**
     * Needs ddnsEnable "1" (when a device exists) and a "200" among the comma-separated return
     * codes; e.g. "401" gives false and "401,200" gives true.
     */
    private boolean isDdnsEnabled() {
        // Get DDNS status
        if (device != null) {
            if (!device.ddnsEnable.equals("1")) {
                return false;
            }
        }
        if (returnCodes.equals(""))
            return false;

        String pattern = ",";
        String[] returnCodeArr = returnCodes.split(pattern);
        for (int i = 0; i < returnCodeArr.length; i++) {
            String returnCode = returnCodeArr[i];
            if (returnCode.equals("200"))
                return true;
        }
        return false;
    }

    /**
     * Resets the screen to its first child, derives the expected and saved domains, then queries
     * the router's DDNS status; the rest of the UI is filled in once engineCallback handles
     * configCommit.
     */
    private void loadConfigToUi() {
        if (device != null) {
            viewFlipper.setDisplayedChild(0);
            noticeText.setText("");
            statusText.setText("");

            String domain;
            // The expected domain follows the cloud server host, not the saved hostname.
            if (!AppGlobalNatnlInstance.getInstance().getServerHost().equals(NatnlConfig.hostSpWebCn)) {
                domain = ".asuscomm.com";
            }
            else {
                domain = ".asuscomm.cn";
            }

            domainText.setText(domain);

            String settingHostname = device.ddnsHostName;
            domainChanged = false;
            customDomain = false;
            // A custom hostname leaves currentDomain unchanged and only sets customDomain.
            if (settingHostname.endsWith(".asuscomm.com")) {
                currentDomain = ".asuscomm.com";
            }
            else if (settingHostname.endsWith(".asuscomm.cn")) {
                currentDomain = ".asuscomm.cn";
            }
            else if (settingHostname.equals("")) {
                currentDomain = domain;
            }
            else {
                customDomain = true;
            }

            // Example: a default server host gives ".asuscomm.com"; a saved "home.asuscomm.cn"
            // sets currentDomain ".asuscomm.cn", so domainChanged becomes true and currentHostname
            // becomes "home".
            if (!domain.equals(currentDomain)) {
                domainChanged = true;
            }

            currentHostname = settingHostname.replace(currentDomain, "");

            showProgressDialog();

            configCommit = device.queryNvram("ddns_return_code_chk;ddns_replace_status");
            // A status update is requested only for connection modes 2 and above.
            if (device.connectionMode >= 2) {
                device.requestStatusUpdate();
            }
        }
    }

    /**
     * The user part is the model name passed through normalizeMac; the token is the MD5 hex of the
     * upper-cased model name.
     */
    private String buildAuthHeader(String modelName) {
        String user = normalizeMac(modelName);
        String iptoken = ASStringTool.md5Hex(modelName.toUpperCase());
        String base64String = AppEncryptAndDecryptHandler.getInstance().encodeBase64(user + ":" + iptoken);
        // Converts standard Base64 to the URL-safe alphabet without padding or line breaks, e.g.
        // "ab+/==" becomes "ab-_".
        String cleanBase64String = base64String.replaceAll("\n", "")
                .replaceAll("=", "")
                .replaceAll("\\+", "-")
                .replaceAll("/", "_");
        return "Basic " + cleanBase64String;
    }

    /**
     * Strips colons and upper-cases, e.g. "aa:bb:cc:11:22:33" becomes "AABBCC112233".
     */
    private String normalizeMac(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    protected void dismissProgressDialog() {
        // Null-safe, and it drops the reference so repeated calls are no-ops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgressDialog() {
        // Any existing dialog is closed first, so only one progress dialog is ever tracked.
        dismissProgressDialog();
        progressDialog = DialogManager.showProgressDialog(activity, getStringById(R.string.waiting_for_response));
    }

    private void setControlsEnabled(boolean isChecked) {
        hostnameInput.setEnabled(isChecked);
        // Disabled controls are drawn at 0.2 alpha rather than hidden.
        hostnameInput.setAlpha(isChecked ? 1.0f : 0.2f);
        domainText.setAlpha(isChecked ? 1.0f : 0.2f);

        View copyDrawable = (ImageView) rootView.findViewById(R.id.imgCopy);
        copyDrawable.setAlpha(isChecked ? 1.0f : 0.2f);
        copyDrawable.setEnabled(isChecked);
    }

    private void setApplyEnabled(boolean enabled) {
        // No-op until the Apply button has been bound in onCreateView.
        if (applyButton == null) {
            return;
        }

        if (enabled) {
            applyButton.setEnabled(true);
            applyButton.setBackground(getDrawableById(R.drawable.default_button));
        }
        else {
            applyButton.setEnabled(false);
            applyButton.setBackground(getDrawableById(R.drawable.disable_button));
        }
    }

    private void openAccountBinding() {
        // Runs only when accounts are enabled; otherwise nothing happens and the screen stays
        // unloaded.
        if (AiHomeEngine.getInstance().accountEnabled) {
            Fragment f = (AccountBindingV2Fragment) SettingUtil.createFragmentByName("AccountBindingV2Fragment");
            if (f != null) {
                Bundle bundle = new Bundle();
                // This flag tells the binding screen it was opened for the DDNS binding check; the
                // fragment replaces this one in the same container.
                bundle.putBoolean("CheckASUSDDNSBindingStatus", true);
                f.setArguments(bundle);

                FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(getId(), f, "AccountBindingV2Fragment");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void updateDdnsSetting(boolean enabled) {
        showProgressDialog();
        // Only the enable flag changes; the hostname fields keep their current values for the
        // commit.
        device.ddnsEnable = enabled ? "1" : "0";

        bindCommit = device.setDdnsSetting(null);
        saveCommit = device.restartDdnsService(null);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; worker threads post to it to show dialogs.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Confirming only clears currentHostname without refreshing the UI; cancelling
                // returns to settings.
                case codeFour: {
                    String message = getStringById(R.string.asus_ddns_not_supportable_msg);

                    // Show dialog to confirm or cancel
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.ddns_title_warning);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(R.string.btn_hostname_expired_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes button clicked
                            currentHostname = "";
                        }
                    });
                    dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Navigate to settings
                            navigateToSettings();
                        }
                    });
                    dialogBuilder.show();
                }
                break;
                case codeFive: {
                    // The "%@" placeholder is filled with the input label plus the domain text,
                    // and the short service name is prepended.
                    String hostname = hostnameInput.getText().toString();
                    String domain = domainText.getText().toString();
                    String message = getStringById(R.string.ddns_apply_hostname_detected);
                    message = message.replace("%@", hostname + domain);
                    message = getString(R.string.adaptive_qos_auto_ddns_service_short) + message;

                    // Show dialog to confirm or cancel
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.ddns_title_warning);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes button clicked
                            registerDdns();
                        }
                    });
                    dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
                break;
                case codeThree: {
                    if (msg.obj == null || device == null) {
                        return;
                    }

                    // msg.obj is the hostname label reported by the cloud; an empty or missing
                    // value shows nothing.
                    String hostname = (String) msg.obj;
                    if (hostname.equals("")) {
                        return;
                    }

                    String domain = domainText.getText().toString();
                    String ddnsHostname = hostname + domain;
                    String ddnsName = ASProductDatabase.getDisplayName(device.modelName, device.productId);
                    String message = getStringById(R.string.ddns_hostname_detection);
                    // "%1$@" becomes the label plus the current domain and "%2$@" the model's
                    // display name.
                    message = message.replace("%1$@", ddnsHostname).replace("%2$@", ddnsName);
                    String finalHostname = hostname;

                    // Show dialog to confirm or cancel
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.ddns_title_warning);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Apply hostname
                            hostnameInput.setText(finalHostname);
                            // Yes button clicked
                            registerDdns();
                        }
                    });
                    dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
                break;
                case codeTwo: {
                    if (msg.obj == null)
                        return;

                    String message = (String)msg.obj;
                    showErrorDialog(message);
                }
                break;
                case codeOne: {
                    if (msg.obj == null)
                        return;

                    String message = (String)msg.obj;
                    // Uses the context captured in onCreateView.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    private void navigateToSettings() {
        SettingsFragment f = SettingsFragment.newInstance();
        if (f != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Pops the back stack, then replaces this fragment and adds the replacement to the
            // back stack; state loss is allowed so it still commits after state has been saved.
            fm.popBackStack();
            transaction.replace(getId(), f, "SettingsFragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showErrorDialog(String errorMessage) {
        // Any exception from building or showing the dialog is ignored, so a detached screen
        // simply shows nothing.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.error_title);
            dialogBuilder.setMessage(errorMessage);
            dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }
        catch (Exception e) {
        }
    }

    private String getStringById(int id) {
        // When not attached, a placeholder containing the id is returned instead of throwing,
        // which matters for strings requested after a worker thread finishes.
        if (isAdded() && getActivity() != null)
            return getActivity().getResources().getString(id);
        else
            return "Unknown string id(" + id + ")";
    }

    private Drawable getDrawableById(int id) {
        // Returns null before onCreateView has stored the context.
        if (context == null) {
            return null;
        }

        return context.getResources().getDrawable(id);
    }

    private void onCopyClicked(View v0) {
        String hostname = hostnameInput.getText().toString();
        String domainName = domainText.getText().toString();
        // The copied text is the label plus the domain, e.g. "home" and ".asuscomm.com" give
        // "home.asuscomm.com".
        hostname += domainName;

        ClipData hostnameClip = ClipData.newPlainText("label", hostname);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(hostnameClip);

        Toast toast = Toast.makeText(getActivity(), getString(R.string.hostname_copy_to_clipboard), Toast.LENGTH_SHORT);
        toast.show();
    }

    private void onApplyClicked(View view) {
        confirmAndApply();
    }

    private void showFaqFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(getId(), ASUSDdnsFaqFragment.newInstance(), ASUSDdnsFaqFragment.class.getSimpleName())
                .addToBackStack(ASUSDdnsFaqFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private boolean onMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_faq) {
            showFaqFragment();
        }
        // Returns false for every item, including the FAQ item it handles.
        return false;
    }

    /**
     * Safe to call from worker threads in the sense that all view work is posted to the UI thread;
     * nothing happens when there is no activity.
     */
    private void refreshUi() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The status line comes from the nvram return codes loaded by configCommit.
                    if (ASUSDDNSFragment.this.isDdnsEnabled()) { // show message saying DDNS enabled
                        setApplyEnabled(false); // disabling applied button
                        statusText.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorPrimary));
                        statusText.setText(getStringById(R.string.ddns_status_enabled_message));
                    } else {
                        setApplyEnabled(true); // enabling applied button
                        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.md_red_500));
                        statusText.setText(getStringById(R.string.ddns_status_disabled_message));
                    }

                    String settingDdnsHostname = device.ddnsHostName; // the fully hostname saved in nvram.
                    String noticeMessage = "";
                    // A custom or changed domain shows a notice with the saved hostname and clears
                    // currentHostname, which hides the reset and apply links below.
                    if (customDomain) {
                        noticeMessage = getStringById(R.string.asus_ddns_custom_domain_instruction);
                        noticeMessage = noticeMessage.replace("%1$@", settingDdnsHostname);
                        currentHostname = "";
                    } else if (domainChanged) { // show message saying domain changed
                        noticeMessage = getStringById(R.string.asus_ddns_domain_changed_instruction) + "\n";
                        noticeMessage += getStringById(R.string.asus_ddns_domain_changed_msg);
                        noticeMessage = noticeMessage.replace("%1$@", settingDdnsHostname);
                        currentHostname = "";
                    } else if (isDdnsSupported()) {
                        currentHostname = "";
                    }

                    resetLink.setVisibility(View.GONE);
                    if (!currentHostname.equals("")) {
                        if (replaceStatus.equals("1") || isOwner) {
                            resetLink.setVisibility(View.VISIBLE);
                        }
                    }

                    // With no hostname label, the status line set above is cleared as well.
                    if (currentHostname.equals("")) {
                        setApplyEnabled(false);
                        statusText.setText("");
                    }

                    noticeText.setText(noticeMessage);
                    noticeText.setVisibility((noticeMessage.isEmpty() == false) ? View.VISIBLE : View.GONE);
                    // setText fires the text watcher; because the text now equals currentHostname,
                    // the watcher disables Apply again.
                    hostnameInput.setText(currentHostname); // Update hostname name

                    enableSwitch.setChecked(device.ddnsEnable.equals("1"));
                    setControlsEnabled(device.ddnsEnable.equals("1"));

                    if (!isOwner && !currentHostname.equals("")) {
                        applyLink.setVisibility((View.VISIBLE));
                    }

                    // Firmware generation 3 skips the extra subtitles and the link.
                    if (device.firmwareGen != 3) {
                        TextView textView = rootView.findViewById(R.id.txtViewSettingSubtitle);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(R.string.adaptive_qos_auto_ddns_subtitle_no_auto_update);

                        textView = rootView.findViewById(R.id.txtViewSettingSubtitle2);
                        textView.setVisibility(View.VISIBLE);

                        // link
                        String detailMessage = getString(R.string.adaptive_qos_auto_ddns_subtitle_asus_exist_msg);
                        // Indexes are taken in sequence: "See [aa]FAQ[/aa] now" gives first 4,
                        // then after removing "[aa]" the end marker is at 7, so the span covers
                        // "FAQ".
                        int firstIndex = detailMessage.indexOf("[aa]");
                        detailMessage = detailMessage.replace("[aa]", "");
                        int lastIndex = detailMessage.indexOf("[/aa]");
                        detailMessage = detailMessage.replace("[/aa]", "");

                        // FAQ link
                        SpannableString originalSpannable = new SpannableString(detailMessage);
                        String faqUrl = "https://support.example/faq/1050429";
                        URLSpan url = new URLSpan(faqUrl);
                        originalSpannable.setSpan(url, firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(originalSpannable);
                        textView.setText(builder);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }
    }

    private void logMessage(String message) {
        // Every message is prefixed with the class's simple name under the "AiHome" tag.
        message = "[" + ASUSDDNSFragment.class.getSimpleName() + "] " + message;
        ASLog.d("AiHome", message);
    }

    // Commit states: 2 = running, 3 = finished; result 1 = success
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long commitIndex) {
            // Marking a commit 3 ensures its result is handled once. The first four checks form an
            // else-if chain that returns, so one call handles at most one of them; save and
            // restore are checked only when none of those four matched.
            if (configCommit != null && configCommit.state == 2) {
                configCommit.state = 3;
                if (configCommit.result == 1) {
                    try {
                        JSONObject result = JSONUtils.parseJson(configCommit.message);

                        returnCodes = result.has("ddns_return_code_chk") ? result.getString("ddns_return_code_chk") : "";
                        replaceStatus = result.has("ddns_replace_status") ? result.getString("ddns_replace_status") : "";

                        // Up to three queries: the first two without a "200" code are repeated
                        // after a 2000 ms delay, and the third, or any that shows DDNS enabled,
                        // starts the owner check.
                        retryCount++;
                        // Get DDNS status
                        if (isDdnsEnabled() == false && retryCount < 3) {
                            device.setCommitDelay(2000L);
                            configCommit = device.queryNvram("ddns_return_code_chk;ddns_replace_status");
                        }
                        else {
                            checkHostnameOwner();
                            retryCount = 0;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return true;
            }
            else if (bindCommit != null && bindCommit.state == 2) {
                bindCommit.state = 3;
                if (bindCommit.result == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    applyLink.setVisibility(View.GONE);
                    // The entered label and domain become the current values before the config is
                    // reloaded.
                    currentHostname = hostnameInput.getText().toString();
                    currentDomain = domainText.getText().toString();

                    loadConfigToUi();
                }
                return true;
            }
            else if (registerCommit != null && registerCommit.state == 2) {
                registerCommit.state = 3;
                if (registerCommit.result == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    loadConfigToUi();
                }
                return true;
            }
            else if (resetCommit != null && resetCommit.state == 2) {
                resetCommit.state = 3;
                if (resetCommit.result == 1) {
                    // Unregistering starts only after the router accepted the cleared settings.
                    unregisterDdns();
                }
                return true;
            }

            if (saveCommit != null && saveCommit.state == 2) {
                saveCommit.state = 3;
                if (saveCommit.result != 1) {
                    Log.d("AiHome", "mRestartServiceForSetDDNSConfigCommit failed");
                }
                // Cleared after handling, unlike restoreCommit, whose state 3 already stops it
                // being handled again.
                saveCommit = null;
            }
            if (restoreCommit != null && restoreCommit.state == 2) {
                restoreCommit.state = 3;
                if (restoreCommit.result == 1) {
                    loadConfigToUi();
                }
            }
            return true;
        }
    };
}
