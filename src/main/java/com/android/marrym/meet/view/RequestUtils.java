/*
 * Runs an HTTP post or a file upload on a fresh thread per call and reports back through the
 * caller's Handler, so the result arrives on that Handler's thread. Every method follows one
 * pattern. A non-empty JSON reply becomes a Message whose what is successWhat, or DEFALT_SUCCESS
 * when successWhat is 0, with the JSON in obj. A null or empty reply yields FAIL with no obj.
 * Callers tell their requests apart by the successWhat they pass, such as COMMENT or THUMBS_UP.
 */
package com.android.marrym.meet.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.marrym.protocol.HttpClient;
import com.android.marrym.utils.UploadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 请求管理
 *         
 */
public class RequestUtils {

	/** 操作失败 */
	public static final int FAIL = 999;
	/** 操作默认成功 */
	public static final int DEFALT_SUCCESS = 998;
	/** 评论 */
	public static final int COMMENT = 1;
	/** 回复 */
	public static final int REPLAY = 2;
	/** 点赞 */
	public static final int THUMBS_UP = 3;



	/**
	 * Any IOException is printed and leaves json null, so the caller gets FAIL rather than an
	 * exception. A successWhat of 998 or 999 could not be told apart from the fixed codes.
	 */
	public static void post(final String url,
			final HashMap<String, String> params, final Handler handler,
			final int successWhat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = null;
				Message message = null;
				try {
					json = HttpClient.getInstance().post(url, params);
					Log.i("LogUtils", "url=======" + url.toString());
					Log.i("LogUtils", "json=======" + json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(json)) {
					message = handler.obtainMessage();
					// For example, successWhat 0 gives what 998, and successWhat 3 gives what 3.
					message.what = successWhat == 0 ? DEFALT_SUCCESS
							: successWhat;
					message.obj = json;
				} else {
					message = handler.obtainMessage();
					message.what = FAIL;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 上传多个文件
	 */
	public static void uploadFile(final String url, final List<String> list,
			final HashMap<String, String> params, final Handler handler,
			final int successWhat) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Upload errors reach the caller only as an empty or null reply from UploadUtils,
				// which becomes FAIL.
				Message ms = new Message();
				String json = UploadUtils.uploadFile(url, list, params);
				Log.i("LogUtils", "url=======" + url.toString());
				Log.i("LogUtils", "json=======" + json);
				if (!TextUtils.isEmpty(json)) {
					ms.what = successWhat == 0 ? DEFALT_SUCCESS : successWhat;
					ms.obj = json;
				} else {
					ms.what = FAIL;
				}
				handler.sendMessage(ms);
			}
		}).start();
	}

	/**
	 * 上传多个文件（不压缩文件）
	 */
	public static void uploadFileNotCompress(final String url,
			final List<String> list, final HashMap<String, String> params,
			final Handler handler, final int successWhat) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message ms = new Message();
				// Same reporting as uploadFile above; only the UploadUtils method called differs.
				String json = UploadUtils.uploadFileNotCompress(url, list,
						params);
				Log.i("LogUtils", "url=======" + url.toString());
				Log.i("LogUtils", "json=======" + json);
				if (!TextUtils.isEmpty(json)) {
					ms.what = successWhat == 0 ? DEFALT_SUCCESS : successWhat;
					ms.obj = json;
				} else {
					ms.what = FAIL;
				}
				handler.sendMessage(ms);
			}
		}).start();
	}

	/**
	 * 以外表形式上传文件
	 */
	public static void uploadFile(final String url, final String fileKeyName,
			final String filePath, final HashMap<String, String> params,
			final Handler handler, final int successWhat) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message ms = new Message();
				// Passes fileKeyName and filePath through to UploadUtils; the reply is reported as
				// in the other uploads.
				String json = UploadUtils.uploadFile(url, fileKeyName,
						filePath, params);
				Log.i("LogUtils", "url=======" + url.toString());
				Log.i("LogUtils", "json=======" + json);
				if (!TextUtils.isEmpty(json)) {
					ms.what = successWhat == 0 ? DEFALT_SUCCESS : successWhat;
					ms.obj = json;
				} else {
					ms.what = FAIL;
				}
				handler.sendMessage(ms);
			}
		}).start();
	}

	/**
	 * 以普通字段形式上传文件
	 */
	public static void uploadOneFile(final String url, final String filePath,
			final HashMap<String, String> params, final Handler handler,
			final int successWhat) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message ms = new Message();
				// Takes one path rather than a list; the result is reported the same way.
				String json = UploadUtils.uploadOneFile(url, filePath, params);
				Log.i("LogUtils", "url=======" + url.toString());
				Log.i("LogUtils", "json=======" + json);
				if (!TextUtils.isEmpty(json)) {
					ms.what = successWhat == 0 ? DEFALT_SUCCESS : successWhat;
					ms.obj = json;
				} else {
					ms.what = FAIL;
				}
				handler.sendMessage(ms);
			}
		}).start();
	}

}
