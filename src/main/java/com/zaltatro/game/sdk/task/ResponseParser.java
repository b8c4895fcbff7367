/*
 * Base of the task parsers: setContent stores the raw reply bytes, and getResponseData then
 * decodes them as UTF-8 and passes the text to the subclass's parse, filling the caller's response
 * object. Null or empty content skips parse and leaves the object untouched.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

public abstract class ResponseParser<T extends GameHttpResponse> implements ResponsePackage {

	private byte[] data;

	@Override
	public void getResponseData(Object obj) {
		// Unchecked cast; passing an object of another type throws ClassCastException here.
		decode((T) obj);
	}

	@Override
	public void setContent(byte[] data) {
		this.data = data;

	}

	public void decode(T httpResponse) {
		if (data != null && data.length > 0) {
			String currentContent = "";
			try {
				currentContent = new String(data, "utf-8");
				parse(httpResponse, currentContent);
			} catch (Exception e) {
				LogUtil.d("response", "error_source:" + currentContent);
				e.printStackTrace();
			}
		} else {
			LogUtil.d("response", "no response content");
		}
	}

	protected abstract void parse(T httpResponse, String currentContent);

}
