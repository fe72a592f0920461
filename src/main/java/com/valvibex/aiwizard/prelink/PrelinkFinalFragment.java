/*
 * Shows the last page of the pairing setup flow: a result icon or a group of node icons, a result
 * title and message, the Wi-Fi names and passwords per band, the account credentials, and a link
 * to an LED help page. onCreate reads the section number from the arguments and takes the shared
 * engine instance. onCreateView then uses the host activity's Bluetooth device, bundle count and
 * setup values, and the engine's current device and its bundled nodes, to choose which layout
 * parts and messages to show. Signal checks on nodes go through isGoodSignalQuality, and the band
 * rows are filled by initWiFiInfoView and its three show helpers. Clickable text spans and the
 * finish button move the flow on through goNextFragment or finishSetup on the host activity, which
 * is held from onAttach until onDetach.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkFinalFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number and onCreate reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, set in onAttach(Context) and cleared in onDetach; every call back into the
     * setup flow goes through it.
     */
    private PrelinkMainActivity mActivity = null;
    /**
     * Shared engine instance taken in onCreate; its currentDevice supplies band support flags,
     * product type and the list of bundled nodes.
     */
    private AiHomeEngine mDataEngine;

    /**
     * These result views are stored as fields but are only written during onCreateView.
     */
    private ImageView mResultIcon;
    private TextView mResultTitle;
    private TextView mResultMsg;
    /**
     * Copied from the arguments in onCreate; 1 selects the plain linked result, other values
     * select the node-count and signal checks, and the value is passed on to the upgrade and
     * reboot pages.
     */
    private int mSectionNumber;

    /**
     * Static accessors let the anonymous click handlers read the fields at click time rather than
     * capture values when the view is built, so a handler sees the activity field as it is when
     * the user taps.
     */
    static PrelinkMainActivity getPrelinkActivity(PrelinkFinalFragment fragment) {
        return fragment.mActivity;
    }

    static int getSectionNumber(PrelinkFinalFragment fragment) {
        return fragment.mSectionNumber;
    }

    /**
     * Decides which band rows to show. A 5G2 row is suppressed while prelink is active, which here
     * means the activity reports more than one bundled unit and the device does not set
     * prelinkDisabled; for example bundleNum 2 with prelinkDisabled false hides the 5G2 row even
     * when the device supports it. The 6G variant also requires 5G2 to be shown.
     */
    private void initWiFiInfoView(View view) {
        ASDevice asDevice = mDataEngine.currentDevice;
        boolean smartConnectSupport = asDevice.smartConnectSupport;

        boolean support5G = asDevice.support5G;

        boolean hasPrelinkFeature = (mActivity.getBundleNum() > 1) ? true : false;
        boolean prelinkActive = asDevice.prelinkDisabled ? false : hasPrelinkFeature;

        boolean support5G2 = (asDevice.support5G2 && (!prelinkActive)) ? true : false;
        boolean support5G2To6G = (support5G2 && (asDevice.support5G2To6G)) ? true : false;

        Log.d("AiWizard", "PrelinkFinalFragment smartConnectSupport " + smartConnectSupport);
        Log.d("AiWizard", "PrelinkFinalFragment hasPrelinkFeature " + hasPrelinkFeature);
        Log.d("AiWizard", "PrelinkFinalFragment support5G " + support5G);
        Log.d("AiWizard", "PrelinkFinalFragment support5G2 " + support5G2);
        Log.d("AiWizard", "PrelinkFinalFragment support5G2To6G " + support5G2To6G);

        // The value must not be null, since equalsIgnoreCase is called on it below.
        String smartConnectConfig = mActivity.getSetupData("smartConnectX");
        Log.d("AiWizard", "PrelinkFinalFragment smartConnectConfig " + smartConnectConfig);

        // With smartConnectX equal to "1" only the show24GWiFiInfo row is filled and its icon is
        // left as is; otherwise each supported band gets its own row, and the show24GWiFiInfo row
        // gets an icon only when the 5G row is also shown.
        if (smartConnectSupport) {
            if (smartConnectConfig.equalsIgnoreCase("1")) {
                show24GWiFiInfo(view, false);
            } else {
                if (support5G2) {
                    show5G2WiFiInfo(view, support5G2To6G);
                }
                if (support5G) {
                    show5GWiFiInfo(view, support5G2, support5G2To6G);
                }
                show24GWiFiInfo(view, support5G);
            }
        } else {
            // Without smart connect support the per-band sequence runs whatever smartConnectX
            // holds.
            if (support5G2) {
                show5G2WiFiInfo(view, support5G2To6G);
            }
            if (support5G) {
                show5GWiFiInfo(view, support5G2, support5G2To6G);
            }
            show24GWiFiInfo(view, support5G);
        }
    }

    /**
     * signalSource 0 counts as good and 1 as bad without reading any RSSI; 2, 3 and 4 select which
     * RSSI string to parse. Any other source value, or a string that fails to parse, leaves rssi
     * at 0, which passes the threshold and so counts as good.
     */
    private boolean isGoodSignalQuality(ASDevice device) {
        if (device.signalSource == 0) {
            return true;
        } else if (device.signalSource == 1) {
            return false;
        }

        int rssi = 0;

        try {
            if (device.signalSource == 2) {
                rssi = Integer.parseInt(device.rssi2g);
            } else if (device.signalSource == 3) {
                rssi = Integer.parseInt(device.band2Rssi);
            } else if (device.signalSource == 4) {
                rssi = Integer.parseInt(device.band3Rssi);
            }
        } catch (NumberFormatException e) {
            Log.d("ASDevice", "PrelinkFinalFragment RSSI exception!");
        }

        // Only values strictly below -80 are weak: -80 counts as good, -81 as weak.
        boolean isGoodSignal = true;
        if (rssi < -80) {
            isGoodSignal = false;
        }

        Log.d("k99", "PrelinkFinalFragment rssi : " + rssi);

        return isGoodSignal;
    }

    /**
     * Factory that puts the section number into the arguments bundle, which Android keeps when it
     * re-creates the fragment, instead of passing it through a constructor.
     */
    public static PrelinkFinalFragment newInstance(int sectionNumber) {
        PrelinkFinalFragment fragment = new PrelinkFinalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the preferred row with the shared "wifiName" and "wifiPassword" values. Unlike the
     * other two rows it does not change the row's visibility, and the icon is replaced only when
     * needIcon is true; otherwise the layout's own icon stays.
     */
    private void show24GWiFiInfo(View view, boolean needIcon) {
        String ssid = mActivity.getSetupData("wifiName");
        String password = mActivity.getSetupData("wifiPassword");

        View wifiRow = view.findViewById(R.id.prefer_wifi_value);
        ImageView icon = wifiRow.findViewById(R.id.icon);
        TextView ssidText = wifiRow.findViewById(R.id.wifi_name);
        TextView passwordText = wifiRow.findViewById(R.id.wifi_password);

        ssidText.setText(getString(R.string.export_wifi_name) + ": " + ssid);
        passwordText.setText(getString(R.string.export_wifi_password) + ": " + password);

        if (needIcon) {
            icon.setImageResource(R.drawable.ic_sc_img_wifi_24);
        }
    }

    /**
     * Makes the 5G2 row visible and picks its credentials: the shared name and password, unless
     * separateSetup or needToSetup5G2 is "1", in which case the band-specific values are read.
     * Both setup values must be non-null because equalsIgnoreCase is called on them.
     */
    private void show5G2WiFiInfo(View view, boolean support6G) {
        boolean separateSetup = false;
        boolean config5G2 = false;

        String separateSetupConfig = mActivity.getSetupData("separateSetup");
        if (separateSetupConfig.equalsIgnoreCase("1")) {
            separateSetup = true;
        }

        String need5g2Setup = mActivity.getSetupData("needToSetup5G2");
        if (need5g2Setup.equalsIgnoreCase("1")) {
            config5G2 = true;
        }

        String ssid = mActivity.getSetupData("wifiName");
        String password = mActivity.getSetupData("wifiPassword");
        if (separateSetup || config5G2) {
            ssid = mActivity.getSetupData("wifiName_5G2");
            password = mActivity.getSetupData("wifiPassword_5G2");
        }

        View wifiRow = view.findViewById(R.id.wifi_5g2_value);
        wifiRow.setVisibility(View.VISIBLE);
        ImageView icon = wifiRow.findViewById(R.id.icon);
        TextView ssidText = wifiRow.findViewById(R.id.wifi_name);
        TextView passwordText = wifiRow.findViewById(R.id.wifi_password);

        // The same row serves the 6G case; only the icon changes, and the credentials come from
        // the same keys.
        if (support6G) {
            icon.setImageResource(R.drawable.ic_sc_img_wifi_6g);
        } else {
            icon.setImageResource(R.drawable.ic_sc_img_wifi_5g2);
        }
        ssidText.setText(getString(R.string.export_wifi_name) + ": " + ssid);
        passwordText.setText(getString(R.string.export_wifi_password) + ": " + password);
    }

    /**
     * Same pattern as the 5G2 row, but only separateSetup switches to the band-specific
     * credentials.
     */
    private void show5GWiFiInfo(View view, boolean support5G2, boolean support6G) {
        boolean separateSetup = false;

        String separateSetupConfig = mActivity.getSetupData("separateSetup");
        if (separateSetupConfig.equalsIgnoreCase("1")) {
            separateSetup = true;
        }

        String ssid = mActivity.getSetupData("wifiName");
        String password = mActivity.getSetupData("wifiPassword");
        if (separateSetup) {
            ssid = mActivity.getSetupData("wifiName_5G");
            password = mActivity.getSetupData("wifiPassword_5G");
        }

        View wifiRow = view.findViewById(R.id.wifi_5g_value);
        wifiRow.setVisibility(View.VISIBLE);
        ImageView icon = wifiRow.findViewById(R.id.icon);
        TextView ssidText = wifiRow.findViewById(R.id.wifi_name);
        TextView passwordText = wifiRow.findViewById(R.id.wifi_password);

        // With a 5G2 row that is not a 6G row, this row gets the numbered 5g1 icon; with a 6G row
        // or no second row it gets the plain 5g icon.
        if (support5G2 && (!support6G)) {
            icon.setImageResource(R.drawable.ic_sc_img_wifi_5g1);
        } else {
            icon.setImageResource(R.drawable.ic_sc_img_wifi_5g);
        }
        ssidText.setText(getString(R.string.export_wifi_name) + ": " + ssid);
        passwordText.setText(getString(R.string.export_wifi_password) + ": " + password);
    }

    /**
     * Stores the host through onAttachToContext; this is the only overload here that sets
     * mActivity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * The deprecated Activity overload only forwards to super and stores nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity class,
     * so it can only be hosted by PrelinkMainActivity.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance; another
        // construction path would throw here.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        Log.d("k99", "PrelinkFinalFragment mSectionNumber : " + mSectionNumber);

        mDataEngine = AiHomeEngine.getInstance();
    }

    /**
     * Inflates the layout and sets up the result display in one of two families. When the model
     * name contains neither checked substring, a single result icon is used. Otherwise the node
     * icon group may be shown. In both, section 1 reports a plain link, while other sections
     * compare the number of bundled nodes the engine found with the expected count and check their
     * signal. Afterwards it fills the band and account rows and wires the finish button and the
     * LED help link.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.prelink_final_fragment, container, false);

        ASBluetoothDevice btDevice = mActivity.getTargetBLEDevice();

        // The model name from the target Bluetooth device takes precedence; the activity's stored
        // name is used only when no target device is set.
        String modelName = ((btDevice != null) ? btDevice.modelName : mActivity.getModelName());
        int bundleNum = mActivity.getBundleNum();
        View zenWiFiView = rootView.findViewById(R.id.zenwifi_group);
        ImageView leftNode = rootView.findViewById(R.id.node_left_icon);
        ImageView rightNode = rootView.findViewById(R.id.node_right_icon);
        ImageView bottomNode = rootView.findViewById(R.id.node_bottom_icon);
        mResultIcon = rootView.findViewById(R.id.final_zen_wifi_icon);
        mResultTitle = rootView.findViewById(R.id.result_title);
        mResultMsg = rootView.findViewById(R.id.txt_result_msg);

        int theme = Utils.getCurrentThemeID(mActivity);
        // color holds a color resource id that getResources().getColor turns into a color later; a
        // -1 result from the theme lookup falls back to a fixed resource.
        int color = Utils.getThemeResID(mActivity, theme, R.attr.prelinkHintColor);
        if (color == -1) {
            color = R.color.color_4d;
        }

        // Model names are matched by substring, so any name containing either checked string takes
        // the node-group branch below.
        if (!modelName.contains("XT8") && !modelName.contains("CT8")) {
            zenWiFiView.setVisibility(View.GONE);
            mResultIcon.setVisibility(View.VISIBLE);

            if (mSectionNumber == 1) {
                int dID = Utils.getZenWiFiProductDrawableId(modelName, bundleNum, mDataEngine.currentDevice.productType);
                mResultIcon.setImageResource(dID);

                mResultMsg.setText(R.string.prelink_wps_linked);
            } else {
                // bundleNum counts every unit including the main one, so a complete set has
                // bundleNum - 1 entries in bundleDevices.
                if (bundleNum > 1) {
                    // Taken only when every expected node was found; for example bundleNum 3 needs
                    // exactly two nodes.
                    if (mDataEngine.currentDevice.bundleDevices.size() == (bundleNum - 1)) {
                        ASDevice node = mDataEngine.currentDevice.bundleDevices.get(0);

                        boolean isGoodSignal = false;

                        // With three units one good node is enough: a bad first node with a good
                        // second node still gives the linked message.
                        if (bundleNum == 3) {
                            ASDevice node2 = mDataEngine.currentDevice.bundleDevices.get(1);
                            isGoodSignal = (isGoodSignalQuality(node) || isGoodSignalQuality(node2));
                        } else {
                            isGoodSignal = isGoodSignalQuality(node);
                        }

                        int dID = Utils.getZenWiFiProductDrawableId(modelName, bundleNum, mDataEngine.currentDevice.productType);
                        mResultIcon.setImageResource(dID);

                        if (isGoodSignal) {
                            mResultMsg.setText(R.string.prelink_wps_linked);
                        } else {
                            mResultTitle.setText(R.string.prelink_wps_signal_weak);

                            String message = getString(R.string.prelink_wps_signal_weak_suggestion) + "  " + getString(R.string.prelink_guide_romPlace);
                            SpannableString message_spanstr = SpannableString.valueOf(message);
                            String strHintVar = getString(R.string.prelink_guide_romPlace);
                            // The hint is located by searching for its own text, so the clickable
                            // range is exactly the appended hint; if the text is not found, the
                            // message is shown without a link.
                            int startVar = message.indexOf(strHintVar);

                            if (startVar != -1) {
                                int endVar = startVar + strHintVar.length();
                                ClickableSpan clickableSpan = new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        // Tapping the hint opens the weak-signal guide.
                                        getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuideSignalWeakFragment.newInstance(1), PrelinkGuideSignalWeakFragment.class.getName());
                                    }
                                };

                                message_spanstr.setSpan(clickableSpan, startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                message_spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            mResultMsg.setText(message_spanstr);
                            // LinkMovementMethod is what lets the TextView pass taps on to the
                            // ClickableSpan.
                            mResultMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else {
                        if (bundleNum == 3) {
                            // No node was found: the icon is drawn for a single unit and the
                            // message links to the placement guide.
                            if (mDataEngine.currentDevice.bundleDevices.size() == 0) {
                                int dID = Utils.getZenWiFiProductDrawableId(modelName, 1, mDataEngine.currentDevice.productType);
                                mResultIcon.setImageResource(dID);

                                String message = getString(R.string.prelink_wps_success_guide) + " " + getString(R.string.prelink_wps_success_guide_2);
                                // Worked example: for "Tap [aa]here[/aa]" the start is 4 and
                                // "[/aa]" sits at 12; subtracting the 4 characters of "[aa]" gives
                                // an end of 8. After both markers are removed this covers "here"
                                // in "Tap here", so the offsets must be taken before replace and
                                // applied to the replaced text.
                                int startVar = message.indexOf("[aa]");
                                int endVar = message.indexOf("[/aa]") - 4;
                                SpannableString message_spanstr = SpannableString.valueOf(message.replace("[aa]", "").replace("[/aa]", ""));

                                if ((startVar != -1) && (endVar != -1)) {
                                    ClickableSpan clickableSpan = new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuidePlaceFragment.newInstance(10), PrelinkGuidePlaceFragment.class.getName());
                                        }
                                    };

                                    message_spanstr.setSpan(clickableSpan, startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    message_spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                mResultMsg.setText(message_spanstr);
                            } else {
                                // The node count is neither zero nor the full two: the icon is
                                // drawn for two units and only the first node's signal is checked.
                                int dID = Utils.getZenWiFiProductDrawableId(modelName, 2, mDataEngine.currentDevice.productType);
                                mResultIcon.setImageResource(dID);

                                ASDevice node = mDataEngine.currentDevice.bundleDevices.get(0);

                                StringBuilder strBuilder = new StringBuilder();

                                // A weak signal puts the weak-signal advice and its hint on their
                                // own line first; otherwise the success lead-in is used. Both
                                // versions end with the text that carries the placement markers.
                                if (!isGoodSignalQuality(node)) {
                                    mResultTitle.setText(R.string.prelink_wps_signal_weak);
                                    strBuilder.append(getString(R.string.prelink_wps_signal_weak_suggestion));
                                    strBuilder.append("  ");
                                    strBuilder.append(getString(R.string.prelink_guide_romPlace));
                                    strBuilder.append("\n");
                                } else {
                                    strBuilder.append(getString(R.string.prelink_wps_success_guide));
                                    strBuilder.append(" ");
                                }

                                strBuilder.append(getString(R.string.prelink_wps_success_guide_2));

                                String message = strBuilder.toString();
                                // Offsets come from the marked text, as in the worked example
                                // above, and are applied after the markers are stripped.
                                int startVar = message.indexOf("[aa]");
                                int endVar = message.indexOf("[/aa]") - 4;
                                message = message.replace("[aa]", "").replace("[/aa]", "");
                                SpannableString message_spanstr = SpannableString.valueOf(message);

                                if ((startVar != -1) && (endVar != -1)) {
                                    ClickableSpan clickableSpan = new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuidePlaceFragment.newInstance(10), PrelinkGuidePlaceFragment.class.getName());
                                        }
                                    };

                                    message_spanstr.setSpan(clickableSpan, startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    message_spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                // A second link: the hint is searched for in the text after the
                                // markers were removed, so its offsets match the spannable. Its
                                // handler leads to the weak-signal guide, not the placement guide.
                                String strHintVar = getString(R.string.prelink_guide_romPlace);
                                startVar = message.indexOf(strHintVar);

                                if (startVar != -1) {
                                    endVar = startVar + strHintVar.length();
                                    ClickableSpan clickableSpan = new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuideSignalWeakFragment.newInstance(1), PrelinkGuideSignalWeakFragment.class.getName());
                                        }
                                    };

                                    message_spanstr.setSpan(clickableSpan, startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    message_spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                mResultMsg.setText(message_spanstr);
                            }
                        } else {
                            // Any other bundle count above one with a mismatched node count: icon
                            // for a single unit plus the placement link.
                            int dID = Utils.getZenWiFiProductDrawableId(modelName, 1, mDataEngine.currentDevice.productType);
                            mResultIcon.setImageResource(dID);

                            String message = getString(R.string.prelink_wps_success_guide) + " " + getString(R.string.prelink_wps_success_guide_2);
                            int start = message.indexOf("[aa]");
                            int end = message.indexOf("[/aa]") - 4;

                            message = message.replace("[aa]", "").replace("[/aa]", "");
                            SpannableString message_spanstr = SpannableString.valueOf(message);

                            if ((start != -1) && (end != -1)) {
                                ClickableSpan clickableSpan = new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuidePlaceFragment.newInstance(10), PrelinkGuidePlaceFragment.class.getName());
                                    }
                                };

                                message_spanstr.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                message_spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            mResultMsg.setText(message_spanstr);
                        }

                        // Set once here for all three mismatch branches above.
                        mResultMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    // A bundle of one or less has no nodes to check.
                    int dID = Utils.getZenWiFiProductDrawableId(modelName, 1, mDataEngine.currentDevice.productType);
                    mResultIcon.setImageResource(dID);

                    mResultMsg.setText(R.string.prelink_wps_linked);
                }
            }
        } else {
            // In section 1 the node group replaces the single icon only when more than one unit is
            // bundled.
            if (mSectionNumber == 1) {
                if (bundleNum > 1) {
                    zenWiFiView.setVisibility(View.VISIBLE);
                    mResultIcon.setVisibility(View.GONE);
                } else {
                    zenWiFiView.setVisibility(View.GONE);
                    mResultIcon.setVisibility(View.VISIBLE);
                }

                mResultMsg.setText(R.string.prelink_wps_linked);
            } else {
                SpannableString strFormat;
                // Node mode depends on how many Bluetooth items the activity holds, not on
                // bundleNum.
                boolean showMultiNode = (mActivity.getBLEItemArray().length > 1);

                // The placement-guide message is built first because both fallback branches below
                // show it.
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(getString(R.string.prelink_wps_success_guide));
                strBuilder.append(" ");
                strBuilder.append(getString(R.string.prelink_wps_success_guide_2));

                String message = strBuilder.toString();
                int startVar = message.indexOf("[aa]");
                int endVar = message.indexOf("[/aa]") - 4;
                message = message.replace("[aa]", "").replace("[/aa]", "");

                strFormat = SpannableString.valueOf(message);

                if ((startVar != -1) && (endVar != -1)) {
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuidePlaceFragment.newInstance(10), PrelinkGuidePlaceFragment.class.getName());
                        }
                    };

                    strFormat.setSpan(clickableSpan, startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strFormat.setSpan(new ForegroundColorSpan(getResources().getColor(color)), startVar, endVar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (showMultiNode) {
                    // From here bundleNum counts only the expected nodes. This local change does
                    // not reach initWiFiInfoView, which asks the activity again.
                    bundleNum--;
                    if (mDataEngine.currentDevice.bundleDevices.size() == bundleNum) {
                        zenWiFiView.setVisibility(View.VISIBLE);
                        mResultIcon.setVisibility(View.GONE);
                        // Only the first node is checked here, whatever the set size.
                        boolean isGoodSignal = isGoodSignalQuality(mDataEngine.currentDevice.bundleDevices.get(0));

                        if (isGoodSignal) {
                            mResultMsg.setText(R.string.prelink_wps_linked);
                        } else {
                            // A weak signal swaps the node and router images to their bad and
                            // proceed variants.
                            rightNode.setImageResource(R.drawable.ic_node_img_bad);
                            leftNode.setImageResource(R.drawable.ic_gt_img_router_proceed);
                            mResultTitle.setText(R.string.prelink_wps_signal_weak);
                            String strMessage = getString(R.string.prelink_wps_signal_weak_suggestion) + "  " + getString(R.string.prelink_guide_romPlace);
                            SpannableString ss = SpannableString.valueOf(strMessage);
                            String strHint = getString(R.string.prelink_guide_romPlace);
                            int start = strMessage.indexOf(strHint);

                            if (start != -1) {
                                int end = start + strHint.length();
                                ClickableSpan clickableSpan = new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuideSignalWeakFragment.newInstance(1), PrelinkGuideSignalWeakFragment.class.getName());
                                    }
                                };

                                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new ForegroundColorSpan(getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            mResultMsg.setText(ss);
                            mResultMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else {
                        zenWiFiView.setVisibility(View.GONE);
                        mResultIcon.setVisibility(View.VISIBLE);
                        mResultMsg.setText(strFormat);
                        mResultMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    zenWiFiView.setVisibility(View.GONE);
                    mResultIcon.setVisibility(View.VISIBLE);
                    // With no multiple Bluetooth items, a bundle above one still gets the
                    // placement link, and a single unit gets the plain linked message.
                    if (bundleNum > 1) {
                        mResultMsg.setText(strFormat);
                        mResultMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        mResultMsg.setText(R.string.prelink_wps_linked);
                    }
                }

            }
        }

        // The band rows are filled after the result area and read their own values from the
        // activity and engine.
        initWiFiInfoView(rootView);

        // The account row reuses the Wi-Fi row layout, so its wifi_name and wifi_password ids hold
        // the account name and password.
        View userAccountView = rootView.findViewById(R.id.account_username_value);
        ImageView icon = userAccountView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_sc_img_account);

        TextView nameText = userAccountView.findViewById(R.id.wifi_name);
        TextView passwordText = userAccountView.findViewById(R.id.wifi_password);

        String account = mActivity.getSetupData("username");
        String pw = mActivity.getSetupData("password");

        nameText.setText(getString(R.string.export_account) + ": " + account);
        passwordText.setText(getString(R.string.export_password) + ": " + pw);

        Button finishBtn = rootView.findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ASLog.d("AiWizard", "PrelinkFinalFragment finishBtn onClick");

                // The order matters: a pending forced upgrade wins over a reboot, and a reboot
                // wins over finishing. needReboot tests the bit with value 8: flag 12 (8 + 4)
                // gives 12 & 8 = 8, so a reboot follows; flag 4 gives 0, so it does not.
                boolean flagNeedForceUpgrade = getPrelinkActivity(PrelinkFinalFragment.this).getFlagNeedForceUpgrade();
                boolean needReboot = ((getPrelinkActivity(PrelinkFinalFragment.this).getCurrentFlag() & 8) == 0 ? false : true);

                if (flagNeedForceUpgrade) {
                    // The section number is passed on so the next page keeps the same section.
                    getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkForceUpdatingFragment.newInstance(getSectionNumber(PrelinkFinalFragment.this)), PrelinkForceUpdatingFragment.class.getName());
                } else if (needReboot) {
                    getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(BLERouterRebootFragment.newInstance(getSectionNumber(PrelinkFinalFragment.this)), BLERouterRebootFragment.class.getName());
                } else {
                    ASLog.d("AiWizard", "PrelinkFinalFragment finishBtn startActivity MainActivity");
                    // With no upgrade or reboot pending, the activity ends the setup.
                    getPrelinkActivity(PrelinkFinalFragment.this).finishSetup();
                }
            }
        });

        // Fitting navigation gesture
        EdgeToEdgeUtils.applyBottomInsetMargin(finishBtn);

        TextView ledFaq = rootView.findViewById(R.id.TextView_ledFaq);

        String rawMessage = getString(R.string.faq_router_led);
        SpannableString spannable = SpannableString.valueOf(rawMessage);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                getPrelinkActivity(PrelinkFinalFragment.this).goNextFragment(PrelinkGuideLEDFragment.newInstance(10), PrelinkGuideLEDFragment.class.getName());
            }
        };

        // The whole LED FAQ text, from 0 to its length, is a single link in the same hint color.
        spannable.setSpan(clickableSpan, 0, rawMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, rawMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ledFaq.setText(spannable);
        ledFaq.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    /**
     * onDestroy, onDestroyView, onPause and onResume only forward to super.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, getPrelinkActivity returns null; the click handlers read it only
        // at tap time.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
