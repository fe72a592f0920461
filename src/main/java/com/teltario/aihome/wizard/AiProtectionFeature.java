/*
 * Connects a protection settings screen's toggle switches to the current device's state and sends
 * each toggle to the device as a JSON settings commit. bindView must run first: it creates the
 * view lists, reads the device flags, decides which feature rows are shown and registers one
 * shared click listener on every switch and link view. A click turns into JSON key/value pairs in
 * commitSettings, and showBusy locks all switches until updateUI, polled through the engine
 * callback, sees the commit finish and calls hideBusy. The same callback also fills the signature
 * text and, after restartEngine, re-reads the switch states through refreshSwitches. release drops
 * the view and context references once the screen is gone.
 */
package com.teltario.aihome.wizard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.R;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AiProtectionFeature {
    private Context context;
    /**
     * Every switch that bindView registered, with the main switch first. showBusy and hideBusy
     * lock and unlock all of them, setProtectionKey scans them, and applyCommitResult checks or
     * unchecks them all at once.
     */
    private List switches;
    private SwitchCompat mainSwitch;
    /**
     * Set to true when a switch click gets past the consent check, or when the consent dialog
     * reports result 1. Callers read it through isApplied.
     */
    private boolean applied = false;
    private DualWanModeCheck dualWanCheck;
    /**
     * Passed in through bindView. Without it, the count and arrow views of the mals, vp and cc
     * rows stay hidden and never become links.
     */
    private boolean dpiEnabled = false;
    /**
     * True from showBusy until hideBusy. While it is set, the click listener ignores every click.
     */
    private boolean busy = false;
    /**
     * Handle returned by commitSettings. updateUI consumes it once its state reaches 2 and then
     * sets it back to null.
     */
    private ASCommit settingsCommit;
    /**
     * Handle from restartEngine. When it succeeds, updateUI calls refreshSwitches.
     */
    private ASCommit restartCommit;
    private AiProtectionFeatureCallback callback;
    private SwitchCompat malsSwitch;
    private SwitchCompat vpSwitch;
    private SwitchCompat ccSwitch;

    /**
     * Holds all five views of a row: text, switch, divider, count and arrow. They are hidden
     * together when the device lacks the feature.
     */
    private List malsViews;
    private List vpViews;
    private List ccViews;

    /**
     * Assigned only when the row's link views were set up. It therefore acts as the guard in the
     * matching set*ViewsVisible method and as the visibility check for link clicks.
     */
    private TextView malsCountView;
    private TextView vpCountView;
    private TextView ccCountView;

    /**
     * Holds the arrow and count views. Each list is created only in the same branch that assigns
     * its count view, so it is non-null exactly when that view is.
     */
    private List malsCountViews;
    private List vpCountViews;
    private List ccCountViews;

    private ProgressBar progressBar;
    private TextView signatureView;
    /**
     * Cached from hasDpiSupport in bindView. Decides which commit method the vp switch uses.
     */
    private boolean dpiSupported = false;

    private SwitchCompat arkMalsSwitch;
    /**
     * Created only when the layout contains the ark mals group. It holds the arrow only when the
     * link page exists, so it may be null or empty.
     */
    private List arkMalsViews;

    private SwitchCompat adBlockSwitch;
    private SwitchCompat trackerSwitch;
    private SwitchCompat idsSwitch;
    private List adBlockViews;
    private List trackerViews;
    private List idsViews;

    /**
     * onCommitStart fires before each settings commit. onDone fires after updateUI consumes a
     * settings commit, or after the consent dialog returns success.
     */
    public interface AiProtectionFeatureCallback {
        void onDone();
        void onCommitStart();
    }
    
    /**
     * One listener serves both the switches and the tagged text/count/arrow link views. Switch
     * clicks send settings; any other view is handled as a navigation link chosen by its tag.
     */
    private final View.OnClickListener switchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Switches are also disabled while busy; this check additionally stops link views from
            // opening pages during a commit.
            if(busy)
                return;

            if (view instanceof SwitchCompat) {
                SwitchCompat s = (SwitchCompat) view;
                // For a compound button the click listener runs after the toggle, so isChecked
                // already holds the state the user asked for.
                boolean checked = s.isChecked();
                // Turning a switch on while consent is still needed opens the dialog and commits
                // nothing. The switch stays checked until applyCommitResult checks or unchecks
                // every switch based on the dialog's result.
                if(checked && EulaUtil.isPpConsentNeeded(AiHomeEngine.getInstance().currentDevice)) {
                    showEulaDialog();
                    return;
                }

                applied = true;
                // If the dual-WAN check refuses, the switch is turned back off and nothing is
                // committed, though applied has already been set to true.
                if (checked && !dualWanCheck.checkAllowed(context, context.getString(R.string.dual_wan_error_message))) {
                    s.setChecked(false);
                    return;
                }

                // The main switch writes every protection key at once, then shows or hides the
                // link views of the mals, vp and cc rows.
                if (view == mainSwitch) {
                    setAllProtection(checked);
                    setMalsViewsVisible(checked);
                    setVpViewsVisible(checked);
                    setCcViewsVisible(checked);
                } else if (view == malsSwitch) {
                    setProtectionKey("wrs_mals_enable", checked);
                    setMalsViewsVisible(checked);
                } else if (view == vpSwitch) {
                    // On devices with DPI support, the vp switch also forces the mals and cc keys
                    // to 0 in the same commit; otherwise it changes only its own key and may
                    // update the main switch.
                    if (isDpiSupported()) {
                        setProtectionWhileArkSupported("wrs_vp_enable", checked);
                    } else {
                        setProtectionKey("wrs_vp_enable", checked);
                    }
                    setVpViewsVisible(checked);
                } else if (view == ccSwitch) {
                    setProtectionKey("wrs_cc_enable", checked);
                    setCcViewsVisible(checked);
                }
                else if (view == arkMalsSwitch) {
                    // The ark switches send only their own key and never change the main switch or
                    // wrs_protect_enable.
                    setArkEngineProtection("ark_mals_enable", checked);
                    setArkMalsViewsVisible(checked);
                } else if (view == adBlockSwitch) {
                    setArkEngineProtection("ark_adblock_enable", checked);
                    setAdBlockViewsVisible(checked);
                } else if (view == trackerSwitch) {
                    setArkEngineProtection("ark_tracker_enable", checked);
                    setTrackerViewsVisible(checked);
                } else if (view == idsSwitch) {
                    setArkEngineProtection("ark_ids_enable", checked);
                    setIdsViewsVisible(checked);
                }
            } else {
                // Links
                String tag = (String) view.getTag();
                if (tag == null)
                    return;
                int fragId;
                switch (tag) {
                    case "AiProtection_DPI_MALS":
                        // The count view's visibility follows its switch, so a link opens only
                        // while that feature's switch is on.
                        if (malsCountView.getVisibility() != View.VISIBLE) {
                            // return as the Mals end point not visible
                            return;
                        }
                        fragId = 1018;
                        break;
                    case "awv_dpi_mals_support":
                        if (malsCountView.getVisibility() != View.VISIBLE) {
                            // return as the Mals end point not visible
                            return;
                        }
                        fragId = 1001;
                        break;
                    case "AiProtection_DPI_VP":
                        if (vpCountView.getVisibility() != View.VISIBLE) {
                            // return as the VP end point not visible
                            return;
                        }
                        fragId = 1019;
                        break;
                    case "awv_dpi_vp_support":
                        if (vpCountView.getVisibility() != View.VISIBLE) {
                            // return as the VP end point not visible
                            return;
                        }
                        fragId = 1002;
                        break;
                    case "AiProtection_DPI_CC":
                        if (ccCountView.getVisibility() != View.VISIBLE) {
                            // return as the CC end point not visible
                            return;
                        }
                        fragId = 1020;
                        break;
                    case "awv_dpi_cc_support":
                        if (ccCountView.getVisibility() != View.VISIBLE) {
                            // return as the CC end point not visible
                            return;
                        }
                        fragId = 1003;
                        break;
                    default:
                        return;
                }
                // Navigation needs a FragmentActivity. It replaces the main container and pushes
                // the tag onto the back stack, so Back returns to this screen.
                if (context instanceof FragmentActivity) {
                    FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                    Fragment f = ASWebViewFragment.newInstance(fragId, tag);
                    ft.replace(R.id.main_fragment_container_layout, f, "ASWebViewFragment");
                    ft.addToBackStack(tag);
                    ft.commit();
                }
            }
        }
    };

    /**
     * Only stores the context and creates the dual-WAN checker; no view work is done until
     * bindView.
     */
    public AiProtectionFeature(Context ctx) {
        context = ctx;
        dualWanCheck = new DualWanModeCheck();
    }

    /**
     * Removes any dialog already showing under the same tag within the same transaction, so only
     * one consent dialog exists. The dialog's result is routed to applyCommitResult.
     */
    private void showEulaDialog() {
        if(context instanceof FragmentActivity) {
            FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
            Fragment oldFragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");
            if(oldFragment != null) {
                ft.remove(oldFragment);
            }

            ft.addToBackStack(null);

            AiProtectionEULADialog dialog = AiProtectionEULADialog.newInstance(1);
            dialog.setCallback(this::applyCommitResult);
            dialog.show(ft, "aiprotection_eula_fragment_tag");
        }
    }

    /**
     * Requires arkVersion of at least 3 and a non-zero ids support value. For example, arkVersion
     * 2 with arkIdsSupport 1 gives false. A true result hides the vp row and enables the ids row.
     */
    public static boolean hasArkSupport(ASDevice d) {
        return d.arkVersion >= 3 && d.arkIdsSupport > 0;
    }

    /**
     * True when arkVersion is above zero and at least one of the four ark support values is
     * non-zero. For example, arkVersion 1 with only arkAdblockSupport 1 gives true.
     */
    public static boolean hasDpiSupport(ASDevice d) {
        return d.arkVersion > 0 && (d.arkMalsSupport > 0 || d.arkAdblockSupport > 0 || d.arkTrackerSupport > 0 || d.arkIdsSupport > 0);
    }

    /**
     * Available only when aiProtectionBlockFlag is 0, the model name contains none of the three
     * listed model strings, and either ark or wrs support holds. For example, bwdpiSupported true
     * with mals, vp and cc all unsupported and no ark support gives false.
     */
    public static boolean isAiProtectionAvailable(ASDevice d) {
        String model = d.modelName;
        boolean isDslModel = model.contains("DSL-AC52U") || model.contains("DSL-AC55U") || model.contains("DSL-AC56U");
        boolean arkSupported = hasDpiSupport(d);
        boolean wrsSupported = d.bwdpiSupported && (d.malsSupported || d.vpSupported || d.ccSupported);
        return d.aiProtectionBlockFlag == 0 && !isDslModel && (arkSupported || wrsSupported);
    }

    /**
     * All five row views go into malsViews whatever the device supports, so the else branch can
     * hide the whole row at once.
     */
    private void initMals(View v) {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        TextView mlasCards = v.findViewById(R.id.ai_protection_mals_text_view);
        SwitchCompat mlasSwitch = v.findViewById(R.id.ai_protection_mals_switch);
        View mlasDivider = v.findViewById(R.id.ai_protection_mals_divider);
        malsViews.add(mlasCards);
        malsViews.add(mlasSwitch);
        malsViews.add(mlasDivider);
        TextView malsCount = v.findViewById(R.id.ai_protection_mals_count_text);
        ImageView malsArrow = v.findViewById(R.id.ai_protection_mals_arrow);
        malsViews.add(malsCount);
        malsViews.add(malsArrow);
        if (dev.bwdpiSupported && dev.malsSupported) {
            // The switch shows on only when both the overall protection flag and the mals flag are
            // set. refreshSwitches uses the same rule.
            boolean lic = dev.aiProtectionEnabled;
            boolean tps = dev.malsEnabled;
            boolean supported = lic && tps;
            malsSwitch = mlasSwitch;
            malsSwitch.setChecked(supported);
            malsSwitch.setOnClickListener(switchClickListener);
            switches.add(malsSwitch);

            // showDpi picks the tag "AiProtection_DPI_MALS", which the listener maps to page 1018;
            // otherwise "awv_dpi_mals_support" maps to page 1001. Either one is enough to turn the
            // count and arrow into links.
            boolean allowProtection = dev.malsPageSupported || RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionMals);
            boolean showDpi = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionDpiMals);
            // count and arrow are shown only when DPI is enabled and a detail page is available
            if (dpiEnabled && (showDpi || allowProtection)) {
                malsCountView = malsCount;
                malsCount.setText(String.valueOf(dev.malsBlockedCount));
                malsCountViews = new ArrayList();
                mlasCards.setTag(showDpi ? "AiProtection_DPI_MALS" : "awv_dpi_mals_support");
                mlasCards.setOnClickListener(switchClickListener);
                malsArrow.setTag(showDpi ? "AiProtection_DPI_MALS" : "awv_dpi_mals_support");
                malsArrow.setOnClickListener(switchClickListener);
                malsCount.setTag(showDpi ? "AiProtection_DPI_MALS" : "awv_dpi_mals_support");
                malsCount.setOnClickListener(switchClickListener);

                malsCountViews.add(malsArrow);
                malsCountViews.add(malsCount);
                // Shows the count and arrow only while the switch is on.
                setMalsViewsVisible(supported);
            } else {
                malsCount.setVisibility(View.GONE);
                malsArrow.setVisibility(View.GONE);
            }
        } else {
            // The device lacks mals, so every view in the row is hidden and malsSwitch stays null.
            for (Iterator iterator = malsViews.iterator(); iterator.hasNext();) {
                View v1 = (View) iterator.next();
                v1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns early when the layout has no ark mals group, leaving arkMalsViews and arkMalsSwitch
     * null. Later callers check for null before using them.
     */
    private void initArkMals(View v) {
        // for mals on/off
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        Group arkMalsGrp = v.findViewById(R.id.ark_malsSettings);
        if (arkMalsGrp == null) return;

        arkMalsViews = new ArrayList();
        if (dev.arkVersion != 0 && dev.arkMalsSupport != 0) {
            boolean supported = dev.arkMalsEnabled;
            arkMalsSwitch = v.findViewById(R.id.ark_mals_toggle);
            arkMalsSwitch.setChecked(supported);
            arkMalsSwitch.setOnClickListener(switchClickListener);

            boolean showMals = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionArkMals);
            // When no detail page exists, arkMalsViews stays empty and the anchor gets no click
            // listener.
            if (showMals) {
                ImageView arkMalsArrow = v.findViewById(R.id.ark_mals_arrow);
                arkMalsViews.add(arkMalsArrow);
                // The anchor opens the detail page only while the switch is checked; see
                // openArkMalsInfo.
                v.findViewById(R.id.ark_mals_anchor).setOnClickListener((view) -> {
                    openArkMalsInfo(view);
                });
                setArkMalsViewsVisible(supported);
            }
            switches.add(arkMalsSwitch);
        } else {
            arkMalsGrp.setVisibility(View.GONE);
        }
    }

    /**
     * Works like initArkMals. The row is hidden when arkVersion or arkTrackerSupport is 0, and in
     * that case trackerSwitch stays null and is not registered.
     */
    private void initTracker(View v) {
        // for tracker on/off
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        Group trackerGrp = v.findViewById(R.id.ark_trackerSettings);
        if (trackerGrp == null) return;

        trackerViews = new ArrayList();
        if (dev.arkVersion == 0 || dev.arkTrackerSupport == 0) {
            trackerGrp.setVisibility(View.GONE);
        } else {
            boolean supported = dev.arkTrackerEnabled;
            trackerSwitch = v.findViewById(R.id.ark_tracker_toggle);
            trackerSwitch.setChecked(supported);
            trackerSwitch.setOnClickListener(switchClickListener);
            switches.add(trackerSwitch);
            boolean showTracker = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionArkTracker);
            if (showTracker) {
                ImageView trackerArrow = v.findViewById(R.id.ark_tracker_arrow);
                trackerViews.add(trackerArrow);
                v.findViewById(R.id.ark_tracker_anchor).setOnClickListener((view) -> {
                    openTrackerInfo(view);
                });
                setTrackerViewsVisible(supported);
            }
        }
    }

    /**
     * Works like initArkMals. The row is hidden when arkVersion or arkAdblockSupport is 0, and in
     * that case adBlockSwitch stays null.
     */
    private void initAdBlock(View v) {
        // for adblock on/off
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        Group adBlockGrp = v.findViewById(R.id.ark_adblockSettings);
        if (adBlockGrp == null) return;

        adBlockViews = new ArrayList();
        if (dev.arkVersion == 0 || dev.arkAdblockSupport == 0) {
            adBlockGrp.setVisibility(View.GONE);
        } else {
            boolean supported = dev.arkAdblockEnabled;
            adBlockSwitch = v.findViewById(R.id.ark_adblock_toggle);
            adBlockSwitch.setChecked(supported);
            adBlockSwitch.setOnClickListener(switchClickListener);
            switches.add(adBlockSwitch);

            boolean showAdBlock = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionArkAdblock);
            if (showAdBlock) {
                ImageView adBlockArrow = v.findViewById(R.id.ark_adblock_arrow);
                adBlockViews.add(adBlockArrow);
                v.findViewById(R.id.ark_adblock_anchor).setOnClickListener((view) -> {
                    openAdBlockInfo(view);
                });
                setAdBlockViewsVisible(supported);
            }
        }
    }

    private void initIds(View v) {
        // for ids on/off
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        Group idsGrp = v.findViewById(R.id.ark_idsSettings);
        if (idsGrp == null) return;

        idsViews = new ArrayList();
        // Stricter than the other ark rows: hasArkSupport also requires arkVersion 3 or higher.
        if (!hasArkSupport(dev)) {
            idsGrp.setVisibility(View.GONE);
        } else {
            boolean supported = dev.arkIdsEnabled;
            idsSwitch = v.findViewById(R.id.ark_ids_toggle);
            idsSwitch.setChecked(supported);
            idsSwitch.setOnClickListener(switchClickListener);
            switches.add(idsSwitch);
            boolean showIds = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionArkIds);
            if (showIds) {
                ImageView idsArrow = v.findViewById(R.id.ark_ids_arrow);
                idsViews.add(idsArrow);
                v.findViewById(R.id.ark_ids_anchor).setOnClickListener((view) -> {
                    openIdsInfo(view);
                });
                setIdsViewsVisible(supported);
            }
        }
    }
    /**
     * Works like initMals. The vp row is used only when the device has no full ark support;
     * otherwise it is hidden even if vpSupported is true.
     */
    private void initVp(View v) {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        TextView vpCards = v.findViewById(R.id.ai_protection_dpi_vp_text_view);
        SwitchCompat vpSwitchLocal = v.findViewById(R.id.ai_protection_dpi_vp_switch);
        View vpDivider = v.findViewById(R.id.ai_protection_vp_divider);
        vpViews.add(vpCards);
        vpViews.add(vpSwitchLocal);
        vpViews.add(vpDivider);
        TextView vpCount = v.findViewById(R.id.ai_protection_vp_count_text);
        ImageView vpArrow = v.findViewById(R.id.ai_protection_vp_arrow);
        vpViews.add(vpCount);
        vpViews.add(vpArrow);
        if (dev.bwdpiSupported && dev.vpSupported  && !hasArkSupport(dev)) {
            boolean lic = dev.aiProtectionEnabled;
            boolean cps = dev.vpEnabled;
            boolean supported = lic && cps;
            vpSwitch = vpSwitchLocal;
            vpSwitch.setChecked(supported);
            vpSwitch.setOnClickListener(switchClickListener);
            switches.add(vpSwitch);

            boolean allowProtection = dev.vpPageSupported || RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionVp);
            boolean showVp = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionDpiVp);
            // count and arrow are shown only when DPI is enabled and a detail page is available
            if (dpiEnabled && (showVp || allowProtection)) {
                vpCountView = vpCount;
                // Reads the same current device as dev, so this equals dev.vpBlockedCount.
                vpCount.setText(String.valueOf(AiHomeEngine.getInstance().currentDevice.vpBlockedCount));
                vpCountViews = new ArrayList();

                vpCards.setTag(showVp ? "AiProtection_DPI_VP" : "awv_dpi_vp_support");
                vpCards.setOnClickListener(switchClickListener);
                vpArrow.setTag(showVp ? "AiProtection_DPI_VP" : "awv_dpi_vp_support");
                vpArrow.setOnClickListener(switchClickListener);
                vpCount.setTag(showVp ? "AiProtection_DPI_VP" : "awv_dpi_vp_support");
                vpCount.setOnClickListener(switchClickListener);

                vpCountViews.add(vpArrow);
                vpCountViews.add(vpCount);
                setVpViewsVisible(supported);
            } else {
                vpCount.setVisibility(View.GONE);
                vpArrow.setVisibility(View.GONE);
            }
        } else {
            for (Iterator iterator1 = vpViews.iterator(); iterator1.hasNext();) {
                View v2 = (View) iterator1.next();
                v2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like initMals for the cc feature. The switch is on only when both aiProtectionEnabled
     * and ccEnabled are set.
     */
    private void initCc(View v) {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        TextView ccCards = v.findViewById(R.id.ai_protection_dpi_cc_text_view);
        SwitchCompat ccSwitchLocal = v.findViewById(R.id.ai_protection_dpi_cc_switch);
        View ccDivider = v.findViewById(R.id.ai_protection_dpi_cc_divider);
        ccViews.add(ccCards);
        ccViews.add(ccSwitchLocal);
        ccViews.add(ccDivider);
        TextView ccCount = v.findViewById(R.id.ai_protection_dpi_cc_count_text);
        ImageView ccArrow = v.findViewById(R.id.ai_protection_dpi_cc_arrow);
        ccViews.add(ccCount);
        ccViews.add(ccArrow);
        if (dev.bwdpiSupported && dev.ccSupported) {
            boolean lic = dev.aiProtectionEnabled;
            boolean ccs = dev.ccEnabled;
            boolean supported = lic && ccs;
            ccSwitch = ccSwitchLocal;
            ccSwitch.setChecked(supported);
            ccSwitch.setOnClickListener(switchClickListener);
            switches.add(ccSwitch);

            boolean allowProtection = dev.ccPageSupported || RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionCc);
            boolean showCc = RwdMappingTableGetter.getInstance().hasRwd(RwdMappingTableGetter.aiProtectionDpiCc);
            // count and arrow are shown only when DPI is enabled and a detail page is available
            if (dpiEnabled && (showCc || allowProtection)) {
                ccCountView = ccCount;
                ccCount.setText(String.valueOf(dev.ccBlockedCount));
                ccCountViews = new ArrayList();
                ccCards.setTag(showCc ? "AiProtection_DPI_CC" : "awv_dpi_cc_support");
                ccCards.setOnClickListener(switchClickListener);
                ccArrow.setTag(showCc ? "AiProtection_DPI_CC" : "awv_dpi_cc_support");
                ccArrow.setOnClickListener(switchClickListener);
                ccCount.setTag(showCc ? "AiProtection_DPI_CC" : "awv_dpi_cc_support");
                ccCount.setOnClickListener(switchClickListener);

                ccCountViews.add(ccArrow);
                ccCountViews.add(ccCount);
                setCcViewsVisible(supported);
            } else {
                ccCount.setVisibility(View.GONE);
                ccArrow.setVisibility(View.GONE);
            }

        } else {
            for (Iterator iterator2 = ccViews.iterator(); iterator2.hasNext();) {
                View v3 = (View) iterator2.next();
                v3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens page 1015 only while the ark mals switch is on. The click comes from the anchor view
     * registered in initArkMals.
     */
    private void openArkMalsInfo(View view) {
        if (arkMalsSwitch.isChecked()) {
            if (context instanceof FragmentActivity) {
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                Fragment f = ASWebViewFragment.newInstance(1015, "AiProtection_ARK_MALS");
                ft.replace(R.id.main_fragment_container_layout, f, "ASWebViewFragment");
                ft.addToBackStack("AiProtection_ARK_MALS");
                ft.commit();
            }
        }
    }

    /**
     * Opens page 1017 only while the tracker switch is on.
     */
    private void openTrackerInfo(View view) {
        if (trackerSwitch.isChecked()) {
            if (context instanceof FragmentActivity) {
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                Fragment f = ASWebViewFragment.newInstance(1017, "RWD_AIPROTECTION_ARK_TRACKER");
                ft.replace(R.id.main_fragment_container_layout, f, "ASWebViewFragment");
                ft.addToBackStack("RWD_AIPROTECTION_ARK_TRACKER");
                ft.commit();
            }
        }
    }

    /**
     * Opens page 1016 only while the ad block switch is on.
     */
    private void openAdBlockInfo(View view) {
        if (adBlockSwitch.isChecked()) {
            if (context instanceof FragmentActivity) {
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                Fragment f = ASWebViewFragment.newInstance(1016, "AiProtection_ARK_ADBLOCK");
                ft.replace(R.id.main_fragment_container_layout, f, "ASWebViewFragment");
                ft.addToBackStack("AiProtection_ARK_ADBLOCK");
                ft.commit();
            }
        }
    }

    /**
     * Opens page 1022 only while the ids switch is on.
     */
    private void openIdsInfo(View view) {
        if (idsSwitch.isChecked()) {
            if (context instanceof FragmentActivity) {
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                Fragment f = ASWebViewFragment.newInstance(1022, "AiProtection_ARK_IDS");
                ft.replace(R.id.main_fragment_container_layout, f, "ASWebViewFragment");
                ft.addToBackStack("AiProtection_ARK_IDS");
                ft.commit();
            }
        }
    }

    /**
     * The list is null when the layout had no group, so null means there is nothing to show or
     * hide.
     */
    private void setArkMalsViewsVisible(boolean visible) {
        if (arkMalsViews != null) {
              for (Iterator iterator = arkMalsViews.iterator(); iterator.hasNext();) {
                  View v = (View) iterator.next();
                  v.setVisibility(visible ? View.VISIBLE : View.GONE);
              }
        }
    }

    private void setAdBlockViewsVisible(boolean visible) {
        if (adBlockViews != null) {
            for (Iterator iterator = adBlockViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setTrackerViewsVisible(boolean visible) {
        if (trackerViews != null) {
            for (Iterator iterator = trackerViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setIdsViewsVisible(boolean visible) {
        if (idsViews != null) {
            for (Iterator iterator = idsViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Checks malsCountView, not the list, because both are assigned together in initMals. It does
     * nothing when the link views were never set up.
     */
    private void setMalsViewsVisible(boolean visible) {
        if (malsCountView != null) {
            for(Iterator iterator = malsCountViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
    }

    private void setCcViewsVisible(boolean visible) {
        if (ccCountView != null) {
            for(Iterator iterator = ccCountViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
    }
    private void setVpViewsVisible(boolean visible) {
        if (vpCountView != null) {
            for(Iterator iterator = vpCountViews.iterator(); iterator.hasNext();) {
                View v = (View) iterator.next();
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
    }
    /**
     * Sends the feature key together with the overall protection flag. When a feature is turned
     * off and no other registered switch (main excluded) is still checked, the main switch also
     * turns off. Example: only main and mals registered; turning mals off gives
     * {wrs_protect_enable:"0", wrs_mals_enable:"0"}. The clicked switch is already unchecked, so
     * it does not count as still on. Ark switches do count.
     */
    private void setProtectionKey(String key, boolean enabled) {
        Log.i("AiHome", "AiProtectionFeature - setAiProtection key = " + key + ", enabled = " + enabled);
        JSONObject setting;
        setting = new JSONObject();
        try {
            showBusy();
            if(!enabled) {
                boolean needTurnOffMain = true;

                for(Iterator iterator = switches.iterator(); iterator.hasNext();) {
                    SwitchCompat s = (SwitchCompat)iterator.next();
                    if(s == mainSwitch)
                        continue;
                    if(s.isChecked()) {
                        needTurnOffMain = false;
                        break;
                    }
                }

                if(needTurnOffMain) {
                    mainSwitch.setChecked(false);
                    setting.put("wrs_protect_enable", "0");
                }
            } else {
                // Turning any feature on always sets wrs_protect_enable to "1" and checks the main
                // switch.
                setting.put("wrs_protect_enable", "1");
                if(!mainSwitch.isChecked())
                    mainSwitch.setChecked(true);
            }
            setting.put(key, enabled ? "1" : "0");
            commitSettings(setting);
        } catch (JSONException e) {
            Log.d("AiHome", "SecurityAiProtectionDialog setAiProtection with key exception.", e);
        }
    }

    /**
     * Always called with the vp key. Example: enabled true gives {wrs_protect_enable:"1",
     * wrs_mals_enable:"0", wrs_cc_enable:"0", wrs_vp_enable:"1"}. The key goes in last, so it
     * would override either zeroed key if it matched one.
     */
    private void setProtectionWhileArkSupported(String key, boolean enabled) {
        Log.i("AiHome", "AiProtectionFeature - setAiProtectionWhileArkSupported key = " + key + ", enabled = " + enabled);
        JSONObject setting = new JSONObject();
        try {
            showBusy();
            setting.put("wrs_protect_enable", enabled ? "1" : "0");
            setting.put("wrs_mals_enable", "0");
            setting.put("wrs_cc_enable", "0");
            setting.put(key, enabled ? "1" : "0");
            commitSettings(setting);
        } catch (JSONException e) {
            Log.d("AiHome", "AiProtectionFeature: setArkEngineAiProtection with key exception.", e);
        }
    }

    /**
     * Sends only the single ark key; the main switch and the other keys stay unchanged.
     */
    private void setArkEngineProtection(String key, boolean enabled) {
        Log.i("AiHome", "AiProtectionFeature - setArkEngineAiProtection key = " + key + ", enabled = " + enabled);
        JSONObject setting = new JSONObject();
        try {
            showBusy();
            setting.put(key, enabled ? "1" : "0");
            commitSettings(setting);
        } catch (JSONException e) {
            Log.d("AiHome", "AiProtectionFeature: setArkEngineAiProtection with key exception.", e);
        }
    }

    /**
     * Checks or unchecks every registered switch except main, then sends all eight keys with the
     * same value, including keys for features the device does not support.
     */
    private void setAllProtection(boolean enabled) {
        JSONObject setting;
        setting = new JSONObject();
        try {
            showBusy();

            Iterator iterator = switches.iterator();
            // The do/while with break and continue steps through the list once, like a plain for
            // loop.
            do {
                if(!iterator.hasNext())
                    break;
                SwitchCompat s = (SwitchCompat)iterator.next();
                if(s == mainSwitch)
                    continue;
                s.setChecked(enabled);
            } while(true);

            setting.put("wrs_protect_enable", enabled ? "1" : "0");
            setting.put("wrs_mals_enable", enabled ? "1" : "0");
            setting.put("wrs_vp_enable", enabled ? "1" : "0");
            setting.put("wrs_cc_enable", enabled ? "1" : "0");
            setting.put("ark_mals_enable", enabled ? "1" : "0");
            setting.put("ark_adblock_enable", enabled ? "1" : "0");
            setting.put("ark_tracker_enable", enabled ? "1" : "0");
            setting.put("ark_ids_enable", enabled ? "1" : "0");
            commitSettings(setting);
        } catch (JSONException e) {
            Log.d("AiHome", "SecurityAiProtectionDialog setAiProtection exception.", e);
        }
    }

    /**
     * onCommitStart fires before the device is touched. The new handle replaces any earlier one;
     * busy blocks further clicks until updateUI clears it.
     */
    private void commitSettings(JSONObject setting) {
        if(callback != null)
            callback.onCommitStart();

        AiHomeEngine.getInstance().currentDevice.setBwdpiSettings(setting);
        settingsCommit = AiHomeEngine.getInstance().currentDevice.commitBwdpiSettings(null);
    }

    /**
     * The host must register this callback with the engine. Without it updateUI never runs, the
     * busy state never clears and the signature is never shown.
     */
    public AiHomeEngine.Callback getEngineCallback() {
        return engineCallback;
    }

    /**
     * Each updateUI call runs three independent checks. Each commit is handled once by moving its
     * state from 2 to 3, so later polls skip it.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timeStamp) {
            if(settingsCommit != null && settingsCommit.state == 2) {
                settingsCommit.state = 3;
                // The busy state is cleared whatever the result. Only result 1 also removes any
                // pending ips report notification.
                hideBusy();

                if(settingsCommit.result != 1) {
                    Log.d("AiHome", "SecurityAiProtectionDialog restart service failed");
                } else {
                    if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.aiProtectionIpsReport)) {
                        AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.aiProtectionIpsReport);
                    }
                }

                // onDone fires on failure too, so the host cannot tell success from failure
                // through this call.
                if(callback != null)
                    callback.onDone();

                settingsCommit = null;
            }

            // The status commit is looked up in the device's commit map on every poll and is never
            // set to null here; the state change to 3 is what stops repeat handling. signatureView
            // is assigned at the end of bindView, which must have run first.
            ASCommit commit = (ASCommit) AiHomeEngine.getInstance().currentDevice.commitMap.get(ASDevice.Action.GetBWDPIStatus);
            if(commit != null && commit.state == 2) {
                commit.state = 3;
                if (commit.result == 1) {
                    ASDevice dev = AiHomeEngine.getInstance().currentDevice;
                    // An empty signature version hides the signature line completely.
                    if (!dev.bwdpiSignatureVersion.isEmpty()) {
                        signatureView.setVisibility(View.VISIBLE);
                        // version
                        String signature = context.getString(R.string.ai_protection_signature) + " " + dev.bwdpiSignatureVersion;
                        // The timestamp is in epoch seconds and is multiplied by 1000 for
                        // Calendar: for example "60" becomes 60000 ms. The date is formatted in
                        // the default locale and time zone. An empty value or "0" skips the time
                        // line.
                        if (!dev.bwdpiSignatureTimestamp.isEmpty() && !dev.bwdpiSignatureTimestamp.equals("0")) {
                            // epoch seconds
                            try {
                                signature = signature + "\n";
                                long ts = Long.parseLong(dev.bwdpiSignatureTimestamp);
                                java.util.Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(ts * 1000L);
                                String dateTimeTsString = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(c.getTime());
                                String dateTs = context.getString(R.string.ai_protection_siganture_time) + ": " + dateTimeTsString;
                                signature = signature + dateTs;
                            } catch (NumberFormatException e) {
                                ASLog.debug("AiHome", "mBwdpiSignatureTimestamp : " + dev.bwdpiSignatureTimestamp);
                                ASLog.debugWithThrowable("AiHome", "mBwdpiSignatureTimestamp parser exception.", e);
                            }
                        }
                        signatureView.setText(signature);
                    } else {
                        signatureView.setVisibility(View.GONE);
                    }
                }
            }

            // On success the switches are re-read from the device; the handle is set to null
            // either way.
            if(restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                if(restartCommit.result == 1)
                    refreshSwitches();
                restartCommit = null;
            }
            return true;
        }
    };

    /**
     * Asks for device status without changing settings; updateUI checks the result through
     * restartCommit.
     */
    public void restartEngine() {
        restartCommit = AiHomeEngine.getInstance().currentDevice.requestBwdpiStatus(false);
    }

    /**
     * Receives the consent dialog result. Result 1 marks applied, removes the ips report
     * notification, requests fresh status and protection data, checks every switch including main,
     * and calls onDone. Any other result unchecks every switch. No settings commit is made and the
     * busy state is not touched.
     */
    private void applyCommitResult(int result) {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;

        if(result == 1) {
            applied = true;
            if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.aiProtectionIpsReport)) {
                AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.aiProtectionIpsReport);
            }

            dev.requestBwdpiStatus(false);
            dev.requestProtectionData();

            for (Iterator iterator = switches.iterator(); iterator.hasNext();) {
                SwitchCompat s = (SwitchCompat)iterator.next();
                s.setChecked(true);
            }

            if(callback != null)
                callback.onDone();

        } else {
            for (Iterator iterator = switches.iterator(); iterator.hasNext();) {
                SwitchCompat s = (SwitchCompat)iterator.next();
                s.setChecked(false);
            }
        }
    }

    public boolean isApplied() { return  applied; }

    /**
     * Must run before any other instance method that uses the switches or view lists, because it
     * creates them. Each call starts the lists afresh.
     */
    public void bindView(View setupView, boolean dpiEnabled) {
        this.dpiEnabled = dpiEnabled;
        switches = new ArrayList();
        malsViews = new ArrayList();
        vpViews = new ArrayList();
        ccViews = new ArrayList();

        ASDevice dev = AiHomeEngine.getInstance().currentDevice;

        // When the device has DPI support, the main switch's group is hidden and the guideline is
        // shown, though the main switch is still registered.
        dpiSupported = hasDpiSupport(dev);

        mainSwitch = setupView.findViewById(R.id.ai_protection_main_switch);
        mainSwitch.setChecked(dev.aiProtectionEnabled);
        mainSwitch.setOnClickListener(switchClickListener);

        if (dpiSupported) {
            Group mainGroup = setupView.findViewById(R.id.ai_protection_main);
            if (mainGroup != null) {
                mainGroup.setVisibility(View.GONE);
            }
            View maxGuideline = setupView.findViewById(R.id.ai_protection_guideline);
            if (maxGuideline != null) {
                maxGuideline.setVisibility(View.VISIBLE);
            }
        }

        // Added before the init calls, so the main switch is first in switches, followed by the
        // feature switches in init order.
        switches.add(mainSwitch);

        // Each init method adds its switch to switches only when the device supports that feature;
        // unsupported rows leave their switch field null.
        initMals(setupView);
        initArkMals(setupView);
        initAdBlock(setupView);
        initTracker(setupView);
        initIds(setupView);
        initVp(setupView);
        initCc(setupView);
        signatureView = setupView.findViewById(R.id.ai_protection_signature);
    }

    /**
     * Re-applies device state using the same rules as bindView: wrs switches need both
     * aiProtectionEnabled and their own flag, while ark switches follow only their own flag. The
     * null checks skip features whose switch was never assigned.
     */
    public void refreshSwitches() {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;
        mainSwitch.setChecked(dev.aiProtectionEnabled);
        if (malsSwitch != null) {
            malsSwitch.setChecked(dev.aiProtectionEnabled && dev.malsEnabled);
        }
        if(vpSwitch != null) {
            vpSwitch.setChecked(dev.aiProtectionEnabled && dev.vpEnabled);
        }
        if(ccSwitch != null) {
            ccSwitch.setChecked(dev.aiProtectionEnabled && dev.ccEnabled);
        }

        if (arkMalsSwitch != null) {
            arkMalsSwitch.setChecked(dev.arkMalsEnabled);
        }
        if (adBlockSwitch != null) {
            adBlockSwitch.setChecked(dev.arkAdblockEnabled);
        }
        if (trackerSwitch != null) {
            trackerSwitch.setChecked(dev.arkTrackerEnabled);
        }
        if (idsSwitch != null) {
            idsSwitch.setChecked(dev.arkIdsEnabled);
        }

        // The visibility helpers return early when their views were never set up, so they are
        // called without checks.
        setMalsViewsVisible(dev.aiProtectionEnabled && dev.malsEnabled);
        setVpViewsVisible(dev.aiProtectionEnabled && dev.vpEnabled);
        setCcViewsVisible(dev.aiProtectionEnabled && dev.ccEnabled);
        setArkMalsViewsVisible(dev.arkMalsEnabled);
        setAdBlockViewsVisible(dev.arkAdblockEnabled);
        setTrackerViewsVisible(dev.arkTrackerEnabled);
        setIdsViewsVisible(dev.arkIdsEnabled);
    }

    public void setCallback(AiProtectionFeatureCallback cb) { callback = cb; }
    public void setProgressBar(ProgressBar pb) { progressBar = pb; }

    /**
     * INVISIBLE keeps the progress bar's layout space, so the screen does not shift when busy
     * toggles.
     */
    public void hideBusy() {
        busy = false;
        if(progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        for (Iterator iterator = switches.iterator(); iterator.hasNext();) {
            SwitchCompat s = (SwitchCompat)iterator.next();
            s.setEnabled(true);
        }
    }

    /**
     * Called before every settings commit. All switches stay disabled until updateUI calls
     * hideBusy.
     */
    public void showBusy() {
        busy = true;
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        for (Iterator iterator = switches.iterator(); iterator.hasNext();) {
            SwitchCompat s = (SwitchCompat)iterator.next();
            s.setEnabled(false);
        }
    }

    /**
     * Clears lists and sets view and context references to null. After this, methods that use
     * mainSwitch or context fail until bindView runs again.
     */
    public void release() {
        Log.d("AiHome", "AiProtectionFeature - stop");
        context = null;
        switches.clear();
        mainSwitch = null;
        malsSwitch = null;
        vpSwitch = null;
        ccSwitch = null;
        malsViews.clear();
        vpViews.clear();
        ccViews.clear();
        progressBar = null;

        malsCountView = null;
        vpCountView = null;
        ccCountView = null;
        if (malsCountViews != null) {
            malsCountViews.clear();
        }
        if (vpCountViews != null) {
           vpCountViews.clear();
        }

        if (ccCountViews != null) {
            ccCountViews.clear();
        }
        if (arkMalsViews != null) {
            arkMalsViews.clear();
        }
        if (adBlockViews != null) {
            adBlockViews.clear();
        }
        if (trackerViews != null) {
            trackerViews.clear();
        }
        if (idsViews != null) {
            idsViews.clear();
        }
        trackerSwitch = null;
        adBlockSwitch = null;
        arkMalsSwitch = null;
        idsSwitch = null;
        callback = null;
    }

    /**
     * Returns the value cached by bindView; it does not re-read the device.
     */
    private boolean isDpiSupported() {
        return dpiSupported;
    }
}
