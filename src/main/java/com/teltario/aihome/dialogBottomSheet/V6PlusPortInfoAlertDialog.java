package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet showing a warning-coloured message followed by the current router's v6plusPortInfo
 * text.
 */
public class V6PlusPortInfoAlertDialog extends BottomSheetDialogFragment {

    private FragmentActivity activity;

    public V6PlusPortInfoAlertDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    public static V6PlusPortInfoAlertDialog newInstance(int sectionNumber) {
        V6PlusPortInfoAlertDialog tmeDialog = new V6PlusPortInfoAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        tmeDialog.setArguments(bundle);
        return tmeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog) bottomSheetDialog;
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog);
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_v6plus_info, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView tv_info = view.findViewById(R.id.tv_msg);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String msg = getString(R.string.modem_bridge_mode_well_psid);
        // The theme lookup uses the activity stored in onAttach, which always runs before
        // onViewCreated.
        int color = ThemeUtil.getThemeAttributeValue(activity, R.attr.asusWarningColor);
        SpannableString msg_span = new SpannableString(msg);
        // The colour is set on this SpannableString and carried into the builder by append.
        msg_span.setSpan(new ForegroundColorSpan(color), 0, msg_span.length(), 0);

        spannableStringBuilder.append(msg_span);
        spannableStringBuilder.append("\n\n");
        // The port info follows a blank line and is not coloured.
        spannableStringBuilder.append(AiHomeEngine.getInstance().currentDevice.natWarningDetail);
        tv_info.setText(spannableStringBuilder);
    }
}
