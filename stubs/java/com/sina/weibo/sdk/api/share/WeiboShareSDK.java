/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    /** The last request handed over, for whoever wants to see what the page gave. */
    public static BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                lastRequest = request;
                // Fails at once and starts nothing; the Weibo SDK passes the request to the Weibo
                // client, which answers later via handleWeiboResponse.
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse response = new BaseResponse();
                    response.errCode = BaseResponse.ERR_FAIL;
                    response.errMsg = "Weibo is not installed";
                    response.reqTransaction = request.transaction;
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
                return false;
            }
        };
    }
}
