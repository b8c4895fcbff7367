/*
 * Handles account creation and name lookup against the platform servers. It does guest and typed
 * registration through a signed GET, account or phone registration through a JSON POST, fetching a
 * random user name, and checking whether a name can be used. Every call is asynchronous and
 * returns its result only through a callback. On success, the register paths store the login in
 * the local caches and set the platform's current user. Each request carries an MD5 signature
 * built from the game ID, the channel, optional fields and a shared key constant.
 */
package com.obbenex.sdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cc.dkmproxy.framework.util.AKHttpApi;
import cc.dkmproxy.framework.utils.http.IHttpRequestJsonCallBack;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.DKMResultCode;
import cc.raltato.dkm.plugin.DKMFloatViewManager;
import com.obbenex.sdk.activity.DkmBaseActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;
import com.obbenex.sdk.http.RequestParams;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.util.AppUtil;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.MD5Util;
import com.obbenex.sdk.util.SharedPreferencesHelper;
import com.obbenex.sdk.util.UserDateCacheUtil;
import com.obbenex.sdk.util.sdkStatistics;
import com.obbenex.sdk.view.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DefaultLocale suppression covers the locale-less toLowerCase calls on the MD5 digests below.
 */
@SuppressLint("DefaultLocale")
public class DkmRegisterModel {

	/**
	 * The regtype values sent to the server; only the guest type changes client behaviour, in the
	 * dialog text, the result message and the retry on a taken name.
	 */
	public static final int REGISTER_TYPE_GUEST = 1;
	public static final int REGISTER_TYPE_NORMAL = 2;
	public static final int REGISTER_TYPE_EMAIL = 3;
	public static final int REGISTER_TYPE_PHONE = 4;

	/**
	 * Password used for guest accounts made on a retry after a name clash.
	 */
	public static final String GUEST_DEFAULT_PASSWORD = "888888";

