/*
 * Chooses a page path and a title for a BaseWebview from the inherited pageId. getPageUrl asks the
 * mapping table getter for a path by key and falls back to a bundled relative path when the answer
 * is empty. getTitle starts from a default string resource and replaces it for listed pageId
 * values. setupViews picks the background colour, and configureWebView exposes a logging-only
 * JavaScript bridge after the base configuration.
 */
package com.teltario.aihome.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.engine.AiHomeEngine;

/**
 * webView, pageId, device, context and mappingTableGetter are not declared here, so they come from
 * BaseWebview.
 */
public class ASWebview extends BaseWebview {

    public ASWebview(Context context) {
        super(context);
    }

    @Override
    public void setupViews() {

        // Transparent is applied first and stays unless the check below overrides it.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // dark background for the light effect pages
        if (AiHomeEngine.getInstance().pendingCount == 3 &&
                (pageId == 1004 ||
                        pageId == 1005 ||
                        pageId == 1007) &&
                device.lightEffectSupported) {
            webView.setBackgroundColor(Color.DKGRAY);
        }
    }

    @Override
    public void configureWebView() {
        // Base configuration runs first; after that, page scripts can reach the bridge as
        // window.appInterface.
        super.configureWebView();
        webView.addJavascriptInterface(new AndroidJsBridge(), "appInterface");
    }

