/*
 * Fetches a tips document from a fixed URL, sending the uid, imei, network type, mid and uuid as
 * parameters. The request type is TipsRequest, not the CommonRequest command list.
 * TipsResponsePackage implements ResponsePackage directly: it keeps the raw bytes from setContent
 * and, when getResponseData is called, checks that they form a JSON object before storing them as
 * text.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TipsTask {

	/**
	 * Returns null when the request throws AppException, otherwise a TipsResult whose ok flag
	 * shows whether valid JSON was received.
	 */
	public TipsResult fetchTips(String kugouid, String imei, int nettype,
			String mid, String uuid) {
		TipsRequest req = new TipsRequest();// 发送请求的内容实体对象
		TipsResult respObj = new TipsResult(); // 响应内容实体对象
		// 接收相应数据包，并且解析数据包，同时给响应内容实体对象赋值
		ResponsePackage resp = new TipsResponsePackage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", kugouid);
		params.put("imei", imei);
		params.put("nettype", nettype);
		params.put("mid", mid);
		params.put("uuid", uuid);
		req.setParams(params);
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (AppException e) {
			respObj = null;
		}
		return respObj;
	}

	/**
	 * 响应内容实体类
	 */
	public static class TipsResult extends GameHttpResponse {
		private String tips;

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}
	}

	static class TipsRequest extends BaseRequest {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "http://gad.example/sdk/tips.html?default=aa";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	static class TipsResponsePackage implements ResponsePackage {
		/**
		 * Raw reply bytes stored by setContent and read later by parseTips.
		 */
		private byte[] responseBytes;

		@Override
		public void getResponseData(Object o) {
			// The cast requires a TipsResult; any other type throws ClassCastException.
			parseTips((TipsResult) o);
		}

		@Override
		public void setContent(byte[] data) {
			responseBytes = data;
		}

		public void parseTips(TipsResult response) {
			// A null target or a missing or empty body leaves the result untouched, with tips null
			// and ok not set.
			if (response == null || responseBytes == null
					|| responseBytes.length <= 0)
				return;
			String jsonStr;
			try {
				// Decodes the body as UTF-8.
				jsonStr = new String(responseBytes, "utf-8");
				// Built only to check that the text is a JSON object. On a parse failure the catch
				// skips both setters, so tips stays null and ok is not set.
				new JSONObject(jsonStr);
				response.setTips(jsonStr);
				response.setOk(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
