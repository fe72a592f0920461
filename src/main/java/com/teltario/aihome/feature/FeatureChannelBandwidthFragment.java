package com.teltario.aihome.feature;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.RadioButtonDialog;
import com.teltario.aihome.dialog.RadioButtonDialog.RadioItem;
import com.teltario.aihome.util.ChannelBandwidthFilter;
import com.teltario.aihome.util.ChannelBandwidthUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 頻道與頻寬設定主頁面
 */
public class FeatureChannelBandwidthFragment extends ToolbarFragment implements ChannelBandwidthAdapter.OnSettingChangedListener {

    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private View rootView;
    private View loadingView;
    private RecyclerView recyclerView;
    private ChannelBandwidthAdapter adapter;
    private List<BandInfo> bandInfoList;

    // Common UI Data
    private MenuItem saveMenuItem;

    // Render Data
    private String json160MHz = "";
    private String dfs5g1Value = "";
    private String dfs5g2Value = "";
    private java.util.Map<String, String> original160MMap;
    private java.util.Map<String, String> originalDfsMap;
    private java.util.Map<String, String> originalPsc6gMap;
    private java.util.Map<String, String> originalAcsCh13Map;
    private boolean bandwidthModified = false;
    private boolean channelModified = false;
    private boolean wifi160MModified = false;
    private boolean dfsModified = false;
    private boolean psc6gModified = false;
    private boolean acsCh13Modified = false;

    // Update Data
    private boolean restartPending = false;
    private ASCommit pendingCommit = null;
    private ASCommit set160MCommit = null;
    private ASCommit setDfs5g1Commit = null;
    private ASCommit setDfs5g2Commit = null;
    private ASCommit channelSpecCommit = null;
    private ASCommit sleepCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit advancedQueriedFor = null;

