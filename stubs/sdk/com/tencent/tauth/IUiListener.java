// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), which no package registry serves.
package com.tencent.tauth;

/** Receives the outcome of a QQ login or open-API call. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
