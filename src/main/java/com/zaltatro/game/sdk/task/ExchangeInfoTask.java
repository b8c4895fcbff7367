/*
 * Fetches exchange-rate tables and promotion details in one round trip by sending two commands,
 * Currency/PayExchange and Currency/GameExchange, in a single request. The reply array is walked
 * in request order by ExchangeInfoResponseHandler. It collects each ratio list into one map keyed
 * by charge name, or by "game" for the game exchange. It publishes that map and the ok flag only
 * when the last reply entry is reached. parseRatios and parseDiscount turn JSON fragments into
 * ExchangeRatio lists and a PromotionInfo.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.ExchangeRatio;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.PromotionInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeInfoTask {

	/**
	 * Command names recorded by this instance. Its size bounds how many reply entries the handler
	 * reads.
	 */
	private ArrayList<String> requestedCmds = new ArrayList<String>();

	/**
	 * Returns null when the request fails with AppException, otherwise a result whose fields
	 * depend on how far parsing got.
	 */
	public ExchangeInfoResult fetchExchangeInfo(String chargetype) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Currency/PayExchange");
		params.put("chargetype", chargetype);
		// PayExchange is added first, so it is the reply's entry 0; GameExchange, added next, is
		// entry 1.
		requestParams.add(params);

		HashMap<String, Object> gameExchangeParams = new HashMap<String, Object>();
		gameExchangeParams.put("cmd", "Currency/GameExchange");
		requestParams.add(gameExchangeParams);
		
		// Both names are recorded so that the parse loop may read two entries.
		requestedCmds.add("Currency/PayExchange");
		requestedCmds.add("Currency/GameExchange");
		CommonRequest requestPackage = new CommonRequest(); // 请求内容包
		ResponsePackage responsePackage = new ExchangeInfoResponseHandler();
		ExchangeInfoResult appsHttpResponse = new ExchangeInfoResult(); // 返回解析后的具体响应实体
		requestPackage.setRequestParams(requestParams);

		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {

			e.printStackTrace();
			// Null is the only failure signal given to the caller; the exception itself is only
			// printed.
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * Returns null for a null or empty array, or when any entry lacks min, max or percent, because
	 * getInt and getDouble then throw. A max of -1 is stored as Integer.MAX_VALUE. For example,
	 * {"min":100,"max":-1,"percent":5} yields min 100, max 2147483647 and percent 5.0.
	 */
	private ArrayList<ExchangeRatio> parseRatios(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() <= 0)
				return null;
			ArrayList<ExchangeRatio> ratios = new ArrayList<ExchangeRatio>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ExchangeRatio ratio = new ExchangeRatio();
				ratio.setMin(jo.getInt("min"));
				ratio.setMax(jo.getInt("max") == -1 ? Integer.MAX_VALUE : jo
						.getInt("max"));
				ratio.setPercent(jo.getDouble("percent"));
				ratios.add(ratio);
			}
			return ratios;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when there is no discount object. The text fields default to "" and lefttime to
	 * 0 when absent.
	 */
	private PromotionInfo parseDiscount(JSONObject discountObject) {
		if (discountObject == null)
			return null;
		PromotionInfo discount = new PromotionInfo();
		discount.setTitle(discountObject.optString("discount_title"));
		discount.setSubTitle(discountObject.optString("discount_sub_title"));
		discount.setDetail(discountObject.optString("discount_detail"));
		discount.setNextRequestLeftTime(discountObject.optInt("lefttime"));

		JSONObject discountRule = discountObject.optJSONObject("discount_rule");
		discount.setDiscountType(discountRule.optInt("type"));
		JSONArray rule = discountRule.optJSONArray("arraylist");
		// The ratio list is null when arraylist is missing or empty, through parseRatios.
		discount.setRatioList(parseRatios(rule));

		return discount;
	}

	private class ExchangeInfoResponseHandler extends
			ResponseParser<ExchangeInfoResult> {

		@Override
		protected void parse(ExchangeInfoResult response,
				String jsonStr) {
			try {
				LogUtil.d("response", "RequestExchangeInfoTask:" + jsonStr);
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				// One map is shared by both reply entries, so PayExchange's charge keys and
				// GameExchange's "game" key end up side by side.
				HashMap<String, ArrayList<ExchangeRatio>> ratioMap = new HashMap<String, ArrayList<ExchangeRatio>>();
				for (int i = 0; i < size && i < requestedCmds.size(); i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");

					// Stored before the isSuccess checks below, which read the response object
					// rather than jsonResp.
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					if ("Currency/PayExchange".equalsIgnoreCase(cmd)
							&& response.isSuccess()) {
						JSONObject resultResp = jsonResp
								.optJSONObject("data");
						// getJSONArray throws when a charge key is missing. That ends the whole
						// parse, so ratioMap is never set and ok stays false.
						JSONArray phoneArray = resultResp
								.getJSONArray("charge_28");
						ArrayList<ExchangeRatio> phoneRatio = parseRatios(phoneArray);
						ratioMap.put("charge_28", phoneRatio);

						JSONArray aliArray = resultResp
								.getJSONArray("charge_29");
						ArrayList<ExchangeRatio> aliRatio = parseRatios(aliArray);
						ratioMap.put("charge_29", aliRatio);

						JSONArray bankArray = resultResp
								.getJSONArray("charge_34");
						ArrayList<ExchangeRatio> bankRatio = parseRatios(bankArray);
						ratioMap.put("charge_34", bankRatio);

						JSONArray cardArray = resultResp
								.getJSONArray("charge_43");
						ArrayList<ExchangeRatio> cardRatio = parseRatios(cardArray);
						ratioMap.put("charge_43", cardRatio);

						JSONArray smsArray = resultResp
								.getJSONArray("charge_44");
						ArrayList<ExchangeRatio> smsRatio = parseRatios(smsArray);
						ratioMap.put("charge_44", smsRatio);
						
						JSONArray yiArray = resultResp
								.getJSONArray("charge_48");
						ArrayList<ExchangeRatio> yiRatio = parseRatios(yiArray);
						ratioMap.put("charge_48", yiRatio);
						
						JSONArray kubiArray = resultResp.getJSONArray("charge_0");
						ArrayList<ExchangeRatio> kubiRatio = parseRatios(kubiArray);
						ratioMap.put("charge_0", kubiRatio);
						
						JSONArray kubiRechargeArray = resultResp.getJSONArray("charge_999");
						ArrayList<ExchangeRatio> kubiRechargeRatio = parseRatios(kubiRechargeArray);
						ratioMap.put("charge_999", kubiRechargeRatio);

						JSONObject discountObject = resultResp
								.optJSONObject("charge_discount");
						PromotionInfo discount = parseDiscount(discountObject);
						response.setDiscount(discount);

						String preferentialString = resultResp
								.optString("describe");
						response.setPreferential(preferentialString);
						
						// Falls back to 100 when coinratio is absent, the same value as the
						// field's default.
						response.setCoinRatio(resultResp.optInt("coinratio", 100));
					} else if ("Currency/GameExchange".equalsIgnoreCase(cmd)
							&& response.isSuccess()) {
						JSONObject resultResp = jsonResp
								.optJSONObject("data");
						// optJSONArray is used here, so a missing exchangeratio key stores a null
						// list under "game" instead of aborting.
						JSONArray gameArray = resultResp
								.optJSONArray("exchangeratio");
						ArrayList<ExchangeRatio> gameRatio = parseRatios(gameArray);
						ratioMap.put("game", gameRatio);
						
						String coinName = resultResp.optString("coinname");
						response.setCoinName(coinName);
					}

					// Compared with the reply's full length, not the loop bound. If the reply has
					// more entries than commands were recorded, this index is never reached. For
					// example, with two commands and three entries, i stops at 1 and the length
					// minus one is 2, so ok is never set.
					if (i == responseArray.length() - 1) {
						response.setRatioMap(ratioMap);
						response.setOk(true);
					}
				}

			} catch (Exception e) {
				// Any exception ends parsing, keeping fields already set and leaving ratioMap and
				// ok unset unless the last entry had been handled.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 响应内容实体内
	 */
	public class ExchangeInfoResult extends GameHttpResponse {
		private static final long serialVersionUID = -5905989827340308810L;

		// 存放渠道类型与兑换酷币比率数组的映射
		private HashMap<String, ArrayList<ExchangeRatio>> ratioMap;

		private PromotionInfo discount;
		
		private String coinName = "";
		
		/**
		 * The same 100 default used by parse when coinratio is absent.
		 */
		private int coinRatio = 100;

		public int getCoinRatio() {
			return coinRatio;
		}

		public void setCoinRatio(int youbiRatio) {
			this.coinRatio = youbiRatio;
		}

		public PromotionInfo getDiscount() {
			return discount;
		}

		public void setDiscount(PromotionInfo discount) {
			this.discount = discount;
		}

		public String getCoinName() {
			return coinName;
		}

		public void setCoinName(String coinName) {
			this.coinName = coinName;
		}
		
		private String preferential = "";

		public void setPreferential(String pre) {
			this.preferential = pre;
		}

		public HashMap<String, ArrayList<ExchangeRatio>> getRatioMap() {
			return ratioMap;
		}

		public void setRatioMap(
				HashMap<String, ArrayList<ExchangeRatio>> ratioMap) {
			this.ratioMap = ratioMap;
		}

	}

}
