/*
 * Sets the fragment's title text view to the captured string, and skips the update when
 * getTitleText returns null.
 */
package com.teltario.aihome.settings;

class AccountBindingV2Fragment$34 implements Runnable {
    final AccountBindingV2Fragment this$0;
    final String val$text;

    AccountBindingV2Fragment$34(AccountBindingV2Fragment this$0, String str) {
        this.this$0 = this$0;
        this.val$text = str;
    }

    @Override
    public void run() {
        if (AccountBindingV2Fragment.getTitleText(this.this$0) != null) {
            AccountBindingV2Fragment.getTitleText(this.this$0).setText(this.val$text);
        }
    }
}
