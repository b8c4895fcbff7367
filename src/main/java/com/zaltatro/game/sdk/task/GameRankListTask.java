/*
 * Sends one Lbs/Index command carrying location, score, user name and role, and returns the
 * reply's data object as raw JSON text. gameRankList builds the request, records the command, and
 * lets GameRankListResponseHandler fill a GameRankListResult. A failed request yields null instead
 * of an exception.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRankListTask {

	/**
	 * Recorded command names. Their count bounds the entries the parse loop reads.
	 */
	private ArrayList<String> requestedCmds = new ArrayList<String>();

	/**
	 * The numeric arguments are boxed into the parameter map as Double and Integer values.
	 */
	public GameRankListResult gameRankList(String province, String city,
			   double longitude, double latitude, int score, String userName, String role) {

		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest req = new CommonRequest();
		GameRankListResult respObj = new GameRankListResult();
		ResponsePackage resp = new GameRankListResponseHandler();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Lbs/Index");
		params.put("province", province);
		params.put("city", city);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("score", score);
		params.put("username", userName);
		params.put("role", role);
		requestParams.add(params);
		req.setRequestParams(requestParams);

		requestedCmds.add("Lbs/Index");
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (AppException e) {
			// The AppException is swallowed; null is the only sign of failure.
			respObj = null;
		}
		return respObj;
	}

	public static class GameRankListResult extends GameHttpResponse {
		private static final long serialVersionUID = 1L;

		/**
		 * Holds the data object re-serialized as a JSON string, leaving its structure for the
		 * caller to read.
		 */
		private String rankListInfo;

		public String getRankListInfo() {
			return rankListInfo;
		}

		public void setRankListInfo(String rankListInfo) {
			this.rankListInfo = rankListInfo;
		}

	}

	class GameRankListResponseHandler extends
			ResponseParser<GameRankListResult> {

		@Override
		protected void parse(GameRankListResult response,
				String responseJsonStr) {
			try {
				LogUtil.d("response", "RequestGameRankListTask:" + responseJsonStr);
				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				for (int i = 0; i < size && i < requestedCmds.size(); ++i) {
					JSONObject jsonResp = responseArray.optJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");

					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

					// Ok is set only for entries whose code is 1 and whose data is present.
					if (jsonResp.optInt("code") == 1
							&& !jsonResp.isNull("data")) {

						if ("Lbs/Index".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonResp
									.optJSONObject("data");
							if (jsonResult != null) {
								// toString turns the parsed data object back into compact JSON
								// text.
								response.setRankListInfo(jsonResult.toString());
							}
						}
						response.setOk(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
