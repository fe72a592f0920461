/*
 * Shows a bottom sheet that opens fully expanded and lists numbered setup steps for enabling
 * notifications. The steps are built from string resources and pruned by the current device's
 * alexaSupported and supportIfttt flags. Tag markers are then stripped from the text, and the
 * agreement title is substituted into it. That title becomes a tappable link to the agreement URL,
 * and the single button just closes the sheet.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ASUSEulaBottomDialog extends BottomSheetDialogFragment {
    public static ASUSEulaBottomDialog newInstance(int index) {
        ASUSEulaBottomDialog fragment = new ASUSEulaBottomDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the dialog is shown, the sheet's container is found by the Material id and forced to
     * STATE_EXPANDED, so the full step list is visible without dragging. System bar insets are
     * applied through SystemBarsUtils at the same moment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog1 = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog1.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog1);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.asus_eula_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is built once here from the device's flags, so a flag that changes later is not
        // reflected until the sheet is recreated; currentDevice must be non-null because its
        // fields are read directly.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        TextView eulaMsg = view.findViewById(R.id.eula_msg);
        String title = getString(R.string.asus_eula);
        String title2 = getString(R.string.to_enable_notification);
        String step1 = getString(R.string.open_alexa_app);
        String std1_1 = getString(R.string.log_in_asus_support_account);
        String std1_2 = getString(R.string.if_you_do_not_have_the_asus_support_account);
        String std1_3 = getString(R.string.tap_the_device_menu_select);
        String std1_4 = getString(R.string.tap_the_asus_routers_and_then_choose);
        String std1_5 = getString(R.string.agree_to_the_asus_eula);
        String step2 = getString(R.string.log_in_the);
        String step3s1 = getString(R.string.find_the_asus_eula);
        String step3s2 = getString(R.string.toggle_the_icon);
        String wrtKr = getString(R.string.wrt_kr);
        String normal = "".toUpperCase();
        // The heading drops two fixed app prefixes from the notification sentence. The blocks
        // below then also remove each service the device lacks, e.g. with neither flag set both
        // service names disappear.
        String brand = title2.replace("AiCloud APP" + "/" , "").replace("Lyra APP/" , "");

        if (!device.alexaSupported) {
            String alexaSlash = "Alexa™/";
            brand = brand.replace(alexaSlash, "");
        }
        if (!device.supportIfttt) {
            String iftttSlash = "IFTTT™/";
            brand = brand.replace(iftttSlash, "");
        }

        String contentText = normal + "\n" + brand;
        contentText += "\n\n1. " + step1;
        contentText += "\n    (1) " + std1_1;

        // If either service is supported, the device-menu instruction replaces the no-account
        // line. The unsupported name is then cut from whichever line was kept, e.g. alexaSupported
        // true and supportIfttt false leaves std1_3 without the IFTTT name.
        if ((device.alexaSupported || device.supportIfttt)) {
            std1_2 = std1_3;
        }

        if (!device.alexaSupported) {
            std1_2 = std1_2.replace("Alexa™/" , "");
        }

        // In this line the separator comes before the name, unlike in the heading, so the removed
        // substring differs.
        if (!device.supportIfttt) {
            std1_2 = std1_2.replace("/IFTTT™" , "");
        }
        contentText += "\n        - " + std1_2;

        // std1_4 is a format string whose placeholder takes the wrt_kr text.
        contentText += "\n    (2) " + String.format(std1_4, wrtKr);
        contentText += "\n        - " + std1_5;

        // The sub-step numbers follow the flags: both true adds (3) and (4), exactly one true adds
        // a single (3) for that service, and neither adds no sub-step.
        if(device.alexaSupported && device.supportIfttt) {
            contentText += "\n    (3) " + step3s1;
            contentText += "\n    (4) " + step3s2;
        } else if(device.alexaSupported && !device.supportIfttt) {
            contentText += "\n    (3) " + step3s1;
        } else if(!device.alexaSupported && device.supportIfttt) {
            contentText += "\n    (3) " + step3s2;
        }

        contentText += "\n\n2. " + step2;

        // Resource text carries paired tag markers; removing them leaves plain text for the
        // TextView.
        String newStatement = contentText.replace("<ba>", "");
        newStatement = newStatement.replace("</ba>", "");
        newStatement = newStatement.replace("<rp>", "");
        newStatement = newStatement.replace("</rp>", "");
        newStatement = newStatement.replace("<pp>", "");
        newStatement = newStatement.replace("</pp>", "");

        String link = getString(R.string.asus_eula_url);

        // The whole assembled text goes through String.format. It must therefore hold a specifier
        // for the title, and any literal percent sign in the resources would be parsed as a
        // specifier.
        String messageText = String.format(newStatement, title);

        SpannableString spannableString = SpannableString.valueOf(messageText);
        // The span covers the first occurrence of the title. The formatted text must contain it,
        // since indexOf would give -1 and setSpan rejects a negative start.
        int start = messageText.indexOf(title);
        int end = start + title.length();

        URLSpan props = new URLSpan(link);
        spannableString.setSpan(props, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        eulaMsg.setText(spannableString);
        // Without LinkMovementMethod the URLSpan is drawn but taps on it are not handled.
        eulaMsg.setMovementMethod(LinkMovementMethod.getInstance());

        Button switch_device_btn = view.findViewById(R.id.confirmDownloadEulaButton);
        switch_device_btn.setOnClickListener(v -> dismiss());
    }

}
