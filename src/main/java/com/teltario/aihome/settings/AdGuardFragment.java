/*
 * Shows a switch that either points every WAN's DNS at the fixed AdGuard servers or restores each
 * WAN's stored DNS values. On creation it queries the current DNS settings and shows progress. The
 * engine callback, active from onResume until onPause, sets the switch from the query result and
 * reacts to the apply and save commits. Turning the switch on asks for confirmation first, while
 * turning it off applies at once. Applying builds one JSON object of per-WAN keys, applies it and
 * then saves.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

public class AdGuardFragment
extends ToolbarFragment {
    /**
     * All four addresses count as AdGuard when the current state is read, but enabling writes only
     * the first two.
     */
    public static String adGuardDns1 = "94.140.14.14";
    public static String adGuardDns2 = "94.140.15.15";
    public static String adGuardDns3 = "94.140.14.15";
    public static String adGuardDns4 = "94.140.15.16";
    /**
     * Filled from the static fields when the fragment is constructed, so later changes to those
     * fields do not affect an existing fragment.
     */
    private String[] adGuardDnsAddresses = new String[]{adGuardDns1, adGuardDns2, adGuardDns3, adGuardDns4};
    /**
     * uiCallback acts on each commit only at state 2 and then moves it to 3, so each result is
     * handled once.
     */
    private ASCommit applyDnsCommit = null;
    private ASDevice device = null;
    private Switch dnsSwitch;
    private ASCommit refreshCommit = null;
    private ASCommit saveCommit = null;
    AiHomeEngine.Callback uiCallback = new AiHomeEngine.Callback(){

        @Override
        public boolean updateUI(long timestamp) {
            if (AdGuardFragment.this.refreshCommit != null && AdGuardFragment.this.refreshCommit.state == 2) {
                AdGuardFragment.this.refreshCommit.state = 3;
                AdGuardFragment.this.dismissProgressDialog();
                boolean foundCustomDns = false;
                boolean foundAdGuardAddress = false;
                // The switch ends up on only when some WAN has enable "0", the value written when
                // the switch is on, and some WAN lists an AdGuard address as dns1 or dns2. These
                // need not be the same WAN. An empty list leaves the switch off.
                for (ASDevice.DNS dns : AdGuardFragment.this.device.wanDnsList) {
                    if (dns.enable.equals("0")) {
                        foundCustomDns = true;
                    }
                    if (!AdGuardFragment.this.containsAdGuardAddress(dns.dns1) && !AdGuardFragment.this.containsAdGuardAddress(dns.dns2)) continue;
                    foundAdGuardAddress = true;
                }
                AdGuardFragment.this.dnsSwitch.setChecked(foundCustomDns && foundAdGuardAddress);
            }
            if (AdGuardFragment.this.applyDnsCommit != null && AdGuardFragment.this.applyDnsCommit.state == 2) {
                AdGuardFragment.this.applyDnsCommit.state = 3;
                // A failed apply flips the switch back, undoing the user's tap. A successful apply
                // keeps progress showing until the save commit finishes.
                if (AdGuardFragment.this.applyDnsCommit.result != 1) {
                    Toast.makeText(AdGuardFragment.this.getActivity(), (CharSequence)"Operation Failed", (int)0).show();
                    AdGuardFragment.this.dismissProgressDialog();
                    AdGuardFragment.this.dnsSwitch.setChecked(!AdGuardFragment.this.dnsSwitch.isChecked());
                }
            }
            if (AdGuardFragment.this.saveCommit != null && AdGuardFragment.this.saveCommit.state == 2) {
                AdGuardFragment.this.saveCommit.state = 3;
                AdGuardFragment.this.dismissProgressDialog();
            }
            return true;
        }
    };

    /**
     * An exact, case-sensitive string match against the four addresses.
     */
    private boolean containsAdGuardAddress(String address) {
        for (int i = 0; i < this.adGuardDnsAddresses.length; ++i) {
            if (!address.equals(this.adGuardDnsAddresses[i])) continue;
            return true;
        }
        return false;
    }

    public static AdGuardFragment newInstance() {
        return new AdGuardFragment();
    }

    private void onToggleClicked() {
        // The switch has already toggled when the click listener runs, so isChecked reports the
        // state the user just selected.
        if (this.dnsSwitch.isChecked()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
            alertDialog.setMessage((CharSequence)(this.getString(2132018428) + this.getString(2132018343)));
            alertDialog.setPositiveButton(2132017620, new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which) {
                    AdGuardFragment.this.applyDnsSettings();
                }
            });
            // Cancelling flips the switch back, undoing the tap, and applies nothing.
            alertDialog.setNeutralButton(2132017613, new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which) {
                    AdGuardFragment.this.dnsSwitch.setChecked(!AdGuardFragment.this.dnsSwitch.isChecked());
                }
            });
            alertDialog.create().show();
        } else {
            this.applyDnsSettings();
        }
    }

    /**
     * Each link text replaces a placeholder with an HTML anchor, and LinkMovementMethod makes that
     * anchor tappable.
     */
    private void setupLinks(View view) {
        TextView link = view.findViewById(2131362033);
        String appendix = "<a href=\"" + this.getString(2132017478) + "\">" + this.getString(2132020087) + "</a>";
        link.setText(Html.fromHtml(this.getString(2132017477).replace("%@", appendix)));
        link.setLinkTextColor(this.getResources().getColor(2131099792));
        link.setMovementMethod(LinkMovementMethod.getInstance());
        TextView link2 = view.findViewById(2131364609);
        String appendix2 = "<a href=\"" + this.getString(2132017481) + "\">" + this.getString(2132017479) + "</a>";
        // The second text fills its placeholder through ASStringTool.replacePlaceholder rather
        // than a %@ replace.
        link2.setText(Html.fromHtml((String)ASStringTool.replacePlaceholder(this.getString(2132017480), appendix2)));
        link2.setLinkTextColor(this.getResources().getColor(2131099792));
        link2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131558750, container, false);
        this.device = AiHomeEngine.getInstance().currentDevice;
        // The query starts before the callback is registered; uiCallback still picks up the
        // finished commit after onResume, because its state stays at 2.
        this.refreshCommit = this.device.queryDnsSettings();
        this.showProgressDialog();
        this.dnsSwitch = v.findViewById(2131362034);
        this.dnsSwitch.setOnClickListener(v2 -> AdGuardFragment.this.onToggleClicked());
        this.setupLinks(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(this.uiCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.uiCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolbar.setTitle("AdGuard");
    }

    public void applyDnsSettings() {
        this.showProgressDialog();
        try {
            JSONObject data = new JSONObject();
            // Keys are indexed by position in wanDnsList. Example: with two WANs and the switch
            // on, it writes wan0_ and wan1_ keys, each with dnsenable_x "0" and dns1_x and dns2_x
            // set to the first two AdGuard addresses.
            for (int i = 0; i < this.device.wanDnsList.size(); ++i) {
                if (this.dnsSwitch.isChecked()) {
                    data.put("wan" + i + "_dnsenable_x", "0");
                    data.put("wan" + i + "_dns1_x", (Object)adGuardDns1);
                    data.put("wan" + i + "_dns2_x", (Object)adGuardDns2);
                    continue;
                }
                // With the switch off, each WAN gets enable "1" and the dns1 and dns2 values
                // already held in wanDnsList.
                ASDevice.DNS dns = this.device.wanDnsList.get(i);
                data.put("wan" + i + "_dnsenable_x", "1");
                data.put("wan" + i + "_dns1_x", (Object)dns.dns1);
                data.put("wan" + i + "_dns2_x", (Object)dns.dns2);
            }
            // Apply and save are issued one after the other, and uiCallback tracks each commit
            // separately.
            this.applyDnsCommit = this.device.applySettings(data);
            this.saveCommit = this.device.saveSettings();
        }
        catch (Exception data) {
            // empty catch block
        }
    }

}
