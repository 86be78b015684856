/*
 * Sends a WeChat SendAuth request, with the scope and state from ConstDefine, through the given
 * API object.
 */
package com.android.marrym.utils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Asks WeChat to sign the user in; the code comes back to WXEntryActivity.
 */
public class WXUtils {

	public static void wxLogin(IWXAPI api) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = ConstDefine.WX_SCOPE_USER_INFO;
		req.state = ConstDefine.WX_LOGIN_STATE;
		api.sendReq(req);
	}
}
