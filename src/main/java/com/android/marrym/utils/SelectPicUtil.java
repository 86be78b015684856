/*
 * Opens the system image picker with request code GET_BY_ALBUM, then turns the returned result
 * into a bitmap. The content Uri is resolved to a file path through the media DATA column, and
 * that file is decoded. The largest centred region with the requested aspect ratio is cut out and
 * scaled to the requested output size. Callers pass their own onActivityResult arguments through
 * unchanged, so results for other request codes give null.
 */
package com.android.marrym.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks a picture from the album and scales it to the size the caller asks for.
 */
public class SelectPicUtil {
	public static final int GET_BY_ALBUM = 801;

	/** A content:// picture becomes the file:// Uri of its file. */
	public static Uri dealUri(Activity activity, Uri uri) {
		// Null Uris and other schemes, such as file Uris, come back unchanged, because their path
		// can be used as it is.
		if (uri == null || !"content".equals(uri.getScheme())) {
			return uri;
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return uri;
		}
		try {
			// An empty cursor or a null path falls back to the Uri that was passed in. The cursor
			// is closed in every case.
			return cursor.moveToFirst() && cursor.getString(0) != null ? Uri.fromFile(new File(cursor.getString(0))) : uri;
		} finally {
			cursor.close();
		}
	}

	public static void getByAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, GET_BY_ALBUM);
	}

	/** The picked picture cut to aspectX:aspectY and scaled to outW x outH, or null when none was picked. */
	public static Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
			int outW, int outH, int aspectX, int aspectY) {
		if (requestCode != GET_BY_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = dealUri(activity, data.getData());
		Bitmap source = BitmapFactory.decodeFile(uri.getPath());
		if (source == null) {
			return null;
		}
		int w = source.getWidth(), h = source.getHeight();
		// For a 400x300 picture at 1:1, cw = min(400, 300) = 300 and ch = min(300, 400) = 300, so
		// a 300x300 square is cut starting at x = 50.
		int cw = Math.min(w, h * aspectX / aspectY), ch = Math.min(h, w * aspectY / aspectX);
		// Math.max(1, …) keeps each size positive when integer division gives 0 for an extreme
		// ratio.
		Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
		return Bitmap.createScaledBitmap(cropped, outW, outH, true);
	}
}
