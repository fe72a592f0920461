/*
 * Shows the version 2.0 privacy policy by inflating a prepared layout into the inherited container
 * and filling its text views from string resources. Markers in those strings become bold-underline
 * tags, anchors to a URL taken from the string itself, or a mailto link, or are removed.
 * onCreateView adds the content, wires the buttons and returns the root; agreeing stores version
 * 2.0 in the engine, EulaUtil and the "MainActivity" preferences and reports true to the inherited
 * callback. Disagreeing opens PpConfirmDisagreeFragment with version 2.0, so it shows only its
 * eight base rows.
 */
package com.teltario.aihome.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.AiHomeEngine;

public class PrivacyPolicyV2Fragment extends BasePrivacyPolicyFragment {
    /**
     * Looks every view up inside the inflated pp_content_v2 layout, so it must run after that
     * layout is inflated.
     */
    private void bindContent(View root) {
        AiHomeEngine engine = AiHomeEngine.getInstance();

        // The earlier-policy notice is filled only when some version has been read and the mode is
        // not MODE_VIEW; otherwise its divider is hidden and the message view is left as inflated.
        if (engine.appPpReadVersion != 0.0f && mode != PolicyFragment.MODE_VIEW) {
            String oldPpString = getString(R.string.old_pp_message)
                    .replace("%1$@", getString(R.string.app_name))
                    .replace("%2$@", getString(2132019984));
            TextView oldMessage = root.findViewById(R.id.old_pp_message);
            oldMessage.setText(oldPpString);
        } else {
            View oldDivider = root.findViewById(R.id.old_pp_divider);
            oldDivider.setVisibility(View.GONE);
        }

        TextView infoContent = root.findViewById(R.id.info_content_textview);
        String appName = getString(2132019980);
        String companyName = getString(R.string.eula_add);
        String introSections = getString(R.string.policy_2);
        String introText = introSections.replace("%@", appName) +
                "\n" +
                getString(R.string.policy_2_1).replace("%@", companyName) +
                "\n\n" +
                getString(2132018020);
        infoContent.setText(introText);

        TextView legalText = root.findViewById(R.id.invoke_law);
        String legalString = getString(R.string.part_5) + " " + getString(2132017999);
        legalText.setText(legalString);

        TextView consentNotice = root.findViewById(R.id.consent_notice);
        // "[bu]" pairs become bold underlined text and "%@" the app name before the string is
        // parsed as HTML.
        String consentBase = getString(R.string.consent_notice_new)
                .replace("[bu]", "<b><u>")
                .replace("[/bu]", "</u></b>")
                .replace("%@", getString(R.string.app_name));
        consentNotice.setText(HtmlCompat.fromHtml(consentBase, HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView consentNoticeMoreText = root.findViewById(R.id.consent_notice_more);
        // The text between the markers is both the link label and its target. Example: "Read
        // [aa]abc[/aa]" gives start 9 and end 12, so it becomes "Read <a href="abc">abc</a>".
        // Without both markers in that order substring throws, and nothing here catches it.
        int start = getString(R.string.consent_notice_more).indexOf("[aa]") + 4;
        int end = getString(R.string.consent_notice_more).indexOf("[/aa]");
        String consentNoticeMore = getString(R.string.consent_notice_more).substring(start, end);
        String consentNoticeMoreString = getString(R.string.consent_notice_more)
                .replace("[aa]", "<a href=\"" + consentNoticeMore + "\">")
                .replace("[/aa]", "</a>");
        Spanned processedConsentNoticeMore = HtmlCompat.fromHtml(consentNoticeMoreString, HtmlCompat.FROM_HTML_MODE_LEGACY);
        consentNoticeMoreText.setText(processedConsentNoticeMore);
        // Without the movement method the anchors would render but not respond to taps.
        consentNoticeMoreText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView disagree = root.findViewById(R.id.disagree_info_textview);
        String disagreeInfoMsg = getString(R.string.disagree_info_msg).replace("%@", getString(R.string.not_agree));
        disagree.setText(disagreeInfoMsg);

        TextView disagreeInfoMsgUninstall = root.findViewById(R.id.disagree_info_uninstall_msg);
        String disagreeUninstallMsgporint2 = getString(R.string.disagree_info_uninstall_msg2) + getString(R.string.remove);
        disagreeInfoMsgUninstall.setText(disagreeUninstallMsgporint2);

        TextView reasonmsg = root.findViewById(R.id.reason_msg);
        // The "[ul]" markers are removed, so that text is shown without underline.
        String processedReasonMsg = getString(R.string.reason_msg2).replace("%@", getString(2132019975))
                .replace("[ul]", "")
                .replace("[/ul]", "");
        reasonmsg.setText(processedReasonMsg);

        TextView information = root.findViewById(R.id.information);
        String processedInformation = getString(R.string.information);
        information.setText(processedInformation);

        // Three lines joined by <br/>: the link label, the email line with its "[aa]" pair made
        // into an anchor, and a line whose "[ee]" pair becomes a mailto link.
        String technicalSupportStr = getString(R.string.eula_link) +
                "<br/>" +
                getString(R.string.eula_email)
                        .replace("[aa]", "<a href=\"" + getString(R.string.link_asus_eula) + "\">")
                        .replace("[/aa]", "</a>") +
                "<br/>" +
                getString(R.string.eula_email2)
                        .replace("[ee]", "<a href=\"mailto:" + getString(R.string.eula_email_address) + "\">")
                        .replace("[/ee]", "</a>");
        TextView technicalSupport = root.findViewById(R.id.technicalSupportLink);
        Spanned processedTechnicalSupport = HtmlCompat.fromHtml(technicalSupportStr, HtmlCompat.FROM_HTML_MODE_LEGACY);
        technicalSupport.setText(processedTechnicalSupport);
        technicalSupport.setMovementMethod(LinkMovementMethod.getInstance());
        // The view is made visible explicitly once it holds its links.
        technicalSupport.setVisibility(View.VISIBLE);
    }

    /**
     * A fixed answer to a superclass hook; PrivacyPolicyFragment answers false.
     */
    @Override
    protected boolean requiresScrollToAccept() {
        return true;
    }

    @Override
    protected boolean hasSecondaryAction() {
        return false;
    }

    public static PrivacyPolicyV2Fragment newInstance() {
        return new PrivacyPolicyV2Fragment();
    }

    private void openDisagreeDialog() {
        PpConfirmDisagreeFragment dialog = PpConfirmDisagreeFragment.newInstance();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        // Version 2.0 is below the dialog's 4.0 threshold, so its extra rows are left out.
        args.putFloat("pp_version", 2.0f);
        dialog.setArguments(args);
        AppUtil.showDialogOnce(requireActivity(), dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, EulaUtil.getEulaThemeResId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inherited binding, mode and callback are used only after the superclass call.
        super.onCreateView(inflater, container, savedInstanceState);
        setCancelable(false);

        // Inflated without attaching and then added by hand into containerLayout; bindContent
        // needs the returned view to find its children.
        View content = inflater.inflate(R.layout.pp_content_v2, container, false);
        binding.containerLayout.addView(content);

        bindContent(content);

        binding.agreeButton.setOnClickListener(v -> {
            Log.d("AiHome", "PrivacyPolicyFragment PP agree version:2.0");

            AiHomeEngine engine = AiHomeEngine.getInstance();
            // Read and accepted versions both become 2.0, so the earlier-policy notice will show
            // next time this screen is used in accept mode.
            engine.appPpReadVersion = 2.0f;

            EulaUtil.setAppPpValue(AiHomeEngine.getInstance(), 2.0f);

            Log.i("AiHome", "PrivacyPolicyFragment showPrivacyPolicyDialog appPpVersion = " + engine.appPpVersion);

            SharedPreferences sharedPreferences = requireActivity()
                    .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            // Both keys hold 2.0 afterwards; apply writes them asynchronously.
            sharedPreferences.edit()
                    .putFloat("app_pp_version", 2.0f)
                    .putFloat("app_pp_read_version", 2.0f)
                    .apply();

            if (callback != null) {
                callback.onResult(true);
            }
        });

        // Nothing is stored until the user confirms the refusal in the disagree dialog.
        binding.cancelButton.setOnClickListener(v -> openDisagreeDialog());

        return binding.getRoot();
    }
}
