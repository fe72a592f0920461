/*
 * Shows a bottom sheet that explains a home-security finding about Wi-Fi, in one of two text
 * variants chosen by the fragment's argument. It also has a button that leaves the sheet and opens
 * the screen where the issue can be fixed. onCreate turns the argument into variant, and
 * onViewCreated fills the texts from it. The button replaces the activity's main fragment
 * container with the SDN list or with the wireless settings page, depending on whether the current
 * device supports SDN.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.ASRouterWirelessV2Frag;
import com.teltario.aihome.R;
import com.teltario.aihome.sdn.SdnListFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SecurityWiFiDialog extends BottomSheetDialogFragment {

    /**
     * 1 for the weak Wi-Fi password finding, 2 for any other; set in onCreate before the view is
     * built.
     */
    private int variant;

    /**
     * The string is the finding key; only "check_passwd_strength-wl_key" selects the weak-password
     * variant.
     */
    public static SecurityWiFiDialog newInstance(String title) {
        SecurityWiFiDialog fragment = new SecurityWiFiDialog();
        Bundle args = new Bundle();
        args.putString("section_type", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to the weak-password key and so yields variant 1; the arguments
        // bundle itself must exist, as it does when the fragment comes from newInstance.
        String title = getArguments()
                .getString("section_type", "check_passwd_strength-wl_key");

        // The match ignores case, so "CHECK_PASSWD_STRENGTH-WL_KEY" also gives variant 1; any
        // other string, including an empty one, gives 2.
        if (title.equalsIgnoreCase("check_passwd_strength-wl_key")) {
            // wi-fi password strength check
            variant = 1;
        } else
            variant = 2;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout layout = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
                // The sheet opens fully expanded rather than at its peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(dialog);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_sheet_security_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView, textMoreInfo;
        Button button;
        textView = view.findViewById(R.id.v_main_title);
        textMoreInfo = view.findViewById(R.id.v_main_desc);
        // Only the weak-password variant reveals the extra warning line and colours it red;
        // variant 2 leaves that view as the layout defines it.
        if (variant == 1) {
            // password too weak
            textView.setText(R.string.main_function_wireless_name);
            textMoreInfo.setText(R.string.home_security_password_weak_description);
            TextView extraText = view.findViewById(R.id.v_warning_desc);
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(R.string.home_security_password_weak_warning);
            extraText.setTextColor(getResources().getColor(R.color.text_red));

        } else {
            textView.setText(R.string.home_security_multiple_description_heading);
            textMoreInfo.setText(R.string.home_security_multiple_description);
        }
        button = view.findViewById(R.id.btn_action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, and then the main screen is swapped in the
                // activity's fragment container.
                dismiss();
                AiHomeEngine engine = AiHomeEngine.getInstance();
                ASDevice device = engine.currentDevice;
                // Devices that support SDN go to the SDN list, and all others go to the wireless
                // settings page. Both transactions are added to the back stack, so Back returns to
                // the screen shown before.
                if (SdnView.isSdnSupported(device)) {
                    // open list of SDNs
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.act_main_frag_container,
                                    SdnListFragment.newInstance(false, false, false),
                                    "SdnListFragment")
                            .addToBackStack(null)
                            .commit();
                } else {
                    // open WiFi
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.act_main_frag_container,
                                    ASRouterWirelessV2Frag.newInstance(),
                                    "ASRouterWirelessV2Frag")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }
}
