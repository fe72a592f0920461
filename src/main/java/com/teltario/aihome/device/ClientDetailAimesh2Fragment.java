package com.teltario.aihome.device;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.ClientBindingFragment;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.IconSelectedFragment;
import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.appBarStateChangeListener;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.DeviceTrafficDialog;
import com.teltario.aihome.dialog.EditBandwidthLimiterDialog;
import com.teltario.aihome.dialog.EditDeviceNameDialog;
import com.teltario.aihome.dialog.OfflineCleanDialog;
import com.teltario.aihome.family.FamilyAddFragment;
import com.teltario.aihome.family.FamilyGroupListFragment;
import com.teltario.aihome.family.FamilyNameFragment;
import com.teltario.aihome.family.FamilyPageControlFragment;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.aihome.family.PhotoPicker;
import com.teltario.aihome.family.SafeBrowsingFragment;
import com.teltario.aihome.family.ScenarioExplorerFragment;
import com.teltario.aihome.feature.SecurityInfectedDeviceFragment;
import com.teltario.aihome.gamemode.FuncGameStream;
import com.teltario.aihome.gamemode.GameModeFragment;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.wizard.ACLFeature;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page for one client of engine.currentDevice. Each ASCommit field is non-null only while
 * its request is in flight. updateUI treats state 2 as a finished result not yet handled, sets
 * state 3 so it is handled once, and then clears the field.
 */
public class ClientDetailAimesh2Fragment extends MainActivityBaseFragment {
    private static int maxNodeCount = 32;
    private LottieAnimationView featureAnimationView;
    private PhotoPicker photoPicker;
    private FuncGameStream gameStream;
    private boolean assignFamily;
    private boolean showInfectedNotice;
    private boolean hasDualCapability;
    private String modelName;
    private TextView uploadSpeedView;
    private String coBrand;
    private String tCode;
    private BwLimiterViewModel bwLimiterViewModel;
    private Switch limiterSwitch;
    private LinkedHashMap pendingDialogs;
    private String deviceName;
    private TextView deviceNameView;
    private TextView deviceNameSummaryView;
    private int displayMode;
    private View rootView;
    private ImageView iconView;
    private TextView offlineTextView;
    private boolean isOnline;
    private ASCommit deleteCommit;
    private Uri pendingIconUri;
    private Uri cropOutputUri;
    private BlockInternetAccess blockInternetAccess;
    private ASCommit iconCommit;
    private ASCommit typeCommit;
    private AiHomeEngine engine;
    private String papMacAddress;
    private ASDevice device;
    private ASDevice targetPap;
    private ASClient client;
    private boolean isReconnectSupported;
    private boolean canEditName;
    private boolean isBindSupported;
    private Handler handler;
    private ASCommit reconnectCommit;
    private ImageView deviceIcon;
    private int iconSize;
    private ASCommit clientBindingCommit;
    private int connectionType;
    private TextView modeTextView;
    private JSONObject targetPapObject;
    private View signalView;
    private ASCommit clientListCommit;
    private TextView signalTextView;
    private ASCommit bindCommit;
    private ASCommit refreshCommit;
    private ASCommit infectedCommit;
    private ImageView signalIconView;
    private boolean showBindNotice;
    private String familyState = "";
    private TextView txRxTextView;
    private View expandView;
    private LinearLayout expandLayout;
    private boolean isSpecialClient;
    private TextView speedRateView;
    private LottieAnimationView primaryAnimView;
    private LottieAnimationView secondaryAnimView;
    private ValueAnimator valueAnimator = null;
    private boolean showMbps = true;
    private boolean limiterEnabled = false;
    private boolean reconnectFinished = false;
    private int forceRoamRetries = 0;
    private boolean hasCamera = true;
    private int titleViewId = -1;
    private int reconnectViewId = -1;
    private boolean isLimiterReady = false;
    private final ActivityResultLauncher<String> permissionLauncher;
    AiHomeEngine.Callback engineCallback;

    public static ClientDetailAimesh2Fragment newInstance(int sectionNumber, String clientMacAddress) {
        ClientDetailAimesh2Fragment fragment = new ClientDetailAimesh2Fragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("client_mac_address", clientMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    public static ClientDetailAimesh2Fragment newInstanceWithModel(int sectionNumber, String modelName, String coBrand, String tCode, String clientMacAddress) {
        ClientDetailAimesh2Fragment fragment = new ClientDetailAimesh2Fragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("model_name", modelName);
        args.putString("co_brand", coBrand);
        args.putString("t_code", tCode);
        args.putString("client_mac_address", clientMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    public static ClientDetailAimesh2Fragment newInstanceWithFlags(int sectionNumber, String clientMacAddress, boolean assignFamily, boolean showInfectedNotice) {
        ClientDetailAimesh2Fragment fragment = new ClientDetailAimesh2Fragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("client_mac_address", clientMacAddress);
        args.putBoolean("assign_family", assignFamily);
        args.putBoolean("show_infected_notice", showInfectedNotice);
        fragment.setArguments(args);
        return fragment;
    }

    private int getDeviceTypeIcon() {
        if (!this.modelName.isEmpty()) {
            return 2131232886;
        }
        int deviceType = 0;
        try {
            deviceType = Integer.parseInt(client.model);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int[] props = DeviceIconUtils.mapDeviceType(deviceType);
        deviceType = props[1];
        if (deviceType == 2) return 2131231498;
        if (deviceType == 3) return 2131231548;
        if (deviceType == 14) return 2131231556;
        return 2131231545;
    }

    private boolean computeBindable() {
        if (device.bwLimiterSupport) {
            return client.hasInternet;
        }
        return device.qosEnable == 1 && device.qosType == 2 && client.hasInternet;
    }

    private boolean isSelfInList() {
        for (Object node : this.device.nodeList) {
            if (((ASDevice) node).macAddress.equals(this.client.mac)) return true;
        }

        return false;
    }

    private boolean updateFamilySection() {
        View view = rootView.findViewById(2131362982);

        if (!isSelfInList() && device.familyFeature != 0) {
            if (!FamilyPageControlFragment.canShowFamilyPage()) {
                view.setVisibility(View.GONE);

                return false;
            }

            if (FamilyUtil.isSupportedDevice(device)) {
                ((TextView) view.findViewById(2131364766)).setText(2132018247);
            } else {
                ((TextView) view.findViewById(2131364766)).setText(2132018248);
            }

            if (client.deviceClass != null) {
                ((TextView) view.findViewById(2131364747)).setText(client.deviceClass);
            }

            view.setOnClickListener(v -> openFamilyPage(v));

            return true;
        }

        view.setVisibility(View.GONE);

        return false;
    }

    private boolean updateFamilySectionView() {
        View view = rootView.findViewById(2131364318);

        if (!FamilyUtil.isFamilyFeatureEnabled()) {
            view.setVisibility(View.GONE);

            return false;
        }

        ((TextView) view.findViewById(2131364766)).setText(2132020448);

        int resId = SafeBrowsingFragment.getModeLabelRes(client.deviceNote);

        ((TextView) view.findViewById(2131364747)).setText(resId);
        view.setOnClickListener(v -> openSafeBrowsing(v));

        return true;
    }

    private boolean updateRouterRow() {
        View view = rootView.findViewById(2131362246);

        ((TextView) view.findViewById(2131364766)).setText(2132019385);
        ImageViewCompat.setImageTintList((ImageView) view.findViewById(2131362173), null);

        if (displayMode == 0 || displayMode == 2) {
            String desc = "";

            if (!client.extraInfo.isEmpty()) {
                if (client.extraInfo.equals(device.macAddress)) {
                    desc = ASProductDatabase.getDisplayName(device.modelName, device.firmwareVersion) + " (" + LocationUtils.getRoomDisplayName(activity, device.location) + ")";
                } else {
                    for (Object node : device.nodeList) {
                        ASDevice dev = (ASDevice) node;
                        if (client.extraInfo.equals(dev.macAddress)) {
                            desc = ASProductDatabase.getDisplayName(dev.modelName, dev.firmwareVersion) + " (" + LocationUtils.getRoomDisplayName(activity, dev.location) + ")";
                            break;
                        }
                    }
                }

                ((ImageView) view.findViewById(2131362173)).setImageResource(2131231341);
                ((TextView) view.findViewById(2131364747)).setText(desc);
                view.setOnClickListener(v -> onUnbindClick(v));
            } else {
                ((ImageView) view.findViewById(2131362173)).setImageResource(2131232459);
                ((ImageView) view.findViewById(2131362173)).setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969970));

                if (isBindSupported && isOnline && connectionType != 0) {
                    view.setOnClickListener(v -> onClientBindingClick(v));
                } else {
                    view.setVisibility(View.GONE);

                    return false;
                }
            }
        } else {
            view.setVisibility(View.GONE);

            return false;
        }

        return true;
    }

    private void updateSectionVisibility() {
        View family = rootView.findViewById(2131363597);
        ((TextView) family.findViewById(R.id.title)).setText(2132019341);

        int aimesh = 0;

        if (updateFamilySection()) aimesh += 1;

        if (updateFamilySectionView()) aimesh += 1;

        if (updateRouterRow()) aimesh += 1;

        if (aimesh == 0) {
            family.setVisibility(View.GONE);
        }
    }

    public ClientDetailAimesh2Fragment() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), b -> onPermissionResult(b));

        // All results arrive through this callback, which is registered in onResume and removed in
        // onPause. The blocks below run in order on every call, and an early return skips every
        // block after it on that call.
        this.engineCallback = new AiHomeEngine.Callback() {
            @Override
            public boolean updateUI(long now) {
                ASCommit commit = (ASCommit) device.commitMap.get(ASDevice.Action.GetClientList);

                // The family rows follow the client's profile and safe browsing mode whenever the
                // engine reads them again (a mode saved from this page's row, too).
                if (!familyState.equals(client.deviceClass + client.deviceNote)) {
                    familyState = client.deviceClass + client.deviceNote;
                    updateSectionVisibility();
                }

                // The plain client-list result is handled here only when no force-roam poll
                // (clientListCommit) and no family refresh (refreshCommit) is pending, so those
                // flows see their own list results.
                if (clientListCommit == null && refreshCommit == null) {
                    if (commit != null && commit.state == 2) {
                        Log.d("k99", "Normal get client list event.");
                        // Marking state 3 stops this same result from being handled again on later
                        // calls.
                        commit.state = 3;

                        if (commit.result == 1) {
                            // A successful icon-type change is finished here, on the next good
                            // client-list result, not in the typeCommit block below; that block
                            // only handles failure.
                            if (typeCommit != null) {
                                CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CHANGE_CLIENT_ICON_TYPE");

                                if (dialog != null) {
                                    dialog.dismiss();
                                    pendingDialogs.remove("CHANGE_CLIENT_ICON_TYPE");
                                }

                                refreshDeviceIcon();

                                typeCommit = null;
                            }

                            // When the operation mode changes, the status and bandwidth sections
                            // are rebuilt, and the 2 s refresh loop stops if the client is no
                            // longer special.
                            if (displayMode != device.operationMode) {
                                displayMode = device.operationMode;
                                isSpecialClient = ClientUtil.isDeviceActive(device);

                                //
                                // stop ui update
                                //
                                if (!isSpecialClient) {
                                    handler.removeCallbacks(refreshRunnable);
                                }

                                //
                                // update ui
                                //
                                updateStatusViews(rootView);
                                updateBandwidthSection(rootView);
                            }

                            // The switch stays disabled after onResume and updateBandwidthSection
                            // until the limiter reports ready; isLimiterReady is set by
                            // applyBandwidthLimiter or by the migration observer.
                            if (limiterSwitch != null) {
                                if (!limiterSwitch.isEnabled()) {
                                    limiterSwitch.setEnabled(isLimiterReady);
                                }

                                final boolean bindable = computeBindable();

                                if (bindable != limiterEnabled) {
                                    limiterEnabled = bindable;
                                    syncLimiterSwitch();
                                    updateSpeedLimitViews();
                                }
                            }

                            if (speedRateView != null) {
                                updateSpeedText();
                            }

                            if (!client.mac.isEmpty() && !deviceName.equals(client.mac)) {
                                deviceName = client.mac;
                                updateDeviceNameViews();
                            }

                            if (showBindNotice != client.selected) {
                                showBindNotice = client.selected;

                                updateExpandSection();
                            }

                            // On a connection-type change the rows are rebuilt and the method
                            // returns, so the PAP, online and reconnect checks and all commit
                            // blocks below wait for a later call.
                            if (connectionType != client.band) {
                                connectionType = client.band;
                                updateConnectionTypeText();
                                updateSignalSection();
                                updateQuickActions(rootView);

                                return true;
                            }

                            if (signalView.getVisibility() == View.VISIBLE) updateSignalDisplay();

                            updateSubtitleText();

                            // A client that moved to another node changes which node targetPap
                            // points at, so the reconnect and bind flags are recomputed before the
                            // quick actions are rebuilt.
                            if (!papMacAddress.equalsIgnoreCase(client.apMac)) { // Client PAP has changed
                                Log.d("AiHome", "Client's PAP has changed!");
                                papMacAddress = client.apMac;
                                updateReconnectFlags();
                                updateQuickActions(rootView);
                                return true;
                            }

                            if (isOnline != client.online) {
                                isOnline = client.online;
                                updateIconAlpha();
                                updateQuickActions(rootView);
                                return true;
                            }

                            // reconnectFinished is set when the reconnect commit succeeds. The
                            // dialog then waits for a later good client-list result, so targetPap
                            // already reflects any PAP change handled above.
                            if (reconnectFinished) {
                                reconnectFinished = false;
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                builder.setTitle(2132019653);

                                // Placeholders are swapped with plain String.replace, not a
                                // formatter, so the "%1$@" style tokens must appear in the
                                // resource exactly as written.
                                String message = getString(2132019396).replace("%1$@", deviceName);

                                if (targetPap != null) {
                                    message = message.replace("%2$@", targetPap.deviceName);
                                    message = message.replace("%3$@", LocationUtils.getRoomDisplayName(activity, targetPap.location));
                                } else {
                                    message = message.replace("%2$@", device.deviceName);
                                    message = message.replace("%3$@", LocationUtils.getRoomDisplayName(activity, device.location));
                                }

                                builder.setMessage(message);

                                builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        closeFragment();
                                    }
                                });

                                builder.show();
                            }
                        }
                    }
                }

