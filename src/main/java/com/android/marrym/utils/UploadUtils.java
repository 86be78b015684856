/*
 * Uploads images to a server as multipart HTTP POST requests using Apache HttpClient. Three upload
 * methods first pass each source through clipBitmap, which re-encodes it as a timestamped JPEG
 * under the shared temp folder. They send that copy with any extra string fields, then delete the
 * copy whether or not the request worked. uploadFileNotCompress sends the original files as they
 * are. Most failures are swallowed and turn into a null return, including missing or undecodable
 * images, I/O or protocol errors and non-200 replies.
 */
package com.android.marrym.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 图片文件的上传工具类
 */
public class UploadUtils {

	/**
	 * Uploads one compressed image under the caller's part name and returns data.file_url from the
	 * JSON reply, or null when the reply is not 200, success is not "true", or data is absent.
	 */
	public static String uploadFile(String actionUrl, String fileKey, String fileUrl, Map<String, String> mParams) {

		String clipImage = null;
		try {
			// 对上传文件进行压缩操作
			clipImage = clipBitmap(fileUrl);
		} catch (IOException e) {
		}

		// clipBitmap yields null for a missing or undecodable source, and an IOException leaves
		// clipImage null, so the request is skipped in every such case.
		if (TextUtils.isEmpty(clipImage)) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(actionUrl);
		FileBody bin = new FileBody(new File(clipImage));
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart(fileKey, bin);
		if (mParams != null) {
			for (Entry<String, String> entry : mParams.entrySet()) {
				try {
					// A field whose value cannot be encoded is dropped silently and the upload
					// goes ahead without it.
					reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		post.setEntity(reqEntity);
		HttpResponse response = null;
		try {
			response = httpclient.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// A null response means execute threw, so both transport errors and non-200 statuses fall
		// through to cleanup and a null return.
		if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity resEntity = response.getEntity();
			if (reqEntity != null) {
				try {
					String result = EntityUtils.toString(resEntity);
					JSONObject jsonObj = new JSONObject(result);
					// Boolean.valueOf is true only for the text "true" in any case, so a missing
					// success key or any other value counts as failure.
					Boolean success = Boolean.valueOf(jsonObj.optString("success"));
					if (success) {
						JSONObject dataObj = jsonObj.optJSONObject("data");
						if (dataObj != null) {
							return dataObj.optString("file_url");
						}
					}
				} catch (ParseException e) {
				} catch (IOException e) {
				} catch (JSONException e) {
				} finally {
					// This finally block deletes the temp copy even on the early return of
					// file_url, so the server must read it during the request.
					File file = new File(clipImage);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		// This second delete covers the paths that never entered the try above; on those paths the
		// file is usually already gone, which is why exists() is checked.
		File file = new File(clipImage);
		if (file.exists()) {
			file.delete();
		}
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * Writes a JPEG copy of the image to the temp folder and returns its path, or null when the
	 * source does not exist or is not an image.
	 */
	private static String clipBitmap(String imageFileName) throws IOException {

		// 参数检查
		File file = new File(imageFileName);
		// A missing source gives null rather than an exception, and callers treat this the same as
		// a decode failure.
		if (!file.exists()) {
			return null;
		}

		// 获取图片文件大小
		long len = file.length() / 1024 / 1024;
		// The size is in whole megabytes by integer division, so 900 KB gives 0 and 1.5 MB gives
		// 1. The temp name uses the current millisecond, so two calls in the same millisecond
		// would share one path.
		String clipImage = ConstDefine.SHARE_IMAGE_TEMP_PATH + System.currentTimeMillis() + ".jpg";

		// 创建存放图片文件夹
		file = new File(ConstDefine.SHARE_IMAGE_TEMP_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		// The stream is opened before decoding, so the target file exists even when decoding
		// fails.
		FileOutputStream fileOutputStream = new FileOutputStream(clipImage);

		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imageFileName);

			if (bitmap == null) {
				clipImage = null;
			} else if (len < 1) {
				// Files under 1 MB are re-encoded at JPEG quality 100, and larger ones at quality
				// 80.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						fileOutputStream);
			}

		} catch (OutOfMemoryError e) {
			// A bitmap too large to decode returns null instead of crashing the caller.
			clipImage = null;
		} finally {
			// If close throws, the IOException reaches the caller, which leaves its result null.
			fileOutputStream.close();
		}

		return clipImage;
	}

	/**
	 * Compresses every image, posts them as parts file0, file1 and so on, and returns the raw
	 * reply body. If every image is skipped, the request still goes out with only the string
	 * fields.
	 */
	public static String uploadFile(String actionUrl, List<String> fileUrl, Map<String, String> mParams) {


		List<String> clipImages = new ArrayList<String>();

		for (int i = 0; i < fileUrl.size(); i++) {
			try {
				// 对上传文件进行压缩操作
				String clipImage = clipBitmap(fileUrl.get(i));
				if (clipImage != null) {
					clipImages.add(clipImage);
				}
			} catch (IOException e) {
			}
		}


		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(actionUrl);

		MultipartEntity reqEntity = new MultipartEntity();
		// Part names follow positions in clipImages, so a source that is missing or whose
		// compression fails is left out and later parts shift down (file0, file1, ...).
		for (int i = 0; i < clipImages.size(); i++) {
			FileBody bin = new FileBody(new File(clipImages.get(i)));
			reqEntity.addPart("file" + i, bin);
		}

		if (mParams != null) {
			for (Entry<String, String> entry : mParams.entrySet()) {
				try {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue()));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		post.setEntity(reqEntity);
		HttpResponse response = null;
		try {
			response = httpclient.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity resEntity = response.getEntity();
			if (reqEntity != null) {
				try {
					String result = EntityUtils.toString(resEntity);
					// The finally below deletes every temp copy before this value reaches the
					// caller.
					return result;
				} catch (ParseException e) {
				} catch (IOException e) {
				} finally {
					if (clipImages != null && clipImages.size() > 0) {
						for (int i = 0; i < clipImages.size(); i++) {
							File file = new File(clipImages.get(i));
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
			}
		}
		if (clipImages != null && clipImages.size() > 0) {
			for (int i = 0; i < clipImages.size(); i++) {
				File file = new File(clipImages.get(i));
				if (file.exists()) {
					file.delete();
				}
			}
		}
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * Works like the list version but sends a single compressed image under the fixed part name
	 * "file" and returns the raw reply body.
	 */
	public static String uploadOneFile(String actionUrl, String fileUrl, Map<String, String> mParams) {

		String clipImage = null;
		try {
			// 对上传文件进行压缩操作
			clipImage = clipBitmap(fileUrl);
		} catch (IOException e) {
		}

		if (clipImage == null) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(actionUrl);

		MultipartEntity reqEntity = new MultipartEntity();
		FileBody bin = new FileBody(new File(clipImage));
		reqEntity.addPart("file", bin);

		if (mParams != null) {
			for (Entry<String, String> entry : mParams.entrySet()) {
				try {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue()));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		post.setEntity(reqEntity);
		HttpResponse response = null;
		try {
			response = httpclient.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity resEntity = response.getEntity();
			if (reqEntity != null) {
				try {
					String result = EntityUtils.toString(resEntity);
					return result;
				} catch (ParseException e) {
				} catch (IOException e) {
				} finally {
					File file = new File(clipImage);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		File file = new File(clipImage);
		if (file.exists()) {
			file.delete();
		}
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * Sends the original files without compressing them or writing temp copies, so nothing is
	 * deleted afterwards.
	 */
	public static String uploadFileNotCompress(String actionUrl, List<String> fileUrl, Map<String, String> mParams) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(actionUrl);
		MultipartEntity reqEntity = new MultipartEntity();
		for (int i = 0; i < fileUrl.size(); i++) {
			FileBody bin = new FileBody(new File(fileUrl.get(i)));
			// Numbering starts at 1 here (file1, file2 and so on), unlike the file0 numbering of
			// the compressed list upload. A missing file makes execute fail, which ends in null.
			reqEntity.addPart("file" + (i + 1), bin);
		}
		if (mParams != null && mParams.size() > 0) {

			for (Entry<String, String> entry : mParams.entrySet()) {
				try {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue()));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		post.setEntity(reqEntity);
		HttpResponse response = null;
		try {
			response = httpclient.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity resEntity = response.getEntity();
			if (reqEntity != null) {
				try {
					String result = EntityUtils.toString(resEntity);
					return result;
				} catch (ParseException e) {
				} catch (IOException e) {
				}
			}
		}

		// The connection manager is shut down only on paths that reach this line.
		httpclient.getConnectionManager().shutdown();
		return null;
	}
}
