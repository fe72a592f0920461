// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
package com.sina.weibo.sdk.common;

/** The error a Weibo call reports. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
