/*
 * Shows a two-button notice dialog. Its layout and text depend on the tag passed when the dialog
 * is shown. The onboarding tag shows a caller-supplied "notice_text" argument. The
 * wireless-setting tag builds the title and body from the current and suggested auth method
 * arguments. Either button dismisses the dialog and reports firstResult or secondResult to the
 * callback set through setCallback. A FAQ button opens a web page through an ACTION_VIEW intent.
 * Both layouts must contain first_button, second_button and faq_link, because the listeners are
 * wired after the branch whichever layout was inflated.
 */
package com.teltario.aihome.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valvibex.aiwizardlibrary.R;

/**
 * Notice dialog that suggests another Wi-Fi authentication method.
 */
public class AuthNoticeDialog extends ThemeBaseDialog {

    // Argument keys in the bundle
    public static String currentAuthMethodKey = "current_auth_method";
    public static String suggestAuthMethodKey = "suggest_auth_method";

    /**
     * Cleared after the first button press, so each registered callback gets at most one result.
     */
    private Callback callback = null;
    // The button results.
    public static int firstResult = 0;
    public static int secondResult = 1;

    private Button firstButton = null;
    private Button secondButton = null;

    public interface Callback {
        void onFinish(int result);
    }

    public static AuthNoticeDialog newInstance() {
        return new AuthNoticeDialog();
    }

    /**
     * @param callback invoked with the result of the pressed button.
     */
    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = null;
        // The tag is the one given when the fragment is shown, and the comparison is
        // case-sensitive. The two expected tags differ in the case of their first letter.
        if (getTag().equals("wpa3_from_Onboarding")) { // Onboarding

            dialogView = inflater.inflate(R.layout.dialog_quicksetup_auth_notice, container, false);

            // Read from a literal key rather than the public key fields, so onboarding callers
            // must put their text under "notice_text".
            String stringStringArg = getArguments().getString("notice_text");

            TextView tv = dialogView.findViewById(R.id.notice_text);
            // Set notice text
            tv.setText(stringStringArg);
        }else if (getTag().equals("Wpa3_from_wireless_setting")) { // WPA3 notice from wireless setting

            if (getArguments() != null) {

                String curAuthMethod = getArguments().getString(currentAuthMethodKey);
                String newAuthMethod = getArguments().getString(suggestAuthMethodKey);

                dialogView = inflater.inflate(R.layout.dialog_wireless_setting_auth_notice, container, false);

                TextView tv = dialogView.findViewById(R.id.notice_title);
                // "%1$@" takes the suggested method and "%2$@" the current one. For example,
                // suggest "WPA3" and current "WPA2" fill the title in that order.
                tv.setText(getString(R.string.quick_start_notice_title_wpa3).replace("%1$@",newAuthMethod).replace("%2$@",curAuthMethod));


                tv = dialogView.findViewById(R.id.notice_content);
                // The body has a single "%@" placeholder, replaced by the suggested method.
                tv.setText(getString(R.string.quick_start_notice_content_wpa3_from_setting).replace("%@",newAuthMethod));
            }
        }

        // Disable title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        firstButton = dialogView.findViewById(R.id.first_button);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then delivers the result.
                dismiss();
                if (callback != null) {
                    callback.onFinish(firstResult);
                    // Clearing the field makes a second tap, before the dismissal finishes, report
                    // nothing.
                    callback = null;
                }
            }
        });

        secondButton = dialogView.findViewById(R.id.second_button);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onFinish(secondResult);
                    callback = null;
                }
            }
        });

        Button faq_link = dialogView.findViewById(R.id.faq_link);
        faq_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address is the privacy_link string resource with a fixed FAQ path
                // appended.
                Uri uri = Uri.parse(getString(R.string.privacy_link) + "/FAQ/1042500/");
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
        });


        return dialogView;
    }
}
