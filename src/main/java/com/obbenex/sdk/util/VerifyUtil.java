package com.obbenex.sdk.util;

import java.util.regex.Pattern;

/**
 * Input checks: a phone number is 11 digits starting with 1.
 */
public class VerifyUtil {
	/**
	 * Matches the whole string: "13800138000" passes and "+8613800138000" fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isPhone(String text) {
		return text != null && PHONE.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}
}
