/*
 * Shows the wall-mount steps as five numbered text blocks, text1 to text5, each prefixed "n. " and
 * given a hanging indent equal to the prefix width measured in that TextView's paint. Steps 3 and
 * 4 substitute the model name for "%@", and step 3 adds an indented, coloured, smaller note
 * beneath it. onStart sets up the host the same way as the pole-mount guide: back press and
 * toolbar listener under WiFiRouterMainActivity, and the go-back flag in the shared OBViewModel2
 * under OBMainActivity.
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

import com.teltario.aihome.databinding.FragmentOutdoorMountWall2Binding;
import com.teltario.aihome.onboarding.OBMainActivity;
import com.teltario.aihome.onboarding.OBViewModel2;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;

public class OutdoorWallMountedGuideFragment2 extends Fragment {

    /**
     * Assigned in onCreateView and read by every initMsg method, all of which onViewCreated calls
     * after inflation.
     */
    private FragmentOutdoorMountWall2Binding mViewBinding;

    public static OutdoorWallMountedGuideFragment2 newInstance() {
        OutdoorWallMountedGuideFragment2 fragment = new OutdoorWallMountedGuideFragment2();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentOutdoorMountWall2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The behaviour depends on the concrete host: only the matching branch runs, and an
        // unrelated host gets neither change.
        if (requireActivity() instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity)requireActivity()).setBackPressEnabled(true);
            ((WiFiRouterMainActivity)requireActivity()).enableToolbarListener();
        }
        if (requireActivity() instanceof OBMainActivity) {
            OBViewModel2 obViewModel2 = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
            obViewModel2.setGoBackFlag(true);
        }
    }

    @Override
    public void onStop() {
        // Only defers to the superclass; no host state is changed when this fragment stops.
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2132020349);
        }

        initMsg1();
        initMsg2();
        // The same model name is passed to steps 3 and 4, the two steps whose strings carry "%@".
        initMsg3("ZenWiFi BD4 Outdoor");
        initMsg4("ZenWiFi BD4 Outdoor");
        initMsg5();
    }

    private void initMsg1() {
        String msg1 = getString(2132019848);
        String fullText = "1. " + msg1;
        SpannableString spannableContent = new SpannableString(fullText);

        String itemNo1 = "1. ";
        // Standard(0, w) leaves the first line at the margin and indents the wrapped lines by w,
        // the width of "1. ". A width of 22.9 px, for example, truncates to 22.
        float itemNoWidth = mViewBinding.text1.getPaint().measureText(itemNo1);

        LeadingMarginSpan.Standard itemMarginSpanNo1 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableContent.setSpan(itemMarginSpanNo1, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mViewBinding.text1.setText(spannableContent);
    }

    private void initMsg2() {
        String msg2 = getString(2132019849);
        float itemNoWidth = mViewBinding.text2.getPaint().measureText("2. ");
        msg2 = "2. " + msg2;
        SpannableString spannableString2 = new SpannableString(msg2);
        LeadingMarginSpan.Standard itemMarginSpanNo1 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString2.setSpan(itemMarginSpanNo1, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewBinding.text2.setText(spannableString2);
    }

    /**
     * text3 gets two paragraphs. The step line "3. …" has a hanging indent, and it is followed by
     * a note built from two strings joined by "\n". The note is indented on every line by the
     * width of "3. " and then coloured and resized.
     */
    private void initMsg3(String modelName) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String msg1 = getString(2132019850);
        msg1 = msg1.replace("%@", modelName);
        float itemNoWidth = mViewBinding.text3.getPaint().measureText("3. ");
        msg1 = "3. " + msg1;
        SpannableString spannableString1 = new SpannableString(msg1);
        LeadingMarginSpan.Standard itemMarginSpanNo3 = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString1.setSpan(itemMarginSpanNo3, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString1).append("\n");

        String msg2 = getString(2132019851);
        String msg3 = getString(2132019852);
        // Joining with "\n" makes the note two paragraphs; the spans below cover the whole string,
        // so both paragraphs share the indent, colour and size.
        String fullText = msg2 + "\n" + msg3;
        SpannableString spannableString2 = new SpannableString(fullText);
        LeadingMarginSpan.Standard itemMarginSpanNo2 = new LeadingMarginSpan.Standard((int)itemNoWidth);
        spannableString2.setSpan(itemMarginSpanNo2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), 2131100576)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = getResources().getDimensionPixelSize(2131165491);
        // false means textSize is taken in pixels, matching getDimensionPixelSize.
        spannableString2.setSpan(new AbsoluteSizeSpan(textSize, false), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString2);

        mViewBinding.text3.setText(stringBuilder);
    }

    /**
     * Single-paragraph step 4: every "%@" becomes the model name, and the text gets the "4. "
     * prefix and a hanging indent of that prefix's width.
     */
    private void initMsg4(String modelName) {
        String msg = getString(2132019853);
        msg = msg.replace("%@", modelName);
        float itemNoWidth = mViewBinding.text4.getPaint().measureText("4. ");
        msg = "4. " + msg;
        SpannableString spannableString = new SpannableString(msg);
        LeadingMarginSpan.Standard itemMarginSpan = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString.setSpan(itemMarginSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewBinding.text4.setText(spannableString);
    }

    /**
     * Single-paragraph step 5 with no substitution: a "5. " prefix and a hanging indent measured
     * in text5's paint.
     */
    private void initMsg5() {
        String msg = getString(2132019854);
        float itemNoWidth = mViewBinding.text5.getPaint().measureText("5. ");
        msg = "5. " + msg;
        SpannableString spannableString = new SpannableString(msg);
        LeadingMarginSpan.Standard itemMarginSpan = new LeadingMarginSpan.Standard(0, (int)itemNoWidth);
        spannableString.setSpan(itemMarginSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewBinding.text5.setText(spannableString);
    }
}
