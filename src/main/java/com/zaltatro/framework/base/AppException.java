/*
 * Checked exception that records how a request failed in its type field.
 */
package com.zaltatro.framework.base;

/**
 * 网络或HTTP请求失败，由KGHttpClient.request抛出
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 请求无法发出或连接失败 */
	public static final int TYPE_NETWORK = 1;
	/** 服务器返回非200状态码 */
	public static final int TYPE_HTTP = 2;

	/**
	 * Holds TYPE_NETWORK or TYPE_HTTP. A TYPE_HTTP failure has no cause.
	 */
	private int type;

	public AppException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
