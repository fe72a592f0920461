/*
 * Builds the list of problem descriptions for the feedback flow, filtered by a problem-type label
 * and by what the current router reports it supports. The public static strings serve as item
 * labels and also as the keys the fragments compare with String.equals. The type labels created in
 * FeedbackProblemTypeFragment must therefore match them exactly. FeedbackProblemDescFragment
 * creates a fresh instance in initItems and calls buildItems once, passing either the chosen
 * type's label or all.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

public class FeedbackProblemDescData {
    public static String slowWirelessSpeed = "Slow wireless speed";
    public static String unableToConnectWireless = "Unable to connect to wireless network";
    public static String reportToCallCenter = "Report to ASUS Call Center";
    public static String postedOnAmazon = "Posted on Amazon";
    public static String postedOnAppStore = "Posted on APP Store (iOS)";
    public static String postedOnGooglePlay = "Posted on Google Play Store (Android)";
    public static String unstableConnection = "Unstable connection problem";
    public static String routerRebootsAutomatically = "Router reboots automatically";
    public static String othersProblem = "Others";
    public static String configurationIssue = "Configuration Issue";
    public static String connectionSpeedProblem = "Connection/Speed Problem";
    public static String compatibilityProblem = "Compatibility Problem";
    public static String suggestion = "Suggestion";
    public static String technicalSupport = "Technical Support";
    public static String othersType = "Others";
    /**
     * Passing all matches every category test, so the result joins all sections in source order:
     * configuration, connection/speed, compatibility, suggestion, technical support, then others.
     */
    public static String all = "All";
    /**
     * Each buildItems call appends to this list rather than replacing it, and returns the same
     * list object. A fresh instance therefore yields a list holding exactly one build.
     */
    private List items = new ArrayList();


    FeedbackProblemDescData() {
    }

    public List buildItems(String type) {
        // The device is read only inside the configuration-issue branch, so the other categories
        // are built without touching it.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // Feature entries below are added only when the device flags allow, so the list length
        // varies by router, while the unconditional entries keep their relative order.
        if (type.equals(configurationIssue) || type.equals(all)) {

            items.add(new FeedbackFragment.FeedbackItem(2132018717, "Quick Internet Setup"));
            items.add(new FeedbackFragment.FeedbackItem(2132018728, "Network Map"));
            if(device.supportsGuestNetwork){
                items.add(new FeedbackFragment.FeedbackItem(2132018739, "Guest Network"));
            }
            // Either condition is enough. For example, supportsAiProtection false with
            // aiProtectionLevel 1 still adds the entry, and so does supportsAiProtection true with
            // level 0.
            if(device.supportsAiProtection || device.aiProtectionLevel > 0){
                items.add(new FeedbackFragment.FeedbackItem(2132018750, "AiProtection"));
            }
            // Both conditions are required: support with a restriction of 1 leaves the entry out,
            // and only a restriction of exactly 0 lets it in.
            if(device.adaptiveQosSupported && device.adaptiveQosRestriction == 0){
                items.add(new FeedbackFragment.FeedbackItem(2132018761, "Adaptive QoS"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018763, "Traditional QoS"));
            items.add(new FeedbackFragment.FeedbackItem(2132018764, "Traffic Manager/Analyzer"));
            if(device.supportsParentalControls){
                items.add(new FeedbackFragment.FeedbackItem(2132018765, "Parental Controls"));
            }
            // usbSupported gates two entries, this one and Download Master further down, so they
            // always appear or disappear together.
            if(device.usbSupported){
                items.add(new FeedbackFragment.FeedbackItem(2132018766, "USB Application"));
            }
            // Either flag being true is enough to leave AiCloud out.
            if(!device.aiCloudHidden && !device.aiCloudUnavailable){
                items.add(new FeedbackFragment.FeedbackItem(2132018718, "AiCloud"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018719, "Wireless"));
            items.add(new FeedbackFragment.FeedbackItem(2132018720, "WAN"));
            if(device.dualWanSupported){
                items.add(new FeedbackFragment.FeedbackItem(2132018721, "Dual WAN"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018722, "LAN"));
            if(device.supportsUsbModem){
                items.add(new FeedbackFragment.FeedbackItem(2132018723, "USB Modem"));
            }
            if(device.usbSupported){
                items.add(new FeedbackFragment.FeedbackItem(2132018724, "Download Master"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018725, "DDNS"));
            items.add(new FeedbackFragment.FeedbackItem(2132018726, "IPv6"));
            // VPN is left out only when all three flags are true. Server and client hidden with
            // vpnHidden false still adds it, and so does vpnHidden true with only the client
            // hidden.
            if(!(device.vpnServerHidden && device.vpnClientHidden) || !device.vpnHidden){
                items.add(new FeedbackFragment.FeedbackItem(2132018727, "VPN"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018729, "Firewall"));
            items.add(new FeedbackFragment.FeedbackItem(2132018730, "Administration"));
            items.add(new FeedbackFragment.FeedbackItem(2132018731, "System Log"));
            items.add(new FeedbackFragment.FeedbackItem(2132018732, "Network Tools"));
            items.add(new FeedbackFragment.FeedbackItem(2132018733, "Rescue Mode"));
            items.add(new FeedbackFragment.FeedbackItem(2132018734, "With other network devices"));
            items.add(new FeedbackFragment.FeedbackItem(2132018736, "Firmware Upgrade"));
            // The decision is delegated to FeatureSupportUtils with the whole device object rather
            // than a single flag.
            if(FeatureSupportUtils.isExtendedFeatureEnabled(device)) {
                items.add(new FeedbackFragment.FeedbackItem(2132020829, "Gaming"));
            }
            if(device.aimeshSupported){
                items.add(new FeedbackFragment.FeedbackItem(2132019404, "AiMesh"));
            }
            items.add(new FeedbackFragment.FeedbackItem(2132018752, "Cannot login/forget username or password"));
            // Any version above zero adds the entry; zero or a negative value leaves it out.
            if(device.instantGuardVersion > 0){
                items.add(new FeedbackFragment.FeedbackItem(2132018981, "Instant Guard"));
            }
        }
        // Four of these labels are the ones FeedbackProblemDescFragment branches on:
        // slowWirelessSpeed, unstableConnection, routerRebootsAutomatically and
        // unableToConnectWireless. Choosing one opens a follow-up screen or fetches reboot state,
        // so changing these field values changes that routing.
        if (type.equals(connectionSpeedProblem) || type.equals(all)) {
            items.add(new FeedbackFragment.FeedbackItem(2132018737, slowWirelessSpeed));
            items.add(new FeedbackFragment.FeedbackItem(2132018738, "Slow wired speed"));
            items.add(new FeedbackFragment.FeedbackItem(2132018740, unstableConnection));
            items.add(new FeedbackFragment.FeedbackItem(2132018741, routerRebootsAutomatically));
            items.add(new FeedbackFragment.FeedbackItem(2132018753, unableToConnectWireless));
        }
        if (type.equals(compatibilityProblem) || type.equals(all)) {
            items.add(new FeedbackFragment.FeedbackItem(2132018742, "With modem"));
            items.add(new FeedbackFragment.FeedbackItem(2132018743, "With other router"));
            items.add(new FeedbackFragment.FeedbackItem(2132018744, "On OS or Application"));
            items.add(new FeedbackFragment.FeedbackItem(2132018745, "With printer"));
            items.add(new FeedbackFragment.FeedbackItem(2132018746, "With USB modem"));
            items.add(new FeedbackFragment.FeedbackItem(2132018747, "With external hardware disk"));
            items.add(new FeedbackFragment.FeedbackItem(2132018748, "With other network devices"));

        }

        if (type.equals(suggestion) || type.equals(all)) {
            items.add(new FeedbackFragment.FeedbackItem(2132018754, "UI Translation"));
            items.add(new FeedbackFragment.FeedbackItem(2132018755, "UI/UX"));
            items.add(new FeedbackFragment.FeedbackItem(2132018756, "Current Feature"));

            items.add(new FeedbackFragment.FeedbackItem(2132018757, "New Feature Request"));
        }
        if (type.equals(technicalSupport) || type.equals(all)) {

            // These entries take their labels from the static fields, so editing a field's text
            // changes both the shown label and anything that compares against it.
            items.add(new FeedbackFragment.FeedbackItem(2132018758, reportToCallCenter));
            items.add(new FeedbackFragment.FeedbackItem(2132018759, postedOnAmazon));
            items.add(new FeedbackFragment.FeedbackItem(2132018760, postedOnAppStore));
            items.add(new FeedbackFragment.FeedbackItem(2132018762, postedOnGooglePlay));
        }
        // othersType and othersProblem hold the same text, so the Others type yields this single
        // Others description.
        if (type.equals(othersType) || type.equals(all)) {
            items.add(new FeedbackFragment.FeedbackItem(2132018751, othersProblem));
        }
        // If type matches no category and is not all, nothing is appended and the list is returned
        // as it was, which is empty on a first call.
        return items;
    }
}
