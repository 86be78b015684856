/*
 * Collects the app-wide constants in one interface: an error code, the temporary image path for
 * sharing, broadcast action strings, third-party app identifiers and WeChat request values,
 * shared-preference names, the heartbeat request types, and two nested classes of permission codes
 * and Weibo OAuth settings. Fields of an interface are implicitly public, static and final, so
 * callers read them directly as ConstDefine.NAME without any instance.
 */
package com.android.marrym.utils;

import android.os.Environment;

/**
 * 常量
 */
public interface ConstDefine {

	/**
	 * Negative code reserved for an invalid token.
	 */
	int ERROR_CODE_TOKEN_INVALID = -1;


	// sd卡中分享临时图片存放的路径
	String SHARE_IMAGE_TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + "/.MarryM/temp/image/";

	String ACTION_WX_AUTH_COMPLETE = "com.android.marrym.ACTION_AUTH_COMPLETE";

	String WX_APP_ID = "YOUR_WX_APP_ID";
	String QQ_APP_ID = "YOUR_QQ_APP_ID";
	String WX_SCOPE_USER_INFO = "snsapi_userinfo";
	/**
	 * Two different state strings, so a returned state can show whether the WeChat request came
	 * from login or from account binding.
	 */
	String WX_LOGIN_STATE = "wechat_android_marrym_login";
	String WX_BIND_STATE = "wechat_android_marrym_bind";

	String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	String ACTION_OPEN_VIP_SUCCESS = "com.android.marrym.ACTION_OPEN_VIP_SUCCESS";

	/**
	 * Preference file name and the key for the token value, kept together so readers and writers
	 * use the same pair.
	 */
	String COMMON_SHARED_FILE_NAME = "common_shared";
	String SHARED_KEY_TOKEN_NAME = "uToken";

	//类型如下：
	//set：设置恋爱心跳
	//cancel：取消恋爱心跳
	//myheart：我的恋爱心跳列表
	//heartme：对我心动列表
	String SET_HEARTBEAT_TYPE="set";
	String CANCEL_HEARTBEAT_TYPE="cancel";
	String MY_HEARTBEAT_TYPE="myheart";
	String TO_ME_HEARTBEAT_TYPE="heartme";


	/**
	 * 权限功能和权限号
	 */
	public static class UserPermission{

		/**
		 * 首页的过滤
		 */
		public static final String HOME_FILTER_PERMISSION = "F00004";

		/**
		 * 首页的消息
		 */
		public static final String HOME_MESSAGE_PERMISSION = "F00005";


		public static final String CHAOICENESS_MESSAGE_PERMISSION = "F00006";


		/**
		 * 用户消息的查看权限
		 */
		public static final String USER_MESSAGE_PERMISSION = "F00007";


		/**
		 * 查看所有的消息
		 */
		public static final String ALL_MESSAGE_PERMISSION = "F00008";

		/**
		 * 对我心动
		 */
		public static final String TO_ME_HEARTBEAT_PERMISSION = "F00009";

		/**
		 * 最近访客
		 */
		public static final String RECENT_VISIT_PERMISSION = "F00010";

		/**
		 * VIP权限
		 */
		public static final String USE_VIP_PERMISSION = "F00011";

		/**
		 * 接收消息权限
		 */
		public static final String RECEIVE_MESSAGE_PERMISSION = "F00012";

		/**
		 * 赞新鲜事的权限
		 */
		public static final String LIKE_NOVELTY_PERMISSION = "F00015";

		/**
		 * 评论新鲜事的权限.
		 */

		public static final String COMMENT_NOVELTY_PERMISSION = "F00016";

	}


	/**
	 * 微博配置参数设置
	 */
	public static class WeiBoConfig {

		public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

		/**
		 * Comma-separated OAuth scope list; the two literals are joined at compile time into one
		 * constant string.
		 */
		public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

	}

}
