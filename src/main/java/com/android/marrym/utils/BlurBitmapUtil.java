/*
 * Copies the pixels out, runs a horizontal and then a vertical box pass three times, and returns a
 * new ARGB_8888 bitmap, leaving the input unchanged.
 */
package com.android.marrym.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture with a box blur of the given radius, run three times.
 */
public class BlurBitmapUtil {

	public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
		// The radius is truncated and raised to at least 1, so 0.5 becomes 1.
		int w = image.getWidth(), h = image.getHeight(), r = Math.max(1, (int) blurRadius);
		int[] pixels = new int[w * h], tmp = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			box(pixels, tmp, w, h, r, true);
			// Each pass writes into the other array, so after the vertical pass pixels holds the
			// result again.
			box(tmp, pixels, w, h, r, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	private static void box(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// Near the edges the window is cut off and n shrinks: with r 2, index 0 averages 3
				// values, while index 5 of 10 averages 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
				}
				// Each channel is averaged separately with integer division and then packed back
				// into ARGB.
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
