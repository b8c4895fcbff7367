/*
 * Stand-in for the host proxy framework's JSON request callback (not part of this project).
 */
package cc.dkmproxy.framework.utils.http;

import org.json.JSONObject;

public interface IHttpRequestJsonCallBack {
	void callBack(JSONObject jsObj);
}
