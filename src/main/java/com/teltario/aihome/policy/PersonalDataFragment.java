/*
 * Privacy-statement dialog that builds its whole body in code. onCreateView sets the title and
 * calls addPersonalDataContent. That method appends plain text views, bold headings, labeled
 * numbered rows and 16 dp spacers to the base's bottomLayout, in reading order. Several string
 * resources carry markers ([aa], [ee], "%@" and an angle-bracket placeholder). These are rewritten
 * into HTML anchors or substituted text before rows with HTML enabled render them. Scroll gating
 * and the secondary action are both off, so the base leaves the buttons in their layout state.
 */
package com.teltario.aihome.policy;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.util.EulaUtil;

import java.util.Objects;

public class PersonalDataFragment extends PolicyFragment {

    private void addPersonalDataContent() {
        // 16 dp converted to pixels and truncated; at density 3.0 this gives 48 px.
        int margin16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        // Views are appended in sequence, so the order of the calls below is the order shown on
        // screen.
        ViewGroup linearLayout = binding.bottomLayout;

        // Gather data for the intro paragraph
        String appName = getString(R.string.pp_app_name);
        String companyName = getString(R.string.pp_app_company);
        // String.replace substitutes every "%@" in each intro resource, not only the first.
        String introPart1 = getString(R.string.pp_intro_1).replace("%@", appName);
        String introPart2 = getString(R.string.pp_intro_2).replace("%@", companyName);

        // Build the full intro paragraph by combining two resources with a line break
        String introText = introPart1 + "\n" + introPart2;

        // Add intro text to the layout
        linearLayout.addView(createPlainTextView(introText));
        linearLayout.addView(createSpacer(margin16dp));

        linearLayout.addView(createPlainTextView(getString(R.string.pp_content1)));
        linearLayout.addView(createSpacer(margin16dp));

        // Section pp_content3: bold heading, then body text
        linearLayout.addView(addBoldTextView(getString(R.string.pp_content3_head)));
        linearLayout.addView(createPlainTextView(getString(R.string.pp_content3_body)));
        linearLayout.addView(createSpacer(margin16dp));

        // Numbered list item 1 and its continuation lines
        linearLayout.addView(createLabeledRow("1. ", getString(R.string.pp_content6_1_1)));
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("   ", getString(R.string.pp_content6_1_2)));

        // Replace [aa][url][/aa] markers with an HTML <a> tag
        String txt = getString(R.string.pp_content6_1_3);
        try {
            // The URL between "[aa][" and "][/aa]" becomes both the href and the link text: "see
            // [aa][U][/aa]" becomes "see <a href=\"U\">U</a>". The +5 skips the five characters of
            // "[aa][". If either marker is missing, substring throws, and txt keeps its original
            // value.
            txt = txt.replace("[aa][",
                            "<a href=\""
                                    .concat(txt.substring(txt.indexOf("[aa]") + 5, txt.indexOf("][/aa]")))
                            .concat("\">"))
                    .replace("][/aa]", "</a>");
        } catch (Exception e) {
            Log.e("CCC", Objects.requireNonNull(e.getMessage()));
        }

        // HTML is enabled so the anchor built above becomes a clickable link.
        linearLayout.addView(createLabeledRowWithLinks("   ", txt, true));

