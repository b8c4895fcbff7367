/*
 * Ordered key-value store that AsyncHttpClient.get turns into a query string. A repeated key
 * replaces the earlier value but keeps its first position.
 */
package com.obbenex.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET request, kept in the order they were put.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/** The parameters as a URL-encoded query string. */
	String getParamString() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// A null value is sent empty; for example, a null deviceNo gives "deviceNo=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
