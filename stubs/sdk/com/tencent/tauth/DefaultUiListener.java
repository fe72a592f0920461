// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), which no package registry serves.
package com.tencent.tauth;

/** An IUiListener that ignores every outcome; subclasses override what they handle. */
public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
