/*
 * Wraps java.io file operations for the SDK's storage paths, turning IOException into a false or
 * null return. Writes go through write, which first creates any missing parent directories. Every
 * stream is closed in a finally block through close, which swallows errors from closing.
 */
package com.zaltatro.game.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.os.Environment;
import android.text.TextUtils;

/**
 * Files of the SDK on external storage (the paths of SdkConstants).
 */
public class FileStorage {

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** Type 1 creates an empty file, any other type a directory; missing parents are made. */
	public static boolean createFile(String path, int type) {
		try {
			File file = new File(path);
			// Any type other than 1 calls mkdirs, which returns false when the directory already
			// exists.
			if (type != 1)
				return file.mkdirs();
			File parent = file.getParentFile();
			if (parent != null)
				parent.mkdirs();
			// createNewFile returns false when the file already exists, so a second call with type
			// 1 reports false and leaves the content as it is.
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** The whole file, null when it cannot be read. */
	public static byte[] readFile(String path) {
		FileInputStream in = null;
		try {
			File file = new File(path);
			// The array is sized once, before the file is opened. A missing file has length 0, the
			// open below then throws, and the method returns null.
			byte[] data = new byte[(int) file.length()];
			in = new FileInputStream(file);
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop repeats until the array is full.
			// If the file ends early, the rest of the array stays zero.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Replaces the file's content. */
	public static boolean writeFile(String path, byte[] data) {
		return write(path, data, false);
	}

	public static boolean writeText(String path, String text, boolean append) {
		// getBytes without a charset uses the platform's default encoding.
		return write(path, text.getBytes(), append);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** The plain files in dir; empty when it has none. */
	public static List<File> listFiles(String dir) {
		List<File> files = new ArrayList<File>();
		File[] all = new File(dir).listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.isFile())
					files.add(f);
			}
		}
		return files;
	}

	private static boolean write(String path, byte[] data, boolean append) {
		FileOutputStream out = null;
		try {
			File parent = new File(path).getParentFile();
			if (parent != null)
				parent.mkdirs();
			out = new FileOutputStream(path, append);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
