/*
 * Opens a CommonProgressDialog2 with the given message on the activity's support fragment manager
 * and returns it so the caller can dismiss it.
 */
package com.teltario.aihome.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.CommonProgressDialog2;

public class DialogManager {

    public static CommonProgressDialog2 showProgressDialog(FragmentActivity activity, String message) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        CommonProgressDialog2 dialog = CommonProgressDialog2.newInstance(1, message);
        // DialogFragment.show with a transaction commits that transaction itself, so no separate
        // commit is needed.
        dialog.show(transaction, "common_progress_dialog_tag");
        return dialog;
    }
}
