/*
 * Builds and posts a feedback request and reports the outcome only by toast. The outer JSON
 * carries the signed time, the game id and fixed flags, and the question itself goes in a nested
 * dataJson. The reply counts as success only when it parses and its code is 0. Anything else shows
 * the server's errorMsg or a fixed failure text.
 */
package com.obbenex.sdk.model;

import android.app.Activity;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.LogUtil;
import com.obbenex.sdk.util.ToastUtil;

import org.json.JSONObject;

/**
 * Sends a customer-service question. problemType: 1 pay, 2 account, 3 game fault, 4 other.
 */
public class DkmProblemModel {

	public static void question(final Activity activity, String description, String imageBase64, String phone,
			int problemType) {
		// The same created value goes into the body and into the signature, so the two match.
		String created = HttpParamsUtil.getCreated();
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("created", created);
			paramJson.put("sign", HttpParamsUtil.getSign(created));
			paramJson.put("zip", "0");
			paramJson.put("gameId", DKMConfigManager.getGAME_ID());
			paramJson.put("device", "1");
			JSONObject dataJson = new JSONObject();
			// An empty userId is sent when nobody is logged in.
			dataJson.put("userId", DkmUserModel.getUser() == null ? "" : DkmUserModel.getUser().getUserId());
			dataJson.put("type", problemType);
			dataJson.put("phone", phone);
			dataJson.put("description", description);
			// A missing picture is sent as an empty string, not left out.
			dataJson.put("image", imageBase64 == null ? "" : imageBase64);
			paramJson.put("dataJson", dataJson);
			String url = DKMConfigManager.getHost() + "userinfo/question/index.html";
			new AsyncHttpClient().postJson(activity, url, paramJson, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtil.d("question onSuccess : " + content);
					JSONObject resultData;
					try {
						resultData = new JSONObject(content);
					} catch (Exception ex) {
						ToastUtil.showToast(activity, "提交失败");
						return;
					}
					// A missing code reads as -1, so a reply without one is treated as a failure.
					if (resultData.optInt("code", -1) == 0) {
						ToastUtil.showToast(activity, "提交成功");
					} else {
						// Falls back to the fixed failure text when the reply has no errorMsg.
						ToastUtil.showToast(activity, resultData.optString("errorMsg", "提交失败"));
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogUtil.d("question onFailure : " + content);
					ToastUtil.showToast(activity, "提交失败");
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
