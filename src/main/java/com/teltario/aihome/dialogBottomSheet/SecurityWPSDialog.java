package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

/**
 * Bottom sheet that toggles WPS on the current device. Every change must first be confirmed in an
 * alert.
 */
public class SecurityWPSDialog extends BottomSheetDialogFragment {
    private Switch upnpSwitch;
    private boolean changed = false;
    private ProgressBar progressBar;
    private ASCommit commit;
    private FragmentActivity activity;
    private BottomSheetDialogHelper.ActionCallback callback;
    /**
     * By the time onClick runs, the tap has already flipped the switch, so choice is the new
     * state.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {

        private void applyChoice(boolean choice, DialogInterface dialog, int which) {
            changed = true;
            applyWps(choice);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof Switch) {
                boolean choice = ((Switch) v).isChecked();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.main_function_wifi_protected_setup);

                // The "enabling is insecure" text appears only when wpsSupportFlag is "1" and the
                // switch was turned on. Every other case shows the WPA3 message.
                if (AiHomeEngine.getInstance().currentDevice.wpsSupportFlag.equals("1")) {
                    if (choice) {
                        builder.setMessage(R.string.wps_enable_unsecure_message);
                    } else {
                        builder.setMessage(R.string.wps_disable_wpa3_future_message);
                    }
                } else {
                    builder.setMessage(R.string.wps_disable_wpa3_future_message);
                }

                // OK applies the new state and marks the sheet changed. Cancel flips the switch
                // back and leaves changed untouched.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> applyChoice(choice, dialog, which));
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    ((Switch) v).setChecked(!choice);
                });
                builder.show();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the Context overload keeps the activity. The Activity overload below just calls
        // super.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The section number is stored in the arguments but never read by this class.
     */
    public static SecurityWPSDialog newInstance(int sectionNumber) {
        SecurityWPSDialog fragment = new SecurityWPSDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends band, enable flag and PIN in one settings object, requests a restart and starts the
     * commit. It then asks for a fresh WPS status. The switch stays locked until engineCallback
     * sees the commit end.
     */
    private void applyWps(boolean choice) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        JSONObject action = new JSONObject();

        try {
            upnpSwitch.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            action.put("wps_band", "0");
            action.put("wps_enable", choice ? "1" : "0");
            action.put("wps_sta_pin", "00000000"); // pin code
            device.setWpsSettings(action);
            device.setRestartFlag(true);
            commit = device.startCommit(null);
            device.updateWpsStatus();
        } catch (Exception ex) {
            Log.d("AiHome", "SecurityWPSDialog setFtpService exception.", ex);
        }
    }

    public void setCallback(@Nullable BottomSheetDialogHelper.ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        // keep the host activity for building the alert dialog
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports only if a choice was confirmed during this showing. The hidden-state handler
        // applies the same check.
        if (callback != null && changed) {
            callback.onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every show: the sheet opens expanded, and a swipe to hidden reports the change and
     * dismisses the fragment.
     */
    private void configureSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout layout = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        SystemBarsUtils.setupBottomSheetInsets(dialog);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (callback != null && changed) {
                        callback.onDone();
                    }
                    dismiss();

                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialogInterface -> {

                    configureSheet(dialogInterface);
                });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_sheet_security_wps, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the alert builder never keeps a detached activity. After this,
        // onClick would pass null to the builder.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice device = engine.currentDevice;

        progressBar = view.findViewById(R.id.progress_loader);

    /*
        This SPAN mechanism is necessary to change parts of one String to different colors, it
        simply paints a chunk of String with the right color component values.
     */
        TextView textTitle = view.findViewById(R.id.v_main_title);
        TextView textView = view.findViewById(R.id.v_main_desc);
        // The description and a trailing newline are always shown. The red warning is appended
        // below them only when wpsSupportFlag is not "1".
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getString(R.string.home_security_wps_description));
        stringBuilder.append("\n");

        if (!device.wpsSupportFlag.equals("1")) {
            String warning = "* ".concat(getString(R.string.wps_disable_wpa3_future_description));
            SpannableString spannableString = new SpannableString(warning);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.asus_dark_red));
            // The span covers the whole warning, including the "* " prefix, so the bullet is red
            // as well.
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
            stringBuilder.append(spannableString);
        }

        textView.setText(stringBuilder);

        // This layout reuses the switch_upnp id for the WPS switch.
        upnpSwitch = view.findViewById(R.id.switch_upnp);
        upnpSwitch.setChecked(device.wpsEnabled);
        upnpSwitch.setOnClickListener(switchClickListener);
    }

    /**
     * Same once-only handling as the UPnP sheet: state 2 is moved to 3 and the commit is dropped,
     * so controls re-enable a single time.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                upnpSwitch.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                if (commit.result != 1)
                    Log.d("AiHome", "SecurityWPSDialog restart service failed");
                commit = null;
            }
            return true;
        }
    };


}
