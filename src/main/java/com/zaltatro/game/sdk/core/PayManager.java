/*
 * Static helpers that start payments, fetch and cache exchange ratios, and keep a few persisted
 * preferences. Each pay or check method blocks on its task or the payment library, then calls the
 * listener on the calling thread; the exception is the library result, which is handed to a
 * main-looper handler. The ratio and discount getters read the shared cached response, so they
 * return defaults until a refresh succeeds. The last pay mode is stored as JSON in file storage,
 * and users who hid the security setting are stored as a comma-separated list.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zaltatro.framework.base.LogUtil;
import android.support.v4.app.Fragment;
import com.zaltatro.game.sdk.listener.AliPayListener;
import com.zaltatro.game.sdk.listener.CardPayListener;
import com.zaltatro.game.sdk.listener.ExchangeInfoListener;
import com.zaltatro.game.sdk.listener.KubiPayListener;
import com.zaltatro.game.sdk.listener.PayCheckListener;
import com.zaltatro.game.sdk.listener.SmsPayListener;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.ExchangeRatio;
import com.zaltatro.game.sdk.entity.PaymentOrder;
import com.zaltatro.game.sdk.entity.PhoneCardCharge;
import com.zaltatro.game.sdk.task.CardPayTask;
import com.zaltatro.game.sdk.task.CardPayTask.CardPayResult;
import com.zaltatro.game.sdk.task.ExchangeInfoTask;
import com.zaltatro.game.sdk.task.ExchangeInfoTask.ExchangeInfoResult;
import com.zaltatro.game.sdk.task.KubiPayTask;
import com.zaltatro.game.sdk.task.KubiPayTask.KubiPayResult;
import com.zaltatro.game.sdk.task.PayCheckTask;
import com.zaltatro.game.sdk.task.PayCheckTask.PayCheckResponse;
import com.zaltatro.game.sdk.task.PayTask2;
import com.zaltatro.game.sdk.task.PayTask2.PayResponse;
import com.zaltatro.game.sdk.task.RechargeTask;
import com.zaltatro.game.sdk.task.RechargeTask.RechargeResponse;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;
import com.zaltatro.game.sdk.utils.FileStorage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付封装类
 */
public class PayManager {
	/**
	 * Last successful exchange-ratio response, replaced on each success. It stays null until the
	 * first fetch succeeds, and every ratio, discount and text getter falls back to a default
	 * while it is null.
	 */
	private static ExchangeInfoResult exchangeInfo = null;
	/**
	 * In-memory copy of the saved pay mode; -1 means it has not been loaded from the file yet.
	 */
	private static int cachedPayMode = -1;
	/**
	 * Set true by a successful fetch that carries a discount, unless the flag was overridden, and
	 * set false by a fetch with no discount.
	 */
	private static boolean redPointShown = false;
	/**
	 * Once setRedPointShown has run, later fetches can still turn the red point off but can no
	 * longer turn it on.
	 */
	private static boolean redPointOverridden = false;

