/*
 * Shows a troubleshooting page when no device was found, with its own toolbar that replaces the
 * host's main toolbar between onStart and onStop. Section number 1 selects one set of three tips,
 * the toolbar title and the visible heading, and any other value selects the alternative set with
 * the heading hidden. When the device has a camera and the engine account is ready, a toolbar menu
 * starts WiFiRouterMainActivity in QR-code mode without BLE. A link inside the bottom text starts
 * the same activity through the host's result launcher.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideNoDeviceFoundFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The host must be a PrelinkMainActivity, otherwise the cast in onAttachToContext throws
     * ClassCastException during attach.
     */
    private PrelinkMainActivity mActivity;
    private int mSectionNumber;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    /**
     * Each of the three sections has title, icon and content children, and each of these is filled
     * from the section number, so section 1 shows an alert icon first and a prompt icon second,
     * while other sections show them the other way round.
     */
    private void initMsgView(View root) {
        View first = root.findViewById(R.id.section_first);
        ((TextView) first.findViewById(R.id.title)).setText(mSectionNumber == 1 ? getString(R.string.Bluetooth_title_others_can_use_wireless_device_can_cause) : getString(R.string.select_signal_source));
        ((ImageView) first.findViewById(R.id.icon)).setImageResource(mSectionNumber == 1 ? R.drawable.asus_prelink_icon_alert : R.drawable.asus_prelink_icon_prompt);
        ((TextView) first.findViewById(R.id.content)).setText(mSectionNumber == 1 ? getString(R.string.Bluetooth_description_others_can_use_wireless_device_can_cause) : getString(R.string.Bluetooth_description_set_your_apps_will_be_used_device_to_the_internet));

        View second = root.findViewById(R.id.section_second);
        ((TextView) second.findViewById(R.id.title)).setText(mSectionNumber == 1 ? getString(R.string.Bluetooth_title_turn_on_wireless_no_use_device_if_no_use) : getString(R.string.select_delete_signal_source));
        ((ImageView) second.findViewById(R.id.icon)).setImageResource(mSectionNumber == 1 ? R.drawable.asus_prelink_icon_prompt : R.drawable.asus_prelink_icon_alert);
        ((TextView) second.findViewById(R.id.content)).setText(mSectionNumber == 1 ? getString(R.string.Bluetooth_description_set_turn_on_wireless_no_use_device_if_no_use) : getString(R.string.Bluetooth_description_remove_device_from_the_network_from_having_internet_access));

        View third = root.findViewById(R.id.section_third);
        ((TextView) third.findViewById(R.id.title)).setText(mSectionNumber == 1 ? getString(R.string.Bluetooth_title_try_retrying_the_process_a_few_times) : getString(R.string.Bluetooth_title_restart_router));
        ((ImageView) third.findViewById(R.id.icon)).setImageResource(R.drawable.asus_prelink_icon_reset);
        TextView description = third.findViewById(R.id.content);
        String replaceKey = getString(2132020408);
        // The same replacement string fills the placeholder in whichever description is chosen.
        if (mSectionNumber == 1) {
            description.setText(ASStringTool.replacePlaceholder(getString(R.string.Bluetooth_description_try_retrying_the_process_a_few_times), replaceKey));
        } else {
            description.setText(ASStringTool.replacePlaceholder(getString(R.string.Bluetooth_description_set_restart_router), replaceKey));
        }
    }

    public static PrelinkGuideNoDeviceFoundFragment newInstance(int sectionNumber) {
        PrelinkGuideNoDeviceFoundFragment fragment = new PrelinkGuideNoDeviceFoundFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.asus_prelink_guide_no_device_found, container, false);

        Toolbar myToolbar = rootView.findViewById(R.id.qis_toolbar);
        // The toolbar title depends on the section number, and the back arrow defers to the host's
        // back handling.
        myToolbar.setTitle(mSectionNumber == 1 ? R.string.label_can_not_find_router_from_list : R.string.setup);
        myToolbar.setNavigationIcon(R.drawable.asus_back_arrow);
        myToolbar.setNavigationContentDescription(R.string.button_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        EdgeToEdgeUtils.applyTopInsetPadding(myToolbar);

        // scan QR code without BLE
        PackageManager pm = mActivity.getPackageManager();
        // The QR scan option depends on the presence of a camera, so devices without one never get
        // the menu.
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        Log.d("AiWizard", "Prelink no device guide page. Has camera : " + hasCamera);

        // The menu is added only when a camera is present and the engine reports the account as
        // ready; otherwise the toolbar shows only the back arrow.
        if (hasCamera && AiHomeEngine.getInstance().accountReady) {
            myToolbar.inflateMenu(R.menu.prelink_guide_no_device_found_menu);
            myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.action_scan_qr_code) {
                        // Both extras set to true open the router activity in QR-code mode that
                        // skips BLE, and its result goes back to the host activity.
                        Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IS_ZENWIFI_QR_CODE", true);
                        bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE", true);
                        intent.putExtras(bundle);
                        mActivity.startActivityForResult(intent, 777);
                    }
                    // Returns false for every item, including the scan action that has already
                    // been handled.
                    return false;
                }
            });
        }

        TextView title = rootView.findViewById(R.id.prelink_guide_title);
        // The heading is shown only for section 1.
        if (mSectionNumber != 1) {
            title.setVisibility(View.GONE);
        }
        initMsgView(rootView);

        TextView error = rootView.findViewById(R.id.prelink_guide_link);

        int currentThemeID = Utils.getCurrentThemeID(mActivity);
        // The accent colour comes from the current theme, and a lookup result of -1 falls back to
        // the library's default accent colour.
        int accentColorID = Utils.getThemeResID(mActivity, currentThemeID, R.attr.asus_accent_color);
        if (accentColorID == -1) {
            accentColorID = R.color.asus_accent_color;
        }
        String content = getString(R.string.Bluetooth_abb_instant_guard_link_router_to_set_it_up);
        // The link text sits between [aa] and [/aa], and both tags are removed before the span is
        // set. The start index is already correct because it comes before the removed tags, and
        // the end index subtracts the 4 characters of [aa]. For "Go [aa]link[/aa].", [aa] is at 3
        // and [/aa] at 11, giving the range 3 to 7, which is "link" in "Go link.".
        int startIndex = content.indexOf("[aa]");
        int endIndex = content.indexOf("[/aa]") - 4;
        SpannableString ss = SpannableString.valueOf(content.replace("[aa]", "").replace("[/aa]", ""));
        if (startIndex != -1 && endIndex != -1) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
                    mActivity.mStartActivityForResult.launch(intent);
                }
            };
            // The clickable and colour spans cover the same range, so the accent-coloured text is
            // exactly the part that can be tapped.
            ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(accentColorID)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        error.setText(ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        error.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later calls that use mActivity must happen while the fragment is attached.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host's main toolbar is hidden while this page is visible because the layout has its
        // own toolbar, and onStop shows the main toolbar again.
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }
}
