package com.teltario.aihome.sdn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ASRouterWirelessV2Frag;
import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.custom.CountDownTimerTextView;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.QRCodeDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.MLOBackhaulBandDefinition;
import com.teltario.aihome.util.NavigationHelper;
import com.teltario.aihome.webview.SdnWebview;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.SDNUtils;
import com.teltario.engine.TopologyUtil;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONObject;

/**
 * This lists SDN entries under header rows (item types 1 and 2). Toggling an entry asks for
 * confirmation, checks the MLO warnings, then commits sdn_enable for that entry's idx.
 */
public class SdnListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean showLastDivider = false;
    private int webViewType = SdnWebview.MODE_SDN_GAME;
    private Context context;
    private List items;
    private boolean editMode = false;
    private boolean includeGuest = false;
    private boolean includeMesh = false;
    private boolean includeBackhaul = false;
    private String contentDescription = "";
    private CommonProgressDialog2 progressDialog;
    class SdnViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private TextView nameText;
        private TextView detailText;
        private TextView countText;
        private ImageView addIcon;
        private SwitchCompat enableSwitch;
        private View divider;
        private View statusRow;
        private View footerRow;
        private View editArea;
        private View clickArea;
        private CountDownTimerTextView countdownText;
        private ImageView deleteIcon;
        private LinearLayout iconContainer;
        public SdnViewHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.sdn_type_icon);
            nameText = view.findViewById(R.id.name);
            detailText = view.findViewById(R.id.detail);
            countText = view.findViewById(R.id.client_count);
            addIcon = view.findViewById(R.id.icon);
            enableSwitch = view.findViewById(R.id.enable_switch);
            divider = view.findViewById(R.id.divider);
            statusRow = view.findViewById(R.id.status_area);
            footerRow = view.findViewById(R.id.footer);
            editArea = view.findViewById(R.id.edit_area);
            clickArea = view.findViewById(R.id.click_area);
            countdownText = view.findViewById(R.id.countdown);
            deleteIcon = view.findViewById(R.id.delete_icon);
            iconContainer = view.findViewById(R.id.status_icon_area);

            addIcon.setOnClickListener(v -> {
                showAddSdnPage();
            });
            if (AiHomeEngine.getInstance().pendingCount != 3) addIcon.setColorFilter(ContextCompat.getColor(context, 2131099821));
            enableSwitch.setOnClickListener(v -> {
                onSwitchClick(v);
            });
        }

        /**
         * By the time this listener runs, the switch has already flipped, so checked is the
         * requested state. Cancel flips it back. OK passes the holder's position as of the confirm
         * tap.
         */
        private void onSwitchClick(View v) {
            boolean checked = enableSwitch.isChecked();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(2132021133);
            builder.setNegativeButton(2132017633, (dialog, which) -> enableSwitch.setChecked(!checked));
            builder.setPositiveButton(2132017620, (dialog, which) -> onSdnToggled(enableSwitch, checked, getBindingAdapterPosition()));
            builder.show();
        }
    }

    class SdnHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        public SdnHeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            if (AiHomeEngine.getInstance().pendingCount != 3) icon.setColorFilter(ContextCompat.getColor(context, 2131099821));
        }
    }

    /**
     * context must be a FragmentActivity, because navigation, theme lookups and commits cast it.
     * The list is empty until refreshItems is called.
     */
    public SdnListAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    // --- UI Event Handlers ---

    private void onRouterWirelessInfoClick(View v) {
        openWirelessFragment();
    }

    private void onRouterWirelessClick(View v) {
        openWirelessFragment();
    }

    private void openWirelessFragment() {
        FragmentActivity host = (FragmentActivity) context;
        FragmentManager fm = host.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .replace(R.id.advanced_setting_area_fragment,
                        ASRouterWirelessV2Frag.newInstance(),
                        ASRouterWirelessV2Frag.class.getSimpleName())
                .addToBackStack(ASRouterWirelessV2Frag.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void onWizardClick(View v) {
        showWizardWebPage();
    }

    private void onAddSdnClick(View v) {
        showAddSdnPage();
    }

    private void onQrCodeClick(Sdn.SdnItem item, View v) {
        showQrDialog(item.ssid, item.security);
    }

    private void onProfileClick(Sdn.SdnItem item, View v) {
        // The page receives the entry as "profile=" plus its idx, for example "profile=3".
        showProfileWebPage("profile="+item.idx, item.sdnName);
    }

    // --- Async Commit ---

    private Boolean sendSdnCommit(FragmentActivity activity, JSONObject request) {
        // This shows the progress dialog and sets isCancelled, which stays true until
        // onSdnCommitDone clears it.
        progressDialog = DialogManager.showProgressDialog(activity, context.getString(2132019912));
        AiHomeEngine.getInstance().isCancelled = true;

        ASCommit commit = new ASCommit();
        commit.request = request;
        return AiHomeEngine.getInstance().currentDevice.sendCommit(commit);
    }

    /**
     * The progress dialog is dismissed and dropped so a later call finds none. On failure, the
     * switch returns to its state before the tap and a toast is shown.
     */
    private void onSdnCommitResult(Boolean result, SwitchCompat enableSwitch, boolean checked) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!result) {
            enableSwitch.setChecked(!checked);
            Toast.makeText(context, 2132019819, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This clears the isCancelled flag set in sendSdnCommit and applies the commit only on
     * success. The UI update goes through runOnUiThread because this may run off the main thread.
     */
    private void onSdnCommitDone(FragmentActivity activity, SwitchCompat enableSwitch, boolean checked, Boolean result, Throwable throwable) {
        AiHomeEngine.getInstance().isCancelled = false;
        if (result) {
            AiHomeEngine.getInstance().currentDevice.applyCommit(new ASCommit());
        }
        activity.runOnUiThread(() -> onSdnCommitResult(result, enableSwitch, checked));
    }

    // --- SDN Conflict Dialog Handlers ---

    private void onSdnConflictConfirm(DialogInterface dialog, int which) {
        NavigationHelper.openWirelessOrAdvancedPage((FragmentActivity) context, AiHomeEngine.getInstance().currentDevice);
    }

    private void onBandConflictConfirm(DialogInterface dialog, int which) {
        NavigationHelper.openWirelessOrAdvancedPage((FragmentActivity) context, AiHomeEngine.getInstance().currentDevice);
    }

    // --- SDN Toggle ---

    private void onSdnToggled(SwitchCompat enableSwitch, boolean isChecked, int position) {
        Sdn.SdnItem currentItem = (Sdn.SdnItem) items.get(position);
        boolean isMloForceWifi6bh = currentItem.sdnName.equalsIgnoreCase(SdnView.SDN_MLO_BACKHAUL_FORCE_WIFI6) && isChecked;
        boolean isGamingMlo = currentItem.sdnName.equalsIgnoreCase(SdnView.SDN_GAMING_MLO) && "2".equals(currentItem.mlo) && isChecked;

        if (isMloForceWifi6bh && !AiHomeEngine.getInstance().currentDevice.mloEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(2132020487);
            builder.setNegativeButton(2132017633, (dialog, which) -> enableSwitch.setChecked(false));
            builder.setPositiveButton(2132017620, (dialog, which) -> onSdnConflictConfirm(dialog, which));
            builder.show();
            return;
        }

        if (isGamingMlo && !AiHomeEngine.getInstance().currentDevice.mloEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(2132020487);
            builder.setNegativeButton(2132017633, (dialog, which) -> enableSwitch.setChecked(false));
            builder.setPositiveButton(2132017620, (dialog, which) -> onBandConflictConfirm(dialog, which));
            builder.show();
            return;
        }

        // This is reached for these two types only when warningAccepted is true. The count 1 fills
        // the "%@" placeholder, and the single button turns the switch back off.
        if (isChecked && (isMloForceWifi6bh || isGamingMlo) && SDNUtils.isSDNMLOReachLimit(AiHomeEngine.getInstance().currentDevice)) {
            final int optionCount = 1;
            String bodyText = context.getString(2132020473);
            bodyText = bodyText.replace("%@", String.valueOf(optionCount));

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(bodyText);
            builder.setPositiveButton(2132018179, (dialog, which) -> enableSwitch.setChecked(false));
            builder.show();
            return;
        }

        // The request carries the item idx and "1" or "0". If it cannot be built, the switch is
        // reverted and nothing is sent.
        JSONObject request = new JSONObject();
        try {
            request.put("idx", currentItem.idx);
            request.put("sdn_enable", isChecked ? "1" : "0");
        } catch (Exception e) {
            Log.d("AiHome", Log.getStackTraceString(e));
            enableSwitch.setChecked(!isChecked);
            return;
        }

        FragmentActivity activity = (FragmentActivity) context;
        // sendSdnCommit runs off the calling thread, and onSdnCommitDone then posts the UI update.
        CompletableFuture.supplyAsync(() -> sendSdnCommit(activity, request))
                .whenComplete((result, throwable) -> onSdnCommitDone(activity, enableSwitch, isChecked, result, throwable));
    }

    // --- Navigation Helpers ---

    private void showAddSdnPage() {
        // At the SDN limit, a notice is shown instead of the add page.
        if (SDNUtils.isSDNReachLimit(AiHomeEngine.getInstance().currentDevice)) {
            Log.d("AiHome", "SDNListAdapter: showGuestNetworkAddPage: Reach the limit of SDN count.");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(2132019326);
            builder.setPositiveButton(2132018179, null);
            builder.show();
            return;
        }

        FragmentActivity host = (FragmentActivity) context;
        FragmentManager fm = host.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .replace(R.id.advanced_setting_area_fragment,
                        SdnAddFragment.newInstance(),
                        SdnAddFragment.class.getSimpleName())
                .addToBackStack(SdnAddFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showProfileWebPage(String parameter, String name) {
        // sdnMode is static and shared, so it is set to this adapter's webViewType before the web
        // view fragment is created.
        SdnWebview.sdnMode = webViewType;
        FragmentActivity host = (FragmentActivity) context;
        FragmentManager fm = host.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .replace(R.id.advanced_setting_area_fragment,
                        ASWebViewFragment.newSdnInstance(1012, "", parameter, name),
                        ASWebViewFragment.class.getSimpleName())
                .addToBackStack(ASWebViewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showWizardWebPage() {
        if (SDNUtils.isMainFHReachLimit(AiHomeEngine.getInstance().currentDevice)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(2132019653);
            builder.setMessage(2132019326);
            builder.setPositiveButton(2132018179, null);
            builder.show();
        } else {
            SdnWebview.sdnMode = webViewType;
            FragmentActivity host = (FragmentActivity) context;
            FragmentManager fm = host.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction
                    .replace(R.id.advanced_setting_area_fragment,
                            ASWebViewFragment.newInstanceWithParameter(1012, "", "wizard=MAINFH"),
                            ASWebViewFragment.class.getSimpleName())
                    .addToBackStack(ASWebViewFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    private void showQrDialog(String ssid, String password) {
        FragmentActivity host = (FragmentActivity) context;
        FragmentManager fm = host.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Any fragment already under the QR tag goes into the same transaction before the new
        // dialog is shown with that tag.
        Fragment prevFragment = host.getSupportFragmentManager().findFragmentByTag("qr_code_fragment_tag");

        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }
        transaction.addToBackStack(null);
        QRCodeDialog qrCodeDialog = QRCodeDialog.newInstance(1, ssid, password);
        qrCodeDialog.show(transaction, "qr_code_fragment_tag");
    }

    // --- Band Icon Helpers ---

    private void addBandIcons(String node, List meshNodes, ViewGroup parent) {
        int currentThemeID = Utils.getCurrentThemeID((FragmentActivity) context);
        int resID;
        if ("2g1".equals(node)) {
            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969230);
            addIconView(resID, parent, false);
            this.contentDescription += ", " + context.getString(2132021109);
        } else if ("5g1".equals(node)) {
            String appendDesc;
            if (meshNodes.contains("5g2")) {
                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969232);
                appendDesc = context.getString(2132021118);
            } else {
                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969231);
                appendDesc = context.getString(2132021117);
            }
            addIconView(resID, parent, false);
            this.contentDescription += ", " + appendDesc;
        } else if ("5g2".equals(node)) {
            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969233);
            addIconView(resID, parent, false);
            this.contentDescription += ", " + context.getString(2132021121);
        } else if ("6g1".equals(node)) {
            String appendDesc;
            if (meshNodes.contains("6g2")) {
                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969235);
                appendDesc = context.getString(2132021127);
            } else {
                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969234);
                appendDesc = context.getString(2132021126);
            }
            addIconView(resID, parent, false);
            this.contentDescription += ", " + appendDesc;
        } else if ("6g2".equals(node)) {
            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969236);
            addIconView(resID, parent, false);
            this.contentDescription += ", " + context.getString(2132021128);
        }
    }

    /**
     * Icons are spaced by a left margin only. tint applies a fixed colour filter.
     */
    private void addIconView(int resID, ViewGroup parent, boolean tint) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(resID);
        int margin = context.getResources().getDimensionPixelSize(2131165329);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, 0, 0);
        icon.setLayoutParams(lp);
        if (tint) {
            icon.setColorFilter(ContextCompat.getColor(context, 2131100731));
        }
        parent.addView(icon);
    }

    // --- Static / Public Utility ---

    public static int getTypeIconRes(String type) {
        // Null and unmatched types fall back to the same default icon, and matching ignores case.
        if (type == null) {
            return 2131233246;
        } else if (type.equalsIgnoreCase(SdnView.AI_ROUTER)) {
            return 2131233246;
        } else if (type.equalsIgnoreCase(SdnView.G_BASIC)) {
            return 2131232415;
        } else if (type.equalsIgnoreCase(SdnView.SDN_MAIN)) {
            return 2131233246;
        } else if (type.equalsIgnoreCase(SdnView.G_AC5G)) {
            return 2131233246;
        } else if (type.equalsIgnoreCase(SdnView.SDN_GUEST_BASIC)) {
            return 2131233214;
        } else if (type.equalsIgnoreCase(SdnView.SDN_SMART_HOME)) {
            return 2131233221;
        } else if (type.equalsIgnoreCase(SdnView.SDN_LAN)) {
            return 2131233220;
        } else if (type.equalsIgnoreCase(SdnView.SDN_IOT)) {
            return 2131233217;
        } else if (type.equalsIgnoreCase(SdnView.SDN_PERSONAL)) {
            return 2131233245;
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAME)) {
            return 2131233242;
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAMING)) {
            return 2131233241;
        } else if (type.equalsIgnoreCase(SdnView.SDN_QTN)) {
            return 2131233213;
        } else if (type.equalsIgnoreCase(SdnView.SDN_MLO_BACKHAUL_FORCE_WIFI6)) {
            return 2131232416;
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAMING_MLO)) {
            return 2131232414;
        } else {
            return 2131233246;
        }
    }

    public void setIncludeGuest(boolean includeGuest) {
        this.includeGuest = includeGuest;
    }

    /**
     * This does not rebind, so it takes effect on the next bind, for example through refreshItems.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setIncludeMesh(boolean includeMesh) { this.includeMesh = includeMesh; }

    public void setIncludeBackhaul(boolean includeBackhaul) { this.includeBackhaul = includeBackhaul; }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    public void setWebViewType(int webViewType) {
        this.webViewType = webViewType;
    }

    /**
     * The list is rebuilt using the include and divider flags current at this call, so setters
     * must run first. Every row is rebound.
     */
    public void refreshItems(ASDevice asDevice) {
        items = new Sdn().getSdnRuleList(context, asDevice, showLastDivider, includeGuest, includeMesh, includeBackhaul);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Sdn.SdnItem) items.get(position)).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Sdn.SdnItem entry = (Sdn.SdnItem) items.get(position);
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // Type 1 headers open the wizard and type 2 headers add an SDN. Edit mode then hides the
        // icon, overriding both.
        if (holder instanceof SdnHeaderHolder) {
            SdnHeaderHolder sdnHeaderHolder = (SdnHeaderHolder) holder;
            if (entry.viewType == 1) {
                sdnHeaderHolder.title.setText(2132019338);
                sdnHeaderHolder.icon.setContentDescription(context.getString(2132019339));
                sdnHeaderHolder.icon.setOnClickListener(this::onWizardClick);
            } else if (entry.viewType == 2) {
                sdnHeaderHolder.title.setText(SdnView.getSectionTitle(device));
                sdnHeaderHolder.icon.setContentDescription(context.getString(2132018887));
                sdnHeaderHolder.icon.setOnClickListener(this::onAddSdnClick);
            } else {
                sdnHeaderHolder.title.setText("");
                sdnHeaderHolder.icon.setVisibility(View.GONE);
            }
            if (editMode) {
                sdnHeaderHolder.icon.setVisibility(View.GONE);
            }
        } else {
            SdnViewHolder sdnViewHolder = (SdnViewHolder) holder;
            sdnViewHolder.nameText.setText(getTypeLabel(entry.sdnName));
            sdnViewHolder.detailText.setText(entry.ssid);
            sdnViewHolder.countText.setText(Integer.toString(entry.clientNum));
            sdnViewHolder.enableSwitch.setChecked(entry.enable);

            // contentDescription is one field shared by every row. It is reassigned here and
            // everything after only appends, so this must stay ahead of any icon helper. An empty
            // label leaves the type out, giving the SSID followed by the count text.
            String typeLabel = getTypeLabel(entry.sdnName);
            if (typeLabel.isEmpty()) {
                contentDescription = entry.ssid + ", " + context.getString(2132018213) + ": " + entry.clientNum;
            } else {
                contentDescription = entry.ssid + ", " + typeLabel + ", " + context.getString(2132018213) + ": " + entry.clientNum;
            }

            boolean isProfileOn = false;
            // Without SDN support, the row keeps its name, SSID and count and opens the wireless
            // page. The early return also skips the alpha and accessibility settings at the end.
            if (!SdnView.isSdnSupported(device)) {
                sdnViewHolder.divider.setVisibility(View.GONE);
                sdnViewHolder.footerRow.setVisibility(View.GONE);
                sdnViewHolder.addIcon.setVisibility(View.GONE);
                sdnViewHolder.editArea.setVisibility(View.GONE);
                sdnViewHolder.enableSwitch.setVisibility(View.GONE);
                sdnViewHolder.clickArea.setOnClickListener(this::onRouterWirelessInfoClick);
                return;
            } else {
                int currentThemeID = Utils.getCurrentThemeID((FragmentActivity) context);
                int resID;
                String desc;
                // The router entry has no switch and no visible name label. It keeps the add icon
                // and counts as on.
                if (entry.sdnName.equalsIgnoreCase(SdnView.AI_ROUTER)) {
                    sdnViewHolder.addIcon.setVisibility(View.VISIBLE);
                    sdnViewHolder.enableSwitch.setVisibility(View.GONE);
                    sdnViewHolder.footerRow.setVisibility(View.VISIBLE);
                    sdnViewHolder.editArea.setVisibility(View.VISIBLE);
                    sdnViewHolder.nameText.setVisibility(View.GONE);
                    isProfileOn = true;
                } else if (entry.sdnName.equalsIgnoreCase(SdnView.SDN_MAIN)) {
                    sdnViewHolder.nameText.setVisibility(View.GONE);
                    sdnViewHolder.footerRow.setVisibility(View.GONE);
                    sdnViewHolder.enableSwitch.setVisibility(View.GONE);
                } else {
                    sdnViewHolder.addIcon.setVisibility(View.GONE);
                    // Edit mode swaps the switch for the delete icon. Its enabled state and alpha
                    // are reset here because later steps may dim it and holders are reused.
                    // apgDisabled "1" hides it.
                    if (editMode) {
                        sdnViewHolder.enableSwitch.setVisibility(View.GONE);
                        sdnViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                        sdnViewHolder.deleteIcon.setOnClickListener(v -> onQrCodeClick(entry, v));
                        sdnViewHolder.deleteIcon.setEnabled(true);
                        sdnViewHolder.deleteIcon.setAlpha(1.0f);
                        if ("1".equals(entry.apgDisabled)) {
                            sdnViewHolder.deleteIcon.setVisibility(View.GONE);
                        } else {
                            sdnViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sdnViewHolder.enableSwitch.setVisibility(View.VISIBLE);
                        sdnViewHolder.deleteIcon.setVisibility(View.GONE);
                        sdnViewHolder.deleteIcon.setOnClickListener(null);
                        if ("1".equals(entry.apgDisabled)) {
                            sdnViewHolder.enableSwitch.setVisibility(View.GONE);
                        } else {
                            sdnViewHolder.enableSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                    sdnViewHolder.footerRow.setVisibility(View.VISIBLE);
                    sdnViewHolder.editArea.setVisibility(View.VISIBLE);
                    sdnViewHolder.nameText.setVisibility(View.VISIBLE);
                    isProfileOn = true;
                }
                sdnViewHolder.typeIcon.setImageResource(getTypeIconRes(entry.sdnName));
                // The last row hides its divider unless showLastDivider is set.
                if (position == items.size() - 1 && !showLastDivider) {
                    sdnViewHolder.divider.setVisibility(View.GONE);
                } else {
                    sdnViewHolder.divider.setVisibility(View.VISIBLE);
                }
                if (entry.sdnName.equalsIgnoreCase(SdnView.AI_ROUTER)) {
                    sdnViewHolder.statusRow.setOnClickListener(this::onRouterWirelessClick);
                } else {
                    sdnViewHolder.statusRow.setOnClickListener(v -> onProfileClick(entry, v));
                }
                // Recycled holders keep the icons from their previous item, so the container is
                // emptied before any icons are added.
                sdnViewHolder.iconContainer.removeAllViews();
                // A wifiBitwise of 0 gets one tinted icon and a dimmed delete icon. None of the
                // mode, schedule, on or band icons below are added for it.
                if (entry.wifiBitwise == 0) {
                    addIconView(2131232465, sdnViewHolder.iconContainer, true);
                    sdnViewHolder.deleteIcon.setEnabled(false);
                    sdnViewHolder.deleteIcon.setAlpha(0.2f);
                } else {
                    // A non-empty wifiMode decides the mode icon, and an unrecognised value adds
                    // none. Only when it is empty does the wifi11be and wifi7Onoff pair, both "1",
                    // give the same icon as "be".
                    if (!entry.wifiMode.isEmpty()) {
                        if ("bn".equalsIgnoreCase(entry.wifiMode)) {
                            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969238);
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                            desc = context.getString(2132021160);
                            contentDescription += ", " + desc;
                        } else if ("be".equalsIgnoreCase(entry.wifiMode)) {
                            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969240);
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                            desc = context.getString(2132021102);
                            contentDescription += ", " + desc;
                        } else if ("ax".equalsIgnoreCase(entry.wifiMode)) {
                            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969239);
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                            desc = context.getString(2132021100);
                            contentDescription += ", " + desc;
                        }
                    } else {
                        if ("1".equals(entry.status11be)
                                && "1".equals(entry.wifi7OnOff)) {
                            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969240);
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                            desc = context.getString(2132021102);
                            contentDescription += ", " + desc;
                        }
                    }

                    boolean timeSchedOn = false;
                    if (entry.timeSched.equals("1") && !entry.sched.isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday maps to bit
                        // 0 and Saturday to bit 6. Wednesday (4) gives 1 << 3 = 8. The shift
                        // always stays within 0..6.
                        int localWeek = 1 << ((calendar.get(Calendar.DAY_OF_WEEK) - 1) % 7);
                        // The time is packed as HHMM in one int so it compares directly with the
                        // rule fields. For example, 14:05 becomes 1405.
                        int localTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
                        Log.d("k99", " currentDay : " + localWeek);
                        Log.d("k99", " currentTime : " + localTime);
                        String[] schedList = entry.sched.split("<");
                        Log.d("k99", " rules : " + Arrays.toString(schedList));
                        // Each '<'-separated rule needs at least 12 characters and numeric fields,
                        // or parsing throws out of the bind. For example, a rule whose text after
                        // the prefix is 7F08001730 gives mask 0x7F (all seven days) and the range
                        // 0800 to 1730. The first matching rule ends the loop.
                        for (String rules : schedList) {
                            // After a two-character prefix: hex weekday mask, then start and end time as HHMM
                            String dayRange = rules.substring(2);
                            Log.d("k99", " Week : " + dayRange);
                            int week = Integer.parseInt(dayRange.substring(0, 2), 16);
                            int startTime = Integer.parseInt(dayRange.substring(2, 6));
                            int endTime = Integer.parseInt(dayRange.substring(6, 10));
                            Log.d("k99", " dayRange : " + dayRange);
                            // Both ends of the range are inclusive. A rule whose start is later
                            // than its end never matches at any time of day.
                            if ((week & localWeek) != 0 && localTime >= startTime && localTime <= endTime) {
                                Log.d("k99", " inScheduleTime");
                                timeSchedOn = true;
                                break;
                            }
                        }
                        // Outside every rule, the off icon is added and delete is dimmed.
                        // isProfileOn is cleared so the on icon below is skipped.
                        if (!timeSchedOn) {
                            addIconView(2131232480, sdnViewHolder.iconContainer, true);
                            sdnViewHolder.deleteIcon.setEnabled(false);
                            sdnViewHolder.deleteIcon.setAlpha(0.2f);
                            isProfileOn = false;
                        }
                    }

                    if (entry.timeSched.equals("2") && !entry.endTimestamp.isEmpty()){

                        // endTimestamp is in seconds, so it is scaled to milliseconds to compare
                        // with currentTimeMillis.
                        long endTimeMillis = Long.parseLong(entry.endTimestamp) * 1000;
                        long currentTimeMillis = System.currentTimeMillis();
                        long remainingTimeMillis = endTimeMillis - currentTimeMillis;
                        Log.d("k99", " endTimeMillis : " + endTimeMillis);
                        Log.d("k99", " utcDate.currentTimeMillis : " + currentTimeMillis);
                        Log.d("k99", " remainingTimeMillis : " + remainingTimeMillis);
                        long[] times;

                        if (remainingTimeMillis > 0) {
                            // The remainder is split into days, hours, minutes and seconds, each
                            // taken after removing the larger units. For example, 93,784,000 ms
                            // gives 1 day, 2 h, 3 min and 4 s.
                            long days = TimeUnit.MILLISECONDS.toDays(remainingTimeMillis);
                            long hours = TimeUnit.MILLISECONDS.toHours(remainingTimeMillis) - TimeUnit.DAYS.toHours(days);
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTimeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTimeMillis));
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTimeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTimeMillis));

                            times = new long[]{ days, hours, minutes, seconds };
                        } else {
                            times = new long[]{ 0, 0, 0, 0 };
                            addIconView(2131232480, sdnViewHolder.iconContainer, true);
                            sdnViewHolder.deleteIcon.setEnabled(false);
                            sdnViewHolder.deleteIcon.setAlpha(0.2f);
                            isProfileOn = false;
                        }

                        sdnViewHolder.countdownText.setTimes(times);
                        sdnViewHolder.countdownText.start();
                        sdnViewHolder.countdownText.setVisibility(View.VISIBLE);
                    } else {
                        sdnViewHolder.countdownText.setVisibility(View.GONE);
                    }

                    // This is added after the schedule and expiry checks, either of which may have
                    // cleared isProfileOn.
                    if (isProfileOn) {
                        addIconView(2131232479, sdnViewHolder.iconContainer, true);
                    }
                    if (entry.sdnName.equalsIgnoreCase(SdnView.SDN_MAIN)) {
                        if (entry.mlo.equals("2")){
                            resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969237);
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                            // Per-band icons for a main entry with mlo "2" are shown only when
                            // the router has more than 3 bands.
                            if (device.wlBandList.size() > 3) {
                                boolean excludeBand;
                                int[] modeMasks;
                                // The band digits of the router's bands pick the wide or narrow mask set.
                                // On Bq16 family models with an MLO backhaul, the backhaul band
                                // can switch this to the mid or alt set.
                                if ("2566".equals(TopologyUtil.getBandDigits(device.wlBandList))) {
                                    modeMasks = MLOBackhaulBandDefinition.modeMaskWide;
                                    if (SdnView.hasMloBackhaul(device) && ASProductDatabase.isBq16Family(device.modelName)) {
                                        if (device.backhaulBand != MLOBackhaulBandDefinition.highBandCodes[0]
                                                && device.backhaulBand == MLOBackhaulBandDefinition.highBandCodes[1]) {
                                            modeMasks = MLOBackhaulBandDefinition.modeMaskMid;
                                        }
                                    }
                                } else {
                                    modeMasks = MLOBackhaulBandDefinition.modeMaskNarrow;
                                    if (SdnView.hasMloBackhaul(device) && ASProductDatabase.isBq16Family(device.modelName)) {
                                        if (device.backhaulBand != MLOBackhaulBandDefinition.lowBandCodes[0]
                                                && device.backhaulBand == MLOBackhaulBandDefinition.lowBandCodes[1]) {
                                            modeMasks = MLOBackhaulBandDefinition.modeMaskAlt;
                                        }
                                    }
                                }

                                for (Object n : device.wlBandList) {
                                    String band = (String) n;
                                    int nodeBw = device.getBandBits(band);

                                    excludeBand = false;
                                    // Only exact equality with a mask excludes a node. A node
                                    // whose bits merely overlap a mask still counts.
                                    for (int mask : modeMasks) {
                                        if (nodeBw == mask) {
                                            excludeBand = true;
                                            break;
                                        }
                                    }
                                    // The remaining nodes get icons only when their bits overlap
                                    // the entry's wifiBitwise.
                                    if (!excludeBand && (nodeBw & entry.wifiBitwise) != 0) {
                                        addBandIcons(band, device.wlBandList, sdnViewHolder.iconContainer);
                                    }
                                }
                            }
                        } else {
                            for (Object n : device.wlBandList) {
                                String band = (String) n;
                                int nodeBw = device.getBandBits(band);
                                if ((nodeBw & entry.wifiBitwise) != 0) {
                                    addBandIcons(band, device.wlBandList, sdnViewHolder.iconContainer);
                                }
                            }
                        }
                    } else {
                        if (entry.mlo.equals("2")) {
                            // A non-main entry with mlo "2" shows this single icon instead of
                            // per-band icons.
                            resID = 2131232634;
                            addIconView(resID, sdnViewHolder.iconContainer, false);
                        } else {
                            // The bits form three icon groups: 0x1, then any of 0x2/0x4/0x8, then
                            // any of 0x10/0x20/0x40. They reuse the 2g1, 5g1 and 6g1 icons from
                            // addBandIcons. For example, 0x16 adds the second and third icons once
                            // each.
                            if ((entry.wifiBitwise & 1) != 0) {
                                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969230);
                                addIconView(resID, sdnViewHolder.iconContainer, false);
                                contentDescription += ", " + context.getString(2132021109);
                            }
                            if ((entry.wifiBitwise & 2) != 0 || (entry.wifiBitwise & 4) != 0 || (entry.wifiBitwise & 8) != 0) {
                                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969231);
                                addIconView(resID, sdnViewHolder.iconContainer, false);
                                contentDescription += ", " + context.getString(2132021117);
                            }
                            if ((entry.wifiBitwise & 0x10) != 0 || (entry.wifiBitwise & 0x20) != 0 || (entry.wifiBitwise & 0x40) != 0) {
                                resID = Utils.getThemeResID((FragmentActivity) context, currentThemeID, 2130969234);
                                addIconView(resID, sdnViewHolder.iconContainer, false);
                                contentDescription += ", " + context.getString(2132021126);
                            }
                        }
                    }
                }
            }
            // Rows with apgDisabled "1" are drawn at half opacity, and others are reset to full
            // because holders are reused.
            if ("1".equals(entry.apgDisabled)) {
                holder.itemView.setAlpha(0.5f);
            } else {
                holder.itemView.setAlpha(1.0f);
            }
            // The whole row is announced as one description. statusRow itself is not reported to
            // accessibility services.
            holder.itemView.setContentDescription(contentDescription);
            holder.itemView.setScreenReaderFocusable(true);
            sdnViewHolder.statusRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Types 1 and 2 share the header layout. onBindViewHolder picks the title and action from
        // itemType.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(2131559231, parent, false);
            holder = new SdnHeaderHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(2131559231, parent, false);
            holder = new SdnHeaderHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(2131559230, parent, false);
            holder = new SdnViewHolder(view);
        }
        return holder;
    }

    /**
     * Unlike getTypeIconRes, this needs a non-null type. The router, main and G_AC5G entries have
     * no label, and an unmatched type is shown as its raw name.
     */
    public String getTypeLabel(String type) {
        if (type.equalsIgnoreCase(SdnView.AI_ROUTER)) {
            return "";
        } else if (type.equalsIgnoreCase(SdnView.G_BASIC)) {
            return context.getString(2132020485);
        } else if (type.equalsIgnoreCase(SdnView.SDN_MAIN)) {
            return "";
        } else if (type.equalsIgnoreCase(SdnView.G_AC5G)) {
            return "";
        } else if (type.equalsIgnoreCase(SdnView.SDN_GUEST_BASIC)) {
            return context.getString(2132020472);
        } else if (type.equalsIgnoreCase(SdnView.SDN_SMART_HOME)) {
            return context.getString(2132020484);
        } else if (type.equalsIgnoreCase(SdnView.SDN_LAN)) {
            return context.getString(2132020482);
        } else if (type.equalsIgnoreCase(SdnView.SDN_IOT)) {
            return context.getString(2132020480);
        } else if (type.equalsIgnoreCase(SdnView.SDN_PERSONAL)) {
            return context.getString(2132020514);
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAME)) {
            return context.getString(2132020511);
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAMING)) {
            return context.getString(2132020479);
        } else if (type.equalsIgnoreCase(SdnView.SDN_QTN)) {
            return context.getString(2132020470);
        } else if (type.equalsIgnoreCase(SdnView.SDN_MLO_BACKHAUL_FORCE_WIFI6)) {
            return context.getString(2132020488);
        } else if (type.equalsIgnoreCase(SdnView.SDN_GAMING_MLO)) {
            return context.getString(2132020475);
        } else return type;
    }
}
