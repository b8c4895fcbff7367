/*
 * Sends account and order requests to the host from DKMConfigManager and turns the replies into
 * toasts, logs or a callback. Each public method builds a JSON body or RequestParams and hands it
 * to an HTTP client with a response handler, so results are dealt with in that handler rather than
 * returned. Requests carry a created timestamp and a signature built from it; the two order
 * endpoints compute theirs here as a lowercase MD5 over a fixed field order that ends with the
 * secret key. Verification-code methods lock the given button and run a one-second countdown
 * through beginTimeTask, which posts each change back to the UI thread.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cc.dkmproxy.framework.util.AKHttpApi;
import com.obbenex.sdk.util.ResourcesUtil;
import cc.dkmproxy.framework.utils.http.IHttpRequestJsonCallBack;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMResultCode;
import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;
import com.obbenex.sdk.http.RequestParams;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.LogUtil;
import com.obbenex.sdk.util.MD5Util;
import com.obbenex.sdk.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmCommonModel {

	/**
	 * Implemented by callers of checkVerCode; onSuccess runs only after the server answers with
	 * code 0.
	 */
	public static interface DkmCommonCallBack {
		public void onSuccess();
	}

	/**
	 * 获取验证码
	 * 
	 * @param activity
	 * @param verCodeBtn
	 * @param phoneNumber
	 */
	public static void getVerCode(final Activity activity,
			final Button verCodeBtn, final String phoneNumber) {
		// The countdown starts before the request is built, so the button is locked even if
		// building the body fails or no reply ever comes.
		beginTimeTask(activity, verCodeBtn);
		// The same created value goes into the body and into getSign, so both share one timestamp.
		String created = HttpParamsUtil.getCreated();
		try {
			final JSONObject paramJson = new JSONObject();
			paramJson.put("created", created);
			paramJson.put("sign", HttpParamsUtil.getSign(created));
			paramJson.put("zip", "0");
			paramJson.put("gameId", DKMConfigManager.getGAME_ID());
			paramJson.put("device", "1");
			JSONObject jsondata = new JSONObject();
			jsondata.put("mobile", phoneNumber);
			// The phone number is nested under dataJson rather than placed at the top level of the
			// body.
			paramJson.put("dataJson", jsondata);
            String url =  DKMConfigManager.getHost() + "userinfo/createUser/sendRegCode.html";
            AKHttpApi akHttpApi = new AKHttpApi();
            // JSON errors while reading the reply are caught inside the callback, not by the outer
            // catch.
            akHttpApi.sendJson(AKHttpApi.ProxySdkHttpMethod.POST, url, paramJson, new IHttpRequestJsonCallBack() {
                @Override
                public void callBack(JSONObject jsObj) {
                    try {
                        String errMsg = "获取手机验证码失败";

                        // -3 stands for a reply with no state field; it is accepted like state 1
                        // below.
                        int state = -3;
                        if (jsObj.has("error_msg")) {
                            jsObj.getString("error_msg");
                        }
                        if (jsObj.has("state")) {
                            state = jsObj.getInt("state");
                        }
                        if (jsObj.has("data")) {
                            jsObj.getJSONObject("data");
                        }
                        // A reply with state 1 or no state at all goes on to the code check; any
                        // other state shows the fixed failure text. Example: {"state":0} shows
                        // errMsg, while {} reaches the code check with code -3.
                        if (state == 1 || state == -3) {
                            int code = -3;
                            if (jsObj.has("code")) {
                                code = jsObj.getInt("code");
                            }
                            // Only code 0 counts as sent; a missing code keeps -3 and takes the
                            // error branch.
                            if (code == 0) {
                                ToastUtil.showToast(activity, "验证码发送成功");

                            } else {
                                String msg = "";
                                if (jsObj.has("errorDesc")) {
                                    msg = jsObj.getString("errorDesc");
                                }
                                // The toast appears only when errorDesc is a non-empty string.
                                // Example: {"code":5} leaves msg empty and shows nothing.
                                if(!TextUtils.isEmpty(jsObj.optString("errorDesc"))){
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * 修改手机验证码
     * @param activity
     * @param verCodeBtn
     * @param phoneNumber
     */
    public static void modifyPhonePwdAuth(final Activity activity,
    final Button verCodeBtn, String phoneNumber) {
        String created = HttpParamsUtil.getCreated();
        try {
            final JSONObject paramJson = new JSONObject();
            paramJson.put("created", created);
            paramJson.put("sign", HttpParamsUtil.getSign(created));
            paramJson.put("secrectKey", HttpParamsUtil.SECRECTKEY);
            paramJson.put("zip", "0");
            paramJson.put("gameId", DKMConfigManager.getGAME_ID());
            paramJson.put("device", "1");
            JSONObject jsondata = new JSONObject();
            jsondata.put("mobile", phoneNumber);
            paramJson.put("dataJson", jsondata);
            AsyncHttpClient client = new AsyncHttpClient();
            String url = DKMConfigManager.getHost()
                    + "userinfo/auth/authChgpwd.html";
            client.postJson(null, url, paramJson, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    LogUtil.d("modifyPhonePwdAuth onSuccess : " + content);
                    // Here the button is locked only once the server answers, and both handlers
                    // start the countdown whatever the result.
                    beginTimeTask(activity, verCodeBtn);
                    try {
                        JSONObject resultData = new JSONObject(content);
                        // optInt yields 0 when code is absent or not numeric, so such a reply
                        // counts as success and no toast appears.
                        int code = resultData.optInt("code");
                        if(code!= 0){
                            ToastUtil.showToast(activity, resultData.optString("errorMsg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.d("modifyPhonePwdAuth onFailure : " + content);
                    // The raw failure content is shown as the toast text, whatever its format.
                    ToastUtil.showToast(activity, content);
                    beginTimeTask(activity, verCodeBtn);
               }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 通过手机验证码修改密码
     * @param context
     * @param phone
     * @param authCode
     */
    public static void modifyPhonePwd(final Context context, String phone, String authCode) {
        String created = HttpParamsUtil.getCreated();
        try {
            final JSONObject paramJson = new JSONObject();
            paramJson.put("gameId", DKMConfigManager.getGAME_ID());
            paramJson.put("secrectKey", HttpParamsUtil.SECRECTKEY);
            paramJson.put("created", created);
            // This endpoint receives the signature under jq_sign, whereas the verification-code
            // requests send it as sign.
            paramJson.put("jq_sign", HttpParamsUtil.getSign(created));
            paramJson.put("zip", "0");
            paramJson.put("device", "1");
            JSONObject jsondata = new JSONObject();
            jsondata.put("mobile", phone);
            // The code typed by the user travels with the mobile number inside dataJson.
            jsondata.put("authCode", authCode);
            paramJson.put("dataJson", jsondata);
            AsyncHttpClient client = new AsyncHttpClient();
            String url = DKMConfigManager.getHost()
                    + "userinfo/chgpwd/index.html";
            client.postJson(null, url, paramJson, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    LogUtil.d("modifyPhonePwd onSuccess : " + content);
                    try {
                        JSONObject resultData = new JSONObject(content);
                        // Success is only logged; the caller gets no callback, so it cannot tell
                        // when the password change finished.
                        int code = resultData.optInt("code");
                        if(code != 0){
                            ToastUtil.showToast(context, resultData.optString("errorMsg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.d("modifyPhonePwd onFailure : " + content);
                    ToastUtil.showToast(context, content);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    /**
     * 创建订单
     */
    public static void createOrder(){
        String created = HttpParamsUtil.getCreated();
        // Amount, uid, roleId, level and role name are fixed here rather than taken from
        // arguments, so every call requests the same order.
        int amount = 6;
        String uid = "647219";
        String roleId = "128";
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("gameId", DKMConfigManager.getGAME_ID());
            paramJson.put("secrectKey", HttpParamsUtil.SECRECTKEY);
            paramJson.put("created", created);
            paramJson.put("channelId", HttpParamsUtil.PARTNERID);
            paramJson.put("serverId", HttpParamsUtil.SERVERID);
            paramJson.put("amount", amount);
            paramJson.put("payWay", 1);
            paramJson.put("device", 1);
            paramJson.put("roleId", roleId);
            paramJson.put("level", 64);
            paramJson.put("roleName", "无敌变形金刚");
            paramJson.put("uid", uid);
            // The signature covers the same amount, uid, created and roleId placed in the body, so
            // these values must change together.
            paramJson.put("jqgame_sign", getCreateOrderSign(amount, uid, created, roleId));
            AsyncHttpClient client = new AsyncHttpClient();
            String url = DKMConfigManager.getHost()
                    + "orderinfo/CreateOrder/index.html";
            // The reply is only logged; nothing is returned or passed to a caller.
            client.postJson(null, url, paramJson, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    LogUtil.d("createOrder onSuccess : " + content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.d("createOrder onFailure : " + content);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取端游创建订单签名
     * @param amount
     * @param uid
     * @param created
     * @param roleId
     * @return
     */
    private static String getCreateOrderSign(int amount, String uid, String created, String roleId) {
        // Fields are concatenated with no separators, the game id bare and the secret key appended
        // last. Example: amount 6 and uid 647219 contribute "amount=6" and "uid=647219" between
        // the device and channelId parts; any change to order or format changes the digest.
        StringBuilder sign = new StringBuilder();
        sign.append(DKMConfigManager.getGAME_ID())
            .append("device=1")
            .append("amount=" + amount)
            .append("channelId=" + HttpParamsUtil.PARTNERID)
            .append("serverId=" + HttpParamsUtil.SERVERID)
            .append("uid=" + uid)
            .append("created=" + created)
            .append("roleId=" + roleId)
            .append(HttpParamsUtil.SECRECTKEY);
        // Lowercasing fixes the hex letters of the digest to lower case whatever case MD5Util
        // returns.
        String result = MD5Util.encode(sign.toString()).toLowerCase();
        LogUtil.d("createOrder sign = " + result);
        return result;
    }

    /**
     * 查询订单接口
     * @param orderId
     */
    public static void queryOrder(String orderId) {
        String created = HttpParamsUtil.getCreated();
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("gameId", DKMConfigManager.getGAME_ID());
            paramJson.put("secrectKey", HttpParamsUtil.SECRECTKEY);
            paramJson.put("created", created);
            paramJson.put("device", 1);
            JSONObject dataJson = new JSONObject();
            dataJson.put("orderId", orderId);
            paramJson.put("dataJson", dataJson);
            // The signature covers created and orderId, while orderId itself goes inside dataJson.
            paramJson.put("jqgame_sign", getOrderInfoSign(created, orderId));
            AsyncHttpClient client = new AsyncHttpClient();
            String url = DKMConfigManager.getHost()
                    + "orderinfo/OrderInfo/index.html";
            // Both handlers only log; the order status is not passed anywhere.
            client.postJson(null, url, paramJson, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    LogUtil.d("queryOrder onSuccess : " + content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.d("queryOrder onFailure : " + content);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取端游订单查询签名
     * @param created
     * @param orderId
     * @return
     */
    private static String getOrderInfoSign(String created, String orderId) {
        // Unlike getCreateOrderSign, fields carry name= prefixes joined by &, while the secret key
        // is still appended with no separator. Example: orderId A1 adds "&orderId=A1" just before
        // the key.
        StringBuilder sign = new StringBuilder();
        sign.append("gameId=" + DKMConfigManager.getGAME_ID())
                .append("&device=1")
                .append("&created=" + created)
                .append("&orderId=" + orderId)
                .append(HttpParamsUtil.SECRECTKEY);
        String result = MD5Util.encode(sign.toString()).toLowerCase();
        LogUtil.d("orderinfo sign = " + result);
        return result;
    }

    /**
	 * 校验验证码
	 * 
	 * @param activity
	 * @param type
	 * @param to
	 * @param uType
	 * @param verCode
	 * @param callback
	 */
	public static void checkVerCode(final Activity activity, String type,
			String to, String uType, String verCode,
			final DkmCommonCallBack callback) {
		// Params are created for the checkcode action, the four values below are added, and
		// everything is sent as a GET query to the host.
		RequestParams params = HttpParamsUtil.creatNewParams(activity,
				"checkcode");
		params.put("sendType", type);
		params.put("to", to);
		params.put("utype", uType);
		params.put("code", verCode);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DKMConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							// getInt throws when code is missing, which lands in the catch and
							// shows that exception's message.
							int code = json.getInt("code");
							// A non-zero code becomes a thrown Exception so one catch shows the
							// mapped message; the callback is then skipped.
							if (code != 0) {
								throw new Exception(
										DKMResultCode.getMsgByResultCode(code,
												json.getString("msg")));
							}
							// callback may be null, in which case a passing check ends without any
							// visible result.
							if (callback != null) {
								callback.onSuccess();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							ToastUtil.showToast(activity, ex.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable ex, String content) {
						ex.printStackTrace();

						// Network failures show the throwable's own message, not a mapped result
						// code.
						ToastUtil.showToast(activity, ex.getMessage());
					}
				});
	}

	/**
	 * Locks the button and counts down once per second on a Timer thread, pushing each visual
	 * change to the UI thread. Each call makes a new Timer, and only the task itself cancels it.
	 */
	private static void beginTimeTask(final Activity activity,
			final Button verCodeBtn) {
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			// Held by the task, so each countdown keeps its own count starting at 60.
			int timeValue = 60;

			public void run() {
				// Decremented on the timer thread before the UI update is posted, so the posted
				// runnable reads the value of that tick or a later one.
				timeValue--;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Trace: the first tick at 1 s shows 59, the 60th shows 0, and the 61st
						// makes timeValue -1, which cancels the timer and restores the button
						// about 61 seconds after the call.
						if (timeValue < 0) {
							timer.cancel();
							verCodeBtn.setClickable(true);
							verCodeBtn.setText(ResourcesUtil
									.getStringFormResouse(activity,
											"dkm_getveri_code"));
							verCodeBtn.setTextColor(ResourcesUtil
									.getColorState(activity, "dkm_blue"));
							verCodeBtn.setBackgroundResource(ResourcesUtil
									.getDrawableId(activity,
											"dkm_rect_blue_strokebg"));
						} else {
							// The remaining count is placed before the localized seconds text, for
							// example 42 followed by that resource string.
							verCodeBtn.setText(timeValue
									+ ResourcesUtil.getStringFormResouse(
											activity, "dkm_seconds_code"));
							verCodeBtn.setTextColor(ResourcesUtil
									.getColorState(activity, "dkm_white"));
							verCodeBtn.setBackgroundResource(ResourcesUtil
									.getDrawableId(activity,
											"dkm_rect_blue_graybg"));
						}
					}
				});
			}
		};
		// The first run comes after one second, then one every second.
		timer.schedule(task, 1000, 1000);
		// Clicks are blocked right away, before the first tick changes the button's look.
		verCodeBtn.setClickable(false);
	}

}
