/* Stand-in for the QQ Connect SDK (not served; sign-in can't be had here): no QQ app is there, so
 * nothing signs in and each call says so through the listener it is given. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
