/*
 * Gets the raw body from KGHttpClient, then fills a caller-supplied response object.
 */
package com.zaltatro.framework.http;

/**
 * 接收响应数据，并填充响应对象
 */
public interface ResponsePackage {

	void setContent(byte[] data);

	void getResponseData(Object obj);
}
