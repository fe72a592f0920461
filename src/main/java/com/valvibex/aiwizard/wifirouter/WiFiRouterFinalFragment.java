/*
 * Builds the last page of the router setup wizard. The page shows the router picture and result
 * message, the Wi‑Fi, network-group, account and admin credentials just configured, and buttons
 * for what comes next. The host WiFiRouterMainActivity is captured in onAttach; onCreate then
 * releases its network callback and reads the section number. onViewCreated loads the target
 * router and the current setup profile from the WiFiRouterUtils singleton before any card is
 * filled. Each card helper re-reads a JSON string from that profile with org.json, writes into a
 * fixed id in the inflated layout, and falls back to empty text when parsing fails. Navigation
 * goes through the host's goNextFragment, and the finish button picks the next step from the
 * host's flag bits at click time.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.AiWizardAmeshSetupActivity;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.OutdoorMountOptionFragment1;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance so that onCreate finds its arguments. It must also be
 * attached to a WiFiRouterMainActivity, since onAttach casts the context to that type and throws
 * ClassCastException for any other host.
 */
public class WiFiRouterFinalFragment extends Fragment {
    private static final String LOG_TAG = "AiWizard";

    /**
     * Bundle key written by newInstance and read back in onCreate; both sides must use this same
     * key.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Value passed to newInstance. In initMainIconAndMainMsg, 0 shows the success message with the
     * full bundle picture without looking at nodes, while any other value runs the node-count and
     * signal checks.
     */
    private int mSectionNumber;

    /**
     * Color resource id used for the foreground span of every in-text link. It is resolved from
     * the theme's link_color attribute in onViewCreated, with R.color.primary_variant used when
     * the theme lookup returns -1.
     */
    private int mLinkColorResID;

    /**
     * Host activity, set in onAttach and nulled in onDetach. Click handlers and span callbacks
     * dereference it, so they are expected to fire only while the fragment is attached.
     */
    private WiFiRouterMainActivity mActivity;

    /**
     * Target router from WiFiRouterUtils, assigned at the start of onViewCreated. Every init
     * helper reads it, so none may run before that assignment.
     */
    private ASDevice mRouter;

    private boolean flagShowPrelinkDialog = false;

    private Button finishButton;

