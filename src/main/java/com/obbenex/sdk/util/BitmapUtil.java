/*
 * Prepares a picture for upload. The picture is cropped to a centred square and scaled, halved
 * until its quality-80 JPEG fits in 100 KB, and the JPEG is then Base64-encoded.
 */
package com.obbenex.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks and encodes the feedback picture.
 */
public class BitmapUtil {
	private static final int MAX_BYTES = 100 * 1024;

	/** The centre square of the bitmap, scaled to edge x edge pixels. */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edge) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For example, 400x300 gives a side of 300 and a crop that starts at x 50, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, edge, edge, true);
	}

	/** Halves the bitmap until its JPEG is at most 100 KB. */
	public static Bitmap comp(Bitmap bitmap) {
		// Each pass re-encodes the JPEG. The loop stops at width 1 even if the picture is still
		// too large.
		while (jpeg(bitmap).length > MAX_BYTES && bitmap.getWidth() > 1) {
			// Width is above 1 here, so width / 2 is at least 1; height is clamped to 1 for the
			// same reason.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(1, bitmap.getHeight() / 2), true);
		}
		return bitmap;
	}

	public static String imgToBase64(Bitmap bitmap) {
		return Base64.encode(jpeg(bitmap));
	}

	private static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