	/**
	 * The password is sent as an MD5 hash, but the plain text is what UserDateCacheUtil stores on
	 * success. The code argument is not used.
	 */
	public static void register(Context context, final int registerType, final String username,final String password, String code) {
		RequestParams params = HttpParamsUtil.creatNewParams(context, "register");
		params.put("account", username);
		params.put("passwd", MD5Util.encode(password));
		params.put("regtype", registerType + "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DKMConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private DkmCallBack<DkmLoginResult> callBack;
					private ProgressDialog dialog;

					@Override
					public void onStart() {
						// The global callback is read when the request starts, so a callback set
						// after that point does not get this result.
						callBack = DKMConfigManager.getCallBack();
						dialog = ProgressDialog.createDialog(context);
						if(registerType == REGISTER_TYPE_GUEST){
							dialog.setMessage("游客登录");
						}else{
							dialog.setMessage("用户注册");
						}
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							int code = json.getInt("code");
							if (code == 0) {
								JSONObject data = json.getJSONObject("data");
								
								DkmUserInfo userInfo = new DkmUserInfo();
								userInfo.setUserId(data.optString("userId"));
								userInfo.setUserName(username);
								userInfo.setToken(data.optString("token"));
								
								// All success side effects depend on a registered callback:
								// closing the SDK activities, caching the login, setting the
								// current user and showing the float view. With no callback, a
								// successful response changes nothing locally.
								if(callBack != null){
									String msg = "注册成功";
									boolean isGuestLogin = false;
									if(registerType == REGISTER_TYPE_GUEST){
										isGuestLogin = true;
										msg = "登录成功";
									}
									DkmBaseActivity.closeAllActivity(context);
									
									UserDateCacheUtil.saveLoginUser(context, username, password, isGuestLogin);
									DkmUserModel.setLoginUserInfo(userInfo);
									DKMFloatViewManager.showFloatView(context);
									callBack.onCallback(new DkmLoginResult(0, msg, userInfo));
								}
								
							}else{

								String msg = json.getString("msg");
								
								// A taken name on a guest register starts a new request with a
								// fresh generated name and the default password. This handler then
								// ends without calling the callback, and the new request's handler
								// reports the outcome.
								if(registerType == REGISTER_TYPE_GUEST && "ERROR_USERNAME_EXISTS".equals(msg)){
									String guestName = createGuestUsername();
									String guestPassword = GUEST_DEFAULT_PASSWORD;
									DkmRegisterModel.register(context, REGISTER_TYPE_GUEST, guestName, guestPassword, null);
								}else{
									// Turning the server error into an exception sends it through
									// the same catch as JSON parse failures, so both reach the
									// callback as code -1 with the message.
									throw new Exception(DKMResultCode.getMsgByResultCode(code, json.getString("msg")));
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(callBack != null){
								callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if(callBack != null){
							callBack.onCallback(new DkmLoginResult(-1, error.getMessage(), null));
						}
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the progress dialog opened in onStart
						// is always closed.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}

				});
	}
	
	
	/**
	 * The name is the 12-digit yyMMddHHmmss timestamp plus 6 random characters, 18 characters in
	 * all. Two guests created in the same second differ only in the random part.
	 */
	public static String createGuestUsername(){
		String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		int randomLength = 6;
		String randomStr = DkmRegisterModel.getRandomCharAndNumr(randomLength);
		return time+randomStr;
	}

	/** 获取指定位数的随机字符串(包含字母和数字) */
	private static String getRandomCharAndNumr(Integer length)
	{
		String str = "";
		Random random = new Random();
		// For each position a coin flip picks either a lowercase letter (97 + 0..25 gives
		// 'a'..'z') or a digit 0..9. A length of 3 might give "a7k". A null length throws on
		// unboxing.
		for (int i = 0; i < length; i++)
		{
			if (random.nextBoolean())
			{
				str += (char) (random.nextInt(26) + 97);// 字母
			}
			else
			{
				str += String.valueOf(random.nextInt(10));// 数字
			}
		}
		return str;
	}
	/**
	 * Tells the caller whether phone registration was used and gives the password the server
	 * returned, which is empty for username registration.
	 */
	public interface DkmRegisterCallBack {
		void onSuccess(boolean isPhone,String pwd);
	}

	/**
	 * @param self
	 *            Activity
	 * @param username
	 *            用户名或手机号
	 * @param passwd
	 *            密码
	 * @param mobileCode
	 *            验证码
	 * @param isPhone
	 *            是否手机注册
	 * @param callback
	 *            注册成功回调
	 */
	public static void registerDKM(final Activity self, String username,
                                   String passwd, String mobileCode, final boolean isPhone,
                                   final DkmRegisterCallBack callback) {

		// From here on only this lowercase hash is sent. The plain passwd is kept for the local
		// caches after success.
		String passwdMd5 = MD5Util.encode(passwd).toLowerCase();
		try {
			JSONObject params = new JSONObject();
			params.put("created", HttpParamsUtil.getCreated());
			params.put("secrectKey", HttpParamsUtil.SECRECTKEY);
			params.put("clientId", HttpParamsUtil.CLIENTID);
			params.put("gameId", DKMConfigManager.getGAME_ID());
			params.put("channelId", HttpParamsUtil.PARTNERID);
			params.put("ad_code", HttpParamsUtil.ADCODE);
			params.put("game_pkg", HttpParamsUtil.GAMEPKG);
			params.put("device", "1");
			params.put("serverId", HttpParamsUtil.SERVERID);

			JSONObject json = new JSONObject();
			if (isPhone) {
				json.put("mobile", username);
				json.put("mobile_code", mobileCode);
				json.put("add_type", "mobile");
				json.put("password", passwdMd5);
				params.put("sdkJson", json);

				// The phone branch signs with the mobile number as the username, so both branches
				// produce the same kind of signature over the identifier and hashed password.
				params.put("jqgame_sign",
						getAccountRegisterSign(HttpParamsUtil.PARTNERID,
								username, passwdMd5));

			} else {
				json.put("username", username);
				json.put("password", passwdMd5);
				json.put("add_type", "username");
				params.put("sdkJson", json);
				params.put("jqgame_sign",
						getAccountRegisterSign(HttpParamsUtil.PARTNERID,
								username, passwdMd5));
			}

			String url = DKMConfigManager.getRegistHost();

			// The dialog is shown only after all parameters are built. If building them throws,
			// the outer catch logs the error, no request is sent and no dialog appears.
			final ProgressDialog dialog = ProgressDialog.createDialog(self);
			dialog.setMessage("用户注册");
			dialog.show();
			new AKHttpApi().sendJson(AKHttpApi.ProxySdkHttpMethod.POST, url, params, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					try {
						String error_msg = "";
						if (jsObj.has("error_msg")) {
							error_msg = jsObj.getString("error_msg");
						}

						// A missing state defaults to -3, which goes down the same branch as state
						// 1. A response without state is then judged only by its code.
						int state = -3;
						if (jsObj.has("state")) {
							state = jsObj.getInt("state");
						}
						JSONObject rv_data_json = null;
						if (jsObj.has("data")) {
							rv_data_json = jsObj.getJSONObject("data");
						}
						String pwd = "";
						if (state == 1 || state == -3) {
							
							// A missing code also defaults to -3 and counts as failure. Failure
							// shows a toast only when errorDesc is non-empty; otherwise nothing
							// visible happens.
							int code = -3;
							if (jsObj.has("code")) {
								code = jsObj.getInt("code");
							}
							if (code != 0) {
								String errorDesc = "";
								if (jsObj.has("errorDesc")) {
									errorDesc = jsObj.getString("errorDesc");
								}

								if (!TextUtils.isEmpty(jsObj.optString("errorDesc"))) {
									Toast.makeText(self, errorDesc,Toast.LENGTH_SHORT)
											.show();
								}

							} else if (code == 0) {
								String userId;
								
								JSONObject  userInfo = null;
								if (jsObj.has("userInfo")) {
									userInfo = jsObj.getJSONObject("userInfo");
								}
								userId = userInfo.optString("userId");
								sdkStatistics.setRegisterWithAccountID(userId);
								/** 手机注册时传回服务端返回的密码 **/
								if(isPhone == true){pwd = userInfo.optString("password");}
								UserData userData = null;
								String time = System.currentTimeMillis() + "";
								userData = new UserData(userId, username,username, passwd, "", time,true);
								AppUtil.saveDatatoFile(self, userData);

								// Sets the autoLogin flag to YES in the "data" preferences, so the
								// new account is stored for automatic login along with the file
								// copy saved above.
								SharedPreferencesHelper.getInstance().setCommonPreferences(self,Context.MODE_PRIVATE, "data",	"autoLogin", "YES");
								DKMPlatform.getInstance().setUserData(userData);
								UserDateCacheUtil.saveLoginUser(self, username, passwd, false);
								if (callback != null) {
									callback.onSuccess(isPhone,pwd);
								}
							}
						} else {
							// Any state other than 1 or missing shows the server's error_msg,
							// which may be an empty toast when that field is absent.
							Toast.makeText(self, error_msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description 账号注册接口的签名
	 * @param channelId
	 * @param userName
	 * @param password
	 * @return jqgame_sign
	 */
	private static String getAccountRegisterSign(String channelId, String userName, String password) {
		// Builds "gameId=G&channelId=C&device=1&username=U&password=P" and appends the key before
		// hashing. With G=5, C=2, U=bob the digest input starts
		// "gameId=5&channelId=2&device=1&username=bob". The field order and the trailing key are
		// part of the digest, so changing either changes the signature.
		StringBuilder sb = new StringBuilder();
		sb.append("gameId=" + DKMConfigManager.getGAME_ID());
		sb.append("&channelId=" + channelId);
		sb.append("&device=" + "1");
		sb.append("&username=" + userName);
		// An empty password drops the whole "&password=" segment, not just its value.
		if (!TextUtils.isEmpty(password)) {
			sb.append("&password=" + password);
		}
		sb.append(HttpParamsUtil.SECRECTKEY);
		return MD5Util.encode(sb.toString()).toLowerCase();
	}

	
	public interface DkmRandNameCallback {
		void onSuccess(String uname);
	}
	/**
	 *
	 * @Description 获取注册名称
	 * @param self
	 * @param randNameCallback
	 */
	public static void getRegisterName(final Activity self,final DkmRandNameCallback randNameCallback) {
		// created is computed but not sent with this request.
		String created = HttpParamsUtil.getCreated();
		try {
			JSONObject params = new JSONObject();
			params.put("gameId", DKMConfigManager.getGAME_ID());
			params.put("device", "1");
			params.put("channelId", HttpParamsUtil.PARTNERID);
			params.put("jqgame_sign", getRegisterSign(HttpParamsUtil.PARTNERID,HttpParamsUtil.CLIENTID));
			String url = "http://api.platform.example//userinfo/createUser/getRandUname.html";
			new AKHttpApi().sendJson(AKHttpApi.ProxySdkHttpMethod.POST, url,params, new IHttpRequestJsonCallBack() {
					@Override
					public void callBack(JSONObject jsObj) {
						try {
							String error_msg = "";
							if (jsObj.has("error_msg")) {
								error_msg = jsObj.getString("error_msg");
							}
							int code = -3;
							if (jsObj.has("code")) {
								code = jsObj.getInt("code");
							}
							String data = "";
							if (jsObj.has("data")) {
								data = jsObj.getString("data");
							}

							// Only code 0 reaches the callback, and data comes from the string
							// field. Other codes and parse errors are silent, so the caller never
							// hears of a failure.
							if (code == 0) {
								randNameCallback.onSuccess(data);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static String getRegisterSign(String channelId, String clientId) {
		StringBuilder sb = new StringBuilder();
		// The order here is gameId, device, channelId, which differs from the account sign. The
		// clientId argument does not enter the digest.
		sb.append("gameId=" + DKMConfigManager.getGAME_ID())
		  .append("&device=" + "1")
		  .append("&channelId=" + channelId)
		  .append(HttpParamsUtil.SECRECTKEY);
		return MD5Util.encode(sb.toString()).toLowerCase();
	}



	public interface DkmCheckCallback {
		void onSuccess(String msg);
	}
	/**
	 *
	 * @Description 检查账号
	 * @param self
	 * @param userName
	 * @param checkCallback
	 */
	public static void checkRegisterName(final Activity self,final String userName,final DkmCheckCallback checkCallback) {
		try {
			JSONObject params = new JSONObject();
			params.put("gameId", DKMConfigManager.getGAME_ID());
			// The checked name is sent under the mobile key whatever its form.
			params.put("mobile", userName);
			params.put("jqgame_sign", getCheckSign(HttpParamsUtil.PARTNERID,HttpParamsUtil.CLIENTID));
			String url = "http://api.platform.example//userinfo/userInfo/check.html";
			new AKHttpApi().sendJson(AKHttpApi.ProxySdkHttpMethod.POST, url,params, new IHttpRequestJsonCallBack() {
				@Override
				public void callBack(JSONObject jsObj) {
					try {

						// A response without checkResult counts as passing and calls the callback.
						// Only an explicit false shows the message as a toast instead.
						boolean checkResult = true;
						if (jsObj.has("checkResult")) {
							checkResult = jsObj.getBoolean("checkResult");
						}
						String msg = "";
						if (jsObj.has("msg")) {
							msg = jsObj.getString("msg");
						}
						if (checkResult) {
							checkCallback.onSuccess(msg);
						} else {
								Toast.makeText(self, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static String getCheckSign(String channelId, String clientId) {
		StringBuilder sb = new StringBuilder();
		// The check signature covers only the game ID and the key; neither argument is used.
		sb.append("gameId=" + DKMConfigManager.getGAME_ID()) .append(HttpParamsUtil.SECRECTKEY);
		return MD5Util.encode(sb.toString()).toLowerCase();
	}
}
