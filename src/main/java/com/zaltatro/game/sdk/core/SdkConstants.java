/*
 * Holds the SDK's storage paths under a gamesdk folder on external storage. They are null until
 * init runs, and init also points SdkPaths.IMAGE_CACHE_DIR at the image directory.
 */
package com.zaltatro.game.sdk.core;

import android.os.Environment;

/**
 * SD卡上的存储路径，由init()计算。Directory paths end with "/".
 */
public class SdkConstants {

	public static String USER_DATA_DIR;
	/** 最近登录用户的记录（gameType 0） */
	public static String USER_PATH_FILE_MAIN;
	/** 最近登录用户的记录（其他gameType） */
	public static String USER_PATH_FILE_ALT;
	public static String PAY_MODE_CONFIG_PATH;
	public static String SECURITY_SETTING_PATH;
	public static String IMAGE_DIR;
	public static String CROP_HEAD_PATH;

	public static void init() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamesdk/";
		USER_DATA_DIR = root + "users/";
		USER_PATH_FILE_MAIN = root + "lastuser.dat";
		USER_PATH_FILE_ALT = root + "lastuser_alt.dat";
		PAY_MODE_CONFIG_PATH = root + "paymode.cfg";
		SECURITY_SETTING_PATH = root + "security.cfg";
		IMAGE_DIR = root + "images/";
		// Built from IMAGE_DIR, so IMAGE_DIR must be set first; with external storage at /sdcard
		// this gives /sdcard/gamesdk/images/crop_head.jpg.
		CROP_HEAD_PATH = IMAGE_DIR + "crop_head.jpg";
		SdkPaths.IMAGE_CACHE_DIR = IMAGE_DIR;
	}
}