                // On a delete success every list the page depends on is re-requested, the pending
                // client is cleared, and the page closes, since the client no longer exists.
                if (deleteCommit != null && deleteCommit.state == 2) {
                    deleteCommit.state = 3;
                    engine.isCancelled = false;

                    CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("DELETE_CLIENT");

                    if (dialog != null) {
                        dialog.dismiss();
                        pendingDialogs.remove("DELETE_CLIENT");
                    }

                    if (deleteCommit.result != 1) {
                        Log.d("AiHome", "Delete client failed.");

                        Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    } else {
                        device.requestFamilyGroups();
                        device.requestClientList();
                        device.doGetQoS();
                        device.doGetClientListScheduleBlockData();
                        device.doGetClientListScheduleBlockData();
                        device.requestClientList();
                        device.requestClientList();
                        device.setPendingClient(null);

                        closeFragment();
                    }

                    deleteCommit = null;
                }

                if (iconCommit != null && iconCommit.state == 2) {
                    iconCommit.state = 3;
                    engine.isCancelled = false;

                    CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CHANGE_CLIENT_ICON");

                    if (dialog != null) {
                        dialog.dismiss();
                        pendingDialogs.remove("CHANGE_CLIENT_ICON");
                    }

                    // On upload success the previous user icon file is deleted before userIcon is
                    // pointed at the new file. pendingIconUri must still hold the uploaded file at
                    // this point.
                    if (iconCommit.result == 1) {
                        Uri oldUri = Uri.parse(client.userIcon);
                        File file = new File(oldUri.getPath());

                        if (file.exists()) {
                            Log.d("AiHome", "Delete old icon : " + file.delete());
                        }

                        client.isManaged = true;
                        client.userIcon = pendingIconUri.toString();

                        refreshDeviceIcon();
                    } else {
                        Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    }

                    iconCommit = null;
                }

                // Only failure is handled here. A successful typeCommit stays set until the next
                // good client-list result above dismisses its dialog.
                if (typeCommit != null && typeCommit.state == 2) {
                    typeCommit.state = 3;
                    engine.isCancelled = false;

                    if (typeCommit.result != 1) {
                        Log.d("AiHome", "mSetClientListCustomDataCommit Operation Failed");

                        CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CHANGE_CLIENT_ICON_TYPE");

                        if (dialog != null) {
                            dialog.dismiss();
                            pendingDialogs.remove("CHANGE_CLIENT_ICON_TYPE");
                        }

                        typeCommit = null;
                    }
                }

                // A successful reconnect re-requests node and client lists. The confirmation
                // dialog is shown later through reconnectFinished.
                if (reconnectCommit != null && reconnectCommit.state == 2) {
                    reconnectCommit.state = 3;

                    if (reconnectCommit.result == 1) {
                        reconnectFinished = true;

                        device.requestMeshNodeList();
                        device.requestClientList();
                        device.requestClientList();
                    } else {
                        Log.d("AiHome", "Client reconnect failed.");
                    }

                    CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CLIENT_RECONNECT");

                    if (dialog != null) {
                        dialog.dismiss();
                        pendingDialogs.remove("CLIENT_RECONNECT");
                    }

                    engine.isCancelled = false;
                    reconnectCommit = null;
                }

