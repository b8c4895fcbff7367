/*
 * Null-tolerant wrapper around URLEncoder.
 */
package com.zaltatro.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtil {

	/**
	 * URL-encodes s in the given charset. null gives "", and an unknown charset leaves s as it is.
	 */
	public static String encode(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			// Uses form encoding, so "a b" becomes "a+b" in UTF-8.
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
