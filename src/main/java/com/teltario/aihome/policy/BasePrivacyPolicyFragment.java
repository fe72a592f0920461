/*
 * Abstract privacy-policy dialog that reuses the PolicyFragment layout and sets the privacy title.
 * When the "wired_router_alert" argument is true, it also appends a warning row to the bottom
 * layout. onCreate reads that flag before onCreateView runs, and onCreateView touches the binding
 * only after super.onCreateView has inflated it. The warning is a TextView whose first character
 * carries a tinted icon span and whose remaining text carries a color span, followed by a thin
 * divider.
 */
package com.teltario.aihome.policy;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.teltario.aihome.R;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.ThemeUtil;

public abstract class BasePrivacyPolicyFragment extends PolicyFragment {

    /**
     * Read from the arguments in onCreate; stays false when there are no arguments or the key is
     * absent.
     */
    protected boolean showWiredRouterAlert = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showWiredRouterAlert = getArguments().getBoolean("wired_router_alert", false);
        }
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(STYLE_NO_TITLE, EulaUtil.getEulaThemeResId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base inflates binding here, so binding is null before this call and every line below
        // depends on it.
        super.onCreateView(inflater, container, savedInstanceState);
        // Back press and outside taps do not close the dialog; only the buttons can.
        setCancelable(false);
        binding.titleText.setText(R.string.pp_title);

        if (showWiredRouterAlert) {
            addWiredRouterAlert();
        }

        return binding.getRoot();
    }

    private void addWiredRouterAlert() {
        TextView alertTextView = new TextView(requireActivity());
        int colorAlert = ContextCompat.getColor(requireActivity(), R.color.note_color);
        Drawable warningIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_error_24dp);
        // SRC_IN tints the icon with the same color used for the message text.
        warningIcon.setColorFilter(new PorterDuffColorFilter(colorAlert, PorterDuff.Mode.SRC_IN));
        // ImageSpan draws the drawable inside its bounds, so without this the icon would have zero
        // size.
        warningIcon.setBounds(0, 0, warningIcon.getIntrinsicWidth(), warningIcon.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(warningIcon, ImageSpan.ALIGN_BOTTOM);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Two spaces: the image span replaces index 0 and index 1 stays as a gap before the
        // message.
        builder.append("  ");
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String routerName = getString(R.string.wired_router);
        // The "%@" placeholder is replaced literally, not through String.format, and every
        // occurrence is substituted.
        String alertAddText = getString(R.string.alert_add_wired_router).replace("%@", routerName);
        builder.append(alertAddText);
        // The span starts at index 2, so only the message is colored and the icon slot and gap are
        // skipped.
        builder.setSpan(new ForegroundColorSpan(colorAlert), 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertTextView.setText(builder);
        float alertTextSize = getResources().getDimension(R.dimen.textsize_orc);
        // getDimension already returns pixels, so the PX unit prevents the size from being scaled
        // a second time.
        alertTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertTextSize);

        binding.bottomLayout.addView(alertTextView);

        View dividerView = new View(requireActivity());
        @ColorInt int dividerColor = ThemeUtil.getThemeColor(requireActivity(), R.attr.divider_bg);
        dividerView.setBackgroundColor(dividerColor);
        float scale = requireActivity().getResources().getDisplayMetrics().density;
        // One dp rounded to the nearest pixel: density 2.625 gives (int) 3.125 = 3 px, and density
        // 1.0 gives (int) 1.5 = 1 px.
        int height = (int) (scale * 1 + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin_bottom)); // left, top, right, bottom
        dividerView.setLayoutParams(layoutParams);

        // The divider is added after the alert text, so it appears below it.
        binding.bottomLayout.addView(dividerView);
    }


}
