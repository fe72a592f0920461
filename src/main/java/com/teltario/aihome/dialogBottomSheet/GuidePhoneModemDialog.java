/*
 * Shows a bottom sheet with three numbered steps for sharing a phone's connection, for iPhone or
 * Android depending on the "platform" argument. Both step panels are filled with text. An "iPhone"
 * platform shows the iPhone panel and hides the Android one; any other platform keeps the layout's
 * panels and wires a button that opens the system tethering settings. The optional callback's
 * onDone runs when the sheet is dragged to hidden, when the dialog is cancelled, or after the
 * settings screen is launched. The sheet is expanded and given system-bar insets each time it is
 * shown.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GuidePhoneModemDialog extends BottomSheetDialogFragment {

    /**
     * May be null; every call site checks it before calling onDone.
     */
    private BottomSheetDialogHelper.ActionCallback callback;
    /**
     * Read from the arguments in onCreate; onViewCreated compares it with "iPhone".
     */
    private String platform;

    /**
     * Runs on show: expands the sheet, applies insets, then watches for the hidden state so a
     * drag-to-dismiss is reported.
     */
    private void setupBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        SystemBarsUtils.setupBottomSheetInsets(d);

        // 添加状态监听器
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reaching STATE_HIDDEN means the sheet was dragged fully away; the callback is
                // notified first, then the fragment is dismissed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Log.d("k99", "GuidePhoneModemDialog - onStateChanged - STATE_HIDDEN");
                    if (callback != null) {
                        callback.onDone();
                    }
                    GuidePhoneModemDialog.this.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

    }

    public static GuidePhoneModemDialog newInstance(String platform)
    {
        GuidePhoneModemDialog fragment = new GuidePhoneModemDialog();
        Bundle args = new Bundle();
        args.putString("platform", platform);
        fragment.setArguments(args);
        return fragment;
    }

    private void initAndroidView(View view) {
        TextView step1 = view.findViewById(R.id.tv_pho_ap_step1);
        // String.format adds the step number, so the first line reads "1. " followed by the
        // localized step text.
        step1.setText(String.format("1. %s", getString(R.string.android_phone_tutorial_step1)));

        TextView step2 = view.findViewById(R.id.tv_pho_ap_step2);
        step2.setText(String.format("2. %s", getString(R.string.android_phone_tutorial_step2)));

        TextView step3 = view.findViewById(R.id.tv_pho_ap_step3);
        step3.setText(String.format("3. %s", getString(R.string.android_phone_tutorial_step3)));
    }

    /**
     * Fills the same three TextView ids as the Android panel, but inside the iPhone container with
     * the hotspot strings.
     */
    private void initiPhoneView(View view) {
        TextView step1 = view.findViewById(R.id.tv_pho_ap_step1);
        step1.setText(String.format("1. %s", getString(R.string.iphone_hotspot_tutorial_step1)));

        TextView step2 = view.findViewById(R.id.tv_pho_ap_step2);
        step2.setText(String.format("2. %s", getString(R.string.iphone_hotspot_tutorial_step2)));

        TextView step3 = view.findViewById(R.id.tv_pho_ap_step3);
        step3.setText(String.format("3. %s", getString(R.string.iphone_hotspot_tutorial_step3)));
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("k99", "GuidePhoneModemDialog - onCancel");
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Falls back to "Android" when the "platform" key is absent from the arguments.
            platform = getArguments().getString("platform", "Android");
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The method reference runs setupBottomSheet each time the dialog is shown.
        dialog.setOnShowListener(this::setupBottomSheet);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.guide_phone_modem_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View androidView = view.findViewById(R.id.rl_ap_android);
        View iPhoneView = view.findViewById(R.id.rl_ap_iphone);

        // Both panels are filled whatever the platform, so switching which panel is visible needs
        // no further text setup.
        initiPhoneView(iPhoneView);
        initAndroidView(androidView);

        // Only the exact text "iPhone" takes this branch; values such as "Android" or "iphone" go
        // to the else branch.
        if (platform.equals("iPhone")) {
            iPhoneView.setVisibility(View.VISIBLE);
            androidView.setVisibility(View.GONE);
        } else {
            Button btnTetherSetting = view.findViewById(R.id.btn_tether_settings);
            btnTetherSetting.setOnClickListener(view1 -> {
                // Builds an explicit intent for the system Settings tethering screen;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final ComponentName component = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                intent.setComponent(component);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                // After the settings screen is launched, the callback is notified and the sheet is
                // closed.
                if (callback != null) {
                    callback.onDone();
                }
                this.dismiss();
            });

        }

    }
}
