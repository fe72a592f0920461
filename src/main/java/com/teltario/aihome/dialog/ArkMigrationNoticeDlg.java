/*
 * Shows a migration notice for the engine's current device. It builds a feature summary from that
 * device's ark flags, substitutes it into a message template and colors the summary with the
 * theme's highlight color. Both buttons run the Callback, if one is set, and then dismiss the
 * dialog. The first button also, when the checkbox is ticked, marks the notice disabled on the
 * current device, saves the router list and commits app settings in the background. The view
 * binding is created in onCreateView and is used when onViewCreated fills in the texts.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ThemeUtils;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogArkMigrationBinding;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java9.util.concurrent.CompletableFuture;

public class ArkMigrationNoticeDlg extends DialogFragment {
    public interface Callback {
        void onAction();
    }

    /**
     * Left null unless setCallback is called. Both button handlers check for null before calling
     * it.
     */
    private Callback callback;
    private DialogArkMigrationBinding binding;

    public ArkMigrationNoticeDlg() {
    }

    /**
     * Creates the dialog without any arguments, because everything it shows is read from
     * AiHomeEngine's current device.
     */
    public static ArkMigrationNoticeDlg newInstance() {
        ArkMigrationNoticeDlg fragment = new ArkMigrationNoticeDlg();
        return fragment;
    }

    /**
     * Appends one segment per active flag, and inserts ", " only when an earlier segment exists.
     * For example, with arkCeFunction true and arkMigrationState 2, the result is the CE-function
     * text followed by ", " and then the "already" segment.
     */
    private void bindSummaryText() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        StringBuilder featureListBuilder = new StringBuilder();
        if (device.arkOpenSourceFirmware) {
            featureListBuilder.append(getString(R.string.ark_opensource));
            featureListBuilder.append(getString(R.string.ark_firmware));
            featureListBuilder.append("/");
            featureListBuilder.append(getString(R.string.ark_userinterface));
            featureListBuilder.append(" ");
            featureListBuilder.append(getString(R.string.ark_own));
            featureListBuilder.append(getString(R.string.ark_implementation));
        }
        if (device.arkCeFunction) {
            if (featureListBuilder.length() > 0) {
                featureListBuilder.append(", ");
            }
            featureListBuilder.append(getString(R.string.ark_CE_function));
        }
        // Only migration states of 2 or above add the segment; lower states add nothing.
        if (device.arkMigrationState >= 2) {
            if (featureListBuilder.length() > 0) {
                featureListBuilder.append(", ");
            }
            featureListBuilder.append(getString(R.string.ark_already));
            featureListBuilder.append(getString(R.string.ark_firmware));
            featureListBuilder.append("/");
            featureListBuilder.append(getString(2132018847));
            featureListBuilder.append(getString(R.string.ark_implementation));
        }
        String featureList = featureListBuilder.toString();
        String messageTemplate = getString(R.string.ark_migration_notice_message);
        // String.replace substitutes the feature list for every "%@" in the template.
        String message = messageTemplate.replace("%@", featureList);

        // indexOf finds the first occurrence of the feature list in the message, and returns -1
        // when it is absent. The span changes only the text color.
        int boldTextStart = message.indexOf(featureList);
        int boldTextEndIndex = boldTextStart + featureList.length();
        SpannableString styledMessage = new SpannableString(message);
        if (boldTextStart != -1 && boldTextEndIndex <= message.length()) {
            ForegroundColorSpan blueTextColorSpan = new ForegroundColorSpan(ThemeUtils.getThemeAttrColor(getContext(), R.attr.highlightTextColor));
            styledMessage.setSpan(blueTextColorSpan, boldTextStart, boldTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The binding must already be inflated, so this may run only after onCreateView.
        binding.messageText.setText(styledMessage);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DialogArkMigrationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleText.setText(R.string.s_new_version_available);
        bindSummaryText();
        // The second button never saves the checkbox state. It only notifies and closes.
        binding.secondButton.setOnClickListener(view1 -> {
            if (callback != null) {
                callback.onAction();
            }
            dismiss();

        });
        // Remembers the checkbox choice before closing
        binding.firstButton.setOnClickListener(view1 -> {
            // An unticked box leaves the device settings unchanged, and the dialog just notifies
            // and closes.
            if (binding.checkBox.isChecked()) {
                AiHomeEngine.getInstance().currentDevice.arkNoticeDisabled = true;
                // The disabled flag is set on the shared current-device object before the list is
                // saved.
                AiHomeEngine.getInstance().saveRouterList();

                // runAsync runs the settings commit off the UI thread. The dialog does not wait
                // for it, so it dismisses right away.
                CompletableFuture.runAsync(() -> AiHomeEngine.getInstance().currentDevice.commitAppSettings(new ASCommit()));
            }

            if (callback != null) {
                callback.onAction();
            }
            dismiss();
        });
    }
}
