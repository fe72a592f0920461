package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.AccountBindingV2Fragment;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that hosts AccountBindingV2Fragment as a child and reports completion or
 * cancellation through Callback.
 */
public class AccountBindingDialog extends BottomSheetDialogFragment {

    public interface Callback {
        void onComplete();
        void onCancel();
    }

    private Callback callback;
    private TextView messageView;
    private int uiMode;

    /**
     * Casts the context to Activity, so this fragment must be attached to an Activity.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static AccountBindingDialog newInstance(int index, int uiMode) {
        AccountBindingDialog fragment = new AccountBindingDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", index);
        args.putInt("UIMode", uiMode);
        fragment.setArguments(args);
        return fragment;
    }

    private void expandSheet(BottomSheetDialog dialog) {
        FrameLayout sheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);

        ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
        // Sheet height is 92% of the screen height in pixels, e.g. 2400 px gives 2208. Multiplying
        // first keeps 92/100 from truncating to zero in integer math.
        int height = getScreenHeight() * 92 / 100;
        // With no layout params, the height is left unchanged.
        if (layoutParams != null)
            layoutParams.height = height;
        sheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * If the fragment can't be created by name, nothing is shown and no callback fires.
     */
    public void showBindingFragment() {
        AccountBindingV2Fragment fragment = (AccountBindingV2Fragment) SettingUtil
                .createFragmentByName("AccountBindingV2Fragment");

        if (fragment != null) {
            Bundle fragmentArgs = new Bundle();
            // The child gets the same UIMode as this dialog and is told that it is running inside
            // a dialog.
            fragmentArgs.putInt("UIMode", uiMode);
            fragmentArgs.putBoolean("OpenInDialog", true);
            fragment.setArguments(fragmentArgs);

            fragment.setCallback(
                    new AccountBindingV2Fragment.Callback() {
                        @Override
                        public void onSuccess() {
                            dismiss();
                            if(callback != null) {
                                callback.onComplete();
                            }
                        }
                        @Override
                        public void onFailure(String message) {
                            if(messageView != null) {
                                messageView.setText(message);
                            }
                        }
                        @Override
                        public void onCancel() {
                            dismiss();
                            if(callback != null) {
                                callback.onCancel();
                            }
                        }
                    });

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.binding_fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        ASLog.d("AiHome", "AccountBindingDialog onCancel android back key");
        dismiss();
        if(callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;

                FrameLayout layout = dialog.findViewById(R.id.design_bottom_sheet);

                expandSheet(dialog);
                SystemBarsUtils.setupBottomSheetInsets(dialog);

                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layout);
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(@NonNull View p0, float p1) {

                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet until it is hidden counts as a cancel, the same as
                        // the back key.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss();
                            if(callback != null) {
                                callback.onCancel();
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // uiMode must be read here, before onViewCreated passes it to the child. Missing arguments
        // leave it at 0.
        Bundle args = getArguments();

        if (args != null)
            uiMode = args.getInt("UIMode", 0);

        View fragmentView = inflater.inflate(R.layout.bottom_sheet_dialog_binding, container, false);
        messageView = fragmentView.findViewById(R.id.bind_message);

        if(messageView != null) {
            // UIMode 1 selects the classic description text.
            if(uiMode == 1) {
                messageView.setText(R.string.bind_cloud_account_description_classic);
            } else {
                messageView.setText(R.string.bind_cloud_account_description);
            }
        }
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added only after this view exists, because its container id is in this
        // fragment's layout.
        showBindingFragment();
    }

}
