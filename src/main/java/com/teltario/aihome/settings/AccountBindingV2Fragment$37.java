/*
 * Handles the end of the EULA dialog and starts the region check for the captured provider only
 * when all of these hold: the dialog finishes with result 1, the agreed flag captured at creation
 * is true, and the provider passes isValidText. Any other outcome does nothing.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.dialog.ASUSEULADialog;

class AccountBindingV2Fragment$37 implements ASUSEULADialog.Callback {
    final AccountBindingV2Fragment this$0;
    final boolean val$agreed;
    final String val$postProvider;

    AccountBindingV2Fragment$37(AccountBindingV2Fragment this$0, boolean agreed, String postProvider) {
        this.this$0 = this$0;
        this.val$agreed = agreed;
        this.val$postProvider = postProvider;
    }

    @Override
    public void onFinish(int result) {
        if (result == 1 && this.val$agreed && AccountBindingV2Fragment.isValidText(this.this$0, this.val$postProvider)) {
            AccountBindingV2Fragment.startRegionCheck(this.this$0, this.val$postProvider);
        }
    }
}
