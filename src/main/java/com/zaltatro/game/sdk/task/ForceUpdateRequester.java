/*
 * Asks the server whether an app package needs a forced update, sending one "Game/ForceUpdate"
 * command keyed by package name, and maps the reply's fields into a ForceUpdateInfo.
 * requestForceUpdate builds the parameters, records the command, sends the request with a
 * ForceUpdateTask handler and lets it fill a ForceUpdateResult. The task is an inner class that
 * reads this requester's commands list to limit how many reply entries it parses. Any exception
 * while requesting or reading the response returns null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateRequester {
	/**
	 * One name per requestForceUpdate call; its size caps the reply entries the task reads.
	 */
	private ArrayList<String> commands = new ArrayList<String>();

	public ForceUpdateResult requestForceUpdate(int merchantId, long appId,
			int channelid, int gameid, String packagename, String appKey) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest request = new CommonRequest();
		ResponsePackage responsePackage = new ForceUpdateTask();
		ForceUpdateResult respObj = new ForceUpdateResult();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Game/ForceUpdate");
		params.put("packagename", packagename);

		requestParams.add(params);
		request.setRequestParams(requestParams);
		commands.add("Game/ForceUpdate");
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(respObj);
		} catch (Exception e) {
			// Catches every Exception, not only AppException, so a runtime failure in the client
			// or the handler also produces null.
			respObj = null;
		}
		return respObj;
	}

	class ForceUpdateTask extends ResponseParser<ForceUpdateResult> {

		@Override
		protected void parse(ForceUpdateResult response, String responseJsonStr) {
			try {
				LogUtil.d("response", "CheckForceUpdateTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Reads at most as many entries as commands recorded; each entry read overwrites
				// code, message and prompt.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					String code = jsonObj.optString("code");
					String message = jsonObj.optString("message");
					String prompt = jsonObj.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					// optInt turns a missing or non-numeric code into 0, so only code 1 with a
					// non-null data field goes further.
					if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
						if ("Game/ForceUpdate".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonObj.optJSONObject("data");
							if (jsonResult != null) {
								ForceUpdateInfo info = new ForceUpdateInfo();
								// Every field is read with a throwing getter, so one missing key
								// aborts parsing before info or ok is set.
								info.setVersionCode(jsonResult.getInt("versioncode"));
								// getBoolean accepts a JSON boolean or the strings "true" and
								// "false" in any case; anything else throws.
								info.setUpdate(jsonResult.getBoolean("isupdate"));
								info.setPackageAddress(jsonResult.getString("packageaddress"));
								info.setUpdateContent(jsonResult.getString("updatecontent"));
								info.setBannerTitle(jsonResult.getString("bannertitle"));
								info.setBannerUrl(jsonResult.getString("bannerurl"));
								info.setAppName(jsonResult.getString("appname"));
								info.setPackageName(jsonResult.getString("packagename"));
								// getLong keeps sizes beyond the int range, e.g. 3000000000 bytes.
								info.setFileSize(jsonResult.getLong("filesize"));
								info.setLinkUrl(jsonResult.getString("linkurl"));
								response.setInfo(info);
								response.setOk(true);
							}
						}
						// Marks ok whenever code is 1 and data is non-null, even when cmd differs
						// or data is not an object; info then stays null.
						response.setOk(true);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Static nested, so callers can create and hold it without a requester instance.
	 */
	public static class ForceUpdateResult extends GameHttpResponse {

		private static final long serialVersionUID = 1873946247962873723L;
		private ForceUpdateInfo info;

		public ForceUpdateInfo getInfo() {
			return info;
		}

		public void setInfo(ForceUpdateInfo forceUpdateInfo) {
			this.info = forceUpdateInfo;
		}

	}

}
