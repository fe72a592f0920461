/*
 * Dialog cancel listener that makes the stored fragment navigate back whenever the user cancels
 * the dialog.
 */
package com.teltario.aihome.feature;

import android.content.DialogInterface;

class FeatureParentalControlFragment$2 implements DialogInterface.OnCancelListener {
    FeatureParentalControlFragment fragment;
    FeatureParentalControlFragment$2(FeatureParentalControlFragment fragment){
        this.fragment = fragment ;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Android calls this only on cancel, not on a plain dismiss(), so other ways of closing
        // the dialog do not navigate back.
        fragment.navigateBack();
    }
}
