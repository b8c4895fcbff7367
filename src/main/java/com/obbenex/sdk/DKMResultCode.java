/*
 * An empty or null server text falls back to a fixed failure text with the code in brackets; for
 * example, code 500 gives that text ending in "(500)".
 */
package com.obbenex.sdk;

/**
 * The user's message for a server result code: the server's own text when it sent one.
 */
public class DKMResultCode {
	public static String getMsgByResultCode(int code, String msg) {
		if (msg == null || msg.length() == 0) {
			return "请求失败(" + code + ")";
		}
		return msg;
	}
}
