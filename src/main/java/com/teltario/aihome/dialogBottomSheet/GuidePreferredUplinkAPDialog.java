/*
 * Shows a bottom sheet of guidance text that is built in code. When the dialog appears, the sheet
 * is forced to its expanded state and given system bar insets. After the layout is inflated, a
 * single TextView is assembled from string resources and appended to a container in that layout.
 * The host activity is cached on attach and cleared on detach, and it serves as the context for
 * that TextView, so the view must be built while the fragment is attached. The factory method
 * stores a section number in the arguments.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GuidePreferredUplinkAPDialog extends BottomSheetDialogFragment {

    // Argument keys.
    private final static String ARG_SECTION_NUMBER = "section_number";

    private FragmentActivity activity;

    /**
     * Hands the context to onAttachToContext, which caches it as the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Instantiate new instance.
     *
     * @param sectionNumber section number.
     * @return new instance.
     */
    public static GuidePreferredUplinkAPDialog newInstance(int sectionNumber) {
        GuidePreferredUplinkAPDialog fragment = new GuidePreferredUplinkAPDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held until onDetach sets it back to null; a host that is not a FragmentActivity makes this
     * cast throw ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        this.activity = (FragmentActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs once the window is shown, when the sheet view can be found. It forces the expanded
        // state so the whole text shows without a drag, then applies the system bar insets.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(bottomDialog);
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131558681, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int padding = getResources().getDimensionPixelOffset(2131165321);
        LinearLayout layout = view.findViewById(2131364290);
        TextView tips = new TextView(activity);
        tips.setPadding(0, padding, 0, padding);
        float textSize = getResources().getDimension(2131165491);
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Text order is: heading, blank line, an asterisk note, blank line, two indented bullets,
        // blank line, closing line. Each part ends with its own newline so each starts a new
        // paragraph.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        strBuilder.append(getString(2132019987)).append("\n");
        strBuilder.append("\n");
        strBuilder.append("* ").append(getString(2132019988)).append("\n");
        strBuilder.append("\n");

        String bullet1 = "\u2022 " + getString(2132019989) + "\n";
        String bullet2 = "\u2022 " + getString(2132019990) + "\n";
        String bulletStr = bullet1 + bullet2;
        SpannableString ss = new SpannableString(bulletStr);
        // The span covers both bullet lines, so every line of the two paragraphs, wrapped ones
        // included, is indented by 30 pixels. The exclusive flags keep text appended after it from
        // inheriting the indent.
        ss.setSpan(new LeadingMarginSpan.Standard(30), 0, bulletStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        strBuilder.append(ss);
        strBuilder.append("\n");
        strBuilder.append(getString(2132019992)).append("\n");

        tips.setText(strBuilder);
        layout.addView(tips);
    }
}
