/*
 * Contract that KGHttpClient reads to build one request: method, URL, query or body, and headers.
 */
package com.zaltatro.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * 描述一次HTTP请求
 */
public interface RequestPackage {

	/** 1 = GET getUrl()+getGetRequestParams(); 2 = POST getPostRequestEntity() to getUrl() */
	int getRequestType();

	String getUrl();

	/**
	 * Added word for word after getUrl for GET requests. null adds nothing.
	 */
	String getGetRequestParams();

	/**
	 * Read only for type 2. null sends an empty POST body.
	 */
	HttpEntity getPostRequestEntity();

	/** null when no extra headers are sent */
	Hashtable<String, String> getRequestHeaders();

	/** null means the client's defaults */
	Hashtable<String, Object> getSettings();
}