	/**
	 * 支付宝支付,alipayMSG为支付串（同步调用支付宝，结果回调到主线程）
	 */
	public static void payByAlipay(final Activity activity, final String alipayMSG, final AliPayListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnAliPayListener can't be null");
		}
		// Bound to the main looper, so the listener runs on the main thread whichever thread
		// called payByAlipay.
		Handler aliPayHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					String strRet = (String) msg.obj;
					switch (msg.what) {
					case 1:
						try {
							String strStatus = "resultStatus={";
							// Parses a result such as "resultStatus={9000};memo={...}": the start
							// index skips the 14 characters of "resultStatus={" and the end is the
							// "};memo=" marker, giving "9000". A null or differently shaped result
							// makes substring or indexOf throw, and that is reported through the
							// catch below.
							int statusStart = strRet.indexOf("resultStatus=");
							statusStart += strStatus.length();
							int statusEnd = strRet.indexOf("};memo=");
							strStatus = strRet.substring(statusStart, statusEnd);
							if (strStatus.equals("9000")) {
								listener.onPaySuccess();
							} else if (TextUtils.equals(strStatus, "8000")) {
								listener.onPayFailed("正在处理交易，请稍候", "-1");
							} else {
								// 将状态码转换成对应的文本描述
								listener.onPayFailed(getAliPayResultMessage(activity, strStatus), strStatus);
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onPayFailed("支付宝交易失败，发生了异常", "-1");
						}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// pay returns only when the payment flow has ended, so this whole method blocks its caller
		// for that long.
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(alipayMSG);

		Message msg = new Message();
		// what must be 1, because the handler acts only on case 1.
		msg.what = 1;
		msg.obj = result;
		aliPayHandler.sendMessage(msg);
	}

	/**
	 * 获取支付宝支付结果状态码对应的文本
	 */
	private static String getAliPayResultMessage(Context context, String code) {
		// Both arrays are looked up by resource name at runtime and paired by index. The message
		// array must be at least as long as the code array. A missing resource throws, and for a
		// failed payment that is reported as the exception failure.
		String[] resultCode = context.getResources().getStringArray(
				context.getResources().getIdentifier("kg_alipay_result_code", "array", context.getPackageName()));
		String[] resultMsg = context.getResources().getStringArray(
				context.getResources().getIdentifier("kg_alipay_result_msg", "array", context.getPackageName()));
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int i = 0; i < resultCode.length; i++) {
			hashMap.put(resultCode[i], resultMsg[i]);
		}
		return hashMap.get(code);
	}

