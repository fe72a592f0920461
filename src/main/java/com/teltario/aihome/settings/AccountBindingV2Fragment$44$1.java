/*
 * Posted to the UI thread once a Google refresh token has been stored. It calls onFacebookLogin
 * with the fragment's current account type and the email and auth code value captured by the
 * enclosing task.
 */
package com.teltario.aihome.settings;

class AccountBindingV2Fragment$44$1 implements Runnable {
    final /* synthetic */ AccountBindingV2Fragment$44 this$1;

    AccountBindingV2Fragment$44$1(AccountBindingV2Fragment$44 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        AccountBindingV2Fragment.onFacebookLogin(this.this$1.this$0, AccountBindingV2Fragment.getSelectedAccountType(this.this$1.this$0), this.this$1.val$email, this.this$1.val$authCodeValue);
    }
}