    @Override
    public String getPageUrl() {
        // Each case asks the mapping table first; an empty result means no mapping, so the bundled
        // fallback path is used.
        switch (pageId) {
            case 1004: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.auraRgbPreview);
                if (url.isEmpty()) {
                    url = "light_effect/light_effect_pre.html";
                }
                return url;
            }
            case 1005:
            // These three ids share one page; only the title and background logic tell them apart.
            case 1006:
            case 1007: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.auraRgb);
                if (url.isEmpty()) {
                    url = "light_effect/light_effect.html";
                }
                return url;
            }
            case 1008: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.tencent);
                if (url.isEmpty()) {
                    url = "game_accelerator_tencent.html";
                }
                return url;
            }
            case 1021: {
                String url = mappingTableGetter.getPath("WiFi Insight");
                if (url.isEmpty()) {
                    url = "pages/wifi_insight.html";
                }
                return url;
            }
            case 1001: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionMals);
                if (url.isEmpty()) {
                    url = "AiProtection_MaliciousSitesBlocking_m.asp";
                }
                return url;
            }
            case 1022: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionArkIds);
                if (url.isEmpty()) {
                    // "2".equals(...) also gives false when wanState is null. For example, pageId
                    // 1016 with wanState "2" falls back to
                    // index.html?page=aiprotection&view=ark_adblock, and any other state gives
                    // pages/aiprotection_info.html?view=ark_adblock.
                    if ("2".equals(device.wanState))
                        url = "index.html?page=aiprotection&view=ark_ids";
                    else
                        url = "pages/aiprotection_info.html?view=ark_ids";
                }
                return url;
            }
            case 1015: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionArkMals);
                if (url.isEmpty()) {
                    // Same wanState rule as pageId 1022; only the view parameter changes.
                    if ("2".equals(device.wanState))
                        url = "index.html?page=aiprotection&view=ark_mals";
                    else
                        url = "pages/aiprotection_info.html?view=ark_mals";
                }
                return url;
            }
            case 1016: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionArkAdblock);
                if (url.isEmpty()) {
                    if ("2".equals(device.wanState))
                        url = "index.html?page=aiprotection&view=ark_adblock";
                    else
                        url = "pages/aiprotection_info.html?view=ark_adblock";
                }
                return url;
            }
            case 1017: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionArkTracker);
                if (url.isEmpty()) {
                    if ("2".equals(device.wanState))
                        url = "index.html?page=aiprotection&view=ark_tracker";
                    else
                        url = "pages/aiprotection_info.html?view=ark_tracker";
                }
                return url;
            }
            case 1002: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionVp);
                if (url.isEmpty()) {
                    url = "AiProtection_IntrusionPreventionSystem_m.asp";
                }
                return url;
            }
            case 1003: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionCc);
                if (url.isEmpty()) {
                    url = "AiProtection_InfectedDevicePreventBlock_m.asp";
                }
                return url;
            }
            case 1018: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionDpiMals);
                if (url.isEmpty()) {
                    url = "index.html?page=aiprotection&view=dpi_mals";
                }
                return url;
            }
            case 1019: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionDpiVp);
                if (url.isEmpty()) {
                    url = "index.html?page=aiprotection&view=dpi_vp";
                }
                return url;
            }
            case 1020: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.aiProtectionDpiCc);
                if (url.isEmpty()) {
                    url = "index.html?page=aiprotection&view=dpi_cc";
                }
                return url;
            }
            case 1010:
            // 10101 and 1010 share the same VPN path here and the same title in getTitle.
            case 10101: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.vpnFusion);
                if (url.isEmpty()) {
                    url = "VPN/vpnc.html";
                }
                return url;
            }
            case 1011: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.vpnServer);
                if (url.isEmpty()) {
                    url = "VPN/vpns.html";
                }
                return url;
            }
            case 1013: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.dashboard);
                if (url.isEmpty()) {
                    url = "index.html?url=dashboard";
                }
                return url;
            }
            case 1014: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.multiFuncBtn);
                if (url.isEmpty()) {
                    url = "multifuncbtn/mfb.html";
                }
                return url;
            }
            case 1012: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.sdn);
                if (url.isEmpty()) {
                    url = "SDN/sdn.html";
                }
                return url;
            }
            case 1009: {
                String url = mappingTableGetter.getPath(RwdMappingTableGetter.speedTest);
                if (url.isEmpty()) {
                    url = "internet_speed.html";
                }
                return url;
            }
        }
        // A pageId that no case lists, or whose case has no mapping and no fallback, returns an
        // empty string.
        return "";
    }

    @Override
    public String getTitle() {
        // This default is kept for any pageId the switch does not list. For example, 1006 and 1012
        // have URLs but no title case, so they get this default.
        String title = context.getString(2132019733);
        switch (pageId) {
            case 1004:
            case 1005:
            case 1007:
                title = context.getString(2132018084);
                break;
            case 1010:
            case 10101:
                // Computed from the device through SettingUtil instead of a fixed string resource.
                title = SettingUtil.getVpnClientTitle(getContext(), device);
                break;
            case 1011:
                title = context.getString(2132017725);
                break;

            case 1021:
                title = context.getString(2132021132);
                break;

            case 1001:
            case 1018:
                title = context.getString(2132019730);
                break;

            case 1022:
            case 1002:
            case 1019:
                title = context.getString(2132019734);
                break;

            case 1003:
            case 1020:
                title = context.getString(2132019729);
                break;

            case 1015:
                title = context
                        .getString(2132017604);
                break;


            case 1016:
                title = context.getString(2132017602);
                break;

            case 1017:
                title = context.getString(2132017607);
                break;

            case 1013:
                title = context.getString(2132018355);
                break;


            case 1014:
                title = context.getString(2132019522);
                break;

            case 1008:
                // A fixed literal and not a string resource, so it does not change with the app's
                // locale.
                title = "腾讯网游加速器";
                break;

            case 1009:
                title = context.getString(2132019095);
                break;
        }

        return title;
    }

    @Override
    public WebView getWebview() {
        // Every call builds a new WebView with this view's context.
        return new WebView(getContext());
    }

    public class AndroidJsBridge {

        @JavascriptInterface
        public void postMessage(String message) {
            // Only logs the message at debug level under the tag AiHome; nothing is returned or
            // sent back to the page.
            Log.d("AiHome", "AndroidJsBridge postMessage:" + message);
        }

    }
}
