/*
 * Each load call starts its own thread, which tries the in-memory cache and then readOrDownload.
 * The thread posts the outcome through a Handler on the context's main looper. The two maps are
 * shared by those threads and clearCache, and every access to them holds the cache map's lock.
 */
package com.zaltatro.game.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Loads images in the background: from memory, else from the saved file, else from the url
 * (then saved). The listener hears on the UI thread, with null when nothing loaded.
 */
public class ImageLoader {

	public interface ImageLoadListener {
		void onImageLoaded(Bitmap bitmap, String key);
	}

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Maps each key to the file its bitmap was saved under, so clearCache knows which files to
	 * delete.
	 */
	private final HashMap<String, String> savedPaths = new HashMap<String, String>();

	public void load(Context context, final String url, final String key, final String savePath,
			final ImageLoadListener listener) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap;
				synchronized (cache) {
					bitmap = cache.get(key);
				}
				if (bitmap == null) {
					// Concurrent loads of a key not yet cached each run readOrDownload, and the
					// later put replaces the earlier bitmap.
					bitmap = readOrDownload(url, savePath);
					if (bitmap != null) {
						synchronized (cache) {
							cache.put(key, bitmap);
							// The path is recorded only when a bitmap was decoded, so a failed
							// load leaves nothing for clearCache to delete.
							savedPaths.put(key, savePath);
						}
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoaded(result, key);
					}
				});
			}
		}.start();
	}

	/** Forgets the loaded images and deletes their saved files, so the next load fetches anew. */
	public void clearCache() {
		synchronized (cache) {
			for (String path : savedPaths.values()) {
				new File(path).delete();
			}
			savedPaths.clear();
			cache.clear();
		}
	}

	private static Bitmap readOrDownload(String url, String savePath) {
		File file = new File(savePath);
		// A url that names an existing local file is decoded directly, and nothing is written to
		// savePath.
		if (!TextUtils.isEmpty(url) && new File(url).isFile()) {
			// a local file, e.g. the cropped avatar just uploaded
			return BitmapFactory.decodeFile(url);
		}
		// An existing saved file is decoded as it is and no request is made, so a changed remote
		// image is only seen after clearCache.
		if (!file.exists() && !TextUtils.isEmpty(url)) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Any status other than 200 writes nothing, so the check at the end returns null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					File parent = file.getParentFile();
					if (parent != null)
						parent.mkdirs();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				}
			} catch (Exception e) {
				// A failure mid-copy deletes the partial file, so a later load downloads again
				// instead of decoding a truncated image.
				file.delete();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		return file.exists() ? BitmapFactory.decodeFile(savePath) : null;
	}
}
