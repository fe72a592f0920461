/*
 * Builds the version 5.0 privacy policy screen in code by stacking text views, spacers and a
 * divider into the inherited container layout. onCreateView sets the title, wires the agree and
 * disagree buttons and then fills the content. Text resources carry markers that are turned into
 * HTML anchors, stripped, or turned into a clickable span that opens the personal data screen for
 * viewing. Agreeing records version 5.0 in the engine, EulaUtil and the "MainActivity" preferences
 * and reports true to the inherited callback, while disagreeing opens PpConfirmDisagreeFragment
 * with version 5.0 and the same callback.
 */
package com.teltario.aihome.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.AiHomeEngine;

public class PrivacyPolicyFragment extends BasePrivacyPolicyFragment {
    /**
     * Turns the text between "[aa]" and "[/aa]" into a clickable span. Example: "see
     * [aa]here[/aa]." gives linkStart 4 and "[/aa]" at 12, so linkEnd is 8, and the span 4 to 8
     * covers "here" in the stripped "see here.".
     */
    private TextView createLinkTextView(String original) {
        TextView textView = new TextView(getContext());

        try {
            int linkStart = original.indexOf("[aa]");
            // the end index shifts left by the length of the removed opening tag
            int linkEnd = original.indexOf("[/aa]") - 4;
            original = original.replace("[aa]", "").replace("[/aa]", "");
            SpannableString spannableString = createLinkSpan(original, linkStart, linkEnd);
            textView.setText(spannableString);
        } catch (Exception ignored) {
            textView.setText(original);
        }

        // The movement method is what lets taps reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /**
     * Builds an HTML block of three lines joined by <br/>: the link label, the email line with its
     * "[aa]" pair made into an anchor to the link resource, and a line whose "[ee]" pair becomes a
     * mailto anchor. It is shown through createTextViewWithHtml.
     */
    private String buildContactHtml() {
        return getString(R.string.eula_link) +
                "<br/>" +
                getString(R.string.eula_email)
                        .replace("[aa]", "<a href=\"" + getString(R.string.link_asus_eula) + "\">")
                        .replace("[/aa]", "</a>") +
                "<br/>" +
                getString(R.string.eula_email2)
                        .replace("[ee]", "<a href=\"mailto:" + getString(R.string.eula_email_address) + "\">")
                        .replace("[/ee]", "</a>");
    }

    /**
     * Drops the link markers but keeps the text between them, so that text shows without a link.
     */
    private String stripLinkTags(String text) {
        return text.replace("[aa]", "").replace("[/aa]", "");
    }

    private SpannableString createLinkSpan(String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        // Each tap opens a new PersonalDataFragment in MODE_VIEW through AppUtil.showDialogOnce.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PersonalDataFragment fragment = PersonalDataFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt(PolicyFragment.modeKey, PolicyFragment.MODE_VIEW);
                fragment.setArguments(bundle);
                AppUtil.showDialogOnce(requireActivity(), fragment);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Every "%@" in the first section becomes the app name and every "%@" in the second the
     * company name; a blank line then separates the notice that follows.
     */
    private String buildIntroText() {
        String appName = getString(2132019980);
        String companyName = getString(R.string.eula_add);
        String introSections = getString(R.string.policy_2);
        return introSections.replace("%@", appName) +
                "\n" +
                getString(R.string.policy_2_1).replace("%@", companyName) +
                "\n\n" +
                getString(R.string.info_not_collect);
    }

    private void addContentViews() {
        // 16 dp converted to pixels and truncated to int, for example 32 px at a density of 2.0,
        // used for every spacer below.
        int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()
        );

        ViewGroup contentContainer = binding.containerLayout;
        AiHomeEngine engine = AiHomeEngine.getInstance();

        // The notice about an earlier policy appears only when some version has already been read
        // and the screen is in MODE_ACCEPT, and it is set off from the rest by a divider between
        // two spacers.
        if (engine.appPpReadVersion != 0.0f && mode == PolicyFragment.MODE_ACCEPT) {
            String oldPpString = getString(R.string.old_pp_message)
                    .replace("%1$@", getString(R.string.app_name))
                    .replace("%2$@", getString(2132019984));
            contentContainer.addView(createPlainTextView(oldPpString));
            contentContainer.addView(createSpacer(spacing));
            contentContainer.addView(createDividerView());
            contentContainer.addView(createSpacer(spacing));
        }

        // Views are added in sequence, so the order of these calls is the order on screen.
        contentContainer.addView(createPlainTextView(buildIntroText()));
        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(createLinkTextView(getString(R.string.info)));
        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(createPlainTextView(getString(R.string.info_consent)));

        String consentNotice = getString(R.string.consent_notice);
        try {
            // the text between '<' and '>' is replaced by the disagree button's label
            consentNotice = consentNotice.replace(
                    consentNotice.substring(consentNotice.indexOf("<") + 1, consentNotice.indexOf(">")),
                    binding.cancelButton.getText());
        } catch (Exception ignored) {
            // no placeholder: the notice is shown unchanged
        }

        contentContainer.addView(createPlainTextView(consentNotice));
        contentContainer.addView(createLinkTextView(getString(R.string.info_more)));
        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(addBoldTextView("- " + getString(R.string.policy_4_1_stop) + " :"));
        contentContainer.addView(createPlainTextView(stripLinkTags(getString(R.string.policy_4_1_stop_content))));
        contentContainer.addView(createLinkTextView(getString(R.string.info_more)));

        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(createTextViewWithHtml(stripLinkTags(getString(2132018040)), true));

        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(createPlainTextView(getString(R.string.authorize)));

        contentContainer.addView(createSpacer(spacing));
        contentContainer.addView(createTextViewWithHtml(buildContactHtml(), true));

        contentContainer.addView(createSpacer(spacing));
    }

    /**
     * A fixed answer to a superclass hook; PrivacyPolicyV2Fragment answers true instead.
     */
    @Override
    protected boolean requiresScrollToAccept() {
        return false;
    }

    @Override
    protected boolean hasSecondaryAction() {
        return false;
    }

    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    /**
     * The disagree dialog receives version 5.0, which makes it show all ten of its rows, and the
     * same callback, so a confirmed refusal reports false to this screen's caller.
     */
    private void openDisagreeDialog() {
        PpConfirmDisagreeFragment dialog = PpConfirmDisagreeFragment.newInstance();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        args.putFloat("pp_version", 5.0f);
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
        // The superclass call runs first; the binding, mode and callback used in this class are
        // all inherited.
        super.onCreateView(inflater, container, savedInstanceState);
        // Neither back presses nor outside taps close it, so the buttons are the only way to
        // answer.
        setCancelable(false);
        binding.titleText.setText(R.string.pp_pp_title);

        binding.agreeButton.setOnClickListener(v -> {
            Log.d("AiHome", "PrivacyPolicyFragment PP agree version:5.0");

            AiHomeEngine engine = AiHomeEngine.getInstance();
            // Read and accepted versions both become 5.0 here, unlike disagreeing, which clears
            // the accepted version.
            engine.appPpReadVersion = 5.0f;

            EulaUtil.setAppPpValue(AiHomeEngine.getInstance(), 5.0f);

            Log.i("AiHome", "PrivacyPolicyFragment showPrivacyPolicyDialog appPpVersion = " + engine.appPpVersion);

            SharedPreferences sharedPreferences = requireActivity()
                    .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            // Both keys hold 5.0 afterwards; apply writes them asynchronously.
            sharedPreferences.edit()
                    .putFloat("app_pp_version", 5.0f)
                    .putFloat("app_pp_read_version", 5.0f)
                    .apply();

            if (callback != null) {
                callback.onResult(true);
            }
        });

        // Disagreeing does not record anything by itself; the refusal is stored only if the user
        // confirms in the dialog.
        binding.cancelButton.setOnClickListener(v -> openDisagreeDialog());

        addContentViews();

        return binding.getRoot();
    }
}
