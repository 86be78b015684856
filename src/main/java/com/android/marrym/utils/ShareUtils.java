/*
 * Builds a Weibo SSO handler from the app key, redirect URL and scope in ConstDefine. It keeps the
 * handler in a static field so the activity's result can later be handed to that same handler.
 */
package com.android.marrym.utils;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Makes the Weibo sign-in handler and keeps the last one, whose result the activity hands back.
 */
public class ShareUtils {
	private static SsoHandler lastSsoHandler;

	public static SsoHandler getSsoHandler(Activity activity) {
		AuthInfo authInfo = new AuthInfo(activity, ConstDefine.WEIBO_APP_KEY, ConstDefine.WeiBoConfig.REDIRECT_URL,
				ConstDefine.WeiBoConfig.SCOPE);
		// Each call replaces the stored handler, so getLastSsoHandler only reaches the newest one.
		lastSsoHandler = new SsoHandler(activity, authInfo);
		return lastSsoHandler;
	}

	public static SsoHandler getLastSsoHandler() {
		return lastSsoHandler;
	}
}
