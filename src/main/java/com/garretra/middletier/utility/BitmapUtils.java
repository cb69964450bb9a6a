/*
 * Static bitmap helpers for measuring text, rotating and scaling, and decoding image files at
 * reduced size. createThumbnail, decodeScaledBitmap and decodeToFitScreen all go through
 * decodeSampled. It first reads only the image bounds, then decodes with a power-of-two sample
 * size, so large photos are never decoded at full resolution before being shrunk. rotateAndScale
 * and decodeScaledBitmap can return their input bitmap itself when nothing needs to change.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.TypedValue;

import com.garretra.middletier.util.IntPair;

public class BitmapUtils {

	/** Width (advance) and height (bounds) of the text drawn with paint; "" has height 0. */
	public static IntPair measureText(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The width is the rounded advance, where the next character would start, not the ink
		// width. The height is the ink bounds' height, so "ag" measures taller than "ac".
		return new IntPair(Math.round(paint.measureText(text)), bounds.height());
	}

	/** The bitmap turned clockwise by degrees; with recycle the source is recycled when a new one is made. */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean recycle) {
		return rotateAndScale(bitmap, degrees, 1f, recycle);
	}

	/** The bitmap turned clockwise by degrees and scaled by scale. */
	public static Bitmap rotateAndScale(Bitmap bitmap, float degrees, float scale, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Scaling is applied after rotating, and both factors are equal. For example, a 100x50
		// bitmap at 90 degrees and scale 2 becomes 50x100 and then 100x200.
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, so recycling is skipped
		// then to keep the returned bitmap usable.
		if (recycle && result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/** A square thumbnail of size x size from the middle of the image file, or null. */
	public static Bitmap createThumbnail(String path, int size) {
		Bitmap bitmap = decodeSampled(path, size);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the centre crop is made, so only the
		// thumbnail remains.
		return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** The image file decoded to fit within size x size, keeping its proportions, or null. */
	public static Bitmap decodeScaledBitmap(String path, int size) {
		Bitmap bitmap = decodeSampled(path, size);
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit. For example, a sampled 1600x1200 with size 1000
		// gives scale 0.625 and a 1000x750 result.
		float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		// An image already within size is returned as decoded; it is never enlarged.
		if (scale >= 1f) {
			return bitmap;
		}
		// Math.max(1, ...) keeps a very thin image at least one pixel wide or tall after rounding.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** The image file decoded to fit the screen's longer side, keeping its proportions, or null. */
	public static Bitmap decodeToFitScreen(String path, Context context) {
		// Using the longer screen side lets the image fit in either orientation without decoding
		// it again.
		return decodeScaledBitmap(path, Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels));
	}

	/** Decodes with the largest power-of-two sample size that keeps both sides at least size. */
	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read here, so the loop can pick a sample size without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while the halved image would still have both sides at least size. For example,
		// 4000x3000 with size 500 goes to 2 (2000x1500), then 4 (1000x750); 8 would give a height
		// of 375 < 500, so it stays at 4.
		while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so the second decode returns real
		// pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static float dpToPx(int dp, Context context) {
		// For example, 16 dp on a density-2 screen gives 32.0 px; the float is not rounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
