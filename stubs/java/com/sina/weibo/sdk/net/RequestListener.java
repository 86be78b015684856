/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
