/*
 * Bottom-sheet dialog of help text for the provision PIN code screen, opened from the generate
 * screen's toolbar hint under PROVISION_PIN_CODE_HINT_FRAGMENT_TAG. onCreateDialog makes the sheet
 * open fully expanded and dismiss the fragment when it is dragged hidden. onViewCreated fills the
 * layout's text views by replacing placeholders in string resources with the expert site name and
 * other string resources. A "more information" text opens a URL taken from a string resource, and
 * text colours follow the same pendingCount == 3 test as the generate screen.
 */
package com.teltario.aihome.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProvisionPinCodeHintDialog extends BottomSheetDialogFragment{

    /**
     * The generate screen looks up an existing instance by this tag and removes it before showing
     * a new one.
     */
    public static final String PROVISION_PIN_CODE_HINT_FRAGMENT_TAG = "provision_pin_code_hint_fragment_tag";
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The section number is only stored in the arguments Bundle under ARG_SECTION_NUMBER; the
     * generate screen passes 1.
     */
    public static ProvisionPinCodeHintDialog newInstance(int sectionNumber) {
        ProvisionPinCodeHintDialog fragment = new ProvisionPinCodeHintDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BottomSheetDialogFragment builds a BottomSheetDialog, which is what makes this cast
        // hold.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet =  bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // Expanding on show skips the collapsed peek height, so the whole hint text is
                // visible when the sheet opens; insets are applied after that.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(bottomSheetDialog);
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet down to hidden also dismisses the fragment, so it
                        // does not stay attached behind an invisible sheet.
                        if(newState == BottomSheetBehavior.STATE_HIDDEN){
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_provision_pin_code_hint, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = view.findViewById(R.id.text_hint_title);
        String template = getString(R.string.hint_dialog_title);
        String titleTextString = template.replace("%@", AccountManagementFragment.expertSiteName);
        titleText.setText(titleTextString);

        TextView firstParaText = view.findViewById(R.id.text_hint_content_paragraph1);
        String para1 = getString(R.string.hint_dialog_text_first_paragraph);
        // Both numbered tokens get the same site name; for example, a resource with "%1$@" and
        // "%2$@" ends up with the site name in both places. A token missing from a translation is
        // simply not replaced, and an extra one stays as literal text.
        para1 = para1.replace("%1$@", AccountManagementFragment.expertSiteName);
        para1 = para1.replace("%2$@", AccountManagementFragment.expertSiteName);
        firstParaText.setText(para1);

        TextView tips = view.findViewById(R.id.tips_more);
        String tips_text = getString(R.string.hint_dialog_text_wanting_more_tips);
        tips_text = tips_text.replace("%@", AccountManagementFragment.expertSiteName);
        tips.setText(tips_text);

        TextView secondParaText = view.findViewById(R.id.text_hint_content_paragraph2);
        String cable = getString(R.string.cable);
        String power_on = getString(R.string.power_on);
        String tip_menu = getString(R.string.setting_provision_PIN_code);
        // Second paragraph: %1$@ becomes the cable text, %2$@ the power-on text, %3$@ the menu
        // title the generate screen also uses as its toolbar title, and %4$@ the site name.
        String template3 = getString(R.string.hint_dialog_text_second_paragraph);
        String titleTextString3 = template3.replace("%1$@", cable);
        titleTextString3 = titleTextString3.replace("%2$@", power_on);
        titleTextString3 = titleTextString3.replace("%3$@", tip_menu);
        titleTextString3 = titleTextString3.replace("%4$@", AccountManagementFragment.expertSiteName);
        secondParaText.setText(titleTextString3);

        TextView secondParaText2 = view.findViewById(R.id.text_hint_content_paragraph3);
        String internet = getString(R.string.dashboard_internet_title);
        String template4 = getString(R.string.hint_dialog_text_third_paragraph);
        // Third paragraph reuses tip_menu from the second, with the internet title in position 1
        // and the site name in position 3.
        String titleTextString4 = template4.replace("%1$@", internet);
        titleTextString4 = titleTextString4.replace("%2$@", tip_menu);
        titleTextString4 = titleTextString4.replace("%3$@", AccountManagementFragment.expertSiteName);
        secondParaText2.setText(titleTextString4);

        TextView moreInfo = view.findViewById(R.id.text_more_information);
        String moreInfoText = getString(R.string.hint_dialog_text_more_information);
        moreInfoText = moreInfoText.replace("%@", AccountManagementFragment.expertSiteName);
        moreInfo.setText(moreInfoText);
        // ACTION_VIEW on the parsed string-resource URL hands it to whichever installed app
        // handles that URI; nothing else in this dialog changes on the tap.
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.hint_dialog_text_third_need_help_url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // Same pendingCount == 3 test as the generate screen, so both screens use matching styles;
        // the link takes a colour state list, the other texts a single colour.
        if(AiHomeEngine.getInstance().pendingCount == 3)
        {
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), R.color.tips_title_black));
            tips.setTextColor(ContextCompat.getColor(tips.getContext(), R.color.tips_title_black));
            firstParaText.setTextColor(ContextCompat.getColor(firstParaText.getContext(), R.color.tips_content_black));
            secondParaText.setTextColor(ContextCompat.getColor(secondParaText.getContext(), R.color.tips_content_black));
            secondParaText2.setTextColor(ContextCompat.getColor(secondParaText2.getContext(), R.color.tips_content_black));
            moreInfo.setTextColor(ContextCompat.getColorStateList(moreInfo.getContext(), R.color.tips_link_blue));
        }
        else
        {
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), R.color.tips_title_gray));
            tips.setTextColor(ContextCompat.getColor(tips.getContext(), R.color.tips_title_gray));
            firstParaText.setTextColor(ContextCompat.getColor(firstParaText.getContext(), R.color.tips_content_white));
            secondParaText.setTextColor(ContextCompat.getColor(secondParaText.getContext(), R.color.tips_content_white));
            secondParaText2.setTextColor(ContextCompat.getColor(secondParaText2.getContext(), R.color.tips_content_white));
            moreInfo.setTextColor(ContextCompat.getColorStateList(moreInfo.getContext(), R.color.tips_link_blue_for_dark));
        }

    }
}
