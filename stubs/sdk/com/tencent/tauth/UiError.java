// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), which no package registry serves.
package com.tencent.tauth;

/** The error a QQ login or open-API call reports. */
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
