/*
 * Builds the string-keyed parameter maps sent with the app's moment, comment, account and feedback
 * requests. Most methods start from one of two base builders: one holds only the login token, and
 * the other adds the paging keys num and page. Each method then adds its own keys. Every call
 * returns a new HashMap, so a caller can change entries without affecting another request. The
 * token is read from AccountUtils on each call, so a map built before the account changes keeps
 * the old token.
 */
package com.android.marrym.meet.commen;

import com.android.marrym.utils.AccountUtils;

import java.util.HashMap;

public class RequestParams {

	/**
	 * Page size sent as num. It is kept as a string because every value in these maps is a String.
	 */
	public static final String NUM = "10";
	public static final String PAGE = "1";//默认请求第几页

	/**
	 * List requests always ask for page 1 with 10 items, so a caller that wants a later page must
	 * overwrite the page entry on the returned map.
	 */
	public static HashMap<String, String> getListBaseParams() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("token", AccountUtils.getToken());
		hashMap.put("num", NUM);
		hashMap.put("page", PAGE);
		return hashMap;
	}

	public static HashMap<String, String> getBaseParams() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("token", AccountUtils.getToken());
		return hashMap;
	}

	/**
	 * 获取首页列表数据
	 *
	 * @param type 列表类型
	 * @return
	 */
	public static HashMap<String, String> getMomentListParams(String type) {
		// Starts from the paged base, so the request carries token, num=10 and page=1 alongside
		// type.
		HashMap<String, String> hashMap = getListBaseParams();
		hashMap.put("type", type);
		return hashMap;


	}




	/**
	 * 发表一条评论
	 *
	 * @param mid     被评论的动态ID
	 * @param content 评论内容
	 * @param cid     要回复的评论Id
	 * @return
	 */
	public static HashMap<String, String> getPublishComment(String mid, String content, String cid) {
		// Builds the map directly instead of through getBaseParams, but ends with the same token
		// key. cid is stored as given, including null, because HashMap accepts null values.
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("token", AccountUtils.getToken());
		hashMap.put("mid", mid);
		hashMap.put("cid", cid);
		hashMap.put("content", content);
		return hashMap;
	}

	/**
	 * 删除评论
	 */
	public static HashMap<String, String> getDelComment(String cid) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("token", AccountUtils.getToken());
		hashMap.put("cid", cid);
		return hashMap;
	}

	/**
	 * 删除动态
	 */
	public static HashMap<String, String> getDelMoment(String mid) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("token", AccountUtils.getToken());
		hashMap.put("mid", mid);
		return hashMap;
	}

	/**
	 * 某个用户的动态列表
	 */
	public static HashMap<String, String> getSomeOneMoments(String id) {
		// The user's id is added to the paged base, so this list also starts at page 1 of 10.
		HashMap<String, String> hashMap = getListBaseParams();
		hashMap.put("id", id);
		return hashMap;
	}

	/**
	 * 作用:点赞
	 * <p>
	 * 参数
	 * <p>
	 * mid 要点赞的动态id
	 *
	 * @param
	 * @return
	 */
	public static HashMap<String, String> getThumbsUp(String mid) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("mid", mid);
		return hs;
	}

	/**
	 * 发表动态
	 * content 动态内容
	 * type 可见范围，如 open 公开
	 * thumb_pics 上传文件返回的缩略图路径
	 * pics 上传文件返回的图片路径
	 * tid 话题ID
	 *
	 * @return
	 */
	public static HashMap<String, String> getPublishMoment(String type, String content, String thumb_pics, String pics, String t_id) {
		// All five values are stored as given. When the moment has no pictures, the caller passes
		// empty strings for thumb_pics and pics, and tid is null when no topic was passed in.
		HashMap<String, String> hs = getBaseParams();
		hs.put("content", content);
		hs.put("type", type);
		hs.put("thumb_pics", thumb_pics);
		hs.put("pics", pics);
		hs.put("tid", t_id);
		System.out.println(content + "==" + type + " ==  " + thumb_pics + " = " + pics + "== " + t_id + " =  = ");
		return hs;
	}

	public static HashMap<String, String> getMomentDetail(String mid) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("mid", mid);
		return hs;
	}

	public static HashMap<String, String> getPayMent(String Type, String Ptype) {
		// Starts from an empty raw map rather than a base builder, so the result holds only the
		// capitalised Type and Ptype keys.
		HashMap hs = new HashMap<>();
		hs.put("Type", Type);
		hs.put("Ptype", Ptype);
		return hs;
	}

	public static HashMap<String, String> getCancelAccount(String reason) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("reason", reason);
		return hs;
	}

	public static HashMap<String, String> getVipFunction(String type) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("type", type);
		return hs;
	}

	public static HashMap<String, String> getPermission(String pid) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("pid", pid);
		return hs;
	}

	/**
	 * 上传反馈文件，type 固定为 feedback
	 */
	public static HashMap<String, String> getUploadFeedBackFile() {
		// The type value is fixed here, so a feedback upload needs no argument.
		HashMap<String, String> hs = getBaseParams();
		hs.put("type", "feedback");
		return hs;
	}

	/**
	 * 提交投诉或者建议
	 */
	public static HashMap<String, String> getSubmitFeedBack(String content, String contact, String pics) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("content", content);
		hs.put("contact", contact);
		hs.put("pics", pics);
		return hs;
	}

	/**
	 * 删除相片
	 */
	public static HashMap<String, String> getDelMyPhoto(String id) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("id", id);
		return hs;
	}

	/**
	 * 设置背景
	 */
	public static HashMap<String, String> getSetMyBg(String id) {
		HashMap<String, String> hs = getBaseParams();
		hs.put("id", id);
		return hs;
	}
}
