/* Stand-in for the QQ Connect SDK (not served; sign-in can't be had here): no QQ app is there, so
 * nothing signs in and each call says so through the listener it is given. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Fails at once, where QQ Connect's getUserInfo asks its server.
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }
}
