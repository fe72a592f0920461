/*
 * Builds a menu screen for the current device with up to three rows: one opens IGFeature, one
 * requests a VPN Wi-Fi share link, and one lists saved VPN Wi-Fi routers. The last two rows appear
 * only as device.igSite2siteSupportLevel rises. Clicking the share-link row runs
 * preCheckForShareLink first, which either passes or opens a dialog (WAN access, DDNS or EULA) and
 * stops; when that dialog succeeds, the row is clicked again so the checks rerun. When the checks
 * pass, requestShareLink shows a progress dialog and starts an async request. The result returns
 * on the UI thread and either shows an error or opens the message editor.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.ASUSEULADialog;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.EnableDDNSConfigDialog;
import com.teltario.aihome.settings.AccessConfigFragment;
import com.teltario.aihome.settings.IGVPNWiFiRouterListFragment;
import com.teltario.aihome.settings.IGVPNWiFiShareMessageEditFragment;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.IGFeature;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

public class InstantGuardWelcomeFragment extends FeatureBasedFragment {
    /**
     * Taken from the engine's current device in onCreate, so every check and row below reads that
     * same instance; nothing here refreshes it later.
     */
    private ASDevice device;
    /**
     * siteToSiteItemView is set only when the share-link row is built; the dialog callbacks call
     * performClick on it to rerun the checks.
     */
    private View ddnsItemView, siteToSiteItemView;
    /**
     * Held from requestShareLink until one of the result handlers dismisses and clears it; the
     * null checks there skip a second dismissal.
     */
    private CommonProgressDialog2 progressDialog11;

    /**
     * Shows the progress dialog, sets the engine's isCancelled flag to true while the request is
     * pending, and passes the async result to handleShareLinkResult, which sets the flag back to
     * false.
     */
    private void requestShareLink() {
        progressDialog11 = DialogManager.showProgressDialog(activity, getString(2132019912));
        AiHomeEngine.getInstance().isCancelled = true;
        // whenComplete receives either the link or the throwable, and it can run on the completing
        // thread rather than the main thread, so the handler posts its UI work.
        VPNWiFiFeature.getShareLink(device).whenComplete((shareLink, throwable) -> {
            handleShareLinkResult(shareLink, throwable);
        });
    }

    /**
     * An OVER_MAX_LIMIT failure, matched as a substring of the throwable's text, gets a modal
     * explanation; every other failure gets a short toast.
     */
    private void showShareLinkError(Throwable throwable) {
        if (progressDialog11 != null) {
            progressDialog11.dismiss();
            progressDialog11 = null;
        }
        if (throwable.toString().contains("OVER_MAX_LIMIT")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(2132019653);
            builder.setMessage(2132018984);
            builder.setPositiveButton(2132018179, null);
            builder.show();
        } else {
            Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the main content with the share-message editor for this link and pushes it on the
     * back stack under its class name, so Back returns to this menu.
     */
    private void showShareMessageEditor(String shareLink) {
        if (progressDialog11 != null) {
            progressDialog11.dismiss();
            progressDialog11 = null;
        }
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content, IGVPNWiFiShareMessageEditFragment.newInstance(shareLink), IGVPNWiFiShareMessageEditFragment.class.getSimpleName());
        ft.addToBackStack(IGVPNWiFiShareMessageEditFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Clears the flag and logs on the calling thread, then moves all dialog and fragment work onto
     * the UI thread through runOnUiThread.
     */
    private void handleShareLinkResult(String shareLink, Throwable throwable) {
        AiHomeEngine.getInstance().isCancelled = false;
        if (throwable != null) {
            Log.d("AiHome", "ShareLinkFragment - throwable : " + throwable);
            activity.runOnUiThread(() -> {
                showShareLinkError(throwable);
            });
        } else {
            activity.runOnUiThread(() -> {
                showShareMessageEditor(shareLink);
            });
        }
    }

    /**
     * A result of 1 clicks the share-link row again so the checks rerun with the EULA accepted; -1
     * shows a toast; any other value does nothing.
     */
    private void onEulaResult(int result) {
        if (result == 1) {
            siteToSiteItemView.performClick();
        } else if (result == -1) {
            Toast.makeText(activity, 2132020641, Toast.LENGTH_SHORT).show();
        }
    }

    public static InstantGuardWelcomeFragment newInstance() {
        InstantGuardWelcomeFragment fragment = new InstantGuardWelcomeFragment();
        return fragment;
    }

    /**
     * Returns true only when the link can be requested now. When wanIpType is 3 it runs a two-step
     * chain: routerHttpWANAccessEnabled must be "1", then DDNS must be enabled with a valid host
     * name. In the other case it only requires the EULA to be accepted where it is supported. Each
     * failing step opens a dialog and returns false, so the click handler skips the request.
     */
    private boolean preCheckForShareLink() {
        Log.d("AiHome", "InstantGuardWelcomeFragment - preCheckForShareLink");
        if (device.wanIpType == 3) {
            Log.d("AiHome", "InstantGuardWelcomeFragment - Public IP Case");

            IGFeature.SettingsChecker firstChecker = new IGFeature.SettingsChecker() {

                private void showAccessConfigFragment(DialogInterface dialog, int which) {
                    FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.main_content, AccessConfigFragment.newInstance(), "AccessConfigFragment");
                    ft.addToBackStack("AccessConfigFragment");
                    ft.commit();
                }

                @Override
                public boolean check() {
                    // Any value other than "1" fails. The negative button leads to the access
                    // settings screen, and the positive button only closes the dialog.
                    if (!device.routerHttpWANAccessEnabled.equals("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setTitle(2132019653);
                        builder.setMessage(2132018978);
                        builder.setPositiveButton(2132018179, null);
                        builder.setNegativeButton(2132018889, (dialog, which) -> {
                            showAccessConfigFragment(dialog, which);
                        });
                        builder.show();
                        return false;
                    }

                    // On a pass, the next checker set by setNext decides; if none is linked, the
                    // chain ends as passed.
                    if (getNext() != null) {
                        return getNext().check();
                    }

                    return true;
                }
            };

            IGFeature.SettingsChecker DDNSChecker = new IGFeature.SettingsChecker() {
                @Override
                public boolean check() {
                    // Both conditions must hold: the enable flag is "1" (any case), and
                    // ASStringTool accepts the host name as a web URL.
                    boolean ddnsOK = device.ddnsEnable.equalsIgnoreCase("1") && ASStringTool.isValidWebUrl(device.ddnsHostName);

                    Log.d("AiHome", "InstantGuardWelcomeFragment - routerDdnsJsonString : " + device.ddnsServer);
                    Log.d("AiHome", "InstantGuardWelcomeFragment - routerDdnsHostname : " + device.ddnsHostName);
                    Log.d("AiHome", "InstantGuardWelcomeFragment - ddnsOK OK : " + ddnsOK);

                    if (!ddnsOK) {
                        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                        // Any dialog already shown under the same tag is removed in this
                        // transaction, so only one copy is shown; addToBackStack lets Back dismiss
                        // the new one.
                        Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("enable_ddns_config_fragment_tag");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        EnableDDNSConfigDialog dialog = EnableDDNSConfigDialog.newInstance(1);
                        dialog.setCallback(new EnableDDNSConfigDialog.Callback() {
                            @Override
                            public void onResult(boolean success) {
                                // On success the share-link row is clicked again, so the whole
                                // chain reruns against the new DDNS settings instead of the link
                                // being requested directly.
                                if (success) {
                                    siteToSiteItemView.performClick();
                                } else {
                                    Toast.makeText(requireActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        dialog.show(ft, "enable_ddns_config_fragment_tag");

                        return false;
                    }

                    if (getNext() != null) {
                        return getNext().check();
                    }

                    return true;
                }
            };

            // WAN access is checked before DDNS, and the first failure stops the chain.
            firstChecker.setNext(DDNSChecker);

            return firstChecker.check();

        } else {
            Log.d("AiHome", "InstantGuardWelcomeFragment - Private IP Case");

            // To Deal with EULA
            if (device.asusEulaSupport > 0 && (device.asusEulaAccepted.equals("0") || device.asusEulaAgreeTime.equals(""))) {

                // Reached when EULA support is above zero and either the accepted flag is "0" or
                // the agree time is empty; either condition on its own opens the dialog.
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("asus_eula_fragment_tag");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                ASUSEULADialog dialog = ASUSEULADialog.newInstance(2);
                // The result goes to onEulaResult, which clicks the row again when the EULA is
                // accepted.
                dialog.setCallback(result -> {
                    onEulaResult(result);
                });
                dialog.show(ft, "asus_eula_fragment_tag");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Rows are added to the content frame of the superclass's rootView in the order below, and
        // that same rootView is returned.
        LinearLayout optionLayout = rootView.findViewById(R.id.content_frame_layout);

        int theme_id = Utils.getCurrentThemeID(requireActivity());

        View itemView;

        // IG
        itemView = inflater.inflate(2131559429, optionLayout, false);
        ddnsItemView = itemView;
        TextView tv = itemView.findViewById(R.id.text);
        tv.setText(2132018987);
        // Icons are resolved through the current theme ID, so each row's icon follows the active
        // theme.
        int iconId = Utils.getThemeResID(requireActivity(), theme_id, 2130969247);
        ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(iconId);
        itemView.setOnClickListener(v -> {
            // The IG row opens the feature only when IGFeature's prerequisite check passes for
            // this device.
            if (IGFeature.checkInstantGuardPrerequisites(requireActivity(), device)) {
                IGFeature.openInstantGuard(requireActivity(), device);
            }
        });

        optionLayout.addView(itemView);

        // VPN
        Log.d("k8", "mRouter.ig_site2site_support_level : " + device.igSite2siteSupportLevel);
        // The share-link row needs support level 1 or above, and the saved-router row below needs
        // level 2 or above. So level 1 shows two rows and level 2 shows all three.
        if (device.igSite2siteSupportLevel > 0) {
            itemView = inflater.inflate(2131559429, optionLayout, false);
            siteToSiteItemView = itemView;
            TextView tv1 = itemView.findViewById(R.id.text);
            tv1.setText(2132019047);

            int iconId1 = Utils.getThemeResID(requireActivity(), theme_id, 2130969248);
            ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(iconId1);
            itemView.setOnClickListener(v -> {
                if (preCheckForShareLink()) {
                    requestShareLink();
                }
            });

            ConstraintLayout baseLayout = itemView.findViewById(R.id.base_layout);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(baseLayout);

            // Moves the arrow's start edge to the text's start edge in this inflated row only, by
            // cloning and reapplying the constraints of its own base layout.
            constraintSet.connect(R.id.arrow, ConstraintSet.START, R.id.text, ConstraintSet.START, 0);
            constraintSet.applyTo(baseLayout);

            optionLayout.addView(itemView);
        }

        // Saved VPN Wi-Fi routers
        if (device.igSite2siteSupportLevel > 1) {
            itemView = inflater.inflate(2131559429, optionLayout, false);

            TextView tv2 = itemView.findViewById(R.id.text);
            tv2.setText(2132019052);

            ImageView img = itemView.findViewById(R.id.icon);
            // INVISIBLE rather than GONE keeps the icon's space, so this row's text stays aligned
            // with the rows above.
            img.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(v -> {
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_content, IGVPNWiFiRouterListFragment.newInstance(), "IGVPNWiFiRouterListFragment");
                ft.addToBackStack("IGVPNWiFiRouterListFragment");
                ft.commit();
            });

            optionLayout.addView(itemView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and toolbar are set here, after the superclass has handled the created view.
        setHeaderIcon(2131232426);
        setHeaderText(2132019037);
        toolbar.setTitle(2132018981);
    }
}
