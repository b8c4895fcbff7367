/*
 * Forwards to UserDateCacheUtil.Md5, so all SDK hashing shares that one implementation.
 */
package com.obbenex.sdk.util;

/**
 * MD5 of a text as lower-case hex ("" for an empty text).
 */
public class MD5Util {
	public static String encode(String str) {
		return UserDateCacheUtil.Md5(str);
	}
}
