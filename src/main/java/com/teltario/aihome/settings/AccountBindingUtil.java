/*
 * Static helpers for the account binding flow of the engine's current router.
 * openAccountBindingPage is the main entry. It first refuses when the router is not connected or
 * its binding status is still unknown, then decides between two paths. One is a bottom-sheet
 * AccountBindingDialog that, on completion, opens AccountBindingV2Fragment by name through
 * SettingUtil. The other replaces the main container with that fragment directly. The remaining
 * methods are predicates on device and binding state, a mapping from binding error codes to text,
 * and a static request code base that any caller can change.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountBindingUtil {
    /**
     * Static and writable through setRequestCodeBase, so one value is shared by every caller in
     * the process; it starts at 13000, just below the 13001-and-up error codes mapped in
     * getErrorMessage.
     */
    private static int requestCodeBase = 13000;

    /**
     * The result depends on accountId alone: a null device gives false, and otherwise the device's
     * boundAccountId, which must be non-null, must equal accountId exactly.
     */
    public static boolean isSameAccountDevice(ASDevice device, String accountType, String accountId) {
        if (device == null) {
            return false;
        } else {
            if (device.boundAccountId.equals(accountId)) {
                return true;
            }

            return false;
        }
    }

    /** A binding that names no provider (the router was bound without a known account type). */
    public static boolean isAnonymousProvider(String provider) {
        return provider == null || provider.isEmpty();
    }

    /**
     * The tag must be non-null; it is matched case-sensitively against five account type and
     * provider constants.
     */
    public static boolean isAccountBindingTag(String tag) {
        return tag.equals(AccountBindingV2Fragment.ACCOUNT_TYPE_ASUS_GLOBAL) || tag.equals(AccountBindingV2Fragment.ACCOUNT_TYPE_ASUS_CN) || tag.equals(AccountBindingV2Fragment.PROVIDER_WECHAT) || tag.equals(AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_1) || tag.equals(AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_2);
    }

    public static int getRequestCodeBase() {
        return requestCodeBase;
    }

    public static void setRequestCodeBase(int code) {
        requestCodeBase = code;
    }

    /**
     * Codes 13001 to 13018 are matched in the outer switch, and the rest go to the inner one. For
     * example, 13026 gives the device limit text and 13029 the email permission text, while 13020
     * or 13027 give "unknown".
     */
    public static String getErrorMessage(int errorCode) {
        String message;
        switch(errorCode) {
            case 13001:
                message = "fail to query new refresh ticket";
                break;
            case 13002:
                message = "fail to update user ticket";
                break;
            case 13003:
                message = "invalid binding data";
                break;
            case 13004:
                message = "got exception message";
                break;
            case 13005:
                message = "login api error";
                break;
            case 13006:
                message = "fail to set account binding data";
                break;
            case 13007:
                message = "fail to set remote connection";
                break;
            case 13008:
                message = "curl error";
                break;
            case 13009:
                message = "aae error";
                break;
            case 13010:
                message = "fail to change DM ticket";
                break;
            case 13011:
                message = "data is empty";
                break;
            case 13012:
                message = "fail to unbind";
                break;
            case 13013:
                message = "fail to signin Google";
                break;
            case 13014:
                message = "fail to update Google token";
                break;
            case 13015:
                message = "Google token is empty";
                break;
            case 13016:
                message = "fail to signin Vendor";
                break;
            case 13017:
                message = "fail to signin Vendor CN";
                break;
            case 13018:
                message = "fail to signin Vendor CN info";
                break;
            default:
                switch(errorCode) {
                    case 13026:
                        message = "The number of devices bound to the account has exceeded the limit.";
                        break;
                    case 13027:
                    case 13028:
                    default:
                        message = "unknown";
                        break;
                    case 13029:
                        message = "The APP requires your public email permission to create an account.";
                }
        }

        return message;
    }

    /**
     * All four conditions must hold: chinaMode is set, binding version is exactly 1, an account
     * exists, and its type is one of four types. The global type is not among them.
     */
    public static boolean isAccountBindingRequired(AiHomeEngine engine) {
        // The && chain stops at the first false term, so currentDevice is read only in China mode
        // and the account's authType only after hasAccount() is true; currentDevice must be
        // non-null whenever chinaMode is set.
        return engine.chinaMode && engine.currentDevice.bindingVersion == 1 && engine.hasAccount() && (engine.account.authType.equals(NatnlConfig.ACCOUNT_TYPE_CN) || engine.account.authType.equals(NatnlConfig.ACCOUNT_TYPE_QQ) || engine.account.authType.equals(NatnlConfig.ACCOUNT_TYPE_WECHAT) || engine.account.authType.equals(NatnlConfig.ACCOUNT_TYPE_WEIBO));
    }

    public static boolean isDeviceUnbound(ASDevice device) {
        // For version 1 or lower, including 0, a bindFlag of "0" in any case means unbound, and
        // bindFlag must be non-null. Any higher version always reports bound.
        if (device.bindingVersion <= 1) {
            return device.bindFlag.equalsIgnoreCase("0");
        } else {
            return false;
        }
    }

    public static void openAccountBindingPage(AiHomeEngine engine, final FragmentActivity activity) {
        ASLog.d("AiHome", "AccountBindingUtil openAccountBindingPage");
        // A null connectionStatus also counts as not connected, because the constant is the
        // receiver of equals.
        if (!"Connected".equals(engine.currentDevice.connectionStatus)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.alert_connect_first);
            builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        } else if (engine.currentDevice.accountBindingStatus == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.attention);
            builder.setMessage("Account binding information has not been obtained from DUT!");
            builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        } else {
            // Stays false without an account or for any status other than 0 or 2, and those cases
            // open the binding fragment directly.
            boolean showBindingDialog = false;
            if (engine.hasAccount()) {
                ASDevice device = engine.currentDevice;
                int bindingStatus = device.accountBindingStatus;
                if (bindingStatus == 0 || bindingStatus == 2) {
                    // Offer binding unless the device is already bound to this account and listed under it
                    showBindingDialog = true;
                    if (isSameAccountDevice(device, engine.account.authType, engine.account.accountId)) {
                        showBindingDialog = false;
                        if (isSameAccountDevice(engine.currentDevice, engine.account.authType, engine.account.accountId)) {
                            ASLog.d("AiHome", "AccountBindingUtil openAccountBindingPage account.mOnUpdateDevices = " + engine.account.mOnUpdateDevices);
                            ASLog.d("AiHome", "AccountBindingUtil openAccountBindingPage account.mUpdateDevicesComplete = " + engine.account.mUpdateDevicesComplete);
                            // The device list is checked only once it has finished updating; until
                            // then the dialog is not offered. Example: list complete and the
                            // current deviceId is absent from cloudDevices, so the result is true
                            // and the dialog opens.
                            if (engine.account.mUpdateDevicesComplete) {
                                boolean deviceFound = false;
                                ArrayList devices = engine.account.cloudDevices;
                                int size = devices.size();
                                for (int index = 0; index < size; index++) {
                                    // Each cloudDevices entry must be a HashMap holding a non-null
                                    // String under "deviceid".
                                    if (((String)((HashMap)devices.get(index)).get("deviceid")).equals(engine.currentDevice.deviceId)) {
                                        deviceFound = true;
                                        break;
                                    }
                                }
                                showBindingDialog = !deviceFound;
                            }
                        }
                    }

                    ASLog.d("AiHome", "AccountBindingUtil openAccountBindingPage bShowAccountBindingDialogFragment = " + showBindingDialog);
                }
            }

            if (showBindingDialog) {
                // The fragment name is passed so that completing the dialog creates
                // AccountBindingV2Fragment through SettingUtil.
                showAccountBindingDialog(activity, "AccountBindingV2Fragment");
            } else {
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.newInstance();
                // The simple class name is both the fragment tag and the back stack name.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainpage_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
            }
        }
    }

    private static void showAccountBindingDialog(final FragmentActivity activity, final String fragmentName) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in this transaction, so at most
        // one binding dialog is present.
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
        if (previous != null) {
            transaction.remove(previous);
        }

        // Back navigation then pops this transaction, which also removes the dialog.
        transaction.addToBackStack((String)null);
        AccountBindingDialog dialog = AccountBindingDialog.newInstance(1, 2);
        dialog.setCallback(new AccountBindingDialog.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                // If SettingUtil cannot create a fragment from the name, completing the dialog
                // opens nothing.
                Fragment fragment = SettingUtil.createFragmentByName(fragmentName);
                if (fragment != null) {
                    FragmentTransaction nextTransaction = activity.getSupportFragmentManager().beginTransaction();
                    nextTransaction.replace(R.id.mainpage_container, fragment, fragmentName);
                    nextTransaction.addToBackStack(fragmentName);
                    nextTransaction.commit();
                }

            }
        });
        dialog.show(transaction, "account_binding_fragment_tag");
    }

    /** The binding needs the router's remote connection, which it offers and has off. */
    public static boolean needRemoteConnection(ASDevice device) {
        // A null device gives false; a support version above 0 counts as the router offering
        // remote connection.
        return device != null && device.remoteConnectionSupportVersion > 0 && !device.remoteConnectionEnabled;
    }
}
