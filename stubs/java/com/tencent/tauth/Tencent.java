/* Stand-in for the QQ Connect SDK (not served; sign-in can't be had here): no QQ app is there, so
 * nothing signs in and each call says so through the listener it is given. */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();
    private String accessToken;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        // Fails at once, where QQ Connect opens QQ to sign in.
        listener.onError(new UiError(-1, "QQ is not installed", null));
        return -1;
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Drops expiresIn, so sessions never expire here, unlike QQ Connect's.
     */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    /** No QQ screen was ever started, so no result is ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
