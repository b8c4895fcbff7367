/*
 * Holds the image cache directory, which stays null until SdkConstants.init sets it.
 */
package com.zaltatro.game.sdk.core;

/**
 * 图片缓存目录，由SdkConstants.init()设定
 */
public class SdkPaths {

	public static String IMAGE_CACHE_DIR;
}
