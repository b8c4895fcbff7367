/*
 * Stand-in for the host proxy framework's HTTP helper (not part of this project): posts the JSON
 * body and hands the server's JSON answer back on the main thread with "state" 1 added, or
 * {"state": -2, "error_msg": ...} when the request or its answer failed.
 */
package cc.dkmproxy.framework.util;

import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cc.dkmproxy.framework.utils.http.IHttpRequestJsonCallBack;

public class AKHttpApi {
	public enum ProxySdkHttpMethod {
		POST
	}

	public void sendJson(ProxySdkHttpMethod method, String url, JSONObject body, final IHttpRequestJsonCallBack callBack) {
		new AsyncHttpClient().postJson(null, url, body, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					callBack.callBack(new JSONObject(content).put("state", 1));
				} catch (JSONException e) {
					callBack.callBack(failure(e));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.callBack(failure(error));
			}
		});
	}

	private static JSONObject failure(Throwable error) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("state", -2).put("error_msg", String.valueOf(error.getMessage()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}
}