                // Force-roam step 1. When a successful reply carries TARGET_PAP_OBJECT, the
                // binding progress dialog stays open and the clientListCommit poll below takes
                // over.
                if (clientBindingCommit != null && clientBindingCommit.state == 2) {
                    clientBindingCommit.state = 3;

                    boolean roamStarted = false;

                    if (clientBindingCommit.result == 1) {
                        if (!clientBindingCommit.message.isEmpty()) {
                            try {
                                JSONObject jobj = new JSONObject(clientBindingCommit.message);

                                if (jobj.has("TARGET_PAP_OBJECT")) {
                                    targetPapObject = jobj.getJSONObject("TARGET_PAP_OBJECT");
                                    forceRoamRetries = 0;

                                    // Waits 6 s before the first check, then requests fresh lists
                                    // and keeps the list commit in clientListCommit so the poll
                                    // block can match it.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            device.requestMeshNodeList();
                                            device.requestClientList();
                                            clientListCommit = device.requestClientList();
                                        }
                                    }, 6000L);
                                }

                                roamStarted = true;
                            } catch (JSONException e) {
                                Log.d("AiHome", "Client force roaming API return JSON exception.");
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("AiHome", "Client force roaming API return JSON empty.");
                        }
                    } else {
                        Log.d("AiHome", "Client force roaming API failed.");
                    }

                    // With any failure (bad result, empty message, bad JSON) the progress dialog
                    // is closed and an error toast is shown.
                    if (!roamStarted) {
                        CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CLIENT_BINDING");

                        if (dialog != null) {
                            dialog.dismiss();
                            pendingDialogs.remove("CLIENT_BINDING");
                        }

                        engine.isCancelled = false;
                        Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
                    }

                    clientBindingCommit = null;
                }

                // Force-roam step 2. Each list result compares the client's current PAP with the
                // target MAC.
                if (clientListCommit != null && clientListCommit.state == 2) {
                    clientListCommit.state = 3;

                    if (targetPapObject == null) {
                        Log.d("AiHome", "Check client force roaming mTargetPAPJSONObject null");

                        CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CLIENT_BINDING");

                        if (dialog != null) {
                            dialog.dismiss();
                            pendingDialogs.remove("CLIENT_BINDING");
                        }

                        engine.isCancelled = false;
                        Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();

                        // A missing target ends the poll. Returning false also skips the bind,
                        // refresh and infected blocks on this call.
                        return false;
                    }

                    Log.d("k99", "Special get client list event : " + forceRoamRetries);
                    // The counter rises before the check. Results 1 to 12 that don't match
                    // re-request the lists, and the 13th shows the timeout dialog.
                    forceRoamRetries++;

                    String papMacAddress = "";
                    String productId = "";

                    try {
                        papMacAddress = targetPapObject.getString("MAC");
                        productId = targetPapObject.getString("PRODUCT_ID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        productId = "";
                    }

                    Log.d("AiHome", "target binding papMacAddress : " + papMacAddress);
                    Log.d("AiHome", "mThisClient.papMacAddress : " + client.apMac);

                    // The client reached the target node, so the bind command (CMD 1) is sent and
                    // finishes in the bindCommit block.
                    if (client.apMac.equalsIgnoreCase(papMacAddress)) {
                        Log.d("AiHome", "Client force foaming success!");
                        sendRoamCommand();
                    } else {
                        if (forceRoamRetries <= 12) {
                            // Each retry asks the device to delay its next request by 1500 ms
                            // before re-requesting the node and client lists.
                            device.setCommitDelay(1500L);
                            device.requestMeshNodeList();
                            device.requestClientList();
                            clientListCommit = device.requestClientList();
                        } else {
                            Log.d("AiHome", "Check client force foaming timeout!");

                            CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CLIENT_BINDING");

                            if (dialog != null) {
                                dialog.dismiss();
                                pendingDialogs.remove("CLIENT_BINDING");
                            }

                            engine.isCancelled = false;

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(2132019653);
                            String productName = ASProductDatabase.getDisplayName(productId, "");

                            if (productName.isEmpty()) productName = getString(2132020791);

                            String message = getString(2132019387).replace("%1$@", deviceName).replace("%2$@", productName);
                            message += " ";
                            message += getString(2132019388).replaceFirst("%@", deviceName);
                            message += " ";
                            message += getString(2132019389);

                            builder.setMessage(message);
                            builder.setCancelable(false);
                            // Positive button binds to the target anyway. Neutral drops the target
                            // and opens manual binding. Negative offers to retry the roam.
                            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendRoamCommand();
                                }
                            });

                            builder.setNeutralButton(2132017613, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    targetPapObject = null;

                                    ClientBindingFragment binding = ClientBindingFragment.newInstance(1, client.mac);
                                    binding.actionCallback = commit -> bindCommit = commit;
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(2131362575, binding)
                                            .addToBackStack("ClientBindingFragment").commit();
                                }
                            });

                            final String pdname = productName;

                            builder.setNegativeButton(2132020060, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRetryBindDialog(pdname);
                                }
                            });

                            builder.show();
                        }
                    }
                }

                // Force-roam step 3, also used by unbind. This closes the binding dialog whatever
                // the outcome.
                if (bindCommit != null && bindCommit.state == 2) {
                    bindCommit.state = 3;
                    engine.isCancelled = false;

                    CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("CLIENT_BINDING");

                    if (dialog != null) {
                        dialog.dismiss();
                        pendingDialogs.remove("CLIENT_BINDING");
                    }

                    if (bindCommit.result != 1) {
                        Log.d("AiHome", "Client blinding failed.");
                    } else {
                        device.setPendingClient(null);

                        device.requestClientList();
                        device.requestMeshNodeList();

                        // A stored target means this bind followed a force roam, so the user is
                        // told where the client was bound before the page closes. Otherwise the
                        // page closes at once.
                        if (targetPapObject != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(2132019653);

                            String location = "";
                            String productId;

                            try {
                                location = targetPapObject.getString("LOCATION");
                                productId = targetPapObject.getString("PRODUCT_ID");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                productId = "";
                            }

                            String productName = ASProductDatabase.getDisplayName(productId, "");

                            if (productName.isEmpty()) productName = getString(2132020791);

                            String message = getString(2132019392).replace("%1$@", deviceName).replace("%2$@", productName).replace("%3$@", LocationUtils.getRoomDisplayName(activity, location));

                            builder.setMessage(message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    targetPapObject = null;
                                    dialog.dismiss();
                                    closeFragment();
                                }
                            });

                            builder.show();
                        } else {
                            closeFragment();
                        }

                        device.requestClientList();
                    }

                    bindCommit = null;
                }

                //
                // change view according to the client list requested for family assignment
                //
                if (refreshCommit != null && refreshCommit.state == 2) {
                    refreshCommit.state = 3;

                    // The family box is clicked only after the custom-data request has also
                    // finished. assignFamily clears only once that commit is seen in state 2.
                    ASCommit mSetClientListCustomDataCommitReq = (ASCommit) device.commitMap.get(ASDevice.Action.GetClientListCustomData);

                    if (mSetClientListCustomDataCommitReq != null && mSetClientListCustomDataCommitReq.state == 2) {
                        mSetClientListCustomDataCommitReq.state = 3;

                        if (mSetClientListCustomDataCommitReq.result == 1 && assignFamily) {
                            View familyBox = rootView.findViewById(2131362982);

                            if (familyBox.getVisibility() == View.VISIBLE) {
                                familyBox.performClick();
                            }
                        }

                        assignFamily = false;
                    }

                    refreshCommit = null;
                }

                // The infected notice is shown at most once per page. showInfectedNotice is
                // cleared whatever the result.
                if (infectedCommit != null && infectedCommit.state == 2) {
                    infectedCommit.state = 3;

                    if (infectedCommit.result == 1 && showInfectedNotice && hasDualCapability
                            && device.infectedClients.containsKey(client.mac)
                            && (Boolean) device.infectedClients.get(client.mac)) {
                        showReconnectBanner();
                        showInfectedDeviceScreen();
                    }

                    showInfectedNotice = false;
                    infectedCommit = null;
                }

                return true;
            }
        };
    }

    /**
     * Entry point for a force-roam commit started elsewhere. It needs pendingDialogs, so call it
     * only after onCreate.
     */
    public void setClientBindingCommit(ASCommit commit) {
        clientBindingCommit = commit;
        String msg = getString(2132019397).replaceFirst("%@", deviceName);
        pendingDialogs.put("CLIENT_BINDING", DialogManager.showProgressDialog(activity, msg));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AiHome", "Device detail onactivityresult requestcode : " + requestCode);
        photoPicker.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the crop result. The cropped image is rewritten at iconSize as
        // quality-100 JPEG into the same file before it is uploaded.
        if (requestCode == 3) {
            try {
                cropOutputUri = photoPicker.getOutputUri();

                Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(cropOutputUri));

                Log.d("AiHome", "Crop photo bitmap null :" + (bm == null));
                if (bm != null) {
                    Bitmap bitmap216 = ImageUtils.createIconBitmap(bm, iconSize, iconSize);
                    Bitmap newMap = ImageUtils.createScaledBitmap(bm, iconSize, iconSize);
                    File file = new File(cropOutputUri.getPath());

                    FileOutputStream outFile = new FileOutputStream(file);

                    newMap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
                    outFile.flush();
                    outFile.close();

                    // The old bitmap is recycled before the new one replaces it. The source and
                    // scaled copies are recycled too, since only bitmap216 stays in use.
                    if (client.iconBitmap != null && !client.iconBitmap.isRecycled()) {
                        client.iconBitmap.recycle();
                    }

                    deviceIcon.setImageBitmap(bitmap216);
                    client.iconBitmap = bitmap216;

                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }

                    if (!newMap.isRecycled()) {
                        newMap.recycle();
                    }
                }

                // Upload Photo
                pendingIconUri = cropOutputUri;
                // pendingIconUri is kept so the iconCommit success path can store it as
                // client.userIcon. isCancelled pauses the poll while the upload runs.
                engine.isCancelled = true;
                iconCommit = device.uploadClientIcon(client.mac, 0, 6, pendingIconUri);
                pendingDialogs.put("CHANGE_CLIENT_ICON", DialogManager.showProgressDialog(activity, ""));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the arguments written by the newInstance factories. Missing strings become "" and
     * missing flags false, so modelName is never null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientMacAddress = getArguments().getString("client_mac_address", "");
        this.assignFamily = getArguments().getBoolean("assign_family", false);
        this.showInfectedNotice = getArguments().getBoolean("show_infected_notice", false);
        this.modelName = getArguments().getString("model_name", "");
        this.coBrand = getArguments().getString("co_brand", "");
        this.tCode = getArguments().getString("t_code", "");
        Log.d("AiHome", "Client mac address in client detail page : " + clientMacAddress);

        this.engine = AiHomeEngine.getInstance();
        this.showMbps = true;

        // An apiToken of "KB/s" switches every rate on this page from Mbps to KB/s.
        if (engine.apiToken.equals("KB/s")) {
            this.showMbps = false;
        }

        this.blockInternetAccess = new BlockInternetAccess(getContext());
        this.device = engine.currentDevice;

        // Matching is case-insensitive. A MAC not in the list gets an empty client from
        // createClient so the page can still render.
        for (int i = 0; i < device.clientList.size(); i++) {
            ASClient c = (ASClient) device.clientList.get(i);

            if (c.mac.equalsIgnoreCase(clientMacAddress)) {
                this.client = c;
                break;
            }
        }

        if (this.client == null) {
            this.client = device.createClient(clientMacAddress);
            Log.d("AiHome", "Client data is null in client page. Create an empty client object");
        }

        this.canEditName = DeviceListUtils.isDslModelSupported(device.modelName);
        this.displayMode = device.operationMode;
        this.isSpecialClient = ClientUtil.isDeviceActive(device);
        this.connectionType = client.band;
        this.papMacAddress = client.apMac;

        updateReconnectFlags();

        this.isOnline = client.online;
        // The icon is 80% of a dimension resource; for example, 100 px becomes Math.round(80.0) =
        // 80.
        this.iconSize = Math.round(getResources().getDimensionPixelSize(2131166268) * 0.8f);

        this.handler = new Handler();

        this.pendingDialogs = new LinkedHashMap();
        this.showBindNotice = this.client.selected;
        Log.d("k99", "Client pap mac : " + client.apMac);
        Log.d("k99", "Client bind mac : " + client.extraInfo);
        Log.d("k99", "Client bind notice : " + this.showBindNotice);
        this.photoPicker = new PhotoPicker(getContext(), this);
        this.hasDualCapability = device.securitySupport && device.infectedListSupport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558780, container, false);

        return rootView;
    }

    /**
     * Any dialog already shown under the same tag is removed first, so only one is visible.
     * Cancelling puts the switch back to limiterEnabled.
     */
    private EditBandwidthLimiterDialog showBandwidthLimiterDialog() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("edit_bandwidth_limiter_fragment_tag");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        EditBandwidthLimiterDialog dlg1 = EditBandwidthLimiterDialog.newInstance(client.mac);

        dlg1.setClickCallback( (x, y) -> onLimiterValuesSet(x, y) );
        dlg1.setCancelCallback( () -> resetLimiterSwitch() );
        dlg1.show(ft, "edit_bandwidth_limiter_fragment_tag");

        return dlg1;
    }

    /**
     * CompoundButton toggles before click listeners run, so isChecked is the state the user just
     * chose.
     */
    private View.OnClickListener limiterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CompoundButton) {
                boolean isChecked = ((CompoundButton) v).isChecked();

                if (v == limiterSwitch) {
                    if (isChecked) {
                        // A client not yet in the rule list can't be added once maxNodeCount MACs
                        // are listed. The dialog's confirm unchecks the switch.
                        if (isNodeLimitReached()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ClientDetailAimesh2Fragment.this.getActivity());
                            String startMsg = ClientDetailAimesh2Fragment.this.getString(2132020324).replace("%1$@", ClientDetailAimesh2Fragment.this.getString(2132018136)).replace("%2$@", String.valueOf(maxNodeCount));

                            startMsg += "\n";
                            startMsg += ClientDetailAimesh2Fragment.this.getString(2132018425);
                            builder.setMessage(startMsg);
                            builder.setPositiveButton(2132017620, (dialog, which) -> onConfirm(dialog, which));
                            builder.show();
                        } else {
                            showBandwidthLimiterDialog();
                        }
                    } else {
                        // Turning the limiter off updates limiterEnabled at once. The progress
                        // dialog is closed in onBwLimiterResult.
                        limiterEnabled = false;

                        String msg = getString(2132017906);

                        pendingDialogs.put("BANDWIDTH_LIMITER", DialogManager.showProgressDialog(activity, msg));
                        bwLimiterViewModel.disableBandwidthLimiter(client);
                    }
                }
            }
        }

        private void onConfirm(DialogInterface dialog, int which) {
            limiterSwitch.setChecked(false);
        }
    };

    /**
     * Only in operation mode 0. Each new view replaces the BlockInternetAccess callback, so only
     * the latest view is refreshed.
     */
    private View createBlockInternetView() {
        if (displayMode != 0) return null;

        final View blockView = activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(blockView);
        updateOfflineView(blockView);

        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client.priority) {
                    blockInternetAccess.updateClientSchedule(client);
                } else {
                    blockInternetAccess.requestBlock(client);
                }
            }
        });

        this.blockInternetAccess.setCallBack(new BlockInternetAccess.CallBack() {
            @Override
            public void onResult(int result) {
                updateOfflineView(blockView);
            }
        });

        return blockView;
    }

    /**
     * Shown only in mode 0, for a connected (connectionType != 0) online client whose PAP supports
     * reconnect.
     */
    private View createReconnectView() {
        if (displayMode != 0) {
            return null;
        }

        if (this.connectionType == 0) {
            return null;
        }

        if (!this.isReconnectSupported) {
            return null;
        }

        if (!this.isOnline) {
            return null;
        }

        final View reconnectView = this.activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(reconnectView);

        final ImageView iconView = reconnectView.findViewById(R.id.icon);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            iconView.setImageResource(2131232404);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            iconView.setImageResource(2131232403);
        } else {
            iconView.setImageResource(2131232402);
        }

        ((TextView) reconnectView.findViewById(R.id.text)).setText(2132019415);

        reconnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    engine.isCancelled = true;

                    JSONObject jobj = new JSONObject();
                    // A client on a mesh node roams through that node (targetPap); otherwise
                    // through the router itself.
                    ASDevice dev = (targetPap != null) ? targetPap : device;

                    jobj.put("ROUTER_MAC", dev.macAddress);
                    jobj.put("CLIENT_MAC", client.mac);

                    reconnectCommit = device.forceRoamClient(jobj);

                    Log.d("k99", "Data : " + jobj.toString());

                    String msg = getString(2132019397).replace("%@", deviceName);
                    pendingDialogs.put("CLIENT_RECONNECT", DialogManager.showProgressDialog(activity, msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return reconnectView;
    }

    /**
     * Shown only for clients that are not online, in mode 0, on devices with offlineCleanSupport.
     */
    private View createOfflineCleanView() {
        if (displayMode != 0) {
            return null;
        }

        if (engine.currentDevice.offlineCleanSupport == 0) {
            return null;
        }

        if (isOnline) {
            return null;
        }

        final View offlineView = this.activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(offlineView);

        final ImageView iconView = offlineView.findViewById(R.id.icon);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            iconView.setImageResource(2131231327);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            iconView.setImageResource(2131231326);
        } else {
            iconView.setImageResource(2131231325);
        }

        ((TextView) offlineView.findViewById(R.id.text)).setText(2132019373);

        offlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                OfflineCleanDialog dialog = OfflineCleanDialog.newInstance();

                dialog.setCallback(new OfflineCleanDialog.Callback() {
                    @Override
                    public void onRemove() {
                        try {
                            JSONObject jobj = new JSONObject();

                            jobj.put("mac", client.mac);
                            engine.isCancelled = true;
                            deleteCommit = device.deleteOfflineClient(jobj);
                            String msg = getString(2132017906);
                            pendingDialogs.put("DELETE_CLIENT", DialogManager.showProgressDialog(activity, msg));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("AiHome", "Delete client exception.");
                        }
                    }

                    @Override
                    public void onClearAll() {
                        JSONObject jobj = new JSONObject();

                        try {
                            jobj.put("mac", client.mac);
                            engine.isCancelled = true;
                            // Clear-all sends this client's MAC too, and its result goes to the
                            // same deleteCommit handling as a single delete.
                            deleteCommit = device.clearOfflineClients(jobj);
                            String msg = getString(2132017906);
                            pendingDialogs.put("DELETE_CLIENT", DialogManager.showProgressDialog(activity, msg));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Fragment f = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("OfflineCleanDialog");

                        if (f != null) {
                            ((DialogFragment) f).dismiss();
                        }
                    }
                });

                dialog.show(ft, "OfflineCleanDialog");
            }
        });

        return offlineView;
    }

    private View createStreamingGameView() {
        if (!isGameModeA()) {
            return null;
        }

        if (device.gameModeHidden) {
            return null;
        }

        final DualWanModeCheck dualWanModeCheck = new DualWanModeCheck();
        final boolean allow = dualWanModeCheck.isNotLoadBalance();
        final View streamingView = this.activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(streamingView);

        final ImageView iconView = streamingView.findViewById(R.id.icon);

        primaryAnimView = streamingView.findViewById(2131363577);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            iconView.setImageResource(2131232210);
            primaryAnimView.setAnimation(2131951638);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            iconView.setImageResource(2131232209);
            primaryAnimView.setAnimation(2131951637);
        } else {
            iconView.setImageResource(2131232208);
            primaryAnimView.setAnimation(2131951639);
        }

        ((TextView) streamingView.findViewById(R.id.text)).setText(2132020829);

        if (allow && GameModeFragment.isGameModeActive(client.mac)) {
            primaryAnimView.setVisibility(View.VISIBLE);
            primaryAnimView.playAnimation();
        }

        // Click handlers get the load-balance check result computed when the view was built, not
        // at click time.
        streamingView.setOnClickListener((v) -> {
            startGameStream(allow, dualWanModeCheck, v); });

        return streamingView;
    }

    private View createGameModeView() {
        if (displayMode != 0) {
            return null;
        }

        if (!GameModeFragment.isAdvancedSupported()) {
            return null;
        }

        if (device.gameModeHidden) {
            return null;
        }

        final DualWanModeCheck dualWanModeCheck = new DualWanModeCheck();
        final boolean allow = dualWanModeCheck.isNotLoadBalance();
        final View gameModeView = this.activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(gameModeView);

        final ImageView iconView = gameModeView.findViewById(R.id.icon);

        featureAnimationView = gameModeView.findViewById(2131363577);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            iconView.setImageResource(2131232490);
            featureAnimationView.setAnimation(2131951702);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            iconView.setImageResource(2131232489);
            featureAnimationView.setAnimation(2131951701);
        } else {
            iconView.setImageResource(2131232488);
            featureAnimationView.setAnimation(2131951703);
        }

        ((TextView) gameModeView.findViewById(R.id.text)).setText(2132018413);

        if (allow && isGameModeBAllowed(client.mac)) {
            featureAnimationView.setVisibility(View.VISIBLE);
            featureAnimationView.playAnimation();
        }

        gameModeView.setOnClickListener((v)->{
            startGameModeStream(allow, dualWanModeCheck, v); });

        return gameModeView;
    }

    private View createGameStreamView() {
        if (displayMode != 0) {
            return null;
        }

        if (!GameModeFragment.isMeshDevice()) {
            return null;
        }

        if (device.gameModeHidden) {
            return null;
        }

        final DualWanModeCheck dualWanModeCheck = new DualWanModeCheck();
        final boolean allow = dualWanModeCheck.isNotLoadBalance();
        final View gameStreamView = this.activity.getLayoutInflater().inflate(2131559421, null);

        AccessibilityUtil.setButtonClassName(gameStreamView);

        final ImageView iconView = gameStreamView.findViewById(R.id.icon);

        secondaryAnimView = gameStreamView.findViewById(2131363577);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            iconView.setImageResource(2131232441);
            secondaryAnimView.setAnimation(2131951698);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            iconView.setImageResource(2131232440);
            secondaryAnimView.setAnimation(2131951697);
        } else {
            iconView.setImageResource(2131232439);
            secondaryAnimView.setAnimation(2131951699);
        }

        ((TextView) gameStreamView.findViewById(R.id.text)).setText(2132018410);

        if (allow && isStreamingAllowed(client.mac)) {
            secondaryAnimView.setVisibility(View.VISIBLE);
            secondaryAnimView.playAnimation();
        }

        gameStreamView.setOnClickListener((v) -> {
            startStreamingGame(allow, dualWanModeCheck, v); });

        return gameStreamView;
    }

    /**
     * Rebuilds the whole row each time. The action order is fixed, and the row is hidden when no
     * action applies.
     */
    private void updateQuickActions(View view) {
        List<View> actions = new ArrayList<View>();

        ViewGroup quickActions = (LinearLayout) view.findViewById(2131362374);

        if (quickActions.getChildCount() >= 0) {
            quickActions.removeAllViews();
        }

        // Block Internet Access
        View blockView = createBlockInternetView();
        if (blockView != null) actions.add(blockView);

        // reconnect
        View reconnectView = createReconnectView();
        if (reconnectView != null) actions.add(reconnectView);

        // Offline Clean
        View offlineView = createOfflineCleanView();
        if (offlineView != null) actions.add(offlineView);

        View streamingView = createStreamingGameView();
        if (streamingView != null) actions.add(streamingView);

        //Game Stream
        View gameStreamView = createGameStreamView();
        if (gameStreamView != null) actions.add(gameStreamView);

        //Game Mode
        View gameModeView = createGameModeView();
        if (gameModeView != null) actions.add(gameModeView);

        if (actions.size() == 0) {
            quickActions.setVisibility(View.GONE);
        } else {
            quickActions.setVisibility(View.VISIBLE);

            // The gap is split evenly on both sides of each item. For example, a computed spacing
            // of 26 px gives 13 px left and right.
            int spacing = computeSpacing(actions) / 2;
            ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(-2, -2);

            mlp.setMargins(spacing, 0, spacing, 0);
            for (View localView : actions) {
                quickActions.addView(localView, mlp);
            }
        }
    }

    /**
     * Does nothing unless client.online is set; bindSignalSection hides the row under the same
     * condition. Codes 2 and 4 pick a different label when the device has at least two radios of
     * that band.
     */
    private void updateConnectionTypeText() {
        if (!client.online) {
            return;
        }

        String str;

        switch (connectionType) {
            case 0:
                str = getString(2132018414);
                break;
            case 1:
                str = getString(2132021109);
                break;
            case 2:
                str = device.band5gCount >= 2 ? getString(2132021118) : getString(2132021117);
                break;
            case 3:
                str = getString(2132021121);
                break;
            case 4:
                str = device.band6gCount >= 2 ? getString(2132021127) : getString(2132021126);
                break;
            case 5:
                str = getString(2132021128);
                break;
            default:
                str = getString(2132020670);
                break;
        }

        // parentMac "1" overrides whatever the connection type produced.
        if (client.parentMac.equals("1")) str = "MLO";

        this.modeTextView.setText(str);
    }

    private void bindEditIcon(View view) {
        ImageView iconView = view.findViewById(2131362876);
        iconView.setVisibility(this.canEditName ? View.VISIBLE : View.GONE);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceOptionsDialog();
            }
        });
    }

    private void bindIconView(View view) {
        this.deviceIcon = view.findViewById(2131362498);
        refreshDeviceIcon();
    }

    /**
     * With a model name given, the product-database icon wins and the special badge is set.
     * Otherwise, or when no bitmap loads, the client's own icon is used.
     */
    private void refreshDeviceIcon() {
        if (!this.modelName.isEmpty()) {
            Bitmap bmap = ASProductDatabase.getInstance().loadIconWithEdition(requireActivity().getApplicationContext(), this.modelName, this.tCode, this.coBrand);

            if (bmap != null) {
                this.deviceIcon.setImageBitmap(bmap);

                ImageView iconSpecial = rootView.findViewById(2131362720);
                iconSpecial.setImageResource(2131231456);
                return;
            }
        }

        ImageUtils.loadClientIcon(getContext(), this.deviceIcon, this.client);
    }

    private void refreshPhotoPicker() {
        this.photoPicker.startGallery();
    }

    private void launchPhotoPicker() {
        this.photoPicker.startCamera();
    }

    /**
     * The item list depends on customIconSupport and on the camera, so the click handler matches
     * item text, not index.
     */
    private void showDeviceOptionsDialog() {
        String arr[];

        if (!this.device.customIconSupport) {
            arr = new String[1];
            arr[0] = getString(2132018966);
        } else if (this.hasCamera) {
            arr = new String[]{getString(2132018398), getString(2132018397), getString(2132018966)};
        } else {
            arr = new String[]{getString(2132018397), getString(2132018966)};
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        int color = ThemeUtil.getThemeColor(getContext(), 2130968834);
        String title = getString(2132018399);

        SpannableString sTitle = new SpannableString(title);
        sTitle.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitle(sTitle);

        final String[] choices = arr;

        dialog.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (choices[which].equals(getString(2132018398))) {
                    // Without camera permission the launcher asks for it, and onPermissionResult
                    // opens the camera if it is granted.
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionLauncher.launch(Manifest.permission.CAMERA);
                        return;
                    }

                    launchPhotoPicker();
                } else if (choices[which].equals(getString(2132018397))) {
                    refreshPhotoPicker();
                } else {
                    openIconSelectedFragment();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void openIconSelectedFragment() {
        Fragment fragment = IconSelectedFragment.newInstance();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(2131362575, fragment, "IconSelectedFragment");
        transaction.addToBackStack(null);

        Bundle args = new Bundle();

        args.putString("MAC", this.client.mac);
        String name = this.client.mac;
        args.putString("device_name", name.isEmpty() ? this.client.mac : name);
        fragment.setArguments(args);
        transaction.commitAllowingStateLoss();
    }

    private void showUnbindDialog() {
        ASDevice dev = null;

        for (Object node : this.device.nodeList) {
            ASDevice d = (ASDevice) node;
            if (this.client.extraInfo.equals(d.macAddress)) {
                dev = d;
                break;
            }
        }

        // A bound MAC not found among mesh nodes is shown as bound to the router.
        if (dev == null) {
            dev = this.device;
        }

        Log.d("k99", "Unbind device : " + dev.macAddress);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(2132019653);

        String msg = getString(2132019428);
        String dname = ASProductDatabase.getDisplayName(dev.modelName, dev.firmwareVersion);
        String location = LocationUtils.getRoomDisplayName(this.activity, dev.location);

        String targetPapMsg = msg.replace("%1$@", deviceName).replace("%2$@", dname).replace("%3$@", location);

        builder.setMessage(targetPapMsg);
        builder.setCancelable(false);

        final ASDevice targetPap = dev;

        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBindCommand(targetPap);
            }
        });

        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Bind command CMD 2 reuses client.extraInfo as ROUTER_MAC. Its result is handled in the
     * bindCommit block.
     */
    private void sendBindCommand(ASDevice targetPap) {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("CMD", 2);
            jobj.put("ROUTER_BAND", String.valueOf(15));
            jobj.put("CLIENT_MAC", client.mac);
            jobj.put("ROUTER_MAC", client.extraInfo);

            engine.isCancelled = true;
            bindCommit = device.setClientBinding(jobj);

            String msg = "";
            pendingDialogs.put("CLIENT_BINDING", DialogManager.showProgressDialog(activity, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * targetPap is cleared first and set only when the client sits on a known mesh node. An empty
     * PAP counts as the router.
     */
    private void updateReconnectFlags() {
        targetPap = null;

        if (papMacAddress.equalsIgnoreCase(device.macAddress) || papMacAddress.equals(""))  {
            Log.d("k99", "Connected to CAP");
            isReconnectSupported = device.reconnectSupport;
            isBindSupported = device.bindSupport;
        } else {
            Log.d("k99", "Connected to RE");

            // find the target pap first
            for (Object node : device.nodeList) {
                ASDevice dev = (ASDevice) node;
                if (papMacAddress.equals(dev.macAddress))  {
                    targetPap = dev;
                    break;
                }
            }

            // On a mesh node, reconnect needs both router and node support, and bind additionally
            // needs reconnect.
            if (targetPap != null) {
                isReconnectSupported = device.reconnectSupport && targetPap.nodeReconnectSupport;
                isBindSupported = device.bindSupport && isReconnectSupported;
            } else {
                Log.d("AiHome", "Client can not find PAP");
                isReconnectSupported = false;
                isBindSupported = false;
            }
        }

        Log.d("k99", "mIsReconnectSupport : " + isReconnectSupported);
        Log.d("k99", "mIsBindSupport : " + isBindSupported);
    }

    private void bindSubtitle(View root) {
        View view = root.findViewById(2131363353); // note

        ((TextView) view.findViewById(2131364766)).setText(2132018383);

        final TextView textView = view.findViewById(2131364747);

        textView.setText(this.client.ip);

        if (this.client.ip == null || this.client.ip.length() == 0) {
            view.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(textView);
            }
        });
    }

    private void bindMacAddressRow(View root) {
        View view = root.findViewById(2131363354);

        ((TextView) view.findViewById(2131364766)).setText(2132018389);

        final TextView textView = view.findViewById(2131364747);

        textView.setText(this.client.mac);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(textView);
            }
        });
    }

    /**
     * The arrow image follows expandLayout.isShown() after the toggle. updateExpandSection decides
     * whether the whole block is visible.
     */
    private void bindExpandSection(View view) {
        this.expandView = view.findViewById(2131363832); // expand
        this.expandLayout = expandView.findViewById(2131362690);

        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandLayout.setVisibility(expandLayout.isShown() ? View.GONE : View.VISIBLE);
                ImageView arrowView = expandView.findViewById(2131363157);

                if (expandLayout.isShown()) {
                    arrowView.setImageResource(2131232460);
                } else {
                    arrowView.setImageResource(2131232458);
                }
            }
        });

        updateExpandSection();
    }

    /**
     * isPriority marks the client as blocked. It also shows the root-level indicator and picks the
     * label; the unblocked icon depends on the theme.
     */
    private void updateOfflineView(View view) {
        ImageView imageView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.text);

        if (this.client.priority) {
            imageView.setImageResource(2131231458);

            rootView.findViewById(2131362267).setVisibility(View.VISIBLE);
            textView.setText(2132020977);
        } else {
            if (AiHomeEngine.getInstance().pendingCount == 2) {
                imageView.setImageResource(2131231461);
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                imageView.setImageResource(2131231460);
            } else {
                imageView.setImageResource(2131231457);
            }

            rootView.findViewById(2131362267).setVisibility(View.GONE);
            textView.setText(2132019336);
        }
    }

    private void updateSubtitle(View view) {
        View subtitle = view.findViewById(2131363349);

        if (!client.online) {
            subtitle.setVisibility(View.GONE);

            return;
        }

        ((TextView) subtitle.findViewById(2131364766)).setText(2132017320);
        ((TextView) subtitle.findViewById(2131364747)).setText("-- : -- : --");
    }

    /**
     * Offline dims both header icons to half alpha.
     */
    private void updateIconAlpha() {
        if (this.isOnline) {
            offlineTextView.setVisibility(View.GONE);
        } else {
            offlineTextView.setVisibility(View.VISIBLE);
            this.iconView.setAlpha(0.5f);
            ((ImageView) rootView.findViewById(2131362720)).setAlpha(0.5f);
        }
    }

    /**
     * The header icon is tinted over 500 ms, from white toward translucent grey on collapse and
     * back on expand.
     */
    private void setupAppBarAnimation() {
        iconView.setImageResource(getDeviceTypeIcon());

        final AppBarLayout appbarLayout = rootView.findViewById(2131362131);
        final View backgroundView = rootView.findViewById(2131362501);
        appbarLayout.addOnOffsetChangedListener(new appBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State newState) {
                ValueAnimator valueAnimator = new ValueAnimator();

                if (newState == State.COLLAPSING) {
                    valueAnimator.setIntValues(Color.rgb(255, 255, 255), Color.argb(128, 104, 104, 92));
                    backgroundView.setVisibility(View.GONE);
                } else if (newState == State.EXPANDING) {
                    valueAnimator.setIntValues(Color.argb(128, 104, 104, 92), Color.rgb(255, 255, 255));
                    backgroundView.setVisibility(View.VISIBLE);
                }

                valueAnimator.setEvaluator(new ArgbEvaluator());

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        Integer value = (Integer) va.getAnimatedValue();
                        iconView.setColorFilter(value, PorterDuff.Mode.MULTIPLY);
                    }
                });

                valueAnimator.setDuration(500).start();
            }
        });
    }

    private void bindNameViews(View view) {
        this.deviceName = this.client.mac;
        this.deviceNameView = view.findViewById(2131362502);
        View editName = view.findViewById(2131363355);
        this.deviceNameSummaryView = editName.findViewById(2131364747);
        updateDeviceNameViews();

        if (this.canEditName) {
            ((ImageView) editName.findViewById(2131362173)).setVisibility(View.VISIBLE);

            editName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // edit name
                    FragmentTransaction ft = ClientDetailAimesh2Fragment.this.activity.getSupportFragmentManager().beginTransaction();
                    Fragment prev = ClientDetailAimesh2Fragment.this.activity.getSupportFragmentManager().findFragmentByTag("edit_device_name_fragment_tag");

                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);
                    EditDeviceNameDialog dn = EditDeviceNameDialog.newInstance(1, client.mac, deviceName);
                    dn.setClickCallback(new EditDeviceNameDialog.OnClickCallback() {

                        @Override
                        public void onNameChanged(String name) {
                            deviceName = name;
                            updateDeviceNameViews();
                        }
                    });

                    dn.show(ft, "edit_device_name_fragment_tag");
                }
            });
        }
    }

    private void bindSignalView(View view) {
        this.signalView = view.findViewById(2131363356);
        this.updateSignalSection();
    }

    private void updateSignalSection() {
        if (this.connectionType != 0) {
            this.signalView.setVisibility(View.VISIBLE);
            ((TextView) this.signalView.findViewById(2131364766)).setText(2132018409);

            this.signalIconView = this.signalView.findViewById(2131364307);
            this.signalTextView = this.signalView.findViewById(2131364309);
            this.txRxTextView = this.signalView.findViewById(2131364306);
            this.updateSignalDisplay();
        } else {
            this.signalView.setVisibility(View.GONE);
        }
    }

    /**
     * linkRate is shown in dBm, iconName as Tx and brand as Rx in Mbps; empty Tx or Rx parts are
     * left out.
     */
    private void updateSignalDisplay() {
        this.signalIconView.setImageResource(RSSIUtils.getIcon(this.client.connectionLevel));
        this.signalTextView.setText(RSSIUtils.getText(this.client.connectionLevel));

        StringBuilder sb = new StringBuilder();

        sb.append(String.valueOf(this.client.connectionLevel)).append(" dBm");

        if (!this.client.iconName.equalsIgnoreCase("")) {
            sb.append("  Tx ").append(client.iconName).append(" Mbps");
        }

        if (!this.client.brand.equalsIgnoreCase("")) {
            sb.append("  Rx ").append(client.brand).append(" Mbps");
        }

        this.txRxTextView.setText(sb.toString());
    }

    /**
     * Speed views exist only for a special client. Otherwise they are nulled so updateUI skips
     * updateSpeedText.
     */
    private void updateStatusViews(View root) {
        View view = root.findViewById(2131364888);
        View uploadSpeedRow = root.findViewById(2131364902);
        View speedRateRow = root.findViewById(2131364890);

        if (this.isSpecialClient) {
            view.setVisibility(View.VISIBLE);
            uploadSpeedRow.setVisibility(View.VISIBLE);
            speedRateRow.setVisibility(View.VISIBLE);
            ((ImageView) uploadSpeedRow.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
            ((ImageView) speedRateRow.findViewById(R.id.icon)).setVisibility(View.VISIBLE);

            this.uploadSpeedView = (TextView) uploadSpeedRow.findViewById(2131364747);
            ((TextView) uploadSpeedRow.findViewById(2131364766)).setText(2132020982);

            this.speedRateView = speedRateRow.findViewById(2131364747);
            ((ImageView) speedRateRow.findViewById(R.id.icon)).setImageResource(2131232183);
            ((TextView) speedRateRow.findViewById(2131364766)).setText(2132018173);
            updateSpeedText();

            uploadSpeedRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrafficDialog();
                }
            });

            speedRateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrafficDialog();
                }
            });
        } else {
            view.setVisibility(View.GONE);
            uploadSpeedRow.setVisibility(View.GONE);
            speedRateRow.setVisibility(View.GONE);
            this.uploadSpeedView = null;
            this.speedRateView = null;
        }
    }

    /**
     * Needs both speed views set, so it must only run while isSpecialClient holds.
     */
    private void updateSpeedText() {
        String uploadSpeed;
        String downloadSpeed;

        if (this.showMbps) {
            // Bytes per second × 8 / 1024 / 1024; for example, 131072 B/s gives 1.0. Values up to
            // 0.1 get two decimals, values above get one, and values under 0.01 show "<0.01".
            double rate = this.client.downloadRate.longValue() * 8.0 / 1024.0 / 1024.0;

            if (rate <= 0.0) {
                downloadSpeed = "--  Mbps";
            } else if (rate < 0.01) {
                downloadSpeed = "<0.01 Mbps";
            } else {
                downloadSpeed = ASStringTool.stripTrailingZeros(String.format(rate > 0.1 ? "%.1f" : "%.2f", Double.valueOf(rate))) + " Mbps";
            }
        } else {
            // KB/s rounds up; for example, 1500 B/s gives ceil(1.46) = 2 KB/s.
            downloadSpeed = String.valueOf((long) Math.ceil(this.client.downloadRate.longValue() / 1024.0)) + " KB/s";
        }

        this.speedRateView.setText(downloadSpeed);

        if (this.showMbps) {
            double rate = this.client.uploadRate.longValue() * 8.0 / 1024.0 / 1024.0;

            if (rate <= 0.0) {
                uploadSpeed = "--  Mbps";
            } else if (rate < 0.01) {
                uploadSpeed = "<0.01 Mbps";
            } else {
                uploadSpeed = ASStringTool.stripTrailingZeros(String.format(rate > 0.1 ? "%.1f" : "%.2f", Double.valueOf(rate))) + " Mbps";
            }
        } else {
            uploadSpeed = String.valueOf((long) Math.ceil(this.client.uploadRate.longValue() / 1024.0)) + " KB/s";
        }

        this.uploadSpeedView.setText(uploadSpeed);
    }

    /**
     * Returns the default gap unless items plus default gaps are wider than the screen. In that
     * case the leftover width is spread over the itemCount - 1 gaps.
     */
    private int computeSpacing(List<View> quickActions) {
        int itemCount = quickActions.size();
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        // default space
        int itemSpace = getResources().getDimensionPixelSize(2131165331);

        // total width
        int totalItemWidth = itemCount * getResources().getDimensionPixelSize(2131165400);

        // For example, a 1080 px screen with 4 items of 250 px and an 80 px gap needs 1240 px, so
        // the gap becomes (1080 - 1000) / 3 = 26.
        if (totalItemWidth + (itemCount - 1) * itemSpace > screenWidth) {
            int spacing = (screenWidth - totalItemWidth) / (itemCount - 1);

            return spacing;
        }

        return itemSpace;
    }

    /**
     * The limiter controls exist only in mode 0; in other modes limiterSwitch is nulled, and
     * updateUI checks for that.
     */
    private void updateBandwidthSection(View view) {
        View listBandwidthView = view.findViewById(2131362225);
        View limiteBandwidth = view.findViewById(2131363350);
        View setLimitButton = view.findViewById(2131362230);
        View setSchedule = view.findViewById(2131362229);

        if (displayMode == 0) {
            limiterEnabled = computeBindable();
            ((TextView) limiteBandwidth.findViewById(2131364766)).setText(2132018136);

            limiterSwitch = limiteBandwidth.findViewById(2131363943);
            // Starts disabled until updateUI sees isLimiterReady.
            limiterSwitch.setEnabled(false);

            syncLimiterSwitch();
            limiterSwitch.setOnClickListener(limiterClickListener);

            setLimitButton.setVisibility(this.limiterEnabled ? View.VISIBLE : View.GONE);
            setSchedule.setVisibility(this.limiterEnabled ? View.VISIBLE :  View.GONE);

            setLimitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (limiterEnabled && limiterSwitch.isEnabled()) showBandwidthLimiterDialog();
                }
            });

            setSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (limiterEnabled && limiterSwitch.isEnabled()) showBandwidthLimiterDialog();
                }
            });

            updateSpeedLimitViews();
        } else {
            limiteBandwidth.setVisibility(View.GONE);
            listBandwidthView.setVisibility(View.GONE);
            setLimitButton.setVisibility(View.GONE);
            setSchedule.setVisibility(View.GONE);
            limiteBandwidth.setOnClickListener(null);
            this.limiterSwitch = null;
        }
    }

    private void syncLimiterSwitch() {
        this.limiterSwitch.setChecked(this.limiterEnabled);
    }

    // Counts the distinct client MACs in the limiter rule list
    private boolean isNodeLimitReached() {
        // Rules are '<'-separated entries with '>'-separated fields. The encoded brackets are
        // turned back into '<' and '>' before splitting.
        String[] nodes = this.engine.currentDevice.bwLimiterRules.replace("&#60", "<").replace("&#62", ">").split("<");

        HashMap<String, String> addMap = new HashMap<String, String>();

        for (int i = 0; i < nodes.length; i++) {
            String element = nodes[i];

            if (element.length() == 0) continue;

            String[] parts = element.split(">");
            String deviceMac = "";

            // Only field 1 counts, upper-cased so case variants of one MAC count once, and kept
            // only when it is 17 characters long.
            if (parts.length > 1) deviceMac = parts[1].trim().toUpperCase();
            if (deviceMac.length() == 17 && !addMap.containsKey(deviceMac)) {
                addMap.put(deviceMac, "1");
            }
        }

        // A client already in the rules never hits the limit. Any other client does once 32
        // distinct MACs are listed.
        if (!addMap.containsKey(client.mac.trim().toUpperCase())) {
            return (addMap.size() >= maxNodeCount);
        }

        return false;
    }

    /**
     * timeLimit and schedule feed the download and upload limit rows through kilobytesFromBytes.
     */
    private void updateSpeedLimitViews() {
        View downloadSpeedView = rootView.findViewById(2131362230);
        View uploadSpeedView = rootView.findViewById(2131362229);

        ((TextView) downloadSpeedView.findViewById(2131364766)).setText(2132018137);
        ((TextView) uploadSpeedView.findViewById(2131364766)).setText(2132018131);

        downloadSpeedView.setVisibility(limiterEnabled == true ? View.VISIBLE : View.GONE);
        uploadSpeedView.setVisibility(limiterEnabled == true ? View.VISIBLE : View.GONE);

        if (limiterEnabled) {
            ((TextView) downloadSpeedView.findViewById(2131364747)).setText(ASStringTool.kilobytesFromBytes(this.client.trafficDownStr) + " Mbps");
            ((TextView) uploadSpeedView.findViewById(2131364747)).setText(ASStringTool.kilobytesFromBytes(this.client.trafficUpStr) + " Mbps");
        }
    }

    /**
     * Shows the values the dialog returned without waiting for a refresh.
     */
    private void onLimiterValuesSet(String overltplimit, String alltimelimit) {
        View downloadSpeedView = rootView.findViewById(2131362230);
        View uploadSpeedView = rootView.findViewById(2131362229);

        downloadSpeedView.setVisibility(View.VISIBLE);
        uploadSpeedView.setVisibility(View.VISIBLE);

        ((TextView) downloadSpeedView.findViewById(2131364747)).setText(overltplimit + " Mbps");
        ((TextView) uploadSpeedView.findViewById(2131364747)).setText(alltimelimit + " Mbps");

        refreshAnimations();
    }

    /**
     * Retry re-sends the force roam with the stored target object. Cancel drops the target.
     */
    private void showRetryBindDialog(final String duplicateDeviceName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(2132020060);

        String message = getString(2132019393).replace("%1$@", deviceName).replace("%2$@", duplicateDeviceName);

        message += " ";
        message += getString(2132019394);

        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                targetPapObject = null;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(2132020408, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("CLIENT_MAC", client.mac);
                    jsonObject.put("ROUTER_MAC", client.apMac);
                    jsonObject.put("TARGET_PAP_OBJECT", targetPapObject);

                    engine.isCancelled = true;
                    clientBindingCommit = device.forceRoamClient(jsonObject);

                    String msg = getString(2132019397).replaceFirst("%@", deviceName);
                    pendingDialogs.put("CLIENT_BINDING", DialogManager.showProgressDialog(activity, msg));
                } catch (JSONException e) {
                    Log.d("AiHome", "Retry client force roaming exception.");
                    Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Replaces the "-- : -- : --" placeholder from updateSubtitle with client.owner, which is
     * trimmed in place; an empty owner hides the row.
     */
    private void updateSubtitleText() {
        View returnTime = rootView.findViewById(2131363349);

        if (!client.online) {
            returnTime.setVisibility(View.GONE);

            return;
        }

        client.owner = client.owner.trim();

        if (client.owner.isEmpty()) {
            returnTime.setVisibility(View.GONE);

            return;
        }

        TextView text = returnTime.findViewById(2131364747);
        text.setText(client.owner);

    }

    /**
     * deviceName always ends up as the computed display name. The model name, when given, takes
     * precedence over the client name.
     */
    private void updateDeviceNameViews() {
        if (this.modelName.isEmpty()) {
            deviceName = ClientUtil.getClientDisplayName(getContext(), this.client);
        } else {
            deviceName = ASProductDatabase.getDisplayName(this.modelName, this.coBrand);
        }

        this.deviceNameView.setText(this.deviceName);
        this.deviceNameSummaryView.setText(this.deviceName);
    }

    private void bindSignalSection(View view) {
        View signal = view.findViewById(2131363352);

        this.modeTextView = signal.findViewById(2131364747);

        if (!this.client.online) {
            signal.setVisibility(View.GONE);
        } else {
            ((TextView) signal.findViewById(2131364766)).setText(2132018382);

            this.updateConnectionTypeText();
        }
    }

    /**
     * Clears the layout first, so the title and banner lookups by stored id miss and the views are
     * added again.
     */
    private void updateExpandSection() {
        this.expandLayout.removeAllViews();

        boolean showBindFlag = false;

        if (this.showBindNotice) {
            updateTitleLabel();
            showBindFlag = true;
        }

        if (this.device.infectedClients.containsKey(this.client.mac)
                && (Boolean) this.device.infectedClients.get(this.client.mac)
                && AiHomeEngine.getInstance().infectedNoticeEnabled) {
            showReconnectBanner();
            showBindFlag = true;
        }

        if (showBindFlag) {
            this.expandView.setVisibility(View.VISIBLE);
        } else {
            this.expandView.setVisibility(View.GONE);
        }
    }

    private void updateTitleLabel() {
        String deviceModel = ASProductDatabase.getDisplayName(this.device.modelName, this.device.firmwareVersion);
        String room = LocationUtils.getRoomDisplayName(this.activity, this.device.location);
        ASDevice bindingDevice = null;

        if (!this.client.extraInfo.equalsIgnoreCase(this.device.macAddress)) {
            for (Object node : this.device.nodeList) {
                ASDevice dd = (ASDevice) node;
                if (this.client.extraInfo.equalsIgnoreCase(dd.macAddress)) {
                    bindingDevice = dd;
                    break;
                }
            }
        }

        if (bindingDevice != null) {
            deviceModel = ASProductDatabase.getDisplayName(bindingDevice.modelName, bindingDevice.firmwareVersion);
            room = LocationUtils.getRoomDisplayName(this.activity, bindingDevice.location);
        }

        String titleText = (getString(2132019390) + " " + getString(2132019391)).replace("%@", deviceModel + "(" + room + ")");

        // titleViewId starts at -1 (View.NO_ID), which findViewById never matches, so the first
        // call creates the view.
        if (this.expandLayout.findViewById(this.titleViewId) != null) {
            TextView expandTitle = this.expandLayout.findViewById(this.titleViewId);
            expandTitle.setText(titleText);
            expandTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131165488));
        } else {
            TextView textView = new TextView(this.activity);
            textView.setText(titleText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131165488));
            this.titleViewId = View.generateViewId();
            textView.setId(this.titleViewId);
            this.expandLayout.addView(textView);
        }
    }

    private void showReconnectBanner() {
        this.expandView.setVisibility(View.VISIBLE);

        // The banner is added at most once while it stays in the layout.
        if (this.expandLayout.findViewById(this.reconnectViewId) != null) return;

        View bannerView = getLayoutInflater().inflate(2131558589, null);
        this.reconnectViewId = View.generateViewId();
        bannerView.setId(this.reconnectViewId);
        ((TextView) bannerView.findViewById(R.id.title)).setText(2132017179);

        if (AiHomeEngine.getInstance().pendingCount == 2) {
            ((ImageView) bannerView.findViewById(2131363697)).setImageResource(2131232301);
        }

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfectedDeviceScreen();
            }
        });

        this.expandLayout.addView(bannerView);
    }

    private void showInfectedDeviceScreen() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment securityInfectedFragment = SecurityInfectedDeviceFragment.newInstance(this.client.model, this.client.ip, this.client.mac);

        fragmentTransaction.replace(2131362575, securityInfectedFragment, "SecurityInfectedDeviceFragment").addToBackStack("SecurityInfectedDeviceFragment").commit();
    }

    private void showTrafficDialog() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("device_traffic_dialog_fragment_tag");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        DeviceTrafficDialog.newInstance(1, client.mac).show(ft, "device_traffic_dialog_fragment_tag");
    }

    /**
     * Observers use the view lifecycle, so results after onDestroyView are dropped.
     */
    private void setupViewModel() {
        this.bwLimiterViewModel = new ViewModelProvider(this).get(BwLimiterViewModel.class);
        this.bwLimiterViewModel.getMigrationState().observe(getViewLifecycleOwner(), b->onBwLimitChanged(b));
        this.bwLimiterViewModel.getSettingResult().observe(getViewLifecycleOwner(), b-> onBwLimiterResult(b));
    }

    /**
     * When no migration is needed, the limiter is ready at once. Otherwise onBwLimitChanged marks
     * it ready.
     */
    private void applyBandwidthLimiter() {
        if (BwLimiterViewModel.canMigrate()) {
            bwLimiterViewModel.migrateLegacyData();
        } else {
            isLimiterReady = true;
        }
    }

    /**
     * FamilyUtil's static state is reset before this client is set as the only DNS client of a new
     * group.
     */
    private void openFamilyScreen() {
        if (FamilyUtil.isSupportedDevice(device)) {
            Fragment fragment = ScenarioExplorerFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, "ScenarioExplorerFragment").addToBackStack("ScenarioExplorerFragment").commit();
        } else {
            Bundle args = new Bundle();

            args.putInt(FamilyAddFragment.groupTypeKey, FamilyUtil.TYPE_4);
            args.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_4);

            FamilyUtil.resetState();

            FamilyUtil.currentMode = FamilyUtil.TYPE_4;
            FamilyUtil.dnsClients = new ArrayList<>();
            FamilyUtil.dnsClients.add(this.client);

            Fragment group = FamilyNameFragment.newInstance();

            group.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, group, group.getClass().getName()).addToBackStack(group.getClass().getName()).commitAllowingStateLoss();
        }
    }

    private void onFamilyNoticeConfirm(DialogInterface dialog, int which) {
        openFamilyScreen();
    }

    // on addFamily click
    private void openFamilyPage(View view) {
        // With no groups, the EULA comes first where required, then a notice that leads to group
        // creation. With existing groups, the group list opens.
        if (this.device.familyGroups.size() == 0) {
            if (FamilyAddFragment.needsEula(this.device)) {
                showAiProtectionEula();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String msg = ((FamilyUtil.isSupportedDevice(this.device)) ? getString(2132018381) : getString(2132018603));

            msg += " ";
            msg += getString(2132018604);
            msg = msg.replace("%@", this.client.mac);
            builder.setTitle(2132019653);
            builder.setMessage(msg);
            builder.setNegativeButton(2132017613, null);
            builder.setPositiveButton(2132017620, (dialog, which) -> onFamilyNoticeConfirm(dialog, which));
            builder.show();
        } else {
            Fragment fragment = FamilyGroupListFragment.newInstance();
            Bundle args = new Bundle();

            args.putString("client_mac_address", this.client.mac);
            fragment.setArguments(args);

            getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
        }

    }

    private void openSafeBrowsing(View view) {
        Fragment fragment = SafeBrowsingFragment.newInstance();
        Bundle args = new Bundle();

        args.putString("client_mac_address", this.client.mac);
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }

    public void showAiProtectionEula() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AiProtectionEULADialog eula = AiProtectionEULADialog.newInstance(1);

        eula.show(ft, "aiprotection_eula_fragment_tag");
        eula.setCallback(result -> onAiProtectionResult(result));
    }

    private void onAiProtectionResult(int result) {
        if (result == 1) {
            openFamilyScreen();
        }
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            launchPhotoPicker();
        } else {
            Toast.makeText(activity, "Can not take photo", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the flag in case the page closes while an operation still holds it, which would
        // otherwise leave the poll paused.
        this.engine.isCancelled = false;

        if (this.gameStream != null) {
            this.gameStream.unregisterCallback();
        }
    }

    /**
     * Stops both loops and both engine callbacks, mirroring onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.removeCallbacks(this.pollRunnable);
        this.engine.removeCallback(this.engineCallback);
        this.engine.removeCallback(this.blockInternetAccess.engineCallback);
    }

    /**
     * Refresh starts after 2 s, or 5 s on slowRefresh, and polling starts at once. Any old
     * GetClientList commit is dropped so updateUI only acts on the new request.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.limiterSwitch != null) {
            this.limiterSwitch.setEnabled(false);
        }

        this.handler.postDelayed(this.refreshRunnable, this.device.isRemote ? 5000L : 2000L);
        this.handler.post(this.pollRunnable);

        this.device.commitMap.remove(ASDevice.Action.GetClientList);
        this.device.requestClientList();
        this.engine.addCallback(this.engineCallback);
        this.engine.addCallback(this.blockInternetAccess.engineCallback);

        this.refreshDeviceIcon();
    }

    /**
     * rootView must be set before the helpers below, which look views up through it.
     * bindExpandSection must precede showReconnectBanner.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Check camera feature
        this.hasCamera = this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        Log.d("AiHome", "Client detail page. Has camera : " + this.hasCamera);

        this.rootView = v;
        this.offlineTextView = v.findViewById(2131363930);
        this.iconView = v.findViewById(2131362135);
        updateIconAlpha();

        TextView macAddress = v.findViewById(2131363582);
        macAddress.setText("MAC | " + this.client.mac);

        ViewGroup quickActions = (LinearLayout) v.findViewById(2131362374);
        // The negative top margin of half the drawable height makes the action row overlap the
        // header by half; for example, 96 px gives -48.
        int halfHeight = getResources().getDrawable(2131231328).getIntrinsicHeight() / 2;

        halfHeight *= -1;

        ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) quickActions.getLayoutParams();

        mlp.setMargins(0, halfHeight, 0, 0);
        quickActions.setLayoutParams(mlp);

        // set section titles
        ((TextView) v.findViewById(2131362709).findViewById(R.id.title)).setText(2132018394);
        ((TextView) v.findViewById(2131364888).findViewById(R.id.title)).setText(2132018217);
        ((TextView) v.findViewById(2131362225).findViewById(R.id.title)).setText(2132018136);
        ((TextView) v.findViewById(2131363273).findViewById(R.id.title)).setText(2132019073);

        updateQuickActions(v);
        updateSectionVisibility();

        bindNameViews(v);
        bindIconView(v);
        bindEditIcon(v);

        updateStatusViews(v);
        updateBandwidthSection(v);

        this.bindMacAddressRow(v);
        this.bindSubtitle(v);
        this.bindSignalSection(v);
        this.bindSignalView(v);

        updateSubtitle(v);
        setupAppBarAnimation();

        bindExpandSection(v);

        if (this.hasDualCapability && this.device.infectedClients.containsKey(this.client.mac)
                && (Boolean) this.device.infectedClients.get(this.client.mac)
                && AiHomeEngine.getInstance().infectedNoticeEnabled) {
            showReconnectBanner();
        }

        // With no family groups yet, the click is postponed until refreshCommit returns. The
        // return also skips the infected request and the limiter setup below.
        if (this.assignFamily) {
            View familyBox = rootView.findViewById(2131362982);

            if (familyBox.getVisibility() == View.VISIBLE) {
                if (this.device.familyGroups.size() == 0) {
                    device.requestFamilyGroups();
                    refreshCommit = device.requestClientList();
                    return;
                }

                familyBox.performClick();
            }

            assignFamily = false;
        }

        if (showInfectedNotice && hasDualCapability) {
            infectedCommit = device.requestInfectedDevices();
        }

        setupViewModel();
        applyBandwidthLimiter();
    }

    private void onBwLimitChanged(Boolean r) {
        this.isLimiterReady = true;
    }

    private void onBwLimiterResult(Boolean r) {
        CommonProgressDialog2 dialog = (CommonProgressDialog2) pendingDialogs.get("BANDWIDTH_LIMITER");

        if (dialog != null) {
            dialog.dismiss();
            pendingDialogs.remove("BANDWIDTH_LIMITER");
        }

        boolean success = r.booleanValue();

        if (success) {
            limiterEnabled = false;
            syncLimiterSwitch();
            updateSpeedLimitViews();
        } else {
            Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetLimiterSwitch() {
        limiterSwitch.setChecked(limiterEnabled);
    }

    private void onClientBindingClick(View v) {
        onBindClientClick();
    }

    private void onUnbindClick(View v) {
        showUnbindDialog();
    }

    /**
     * A positive node-limit check blocks opening the binding page.
     */
    private void onBindClientClick() {
        if (ACLFeature.checkNewNodeLimit(activity, device) > 0) return;

        // the bind the page sends is followed in the bindCommit block, which closes the page
        ClientBindingFragment binding = ClientBindingFragment.newInstance(1, this.client.mac);
        binding.actionCallback = commit -> bindCommit = commit;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(2131362575, binding)
                .addToBackStack("ClientBindingFragment")
                .commit();
    }

    /**
     * CMD 1 binds to the target MAC from the force-roam reply. The result is handled in the
     * bindCommit block.
     */
    private void sendRoamCommand() {
        JSONObject jsonObject = new JSONObject();

        try {
            String papMac = this.targetPapObject.getString("MAC");

            jsonObject.put("CMD", 1);
            jsonObject.put("ROUTER_BAND", String.valueOf(15));
            jsonObject.put("CLIENT_MAC", this.client.mac);
            jsonObject.put("ROUTER_MAC", papMac);

            this.engine.isCancelled = true;
            bindCommit = this.device.setClientBinding(jsonObject);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Repeats every 2 s only while the client is special. updateUI removes it when that changes.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSpecialClient) {
                if (!engine.isCancelled) {
                    engine.isWifiScanning = true;
                }

                handler.postDelayed(this, 2000L);
            }
        }
    };

    /**
     * Reposts itself every 10 s, or 20 s on slowRefresh, but sends nothing while an operation
     * holds isCancelled.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!engine.isCancelled) {
                device.requestStatusUpdate();
                device.getWirelessConfig();

                device.requestClientList();

                ASCommit commit = (ASCommit) device.commitMap.get(ASDevice.Action.GetClientListScheduleBlockData);
                // A new schedule request goes out only when none is pending (no commit, or state 2
                // or later).
                if (commit == null || commit.state >= 2) {
                    device.doGetClientListScheduleBlockData();
                }
            }

            handler.postDelayed(this, device.isRemote ? 20000L : 10000L);
        }
    };

    // copies the text and shows a toast
    private void copyToClipboard(TextView textView) {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", textView.getText()));
        Toast.makeText(getActivity(), textView.getText() + " " + getString(2132020585), Toast.LENGTH_SHORT).show();
    }

    /**
     * True only in QoS type 1 with QoS enabled and an exact, case-sensitive MAC match. A JSON
     * error keeps whatever match was found before it.
     */
    public static boolean isStreamingAllowed(String deviceMac) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (!GameModeFragment.isMeshDevice()) {
            return false;
        } else {
            ASDevice currentDevice = engine.currentDevice;
            boolean qosOn = currentDevice.qosEnable == 1;
            boolean qosTypeMatched = currentDevice.qosType == 1;
            boolean listed = false;

            try {
                JSONArray list = currentDevice.streamingClients;

                for (int i = 0; i < list.length(); ++i) {
                    if (list.getString(i).equals(deviceMac)) {
                        listed = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return qosOn && qosTypeMatched && listed;
        }
    }

    public static boolean isGameModeBAllowed(String deviceMac) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (!GameModeFragment.isAdvancedSupported()) {
            return false;
        } else {
            ASDevice currentDevice = engine.currentDevice;
            boolean qosOn = currentDevice.qosEnable == 1;
            boolean qosTypeMatched = currentDevice.qosType == 1;
            boolean listed = false;

            try {
                JSONArray list = currentDevice.gameModeClients;

                for (int i = 0; i < list.length(); ++i) {
                    if (list.getString(i).equals(deviceMac)) {
                        listed = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return qosOn && qosTypeMatched && listed;
        }
    }

    private void onGameStreamA(int result) {
        if (result == 1) {
            refreshAnimations();
        }
    }

    /**
     * One FuncGameStream is reused and each click replaces its callback. The action is NONE when
     * the mode is already active.
     */
    private void startGameStream(boolean allow, final DualWanModeCheck dualWanModeCheck, View v) {
        if (allow) {
            if (this.gameStream == null) {
                this.gameStream = new FuncGameStream(getContext(), this.client.mac);
            }

            this.gameStream.setCallBack((result) ->{
                onGameStreamA(result);});

            this.gameStream.startGameModeChange(FuncGameStream.MODE_UNSET, GameModeFragment.isGameModeActive(this.client.mac) ? FuncGameStream.ACTION_NONE : FuncGameStream.ACTION_DEFAULT);
        } else {
            dualWanModeCheck.showWarningDialog(getContext(), getString(2132020829));
        }
    }

    private void onGameStreamB(int result) {
        if (result == 1) {
            refreshAnimations();
        }
    }

    private void onGameStreamC(int result) {
        if (result == 1) {
            refreshAnimations();
        }
    }

    private boolean isGameModeA() {
        if (this.displayMode != 0) {
            return false;
        }
        return GameModeFragment.isMeshDevice();
    }

    /**
     * The two animations are exclusive: active game mode wins over streaming, and neither plays
     * when both are off.
     */
    private void refreshAnimations() {
        if (isGameModeA()) {
            if (GameModeFragment.isGameModeActive(this.client.mac)) {
                if (this.primaryAnimView != null) {
                    this.primaryAnimView.playAnimation();
                    this.primaryAnimView.setVisibility(View.VISIBLE);
                }

                if (this.secondaryAnimView != null) {
                    this.secondaryAnimView.cancelAnimation();
                    this.secondaryAnimView.setVisibility(View.GONE);
                }
            } else if (isStreamingAllowed(this.client.mac)) {
                if (this.secondaryAnimView != null) {
                    this.secondaryAnimView.playAnimation();
                    this.secondaryAnimView.setVisibility(View.VISIBLE);
                }

                if (this.primaryAnimView != null) {
                    this.primaryAnimView.cancelAnimation();
                    this.primaryAnimView.setVisibility(View.GONE);
                }
            } else {
                if (this.secondaryAnimView != null) {
                    this.secondaryAnimView.cancelAnimation();
                    this.secondaryAnimView.setVisibility(View.GONE);
                }

                if (this.primaryAnimView != null) {
                    this.primaryAnimView.cancelAnimation();
                    this.primaryAnimView.setVisibility(View.GONE);
                }
            }

            if (GameModeFragment.isAdvancedSupported() && this.featureAnimationView != null) {
                if (isGameModeBAllowed(this.client.mac)) {
                    this.featureAnimationView.playAnimation();
                    this.featureAnimationView.setVisibility(View.VISIBLE);
                } else {
                    this.featureAnimationView.cancelAnimation();
                    this.featureAnimationView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startStreamingGame(boolean allow, final DualWanModeCheck dualWanModeCheck, View v) {
        if (allow) {
            if (this.gameStream == null) {
                this.gameStream = new FuncGameStream(getContext(), this.client.mac);
            }

            this.gameStream.setCallBack((result) -> {
                onGameStreamB(result);});

            this.gameStream.startGameModeChange(FuncGameStream.MODE_ENABLE, isStreamingAllowed(this.client.mac) ? FuncGameStream.ACTION_NONE : FuncGameStream.ACTION_DEFAULT);
        } else {
            dualWanModeCheck.showWarningDialog(getContext(), getString(2132018410));
        }
    }

    private void startGameModeStream(boolean allow, final DualWanModeCheck dualWanModeCheck, View v) {
        if (allow) {
            if (this.gameStream == null) {
                this.gameStream = new FuncGameStream(getContext(), this.client.mac);
            }

            this.gameStream.setCallBack((result) -> {
                onGameStreamC(result);});

            this.gameStream.startGameModeChange(FuncGameStream.MODE_DISABLE, isGameModeBAllowed(this.client.mac) ? FuncGameStream.ACTION_NONE : FuncGameStream.ACTION_DEFAULT);
        } else {
            dualWanModeCheck.showWarningDialog(getContext(), getString(2132018413));
        }
    }
}
