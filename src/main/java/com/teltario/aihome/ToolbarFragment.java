/*
 * Base fragment for screens that have their own back-navigating toolbar and a loading dialog.
 * While started, it hides the host activity's main_toolbar, and it shows it again on stop.
 * onViewCreated gives the layout's R.id.toolbar, if present, a back arrow wired to navigateBack,
 * which pops the activity's fragment back stack. The activity field is set on attach and cleared
 * on detach. The dialog helpers dismiss a showing ProgressDialog before creating the next one in
 * progressDialog. Subclasses call super.onViewCreated before using toolbar.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.util.SystemBarsUtils;

/**
 * Fragment that shows a toolbar allowing to go back.
 */
public class ToolbarFragment extends Fragment {
    /**
     * Null until onViewCreated, and it stays null when the layout has no R.id.toolbar.
     */
    protected Toolbar toolbar;
    protected ProgressDialog progressDialog;
    /**
     * Set in onAttachToContext and cleared in onDetach; onStart, onStop and showConfirmDialog read
     * it, so they rely on the fragment being attached.
     */
    public FragmentActivity activity;

    public ToolbarFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(@NonNull Context context) {
        // The cast needs the host to be a FragmentActivity; any other Context throws
        // ClassCastException.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hides the activity-wide toolbar so only this fragment's toolbar shows while started;
        // onStop makes it visible again.
        if (activity.findViewById(R.id.main_toolbar) != null) {
            activity.findViewById(R.id.main_toolbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (activity.findViewById(R.id.main_toolbar) != null) {
            activity.findViewById(R.id.main_toolbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
            toolbar.setNavigationContentDescription(R.string.cancel);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateBack();
                }
            });
        }

        SystemBarsUtils.applyTopInsetsMargin(toolbar);
        SystemBarsUtils.applyTopInsetsMargin(view.findViewById(R.id.content_layout));
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears touch focus and any key listener on the view, then pops the top entry of the
     * activity's support back stack; it returns true even when no activity is attached.
     */
    public boolean navigateBack() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Only a dialog that is showing gets dismissed first, and the new dialog cannot be cancelled
     * by the user, so dismissProgressDialog has to close it.
     */
    public void showProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showCancelableProgressDialog(boolean isCancelable) {
        if ((progressDialog != null) && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(isCancelable);

        // Only a cancelable dialog gets this listener, so cancelling it pops the back stack
        // through navigateBack.
        if (isCancelable) {
            progressDialog.setOnCancelListener(dialog -> onDialogCancel(dialog));
        }

        progressDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing.
     */
    protected void dismissProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * progressDialog must already be set by one of the show methods; this replaces any earlier
     * cancel listener, so cancelling sends a MainActivity host to its default home page instead of
     * popping the back stack.
     */
    public void configureCancelDialog() {
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showDefaultHomePage();
                }
            }
        });
    }

    private void onDialogCancel(DialogInterface dialog) {
        navigateBack();
    }

    public void showConfirmDialog() {
        // Built on the activity field, so it must be called while attached; pressing OK pops the
        // back stack through onDialogConfirm.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.config_dialog_title);
        dialog.setMessage(R.string.scanning_dialog_msg);
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> onDialogConfirm(dialog1, which));
        dialog.show();
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        navigateBack();
    }
}
