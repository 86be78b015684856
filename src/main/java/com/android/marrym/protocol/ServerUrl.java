/*
 * Holds the server endpoint addresses as string constants. Almost every endpoint is the versioned
 * base address plus a path, and the agreement page is the one full address. Because each value is
 * static final and joins constants only, Java treats it as a compile-time constant and copies it
 * into every class that uses it. A change here therefore takes effect only after those classes are
 * recompiled too.
 */
package com.android.marrym.protocol;

public class ServerUrl {

	private static final String BASE_URL = "https://api.service.example/api/v1/";

	/**
	 * The base that every endpoint below is built on. It ends in a slash, so the appended paths
	 * start without one.
	 */
	private static final String NEW_BASE_URL = "https://api.service.example/api/v2/";

	// 注册接口
	public static final String REGISTER_URL = NEW_BASE_URL + "user/register";

	// 检查更新
	public static final String CHECK_UPDATE_URL = NEW_BASE_URL + "version/latest";

	// 验证码接口
	public static final String SMS_CODE_URL = NEW_BASE_URL + "sms/sendsms";

	// 验证码提交接口
	public static final String VERIFY_CODE_URL = NEW_BASE_URL + "sms/checksms";

	// 号码登录接口
	public static final String LOGIN_URL = NEW_BASE_URL + "user/login";

	/**
	 * Holds exactly the same string as LOGIN_URL, so both names reach the same user/login
	 * endpoint.
	 */
	public static final String NEW_LOGIN_URL = NEW_BASE_URL + "user/login";
	// 第三方登录接口
	public static final String OTHER_LOGIN_URL = NEW_BASE_URL + "oauth/login";
	// 重置密码接口
	public static final String RESET_PASSWORD_URL = NEW_BASE_URL + "user/reset";

	// 登出接口
	public static final String LOGOUT_URL = NEW_BASE_URL + "user/logout";

	// 我的资料接口
	public static final String USER_DETAIL_URL = NEW_BASE_URL + "user/checkinfo";

	// 获取用户详情
	public static final String USER_DETAIL_ID_URL = NEW_BASE_URL + "user/user_detail";

	// 修改绑定极光id
	public static final String BIND_JPUSH_ID_URL = NEW_BASE_URL + "user/jpbind";

	// user/plus接口
	public static final String USER_PLUS = NEW_BASE_URL + "user/plus";

	// 获取全局功能开启状态
	public static final String ALL_PERMISSION_URL = NEW_BASE_URL + "permission/overall";

	// 单个权限的检测
	public static final String PERMISSION_EACH_OTHER = NEW_BASE_URL + "permission/each_other";

	//用户功能会员特权列表获取
	public static final String VIP_FUNCTION = NEW_BASE_URL + "user/vip_function";

	// 图片上传的接口
	public static final String IMAGE_UPLOAD_URL = NEW_BASE_URL + "file/upload";

	// 行业图标列表接口
	public static final String INDUSTRY_URL = NEW_BASE_URL + "post/lists";

	// 修改用户信息接口
	public static final String MODIFY_USER_INFO_URL = NEW_BASE_URL + "modify/info";

	// 修改用户验证接口
	public static final String MODIFY_AUTH_URL = NEW_BASE_URL + "modify/auth";

	// 上传身份校验认证接口
	public static final String IDENTITY_AUTH_URL = NEW_BASE_URL + "idcardcheck/upload";

	// 设置性别 接口
	public static final String SET_SEX_URL = NEW_BASE_URL + "user/set_sex";

	// 设置心动人选接口
	public static final String SET_HEARTBEAT_URL = NEW_BASE_URL + "user/follow";
	
	// 取消心动人选黑名单
	public static final String CANCEL_BLACKLIST_URL = NEW_BASE_URL + "user/white";
	
	// 心动人选列表
	public static final String HEARTBEAT_LIST_URL = NEW_BASE_URL + "heart/info";

	// 首页人选列表
	public static final String HOME_LIST_URL = NEW_BASE_URL + "search/info";

	// 访问者列表
	public static final String VISIT_RECORD_LIST_URL = NEW_BASE_URL + "visit/info";

	// 获取获取访问记录上传接口
	public static final String SETUP_VISIT_RECORD_LIST = NEW_BASE_URL + "visit/set_visit";

	// 消息列表
	public static final String MESSAGE_USER_LIST_URL = NEW_BASE_URL + "user/get_basic_info";

	// 举报接口
	public static final String REPORT_USER_URL = NEW_BASE_URL + "feedback/report";

	// 反馈接口
	public static final String FEEDBACK_SUBMIT = NEW_BASE_URL + "feedback/submit";

	// 隐身
	public static final String HIDE_INFO = NEW_BASE_URL + "user/hide_info";

