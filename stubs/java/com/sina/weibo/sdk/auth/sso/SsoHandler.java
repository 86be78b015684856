/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        // Fails at once here; Weibo's SsoHandler opens the Weibo client or a web sign-in page.
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    /** No Weibo screen was ever started, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
