/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        // Fails at once without a request; Weibo's UsersAPI fetches the user over the network.
        listener.onWeiboException(new WeiboException("Weibo can't be reached"));
    }
}
