package com.teltario.aihome.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.device.led.LedUtil;
import com.teltario.aihome.device.led.LedViewModel;
import com.teltario.aihome.dialog.EnableRemoteConnectionDialog;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.dialog.FeedbackOptusDialog;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.aihome.feature.RebootResetUnlinkFeature;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.FileUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SystemFragment extends SettingMenuBaseFragment implements ItemListAdapter.onSwitchChangeListener {
    private ProgressDialog progressDialog21;
    /**
     * Each entry is a commit whose completion is awaited. When all are done, a log capture
     * replaces them as pendingRebootCommit.
     */
    private ArrayList pendingCommits = new ArrayList();
    private ASDevice router;
    private ASCommit remoteConnectionCommit = null;
    private ASCommit routerSaveCommit = null;
    private ASCommit unbindCommit = null;
    /**
     * When this log capture finishes, the feedback mail chooser opens with the log attached.
     */
    private ASCommit pendingRebootCommit;
    private RebootResetUnlinkFeature rebootResetUnlinkFeature;
    private LedViewModel ledViewModel;

    private String fragmentTag = null;
    private boolean functionHandled = false;
    /**
     * -1 means no switch is pending. It is shared by the remote-connection and Ethernet-backhaul
     * flows.
     */
    private int pendingSwitchPosition = -1;
    private ASCommit pendingSwitchCommit;
    private CompoundButton ledOnOffSwitch = null;
    private CompoundButton ledNightModeSwitch = null;

    public static SystemFragment newInstance() {
        return new SystemFragment();
    }

    /**
     * The tag is a function name such as "RebootFunction" that onResume runs once.
     */
    public static SystemFragment newInstance(String tag) {
        SystemFragment fragment = new SystemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TAG", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rebootResetUnlinkFeature = new RebootResetUnlinkFeature(getContext());
        // Get the fragment tag from arguments
        if (getArguments() != null) {
            fragmentTag = getArguments().getString("FRAGMENT_TAG");
        }
        // Initialize ledViewModel with observers
        initLedViewModel();
    }

    @Override
    protected List getItems() {
        return SettingUtil.getSystemItems(getContext());
    }

    @Override
    protected int getTitleResId() {
        return 2132020727;
    }

    /**
     * Only these seven names are handled here. Every other row goes to the base class.
     */
    @Override
    public void onItemClick(View view, int position) {
        String fragmentName = ((SettingItem) items.get(position)).getFragmentName();
        boolean handled = false;

        if (fragmentName.equals("feedbackFunction")) {
            handled = true;
        } else if (fragmentName.equals("RebootFunction")) {
            handled = true;
        } else if (fragmentName.equals("FactoryDefaultFunction")) {
            handled = true;
        } else if (fragmentName.equals("UnlinkFunction")) {
            handled = true;
        } else if (fragmentName.equals("UnbindFunction")) {
            handled = true;
        } else if (fragmentName.equals("SystemRebootFunction")) {
            handled = true;
        } else if (fragmentName.equals("SystemFactoryDefaultFunction")) {
            handled = true;
        }

        if (handled) {
            handleFunction(fragmentName);
        } else {
            super.onItemClick(view, position);
        }
    }

    /**
     * Unknown names do nothing. The feedback branch reads router, so it must run after onStart.
     */
    private void handleFunction(String functionName) {
        if (functionName.equals("feedbackFunction")) {
            // One product ID paired with one territory code gets the alternate feedback dialog.
            // Both comparisons ignore case.
            if(router.productId.equalsIgnoreCase("DSL-AX5400") && router.territoryCode.equalsIgnoreCase("OP/01")) {
                showFeedbackOptusDialog();
            } else {
                showFeedbackEulaDialog();
            }
        } else if (functionName.equals("RebootFunction")) {
            rebootResetUnlinkFeature.showSystemRebootDialog();
        } else if (functionName.equals("FactoryDefaultFunction")) {
            rebootResetUnlinkFeature.showRestoreFactoryDefaultDialog(false);
        } else if(functionName.equals("UnlinkFunction")) {
            rebootResetUnlinkFeature.showUnlinkRouterDialog();
        } else if (functionName.equals("UnbindFunction")) {
            showUnbindDialog();
        } else if (functionName.equals("SystemRebootFunction")) {
            rebootResetUnlinkFeature.showSystemRebootDialog();
        } else if (functionName.equals("SystemFactoryDefaultFunction")) {
            rebootResetUnlinkFeature.showRestoreFactoryDefaultDialog(true);
        }
    }

    public void showFeedbackEulaDialog() {
        FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), dialog);
        dialog.setCallback(() -> showFeedbackFragment());
    }

    private void showFeedbackOptusDialog() {
        new FeedbackOptusDialog()
                .show(getFragmentManager(), FeedbackOptusDialog.class.getName());
    }

    @Override
    public void onSwitchChanged(CompoundButton compoundButton, int position) {
        SettingItem settingItem = (SettingItem) items.get(position);
        if (settingItem instanceof SettingItem.SwitchSettingItem) {
            String fragmentName = settingItem.getFragmentName();
            if (fragmentName.equalsIgnoreCase("RemoteConnection")) {
                onRemoteConnectionChanged(compoundButton, position);
            } else if (fragmentName.equalsIgnoreCase("EthernetBackhaulMode")) {
                onEthernetBackhaulModeChanged(compoundButton, position);
            } else if (fragmentName.equalsIgnoreCase("LEDSysOnOff")) {
                ledNightModeSwitch = compoundButton;
                setSystemLed(compoundButton.isChecked());
            } else if (fragmentName.equalsIgnoreCase("LEDSysNightMode")) {
                ledNightModeSwitch = compoundButton;
                setNightMode(compoundButton.isChecked());
            }
        }
    }

    /**
     * Both buttons that confirm lead to the same unbind. The message changes with
     * cloudServiceCount, and it is highlighted in full when the router has no mesh nodes.
     */
    private void showUnbindDialog() {
        String router_str = "";

        if(router.cloudServiceCount > 0) {
            String router_product = getString(2132017879);
            // "%@" in the template is replaced with the product string.
            router_str = getString(2132021165).replace("%@", router_product) + " " +
                    getString(2132018343);
            SpannableString ss = new SpannableString(router_str);
            if(router.meshNodes.size() == 0) {
                // highlight the message when there are no mesh nodes
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, 2131100576)), 0, ss.length(), 0);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132019653);
            builder.setMessage(ss);
            builder.setPositiveButton(2132017402, this::onUnbindWithDataConfirmed);
            builder.setNegativeButton(2132017387, null);
            builder.show();
        } else {
            router_str = getString(2132017432) + " " +
                    getString(2132018319);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132019653);
            builder.setMessage(router_str);
            builder.setPositiveButton(2132017402, this::onUnbindConfirmed);
            builder.setNegativeButton(2132017387, null);
            builder.show();
        }
    }

    /**
     * Turning the switch off commits at once, with no confirmation and no progress dialog. Turning
     * it on first asks for confirmation and lists mesh nodes that cannot be rebooted remotely or
     * are offline.
     */
    private void onEthernetBackhaulModeChanged(CompoundButton compoundButton, int position) {
        if (!compoundButton.isChecked()) {
            pendingSwitchCommit = router.setEthernetBackhaulMode(false);
            pendingSwitchPosition = position;
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2132019653);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableStr = new SpannableString(getString(2132018577) + "\n");

        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(2131100667)), 0, spannableStr.length(), 0);
        spannableStringBuilder.append(spannableStr);
        spannableStringBuilder.append(getString(2132018578));

        StringBuilder stringBuilder = new StringBuilder();
        boolean show_warning = false;
        // The scan stops at the first offline node, so nodes after it are never listed. A node
        // that both lacks remote reboot and is offline is listed twice. For example, A (no remote
        // reboot), B (offline), C (no remote reboot) gives " A, B,", and C is never checked.
        for (ASDevice device : router.meshNodes) {
            if (!device.supportsRemoteReboot) {
                stringBuilder.append(" ").append(ASProductDatabase.getDisplayName(device.modelName, device.productCode)).append(",");
                show_warning = true;
                Log.d("ASDevice", "Ethernet backhaul mode : This device not support remote reboot! : " + device.modelName);
            }
            if(!device.isOnline) {
                stringBuilder.append(" ").append(ASProductDatabase.getDisplayName(device.modelName, device.productCode)).append(",");
                show_warning = true;
                Log.d("ASDevice", "Ethernet backhaul mode : This device is offline! : " + device.modelName);
                break;
            }
        }
        // Drops only the final comma, so " A, B," becomes " A, B".
        int lastIndex = stringBuilder.lastIndexOf(",");
        if (lastIndex != -1) {
            stringBuilder.deleteCharAt(lastIndex);
        }
        if (show_warning) {
            // Show device list
            spannableStringBuilder.append("\n\n");
            spannableStringBuilder.append(getString(2132020717)).append(" : ");
            spannableStringBuilder.append(stringBuilder.toString());
        }
        builder.setMessage(spannableStringBuilder);
        // Not cancelable, so the only ways out are the two buttons. The negative button unchecks
        // the switch to match the router, which was never changed.
        builder.setCancelable(false);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                progressDialog21 = new ProgressDialog(SystemFragment.this.activity);
                progressDialog21.setTitle(2132017906);
                progressDialog21.setMessage(SystemFragment.this.getString(2132019912) + "...");
                progressDialog21.setCancelable(false);
                progressDialog21.show();
                // updateUI later sets the row from router.ethernetBackhaulEnabled once this
                // commit reaches state 2, rather than from the switch's own state.
                pendingSwitchCommit = router.setEthernetBackhaulMode(true);
                pendingSwitchPosition = position;
            }
        });
        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                compoundButton.setChecked(false);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Changes go ahead only on a local (non-remote-access) connection whose status is "Connected".
     * Otherwise a toast is shown and the switch is reverted.
     */
    private void onRemoteConnectionChanged(CompoundButton compoundButton, int position) {
        boolean isChecked = compoundButton.isChecked();
        ASLog.d("AiHome", "SystemFragment onSwitchChanged RemoteConnection isChecked = " + isChecked);
        if (!router.isRemote && router.connectionStatus.equalsIgnoreCase("Connected")) {
            pendingSwitchPosition = position;
            // While the app's privacy-policy value is zero, the switch is reverted and the policy
            // screen is shown. Acceptance comes back through onPpResult.
            if (isChecked) {
                if (EulaUtil.isAppPpValueZero(AiHomeEngine.getInstance())) {
                    compoundButton.setChecked(false);
                    showEulaDialog(compoundButton);
                } else {
                    setRemoteConnectionOn(compoundButton);
                }
            } else {
                setRemoteConnectionOff(compoundButton);
            }
            return;
        } else {
            Toast.makeText(activity, getString(2132020377), Toast.LENGTH_SHORT).show();
            compoundButton.setChecked(!isChecked);
            return;
        }
    }

    /**
     * Version 1 always sends an applySettings commit. Version 2 or higher sends one only when WAN
     * access and DDNS are both "1", the DDNS hostname is ready, and no OAuth binding exists.
     * Otherwise only the stored flag is cleared, and the router itself is not contacted.
     */
    private void setRemoteConnectionOff(CompoundButton compoundButton) {
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff");
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff isAccountSignin = " +  AiHomeEngine.getInstance().hasAccount());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.mFWOAuthBindingStatus = " +  router.fwBindingState);
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.mFWOAuthType.length = " +  router.fwBoundProvider.length());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.mFWOAuthAccount.length = " +  router.fwBoundAccount.length());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.mDMCusId.length = " +  router.boundAccountId.length());
        ASAccount asusAccount = AiHomeEngine.getInstance().account;
        ASAccount account = asusAccount == null ? new ASAccount() : asusAccount;
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff account.mDMCusId.length = " +  account.cusId.length());

        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.routerHttpWANAccessEnabled = " +  router.routerHttpWANAccessEnabled);
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.routerDdnsEnabled = " +  router.ddnsEnable);
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff mRouter.routerAuthenticationMethod = " +  router.authType);
        // The hostname counts as ready when it is either the static domain for this MAC address or
        // a unique domain.
        boolean bRouterDdnsReady = ASDDNSTool.isStaticDomain(router.ddnsHostName, router.macAddress)
                || ASDDNSTool.isUniqueDomain(router.ddnsHostName);

        if (router.remoteConnectionSupportVersion >= 2
                && router.routerHttpWANAccessEnabled.equals("1")
                && router.ddnsEnable.equals("1")
                && bRouterDdnsReady
                && router.fwBindingState == 0
                && router.fwBoundProvider.isEmpty()
                && router.fwBoundAccount.isEmpty()) {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff Case 2.2");
            setRemoteConnectionSwitch(false);
        } else if (router.remoteConnectionSupportVersion >= 2) {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff Case 2.1");
            router.remoteConnectionEnabled = false;
            AiHomeEngine.getInstance().saveRouterList();
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff remoteConnectionEnabled = " +  router.remoteConnectionEnabled);
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff routerlistSave");
            updateMainActivityCard();
        } else {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOff Case 1");
            setRemoteConnectionSwitch(false);
        }
    }

    /**
     * Version 2 or higher cases, checked in order, where "bound" means status 2 with a non-empty
     * OAuth type and account. Bound with no sign-in gives binding mode 0. Bound with a signed-in
     * account whose cusId differs from the one the router is bound to (boundAccountId) gives mode
     * 0. Bound with the same cusId only sets the local flag. Unbound (status 0, both empty) with a
     * sign-in gives mode 2. Anything else gives mode 0. Below version 2, the
     * EnableRemoteConnectionDialog is used instead.
     */
    private void setRemoteConnectionOn(CompoundButton compoundButton) {
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn");
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn isAccountSignin = " +  AiHomeEngine.getInstance().hasAccount());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn mRouter.mFWOAuthBindingStatus = " +  router.fwBindingState);
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn mRouter.mFWOAuthType.length = " +  router.fwBoundProvider.length());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn mRouter.mFWOAuthAccount.length = " +  router.fwBoundAccount.length());
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn mRouter.mDMCusId.length = " +  router.boundAccountId.length());
        ASAccount asusAccount = AiHomeEngine.getInstance().account;
        // Uses a fresh ASAccount when no account is held, so the cusId reads below have an
        // object to work on.
        ASAccount account = asusAccount == null ? new ASAccount() : asusAccount;
        ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn account.mDMCusId.length = " +  account.cusId.length());

        if(router.remoteConnectionSupportVersion >= 2 && !AiHomeEngine.getInstance().hasAccount() && router.fwBindingState == 2 && !router.fwBoundProvider.isEmpty() && !router.fwBoundAccount.isEmpty()) {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 2.5");
            showAccountBindingDialogFragment(compoundButton, 0);
        } else if(router.remoteConnectionSupportVersion >= 2 && AiHomeEngine.getInstance().hasAccount() && !account.cusId.equals(router.boundAccountId) && router.fwBindingState == 2 && !router.fwBoundProvider.isEmpty() && !router.fwBoundAccount.isEmpty()) {
            // Case 2.4 => signed-in account differs from the OAuth account
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 2.4");
            showAccountBindingDialogFragment(compoundButton, 0);
        } else if(router.remoteConnectionSupportVersion >= 2 && AiHomeEngine.getInstance().hasAccount() && account.cusId.equals(router.boundAccountId) && router.fwBindingState == 2 && !router.fwBoundProvider.isEmpty() && !router.fwBoundAccount.isEmpty()) {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 2.3");
            router.remoteConnectionEnabled = true;
            AiHomeEngine.getInstance().saveRouterList();
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn remoteConnectionEnabled = " +  router.remoteConnectionEnabled);
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn routerlistSave");
            updateMainActivityCard();
        } else if(router.remoteConnectionSupportVersion >= 2 && AiHomeEngine.getInstance().hasAccount() && router.fwBindingState == 0 && router.fwBoundProvider.isEmpty() && router.fwBoundAccount.isEmpty()) {
            // Case 2.2 => Bind account to FW
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 2.2");
            showAccountBindingDialogFragment(compoundButton, 2);
        } else if(router.remoteConnectionSupportVersion >= 2 ) {
            // Case 2.1 => Sign in to bind account to FW
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 2.1");
            showAccountBindingDialogFragment(compoundButton, 0);
        } else {
            ASLog.d("AiHome", "SystemFragment setRemoteConnectionOn Case 1");
            // Removes any dialog already shown under this tag so two never stack. The back stack
            // entry lets Back close it.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("enable_remote_connection_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            EnableRemoteConnectionDialog dialogFragment = EnableRemoteConnectionDialog.newInstance(1);
            dialogFragment.setCallback(result -> onEnableRemoteConnectionResult(compoundButton, result));
            dialogFragment.show(ft, "enable_remote_connection_fragment_tag");
        }
    }

    private void showEulaDialog(CompoundButton compoundButton) {
        ASLog.d("AiHome", "SystemFragment showNimbusEULADialog");
        EulaUtil.PpFragmentCallback ppCallback = (pp_accept) -> { onPpResult(compoundButton, pp_accept); };
        EulaUtil.showPpFragment(getActivity(), ppCallback);
    }

    /**
     * On completion, remote connection is enabled locally only when it was off and the signed-in
     * account's cusId matches the one the router is bound to. In every other non-enabled outcome,
     * and on cancel, the switch is reset from the stored state.
     */
    private void showAccountBindingDialogFragment(CompoundButton compoundButton, int ui_mode) {
        ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment");
        ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment ui_mode=" + ui_mode);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AccountBindingDialog dialogFragment = AccountBindingDialog.newInstance(1, ui_mode);
        dialogFragment.setCallback(new AccountBindingDialog.Callback() {
            @Override
            public void onComplete() {
                ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin");
                // The drawer reads the account the sheet signed in to, as after the drawer's own sheet.
                ((MainActivity) getActivity()).reloadRouterList();
                if(!router.remoteConnectionEnabled) {
                    ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin mRouter.mDMCusId..length = " +  router.boundAccountId.length());
                    ASAccount asusAccount = AiHomeEngine.getInstance().account;
                    ASAccount account = asusAccount == null ? new ASAccount() : asusAccount;
                    ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin account.mDMCusId.length = " +  account.cusId.length());
                    if(AiHomeEngine.getInstance().hasAccount() && account.cusId.equals(router.boundAccountId)) {
                        router.remoteConnectionEnabled = true;
                        AiHomeEngine.getInstance().saveRouterList();
                        ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin remoteConnectionEnabled = " +  router.remoteConnectionEnabled);
                        ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin routerlistSave");
                        updateMainActivityCard();
                    } else {
                        // The switch shows on only when the app holds a privacy-policy value and
                        // the router flag is set.
                        boolean isRemoteEnable = EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) && router.remoteConnectionEnabled;
                        compoundButton.setChecked(isRemoteEnable);
                        ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onSignin isRemoteEnable = " +  isRemoteEnable);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Binding cancelled: restore the Remote Connection switch state
                ASLog.d("AiHome", "SystemFragment showAccountBindingDialogFragment onCancel");
                boolean isRemoteEnable = EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) && router.remoteConnectionEnabled;
                compoundButton.setChecked(isRemoteEnable);
            }
        });
        dialogFragment.show(ft, "account_binding_fragment_tag");
    }

    /**
     * The night-mode row is added or removed right away, before the async result arrives. Turning
     * LEDs off on a linked router also marks it unavailable.
     */
    private void setSystemLed(boolean on) {
        showProgressDialog();

        ledViewModel.applySystemLedAsync(router, on);
        updateNightModeItem(on);

        if(!on && LedUtil.isLinked(router, router)){
            router.setAvailable(false);
        }
    }

    private void setNightMode(boolean on) {
        showProgressDialog();

        ledViewModel.applyNightModeAsync(router, on);
    }

    /**
     * Sends "enableRemoteConnection" as "1" or "0" and tracks the commit for updateUI. If building
     * or sending throws, no dialog is shown and the pending position is cleared.
     */
    private void setRemoteConnectionSwitch(boolean on) {
        ASLog.d("AiHome", "SystemFragment SetRemoteConnectionSwitch " + on);
        try {
            JSONObject jsObject = new JSONObject();
            jsObject.put("enableRemoteConnection", on ? "1" : "0");
            remoteConnectionCommit = router.applySettings(jsObject);
            // show progress dialog
            progressDialog21 = new ProgressDialog(activity);
            progressDialog21.setTitle(2132017906);
            progressDialog21.setMessage(getString(2132019912) + "...");
            progressDialog21.setCancelable(false);
            progressDialog21.show();
        } catch (Exception e) {
            ASLog.d("AiHome", "SystemFragment - enableRemoteConnection exception");
            pendingSwitchPosition = -1;
        }
    }

    /**
     * The body covers the phone, the current device and each of its mesh nodes, so currentDevice
     * must not be null. The log file is attached only when addPicture is set. Always returns true.
     */
    private boolean sendFeedback(Activity activity, boolean addPicture) {
        String emailBody;
        Uri uri;
        AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
        String deviceModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        String subject = "Android Nimbus Router feedback from " + deviceModel + " " + androidVersion;
        emailBody = "Write your feedback\n\n\n";
        emailBody += "App version: " + aiHomeEngine.appVersion;
        emailBody += "\nMobile brand: " + Build.BRAND;
        emailBody += "\nMobile model: " + deviceModel;
        emailBody += "\nMobile version: " + androidVersion;
        emailBody += getDeviceInfo(aiHomeEngine.currentDevice);

        int size = aiHomeEngine.currentDevice.meshNodes.size();
        for (int i = 0; i < size; i++) {
            emailBody += getDeviceInfo(aiHomeEngine.currentDevice.meshNodes.get(i));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"router_feedback@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(addPicture) {
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            try {
                ArrayList uris = new ArrayList();
                uri = Uri.fromFile(new File(aiHomeEngine.feedbackLogPath));
                Uri path = FileUtils.getFileUri(activity, uri);
                if (uri != null) {
                    uris.add(path);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } catch (Exception e) {
                ASLog.d("AiHome", "sendFeedback exception " + e.getMessage());
            }
        }
        activity.startActivity(Intent.createChooser(intent, "Send Feedback"));

        return true;
    }

    /**
     * A null device gives "". An operationMode outside 0–5 leaves the "Mode: " line empty.
     */
    private String getDeviceInfo(ASDevice device){
        if (device == null) {
            return "";
        }

        String str = "";

        str += "\n";
        str += "\nModel: " + device.modelName;
        str += "\nFirmware Version: " + device.firmwareVersion;
        str += "\nMAC Address: " + ASStringTool.maskMacAddress(device.macAddress);

        str += "\n";
        str += "CC(2.4G)/CC(5G)/";
        str += "TC: ";
        str += device.countryCode;
        str += "/";
        str += device.territoryCode;

        str += "\nAPI Level: " + device.apiLevel;
        str += "\nAVS API Level: " + device.avsApiLevel;

        str += "\nMode: ";

        if (device.operationMode == 0) {
            str += "Router Mode";
        } else if (device.operationMode == 1) {
            str += "Repeater Mode";
        } else if (device.operationMode == 2) {
            str += "AP Mode";
        } else if (device.operationMode == 3) {
            str += "Media Bridge Mode";
        } else if (device.operationMode == 4) {
            str += "Express Way Mode";
        } else if (device.operationMode == 5) {
            str += "Hot Spot Mode";
        }

        return str;
    }

    private AlertDialog alertDialog = null;

    /**
     * router is re-read on every start so it follows the engine's current device. handleFunction
     * relies on it, and onResume always comes after this.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAdapter().setSwitchListener(this);
        // Initialize router device
        router = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(aiHomeCallback);
        AiHomeEngine.getInstance().removeCallback(rebootResetUnlinkFeature.getCallback());
    }

    /**
     * Callbacks are registered only while resumed, so commits finishing while paused are processed
     * on the first updateUI after resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(aiHomeCallback);
        AiHomeEngine.getInstance().addCallback(rebootResetUnlinkFeature.getCallback());

        // Handle the function if fragmentTag is not null AND not yet processed
        if (fragmentTag != null && !functionHandled) {
            handleFunction(fragmentTag);
            functionHandled = true; // Mark as handled
        }
    }

    /**
     * Scoped to the fragment and observed with the fragment as owner, because this runs in
     * onCreate before any view exists.
     */
    private void initLedViewModel() {
        ledViewModel = new ViewModelProvider(this).get(LedViewModel.class);
        ledViewModel.getSystemLed().observe(this, value -> onLedOnOffChanged((Integer) value));
        ledViewModel.getNightMode().observe(this, value -> onLedNightModeChanged((Integer) value));
    }

    /**
     * Result 1 is success. Any other value flips the switch back. The progress dialog is dismissed
     * in every case.
     */
    private void onLedOnOffChanged(Integer result) {
        dismissProgressDialog();
        if (result != 1) {
            if (ledOnOffSwitch != null) {
                ledOnOffSwitch.setChecked(!ledOnOffSwitch.isChecked());
            }
        }
    }

    private void onLedNightModeChanged(Integer result) {
        dismissProgressDialog();
        if (result != 1) {
            if (ledNightModeSwitch != null) {
                ledNightModeSwitch.setChecked(!ledNightModeSwitch.isChecked());
            }
        }
    }

    /**
     * Polls every tracked ASCommit on each engine callback. State 2 is taken as finished, and each
     * block moves its commit to 3 straight away so the same result is never handled twice. A
     * remote-connection commit can start routerSaveCommit, and that commit's block dismisses the
     * shared progress dialog, so the two blocks depend on each other.
     */
    AiHomeEngine.Callback aiHomeCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long callback_msg) {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            if (remoteConnectionCommit != null
                    && remoteConnectionCommit.state == 2) {
                remoteConnectionCommit.state = 3;
                aiHomeEngine.saveRouterList();
                ASLog.d("AiHome", "SystemFragment updateUI routerlistSave");

                if(pendingSwitchPosition != -1) {
                    SettingItem switchNotificationItem = (SettingItem) items.get(pendingSwitchPosition);
                    if(switchNotificationItem instanceof SettingItem.SwitchSettingItem) {
                        boolean isRemoteEnable = EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) && router.remoteConnectionEnabled;
                        ((SettingItem.SwitchSettingItem) switchNotificationItem).setChecked(isRemoteEnable);
                        adapter.notifyItemChanged(pendingSwitchPosition);
                    }
                }

                // When the router is still the engine's current device, its connection text is
                // cleared and a settings save is committed. The progress dialog then stays up
                // until that save reaches state 2 below. Otherwise the dialog is dismissed here.
                if (router == aiHomeEngine.currentDevice) {
                    router.connectionTitle = "";
                    router.connectionMessage = "";
                    router.connectionStatus = "";

                    routerSaveCommit = router.saveSettings();
                } else if (progressDialog21 != null) {
                    progressDialog21.dismiss();
                    progressDialog21 = null;
                }

                // clear pendingSwitchPosition
                pendingSwitchPosition = -1;
                remoteConnectionCommit = null;

                // update Dashboard remote connection card
                updateMainActivityCard();
            }

            if(routerSaveCommit != null
                    && routerSaveCommit.state == 2) {
                routerSaveCommit.state = 3;

                if (progressDialog21 != null) {
                    progressDialog21.dismiss();
                    progressDialog21 = null;
                }

                routerSaveCommit = null;
            }

            if (pendingRebootCommit != null && pendingRebootCommit.state == 2) {
                pendingRebootCommit.state = 3;

                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                sendFeedback(getActivity(), true);

                pendingRebootCommit = null;
            }

            // Walks the commits in order and stops at the first non-null one still below state 2.
            // Null entries count as finished. The list is cleared and a log capture is started
            // only when the loop reaches the last index without breaking. For example, states [2,
            // 3] clear the list, while [2, 1] break at index 1 and wait for a later callback.
            if(pendingCommits.size() > 0) {
                for(int i = 0; i < pendingCommits.size(); i++) {
                    ASCommit rebootCommit = (ASCommit)pendingCommits.get(i);
                    if(rebootCommit != null) {
                        if(rebootCommit.state < 2) {
                            break;
                        }
                    }
                    if(i == pendingCommits.size()-1) {
                        pendingCommits.clear();
                        pendingRebootCommit = aiHomeEngine.feedbackTakeLog();
                    }
                }
            }

            if(pendingSwitchCommit != null
                    && pendingSwitchCommit.state == 2) {
                pendingSwitchCommit.state = 3;

                if(pendingSwitchPosition != -1) {
                    SettingItem switchNotificationItem = (SettingItem) items.get(pendingSwitchPosition);
                    if(switchNotificationItem instanceof SettingItem.SwitchSettingItem) {
                        ((SettingItem.SwitchSettingItem) switchNotificationItem).setChecked(router.ethernetBackhaulEnabled);
                        adapter.notifyItemChanged(pendingSwitchPosition);
                    }
                }

                if (progressDialog21 != null) {
                    progressDialog21.dismiss();
                    progressDialog21 = null;
                }
                pendingSwitchPosition = -1;
                pendingSwitchCommit = null;
            }

            if (unbindCommit != null && unbindCommit.state == 2) {
                unbindCommit.state = 3;

                // Result 1 is success, and only then is the stored OAuth binding data cleared.
                if (unbindCommit.result != 1) {
                    ASLog.d("AiHome", "Fail to clear OAuth binding data!");
                } else {
                    ASLog.d("AiHome", "Clear OAuth binding data complete!");
                    router.setOAuthBindingData("");
                }
            }

            return true;
        }
    };

    /**
     * The dialog's result is ignored, and the switch is set from the stored state instead.
     */
    private void onEnableRemoteConnectionResult(CompoundButton compoundButton, int result) {
        compoundButton.setChecked(EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) && router.remoteConnectionEnabled);
        updateMainActivityCard();
    }

    /**
     * On decline nothing happens, and the switch stays off because it was already reverted. On
     * accept, the value is synced to the router and the session restarted before the enable flow
     * runs again.
     */
    private void onPpResult(CompoundButton compoundButton, boolean pp_accept) {
       if(pp_accept) {
            EulaUtil.syncAppPpToRouter(AiHomeEngine.getInstance());
            ((MainActivity)requireActivity()).initRouterSession();
            setRemoteConnectionOn(compoundButton);
        }
    }

    private void showFeedbackFragment() {
        AiHomeEngine.getInstance();
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the activity's content container and adds to the back stack, so Back returns
        // here.
        transaction.replace(2131362575,
                FeedbackFragment.newInstance(),
                "FeedbackFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * An already showing progress dialog is reused. A null router does nothing.
     */
    private void unbindDevice() {
        ASLog.d("AiHome", "SystemFragment unbindDevice");
        if (router == null) return;
        if (progressDialog21 == null) {
            progressDialog21 = new ProgressDialog(activity);
            progressDialog21.setTitle(2132017906);
            progressDialog21.setMessage(getString(2132019912) + "...");
            progressDialog21.setCancelable(false);
            progressDialog21.show();
        }

        unbindCloudDevice();
    }

    /**
     * Handler() binds to the calling thread's Looper, and this runs from a dialog click, so the
     * delayed cleanup runs on the main thread. The cloud calls run on the new background thread.
     */
    private void unbindCloudDevice() {
        ASLog.d("AiHome", "SystemFragment unbindCloudDevice");
        final Handler handler = new Handler();
        // Launch new thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String str_msg = "";
                HashMap<String, String> result_entry = new HashMap<>();
                AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();

                try {
                    String walletId = router.cloudDeviceId;
                    String deviceToken = aiHomeEngine.accountEnabled ? AppGlobalNatnlInstance.getInstance().getDeviceToken() : "";

                    // Refresh the user ticket
                    int code = AppGlobalNatnlInstance.getInstance().refreshUserTicket(
                            router.dmCusId, router.userTicket,
                            router.refreshTicket, deviceToken, result_entry);
                    // Code 0 means the refresh succeeded. The new ticket replaces the stored one,
                    // and the expiry defaults to "0" when it is absent. A non-numeric expiry makes
                    // Long.parseLong throw, which the catch below handles as a failed unbind.
                    if (code == 0) {
                        // Get tokens from the map
                        String refresh_token = result_entry.get("userticket");
                        if (!refresh_token.isEmpty()) {
                            router.userTicket = refresh_token;
                            router.userTicketExpireTime = Long.parseLong(
                                    result_entry.getOrDefault("userticketexpiretime", "0"));
                        }
                    }

                    // Emptied so the unbind result is not mixed with the refresh entries.
                    result_entry.clear();

                    // unbind device from cloud
                    int res = AppGlobalNatnlInstance.getInstance().unbindDevice(router.dmCusId,
                            router.userTicket,
                            walletId,
                            result_entry);
                    ASLog.d("AiHome", "unbindCloudDevice res = " + res);
                    // Results 0, 3 and 15 are all handled as a successful unbind. Any other code
                    // dismisses the dialog and leaves the local state as it is.
                    if (res == 0 || res == 3 || res == 15) {
                        // Clear OAuth binding data to FW
                        if(router.connectionStatus == "Connected") {
                            unbindCommit = router.clearOAuthBinding();
                        }
                        // The local cleanup runs 30 s (30000 ms) later, and the progress dialog
                        // stays up until then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog21 != null) {
                                    progressDialog21.dismiss();
                                    progressDialog21 = null;
                                }

                                ASLog.d("AiHome", "Unbind device complete!");

                                HashMap<String, String> device_entry =
                                        aiHomeEngine.findAccountDevice(router);
                                if (device_entry != null) {
                                    aiHomeEngine.account.cloudDevices.remove(device_entry);
                                    aiHomeEngine.saveAccount();
                                }
                                // A remote-linked router is unlinked. Others with binding version
                                // 1 or higher, or remote-connection version 2 or higher, only lose
                                // the stored remote-connection flag.
                                if(router.isRemoteLinked) {
                                    // unlink remote router
                                    aiHomeEngine.unlinkRouter(router);
                                } else if(router.bindingVersion >= 1 || router.remoteConnectionSupportVersion >= 2) {
                                    router.remoteConnectionEnabled = false;
                                }

                                // For a remote-linked router, the new current device is the last
                                // entry in devices, or the same router if devices is empty.
                                // Otherwise the current device does not change.
                                ASDevice last_router = router;
                                // switch to the last router in the list
                                if(router.isRemoteLinked && aiHomeEngine.devices.size() > 0) {
                                    last_router = aiHomeEngine.devices.get(aiHomeEngine.devices.size()-1);
                                    router.majorStatus = 2;
                                }
                                // Runs while router still points at the old device, so that
                                // device's session and caches are the ones reset.
                                router.resetSession();

                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    MainActivity.clearDeviceCaches(router);
                                }

                                // From here router and currentDevice refer to the chosen device.
                                // Its connection state is reset so it reconnects from scratch.
                                router = last_router;
                                aiHomeEngine.currentDevice = last_router;
                                last_router.reconnectCount = 0;
                                last_router.connectionTitle = "";
                                last_router.connectionMessage = "";
                                last_router.connectionStatus = "";
                                last_router.resetNetworkStatus = true;
                                last_router.saveSettings();

                                AiHomeEngine.getInstance().saveRouterList();
                                ASLog.d("AiHome", "SystemFragment unbindCloudDevice routerlistSave");

                                AiHomeEngine.getInstance().updateAccountDevicesInThread();
                                if (activity != null) {
                                    activity.updateAppTheme();
                                    activity.showHomeFragment();
                                    activity.refreshTheme();
                                }
                                updateMainActivityCard();
                            }
                        }, 30000L);
                    } else {
                        str_msg = "Fail to unbind device!";
                        ASLog.d("AiHome", str_msg);
                        if (progressDialog21 != null) {
                            progressDialog21.dismiss();
                            progressDialog21 = null;
                        }
                    }
                } catch (Exception e) {
                    str_msg = "Fail to unbind device(" + e.toString() + ")!";
                    ASLog.d("AiHome", str_msg);
                    if (progressDialog21 != null) {
                        progressDialog21.dismiss();
                        progressDialog21 = null;
                    }
                }
            }
        });

        thread.start();
    }

    private void onUnbindConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    private void onUnbindWithDataConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    /**
     * Does nothing while detached from the activity.
     */
    private void updateMainActivityCard() {
        // update Dashboard remote connection card
        ASLog.d("AiHome", "SystemFragment updateMainActivityRemoteConnectionCardAndNotice");
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.refreshRemoteConnectionCard();
        }
    }

    /**
     * Runs only for linked routers. The night-mode row goes directly after the "LEDSysOnOff" row,
     * or at index 1 when that row is not found.
     */
    private void updateNightModeItem(boolean systemLedOn) {
        if(!LedUtil.isLinked(router, router)) return;

        if(systemLedOn) {
            int sysLedIndex = 0;
            //Add LEDSysNightMode
            for(int i = 0; i < items.size(); i++) {
                if(((SettingItem) items.get(i)).getFragmentName().equals("LEDSysOnOff")) {
                    sysLedIndex = i;
                    break;
                }
            }

            // Add night mode item after the system LED item
            SettingUtil.addLedNightModeItem(requireContext(), router, items, sysLedIndex + 1);
            adapter.notifyItemInserted(sysLedIndex + 1);
        } else {
            //Remove LEDSysNightMode
            int nightModeIndex = 0;
            for(int i = 0; i < items.size(); i++) {
                if(((SettingItem) items.get(i)).getFragmentName().equals("LEDSysNightMode")) {
                    nightModeIndex = i;
                    break;
                }
            }
            items.remove(nightModeIndex);
            adapter.notifyItemRemoved(nightModeIndex);
        }
    }

}