        // Replace the placeholder between < and > with the cancel button's label
        String contactUsCancelButtonTxt = getString(R.string.pp_content6_2_txt);
        try {
            // Replaces the word between '<' and '>' with the cancel button's label. For example,
            // "tap <X> now" becomes "tap <Cancel> now": the brackets stay, and every occurrence of
            // the word is replaced. Without brackets, substring throws and the text stays
            // unchanged. The row is not HTML, so the brackets display literally.
            contactUsCancelButtonTxt = contactUsCancelButtonTxt.replace(
                    contactUsCancelButtonTxt.substring(
                            contactUsCancelButtonTxt.indexOf("<") + 1,
                            contactUsCancelButtonTxt.indexOf(">")), binding.cancelButton.getText());
        } catch (Exception e) {
            Log.e("CCC", Objects.requireNonNull(e.getMessage()));
        }

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("2. ", contactUsCancelButtonTxt));
        linearLayout.addView(createSpacer(margin16dp));
        // Two resources are joined with a space into one row.
        linearLayout.addView(createLabeledRow("    (1) ", getString(R.string.pp_content6_2_1).concat(" ").concat(getString(R.string.pp_content6_2_2))));
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("    (2) ", getString(R.string.pp_content6_2_3)));

        // Section 3
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("3. ", getString(R.string.pp_content6_3)));

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("4. ", getString(R.string.pp_content6_4)));

        linearLayout.addView(createSpacer(margin16dp));

        // Heading: right to use
        linearLayout.addView(addBoldTextView(getString(R.string.pp_right_title)));

        // Right to Use content paragraph
        linearLayout.addView(createPlainTextView(getString(R.string.pp_right_body)));
        linearLayout.addView(createSpacer(margin16dp));

        // Section 1 with three sub-items
        linearLayout.addView(createLabeledRow("1. ", getString(R.string.pp_right_1_1)));

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("    (1) ", getString(R.string.pp_right_1_2_1)));

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("    (2) ", getString(R.string.pp_right_1_2_2)));

        linearLayout.addView(createSpacer(margin16dp));
        // The "%@" placeholder is filled with the fixed text "10 MB".
        linearLayout.addView(createLabeledRow("    (3) ", getString(R.string.pp_right_1_2_3).replace("%@", "10 MB")));

        // Section 2
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("2. ", getString(R.string.pp_right_2_1)));

        // Section 3 with two sub-items
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("3. ", getString(R.string.pp_right_3_1)));

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("    (1) ", getString(R.string.pp_right_3_2_1)));

        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("    (2) ", getString(R.string.pp_right_3_2_2)));

        // Section 4
        linearLayout.addView(createSpacer(margin16dp));
        linearLayout.addView(createLabeledRow("4. ", getString(R.string.pp_right_4_1)));

        // Sub-item with a link, then section 5
        linearLayout.addView(createSpacer(margin16dp));
        String txtLink = getString(R.string.pp_privacy_link);
        // Here [aa]...[/aa] wraps the visible link text, and the href comes from
        // pp_privacy_link_path.
        txtLink = txtLink.replace("[aa]", "<a href=\"" + getString(R.string.pp_privacy_link_path) + "\">")
                .replace("[/aa]", "</a>");
        linearLayout.addView(createLabeledRowWithLinks("    (1) ", txtLink, true));

        linearLayout.addView(createSpacer(margin16dp));
        // HTML is off for this row, so any markup in pp_policy_update shows as literal text.
        linearLayout.addView(createLabeledRowWithLinks("5. ", getString(R.string.pp_policy_update), false));

        // Contact info block
        linearLayout.addView(createSpacer(margin16dp));
        // Assemble contact section using multiple parts
        String contactTitle = getString(R.string.pp_contact_title);
        // The title, intro and mail line are rendered together as one HTML text view.
        String contactIntro = getString(R.string.pp_contact_txt);         // Main contact paragraph

        // Convert [aa]...[/aa] to a link
        contactIntro = contactIntro.replace("[aa]", "<a href=\"" + getString(R.string.privacy_policy_email_url) + "\">")
                .replace("[/aa]", "</a>");

        // Build mailto link for footer
        String contactMail = getString(R.string.pp_contact_mail).replace("[ee]", "<a href=\"mailto:" + getString(R.string.privacy_policy_email) + "\">")
                .replace("[/ee]", "</a>");

        // Concatenate all contact-related parts with line breaks
        String fullContactHtml = contactTitle + "<br/>" + contactIntro + "<br/>" + contactMail;

        // Joined with <br/> because HTML rendering collapses plain newlines into spaces.
        linearLayout.addView(createTextViewWithHtml(fullContactHtml, true));
    }

    public static PersonalDataFragment newInstance() {
        return new PersonalDataFragment();
    }

    @Override
    protected boolean requiresScrollToAccept() {
        // False, so the base never disables the buttons or waits for scrolling.
        return false;
    }

    @Override
    protected boolean hasSecondaryAction() {
        // False, so the footer's visibility does not follow the scroll position.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, EulaUtil.getEulaThemeResId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView because that call creates binding.
        setCancelable(false);
        binding.titleText.setText(R.string.exu_privacy_statement);
        addPersonalDataContent();

        return binding.getRoot();
    }
}
