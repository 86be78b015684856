/*
 * Stores and reads single values in the private preferences file share_data. The typed put or get
 * is chosen from the runtime class of the value or of the default.
 */
package com.android.marrym.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps simple values; each is read back with the type of the default it is asked with.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "share_data";

	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			// Any other type, such as Double or String, is saved as its toString text, so it can
			// only be read back as a String.
			editor.putString(key, value.toString());
		}
		// commit writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// A null or unrecognised default reads the key as a String. For this reason the default's
		// type must match the type the key was saved with.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
