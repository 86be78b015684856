/*
 * Queries MediaStore for picture paths and keeps the latest result in one list, which updateView
 * refills in place, so a list taken from getList stays current. PhotoAlbumActivity shares the
 * static query.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's pictures, newest first: all of them, or those of one folder.
 */
public class SelectPictuerController {
	public static final int ONE_FOLDER = 100;
	public static final int ALL = 200;
	private final Context context;
	private final List<String> list = new ArrayList<>();

	public SelectPictuerController(Context context, boolean withCamera) {
		this.context = context;
	}

	public List<String> getList() {
		return list;
	}

	/** Fills the list in place with the pictures of folderPath (code 100) or all pictures (200). */
	public void updateView(int code, String folderPath) {
		list.clear();
		// Any code other than ONE_FOLDER ignores folderPath and lists every picture.
		list.addAll(query(context, code == ONE_FOLDER ? folderPath : null));
	}

	/** Paths of the device's pictures, newest first, only those in folder when it is given. */
	public static List<String> query(Context context, String folder) {
		List<String> out = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor gives an empty list.
		if (cursor == null) {
			return out;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// The folder must equal the picture's parent exactly, so pictures in its
				// subfolders are left out. Rows without a path are skipped.
				if (path != null && (folder == null || folder.equals(new File(path).getParent()))) {
					out.add(path);
				}
			}
		} finally {
			// Closing in finally releases the cursor even if a read throws.
			cursor.close();
		}
		return out;
	}
}
