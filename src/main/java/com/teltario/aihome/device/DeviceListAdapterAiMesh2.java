package com.teltario.aihome.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.gamemode.GameModeFragment;
import com.teltario.aihome.homepage.QuickSettingManager;
import com.teltario.aihome.sdn.Sdn;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.QoEFragment;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.QoEUtil;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for a mixed device list: mesh nodes, online and offline clients, SDN headers, onboarding
 * routers and a setup-button row. Each element's class picks its row layout.
 */
public class DeviceListAdapterAiMesh2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ROUTER = 1;
    private final static int VIEW_TYPE_CLIENT = 2;
    private final static int VIEW_TYPE_OFFLINE = 4;
    private final static int VIEW_TYPE_SDN = 5;
    private final static int VIEW_TYPE_ONBOARDING_ROUTER = 6;
    private final static int VIEW_TYPE_ONBOARDING_SETUP = 7;
    private final static String KEY_DEBUG_MODE = "DeviceListAdapterAiMesh2.debugMode";

    private Context context;
    private ArrayList dataSet;
    private OnBlockListener onBlockListener;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private boolean debugMode = false;
    private DeviceListAllAimesh2Fragment.OFFLINE_MODE offlineMode = DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW;
    public boolean hasSelection = false;
    public ArrayList obSelectedMacAddresses = new ArrayList();
    private boolean useMbps = true;
    private boolean isLocalDevice = false;
    private OnSdnItemExtendedListener onSdnItemExtendedListener;

    /**
     * Speed units and isLocalDevice are read once here. A later change to either needs a new
     * adapter.
     */
    DeviceListAdapterAiMesh2(Context context, ArrayList dataSet, boolean isRouterExpanded) {
        this.context = context;
        this.dataSet = dataSet;
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        useMbps = true;
        // Only an exact, case-sensitive "KB/s" switches off Mbps display.
        if (engine.apiToken.equals("KB/s"))
            useMbps = false;
        isLocalDevice = ClientUtil.isDeviceActive(device);

        debugMode = false;
        // The stored value must be a Boolean, or this cast throws.
        if (engine.commitsById.containsKey(KEY_DEBUG_MODE))
            debugMode = (boolean) engine.commitsById.get(KEY_DEBUG_MODE);
    }

    /**
     * A parentMac of exactly "1" marks a wired client. It keeps the bar from getConnectionIcons
     * but swaps in the cable icon.
     */
    private int[] getClientIcons(ASClient client) {
        if (client.parentMac.equals("1")) {
            int[] icons = getConnectionIcons(client.band, client.connectionLevel);
            icons[0] = R.drawable.ic_status_cable;
            return icons;
        }

        // Clients whose downloadSpeed names one of the SDN scenarios, compared ignoring case, are
        // treated like clients with an empty value.
        boolean sdnDevice =
                client.downloadSpeed.equalsIgnoreCase(SdnView.defaultScenario) ||
                        client.downloadSpeed.equalsIgnoreCase(SdnView.mainFh) ||
                        client.downloadSpeed.equalsIgnoreCase(SdnView.mainBh);
        // A non-SDN downloadSpeed, or an empty one on a guest client, selects the status icon set.
        // Everything else uses the plain connection icons.
        if (!client.downloadSpeed.isEmpty() && !sdnDevice) {
            return getClientStatusIcons(client);
        } else if (client.downloadSpeed.isEmpty() && client.isGuest) {
            return getClientStatusIcons(client);
        } else {
            return getConnectionIcons(client.band, client.connectionLevel);
        }
    }

    private int[] getClientStatusIcons(ASClient client) {
        int[] icons = {0, 0};
        switch (client.band) {
            // Type 0 returns early with no bar icon. Values outside 0–5 leave the route icon at 0
            // but still get a bar.
            case 0:
                icons[0] = R.drawable.ic_client_wired_100m;
                icons[1] = 0;
                return icons;
            case 1:
                icons[0] = R.drawable.ic_guest_good;
                break;
            case 2:
                // With two or more 5 GHz bands the MLO variant is used. The 6 GHz case below
                // follows the same rule.
                if (device.band5gCount >= 2)
                    icons[0] = R.drawable.ic_guest_5ghz_good_mlo;
                else
                    icons[0] = R.drawable.ic_guest_5ghz_good;
                break;
            case 3:
                icons[0] = R.drawable.ic_guest_2dot4ghz_good;
                break;
            case 4:
                if (device.band6gCount >= 2)
                    icons[0] = R.drawable.ic_guest_6ghz_good_mlo;
                else
                    icons[0] = R.drawable.ic_guest_6ghz_good;
                break;
            case 5:
                icons[0] = R.drawable.ic_guest_wired_1g;
                break;
        }

        icons[1] = RSSIUtils.getBarIcon(client.connectionLevel);

        return icons;
    }

    /**
     * Type 0 and any unknown type show the fallback icon without a bar. Types 1–5 always get a bar
     * from the second argument.
     */
    private int[] getConnectionIcons(int type, int rssi) {
        int[] icons = {0, 0};
        switch (type) {
            case 0:
                icons[0] = R.drawable.ic_client_bt;
                icons[1] = 0;
                break;
            case 1: // 2.4GHZ
                icons[0] = R.drawable.ic_2dot4ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 2: // 5GHZ
                if (device.band5gCount >= 2)
                    icons[0] = R.drawable.ic_5ghz_good_mlo;
                else
                    icons[0] = R.drawable.ic_5ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 3:
                icons[0] = R.drawable.ic_client_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 4: // 6GHZ
                if (device.band6gCount >= 2)
                    icons[0] = R.drawable.ic_6ghz_good_mlo;
                else
                    icons[0] = R.drawable.ic_6ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 5:
                icons[0] = R.drawable.ic_client_wired_1g;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            default:
                icons[0] = R.drawable.ic_client_bt;
                icons[1] = 0;
                break;
        }
        return icons;
    }

    private int getQuickSettingIcon() {
        int  icon;
        // Priorities 0–4 map to descending network levels and 20 to the clock icon. Any other
        // value shows the idle icon.
        int priority = QuickSettingManager.resolveQosPriority(engine.currentDevice.qosPriorityIndex);
        switch (priority) {
            case 0:
                icon = R.drawable.ic_network_highest;
                break;
            case 1:
                icon = R.drawable.ic_network_high;
                break;
            case 2:
                icon = R.drawable.ic_network_mid;
                break;
            case 3:
                icon = R.drawable.ic_network_slow;
                break;
            case 4:
                icon = R.drawable.ic_network_under;
                break;
            case 20:
                icon = R.drawable.ic_network_clock;
                break;
            default:
                icon = R.drawable.ic_network_idle;
                break;
        }
        return icon;
    }

    /**
     * backhaulType 1–4 selects which RSSI string to read. An empty or unparsable string leaves
     * rssi at 0, and a parse failure is logged.
     */
    private int[] getDeviceIcons(ASDevice device) {
        int[] icons = {0, 0};
        String rssiValue = "";
        switch (device.backhaulBand) {
            case 1:
                rssiValue = device.backhaulRssi2g;
                break;
            case 2:
                rssiValue = device.backhaulRssi5g;
                break;
            case 3:
                rssiValue = device.backhaulRssi6g;
                break;
            case 4:
                rssiValue = device.backhaulRssiEthernet;
                break;
        }
        int rssi = 0;
        if (!rssiValue.isEmpty()) {
            try {
                rssi = Integer.parseInt(rssiValue);
            } catch (Exception e) {
                Log.d("ASDevice", "Device list RSSI exception!");
            }
        }

        switch (device.backhaulBand) {
            case 1: // 2.4GHZ
                icons[0] = R.drawable.ic_2dot4ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 2: // 5GHZ
                icons[0] = R.drawable.ic_5ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 3: // 6GHZ
                icons[0] = R.drawable.ic_6ghz_good;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            case 4: // ETHERNET
                icons[0] = R.drawable.ic_status_cable;
                icons[1] = RSSIUtils.getBarIcon(rssi);
                break;
            // For an unknown backhaul there is no bar. Powerline wins over Wi-Fi when both flags
            // are set, and neither flag gives the fallback icon.
            default: // UNKNOWN
                icons[1] = 0;
                if (device.isPlcBackhaul)
                    icons[0] = R.drawable.ic_appstatus_powerline;
                else if (device.isWifiBackhaul)
                    icons[0] = R.drawable.ic_appstatus_wifi;
                else
                    icons[0] = R.drawable.ic_client_bt;
        }

        return icons;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * The row type follows the element's class. dataSet may mix ASDevice, ObRouter, ASClient,
     * OfflineClient, SdnUiItem and String items.
     */
    @Override
    public int getItemViewType(int position) {
        Object o = dataSet.get(position);
        if (o instanceof ASDevice)
            return VIEW_TYPE_ROUTER;
        if (o instanceof DeviceListAllAimesh2Fragment.ObRouter)
            return VIEW_TYPE_ONBOARDING_ROUTER;
        if (o instanceof ASClient)
            return VIEW_TYPE_CLIENT;
        if (o instanceof DeviceListAllAimesh2Fragment.OfflineClient)
            return VIEW_TYPE_OFFLINE;
        if (o instanceof SdnUiItem)
            return VIEW_TYPE_SDN;
        if (o instanceof String) {
            return VIEW_TYPE_ONBOARDING_SETUP;
        }
        ((String) o).equals(context.getString(R.string.edit_clients));

        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RouterViewHolder) {
            // Alpha is reset on every bind because holders are recycled. Without it a row would
            // keep the alpha of whatever item it showed before.
            if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW) {
                // set with nomal status
                holder.itemView.setAlpha(1.0f);
            } else { // OFFLINE_MODE.EDIT
                holder.itemView.setAlpha(0.2f);
            }

            ASDevice node = (ASDevice) dataSet.get(position);

            RouterViewHolder routerViewHolder = (RouterViewHolder) holder;

            String displayName = LocationUtils.getRoomDisplayName(context, node.location);
            routerViewHolder.getLocationText().setText(displayName);
            routerViewHolder.getLocationText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the flag and stores it in commitsById, so a later adapter
                    // starts with the same value. The listener is replaced on every bind.
                    debugMode = !debugMode;
                    engine.commitsById.put(KEY_DEBUG_MODE, debugMode);
                }
            });

            // The loaded icon is cached on the node. If loading yields null, it is tried again on
            // the next bind.
            if (node.iconBitmap == null)
                node.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(context, node.modelName, node.region, node.firmwareVersion, node.productCode);
            if (node.iconBitmap != null) {
                routerViewHolder.getRouterIcon().setImageBitmap(node.iconBitmap);
            } else {
                routerViewHolder.getRouterIcon().setImageResource(R.drawable.ic_app_router);
                if (AiHomeEngine.getInstance().pendingCount == 3)
                    routerViewHolder.getRouterIcon().setColorFilter(context.getResources().getColor(R.color.disabled_gray));
            }

            String modelName = ASProductDatabase.getDisplayName(node.modelName, node.firmwareVersion);
            routerViewHolder.getModelText().setText(modelName);

            // The current device counts as online if any of three status fields says so. Other
            // nodes rely only on node.isOnline.
            boolean isOnline = node == device? node.isOnline || node.connectionStatus.equalsIgnoreCase("Connected") || node.status.equalsIgnoreCase("Online") :
                    node.isOnline;
            if (isOnline) {
                String status = node.status;
                routerViewHolder.getNameText().setText(status);
            } else {
                routerViewHolder.getNameText().setText(R.string.inactive);
                holder.itemView.setAlpha(0.5f);
            }

            // The border-router badge takes precedence over the setup-pod badge.
            if (node.borderRouterActive) {
                routerViewHolder.getBadgeText().setVisibility(View.VISIBLE);
                routerViewHolder.getBadgeText().setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_green));
                routerViewHolder.getBadgeText().setText(R.string.border_router_active);
            } else if (node.isOnline
                    && !node.setupPodInfo.equalsIgnoreCase("")
                    && device.meshMode == 7) {
                routerViewHolder.getBadgeText().setVisibility(View.VISIBLE);
                routerViewHolder.getBadgeText().setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.main_green));
                routerViewHolder.getBadgeText().setText(R.string.Setup_pod);
            } else {
                routerViewHolder.getBadgeText().setVisibility(View.GONE);
            }

            // host icon
            if (node != device && (device.aimeshSupported || device.aiMeshEnabled) && AiHomeEngine.getInstance().accountReady) {
                routerViewHolder.getHostIcon().setVisibility(node.hideHostIcon ? View.GONE : View.VISIBLE);
            }

            // prioritize icon
            if (node != device) {
                // containsKey is checked first, so get returns the stored value. Values in
                // prioritizedMacs must be Boolean for the cast.
                if (device.prioritizedMacs.containsKey(node.macAddress) && (Boolean) device.prioritizedMacs.get(node.macAddress) && AiHomeEngine.getInstance().accountReady)
                    routerViewHolder.getStateIcon().setVisibility(View.VISIBLE);
                else
                    routerViewHolder.getStateIcon().setVisibility(View.GONE);
                if (AiHomeEngine.getInstance().pendingCount == 3)
                    routerViewHolder.getStateIcon().setImageResource(R.drawable.ic_pod_priority_active);
                else
                    routerViewHolder.getStateIcon().setImageResource(R.drawable.ic_pod_priority_inactive);
            }

            routerViewHolder.getDetailText().setVisibility(View.GONE);
            // A QoE selection takes precedence over the quick-setting QoS icon. The latter needs
            // qosEnable 1 and qosType 1.
            if (node.qoeEnabled) {
                QoEFragment.QoEItem item = QoEUtil.getSelectedQoEItem(context, node);
                routerViewHolder.getQoeIcon().setImageResource(item.getIcon());
                routerViewHolder.getQoeIcon().setAlpha(0.5f);
                routerViewHolder.getQoeIcon().setVisibility(View.VISIBLE);
            } else if (node.qosEnable == 1 && node.qosType == 1) {
                int iconRes = getQuickSettingIcon();
                routerViewHolder.getQoeIcon().setImageResource(iconRes);
                routerViewHolder.getQoeIcon().setAlpha(0.5f);
                routerViewHolder.getQoeIcon().setVisibility(View.VISIBLE);
            } else {
                routerViewHolder.getQoeIcon().setVisibility(View.GONE);
            }

            int[] icons = getDeviceIcons(node);
            // Backhaul types 1–4 show a fixed badge drawable beside the icon. The bar computed in
            // icons[1] is not shown here.
            switch (node.backhaulBand) {
                case 1:
                case 2:
                case 3:
                case 4:
                    routerViewHolder.getSignalBadge().setVisibility(View.VISIBLE);
                    routerViewHolder.getSignalIcon().setImageResource(icons[0]);
                    routerViewHolder.getSignalBadge().setImageResource(R.drawable.ic_status_ethernet_rssi);
                    break;
                default:
                    routerViewHolder.getSignalBadge().setVisibility(View.GONE);
                    routerViewHolder.getSignalIcon().setImageResource(icons[0]);
                    break;
            }
        } else if (holder instanceof ClientViewHolder) {
            if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW) {
                // set with nomal status
                holder.itemView.setAlpha(1.0f);
            } else { // OFFLINE_MODE.EDIT
                holder.itemView.setAlpha(0.2f);
            }

            final ASClient client = (ASClient) dataSet.get(position);

            ClientViewHolder clientViewHolder = (ClientViewHolder) holder;

            // Only the pendingCount 2 case sets the mode icon here, and it clears any color
            // filter.
            if (engine.pendingCount == 2) {
                clientViewHolder.getModeIcon().setImageResource(R.drawable.ic_global_mode);
                clientViewHolder.getModeIcon().setColorFilter(null);
            }
            String clientName = ClientUtil.getClientDisplayName(context, client);

            // Channeling needs all of the following: the client is paused, its note equals
            // engine.lastError ignoring case, the device connectionType is exactly "Local", and
            // isChannelAuto is off.
            boolean isChanneling = client.online && client.ip.equalsIgnoreCase(engine.lastError);
            isChanneling = device.connectionType.equals("Local") ? isChanneling : false;
            isChanneling = engine.isChannelAuto ? false : isChanneling;
            if (isChanneling) {
                int color = ThemeUtil.getThemeAttributeValue(context, R.attr.color_sub_connected);
                SpannableString ss = new SpannableString(clientName + " (" + context.getString(R.string.channeling) + ")");
                // The span starts at the name length, so only the " (…)" suffix is colored. For
                // example, with name "Phone" it covers index 5 to the end.
                ss.setSpan(new ForegroundColorSpan(color), clientName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                clientViewHolder.getTitleText().setText(ss);
            } else {
                clientViewHolder.getTitleText().setText(clientName);
            }

            if (client.online) {
                String text = client.ip;

                // Speeds are shown when either total is non-zero. The side that is zero still
                // renders as "Idle" or "0 KB/s".
                if (client.downloadRate != 0L || client.uploadRate != 0L) {
                    String downloadStr, uploadStr;

                    if (useMbps) {
                        // Converts downloadTotal to Mbps as bytes × 8 / 1024 / 1024. For example,
                        // 131072 gives 1.0 and is formatted with "%.1f". 5000 gives about 0.038
                        // and is formatted with "%.2f" as "0.04". Values above 0 but below 0.01
                        // show "<0.01 Mbps", and 0 or less shows "Idle".
                        double downloadMbps = client.downloadRate * 8.0 / 1024.0 / 1024.0;
                        if (downloadMbps <= 0.0)
                            downloadStr = "Idle";
                        else if (downloadMbps < 0.01)
                            downloadStr = "<0.01 Mbps";
                        else {
                            // One decimal only above 0.1; exactly 0.1 still takes two.
                            // String.format uses the default locale, so the decimal separator
                            // follows it before stripTrailingZeros runs.
                            String pattern = downloadMbps > 0.1 ? "%.1f" : "%.2f";
                            downloadStr = String.format(pattern, downloadMbps);
                            downloadStr = ASStringTool.stripTrailingZeros(downloadStr);
                            downloadStr += " Mbps";
                        }
                    } else {
                        // KB/s mode rounds up. For example, 1500 / 1024 ≈ 1.46 becomes "2 KB/s",
                        // and 0 becomes "0 KB/s" rather than "Idle".
                        downloadStr = String.valueOf((long) Math.ceil(client.downloadRate / 1024.0)) + " KB/s";
                    }

                    if (useMbps) {
                        // Same conversion and thresholds as the download value, applied to
                        // sessionTime, which is shown in the upload text.
                        double uploadMbps = client.uploadRate * 8.0 / 1024.0 / 1024.0;
                        if (uploadMbps <= 0.0)
                            uploadStr = "Idle";
                        else if (uploadMbps < 0.01)
                            uploadStr = "<0.01 Mbps";
                        else {
                            String pattern = uploadMbps > 0.1 ? "%.1f" : "%.2f";
                            uploadStr = String.format(pattern, uploadMbps);
                            uploadStr = ASStringTool.stripTrailingZeros(uploadStr);
                            uploadStr += " Mbps";
                        }
                    } else {
                        uploadStr = String.valueOf((long) Math.ceil(client.uploadRate / 1024.0)) + " KB/s";
                    }

                    clientViewHolder.getSpeedLayout().setVisibility(View.VISIBLE);
                    clientViewHolder.getUploadText().setText(uploadStr);
                    clientViewHolder.getDownloadText().setText(downloadStr);
                } else {
                    if (isLocalDevice) {
                        // INVISIBLE keeps the speed area's space for a local device so rows stay
                        // aligned. GONE collapses it otherwise. isLocalDevice is fixed when the
                        // adapter is built.
                        clientViewHolder.getSpeedLayout().setVisibility(View.INVISIBLE);
                    } else
                        clientViewHolder.getSpeedLayout().setVisibility(View.GONE);
                }

                clientViewHolder.getMacText().setText(text);
                clientViewHolder.getRouteIcon().setVisibility(View.VISIBLE);
                int[] icons = getClientIcons(client);
                clientViewHolder.getRouteIcon().setImageResource(icons[0]);
                clientViewHolder.getSignalIcon().setImageResource(icons[1]);
            }

            ImageUtils.loadClientIcon(context, clientViewHolder.getClientIcon(), client);

            // connection icon
            if (client.priority) {
                clientViewHolder.getConnectionIcon().setColorFilter(ContextCompat.getColor(context, R.color.prioritize_green));
                clientViewHolder.getConnectionIcon().setAlpha(1.0f);
            } else {
                clientViewHolder.getConnectionIcon().setColorFilter(ContextCompat.getColor(context, R.color.gray_theme));
                clientViewHolder.getConnectionIcon().setAlpha(0.5f);
            }

            // waring icon
            clientViewHolder.getWarningIcon().setVisibility(client.expanded ? View.VISIBLE : View.GONE);

            // game mode or watch movie
            boolean isGameModeEnabled, isStreamingEnabled, isGameModeBEnabled, isInternetEnabled_mlo;
            isGameModeEnabled = GameModeFragment.isGameModeActive(client.mac);
            isStreamingEnabled = ClientDetailAimesh2Fragment.isStreamingAllowed(client.mac);
            isGameModeBEnabled = ClientDetailAimesh2Fragment.isGameModeBAllowed(client.mac);
            // The MLO indicator applies only when the device has qosEnable 1 and qosType 2.
            isInternetEnabled_mlo = (device.qosEnable == 1 && device.qosType == 2) ? client.hasInternet : false;

            // Only one feature icon is shown, in this order: game mode, streaming, game mode B,
            // then MLO.
            if (isGameModeEnabled) {
                clientViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_game_mode_client_status);
                clientViewHolder.getFeatureIcon().setVisibility(View.VISIBLE);
            } else if (isStreamingEnabled) {
                clientViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_streaming_client_status);
                clientViewHolder.getFeatureIcon().setVisibility(View.VISIBLE);
            } else if (isGameModeBEnabled) {
                clientViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_game_mode_b_client_status);
                clientViewHolder.getFeatureIcon().setVisibility(View.VISIBLE);
            } else if (isInternetEnabled_mlo) {
                clientViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_mlo_client_icon);
                clientViewHolder.getFeatureIcon().setVisibility(View.VISIBLE);
            } else {
                clientViewHolder.getFeatureIcon().setVisibility(View.GONE);
            }

            // The extra badge is shown only when extraInfo is non-empty and the client is
            // selected.
            if (!client.extraInfo.isEmpty()) {
                clientViewHolder.getExtraIcon().setVisibility(View.VISIBLE);
                clientViewHolder.getExtraBadge().setVisibility(client.selected ? View.VISIBLE : View.GONE);
            } else {
                clientViewHolder.getExtraIcon().setVisibility(View.GONE);
                clientViewHolder.getExtraBadge().setVisibility(View.GONE);
            }

            // prioritize icon
            boolean isPrioritizedClient =
                    device.prioritizedMacs.containsKey(client.mac) && (Boolean) device.prioritizedMacs.get(client.mac) && AiHomeEngine.getInstance().accountReady;
            if (isPrioritizedClient)
                clientViewHolder.getPrioritizeIcon().setVisibility(View.VISIBLE);
            else
                clientViewHolder.getPrioritizeIcon().setVisibility(View.GONE);
            if (AiHomeEngine.getInstance().pendingCount == 3)
                clientViewHolder.getPrioritizeIcon().setImageResource(R.drawable.ic_pod_priority_active);
            else
                clientViewHolder.getPrioritizeIcon().setImageResource(R.drawable.ic_pod_priority_inactive);
        } else if (holder instanceof OfflineViewHolder) {
            DeviceListAllAimesh2Fragment.OfflineClient oc = (DeviceListAllAimesh2Fragment.OfflineClient) dataSet.get(position);

            OfflineViewHolder offlineViewHolder = (OfflineViewHolder) holder;

            if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW) {
                // In view mode only the icon container is dimmed. Edit mode also dims the whole
                // row.
                offlineViewHolder.getIconContainer().setAlpha(0.5f);
            }
            else { // EDIT MODE
                offlineViewHolder.getIconContainer().setAlpha(0.8f);

                holder.itemView.setAlpha(0.8f);
            }

            offlineViewHolder.getNameText().setText(ClientUtil.getClientDisplayName(context, oc.client));
            offlineViewHolder.getSubtitleText().setText(oc.client.mac);

            ImageUtils.loadClientIcon(context, offlineViewHolder.getClientIcon(), oc.client);

            boolean isGameModeEnabled = false;
            boolean isInternetEnabled_mlo = false;
            isGameModeEnabled = GameModeFragment.isGameModeActive(oc.client.mac);
            isInternetEnabled_mlo = (device.qosEnable == 1 && device.qosType == 2) ? oc.client.hasInternet : false;
            // Game mode wins over MLO. Visibility is set afterwards from both flags, so the icon
            // hides when neither applies.
            if (isGameModeEnabled) {
                offlineViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_game_mode_client_status);
            } else if (isInternetEnabled_mlo) {
                offlineViewHolder.getFeatureIcon().setImageResource(R.drawable.ic_mlo_client_icon);
            }
            offlineViewHolder.getFeatureIcon().setVisibility(isInternetEnabled_mlo || isGameModeEnabled ? View.VISIBLE : View.GONE);

            if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.EDIT) {
                if (oc.selected) {
                    // pendingCount 2 switches the check icons to their global variants. The same
                    // rule applies to onboarding routers below.
                    offlineViewHolder.getCheckIcon().setImageResource(AiHomeEngine.getInstance().pendingCount == 2 ? R.drawable.ic_global_checked : R.drawable.ic_checked);
                } else {
                    offlineViewHolder.getCheckIcon().setImageResource(AiHomeEngine.getInstance().pendingCount == 2 ? R.drawable.ic_global_unchecked : R.drawable.ic_unchecked);
                }
                offlineViewHolder.getActionIcon().setVisibility(View.GONE);
                offlineViewHolder.getCheckIcon().setVisibility(View.VISIBLE);
            }
            else if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW) {
                // When meshRole is non-zero the block icon is INVISIBLE, which keeps its space,
                // rather than GONE.
                if (device.meshRole != 0) // hide the block icon
                    offlineViewHolder.getActionIcon().setVisibility(View.INVISIBLE);
                else
                    offlineViewHolder.getActionIcon().setVisibility(View.VISIBLE);
                offlineViewHolder.getCheckIcon().setVisibility(View.GONE);

                if (oc.client.priority) {
                    offlineViewHolder.getActionIcon().setColorFilter(ContextCompat.getColor(context, R.color.prioritize_green));
                    offlineViewHolder.getActionIcon().setAlpha(0.6f);
                } else {
                    offlineViewHolder.getActionIcon().setColorFilter(ContextCompat.getColor(context, R.color.gray_theme));
                    offlineViewHolder.getActionIcon().setAlpha(0.5f);
                }
            }
        } else if (holder instanceof SdnTitleViewHolder) {
            SdnTitleViewHolder sdnTitleViewHolder = (SdnTitleViewHolder) holder;
            if (dataSet.get(position) instanceof SdnUiItem) {
                SdnUiItem sdnUiItem = (SdnUiItem) dataSet.get(position);
                sdnTitleViewHolder.getTitleText().setText(sdnUiItem.sdnItem.ssid);
                sdnTitleViewHolder.getSubtitleText().setText(sdnUiItem.sdnItem.sdnName);
                // The subtitle is hidden for the default scenario. This comparison is
                // case-sensitive, unlike the one in getClientIcons.
                sdnTitleViewHolder.getSubtitleText().setVisibility(sdnUiItem.sdnItem.sdnName.equals(SdnView.defaultScenario) ? View.GONE : View.VISIBLE);
                // The arrow points down when selected. The icon is shown only when the item is
                // visible.
                sdnTitleViewHolder.getExpandIcon().setImageResource(sdnUiItem.selected ? R.drawable.ic_triangle_down : R.drawable.ic_triangle_right);
                sdnTitleViewHolder.getExpandIcon().setVisibility(sdnUiItem.visible ? View.VISIBLE : View.GONE);
            }
        } else if (holder instanceof OnboardingRouterViewHolder) {
            OnboardingRouterViewHolder onboardingRouterViewHolder = (OnboardingRouterViewHolder) holder;
            if (dataSet.get(position) instanceof DeviceListAllAimesh2Fragment.ObRouter) {
                DeviceListAllAimesh2Fragment.ObRouter obRouterItem = (DeviceListAllAimesh2Fragment.ObRouter) dataSet.get(position);

                String modelName = ASProductDatabase.getDisplayName(obRouterItem.modelName, obRouterItem.miscInfo);
                onboardingRouterViewHolder.getModelText().setText(modelName);

                onboardingRouterViewHolder.getNameText().setText(obRouterItem.ipAddress);

                onboardingRouterViewHolder.getDetailText().setText("");

                // The icon is set only when one loads. Otherwise the view keeps whatever image it
                // already holds.
                Bitmap icon = ASProductDatabase.getInstance().loadIconWithEdition(holder.itemView.getContext().getApplicationContext(), obRouterItem.modelName, obRouterItem.tcode, obRouterItem.miscInfo);
                if (icon != null) {
                    onboardingRouterViewHolder.getRouterIcon().setImageBitmap(icon);
                }

                // Status strings are compared ignoring case. "3" shows the toggleable check icon,
                // while "4" and "10" show progress.
                if (obRouterItem.status.equalsIgnoreCase("3")) {
                    if (obRouterItem.listed) {
                        onboardingRouterViewHolder.getCheckIcon().setImageResource(AiHomeEngine.getInstance().pendingCount == 2 ? R.drawable.ic_global_checked : R.drawable.ic_checked);
                    } else {
                        onboardingRouterViewHolder.getCheckIcon().setImageResource(AiHomeEngine.getInstance().pendingCount == 2 ? R.drawable.ic_global_unchecked : R.drawable.ic_unchecked);
                    }
                    onboardingRouterViewHolder.getCheckIcon().setVisibility(View.VISIBLE);
                    onboardingRouterViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                } else if (obRouterItem.status.equalsIgnoreCase("4")) {
                    onboardingRouterViewHolder.getCheckIcon().setVisibility(View.INVISIBLE);
                    onboardingRouterViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                } else if (obRouterItem.status.equalsIgnoreCase("9")) {
                    // Status "9" removes the check icon's click listener and shows the error mark
                    // in both themes.
                    onboardingRouterViewHolder.getCheckIcon().setOnClickListener(null);
                    onboardingRouterViewHolder.getCheckIcon().setImageResource(AiHomeEngine.getInstance().pendingCount == 2 ? R.drawable.ic_mark_error_global : R.drawable.ic_mark_error_global);
                    onboardingRouterViewHolder.getCheckIcon().setVisibility(View.VISIBLE);
                    onboardingRouterViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                } else if (obRouterItem.status.equalsIgnoreCase("10")) {
                    onboardingRouterViewHolder.getCheckIcon().setOnClickListener(null);
                    onboardingRouterViewHolder.getCheckIcon().setVisibility(View.INVISIBLE);
                    onboardingRouterViewHolder.getProgressBar().setVisibility(View.VISIBLE);

                    // Status "10" appends the colored border-router text after the IP address.
                    SpannableStringBuilder spBuilder = new SpannableStringBuilder();
                    spBuilder.append(obRouterItem.ipAddress);
                    int color = ThemeUtil.getThemeAttributeValue(context, R.attr.wireless_item_waitinglist_color);
                    String reenterSpString = " (" + context.getString(R.string.border_router_active) + ")";
                    SpannableString spString = new SpannableString(reenterSpString);
                    spString.setSpan(new ForegroundColorSpan(color), 0, spString.length(), 0);
                    spBuilder.append(spString);
                    onboardingRouterViewHolder.getNameText().setText(spBuilder);
                } else {
                    onboardingRouterViewHolder.getCheckIcon().setVisibility(View.INVISIBLE);
                    onboardingRouterViewHolder.getProgressBar().setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener((View view) -> {
                    openRouterDetail(obRouterItem, view);
                });
            }
        } else if (holder instanceof OnboardingSetupViewHolder) {
            OnboardingSetupViewHolder onboardingSetupViewHolder = (OnboardingSetupViewHolder) holder;
            if (dataSet.get(position) instanceof String) {
                String setupString = (String) dataSet.get(position);

                // The setup button is enabled only while at least one onboarding router is listed.
                if (hasSelection) {
                    onboardingSetupViewHolder.getSetupButton().setEnabled(true);
                } else {
                    onboardingSetupViewHolder.getSetupButton().setEnabled(false);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_ROUTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_node, viewGroup, false);
            return new RouterViewHolder(v, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    ASDevice node = (ASDevice) dataSet.get(position);
                    // Online nodes open the detail screen directly. Offline nodes first show the
                    // requirements dialog, and its OK button opens the same screen, so the detail
                    // is reachable either way.
                    if (node.isOnline) {
                        // Requires context to be a FragmentActivity. Any other Context makes this
                        // cast throw.
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_content, RouterDetailAiMesh2Fragment.newInstance(node.macAddress), "RouterDetailAiMesh2Fragment");
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                        return;
                    }

                    // show message dialog to info user
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    String title = context.getString(R.string.not_support);
                    String message = context.getString(R.string.configure_wired_device_requirements1) + "\n" +
                            context.getString(R.string.configure_wired_device_requirements2);
                    message += "\n" + context.getString(R.string.configure_wired_device_requirements3);
                    message += "\n" + context.getString(R.string.configure_wired_device_requirements4);
                    message += "\n" + context.getString(R.string.configure_wired_device_requirements5);

                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.replace(R.id.main_content, RouterDetailAiMesh2Fragment.newInstance(node.macAddress), "RouterDetailAiMesh2Fragment");
                                    ft.addToBackStack(null);
                                    ft.commitAllowingStateLoss();
                                }
                            });

                    builder.show();
                }
            });
        } else if (i == VIEW_TYPE_CLIENT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client, viewGroup, false);
            return new ClientViewHolder(v, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Same guard against a stale position after dataSet shrank.
                    if (position >= dataSet.size()) {
                        ASLog.d("AiHome", "IndexOutOfBoundsException position = " + position + ", mDataSet.size = " + dataSet.size());
                        return;
                    }

                    final ASClient client = (ASClient) dataSet.get(position);

                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_content, ClientDetailAimesh2Fragment.newInstance(1, client.mac), "ClientDetailAimesh2Fragment");
                        ft.addToBackStack("ClientDetailAimesh2Fragment").commit();
                }
            });
        } else if (i == VIEW_TYPE_OFFLINE) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_offline, viewGroup, false);

            return new OfflineViewHolder(v);
        } else if (i == VIEW_TYPE_SDN) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sdn_extended, viewGroup, false);

            return new SdnTitleViewHolder(v);
        } else if (i == VIEW_TYPE_ONBOARDING_ROUTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ob_router, viewGroup, false);

            return new OnboardingRouterViewHolder(v);
        } else if (i == VIEW_TYPE_ONBOARDING_SETUP) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ob_setup, viewGroup, false);

            return new OnboardingSetupViewHolder(v);
        }

        return null;
    }

    private class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView warningIcon, connectionIcon, featureIcon, extraIcon, prioritizeIcon;
        private ImageView clientIcon, modeIcon, routeIcon, signalIcon, extraBadge;
        private TextView titleText, macText, uploadText, downloadText;
        private View speedLayout;
        private ListItemHelper.OnClickListener clickListener;

        private ClientViewHolder(View view, ListItemHelper.OnClickListener ih) {
            super(view);

            connectionIcon = view.findViewById(R.id.client_connection_icon);
            modeIcon = view.findViewById(R.id.expanded_mode_icon);
            clientIcon = view.findViewById(R.id.client_icon);
            titleText = view.findViewById(R.id.name_text);
            macText = view.findViewById(R.id.subtitle_text);
            uploadText = view.findViewById(R.id.upload_text);
            downloadText = view.findViewById(R.id.download_text);
            speedLayout = view.findViewById(R.id.speed_layout);
            routeIcon = view.findViewById(R.id.client_status_icon);
            signalIcon = view.findViewById(R.id.signal_icon);
            featureIcon = view.findViewById(R.id.feature_icon);
            warningIcon = view.findViewById(R.id.warning_icon);
            extraIcon = view.findViewById(R.id.extra_icon);
            extraBadge = view.findViewById(R.id.extra_badge);
            prioritizeIcon = view.findViewById(R.id.extended_icon);

            clickListener = ih;
            view.setOnClickListener(this);

            // Decided once per holder at creation from meshRole. When meshRole is non-zero the
            // icon stays INVISIBLE, keeping its space, and no block listener is attached.
            if (device.meshRole != 0)
                connectionIcon.setVisibility(View.INVISIBLE);
            else {
                connectionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the adapter position at tap time, not the bound position, so the
                        // block goes to whatever client currently occupies this row.
                        final ASClient client = (ASClient) dataSet.get(getAdapterPosition());

                        if (onBlockListener != null)
                            onBlockListener.onBlock(client);
                    }
                });
            }
        }

        public View getSpeedLayout() {
            return speedLayout;
        }

        public ImageView getClientIcon() {
            return clientIcon;
        }

        public ImageView getModeIcon() {
            return modeIcon;
        }

        public TextView getDownloadText() {
            return downloadText;
        }

        public TextView getUploadText() {
            return uploadText;
        }

        public TextView getMacText() {
            return macText;
        }

        public ImageView getWarningIcon() {
            return warningIcon;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public ImageView getRouteIcon() {
            return routeIcon;
        }

        public ImageView getConnectionIcon() {
            return connectionIcon;
        }

        public ImageView getSignalIcon() {
            return signalIcon;
        }

        public ImageView getFeatureIcon() {
            return featureIcon;
        }

        public ImageView getExtraIcon() {
            return extraIcon;
        }

        public ImageView getExtraBadge() {
            return extraBadge;
        }

        public ImageView getPrioritizeIcon() {
            return prioritizeIcon;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getLayoutPosition());
        }
    }

    private class RouterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView routerIcon, signalIcon, signalBadge, hostIcon, stateIcon, qoeIcon;
        private TextView nameText, detailText, modelText, badgeText, locationText;
        private ListItemHelper.OnClickListener clickListener;

        private RouterViewHolder(View view, ListItemHelper.OnClickListener ih) {
            super(view);

            locationText = view.findViewById(R.id.name_text2);
            routerIcon = view.findViewById(R.id.client_icon);
            modelText = view.findViewById(R.id.name_text);
            nameText = view.findViewById(R.id.subtitle_text);
            detailText = view.findViewById(R.id.detail_text);
            badgeText = view.findViewById(R.id.badge_text);
            qoeIcon = view.findViewById(R.id.qoe_icon);
            signalIcon = view.findViewById(R.id.client_status_icon);
            signalBadge = view.findViewById(R.id.signal_icon);
            hostIcon = view.findViewById(R.id.host_icon);
            stateIcon = view.findViewById(R.id.state_icon);

            clickListener = ih;
            view.setOnClickListener(this);
        }

        public ImageView getHostIcon() {
            return hostIcon;
        }

        public ImageView getSignalIcon() {
            return signalIcon;
        }

        public ImageView getRouterIcon() {
            return routerIcon;
        }

        public ImageView getStateIcon() {
            return stateIcon;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getDetailText() {
            return detailText;
        }

        public TextView getModelText() {
            return modelText;
        }

        public ImageView getSignalBadge() {
            return signalBadge;
        }

        public TextView getBadgeText() {
            return badgeText;
        }

        public TextView getLocationText() {
            return locationText;
        }

        public ImageView getQoeIcon() { return qoeIcon; }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getLayoutPosition());
        }
    }

    private class OfflineViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon, actionIcon, clientIcon, featureIcon;
        private TextView nameText, subtitleText;
        private View iconContainer;

        private OfflineViewHolder(View v) {
            super(v);

            checkIcon = v.findViewById(R.id.check_icon);
            actionIcon = v.findViewById(R.id.action_icon);
            clientIcon = v.findViewById(R.id.client_icon);
            nameText = v.findViewById(R.id.name_text);
            subtitleText = v.findViewById(R.id.subtitle_text);
            featureIcon = v.findViewById(R.id.feature_icon);
            iconContainer = v.findViewById(R.id.logo_container_layout);

            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ASClient client = ((DeviceListAllAimesh2Fragment.OfflineClient) dataSet.get(getAdapterPosition())).client;

                    if (onBlockListener != null)
                        onBlockListener.onBlock(client);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap only toggles this row's selection and rebinds that single
                    // row. In view mode it opens the client detail instead.
                    if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.EDIT) {
                        DeviceListAllAimesh2Fragment.OfflineClient oc =
                                (DeviceListAllAimesh2Fragment.OfflineClient) dataSet.get(getAdapterPosition());
                        oc.selected = !oc.selected;

                        notifyItemChanged(getAdapterPosition());
                    } else {
                        int position = getAdapterPosition();
                        // Guards against a position past the end after the list shrank between
                        // layout and tap.
                        if (position >= dataSet.size()) {
                            ASLog.d("AiHome", "IndexOutOfBoundsException position = " + position + ", mDataSet.size = " + dataSet.size());
                            return;
                        }

                        final ASClient client = ((DeviceListAllAimesh2Fragment.OfflineClient) dataSet.get(position)).client;

                            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.main_content, ClientDetailAimesh2Fragment.newInstance(1, client.mac), "ClientDetailAimesh2Fragment");
                            ft.addToBackStack("ClientDetailAimesh2Fragment").commit();
                    }
                }
            });
        }

        public ImageView getActionIcon() {
            return actionIcon;
        }

        public ImageView getCheckIcon() {
            return checkIcon;
        }

        public ImageView getFeatureIcon() {
            return featureIcon;
        }

        public ImageView getClientIcon() {
            return clientIcon;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public View getIconContainer() {
            return iconContainer;
        }
    }

    private class SdnTitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView expandIcon;
        private TextView titleText, subtitleText;

        private SdnTitleViewHolder(View v) {
            super(v);

            titleText = v.findViewById(R.id.title_text);
            subtitleText = v.findViewById(R.id.sdn_subtitle_text);
            expandIcon = v.findViewById(R.id.expand_icon);
            expandIcon.setOnClickListener((View view) -> {
                if (onSdnItemExtendedListener == null) return;
                int position = getLayoutPosition();
                if (position >= dataSet.size()) return;

                if (dataSet.get(position) instanceof SdnUiItem) {
                    String idx = ((SdnUiItem) dataSet.get(position)).sdnItem.idx;
                    // The flag is not flipped here. The listener receives the negated value and
                    // must update the item and refresh the list itself. The "uuid" argument
                    // carries sdnItem.idx.
                    boolean selected = !((SdnUiItem) dataSet.get(position)).selected;
                    onSdnItemExtendedListener.onSdnItemChanged(idx, selected);
                }
            });
        }

        public ImageView getExpandIcon() {
            return expandIcon;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }

        public TextView getTitleText() {
            return titleText;
        }
    }

    private class OnboardingRouterViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon, routerIcon;
        private ProgressBar progressBar;
        private TextView modelText, nameText, detailText;

        private OnboardingRouterViewHolder(View v) {
            super(v);

            checkIcon = v.findViewById(R.id.check_icon);
            progressBar = v.findViewById(R.id.ob_progress_bar);
            routerIcon = v.findViewById(R.id.client_icon);
            modelText = v.findViewById(R.id.name_text);
            nameText = v.findViewById(R.id.ob_subtitle_text);
            detailText = v.findViewById(R.id.ob_detail_text);

            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips this router's listed flag, then rebuilds the whole selection from
                    // every ObRouter in dataSet, in list order. The list is replaced rather than
                    // edited.
                    DeviceListAllAimesh2Fragment.ObRouter obRouter = ((DeviceListAllAimesh2Fragment.ObRouter) dataSet.get(getAdapterPosition()));
                    obRouter.listed = !obRouter.listed;

                    ArrayList<String> macAddresses = new ArrayList<>();
                    boolean isSelect = false;
                    for (int i = 0; i < dataSet.size(); i++) {
                        if (dataSet.get(i) instanceof DeviceListAllAimesh2Fragment.ObRouter) {
                            obRouter = ((DeviceListAllAimesh2Fragment.ObRouter) dataSet.get(i));
                            if (obRouter.listed) {
                                macAddresses.add(obRouter.macAddress);
                                isSelect = true;
                            }
                        }
                    }

                    // hasSelection is true when at least one router is listed.
                    // notifyDataSetChanged rebinds the setup row too, so its button picks up the
                    // new enabled state.
                    hasSelection = isSelect;
                    obSelectedMacAddresses = macAddresses;
                    notifyDataSetChanged();
                }
            });
        }

        public ImageView getCheckIcon() {
            return checkIcon;
        }

        public ImageView getRouterIcon() {
            return routerIcon;
        }

        public TextView getModelText() {
            return modelText;
        }

        public TextView getNameText() { return nameText; }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
        public TextView getDetailText() {
            return detailText;
        }
    }

    private class OnboardingSetupViewHolder extends RecyclerView.ViewHolder {
        private AppCompatButton setupButton;

        private OnboardingSetupViewHolder(View v) {
            super(v);

            setupButton = v.findViewById(R.id.setup_button);

            setupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ASLog.d("AiHome", "OnboardingSetupViewHolder onClick");
                    try {
                        // Posts {"device_list": [mac, …]} built from the current selection. It is
                        // built before the selection is cleared below.
                        JSONObject jsonPostData = new JSONObject();
                        JSONArray deviceList = new JSONArray();
                        for (int i = 0; i < obSelectedMacAddresses.size(); i++)
                            deviceList.put(obSelectedMacAddresses.get(i));
                        jsonPostData.put("device_list", deviceList);
                        ASLog.d("AiHome", "OnboardingSetupViewHolder json data = " + jsonPostData.toString());
                        device.startOnboarding(jsonPostData);

                        // The selection is cleared and the button disabled only after
                        // startOnboarding returns. If any step throws, the rest is skipped, the
                        // selection is kept, and only a log line is written.
                        obSelectedMacAddresses.clear();
                        hasSelection = false;
                        getSetupButton().setEnabled(hasSelection);
                        ASLog.d("AiHome", "OnboardingSetupViewHolder obSelectedMacAddresses clear");
                        String message = context.getString(R.string.Setup_invoked);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Requests a status refresh so the routers' new status values reach the
                        // list.
                        device.setCommitDelay(100);
                        device.requestStatusUpdate();
                    } catch (Exception e) {
                        ASLog.d("AiHome", "OnboardingSetupViewHolder exception");
                    }
                }
            });
        }

        public AppCompatButton getSetupButton() {
            return setupButton;
        }
    }

    /**
     * visible controls whether the expand arrow shows. selected controls which way it points.
     */
    public static class SdnUiItem {
        Sdn.SdnItem sdnItem;
        boolean visible;
        boolean selected;
    }

    public boolean isEditMode() {
        return offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.EDIT;
    }

    /**
     * Only stores the mode. The caller must notify the adapter for rows to rebind with the new
     * alpha and icons.
     */
    public void setOfflineMode(DeviceListAllAimesh2Fragment.OFFLINE_MODE offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setOnBlockListener(OnBlockListener onBlockListener) {
        this.onBlockListener = onBlockListener;
    }

    public void setOnSdnItemExtendedListener(OnSdnItemExtendedListener onSdnItemExtendedListener) {
        this.onSdnItemExtendedListener = onSdnItemExtendedListener;
    }

    private void openRouterDetail(DeviceListAllAimesh2Fragment.ObRouter obRouter, View view) {
        // Matches the onboarding router to a known client by IP, compared ignoring case against
        // the client's note. Only the first match is used.
        ASClient matchedClient = device.clientList.stream()
                .filter(c -> c.ip.equalsIgnoreCase(obRouter.ipAddress))
                .findFirst()
                .orElse(null);
        int type = 2;
        // Falls back to the router's own MAC when no client has that IP.
        String uuid = matchedClient != null ? matchedClient.uuid : obRouter.macAddress;
        ClientDetailAimesh2Fragment clientDetailFragment = ClientDetailAimesh2Fragment.newInstanceWithModel(type, obRouter.modelName, obRouter.miscInfo, obRouter.tcode, uuid);
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, clientDetailFragment, ClientDetailAimesh2Fragment.class.getSimpleName())
                .addToBackStack(ClientDetailAimesh2Fragment.class.getSimpleName())
                .commit();
    }

    public static interface OnBlockListener {
        void onBlock(ASClient client);
    }

    public static interface OnSdnItemExtendedListener {
        /**
         * The first argument receives the SDN item's idx.
         */
        void onSdnItemChanged(String uuid, boolean isExtended);
    }
}
