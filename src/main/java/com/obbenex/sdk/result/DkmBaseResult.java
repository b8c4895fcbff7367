/*
 * Has only getters, so a result cannot change after it is built.
 */
package com.obbenex.sdk.result;

/**
 * Result of an SDK call: code 0 is success, -1 failure, with a message for the user.
 */
public class DkmBaseResult {
	private int code;
	private String msg;

	public DkmBaseResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