	// 发布动态
	public static final String PUBLISH_MOMENTS = NEW_BASE_URL + "moments/publish_moments";
	// 头像上传
	public static final String AVATAR_UPLOAD = NEW_BASE_URL + "avatar/upload";
	// 动态列表获取
	public static final String MOMENT_LIST = NEW_BASE_URL + "moments/info";

	// 某人动态列表获取
	public static final String MOMENT_SOMEONE_LIST = NEW_BASE_URL + "moments/someone_info";

	// 时刻参与点赞
	public static final String THUMBS_UP = NEW_BASE_URL + "moments/thumbs_up";

	// 删除动态
	public static final String DELETE_MOMENT = NEW_BASE_URL + "moments/del";

	// 屏蔽某个人的动态
	public static final String BLACKLIST_USER_URL = NEW_BASE_URL + "user/black";

	// 黑名单列表
	public static final String BLACK_LIST = NEW_BASE_URL + "user/blacklist";

	// 屏蔽某个人的动态
	public static final String SHIELD_USER_URL = NEW_BASE_URL + "user/shield";

	// 软件服务协议
	public static final String SOFT_SERVICE_AGREEMENT_URL = "http://web.service.example/public/page/agreement.html";

	// 话题

	public static final String GET_THE_TOPIC = NEW_BASE_URL + "moments/getTopics";

	/**
	 * Built on the same moments/ prefix as GET_THE_TOPIC, with a different final path segment, so
	 * the two constants name separate endpoints.
	 */
	public static final String GET_THE_TOPIC_LIST = NEW_BASE_URL + "moments/getTopicInfo";

	// 取消时刻/删除评论
	public static final String DELETE_COMMENTS = NEW_BASE_URL + "moments/del_comment";

	// 发布评论
	public static final String PUBLISH_COMMENTS = NEW_BASE_URL + "moments/publish_comments";

	/**
	 * Resolves to the base plus payment/pluspay. Like every constant here it carries no query
	 * string, so request data goes in the POST body.
	 */
	public static final String PAYMENT_PLUSPAY = NEW_BASE_URL + "payment/pluspay";

	/**
	 * Resolves to the base plus specialarea/areas.
	 */
	public static final String PREFECTURE_INFO_URL = NEW_BASE_URL + "specialarea/areas";

	/**
	 * Resolves to the base plus file/wallpaper. It shares the file/ prefix with IMAGE_UPLOAD_URL
	 * but names its own endpoint.
	 */
	public static final String FILE_WALLPAPER = NEW_BASE_URL + "file/wallpaper";

	/**
	 * Resolves to the base plus moments/moments_report. This is separate from REPORT_USER_URL,
	 * which uses the feedback/ prefix.
	 */
	public static final String MOMENTS_REPORT = NEW_BASE_URL + "moments/moments_report";

	/**
	 * Resolves to the base plus moments/upload, which is distinct from both file/upload and
	 * picture/upload.
	 */
	public static final String MOMENTS_UPLOAD = NEW_BASE_URL + "moments/upload";

	/**
	 * Resolves to the base plus moments/moments_hide.
	 */
	public static final String MOMENTS_HIDE = NEW_BASE_URL + "moments/moments_hide";

	/**
	 * Resolves to the base plus user/check_invite_code.
	 */
	public static final String INVITATION_CODE = NEW_BASE_URL + "user/check_invite_code";

	/**
	 * Resolves to the base plus moments/moments_detail.
	 */
	public static final String MOMENTS_DETAIL = NEW_BASE_URL + "moments/moments_detail";

	// 用户心动列表和谁关注了我列表
	public static final String FOLLOW_ME_AND_MY_FOLLOW = NEW_BASE_URL + "heart/info";

	// 信息通知列表
	public static final String GET_MESSAGE_LIST = NEW_BASE_URL + "msglist/info";

	// 清除信息通知的未读标记
	public static final String CHANGE_NO_LOADING = NEW_BASE_URL + "msglist/change_status";

	// 获取信息通知未读列表
	public static final String GET_NO_LOADING = NEW_BASE_URL + "msglist/getUnreadMsg";

	// 官方活动帖子数据接口
	public static final String ACTIVITY_INFO_URL = NEW_BASE_URL + "activity/backinfo";

	// 照片表相关的
	public static final String PICTURE_UPLOAD=NEW_BASE_URL+"picture/upload";

	/**
	 * Resolves to the base plus picture/set_avatar. It shares the picture/ prefix with
	 * PICTURE_UPLOAD and PICTURE_DEL_PIC, which differ only in the last segment.
	 */
	public static final String PICTURE_SET_AVATAR=NEW_BASE_URL+"picture/set_avatar";

	/**
	 * Resolves to the base plus picture/del_pic.
	 */
	public static final String PICTURE_DEL_PIC=NEW_BASE_URL+"picture/del_pic";

}