	/**
	 * 卡类支付
	 */
	public static void payByCard(PhoneCardCharge requestParams, CardPayListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnCardPayListener can't be null");
		}
		RechargeTask httpTask = new RechargeTask();
		RechargeResponse response = httpTask.recharge(requestParams);
		// Three-level decision: a null or non-ok response means a network error; ok but not
		// success passes the server prompt; success with an empty order id passes the result
		// message; otherwise the order id is passed to onPaySuccess.
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				if (!TextUtils.isEmpty(response.getResultOrderId())) {
					listener.onPaySuccess(response.getResultOrderId());
				} else {
					listener.onPayFailed(response.getResultMsg());
				}
			} else {
				listener.onPayFailed(response.getPrompt());
			}
		} else {
			listener.onPayFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 卡类支付（另一请求接口）
	 */
	public static void payByCardV2(PhoneCardCharge requestParams, CardPayListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnCardPayListener can't be null");
		}
		CardPayTask httpTask = new CardPayTask();
		// Same decision tree as payByCard; only the request task differs.
		CardPayResult response = httpTask.requestCardPay(requestParams);
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				if (!TextUtils.isEmpty(response.getResultOrderId())) {
					listener.onPaySuccess(response.getResultOrderId());
				} else {
					listener.onPayFailed(response.getResultMsg());
				}
			} else {
				listener.onPayFailed(response.getPrompt());
			}
		} else {
			listener.onPayFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 发起短信支付
	 */
	public static void payBySms(ChargeOrder params, SmsPayListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnSmsPayListener can't be null");
		}
		PayTask2 httpTask = new PayTask2();
		PayResponse response = httpTask.recharge(params);
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				if (!TextUtils.isEmpty(response.getResultOrderid())) {
					// Success passes the order id together with the returned URL, params and
					// description, which the listener needs to carry out the SMS step.
					listener.onPaySuccess(response.getResultOrderid(), response.getResultUrl(), response.getResultParams(),
							response.getResultDesc());
				} else {
					listener.onPayFailed(response.getResultMsg());
				}
			} else {
				listener.onPayFailed(response.getPrompt());
			}
		} else {
			listener.onPayFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 酷币支付
	 */
	public static void payByKubi(PaymentOrder requestParams, KubiPayListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnKubiPayListener can't be null");
		}
		KubiPayTask httpTask = new KubiPayTask();
		KubiPayResult response = httpTask.payKubi(requestParams);
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				// A response that succeeds still counts as paid only when its result code is "1".
				if ("1".equals(response.getResultCode())) {
					// Passes getLeftKubi's value from the response to onPaySuccess.
					listener.onPaySuccess(response.getLeftKubi());
				} else {
					listener.onPayFailed(response.getResultMessage());
				}
			} else {
				listener.onPayFailed(response.getPrompt());
			}
		} else {
			listener.onPayFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 检查订单是否成功支付（同步请求后台查询订单状态）
	 * 
	 * @param username
	 *            用户名
	 * @param dealId
	 *            订单ID
	 * @param chargeType
	 *            充值方式
	 * @param listener
	 */
	public static void checkPayResult(String username, String dealId, int chargeType, PayCheckListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnPayCheckListener can't be null");
		}
		PayCheckTask httpTask = new PayCheckTask();
		PayCheckResponse response = httpTask.queryStatus(username, dealId, chargeType);
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				if ("1".equals(response.getResultCode())) {
					// 订单已支付
					listener.onPaid();
				} else if ("0".equals(response.getResultCode())) {
					// 订单未支付
					listener.onUnpaid();
				} else {
					// Any result code other than "1" or "0" is treated as a failed check, not as
					// unpaid.
					listener.onCheckFailed(response.getResultPrompt());
				}
			} else {
				listener.onCheckFailed(response.getPrompt());
			}
		} else {
			listener.onCheckFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 发起银联支付
	 */
	public static void startUPPay(final Activity activity, int requestCode, final CardCharge requestParams) {
		Intent intent = new Intent(activity, UPPayBridgeActivity.class);
		// The charge must be Parcelable or Serializable for putExtra to accept it. The outcome
		// comes back through the activity's onActivityResult with requestCode.
		intent.putExtra("request_params", requestParams);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 发起银联支付
	 */
	public static void startUPPayFromFragment(Fragment fragment, int requestCode, final CardCharge requestParams) {
		// The fragment must be attached, since its activity is the intent's context. Using
		// fragment.startActivityForResult routes the result to the fragment's own
		// onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), UPPayBridgeActivity.class);
		intent.putExtra("request_params", requestParams);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Counts fetch attempts; a successful fetch resets it to 0.
	 */
	private static int requestRetryCount = 0;

	public static void refreshExchangeRatio() {
		// Each call starts a new thread, because requestExchangeRatio blocks on the network.
		new Thread() {

			@Override
			public void run() {
				// Trace: the first attempt makes the count 1, a failure retries since 1 < 2, the
				// second attempt makes it 2 and a second failure stops. Without a success the
				// count is not reset, so a later call makes one attempt, count 3, and does not
				// retry.
				requestRetryCount++;
				requestExchangeRatio("-1", new ExchangeInfoListener() {
					@Override
					public void onRequestFailed(String errorMsg) {
						if (requestRetryCount < 2) {
							refreshExchangeRatio();
						}
					}
				});
			}
		}.start();

	}

	/**
	 * 获取兑换比例（游币与酷币的兑换比例）
	 */
	private static void requestExchangeRatio(String chargeType, ExchangeInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestExchageInfoListener can't be null");
		}
		// The listener is called only on failure; success is announced by the broadcast at the
		// end.
		LogUtil.d("requestExchangeRatio", "request exchange ratio");
		ExchangeInfoTask task = new ExchangeInfoTask();
		ExchangeInfoResult response = task.fetchExchangeInfo(chargeType);
		if (response != null && response.isOk()) {
			exchangeInfo = response;
			requestRetryCount = 0;
			// hasDiscount reads the response just stored, not the previous one.
			if (hasDiscount()) {
				if (!redPointOverridden) {
					redPointShown = true;
				}
				LogUtil.d("requestExchangeRatio", "next request = " + exchangeInfo.getDiscount().getNextRequestLeftTime());
				// The delay is in seconds times 1000; for example, 30 gives 30000 ms. The flag
				// keeps several successful fetches from stacking more than one pending timer.
				if (exchangeInfo.getDiscount().getNextRequestLeftTime() > 0 && !ratioRefreshScheduled) {
					ratioRefreshScheduled = true;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							// When the timer fires it drops the discount from whatever response is
							// cached then, tells listeners the ratio changed, clears the flag so a
							// new timer can be set, and fetches again.
							exchangeInfo.setDiscount(null);
							SdkCore.getContext().sendBroadcast(new Intent("com.zaltatro.game.sdk.action_youbi_ratio_change"));
							ratioRefreshScheduled = false;
							refreshExchangeRatio();
						}
					}, exchangeInfo.getDiscount().getNextRequestLeftTime() * 1000);
				}
			} else {
				redPointShown = false;
			}
			// Broadcast on every success, whether or not a discount exists.
			SdkCore.getContext().sendBroadcast(new Intent("com.zaltatro.game.sdk.action_youbi_ratio_change"));
		} else if (response != null && response.getPrompt() != null) {
			listener.onRequestFailed(response.getPrompt());
		} else {
			listener.onRequestFailed("网络异常，请检查网络连接！");
		}
	}

	/**
	 * Bonus in coin units. It is nonzero only with a discount and money > 0, taken from the first
	 * tier where min <= money < max; max is exclusive here, unlike getMatchedRatio.
	 */
	public static int getBonusAmount(int money) {
		double bonus = 0;
		if (exchangeInfo != null && exchangeInfo.getDiscount() != null) {
			if (money > 0) {
				int type = exchangeInfo.getDiscount().getDiscountType();
				ArrayList<ExchangeRatio> ratioList = exchangeInfo.getDiscount().getRatioList();
				// Type 1 uses the tier ratio itself as the bonus: ratio 5 with base 100 gives 500.
				// Type 2 scales it by money: 50 × 0.1 = 5.0, × 100 = 500. Any other type gives 0.
				if (type == 1) { // 1为固定优惠
					for (int i = 0; i < ratioList.size(); i++) {
						if (money < ratioList.get(i).getMax() && money >= ratioList.get(i).getMin()) {
							bonus = ratioList.get(i).getRatio();
							break;
						}
					}
				} else if (type == 2) { // 2为百分比优惠
					for (int i = 0; i < ratioList.size(); i++) {
						if (money < ratioList.get(i).getMax() && money >= ratioList.get(i).getMin()) {
							bonus = money * ratioList.get(i).getRatio();
							break;
						}
					}
				}
			}
		}
		// The product is truncated toward zero by the int cast.
		return (int) (getRatioBase() * bonus);
	}

	public static boolean hasDiscount() {
		return !(exchangeInfo == null || exchangeInfo.getDiscount() == null);
	}

	public static String getDiscountTitle() {
		return (exchangeInfo == null || exchangeInfo.getDiscount() == null) ? "" : exchangeInfo.getDiscount().getTitle();
	}

	public static String getDiscountSubTitle() {
		return (exchangeInfo == null || exchangeInfo.getDiscount() == null) ? "" : exchangeInfo.getDiscount().getSubTitle();
	}

	public static String getDiscountDetail() {
		return (exchangeInfo == null || exchangeInfo.getDiscount() == null) ? "" : exchangeInfo.getDiscount().getDetail();
	}

	/**
	 * Returns 1 only before any successful fetch. Once a response is cached, a charge type outside
	 * the listed cases, or a money value in no tier, gives 0.
	 */
	public static double getChargeRatio(int chargeType, int money) {
		double chargeRatio = 1;
		if (exchangeInfo != null) {
			HashMap<String, ArrayList<ExchangeRatio>> ratioMap = exchangeInfo.getRatioMap();
			ArrayList<ExchangeRatio> chargeRatios = null;
			switch (chargeType) {
			case 29:
				chargeRatios = ratioMap.get("charge_29");
				break;
			case 28:
				chargeRatios = ratioMap.get("charge_28");
				break;
			case 0:
				chargeRatios = ratioMap.get("charge_0");
				break;
			case 34:
				chargeRatios = ratioMap.get("charge_34");
				break;
			case 43:
				chargeRatios = ratioMap.get("charge_43");
				break;
			case 44:
				chargeRatios = ratioMap.get("charge_44");
				break;
			case 48:
				chargeRatios = ratioMap.get("charge_48");
				break;
			}
			chargeRatio = getMatchedRatio(chargeRatios, money);
		}
		return chargeRatio;
	}

	/**
	 * 小于最小额度不显示游币数
	 * 
	 * @param chargeType
	 * @param moneyNum
	 * @return
	 */
	public static String getExchangeText(int chargeType, int moneyNum) {
		if (exchangeInfo != null) {
			HashMap<String, ArrayList<ExchangeRatio>> ratioMap = exchangeInfo.getRatioMap();
			// Coins = money × channel ratio × game ratio; for example, 10 × 1.0 × 10 = 100 gives
			// "100" plus the coin name. If either ratio is 0 because no tier matches, the total is
			// 0 and "" is returned.
			double chargeTypeRatio = getChargeRatio(chargeType, moneyNum);

			ArrayList<ExchangeRatio> gameList = ratioMap.get("game");
			double gameRatio = getMatchedRatio(gameList, moneyNum);
			// 计算游币数量，取整时直接舍去小数部分
			double total = moneyNum * chargeTypeRatio * gameRatio;
			if (total > 0) {
				return ((int) total) + exchangeInfo.getCoinName();
			}
		}
		return "";
	}

	public static int getCharge44Percent() {
		if (exchangeInfo != null) {
			HashMap<String, ArrayList<ExchangeRatio>> ratioMap = exchangeInfo.getRatioMap();
			ArrayList<ExchangeRatio> ratioList = ratioMap.get("charge_44");
			if (ratioList != null && ratioList.size() > 0) {
				// The first tier's ratio as a whole percent, truncated: 0.5 gives 50. When there
				// is no data the result is 50.
				return (int) (ratioList.get(0).getRatio() * 100);
			}
		}
		return 50;
	}

	/**
	 * Starts from money itself and converts only for channels 28 and 43. In the loop, tiers
	 * include both ends and the last matching tier wins, because there is no break.
	 */
	public static String getExchangeAmountText(int money, int channel) {
		double canExchangeNum = money;
		if (exchangeInfo != null) {
			HashMap<String, ArrayList<ExchangeRatio>> ratioMap = exchangeInfo.getRatioMap();
			ArrayList<ExchangeRatio> ratioList;
			switch (channel) {
			case 28:
				ratioList = ratioMap.get("charge_28");
				if (ratioList != null && ratioList.size() > 0) {
					for (ExchangeRatio ratio : ratioList) {
						if (ratio.getMin() <= money && ratio.getMax() >= money) {
							canExchangeNum = money * ratio.getRatio() * getRatioBase();
						}
					}
				}
				break;
			case 43:
				ratioList = ratioMap.get("charge_43");
				if (ratioList != null && ratioList.size() > 0) {
					for (ExchangeRatio ratio : ratioList) {
						if (ratio.getMin() <= money && ratio.getMax() >= money) {
							canExchangeNum = money * ratio.getRatio() * getRatioBase();
						}
					}
				}
				break;
			}
		}
		// The double concatenation prints a decimal, for example 10 × 1.0 × 100 = 1000 plus bonus
		// 0 gives "1000.0游币". With no cached response the result is money plus 0, for example
		// "10.0游币".
		canExchangeNum += getBonusAmount(money);
		return canExchangeNum + "游币";
	}

	public static String getRatioDescription(int chargeType, boolean isRechargeYoubi) {
		String ratioDescription = "";
		if (exchangeInfo != null) {
			HashMap<String, ArrayList<ExchangeRatio>> ratioMap = exchangeInfo.getRatioMap();

			ArrayList<ExchangeRatio> gameList = ratioMap.get("game");
			StringBuffer sb = new StringBuffer(128);
			String unitStr = exchangeInfo.getCoinName();
			// For recharge the unit is 游币 and the multiplier is the coin base; otherwise it is the
			// coin name and the game ratio for an amount of 1.
			if (isRechargeYoubi) {
				unitStr = "游币";
			}
			double ratioValue = getMatchedRatio(gameList, 1);
			if (isRechargeYoubi) {
				ratioValue = getRatioBase();
			}
			switch (chargeType) {
			case 28:
				ArrayList<ExchangeRatio> ratios = ratioMap.get("charge_28");
				if (ratios != null && ratios.size() > 0) {
					for (ExchangeRatio ratio : ratios) {
						// Tier labels: min 0 with a bounded max gives "≤max"; both bounds give
						// ">min-1, ≤max"; only min gives ">min-1"; neither bound gives just the
						// rate. So min 101 is shown as ">100", which assumes whole amounts.
						if (ratio.getMin() == 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("面值≤" + (ratio.getMax()) + "元，");
							// Rate per 10 yuan, truncated: ratio 0.9 × 100 × 10 gives "10元 = 900".
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("面值>" + (ratio.getMin() - 1) + "元，");
							sb.append("面值≤" + (ratio.getMax()) + "元，");
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() == Integer.MAX_VALUE) {
							sb.append("面值>" + (ratio.getMin() - 1) + "元，");
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else {
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr);
						}
					}
				}
				break;
			case 29:
				ratios = ratioMap.get("charge_29");
				if (ratios != null && ratios.size() > 0) {
					sb.append(buildRatioDescription(ratios, gameList, isRechargeYoubi, ratioValue));
				}
				break;
			case 0:
				ratios = ratioMap.get("charge_0");
				if (ratios != null && ratios.size() > 0) {
					for (ExchangeRatio ratio : ratios) {
						if (ratio.getMin() == 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("充值 ≤ " + (ratio.getMax()) + "游币，");
							// This channel states the rate per one 游币 and always uses the coin
							// name as the unit, whatever isRechargeYoubi is.
							sb.append("1游币" + " = " + (int) (ratio.getRatio() * ratioValue) + exchangeInfo.getCoinName() + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("充值 > " + (ratio.getMin() - 1) + "游币，");
							sb.append("充值 ≤ " + (ratio.getMax()) + "游币，");
							sb.append("1游币" + " = " + (int) (ratio.getRatio() * ratioValue) + exchangeInfo.getCoinName() + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() == Integer.MAX_VALUE) {
							sb.append("充值 > " + (ratio.getMin() - 1) + "游币，");
							sb.append("1游币" + " = " + (int) (ratio.getRatio() * ratioValue) + exchangeInfo.getCoinName() + "\n");
						} else {
							sb.append("1游币" + " = " + (int) (ratio.getRatio() * ratioValue) + exchangeInfo.getCoinName());
						}
					}
				}
				break;
			case 48:
				ratios = ratioMap.get("charge_48");
				if (ratios != null && ratios.size() > 0) {
					sb.append(buildRatioDescription(ratios, gameList, isRechargeYoubi, ratioValue));
				}
				break;
			case 34:
				ratios = ratioMap.get("charge_34");
				if (ratios != null && ratios.size() > 0) {
					sb.append(buildRatioDescription(ratios, gameList, isRechargeYoubi, ratioValue));
				}
				break;
			case 43:
				ratios = ratioMap.get("charge_43");
				if (ratios != null && ratios.size() > 0) {
					for (ExchangeRatio ratio : ratios) {
						if (ratio.getMin() == 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("面值≤" + (ratio.getMax()) + "元，");
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() != Integer.MAX_VALUE) {
							sb.append("面值>" + (ratio.getMin() - 1) + "元，");
							sb.append("面值≤" + (ratio.getMax()) + "元，");
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else if (ratio.getMin() != 0 && ratio.getMax() == Integer.MAX_VALUE) {
							sb.append("面值>" + (ratio.getMin() - 1) + "元，");
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr + "\n");
						} else {
							sb.append("10元 = " + (int) (10.0 * ratio.getRatio() * ratioValue) + unitStr);
						}
					}
				}
				break;
			default:
				break;
			}
			String s = sb.toString();
			// Drops everything from the last newline onward, which removes the newline that a
			// bounded last tier appends.
			if (s.contains("\n")) {
				int index = s.lastIndexOf("\n");
				ratioDescription = s.substring(0, index);
			} else {
				ratioDescription = s;
			}
		}
		return ratioDescription;
	}

	/**
	 * Same label scheme as getRatioDescription but per 1 yuan; the unit is chosen again from the
	 * flag. It reads exchangeInfo, so it must only be called once a response is cached.
	 */
	private static String buildRatioDescription(ArrayList<ExchangeRatio> ratios, ArrayList<ExchangeRatio> gameList, boolean isRechargeYoubi, double ratioValue) {
		StringBuffer sb = new StringBuffer(128);
		String unitStr = isRechargeYoubi ? "游币" : exchangeInfo.getCoinName();
		for (ExchangeRatio ratio : ratios) {
			if (ratio.getMin() == 0 && ratio.getMax() != Integer.MAX_VALUE) {
				sb.append("充值 ≤ " + (ratio.getMax()) + "元，");
				sb.append("1元" + " = " + (int) (ratio.getRatio() * ratioValue) + unitStr + "\n");
			} else if (ratio.getMin() != 0 && ratio.getMax() != Integer.MAX_VALUE) {
				sb.append("充值 > " + (ratio.getMin() - 1) + "元，");
				sb.append("充值 ≤ " + (ratio.getMax()) + "元，");
				sb.append("1元" + " = " + (int) (ratio.getRatio() * ratioValue) + unitStr + "\n");
			} else if (ratio.getMin() != 0 && ratio.getMax() == Integer.MAX_VALUE) {
				sb.append("充值 > " + (ratio.getMin() - 1) + "元，");
				sb.append("1元" + " = " + (int) (ratio.getRatio() * ratioValue) + unitStr + "\n");
			} else {
				sb.append("1元" + " = " + (int) (ratio.getRatio() * ratioValue) + unitStr);
			}
		}
		return sb.toString();
	}

	/**
	 * First tier with min <= money <= max, both ends inclusive: with tiers [0,100]→1.0 and
	 * [100,MAX]→1.2, 100 matches the first and gives 1.0. A null list, an empty list or no match
	 * gives 0.
	 */
	private static double getMatchedRatio(ArrayList<ExchangeRatio> ratios, int moneyNum) {
		if (ratios != null && ratios.size() > 0) {
			for (ExchangeRatio ratio : ratios) {
				if (moneyNum >= ratio.getMin() && moneyNum <= ratio.getMax()) {
					return ratio.getRatio();
				}
			}
		}
		return 0;
	}

	public static int getRatioBase() {
		// 100 is the default before any successful fetch.
		return exchangeInfo != null ? exchangeInfo.getCoinRatio() : 100;
	}

	public static int getSavedPayMode() {
		int mode = -1;
		// The memory copy wins. It is filled only from a non-empty file, so unavailable storage, a
		// missing file or an empty file gives -1 and the file is checked again on the next call.
		if (cachedPayMode != -1) {
			mode = cachedPayMode;
		} else {
			if (FileStorage.isStorageAvailable()) {
				if (FileStorage.exists(SdkConstants.PAY_MODE_CONFIG_PATH)) {
					byte[] b = FileStorage.readFile(SdkConstants.PAY_MODE_CONFIG_PATH);
					if (b != null && b.length > 0) {
						String json = new String(b);
						// A malformed file parses to 0, and that 0 is cached.
						mode = parsePayModeJson(json);
						cachedPayMode = mode;
					}
				}
			}
		}
		return mode;
	}

	public static boolean savePayMode(int mode) {
		boolean b = false;
		// The cache updates even when storage is unavailable; the return value tells only whether
		// the file was written.
		cachedPayMode = mode;
		if (FileStorage.isStorageAvailable()) {
			if (!FileStorage.exists(SdkConstants.PAY_MODE_CONFIG_PATH)) {
				FileStorage.createFile(SdkConstants.PAY_MODE_CONFIG_PATH, 1);
			}
			FileStorage.writeText(SdkConstants.PAY_MODE_CONFIG_PATH, buildPayModeJson(mode).toString(), false);
			b = true;
		}
		return b;
	}

	private static String buildPayModeJson(int mode) {
		// Produces {"payManagerConfigs":{"lastMode":mode}}, the shape parsePayModeJson reads back.
		JSONObject jsonObject = new JSONObject();
		JSONObject modeObject = new JSONObject();
		try {
			modeObject.put("lastMode", mode);
			jsonObject.put("payManagerConfigs", modeObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private static int parsePayModeJson(String json) {
		int mode = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject modeObject = jsonObject.getJSONObject("payManagerConfigs");
			mode = modeObject.getInt("lastMode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mode;
	}

	public static void markSecuritySettingHidden(String username) {
		if (FileStorage.isStorageAvailable()) {
			try {
				// One key per user, stored as a comma-separated list. The file is created holding
				// the first key, and later keys are appended only if absent.
				String key = "NO_NEED_SHOW_SECURITY_SETTING" + username;
				if (!FileStorage.exists(SdkConstants.SECURITY_SETTING_PATH)) {
					FileStorage.createFile(SdkConstants.SECURITY_SETTING_PATH, 1);
					StringBuffer sb = new StringBuffer(key);
					byte[] data = sb.toString().getBytes();
					FileStorage.writeFile(SdkConstants.SECURITY_SETTING_PATH, data);
				} else {
					byte[] b = FileStorage.readFile(SdkConstants.SECURITY_SETTING_PATH);
					String list = new String(b);
					// Wrapping the list and the key in commas makes the test match whole entries:
					// the key for "tom" is not found inside the entry for "tommy".
					if (!("," + list + ",").contains("," + key + ",")) {
						StringBuffer sb = new StringBuffer(list);
						sb.append(",");
						sb.append(key);
						byte[] data = sb.toString().getBytes();
						FileStorage.writeFile(SdkConstants.SECURITY_SETTING_PATH, data);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static boolean shouldShowSecuritySetting(String username) {
		// Defaults to showing the setting; it becomes false only when the file can be read and
		// holds this user's key.
		boolean b = true;
		if (FileStorage.isStorageAvailable()) {
			if (FileStorage.exists(SdkConstants.SECURITY_SETTING_PATH)) {
				if (FileStorage.exists(SdkConstants.SECURITY_SETTING_PATH)) {
					try {
						String key = "NO_NEED_SHOW_SECURITY_SETTING" + username;
						byte[] data = FileStorage.readFile(SdkConstants.SECURITY_SETTING_PATH);
						// Decoded with the platform default charset, which is the same one the
						// writer's getBytes uses.
						String setting = new String(data);
						if (("," + setting + ",").contains("," + key + ",")) {
							b = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return b;
	}

	public static boolean isRedPointShown() {
		return redPointShown;
	}

	public static void setRedPointShown(boolean isShowRedPoint) {
		// Marks the flag as set by hand, so later fetches with a discount leave the value alone.
		redPointOverridden = true;
		redPointShown = isShowRedPoint;
	}

	/**
	 * True while a delayed discount-expiry refresh is pending on the main thread.
	 */
	private static boolean ratioRefreshScheduled = false;
}
