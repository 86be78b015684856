/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final int ERR_FAIL = 2;
    public int errCode;
    public String errMsg;
    public String reqTransaction;
}
