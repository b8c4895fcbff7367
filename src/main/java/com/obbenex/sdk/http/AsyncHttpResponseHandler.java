/*
 * Base handler whose methods do nothing by default. AsyncHttpClient calls only the two-argument
 * forms, so overriding one of those bypasses the matching one-argument form.
 */
package com.obbenex.sdk.http;

/**
 * Callbacks of one request, all on the main thread: onStart, then onSuccess or onFailure, then
 * onFinish. The two-argument forms call the one-argument forms, so either may be overridden.
 */
public class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}
}