    /**
     * The engine calls this repeatedly while it is registered, between onResume and onPause. A
     * commit in state 2 has finished. This callback moves it to state 3 so each result is handled
     * only once, on the first call that sees it.
     */
    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long nowx10min) {
            // What the router offers (advanced settings, 160 MHz, DFS) is known once the bandwidth
            // info has come: the queries that depend on it go then, once a round.
            ASCommit bandwidthInfo = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetChannelBandwidthInfo);
            if (bandwidthInfo != null && bandwidthInfo.state == 2 && bandwidthInfo != advancedQueriedFor) {
                advancedQueriedFor = bandwidthInfo;
                queryAdvancedSettings();
            }
            ASCommit commit_channelSpec = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetChannelSpec);
            ASCommit commit_channelSpecList = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetChannelSpecList);
            ASCommit commit_bandwidthInfo = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetChannelBandwidthInfo);
            ASCommit commit_Wifi160M = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetWifi160M);
            ASCommit commit_dfs = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetWifiAutoSelectDFSChannel);

            // Load UI data number
            int bandInfoDone = (commit_channelSpec != null && commit_channelSpec.state == 2) ? 1 : 0;
            int specListDone = (commit_bandwidthInfo != null && commit_bandwidthInfo.state == 2) ? 1 : 0;
            boolean advancedSupported = isAdvancedSupported();
            // A query that is never sent, because advanced settings or the feature are
            // unsupported, counts as done here. Without that the loading gate would wait forever.
            int channelSpecDone = (!advancedSupported || (commit_channelSpecList != null && commit_channelSpecList.state == 2)) ? 1 : 0;
            int set160MDone = (!advancedSupported || ((!device.band5g160MSupport && !device.band5g2160MSupport) || (commit_Wifi160M != null && commit_Wifi160M.state == 2))) ? 1 : 0;
            int dfs5gdone = (!advancedSupported || ((!device.autoDfsSupport && !device.band5gAutoDfsSupport && !device.band5g1AutoDfsSupport && !device.band5g2AutoDfsSupport) || (commit_dfs != null && commit_dfs.state == 2))) ? 1 : 0;

            // Update UI via Load data
            if (bandInfoDone != 0 && specListDone != 0 && channelSpecDone != 0 && set160MDone != 0 && dfs5gdone != 0) {
                // All five loads are marked consumed so the list is rebuilt once per round of
                // queries. The next round, from onResume or after a restart, starts them again.
                if (commit_channelSpec != null) commit_channelSpec.state = 3;
                if (commit_channelSpecList != null) commit_channelSpecList.state = 3;
                if (commit_bandwidthInfo != null) commit_bandwidthInfo.state = 3;
                if (commit_Wifi160M != null) commit_Wifi160M.state = 3;
                if (commit_dfs != null) commit_dfs.state = 3;

                // initValues runs before buildBandInfoList so the original snapshots come from the
                // same router data the list is built from. The flags are cleared because a freshly
                // built list holds no edits.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    initValues();
                    bandwidthModified = false;
                    channelModified = false;
                    wifi160MModified = false;
                    dfsModified = false;
                    psc6gModified = false;
                    acsCh13Modified = false;

                    // 建立 RecyclerView adapter
                    buildBandInfoList();
                    adapter = new ChannelBandwidthAdapter(bandInfoList, FeatureChannelBandwidthFragment.this, isAdvancedSupported());
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                    initSaveMenu();
                }
            }

            // Channel spec commit done, restart when all settings are applied
            if (channelSpecCommit != null && channelSpecCommit.state == 2) {
                channelSpecCommit.state = 3;
                ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec commit done, result: " + channelSpecCommit.result);
                channelSpecCommit = null;
                restartWhenSettled();
            }

            // 160MHz commit done
            if (set160MCommit != null && set160MCommit.state == 2) {
                set160MCommit.state = 3;
                ASLog.debug("FeatureChannelBandwidthFragment", "set160M commit done, result: " + set160MCommit.result);
                set160MCommit = null;
                restartWhenSettled();
            }

            // DFS 5G1 commit done
            if (setDfs5g1Commit != null && setDfs5g1Commit.state == 2) {
                setDfs5g1Commit.state = 3;
                ASLog.debug("FeatureChannelBandwidthFragment", "setDfs 5g1 commit done, result: " + setDfs5g1Commit.result);
                setDfs5g1Commit = null;
                restartWhenSettled();
            }

            // DFS 5G2 commit done
            if (setDfs5g2Commit != null && setDfs5g2Commit.state == 2) {
                setDfs5g2Commit.state = 3;
                ASLog.debug("FeatureChannelBandwidthFragment", "setDfs 5g2 commit done, result: " + setDfs5g2Commit.result);
                setDfs5g2Commit = null;
                restartWhenSettled();
            }

            // Handle ChannelSpecListByBandwidth response (更新單個 band 的 channel list)
            ASCommit commit_specListByBandwidth = AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetChannelSpecListByBandwidth);
            // This is the reply to requestChannelSpecListByBandwidth from onBandwidthSelected. A
            // reply whose result is not 1 is still consumed, but the band keeps its old channel
            // list.
            if (commit_specListByBandwidth != null && commit_specListByBandwidth.state == 2) {
                commit_specListByBandwidth.state = 3;
                if (commit_specListByBandwidth.result == 1 && commit_specListByBandwidth.steps != null
                        && bandInfoList != null && adapter != null) {
                    // bandType 透過 log 欄位傳遞
                    String[] channels = (String[]) commit_specListByBandwidth.steps.toArray(new String[0]);
                    // The band type comes back in the commit's log field. The first band whose
                    // type is contained in that text takes the new list, and the loop stops there.
                    String currentBandType = commit_specListByBandwidth.log;

                    // 更新 bandInfo 的 channel list
                    for (int i = 0; i < bandInfoList.size(); i++) {
                        BandInfo bandInfo = bandInfoList.get(i);
                        if (currentBandType != null && currentBandType.contains(bandInfo.bandType)) {
                            // 若為 PSC 頻段，重新套用 PSC 濾台
                            if (ChannelBandwidthFilter.isSixGhzBand(bandInfo.bandType) && bandInfo.isPsc6gEnabled) {
                                int originalCount = channels.length;
                                String _midGate = device.territoryCode;
                                String _wifiCountry = ChannelBandwidthFilter.mapZenWiFiEt8Model(device.productId, device.modelName);
                                String _productid = device.modelVariant;
                                channels = ChannelBandwidthFilter.filterPscChannels(channels, bandInfo.bandType, _midGate, _wifiCountry, _productid);
                                ASLog.info("FeatureChannelBandwidthFragment", "PSC filtering applied: " + originalCount + " -> " + channels.length + " channels");
                            }
                            bandInfo.supportedChannels = channels;
                            bandInfo.channels = ChannelBandwidthUtil.getUniqueChannelNumbers(channels);
                            bandInfo.channelToExtensions = ChannelBandwidthUtil.groupChannelsByBase(channels);
                            ASLog.info("FeatureChannelBandwidthFragment", "Updated channel list for " + bandInfo.bandType + ": " + channels.length + " channels");
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            // Handle restart after update settings
            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                // On success, a 5000 ms sleep commit runs before data is reloaded, and the
                // progress dialog stays up until it ends. On failure the dialog is dismissed and
                // nothing is reloaded.
                if (restartCommit.result == 1) {
                    ASLog.debug("FeatureChannelBandwidthFragment", "Restart service success");
                    sleepCommit = device.sleep(5000L);
                } else {
                    ASLog.debug("FeatureChannelBandwidthFragment", "Restart service failed");
                    dismissProgressDialog();
                }
                restartCommit = null;
            }

            // Handle sleep completion after restart
            if (sleepCommit != null && sleepCommit.state == 2) {
                sleepCommit.state = 3;
                ASLog.debug("FeatureChannelBandwidthFragment", "Sleep commit done, refreshing data");
                dismissProgressDialog();

                // Reload all data
                device.queryWirelessSettings();
                device.queryChannelSpec();
                device.queryChannelBandwidthInfo();

                // updateSaveButtonState recomputes the flags against the snapshots still held from
                // before the save. Those snapshots are replaced once the reload rebuilds the list.
                bandwidthModified = false;
                channelModified = false;
                wifi160MModified = false;
                dfsModified = false;
                psc6gModified = false;
                acsCh13Modified = false;
                updateSaveButtonState();

                sleepCommit = null;
            }
            return true;
        }
    };

    public static FeatureChannelBandwidthFragment newInstance() {
        return new FeatureChannelBandwidthFragment();
    }

    public FeatureChannelBandwidthFragment() {
        // require empty construction
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device is read once here. The callback still reads commit maps from the engine's
        // current device.
        this.engine = AiHomeEngine.getInstance();
        this.device = engine.currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_channel_bandwidth, container, false);
        loadingView = rootView.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        engine = null;
        device = null;
        adapter = null;
        bandInfoList = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // No updateUI calls happen while the fragment is paused.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unsaved edits are dropped. The queries below lead to a rebuild from router data.
        bandwidthModified = false;
        channelModified = false;
        wifi160MModified = false;
        dfsModified = false;
        psc6gModified = false;
        acsCh13Modified = false;
        AiHomeEngine.getInstance().addCallback(engineCallback);
        device.queryWirelessSettings();
        device.queryChannelSpec();
        device.queryChannelBandwidthInfo();
    }

    /**
     * The queries that depend on the bandwidth info, sent by updateUI once it has come. These
     * conditions must match the done checks in updateUI. A query skipped here has to count as
     * done there, or the loading view never goes away.
     */
    private void queryAdvancedSettings() {
        boolean advancedSupported = isAdvancedSupported();
        if (advancedSupported) {
            device.getChannelSpecList();
        }
        if (advancedSupported && (device.band5g160MSupport || device.band5g2160MSupport)) {
            device.getWifi160M();
        }
        if (advancedSupported && (device.autoDfsSupport || device.band5gAutoDfsSupport || device.band5g1AutoDfsSupport || device.band5g2AutoDfsSupport)) {
            device.getWifiAutoSelectDFSChannel();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        toolbar.setTitle(getString(R.string.channel_bandwidth_settings));

        // Init RecyclerView
        recyclerView = v.findViewById(R.id.recyclerView);
        // A new toolbar: its save menu comes with the list
        saveMenuItem = null;
    }

    /**
     * The save menu exists only with advanced settings, known once the bandwidth info has come:
     * the list's first build adds it. Otherwise saveMenuItem stays null, nothing can be saved,
     * and updateSaveButtonState skips it.
     */
    private void initSaveMenu() {
        if (saveMenuItem == null && isAdvancedSupported()) {
            // Init Menu
            toolbar.inflateMenu(R.menu.savebutton);
            saveMenuItem = toolbar.getMenu().findItem(R.id.action_save);
            // Save stays disabled until isModified reports a change.
            saveMenuItem.setEnabled(false);
            toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        }
    }

    @SuppressLint("NonConstantResourceId")
    private boolean onMenuItemClicked(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_save: {
                showSaveConfirmDialog();
                break;
            }
        }
        return false;
    }

    // ========== Adapter Callbacks ==========
    // Bandwidth click
    @Override
    public void onInfoClick(int position, String bandType) {
        ASLog.info("FeatureChannelBandwidthFragment", "onBandwidthClicked: position=" + position + ", bandType=" + bandType);
        // position indexes the sorted bandInfoList that the adapter shows.
        BandInfo bandInfo = bandInfoList.get(position);

        // Get wireless for this bandType
        ASRouterWireless wireless = null;
        for (ASRouterWireless w : device.wirelessList) {
            if (w.bandType.equals(bandType)) {
                wireless = w;
                break;
            }
        }

        if (wireless == null) {
            ASLog.debug("FeatureChannelBandwidthFragment", "Wireless not found for bandType: " + bandType);
            return;
        }

        // 顯示頻寬選擇 RadioButtonDialog
        List<RadioItem> aItems = getBandwidthOptions(wireless, bandInfo);
        if (aItems.isEmpty()) {
            ASLog.debug("FeatureChannelBandwidthFragment", "No bandwidth options available");
            return;
        }

        // Falls back to the first option when the current bandwidth is not offered.
        int selectedIdx = findOptionIndex(aItems, bandInfo.bandwidth);
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RadioButtonDialog osdf = RadioButtonDialog.newInstance(selectedIdx);
        osdf.setItems(aItems);
        osdf.setOkListener((which, label, value) -> onBandwidthSelected(bandInfo, bandType, position, which, label, value));
        osdf.show(ft, "bandwidthDialog");
    }

    // Channel click
    @Override
    public void onDetailClick(int position, String bandType) {
        ASLog.info("FeatureChannelBandwidthFragment", "onChannelClicked: position=" + position + ", bandType=" + bandType);
        BandInfo bandInfo = bandInfoList.get(position);

        // If channel list is empty, try to fetch again
        if (bandInfo.channels == null || bandInfo.channels.isEmpty()) {
            ASLog.info("FeatureChannelBandwidthFragment", "Channel list is empty, refreshing for bandwidth: " + bandInfo.bandwidth);
            // refreshChannelList fills bandInfo before it returns, so getChannelOptions below
            // already sees the new list. If the refresh fails, the list stays empty and no dialog
            // is shown.
            refreshChannelList(bandInfo, bandType);
        }

        // Convert available channels to RadioButtonDialog format
        List<RadioItem> aItems = getChannelOptions(bandInfo);

        if (aItems.isEmpty()) {
            ASLog.debug("FeatureChannelBandwidthFragment", "No channel options available");
            return;
        }

        // Find current selected channel (use chanspec format for comparison)
        int selectedIdx = findChannelIndex(aItems, bandInfo.chanspec);

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RadioButtonDialog osdf = RadioButtonDialog.newInstance(selectedIdx);
        osdf.setItems(aItems);
        osdf.setOkListener((which, label, value) -> onChannelSelected(bandInfo, bandType, position, which, label, value));
        osdf.show(ft, "channelDialog");
    }

    // Extension channel click
    @Override
    public void onMoreClick(int position, String bandType) {
        ASLog.info("FeatureChannelBandwidthFragment", "onExtensionChannelClicked: position=" + position + ", bandType=" + bandType);
        BandInfo bandInfo = bandInfoList.get(position);
        // Auto is detected by comparing the shown label with the localized Auto string.
        // channelName is not usable then, because for Auto it holds the " (n)" display form.
        String channel = (bandInfo.channelLabel != null && bandInfo.channelLabel.equals(getString(R.string.auto))) ? "0" : bandInfo.channelName;

        // 取得此頻道的 Extension Channels
        List<RadioItem> aItems = new ArrayList<>();
        // An Auto channel offers only the Auto extension, "0".
        if (channel.equals("0")) {
            aItems.add(new RadioItem(getString(R.string.auto), "0"));
        } else {
            List<String> extensions = bandInfo.channelToExtensions.get(channel);

            if (extensions != null && !extensions.isEmpty()) {
                // On 5G, a channel with a single extension shows Auto as its label. The item value
                // is still the real extension, so saving sends that extension.
                boolean is5GBand = bandType.equals(ASDevice.BAND_5G_1) || bandType.equals(ASDevice.BAND_5G_2);
                boolean singleExt = (extensions.size() == 1);
                for (String ext : extensions) {
                    String label = (is5GBand && singleExt) ? getString(R.string.auto) : getExtensionLabel(ext);
                    aItems.add(new RadioItem(label, ext));
                }
            } else {
                aItems.add(new RadioItem(getString(R.string.auto), "0"));
            }
        }

        int selectedIdx = 0;
        // Preselects the current extension, or the first item when it is not listed.
        String currentExt = ChannelBandwidthUtil.getSubChannelIndex(bandInfo.chanspec);
        for (int i = 0; i < aItems.size(); i++) {
            if (aItems.get(i).value.equals(currentExt)) {
                selectedIdx = i;
                break;
            }
        }

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RadioButtonDialog osdf = RadioButtonDialog.newInstance(selectedIdx);
        osdf.setItems(aItems);
        osdf.setOkListener((which, label, value) -> onExtensionSelected(channel, bandInfo, position, which, label, value));
        osdf.show(ft, "extensionChannelDialog");
    }

    // 160M switch toggle
    @Override
    public void onSwitchOneChanged(int position, String bandType, boolean isEnabled) {
        ASLog.info("FeatureChannelBandwidthFragment", "on160MChanged: position=" + position + ", bandType=" + bandType + ", isEnabled=" + isEnabled);
        BandInfo bandInfo = bandInfoList.get(position);

        // Update wireless 160M setting
        for (ASRouterWireless wireless : device.wirelessList) {
            if (wireless.bandType.equals(bandType)) {
                // Only the wireless entry changes. isModified compares bw160 with original160MMap
                // to enable save.
                wireless.bw160 = isEnabled ? "1" : "0";
                break;
            }
        }

        // If 160M switch is turned OFF and current bandwidth is 160MHz, reset to Auto
        if (!isEnabled && bandInfo.bandwidth.equals("5")) {
            ASLog.info("FeatureChannelBandwidthFragment", "160M switch turned OFF while bandwidth is 160MHz, resetting to Auto");
            bandInfo.bandwidth = "0";
            bandInfo.bandwidthLabel = ChannelBandwidthUtil.getBandwidthLabel(getContext(), "0", "");
            adapter.notifyItemChanged(position);
        }
        updateSaveButtonState();
    }

    // DFS switch toggle
    @Override
    public void onSwitchTwoChanged(int position, String bandType, boolean isEnabled) {
        ASLog.info("FeatureChannelBandwidthFragment", "onDfsChanged: position=" + position + ", bandType=" + bandType + ", isEnabled=" + isEnabled);
        // Update corresponding DFS value
        if (bandType.equals(ASDevice.BAND_5G_1)) {
            dfs5g1Value = isEnabled ? "1" : "0";
        } else if (bandType.equals(ASDevice.BAND_5G_2)) {
            dfs5g2Value = isEnabled ? "1" : "0";
        }
        updateSaveButtonState();
    }

    @Override
    public void onSwitchThreeChanged(int position, String bandType, boolean isEnabled) {
        ASLog.info("FeatureChannelBandwidthFragment", "onPsc6gChanged: position=" + position + ", bandType=" + bandType + ", isEnabled=" + isEnabled);

        // Update wireless PSC 6G setting
        ASRouterWireless wireless = null;
        for (ASRouterWireless w : device.wirelessList) {
            if (w.bandType.equals(bandType)) {
                wireless = w;
                w.psc6g = isEnabled ? "1" : "0";
                break;
            }
        }
        if (wireless == null) {
            ASLog.debug("FeatureChannelBandwidthFragment", "Wireless not found for bandType: " + bandType);
            return;
        }
        BandInfo bandInfo = bandInfoList.get(position);
        bandInfo.isPsc6gEnabled = isEnabled;

        // 此 band support 的 channel
        String[] supportedChannels = wireless.supportedChannels;

        // 套用 PSC 濾台（若此 bandType 為 PSC 頻段）
        if (ChannelBandwidthFilter.isSixGhzBand(bandType) && isEnabled) {
            int originalCount = supportedChannels.length;
            String _midGate = device.territoryCode;
            String _wifiCountry = ChannelBandwidthFilter.mapZenWiFiEt8Model(device.productId, device.modelName);
            String _productid = device.modelVariant;
            supportedChannels = ChannelBandwidthFilter.filterPscChannels(supportedChannels, bandType, _midGate, _wifiCountry, _productid);
            ASLog.debug("FeatureChannelBandwidthFragment", "PSC filtering applied: " + originalCount + " -> " + supportedChannels.length + " channels");
        }

        // validate current channel first so we know whether it survived filtering
        boolean currentValid = false;

        // 更新 bandInfoList 中的 channel list (for Popup - 使用 filtered list)
        bandInfo.supportedChannels = supportedChannels;
        bandInfo.channels = ChannelBandwidthUtil.getUniqueChannelNumbers(supportedChannels);
        bandInfo.channelToExtensions = ChannelBandwidthUtil.groupChannelsByBase(supportedChannels);

        // 驗證當前 channel 是否在 filtered list 中 (使用 ctrChannel 比較)
        String currentCtrChannel = ChannelBandwidthUtil.extractChannelNumber(bandInfo.chanspec);
        // The check runs only when PSC was turned on and a fixed channel is set. An Auto chanspec
        // needs no check.
        if (isEnabled && !currentCtrChannel.equals("0")) {
            if (bandInfo.channels != null) {
                for (String channel : bandInfo.channels) {
                    if (channel.equals(currentCtrChannel)) {
                        currentValid = true;
                        break;
                    }
                }
            }

            if (!currentValid) {
                // 當前 channel 不在 filtered list 中, reset to Auto
                ASLog.info("FeatureChannelBandwidthFragment", "Current channel " + currentCtrChannel + " filtered out by PSC, resetting to Auto");
                // This is the same Auto form as in buildBandInfoList: the label says Auto, and the
                // channel the router currently uses appears in parentheses.
                bandInfo.chanspec = "0";
                bandInfo.channelLabel = getString(R.string.auto);
                ASRouterWireless w = findWirelessByBand(bandType);
                if (w != null) {
                    bandInfo.channelName = " (" + w.channel + ")";
                }
                bandInfo.extensionLabel = getString(R.string.auto);
                channelModified = true;
            }
        }

        adapter.notifyItemChanged(position);
        updateSaveButtonState();
    }

    @Override
    public void onSwitchFourChanged(int position, String bandType, boolean isEnabled) {
        ASLog.info("FeatureChannelBandwidthFragment", "onAcsCh13Changed: position=" + position + ", bandType=" + bandType + ", isEnabled=" + isEnabled);
        // ACS channel 13 is recorded only on the wireless entry and compared with
        // originalAcsCh13Map.
        for (ASRouterWireless wireless : device.wirelessList) {
            if (wireless.bandType.equals(bandType)) {
                wireless.acsCh13 = isEnabled ? "1" : "0";
                break;
            }
        }
        updateSaveButtonState();
    }

    // ========== Selection Handlers ==========
    private void onBandwidthSelected(BandInfo bandInfo, String bandType, int position, int which, String label, String value) {
        String oldValue = bandInfo.bandwidth;
        boolean changed = !oldValue.equals(value);

        // Update bandwidth value
        bandInfo.bandwidth = value;
        bandInfo.bandwidthLabel = label;

        // If bandwidth changed, reset channel to Auto
        if (changed) {
            ASLog.info("FeatureChannelBandwidthFragment", "Bandwidth changed, resetting channel to Auto");
            bandInfo.chanspec = "0";
            bandInfo.channelLabel = getString(R.string.auto);
            ASRouterWireless w = findWirelessByBand(bandInfo.bandType);
            if (w != null) {
                bandInfo.channelName = " (" + w.channel + ")";
            }
            bandInfo.extensionLabel = getString(R.string.auto);
            device.requestChannelSpecListByBandwidth(bandType, value);
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyItemChanged(position);
        }
        updateSaveButtonState();
    }

    private void onChannelSelected(BandInfo bandInfo, String bandType, int position, int which, String label, String value) {
        ASLog.info("FeatureChannelBandwidthFragment", "Channel selected: " + value);
        ASLog.info("FeatureChannelBandwidthFragment", "channelToExtensions: " + bandInfo.channelToExtensions);

        if (value.equals("0")) {
            // Auto channel
            bandInfo.chanspec = "0";
            bandInfo.channelLabel = getString(R.string.auto);
            ASRouterWireless w = findWirelessByBand(bandType);
            if (w != null) {
                bandInfo.channelName = " (" + w.channel + ")";
            }
            bandInfo.extensionLabel = getString(R.string.auto);
        } else {
            // 設定 UI 顯示
            bandInfo.channelLabel = null;
            bandInfo.channelName = value;

            // 取得此 channel 的所有 Extension Channels
            List<String> extensions = bandInfo.channelToExtensions.get(value);
            ASLog.info("FeatureChannelBandwidthFragment", "Available extensions for channel " + value + ": " + extensions);

            // With exactly one extension, chanspec becomes the matching supported entry. 5G labels
            // it Auto because there is nothing to choose.
            if (extensions != null && extensions.size() == 1) {
                // 只有一個 extension, 使用它
                String ext = extensions.get(0);
                bandInfo.chanspec = findMatchingChannelSpec(value, ext, bandInfo.supportedChannels);

                // 更新顯示
                if (bandType.equals(ASDevice.BAND_5G_1) || bandType.equals(ASDevice.BAND_5G_2)) {
                    bandInfo.extensionLabel = getString(R.string.auto);
                } else {
                    bandInfo.extensionLabel = getExtensionLabel(ext);
                }
            } else if (extensions != null && !extensions.isEmpty()) {
                // 多個 extension, 暫時使用第一個
                String ext = extensions.get(0);
                bandInfo.chanspec = findMatchingChannelSpec(value, ext, bandInfo.supportedChannels);
                bandInfo.extensionLabel = getExtensionLabel(ext);
            } else {
                // 無 extension 或 "auto"
                bandInfo.chanspec = findMatchingChannelSpec(value, "0", bandInfo.supportedChannels);
                bandInfo.extensionLabel = getString(R.string.auto);
            }
        }
        adapter.notifyItemChanged(position);
        updateSaveButtonState();
    }

    private void onExtensionSelected(String channel, BandInfo bandInfo, int position, int which, String label, String value) {
        ASLog.info("FeatureChannelBandwidthFragment", "Extension selected: " + value + " for channel: " + channel);
        bandInfo.chanspec = findMatchingChannelSpec(channel, value, bandInfo.supportedChannels);
        bandInfo.extensionLabel = label;
        adapter.notifyItemChanged(position);
        updateSaveButtonState();
    }

    // ========== Helper Methods ==========
    private void buildBandInfoList() {
        bandInfoList = new ArrayList<>();
        if (!device.wirelessList.isEmpty()) {
            for (int i = 0; i < device.wirelessList.size(); i++) {
                ASRouterWireless wireless = device.wirelessList.get(i);
                // A null subunit is passed on as "".
                String wl_subunit = (wireless.subunit == null) ? "" : wireless.subunit;

                String bandName = ChannelBandwidthUtil.getBandwidthLabel(getContext(), wireless.bandwidth, wl_subunit);
                String channelName = wireless.channel;

                // Get extension channel
                String extensionChannel = getString(R.string.auto);
                // The extension comes from the chanspec: ending "u" is upper, ending "l" is lower,
                // or it contains "320-1" or "320-2". Anything else, including "0", stays Auto.
                if (wireless.chanspec != null && !wireless.chanspec.isEmpty()) {
                    if (wireless.chanspec.endsWith("u")) {
                        extensionChannel = getString(R.string.extension_upper);
                    } else if (wireless.chanspec.endsWith("l")) {
                        extensionChannel = getString(R.string.extension_lower);
                    } else if (wireless.chanspec.contains("320-1")) {
                        extensionChannel = "320-1";
                    } else if (wireless.chanspec.contains("320-2")) {
                        extensionChannel = "320-2";
                    }
                }
                String extensionLabel = null;
                // A chanspec of "0" means Auto channel. The channel the router currently uses is
                // shown in parentheses, e.g. "6" becomes " (6)". extensionLabel stays null for a
                // fixed channel, and that selects the extension checks further down.
                if (Objects.equals(wireless.chanspec, "0")) {
                    extensionLabel = getString(R.string.auto);
                    channelName = " (" + channelName + ")";
                }

                boolean isAdvancedSupported = isAdvancedSupported();
                String bandType = wireless.bandType;
                String _midGate = device.territoryCode;
                String _wifiCountry = ChannelBandwidthFilter.mapZenWiFiEt8Model(
                        device.productId, device.modelName);
                boolean _is160Filtered = ChannelBandwidthFilter.shouldHide160MhzForProduct(_midGate, _wifiCountry);
                // The 160 MHz switch is shown only when the router reports a bw160 value,
                // operationMode is not 1, advanced settings are on, and the midGate and country
                // pair is not 160 MHz-filtered.
                boolean isShow160M = (!wireless.bw160.isEmpty()) && (device.operationMode != 1) && isAdvancedSupported && !_is160Filtered;
                boolean is160MEnabled = wireless.bw160.equals("1");

                ASLog.debug("FeatureChannelBandwidthFragment", "updateBandInfoList - bandType: " + bandType +
                        ", BAND_5G_1: " + ASDevice.BAND_5G_1 + ", BAND_5G_2: " + ASDevice.BAND_5G_2 +
                        ", mEnableAutoSelectDFSChannel5g1: " + device.enableAutoSelectDFSChannel5g1 +
                        ", mEnableAutoSelectDFSChannel5g2: " + device.enableAutoSelectDFSChannel5g2 +
                        ", isAdvancedSupported: " + isAdvancedSupported);

                boolean isShowDFS = false;
                boolean isDfsEnabled = false;

                // Check for 5G1 DFS
                if (isAdvancedSupported && (device.band5gAutoDfsSupport || device.band5g1AutoDfsSupport) && bandType.equals(ASDevice.BAND_5G_1)) {
                    isShowDFS = true;
                    isDfsEnabled = device.enableAutoSelectDFSChannel5g1;
                    ASLog.debug("FeatureChannelBandwidthFragment", "5G1 DFS - isDfsEnabled: " + isDfsEnabled);
                }
                // Check for 5G2 DFS
                else if (isAdvancedSupported && device.band5g2AutoDfsSupport && bandType.equals(ASDevice.BAND_5G_2)) {
                    isShowDFS = true;
                    isDfsEnabled = device.enableAutoSelectDFSChannel5g2;
                    ASLog.debug("FeatureChannelBandwidthFragment", "5G2 DFS - isDfsEnabled: " + isDfsEnabled);
                }

                // 檢查是否為 PSC 6G band (6G1 或 6G2)
                boolean isShowPsc6G = false;
                boolean isPsc6GEnabled = false;
                if (isAdvancedSupported && (bandType.equals(ASDevice.BAND_6G_1) || bandType.equals(ASDevice.BAND_6G_2))) {
                    // An empty psc6g value hides the PSC switch for this band.
                    if (!wireless.psc6g.isEmpty()) {
                        isShowPsc6G = true;
                        isPsc6GEnabled = wireless.psc6g.equals("1");
                        ASLog.debug("FeatureChannelBandwidthFragment", bandType + " PSC6G - isPsc6gEnabled: " + isPsc6GEnabled);
                    }
                }

                boolean isAcsCh13Enabled = false;
                if (isAdvancedSupported && bandType.equals(ASDevice.BAND_2G_1) && !wireless.acsCh13.isEmpty()) {
                    isAcsCh13Enabled = wireless.acsCh13.equals("1");
                    ASLog.debug("FeatureChannelBandwidthFragment", bandType + " ACS_CH13 - isAcsCh13Enabled: " + isAcsCh13Enabled);
                }
                BandInfo bandInfo = new BandInfo(
                        wireless.unit,
                        bandName,
                        channelName,
                        extensionLabel,
                        extensionChannel,
                        bandType,
                        isShow160M,
                        isShowDFS,
                        is160MEnabled,
                        isDfsEnabled,
                        isShowPsc6G,
                        isPsc6GEnabled,
                        false,
                        isAcsCh13Enabled
                );

                // This is the original bandwidth that isModified and applyChannelSpec compare
                // against.
                bandInfo.originalBandwidth = bandInfo.bandwidth = wireless.bandwidth;

                // Set channel and extension data
                String currentChannel = (wireless.chanspec != null) ? wireless.chanspec : "0";
                bandInfo.chanspec = currentChannel;
                // The original chanspec is taken before the extension correction further down. A
                // chanspec corrected there therefore differs from the original and counts as a
                // change that enables save.
                bandInfo.originalChanspec = currentChannel;  // 同步 originalChannel
                // 套用 PSC 濾台（若此 bandType 為 PSC 頻段）
                String[] rawChannels = wireless.supportedChannels;
                if (ChannelBandwidthFilter.isSixGhzBand(bandType) && isPsc6GEnabled) {
                    int originalCount = rawChannels.length;
                    String _gate = device.territoryCode;
                    String _country = ChannelBandwidthFilter.mapZenWiFiEt8Model(device.productId, device.modelName);
                    String _pid = device.modelVariant;
                    rawChannels = ChannelBandwidthFilter.filterPscChannels(rawChannels, bandType, _gate, _country, _pid);
                    ASLog.info("FeatureChannelBandwidthFragment", bandType + " PSC filtering applied: " + originalCount + " -> " + rawChannels.length + " channels");
                }
                bandInfo.supportedChannels = rawChannels;
                bandInfo.channels = ChannelBandwidthUtil.getUniqueChannelNumbers(rawChannels);
                bandInfo.channelToExtensions = ChannelBandwidthUtil.groupChannelsByBase(rawChannels);
                // isShowAcsCh13: 若 total channel > 12 則註記
                if (isAdvancedSupported && bandType.equals(ASDevice.BAND_2G_1) && !wireless.acsCh13.isEmpty()) {
                    int channelCount = bandInfo.channels.size();
                    if (channelCount > 12) {
                        bandInfo.isShowAcsCh13 = true;
                        ASLog.debug("FeatureChannelBandwidthFragment", bandType + " channel count: " + channelCount);
                    }
                }

                // Set UI display values based on extension channel
                if (extensionLabel == null && !channelName.isEmpty()) {
                    // 确保 extensionChannel 在正確的列表中
                    List<String> extensions = bandInfo.channelToExtensions.get(channelName);
                    // This runs only for a fixed channel. For Auto, channelName holds the " (n)"
                    // form and extensionLabel is already set.
                    if (extensions != null && !extensions.isEmpty()) {
                        // 5G 只有 1 個 extension 時設為 auto
                        if (extensions.size() == 1 && (bandType.equals(ASDevice.BAND_5G_1) || bandType.equals(ASDevice.BAND_5G_2))) {
                            bandInfo.extensionLabel = getString(R.string.auto);
                        }

                        // 檢查當前的 extension 是否有效，若無效則 reset 為第一個有效的
                        String currentExtForList = ChannelBandwidthUtil.getSubChannelIndex(bandInfo.chanspec);
                        // When the router's current extension is not offered for this channel, the
                        // first offered extension replaces it.
                        if (!extensions.contains(currentExtForList)) {
                            // Extension 不存在, 使用第一個有效的 extension
                            String firstExt = extensions.get(0);
                            bandInfo.chanspec = findMatchingChannelSpec(channelName, firstExt, bandInfo.supportedChannels);

                            // 更新顯示
                            if (extensions.size() == 1) {
                                if (bandType.equals(ASDevice.BAND_5G_1) || bandType.equals(ASDevice.BAND_5G_2)) {
                                    bandInfo.extensionLabel = getString(R.string.auto);
                                } else {
                                    bandInfo.extensionLabel = getExtensionLabel(firstExt);
                                }
                            } else {
                                bandInfo.extensionLabel = getExtensionLabel(firstExt);
                            }
                        }
                    }
                }

                bandInfoList.add(bandInfo);
            }
        }
        // 依 midGate 排序
        bandInfoList = ChannelBandwidthFilter.filter6GhzBandsByRegion(bandInfoList, device.territoryCode);
    }

    /**
     * This is the prefix for the JSON keys built in applyChannelSpec.
     */
    private String getBandKey(String bandType) {
        if (bandType.equals(ASDevice.BAND_2G_1)) {
            return "2g1";
        } else if (bandType.equals(ASDevice.BAND_5G_1)) {
            return "5g1";
        } else if (bandType.equals(ASDevice.BAND_5G_2)) {
            return "5g2";
        } else if (bandType.equals(ASDevice.BAND_6G_1)) {
            return "6g1";
        } else if (bandType.equals(ASDevice.BAND_6G_2)) {
            return "6g2";
        }
        return "unknown";
    }

    private ASRouterWireless findWirelessByBand(String bandType) {
        for (ASRouterWireless wireless : device.wirelessList) {
            if (wireless.bandType.equals(bandType)) {
                return wireless;
            }
        }
        return null;
    }

    /**
     * Extension codes map as "1" lower, "2" upper, "3" "320-1", "4" "320-2". Any other code shows
     * Auto.
     */
    private String getExtensionLabel(String extension) {
        switch (extension) {
            case "1": return getString(R.string.extension_lower);
            case "2": return getString(R.string.extension_upper);
            case "3": return "320-1";
            case "4": return "320-2";
            default: return getString(R.string.auto);
        }
    }

    /**
     * 從支援的 channel spec 中找出匹配的 extended format
     *
     * @param channel         主頻道號碼，如 "36"
     * @param extension       extension 選擇，如 "1"、"2"、"0"
     * @param supportedChannels 支援的完整 channel 列表 (extended format)
     * @return 匹配的 extended format，若找不到則回傳 channel 原值
     */
    private String findMatchingChannelSpec(String channel, String extension, String[] supportedChannels) {
        if (supportedChannels == null) {
            return channel;
        }

        // 遍歷所有支援的 channels，找到匹配的 ctrChannel + extension
        for (String channelSpec : supportedChannels) {
            String ctrChannel = ChannelBandwidthUtil.extractChannelNumber(channelSpec);
            String ext = ChannelBandwidthUtil.getSubChannelIndex(channelSpec);

            if (ctrChannel.equals(channel) && ext.equals(extension)) {
                // The first entry with both the same control channel and the same extension wins.
                return channelSpec;
            }
        }

        // 找不到匹配,回傳原始 channel
        return channel;
    }

    /**
     * 檢查裝置是否支援進階設定
     */
    private boolean isAdvancedSupported() {
        // This is true when either the engine-wide advanced mode or the device's own flag is set.
        return AiHomeEngine.getInstance().isAdvancedMode || device.supportAdvancedSettings;
    }

    /**
     * 顯示儲存確認對話框
     */
    private void showSaveConfirmDialog() {
        ASLog.info("FeatureChannelBandwidthFragment", "clickSaveButton");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        dialogBuilder.setMessage(getString(R.string.sc_pcs_wating_time));
        dialogBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();

                try {
                    restartPending = false;
                    // restart after the settings are applied
                    if (bandwidthModified || channelModified || psc6gModified || acsCh13Modified){
                        restartPending = true;
                        applyChannelSpec();
                        // these are all sent by the channel spec commit
                        bandwidthModified = false;
                        channelModified = false;
                        psc6gModified = false;
                        acsCh13Modified = false;
                    }
                    if (wifi160MModified){
                        wifi160MModified = false;
                        restartPending = true;
                        apply160MHz();
                    }
                    if (dfsModified){
                        dfsModified = false;
                        restartPending = true;
                        applyDfsSettings();
                    }
                    // If neither a 160 MHz nor a DFS commit was started (nothing changed there,
                    // 160 MHz was skipped, or building it failed), nothing else will call
                    // restartWhenSettled on their behalf. The restart is therefore issued here
                    // directly. Otherwise the last of those commits to finish triggers it from
                    // updateUI.
                    if (set160MCommit == null && setDfs5g1Commit == null && setDfs5g2Commit == null && restartPending) {
                        restartCommit = device.restartWirelessService(null);
                        restartPending = false;
                    }

                    // Save stays disabled until isModified sees a new edit.
                    saveMenuItem.setEnabled(false);
                } catch (Exception e) {
                    ASLog.debugWithThrowable("FeatureChannelBandwidthFragment", "Set config exception!", e);
                    dismissProgressDialog();
                }
            }
        });
        dialogBuilder.setNeutralButton(R.string.cancel, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Called after each set commit completes. The restart goes out only while restartPending is
     * set and no 160 MHz or DFS commit is still outstanding. Clearing restartPending makes the
     * restart fire at most once per save, however many commits finish afterwards.
     */
    private void restartWhenSettled() {
        if(restartPending && set160MCommit == null && setDfs5g1Commit == null && setDfs5g2Commit == null) {
            ASLog.debug("FeatureChannelBandwidthFragment", "All settings done, restarting service");
            restartCommit = device.restartWirelessService(null);
            restartPending = false;
        }
    }

    /**
     * 套用 160MHz bandwidth 設定
     */
    private void apply160MHz() {
        ASLog.info("FeatureChannelBandwidthFragment", "set160M");
        ASLog.debug("FeatureChannelBandwidthFragment", "m160MHzBWJSONString: " + json160MHz);
        ASLog.debug("FeatureChannelBandwidthFragment", "dututil_band5g_160M_support: " + device.band5g160MSupport);
        ASLog.debug("FeatureChannelBandwidthFragment", "dututil_band5g2_160M_support: " + device.band5g2160MSupport);

        // Setup 160 MHz channel bandwidth
        if ((device.band5g160MSupport || device.band5g2160MSupport) && !json160MHz.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(json160MHz);

                // 依各 wireless 的 160M 設定更新 JSON
                for (ASRouterWireless wireless : device.wirelessList) {
                    ASLog.debug("FeatureChannelBandwidthFragment", "wireless.wl_bandtype: " + wireless.bandType + ", wl_bw_160: " + wireless.bw160);
                    if (wireless.bandType.equals(ASDevice.BAND_5G_1) && device.band5g160MSupport) {
                        // Only keys the router already sent are overwritten, and an empty bw160
                        // keeps the router's value. E.g. {"5g1_bw_160":"0"} with a 5G-1 bw160 of
                        // "1" becomes {"5g1_bw_160":"1"}.
                        if (jsonObj.has("5g1_bw_160") && !wireless.bw160.isEmpty()) {
                            jsonObj.put("5g1_bw_160", wireless.bw160);
                        }
                    } else if (wireless.bandType.equals(ASDevice.BAND_5G_2) && device.band5g2160MSupport) {
                        if (jsonObj.has("5g2_bw_160") && !wireless.bw160.isEmpty()) {
                            jsonObj.put("5g2_bw_160", wireless.bw160);
                        }
                    }
                }

                // The edited JSON is stored back, so a later save in this session starts from it.
                json160MHz = jsonObj.toString();
                ASLog.debug("FeatureChannelBandwidthFragment", "Setup 160 MHz channel bandwidth JSON string: " + json160MHz);

                // Execute 160 MHz commit
                set160MCommit = device.set160MHzBandwidth(json160MHz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ASLog.debug("FeatureChannelBandwidthFragment", "set160M skipped: m160MHzBWJSONString is empty or 160M not supported");
        }
    }

    /**
     * 套用 DFS (Auto Select DFS Channel) 設定
     */
    private void applyDfsSettings() {
        ASLog.info("FeatureChannelBandwidthFragment", "setDfs");

        // Setup auto select channel for 5G-1 (Band Index 1)
        if (device.band5gAutoDfsSupport || device.band5g1AutoDfsSupport) {
            boolean isEnabled = dfs5g1Value.equals("1");
            ASLog.debug("FeatureChannelBandwidthFragment", "Setup auto select channel enabled 5g1: " + isEnabled);
            setDfs5g1Commit = device.setAutoSelectDFSChannel(1, isEnabled);
        }

        // Setup auto select channel for 5G-2 (Band Index 2)
        if (device.band5g2AutoDfsSupport) {
            boolean isEnabled = dfs5g2Value.equals("1");
            ASLog.debug("FeatureChannelBandwidthFragment", "Setup auto select channel enabled 5g2: " + isEnabled);
            setDfs5g2Commit = device.setAutoSelectDFSChannel(2, isEnabled);
        }
    }

    /**
     * 更新頻道/頻寬設定
     * 每個有修改的 band 會送出 _bw、_chanspec、_extend_channel、_ctr_channel，
     * 必要時加上 _psc6g 與 _acs_ch13。
     */
    private void applyChannelSpec() {
        ASLog.info("FeatureChannelBandwidthFragment", "setRouterChannelSpec - mIsPsc6gModified=" + psc6gModified);
        try {
            JSONObject jsonObj = new JSONObject();

            // 從 bandInfoList 建立 JSON
            for (int i = 0; i < bandInfoList.size(); i++) {
                BandInfo bandInfo = bandInfoList.get(i);
                ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec: checking band " + i +
                        " - bandType=" + bandInfo.bandType +
                        ", isShowPsc6gView=" + bandInfo.isShowPsc6gView +
                        ", isPsc6gEnabled=" + bandInfo.isPsc6gEnabled);

                // 比較原始值與設定值判斷是否修改
                boolean bandwidthModified = !bandInfo.bandwidth.equals(bandInfo.originalBandwidth);
                boolean channelModified = !bandInfo.chanspec.equals(bandInfo.originalChanspec);
                // psc6gModified is one flag for all bands, set by isModified. When any band's PSC
                // value changed, every shown 6G band resends its current PSC value.
                boolean psc6gModifiedForBand = (bandInfo.bandType.equals(ASDevice.BAND_6G_1) || bandInfo.bandType.equals(ASDevice.BAND_6G_2)) && psc6gModified && bandInfo.isShowPsc6gView;
                boolean acsCh13ModifiedForBand = bandInfo.bandType.equals(ASDevice.BAND_2G_1) && acsCh13Modified && bandInfo.isShowAcsCh13;

                ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec: band " + i +
                        " - bandwidthModified=" + bandwidthModified +
                        ", channelModified=" + channelModified +
                        ", psc6gModifiedForBand=" + psc6gModifiedForBand +
                        ", acsCh13ModifiedForBand=" + acsCh13ModifiedForBand);

                if ((bandwidthModified || channelModified || psc6gModifiedForBand || acsCh13ModifiedForBand)) {
                    ASRouterWireless wireless = findWirelessByBand(bandInfo.bandType);
                    if (wireless == null) {
                        ASLog.debug("FeatureChannelBandwidthFragment", "Wireless not found for bandType: " + bandInfo.bandType);
                    } else {
                        // 轉換 bandType 到 JSON key
                        String bandKey = getBandKey(bandInfo.bandType);

                        jsonObj.put(bandKey + "_bw", bandInfo.bandwidth);

                        // chanspec
                        String chanspec = bandInfo.chanspec;
                        jsonObj.put(bandKey + "_chanspec", chanspec);

                        // extend_channel: 有 extension 時從 chanspec 取得，否則送 "0"
                        String extendChannel = bandInfo.hasExtension() ? ChannelBandwidthUtil.getSubChannelIndex(chanspec) : "0";  // "1" or "2" or "0" or "3" or "4"
                        jsonObj.put(bandKey + "_extend_channel", extendChannel);

                        // ctr_channel: 主頻道號碼
                        String ctrChannel = ChannelBandwidthUtil.extractChannelNumber(chanspec);
                        jsonObj.put(bandKey + "_ctr_channel", ctrChannel);

                        // 若 6G band 設定有更動, 則加入 psc6g 欄位
                        if (psc6gModifiedForBand) {
                            String psc6gValue = bandInfo.isPsc6gEnabled ? "1" : "0";
                            jsonObj.put(bandKey + "_psc6g", psc6gValue);
                            ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec: " + bandKey + " -> psc6g=" + psc6gValue);
                        }

                        if (acsCh13ModifiedForBand) {
                            String acsCh13Value = bandInfo.isAcsCh13Enabled ? "1" : "0";
                            jsonObj.put(bandKey + "_acs_ch13", acsCh13Value);
                            ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec: " + bandKey + " -> acs_ch13=" + acsCh13Value);
                        }

                        ASLog.debug("FeatureChannelBandwidthFragment", "setRouterChannelSpec: " + bandKey + " -> bw=" + bandInfo.bandwidth + ", chanspec=" + chanspec + ", extend_channel=" + extendChannel + ", ctr_channel=" + ctrChannel + ", psc6g=" + psc6gModifiedForBand);
                    }
                }
            }

            // 執行 setChannelSpec commit
            if (jsonObj.length() > 0) {
                ASLog.debug("FeatureChannelBandwidthFragment", "setChannelSpec JSON: " + jsonObj.toString());
                channelSpecCommit = device.setChannelSpec(jsonObj);
            } else {
                ASLog.debug("FeatureChannelBandwidthFragment", "No bandwidth/channel changes to apply");
            }
        } catch (JSONException e) {
            ASLog.debugWithThrowable("FeatureChannelBandwidthFragment", "Failed to create bandwidth JSON", e);
            // pendingCommit, when set, is finished with state 2 and result -1.
            if (pendingCommit != null) {
                pendingCommit.finish(2, -1);
            }
        }
    }

    // ========== RadioButtonDialog Helpers ==========

    /**
     * 取得指定 wireless 的有效頻寬選項列表（依據 wl_supported_bw_keys）
     */
    private List<RadioItem> getBandwidthOptions(ASRouterWireless wireless, BandInfo bandInfo) {
        List<RadioItem> options = new ArrayList<>();
        String[] supportedKeys = wireless.supportedBwKeys;
        // An empty result makes onInfoClick return without a dialog.
        if (supportedKeys == null || supportedKeys.length == 0) {
            ASLog.debug("FeatureChannelBandwidthFragment", "wl_supported_bw_keys is empty for band: " + wireless.bandType);
            return options;
        }
        // Pre-compute filter parameters once (avoid repeated calls in loop)
        String midGate = device.territoryCode;
        String wifiCountry = ChannelBandwidthFilter.mapZenWiFiEt8Model(
                device.productId, device.modelName);
        for (String key : supportedKeys) {
            String bwValue = ChannelBandwidthUtil.toBandwidthCode(key);
            // The 160 MHz decision uses the switch state held in bandInfo.
            if (ChannelBandwidthFilter.shouldFilter160MHz(bwValue,
                    wireless.bandType, bandInfo.is160MEnabled, midGate, wifiCountry)) {
                ASLog.debug("FeatureChannelBandwidthFragment", "Filtering out 160MHz option for " + wireless.bandType);
                continue;
            }
            String label = ChannelBandwidthUtil.getBandwidthLabel(getContext(), bwValue, "");
            options.add(new RadioItem(label, bwValue));
        }
        return options;
    }

    /**
     * 找到 currentValue 在 options 中的索引，找不到則回傳 0
     */
    private int findOptionIndex(List<RadioItem> options, String currentValue) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value.equals(currentValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 取得主頻道選項列表
     * value=頻道號碼, "0" 顯示為 Auto
     */
    private List<RadioItem> getChannelOptions(BandInfo bandInfo) {
        List<RadioItem> options = new ArrayList<>();
        if (bandInfo.channels == null || bandInfo.channels.isEmpty()) {
            ASLog.debug("FeatureChannelBandwidthFragment", "No channels available");
            return options;
        }
        for (String channel : bandInfo.channels) {
            String label = channel.equals("0") ? getString(R.string.auto) : channel;
            options.add(new RadioItem(label, channel));
        }
        return options;
    }

    /**
     * 找到 currentChannel 在 options 中的索引，找不到則回傳 0
     * currentChannel 為 extended format，會用 ctrChannel 比較
     */
    private int findChannelIndex(List<RadioItem> options, String currentChannel) {
        // The chanspec is reduced to its control channel, because the options hold bare channel
        // numbers.
        String ctrChannel = ChannelBandwidthUtil.extractChannelNumber(currentChannel);
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value.equals(ctrChannel)) {
                return i;
            }
        }
        return 0;
    }

    private void refreshChannelList(BandInfo bandInfo, String bandType) {
        // This is a local commit, not one from commitMap. Its steps are read right after
        // loadChannelSpecList returns true, without waiting for updateUI.
        ASCommit commit = new ASCommit();
        if (device.loadChannelSpecList(commit, bandType, bandInfo.bandwidth)) {
            if (commit.steps != null) {
                String[] channels = (String[]) commit.steps.toArray(new String[0]);
                if (ChannelBandwidthFilter.isSixGhzBand(bandType) && bandInfo.isPsc6gEnabled) {
                    int originalCount = channels.length;
                    String _gate = device.territoryCode;
                    String _country = ChannelBandwidthFilter.mapZenWiFiEt8Model(device.productId, device.modelName);
                    String _pid = device.modelVariant;
                    channels = ChannelBandwidthFilter.filterPscChannels(channels, bandType, _gate, _country, _pid);
                    ASLog.info("FeatureChannelBandwidthFragment", "PSC filtering applied: " + originalCount + " -> " + channels.length + " channels");
                }
                bandInfo.supportedChannels = channels;
                bandInfo.channels = ChannelBandwidthUtil.getUniqueChannelNumbers(channels);
                bandInfo.channelToExtensions = ChannelBandwidthUtil.groupChannelsByBase(channels);
                ASLog.info("FeatureChannelBandwidthFragment", "Refreshed channel list for " + bandType + ": " + channels.length + " channels");
            } else {
                ASLog.debug("FeatureChannelBandwidthFragment", "Failed to refresh channel list for " + bandType);
            }
        } else {
            ASLog.debug("FeatureChannelBandwidthFragment", "Failed to refresh channel list for " + bandType);
        }
    }

    private void initValues() {
        ASLog.info("FeatureChannelBandwidthFragment", "initValues");

        // Initialize 160MHz and DFS values
        json160MHz = device.bw160MHzJsonString;
        dfs5g1Value = device.enableAutoSelectDFSChannel5g1 ? "1" : "0";
        dfs5g2Value = device.enableAutoSelectDFSChannel5g2 ? "1" : "0";
        original160MMap = new java.util.HashMap<>();
        originalDfsMap = new java.util.HashMap<>();
        originalPsc6gMap = new java.util.HashMap<>();
        originalAcsCh13Map = new java.util.HashMap<>();
        for(ASRouterWireless wireless : device.wirelessList){
            // The maps are keyed by band type, so two entries with the same band type keep only
            // the last value.
            original160MMap.put(wireless.bandType, wireless.bw160);

            String dfsValue = "";
            if (wireless.bandType.equals(ASDevice.BAND_5G_1)) {
                dfsValue = dfs5g1Value;
            } else if (wireless.bandType.equals(ASDevice.BAND_5G_2)) {
                dfsValue = dfs5g2Value;
            }
            originalDfsMap.put(wireless.bandType, dfsValue);

            originalPsc6gMap.put(wireless.bandType, wireless.psc6g);
            originalAcsCh13Map.put(wireless.bandType, wireless.acsCh13);
        }
        ASLog.debug("FeatureChannelBandwidthFragment", "initValues - m160MHzBWJSONString: " + json160MHz);
        ASLog.debug("FeatureChannelBandwidthFragment", "initValues - mAutoSelectDFSChannelString5g1: " + dfs5g1Value);
        ASLog.debug("FeatureChannelBandwidthFragment", "initValues - mAutoSelectDFSChannelString5g2: " + dfs5g2Value);
    }
    /**
     * Enables save exactly when isModified finds a difference. The null check covers the
     * non-advanced layout.
     */
    private void updateSaveButtonState() {
        ASLog.info("FeatureChannelBandwidthFragment", "updateSaveButtonState");
        boolean isModified = isModified();
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(isModified);
        }
    }

    /**
     * Every flag is recomputed from scratch, so a setting changed and then put back no longer
     * counts. showSaveConfirmDialog uses these flags to decide which commits to send.
     */
    private boolean isModified() {
        ASLog.info("FeatureChannelBandwidthFragment", "isModified");

        // Check bandwidth and channel modifications via bandInfoList
        bandwidthModified = false;
        channelModified = false;
        if (bandInfoList != null) {
            for (BandInfo bandInfo : bandInfoList) {
                if (!bandInfo.bandwidth.equals(bandInfo.originalBandwidth)) {
                    bandwidthModified = true;
                }
                if (!bandInfo.chanspec.equals(bandInfo.originalChanspec)) {
                    channelModified = true;
                }
            }
        }

        // Check 160MHz, PSC 6G and ACS CH13 modifications
        wifi160MModified = false;
        psc6gModified = false;
        acsCh13Modified = false;
        if (original160MMap != null) {
            for(ASRouterWireless wireless : device.wirelessList){
                // Only bands present in the snapshot are compared. A band that appears after the
                // last load is ignored.
                if(original160MMap.containsKey(wireless.bandType) &&
                        !wireless.bw160.equals(original160MMap.get(wireless.bandType)))
                {
                    wifi160MModified = true;
                }
            }
        }
        if (originalPsc6gMap != null) {
            for(ASRouterWireless wireless : device.wirelessList){
                if(originalPsc6gMap.containsKey(wireless.bandType) &&
                        !wireless.psc6g.equals(originalPsc6gMap.get(wireless.bandType)))
                {
                    psc6gModified = true;
                }
            }
        }
        if (originalAcsCh13Map != null) {
            for(ASRouterWireless wireless : device.wirelessList){
                if(originalAcsCh13Map.containsKey(wireless.bandType) &&
                        !wireless.acsCh13.equals(originalAcsCh13Map.get(wireless.bandType)))
                {
                    acsCh13Modified = true;
                }
            }
        }

        // Check DFS modifications
        dfsModified = false;
        if (originalDfsMap != null) {
            if (originalDfsMap.containsKey(ASDevice.BAND_5G_1) && !dfs5g1Value.equals(originalDfsMap.get(ASDevice.BAND_5G_1))) {
                dfsModified = true;
            }
            if (originalDfsMap.containsKey(ASDevice.BAND_5G_2) && !dfs5g2Value.equals(originalDfsMap.get(ASDevice.BAND_5G_2))) {
                dfsModified = true;
            }
        }

        boolean isModified = bandwidthModified || channelModified || wifi160MModified || dfsModified || psc6gModified || acsCh13Modified;

        if (isModified) {
            ASLog.info("FeatureChannelBandwidthFragment", "Modification detected - Bandwidth:" + bandwidthModified +
                    " Channel:" + channelModified + " 160M:" + wifi160MModified + " DFS:" + dfsModified + " PSC6G:" + psc6gModified + " AcsCh13:" + acsCh13Modified);
        }

        return isModified;
    }
}
