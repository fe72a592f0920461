/*
 * Shows the pole-mount steps as three numbered text blocks with hanging indents. onViewCreated
 * sets the action bar title and then fills text1, text2 and text3 through initMsg1 to initMsg3.
 * Each of these measures its numeral prefix in the target TextView's paint and uses that width as
 * a LeadingMarginSpan, so wrapped lines line up after the number. The fragment works under two
 * hosts: under WiFiRouterMainActivity onStart enables back press and the toolbar listener, and
 * under OBMainActivity it sets the go-back flag on the activity-scoped OBViewModel2.
 */
package com.valvibex.aiwizard;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentOutdoorMountPole2Binding;
import com.teltario.aihome.onboarding.OBMainActivity;
import com.teltario.aihome.onboarding.OBViewModel2;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;

public class OutdoorPoleMountedGuideFragment2 extends Fragment {

    /**
     * Assigned in onCreateView; the initMsg methods read it, so they must run only after the view
     * is inflated, as they do from onViewCreated.
     */
    private FragmentOutdoorMountPole2Binding mViewBinding;

    public static OutdoorPoleMountedGuideFragment2 newInstance() {
        OutdoorPoleMountedGuideFragment2 fragment = new OutdoorPoleMountedGuideFragment2();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentOutdoorMountPole2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two instanceof checks let the same fragment run under either host; a host that is
        // neither gets no back-press or view-model change.
        if (requireActivity() instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity)requireActivity()).setBackPressEnabled(true);
            ((WiFiRouterMainActivity)requireActivity()).enableToolbarListener();
        }

        if (requireActivity() instanceof OBMainActivity) {
            // Using the activity as the ViewModelProvider owner returns the instance shared with
            // the activity and with other fragments scoped to it, so the flag is visible to them.
            OBViewModel2 obViewModel2 = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
            obViewModel2.setGoBackFlag(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2132020349);
        }

        initMsg1();
        // The passed model name replaces the "%@" placeholders in the step 2 strings.
        initMsg2("ZenWiFi BD4 Outdoor");
        initMsg3();
    }

    private void initMsg1() {
        String msg1 = getString(2132019839);
        // The width of "1. " in text1's paint becomes the rest-lines margin of Standard(0, w): the
        // first line starts flush with the number, and wrapped lines are indented by w. For
        // example, a width of 24.7 px is cast to 24.
        float itemNoWidth = mViewBinding.text1.getPaint().measureText("1. ");
        String fullText = "1. " + msg1;
        SpannableString spannableContent = new SpannableString(fullText);

        LeadingMarginSpan.Standard itemMarginSpanNo1 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableContent.setSpan(itemMarginSpanNo1, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mViewBinding.text1.setText(spannableContent);
    }

    /**
     * Builds text2 as four paragraphs joined by "\n". The first is "2. 1) …" with a hanging
     * indent, followed by sub-items "2) …" and "3) …", and then a two-line note. Leading-margin
     * spans act per paragraph, so each piece ends with a newline to start its own paragraph.
     */
    private void initMsg2(String modelName) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String msg1 = getString(2132019840);
        // replace substitutes every "%@" occurrence; msg3 gets no substitution.
        msg1 = msg1.replace("%@", modelName);
        msg1 = "1) " + msg1;
        // This one width, measured from "2. " in text2's paint, is reused as the indent for the
        // sub-items and the notes, so they all line up with the text after "2. ".
        float itemNoWidth = mViewBinding.text2.getPaint().measureText("2. ");
        SpannableString spannableString1 = new SpannableString("2. " + msg1);
        LeadingMarginSpan.Standard itemMarginSpanNo1 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString1.setSpan(itemMarginSpanNo1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString1).append("\n");

        String msg2 = getString(2132019841);
        msg2 = msg2.replace("%@", modelName);
        msg2 = "2) " + msg2;
        SpannableString spannableString2 = new SpannableString(msg2);
        // The single-argument Standard indents the first line and wrapped lines alike, so the
        // whole sub-item sits under the text that follows "2. ".
        LeadingMarginSpan.Standard itemMarginSpanNo2 = new LeadingMarginSpan.Standard((int)itemNoWidth);
        spannableString2.setSpan(itemMarginSpanNo2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString2).append("\n");

        String msg3 = getString(2132019842);
        msg3 = "3) " + msg3;
        SpannableString spannableString3 = new SpannableString(msg3);
        spannableString3.setSpan(new LeadingMarginSpan.Standard((int)itemNoWidth), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString3).append("\n");

        String note1 = getString(2132019843);
        String note2 = getString(2132019844);
        String fullText = note1 + "\n" + note2;
        SpannableString spannableString4 = new SpannableString(fullText);

        // The note span covers both note lines, so both paragraphs get the same indent, colour and
        // size.
        spannableString4.setSpan(new LeadingMarginSpan.Standard((int)itemNoWidth), 0, spannableString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), 2131100576)), 0, spannableString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = getResources().getDimensionPixelSize(2131165491);
        // Passing false to AbsoluteSizeSpan means the size is in pixels, which matches the pixel
        // value from getDimensionPixelSize.
        spannableString4.setSpan(new AbsoluteSizeSpan(textSize, false), 0, spannableString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The note is the last block, so no trailing newline is added and the text ends without an
        // empty line.
        stringBuilder.append(spannableString4);

        mViewBinding.text2.setText(stringBuilder);
    }

    /**
     * Builds text3 in the same pattern as initMsg2 but without the sub-items. The first paragraph
     * is "3. …" with a hanging indent, followed by a two-string note that is fully indented by the
     * width of "3. ", coloured and resized.
     */
    private void initMsg3() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String msg1 = getString(2132019845);
        float itemNoWidth = mViewBinding.text3.getPaint().measureText("3. ");
        msg1 = "3. " + msg1;
        SpannableString spannableString1 = new SpannableString(msg1);
        LeadingMarginSpan.Standard itemMarginSpanNo1 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString1.setSpan(itemMarginSpanNo1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString1).append("\n");

        String msg2 = getString(2132019846);
        String msg3 = getString(2132019847);
        String fullText = msg2 + "\n" + msg3;
        SpannableString spannableString2 = new SpannableString(fullText);
        LeadingMarginSpan.Standard itemMarginSpanNo2 = new LeadingMarginSpan.Standard((int)itemNoWidth);
        spannableString2.setSpan(itemMarginSpanNo2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), 2131100576)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = getResources().getDimensionPixelSize(2131165491);
        spannableString2.setSpan(new AbsoluteSizeSpan(textSize, false), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString2);

        mViewBinding.text3.setText(stringBuilder);
    }

}
