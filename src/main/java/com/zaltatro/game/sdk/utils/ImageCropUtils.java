/*
 * Asks a crop activity to crop an image and write the result to a fixed file, rather than return
 * it in the result intent.
 */
package com.zaltatro.game.sdk.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.game.sdk.core.SdkConstants;

/**
 * Starts the system crop screen for the avatar.
 */
public class ImageCropUtils {

	/** Crops the image at uri to a square into SdkConstants.CROP_HEAD_PATH; the result comes back under request code 3. */
	public static void cropImage(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with outputX and outputY of 200 asks for a 200 by 200 pixel square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false the bitmap is not packed into the result, so the caller reads
		// CROP_HEAD_PATH when request code 3 returns.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdkConstants.CROP_HEAD_PATH)));
		activity.startActivityForResult(intent, 3);
	}
}
