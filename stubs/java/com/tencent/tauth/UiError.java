/* Stand-in for the QQ Connect SDK (not served; sign-in can't be had here): no QQ app is there, so
 * nothing signs in and each call says so through the listener it is given. */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