    /**
     * Shows the account card only when an account is signed in and its dmCusId equals the router's
     * dmCusId; otherwise the card keeps its layout visibility. For the five provider constants
     * tested first, the title is the login-type label and the message is the user name. For any
     * other provider, the title is the user name (or the login-type label when that name is empty)
     * and the message is the user id.
     */
    private void initAccountView(View view) {
        Log.d(LOG_TAG, "WiFiRouterFinalFragment - initAccountView -  isAccountSignin : " + AiHomeEngine.getInstance().hasAccount());

        if (AiHomeEngine.getInstance().hasAccount()) {
            if (AiHomeEngine.getInstance().account.dmCusId.equals(mRouter.dmCusId)) {
                Log.d("k99", "AiHomeEngine.getInstance().account.mDMCusId : " + AiHomeEngine.getInstance().account.mDMCusId);
                Log.d("k99", "mRouter.dmCusId : " + mRouter.dmCusId);

                View accounView = view.findViewById(R.id.view_account);
                ImageView accountIcon = accounView.findViewById(R.id.icon);
                accountIcon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(AiHomeEngine.getInstance().account.authType));

                TextView title = accounView.findViewById(R.id.title);
                TextView message = accounView.findViewById(R.id.message);

                if (AiHomeEngine.getInstance().account.authType.equals(NatnlConfig.providerAsus) || AiHomeEngine.getInstance().account.authType.equals(NatnlConfig.providerAsusCn)
                        || AiHomeEngine.getInstance().account.authType.equals(NatnlConfig.providerTencentWeChat) || AiHomeEngine.getInstance().account.authType.equals(NatnlConfig.providerTencentQq)
                        || AiHomeEngine.getInstance().account.authType.equals(NatnlConfig.providerWeibo)) {
                    title.setText(AccountBindingFeature.getLoginTypeStringRes(AiHomeEngine.getInstance().account.authType));
                    message.setText(AiHomeEngine.getInstance().account.userName);
                } else {
                    if (AiHomeEngine.getInstance().account.userName.isEmpty()) {
                        title.setText(AccountBindingFeature.getLoginTypeStringRes(AiHomeEngine.getInstance().account.authType));
                    } else {
                        title.setText(AiHomeEngine.getInstance().account.userName);
                    }

                    message.setText(AiHomeEngine.getInstance().account.userId);
                }

                accounView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads default_password_enable, username and password from the profile's account JSON. When
     * the flag is true the admin card is hidden and nothing else is set. When parsing fails the
     * defaults stay (flag false, empty strings), so the card is still shown with blank values
     * after the labels.
     */
    private void initAdminInfoView(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        JSONObject jsonObject;
        boolean defaultPwdEnabled = false;
        String username = "";
        String password = "";

        try {
            jsonObject = new JSONObject(qisProfile.getAccountConfigJson());
            defaultPwdEnabled = jsonObject.optBoolean("default_password_enable");
            username = jsonObject.optString("username", "");
            password = jsonObject.optString("password", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get account data exception", e);
        }

        View adminInfo = view.findViewById(R.id.view_admin_info);
        if (defaultPwdEnabled) {
            adminInfo.setVisibility(View.GONE);
            return;
        }

        ImageView adminIcon = adminInfo.findViewById(R.id.icon);
        adminIcon.setImageResource(R.drawable.ic_login_password);

        TextView title = adminInfo.findViewById(R.id.title);
        TextView message = adminInfo.findViewById(R.id.message);

        title.setText(getString(R.string.asus_login_username) + ": " + username);
        message.setText(getString(R.string.wifi_hint_router_password) + ": " + password);

        // Replaces the password icon set above when the router reports an LED capability of 1 or
        // more; the order matters because the later setImageResource wins.
        if (mRouter.ledCapability >= 1) {
            adminIcon.setImageResource(R.drawable.leds_on);
        }
    }

    /**
     * Makes the LED guide button visible and routes it to GuideZenWiFiLEDFragment. onViewCreated
     * calls this only on the branch that also runs initMainIconAndMainMsg.
     */
    private void initLEDGuideMsg(View view) {
        Button ledGuide = view.findViewById(R.id.button_led_guide);
        ledGuide.setVisibility(View.VISIBLE);
        ledGuide.setOnClickListener(
                v -> mActivity.goNextFragment(GuideZenWiFiLEDFragment.newInstance(10), GuideZenWiFiLEDFragment.class.getName()));
    }

    /**
     * Chooses the router picture and the title/message pair. In a non-zero section, the outcome
     * depends on the bundle. A bundle whose nodes have all been found (node count equals bundle
     * count minus one) is judged on signal quality. A partial bundle gets a picture for the units
     * found and a message with a placement-guide link. A single router gets the success text. When
     * no drawable id is picked, the profile bitmap is used instead.
     */
    private void initMainIconAndMainMsg(View view) {
        Log.d(LOG_TAG, "QIS final page. initMainIconAndMainMsg");

        ImageView routerIcon = view.findViewById(R.id.router_icon);
        TextView title = view.findViewById(R.id.main_title);
        TextView message = view.findViewById(R.id.title);

        // 0 means no drawable was picked; the end of the method checks this and falls back to the
        // profile bitmap.
        int routerIconResId = 0;
        // Stays 1 unless the profile has the prelink feature, which sends a non-zero section to
        // the single-router branch.
        int routerCount = 1;
        boolean hasRouterAfterhand = false;
        boolean isGoodSignal_3 = true;
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        if (qisProfile.isPrelinkFeature()) {
            hasRouterAfterhand = true;
            routerCount = qisProfile.getBundleNum();
        }

        String routerProductID = mRouter.productId;

        Log.d(LOG_TAG, "initMainIconAndMainMsg mSectionNumber = " + mSectionNumber);
        Log.d(LOG_TAG, "initMainIconAndMainMsg hasPrelink = " + hasRouterAfterhand);
        Log.d(LOG_TAG, "initMainIconAndMainMsg bundleNum = " + routerCount);
        Log.d(LOG_TAG, "initMainIconAndMainMsg mRouter.productId = " + mRouter.productId);
        Log.d(LOG_TAG, "initMainIconAndMainMsg mRouter.firmwareVersion = " + mRouter.firmwareVersion);
        Log.d(LOG_TAG, "initMainIconAndMainMsg mRouter.coBrand = " + mRouter.coBrand);
        Log.d(LOG_TAG, "initMainIconAndMainMsg mRouter.mProbeTerritoryCode = " + mRouter.mProbeTerritoryCode);
        Log.d(LOG_TAG, "initMainIconAndMainMsg mRouter.nodeList.size = " + mRouter.nodeList.size());

        if (mSectionNumber == 0) {
            routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, routerCount, mRouter.coBrand);
            title.setText(R.string.wifi_qis_title_final_1);
            message.setText(R.string.wifi_qis_message_final_1);
            Log.d(LOG_TAG, "initMainIconAndMainMsg Your network is operating perfectly! p1");
        } else {
            if (routerCount > 1) {
                Log.d(LOG_TAG, "initMainIconAndMainMsg Prelink Case");

                int reCount = mRouter.nodeList.size();
                Log.d(LOG_TAG, "initMainIconAndMainMsg reCount = " + reCount);
                Log.d(LOG_TAG, "initMainIconAndMainMsg bundleNum = " + routerCount);

                // Example: a 3-unit bundle with two nodes in nodeList counts as complete (2 == 3 -
                // 1) and checks both nodes; a 2-unit bundle with one node checks only that node.
                if (reCount == routerCount - 1) {
                    Log.d(LOG_TAG, "initMainIconAndMainMsg All RE device has been detected.");

                    ASDevice reDevice1 = mRouter.nodeList.get(0);

                    // Only a count of 3 reads a second node; any other complete count examines
                    // just the first node.
                    if (routerCount == 3) {
                        ASDevice reDevice2 = mRouter.nodeList.get(1);
                        isGoodSignal_3 = Utils.isGoodSignalQuality(reDevice1) && Utils.isGoodSignalQuality(reDevice2);
                    } else {
                        isGoodSignal_3 = Utils.isGoodSignalQuality(reDevice1);
                    }

                    routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, routerCount, mRouter.coBrand);
                    Log.d(LOG_TAG, "initMainIconAndMainMsg isGoodConnect = " + isGoodSignal_3);

                    if (isGoodSignal_3) {
                        title.setText(R.string.wifi_qis_title_final_1);
                        message.setText(R.string.wifi_qis_message_final_1);
                        Log.d(LOG_TAG, "initMainIconAndMainMsg Your network is operating perfectly! p3");
                    } else {
                        title.setText(R.string.wifi_qis_title_final_2);

                        // Two spaces separate the main text from the weak-signal phrase. That
                        // phrase is then found again by indexOf so only it becomes the link; if it
                        // cannot be found, the message is shown without a link.
                        String msg = getString(R.string.wifi_qis_message_final_2) + "  " +
                                getString(R.string.wifi_qis_message_weak);
                        SpannableString textString = SpannableString.valueOf(msg);

                        String weakSpot = getString(R.string.wifi_qis_message_weak);
                        int sPos = msg.indexOf(weakSpot);
                        int ePos = 0;

                        if (sPos != -1) {
                            ePos = sPos + weakSpot.length();
                            textString.setSpan(new ClickableSpan() {
                                public void onClick(@NonNull View widget) {
                                    mActivity.goNextFragment(GuideZenWiFiSignalWeakFragment.newInstance(1), GuideZenWiFiSignalWeakFragment.class.getName());
                                }
                            }, sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The color span covers the same range as the clickable span, so the
                            // tappable text is exactly the colored text.
                            textString.setSpan(new ForegroundColorSpan(getResources().getColor(mLinkColorResID)), sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        message.setText(textString);
                        // Without LinkMovementMethod the TextView would not pass taps to the
                        // ClickableSpan.
                        message.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    // Partial bundle: the product display name replaces the "%@" placeholder in
                    // the strings below.
                    String productName = ASProductDatabase.getDisplayName(mRouter.productId, mRouter.coBrand);

                    if (routerCount == 3) {
                        // With no node found, only the main router is pictured (count 1). Any
                        // other partial count in a 3-unit bundle is pictured as 2 units and judged
                        // by the first node.
                        if (mRouter.nodeList.size() == 0) {
                            routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, 1, mRouter.coBrand);

                            String msg = getString(R.string.wifi_qis_message_final_6).replace("%@", productName) + " " +
                                    getString(R.string.wifi_qis_message_final_3);

                            // The string resource marks the link with "[aa]" and "[/aa]" tags.
                            // Offsets are taken from the tagged text, and the tags are stripped
                            // before the span is built.
                            String selectText = "[aa]";

                            int sPos = msg.indexOf(selectText);
                            // Subtracting the opening tag's length converts the closing tag's
                            // position into an offset in the stripped text. Example: "Move
                            // [aa]here[/aa]." gives sPos 5 and a closing tag at 13, so ePos is 13
                            // - 4 = 9, and "Move here." gets the link over "here" (5 to 9).
                            int ePos = msg.indexOf("[/aa]") - selectText.length();
                            SpannableString textString = SpannableString.valueOf(msg.replace("[aa]", "").replace("[/aa]", ""));

                            if (sPos != -1 && ePos != -1) {
                                textString.setSpan(new ClickableSpan() {
                                    public void onClick(@NonNull View widget) {
                                        mActivity.goNextFragment(GuideRouterPlaceFragment.newInstance(10), GuideRouterPlaceFragment.class.getName());
                                    }
                                }, sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textString.setSpan(new ForegroundColorSpan(getResources().getColor(mLinkColorResID)), sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            message.setText(textString);
                        } else {
                            routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, 2, mRouter.coBrand);
                            ASDevice reDevice1 = mRouter.nodeList.get(0);

                            StringBuilder msg = new StringBuilder();

                            // The weak-signal title and phrase are added only when the first
                            // node's signal is poor; otherwise the title is left as the layout
                            // holds it and the product sentence is used instead.
                            if (!Utils.isGoodSignalQuality(reDevice1)) {
                                title.setText(R.string.wifi_qis_title_final_2);

                                msg.append(getString(R.string.wifi_qis_message_final_2));
                                msg.append("  ");
                                msg.append(getString(R.string.wifi_qis_message_weak));
                                msg.append("\n");
                            } else {
                                msg.append(getString(R.string.wifi_qis_message_final_6).replace("%@", productName));
                                msg.append(" ");
                            }

                            msg.append(getString(R.string.wifi_qis_message_final_3));

                            String selectStr = "[aa]";
                            // Offsets for the placement link come from the builder before
                            // stripping, the same way as in the other partial branches.
                            int sPos = msg.indexOf(selectStr);
                            int ePos = msg.indexOf("[/aa]") - selectStr.length();
                            String wholeTextStr = msg.toString().replace("[aa]", "").replace("[/aa]", "");
                            SpannableString textString = SpannableString.valueOf(wholeTextStr);

                            if (sPos != -1 && ePos != -1) {
                                textString.setSpan(new ClickableSpan() {
                                    public void onClick(@NonNull View widget) {
                                        mActivity.goNextFragment(GuideRouterPlaceFragment.newInstance(10), GuideRouterPlaceFragment.class.getName());
                                    }
                                }, sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textString.setSpan(new ForegroundColorSpan(getResources().getColor(mLinkColorResID)), sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            //For Weak Quality URL Setup
                            String weakSpot = getString(R.string.wifi_qis_message_weak);
                            // Searched in the stripped text so the offsets match the
                            // SpannableString. The weak phrase is appended only when the signal is
                            // poor, so this second link is meant for that case.
                            int sPos1 = wholeTextStr.indexOf(weakSpot);
                            int ePos1 = 0;

                            if (sPos1 != -1) {
                                ePos1 = sPos1 + weakSpot.length();
                                textString.setSpan(new ClickableSpan() {
                                    public void onClick(@NonNull View widget) {
                                        mActivity.goNextFragment(GuideZenWiFiSignalWeakFragment.newInstance(1), GuideZenWiFiSignalWeakFragment.class.getName());
                                    }
                                }, sPos1, ePos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textString.setSpan(new ForegroundColorSpan(getResources().getColor(mLinkColorResID)), sPos1, ePos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            message.setText(textString);
                        }
                    } else {
                        // A partial bundle of any size other than 3 is pictured as the main router
                        // alone.
                        routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, 1, mRouter.coBrand);

                        String msg = getString(R.string.wifi_qis_message_final_6).replace("%@", productName) + " " +
                                getString(R.string.wifi_qis_message_final_3);

                        String selectStr = "[aa]";

                        int sPos = msg.indexOf(selectStr);
                        int ePos = msg.indexOf("[/aa]") - selectStr.length();
                        SpannableString textString = SpannableString.valueOf(msg.replace("[aa]", "").replace("[/aa]", ""));

                        if (sPos != -1 && ePos != -1) {
                            textString.setSpan(new ClickableSpan() {
                                public void onClick(@NonNull View widget) {
                                    mActivity.goNextFragment(GuideRouterPlaceFragment.newInstance(10), GuideRouterPlaceFragment.class.getName());
                                }
                            }, sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textString.setSpan(new ForegroundColorSpan(getResources().getColor(mLinkColorResID)), sPos, ePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        message.setText(textString);
                    }

                    // Applies to every partial-bundle message so their placement and weak-signal
                    // links respond to taps.
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                //single
                routerIconResId = Utils.getBundlePackedDrawableId(routerProductID, 1, mRouter.coBrand);
                title.setText(R.string.wifi_qis_title_final_1);
                message.setText(R.string.wifi_qis_message_final_1);

                Log.d(LOG_TAG, "initMainIconAndMainMsg Your network is operating perfectly! p2");
            }
        }

        // The fallback applies when Utils returns 0 for the product and count. If the profile has
        // no bitmap either, the layout's default image stays.
        if (routerIconResId != 0) {
            routerIcon.setImageResource(routerIconResId);
        } else {
            Bitmap bitmap = qisProfile.getBitmap();
            if (bitmap != null) {
                routerIcon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Network-group card for business routers. It returns early when the profile's SDN JSON is
     * empty or its parsed type is empty, leaving the container at its layout visibility. An
     * unknown type leaves an empty label before the SSID line, and an empty key hides the key
     * line.
     */
    private void initSDNView(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String sdnData = qisProfile.getSdnConfigJson();

        if (sdnData.isEmpty()) {
            return;
        }

        Utils.SDNQISData data = Utils.parseSDNData(sdnData);
        if (data.type.isEmpty()) {
            return;
        }

        View sdnViewContainer = view.findViewById(R.id.sdn_views_container);
        View sdnViewTitle = view.findViewById(R.id.sdn_view_title);
        View sdnView = view.findViewById(R.id.sdn_view);

        ImageView sdnViewIcon = sdnView.findViewById(R.id.icon);
        sdnViewIcon.setImageResource(R.drawable.ic_network_group);

        TextView title = sdnView.findViewById(R.id.title);
        TextView message = sdnView.findViewById(R.id.message);

        String sdnType = data.type.equals(SdnView.portal) ? getString(R.string.sdn_qis_portal_network) :
                data.type.equals(SdnView.employee) ? getString(R.string.sdn_qis_emplyee_network) :
                        data.type.equals(SdnView.guest) ? getString(R.string.sdn_qis_guest_network) : "";

        title.setText(sdnType + "\n" + getString(R.string.sdn_qis_ssid) + ": " + data.ssid);

        if (!data.key.isEmpty()) {
            message.setText(getString(R.string.sdn_qis_network_key) + ": " + data.key);
        } else {
            message.setVisibility(View.GONE);
        }

        sdnViewContainer.setVisibility(View.VISIBLE);
        sdnViewTitle.setVisibility(View.VISIBLE);
        sdnView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the same network-group card from the legacy IoT JSON instead of the SDN JSON, using
     * sdn_name, sdn_pwd and the legacy-mode label. An empty config string leaves the card
     * untouched, and a parse failure shows empty values.
     */
    private void initSDNView2(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        String iotSSID = qisProfile.getLegacyIoTConfig();

        if (iotSSID.isEmpty()) {
            return;
        }

        View sdnViewContainer = view.findViewById(R.id.sdn_views_container);
        View sdnViewTitle = view.findViewById(R.id.sdn_view_title);
        View sdnView = view.findViewById(R.id.sdn_view);

        ImageView sdnViewIcon = sdnView.findViewById(R.id.icon);
        sdnViewIcon.setImageResource(R.drawable.ic_network_group);

        TextView title = sdnView.findViewById(R.id.title);
        TextView message = sdnView.findViewById(R.id.message);

        String sdnTitle = "";
        String sdnSsid = "";
        String sdnPwd = "";

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(iotSSID);
            sdnSsid = jsonObject.optString("sdn_name", "");
            sdnPwd = jsonObject.optString("sdn_pwd", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get legacy Iot data exception.", e);
        }

        sdnTitle = getString(R.string.wifi_home_legacy_mode) + "\n" + getString(R.string.sdn_qis_ssid) + ": " + sdnSsid;

        title.setText(sdnTitle);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + sdnPwd);

        sdnViewContainer.setVisibility(View.VISIBLE);
        sdnViewTitle.setVisibility(View.VISIBLE);
        sdnView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the mount options with false as the argument; onViewCreated calls this only for
     * products reported as outdoor wall-mount capable.
     */
    private void initWallMountGuide(View view) {
        Button btnWallmount = view.findViewById(R.id.button_wall_mount);
        btnWallmount.setVisibility(View.VISIBLE);
        btnWallmount.setOnClickListener(v -> {
            mActivity.goNextFragment(OutdoorMountOptionFragment1.newInstance(false), OutdoorMountOptionFragment1.class.getName());
        });
    }

    /**
     * The only place that sets the section number. A fragment built any other way has no
     * arguments, and getArguments() in onCreate would return null.
     */
    public static WiFiRouterFinalFragment newInstance(int sectionNumber) {
        WiFiRouterFinalFragment fragment = new WiFiRouterFinalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Per-band cards for routers without SDN or MLO support. The flag below is true when
     * smart_connect_x is "0", absent, or the JSON fails to parse. The 2.4 GHz card is always
     * filled, but gets its band icon only with more than one band and the flag true. 5 GHz cards
     * need the flag; 6 GHz cards depend only on the band list. Example: bands 2g1 and 5g1 with "0"
     * give a 2.4 card with the band icon and a plain 5G card; with "1" only the 2.4 card is
     * filled.
     */
    private void initWiFiInfoView(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String smartConnect = "0";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            smartConnect = jsonObject.optString("smart_connect_x", "0");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        boolean isSmartConnect = smartConnect.equals("0");

        show24GWiFiInfo(view, qisProfile.getWirelessBandList().size() > 1 && isSmartConnect);

        if (qisProfile.getWirelessBandList().contains("5g1") && isSmartConnect) {
            show5GWiFiInfo(view, qisProfile.getWirelessBandList().contains("5g2"));
        }

        if (qisProfile.getWirelessBandList().contains("5g2") && isSmartConnect) {
            show5G2WiFiInfo(view);
        }

        if (qisProfile.getWirelessBandList().contains("6g1")) {
            show6GWiFiInfo(view);
        }

        if (qisProfile.getWirelessBandList().contains("6g2")) {
            show6G2WiFiInfo(view);
        }
    }

    /**
     * MLO path: one combined card in the 2.4 GHz slot, plus the IoT card when the profile carries
     * a legacy IoT config.
     */
    private void initWiFiInfoView2(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        showMainWiFiInfo(view);

        if (!qisProfile.getLegacyIoTConfig().isEmpty()) {
            showLegacyIotInfo(view);
        }
    }

    /**
     * SDN path. A smart_connect_x other than "0" collapses everything into one main card;
     * otherwise each band in the profile's list gets its own card, without the extra flag test
     * used in initWiFiInfoView. The legacy IoT card is added in both cases.
     */
    private void initWiFiInfoView3(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String smartConnect = "0";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            smartConnect = jsonObject.optString("smart_connect_x", "0");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        boolean isSmartConnect = smartConnect.equals("0");

        if (!isSmartConnect) {
            showMainWiFiInfo(view);
        } else {
            show24GWiFiInfo(view, qisProfile.getWirelessBandList().size() > 1 && isSmartConnect);

            if (qisProfile.getWirelessBandList().contains("5g1")) {
                show5GWiFiInfo(view, qisProfile.getWirelessBandList().contains("5g2"));
            }

            if (qisProfile.getWirelessBandList().contains("5g2")) {
                show5G2WiFiInfo(view);
            }

            if (qisProfile.getWirelessBandList().contains("6g1")) {
                show6GWiFiInfo(view);
            }

            if (qisProfile.getWirelessBandList().contains("6g2")) {
                show6G2WiFiInfo(view);
            }
        }

        if (!qisProfile.getLegacyIoTConfig().isEmpty()) {
            showLegacyIotInfo(view);
        }
    }

    /**
     * Fills the card in the 2.4 GHz slot from 2g1_ssid and 2g1_wpa_psk without changing its
     * visibility. The band icon is set only when the caller passes true; otherwise the layout icon
     * stays.
     */
    private void show24GWiFiInfo(View view, boolean isHereHasSmartConnect) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("2g1_ssid", "");
            pwd = jsonObject.optString("2g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception", e);
        }

        View view_24G = view.findViewById(R.id.view_24G_SSID);
        ImageView icon = view_24G.findViewById(R.id.icon);
        TextView title = view_24G.findViewById(R.id.title);
        TextView message = view_24G.findViewById(R.id.message);

        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);

        if (isHereHasSmartConnect) {
            icon.setImageResource(R.drawable.ic_wifi_24g_band);
        }
    }

    /**
     * Uses the same slot and keys as show24GWiFiInfo but always sets a theme icon: the
     * smart-connect icon when smartConnectCapability is 1 or more, else the dual-band icon.
     */
    private void showMainWiFiInfo(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("2g1_ssid", "");
            pwd = jsonObject.optString("2g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception", e);
        }

        View view_24G = view.findViewById(R.id.view_24G_SSID);
        ImageView icon = view_24G.findViewById(R.id.icon);
        TextView title = view_24G.findViewById(R.id.title);
        TextView message = view_24G.findViewById(R.id.message);

        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);

        int themeID = Utils.getCurrentThemeID(requireActivity());
        icon.setImageResource(mRouter.smartConnectCapability >= 1 ? Utils.getThemeResID(requireActivity(), themeID, R.attr.smartconnect_icon) : Utils.getThemeResID(requireActivity(), themeID, R.attr.dualband_icon));
    }

    /**
     * Makes the first 5 GHz card visible. The caller passes whether 5g2 exists, which selects the
     * numbered 5G1 icon over the plain 5G icon.
     */
    private void show5GWiFiInfo(View view, boolean isHereHasSmartConnect) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("5g1_ssid", "");
            pwd = jsonObject.optString("5g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        View view_5G_1 = view.findViewById(R.id.view_5G_1_SSID);
        view_5G_1.setVisibility(View.VISIBLE);

        ImageView icon = view_5G_1.findViewById(R.id.icon);
        TextView title = view_5G_1.findViewById(R.id.title);
        TextView message = view_5G_1.findViewById(R.id.message);

        icon.setImageResource(isHereHasSmartConnect ? R.drawable.ic_wifi_5g1_band : R.drawable.ic_wifi_5g_band);

        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);
    }

    /**
     * Second 5 GHz card, read from the 5g2 keys with a fixed 5G2 icon.
     */
    private void show5G2WiFiInfo(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("5g2_ssid", "");
            pwd = jsonObject.optString("5g2_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        View view_5G_2 = view.findViewById(R.id.view_5G_2_SSID);
        view_5G_2.setVisibility(View.VISIBLE);

        ImageView icon = view_5G_2.findViewById(R.id.icon);
        TextView title = view_5G_2.findViewById(R.id.title);
        TextView message = view_5G_2.findViewById(R.id.message);

        icon.setImageResource(R.drawable.ic_wifi_5g2_band);
        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);
    }

    /**
     * First 6 GHz card. Its icon switches to network_five when the band list also holds 6g2, so
     * the two 6 GHz cards look different.
     */
    private void show6GWiFiInfo(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("6g1_ssid", "");
            pwd = jsonObject.optString("6g1_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        View view_6G_1 = view.findViewById(R.id.view_6G_1_SSID);
        view_6G_1.setVisibility(View.VISIBLE);

        ImageView icon = view_6G_1.findViewById(R.id.icon);
        TextView title = view_6G_1.findViewById(R.id.title);
        TextView message = view_6G_1.findViewById(R.id.message);

        if (qisProfile.getWirelessBandList().contains("6g2")) {
            icon.setImageResource(R.drawable.network_five);
        } else {
            icon.setImageResource(R.drawable.ic_wifi_6g_band);
        }

        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);
    }

    /**
     * Second 6 GHz card, read from the 6g2 keys with a fixed 6G2 icon.
     */
    private void show6G2WiFiInfo(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String wifiData = qisProfile.getWiFiConfigJson();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(wifiData);
            ssid = jsonObject.optString("6g2_ssid", "");
            pwd = jsonObject.optString("6g2_wpa_psk", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get WiFi data exception.", e);
        }

        View view_6G_2 = view.findViewById(R.id.view_6G_2_SSID);
        view_6G_2.setVisibility(View.VISIBLE);

        ImageView icon = view_6G_2.findViewById(R.id.icon);
        TextView title = view_6G_2.findViewById(R.id.title);
        TextView message = view_6G_2.findViewById(R.id.message);

        icon.setImageResource(R.drawable.ic_wifi_6g2_band);
        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);
    }

    /**
     * IoT card built from sdn_name and sdn_pwd in the legacy IoT JSON, with the icon taken from
     * the theme's iot_icon attribute. Both Wi‑Fi paths that call it first check that the config is
     * non-empty.
     */
    private void showLegacyIotInfo(View view) {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String iotData = qisProfile.getLegacyIoTConfig();

        String ssid = "";
        String pwd = "";

        try {
            JSONObject jsonObject = new JSONObject(iotData);
            ssid = jsonObject.optString("sdn_name", "");
            pwd = jsonObject.optString("sdn_pwd", "");
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Get legacy Iot data exception.", e);
        }

        View view_iot = view.findViewById(R.id.view_iot_SSID);
        view_iot.setVisibility(View.VISIBLE);

        ImageView icon = view_iot.findViewById(R.id.icon);
        TextView title = view_iot.findViewById(R.id.title);
        TextView message = view_iot.findViewById(R.id.message);

        int themeID = Utils.getCurrentThemeID(requireActivity());
        icon.setImageResource(Utils.getThemeResID(requireActivity(), themeID, R.attr.iot_icon));
        title.setText(getString(R.string.sdn_qis_ssid) + ": " + ssid);
        message.setText(getString(R.string.sdn_qis_network_key) + ": " + pwd);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Ties this fragment to WiFiRouterMainActivity; any other host throws ClassCastException
        // here.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "WiFiRouterMainActivity WiFiRouterFinalFragment releaseNetworkCallback");
        // Depends on onAttach having set mActivity, which the fragment lifecycle runs first. The
        // host's network callback is released as soon as this final page is created.
        mActivity.releaseNetworkCallback();
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id the helpers look up (card slots, buttons, router icon),
        // because the findViewById results are dereferenced directly.
        return inflater.inflate(R.layout.fragment_wifi_router_final, container, false);
    }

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
        // Cleared so the fragment keeps no reference to the activity after detaching.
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is changed only when the host provides a support action bar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.wifi_router_title);
        }

        // Must come first, because every helper below reads mRouter.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        ImageView routerIcon = view.findViewById(R.id.router_icon);
        String routerProductID = mRouter.productId;

        int themeID = Utils.getCurrentThemeID(mActivity);
        // Resolved before initMainIconAndMainMsg because its link spans read this color; a -1 from
        // the theme lookup falls back to primary_variant.
        mLinkColorResID = Utils.getThemeResID(mActivity, themeID, R.attr.link_color);

        if (mLinkColorResID == -1) {
            mLinkColorResID = R.color.primary_variant;
        }

        // When neither product check matches, only the profile bitmap is shown and the message and
        // LED guide are skipped. Otherwise the full icon-and-message logic runs.
        if (!Utils.isZenWiFi(routerProductID) && !Utils.isBundlePackedProduct(routerProductID)) {
            ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            Bitmap bitmap = qisProfile.getBitmap();
            if (bitmap != null) {
                routerIcon.setImageBitmap(bitmap);
            }
        } else {
            initMainIconAndMainMsg(view);
            initLEDGuideMsg(view);
        }

        // Account and network-group cards appear only for business routers.
        if (mActivity.isBusinessRouter) {
            initAccountView(view);
            initSDNView(view);
        }

        // SDN support is tested before MLO, so a router supporting both takes the SDN card layout.
        if (SdnView.isSdnSupported(mRouter)) {
            initWiFiInfoView3(view);
        } else if (SdnView.isMloSupported(mRouter)) {
            initWiFiInfoView2(view);
        } else {
            initWiFiInfoView(view);
        }

        // The admin card is filled last, whichever Wi‑Fi path ran.
        initAdminInfoView(view);

        finishButton = view.findViewById(R.id.button_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at click time, so host changes made after the page was drawn
                // still decide the route. Bit 0x1 is checked before 0x40: 0x41 opens the firmware
                // upgrade page, 0x40 alone opens the reboot page, and a value with neither bit
                // finishes setup.
                int currentFlag = mActivity.getCurrentFlag();
                boolean isNeedFWUpgrade = (currentFlag & 1) != 0;
                boolean isRebootRequired = (currentFlag & 0x40) != 0;

                if (isNeedFWUpgrade) {
                    mActivity.goNextFragment(FWUpgradeFragment1.newInstance(1), FWUpgradeFragment1.class.getName());
                } else if (isRebootRequired) {
                    mActivity.goNextFragment(WiFiRouterRebootFragment.newInstance(1), WiFiRouterRebootFragment.class.getName());
                } else {
                    // The Setup has been completed
                    mActivity.finishSetup();
                }
            }
        });

        Button ameshSetupBtn = view.findViewById(R.id.button_amesh_setup);

        // The mesh button appears only for a mesh-capable router that is not itself a node;
        // otherwise it keeps its layout visibility.
        if (mRouter.isAiMeshSupported && mRouter.isAiMeshRouter && !mRouter.isAiMeshNode) {
            ameshSetupBtn.setVisibility(View.VISIBLE);
            ameshSetupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, AiWizardAmeshSetupActivity.class);
                    // Started through the activity with request code 10002, so the result goes to
                    // the activity's onActivityResult, not to this fragment.
                    mActivity.startActivityForResult(intent, 10002);
                }
            });
        }

        // The wall-mount guide is added last, and only for products Utils reports as outdoor
        // wall-mount capable.
        if (Utils.isOutdoorWallMountedSupport(mRouter.productId))
            initWallMountGuide(view);
    }
}
