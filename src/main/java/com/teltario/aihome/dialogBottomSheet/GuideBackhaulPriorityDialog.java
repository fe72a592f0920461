/*
 * Shows a bottom sheet explaining backhaul priority for one mesh node and builds all of its
 * sections in code. onCreate finds the node by the "re_mac" argument and falls back to the
 * engine's current device when no node matches. onViewCreated then adds four blocks to a
 * container: an introduction, how to change priority, the priority order, and an orange note. The
 * priority-order text depends on the node's model name, the current device's extend-route support
 * and the node's mesh level. The activity reference kept between attach and detach is the context
 * for the TextView created in code.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GuideBackhaulPriorityDialog extends BottomSheetDialogFragment {

    /**
     * Non-null only between onAttach and onDetach; addNoteSection uses it to create its TextView.
     */
    private FragmentActivity activity;
    /**
     * The node this guide describes, resolved in onCreate; its model name and mesh level shape the
     * backhaul text.
     */
    private ASDevice device;
    private String reMac;

    /**
     * Creates its TextView in code instead of inflating a layout, and colors the whole string
     * including the "* " prefix.
     */
    private void addNoteSection(ViewGroup parent, int paddingVertical) {
        TextView textView = new TextView(activity);
        textView.setPadding(0, paddingVertical, 0, paddingVertical);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.mediumSmallTextSize));

        // Create the prefix
        String prefix = "* " + this.getString(R.string.backhaul_priority_notice) + " ";

        // Create the main text
        String mainText = this.getString(R.string.backhaul_priority_notice_2);

        // Construct the complete string
        String completeText = prefix + mainText;

        // Create a SpannableString to apply formatting
        SpannableString spannableString = new SpannableString(completeText);

        // Apply orange color
        int orangeColor = getResources().getColor(R.color.orange);
        // The span runs from 0 to the full length, so prefix and main text share the orange color.
        spannableString.setSpan(new ForegroundColorSpan(orangeColor), 0, spannableString.length(), 0);

        textView.setText(spannableString);
        parent.addView(textView);
    }

    private void addFirstSection(ViewGroup parent, int paddingVertical) {
        // All three titled sections reuse the same section layout; only the title and content text
        // differ.
        View view = getLayoutInflater().inflate(R.layout.main_dialog_item_section, parent, false);
        view.setPadding(0, paddingVertical, 0, paddingVertical);
        ((TextView)view.findViewById(com.valvibex.aiwizardlibrary.R.id.title)).setText(R.string.backhaul_priority_introduction);
        ((TextView)view.findViewById(R.id.content)).setText(
                R.string.backhaul_priority_introduction_2);
        parent.addView(view);
    }

    /**
     * Builds the content as one SpannableStringBuilder so that only the extend-route part is
     * colored while the rest keeps the default color.
     */
    private void addBackhaulSection(ViewGroup parent, int paddingVertical) {
        String backhaulBandString;

        View view = getLayoutInflater().inflate(R.layout.main_dialog_item_section, parent, false);
        view.setPadding(0, paddingVertical, 0, paddingVertical);
        ((TextView)view.findViewById(com.valvibex.aiwizardlibrary.R.id.title)).setText(R.string.backhaul_priority_order_title);

        TextView textView = view.findViewById(R.id.content);

        // A model name containing "XP4" selects one band string resource and any other model
        // selects the other; the chosen text fills both list strings below.
        if (device.modelName.contains("XP4")) {
            backhaulBandString = getString(2132019972);
        } else {
            backhaulBandString = getString(2132018574);
        }

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

        String rawBackhaulList = this.getString(R.string.backhaul_priority_order_list);
        // Each of the two list texts goes through ASStringTool.replacePlaceholder with the same
        // band string, and a single space joins them.
        contentBuilder.append(ASStringTool.replacePlaceholder(rawBackhaulList, backhaulBandString));
        contentBuilder.append(" ");

        rawBackhaulList = this.getString(R.string.backhaul_priority_order_list_2);
        contentBuilder.append(ASStringTool.replacePlaceholder(rawBackhaulList, backhaulBandString));

        // Extend-route support is read from the engine's current device, while the mesh level
        // below comes from the resolved node.
        if (AiHomeEngine.getInstance().currentDevice.extendRouteSupported) {
            contentBuilder.append("\n");

            // The prefix stays uncolored
            contentBuilder.append("* ");

            // Create the main text
            StringBuilder extendSb = new StringBuilder(this.getString(R.string.extendroute_backhaul_priority_order));

            // Only nodes with a mesh level above 1 get the second sentence; for example, level 2
            // gets it and level 1 does not.
            if (device.meshLevel > 1) {
                extendSb.append(" ");
                extendSb.append(this.getString(R.string.extendroute_backhaul_priority_order_2));
            }

            // Create a SpannableString to apply formatting
            SpannableString spannableString = new SpannableString(extendSb);

            // Apply orange color
            int orangeColor = getResources().getColor(R.color.orange);
            // Appending a SpannableString to the builder keeps its span, so only this extend-route
            // text turns orange.
            spannableString.setSpan(new ForegroundColorSpan(orangeColor), 0, spannableString.length(), 0);

            contentBuilder.append(spannableString);
        }

        textView.setText(contentBuilder);

        parent.addView(view);
    }

    private void addThirdSection(ViewGroup parent, int paddingVertical) {
        View view = getLayoutInflater().inflate(R.layout.main_dialog_item_section, parent, false);
        view.setPadding(0, paddingVertical, 0, paddingVertical);
        ((TextView)view.findViewById(com.valvibex.aiwizardlibrary.R.id.title)).setText(R.string.change_backhaul_priority_title);
        ((TextView)view.findViewById(R.id.content)).setText(R.string.change_backhaul_priority_content);
        parent.addView(view);
    }

    /**
     * Packs the arguments that onCreate reads; "re_mac" picks which node the guide describes.
     */
    public static GuideBackhaulPriorityDialog newInstance(int sectionNumber, String rePlusMac) {
        GuideBackhaulPriorityDialog fragment = new GuideBackhaulPriorityDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("re_mac", rePlusMac);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // The cast requires the host to be a FragmentActivity; any other host would throw
        // ClassCastException.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * This deprecated overload only calls super; the Context overload above stores the activity.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a missing key yields the default given here.
        reMac = getArguments().getString("re_mac", "");
        // The assignment sits inside the condition: a lookup that returns null is logged and
        // replaced with the current device, so device is never null after this.
        if ((device = AiHomeEngine.getInstance().currentDevice.findNodeByMac(reMac)) == null) {
            ASLog.d("AiHome", "GuideBackhaulPriorityDialog onCreate - Device null!");
            device = AiHomeEngine.getInstance().currentDevice;
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) d.findViewById(
                        com.google.android.material.R.id.design_bottom_sheet));


                // Expanding first means the full set of sections is visible before the system-bar
                // insets are applied.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                SystemBarsUtils.setupBottomSheetInsets(d);

            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_dialog_item, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so this fragment does not keep the activity after
        // detaching.
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A single vertical padding value is applied above and below every section.
        int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.backhaul_priority_guide_item_padding_vertical);

        LinearLayout parent = view.findViewById(R.id.linearLayoutContainer);
        // Sections appear in the order they are added: introduction, change instructions, priority
        // order, then the note.
        addFirstSection(parent, paddingVertical);
        addThirdSection(parent, paddingVertical);
        addBackhaulSection(parent, paddingVertical);
        addNoteSection(parent, paddingVertical);

    }
}
