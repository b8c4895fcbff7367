/*
 * Keeps the signed-in user in static state and runs the password login against a JSON endpoint.
 * login builds a signed request, shows a progress dialog, and routes the reply by its "state" and
 * "code" fields. On success, parseSuccessLogin builds the user record, reports it through the
 * callback from DKMConfigManager, caches the credentials and sets the autoLogin preference to
 * "YES". Failures set that preference to "NO" and usually reopen DkmLoginActivity. isLogin and
 * getUserToken read only the static user, so they reflect the last successful login in this
 * process.
 */
package com.obbenex.sdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.dkmproxy.framework.util.AKHttpApi;
import cc.dkmproxy.framework.utils.http.IHttpRequestJsonCallBack;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import cc.raltato.dkm.plugin.DKMFloatViewManager;
import com.obbenex.sdk.activity.DkmBaseActivity;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.util.AppUtil;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.LogUtil;
import com.obbenex.sdk.util.MD5Util;
import com.obbenex.sdk.util.SharedPreferencesHelper;
import com.obbenex.sdk.util.ToastUtil;
import com.obbenex.sdk.util.UserDateCacheUtil;
import com.obbenex.sdk.view.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmUserModel {
	/**
	 * The one current user for the process. Null means logged out. Only setLoginUserInfo writes
	 * it.
	 */
	private static DkmUserInfo user;
	
	/**
	 * Both branches assign the argument, so passing null is how a logout is recorded.
	 */
	public static void setLoginUserInfo(DkmUserInfo loginUser){
		if(loginUser == null){
			user = null;
		}else {
			user = loginUser;
		}
	}
	
	public static DkmUserInfo getUser() {
		return user;
	}
	
	public static boolean isLogin(){
		return getUser() != null;
	}
	
	public static String getUserToken(){
		// Returns null while logged out, so callers must handle a missing token.
		return user == null ? null : user.getToken();
	}
	
	/**
	 * Reads the persisted cache, not the static user, so it can differ from isLogin.
	 */
	public static boolean isGuestLogin(Context context){
		return UserDateCacheUtil.isGuestLogin(context);
	}
	
	/**
	 * Produces 12 timestamp digits, from the two-digit year down to the seconds, plus 6 random
	 * characters, giving 18 characters. Two calls in the same second differ only in the random
	 * suffix.
	 */
	public static String createGuestUsername() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss");//格式化输出
		String curDate = fmt.format(new Date());
        return curDate + getRandomCharAndNumr(6);
    }

    /**
     * Each position is first given a coin flip: heads adds a lowercase letter, tails adds a digit.
     */
    private static String getRandomCharAndNumr(Integer length) {
        String str = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            if (random.nextBoolean()) {
                str += (char) (random.nextInt(26) + 'a');
            } else {
                str += String.valueOf(random.nextInt(10));
            }
        }
        return str;
    }
	
	/**
	 * Runs asynchronously and returns before the server replies; the outcome arrives through
	 * DKMConfigManager.getCallBack(). Only the lowercase MD5 of the password is sent, and the raw
	 * password is kept for the credential cache.
	 */
	@SuppressLint("DefaultLocale") 
	public static void login(final Activity context,String userName, String password, boolean isMobile){
		// The same created value fills both the outer "created" field and sdkJson's login_time.
		final String created = HttpParamsUtil.getCreated();
		final String passwordMd5 = MD5Util.encode(password).toLowerCase();
		try {
			JSONObject paramObj = new JSONObject();
			paramObj.put("gameId", DKMConfigManager.getGAME_ID());
			paramObj.put("clientId", HttpParamsUtil.CLIENTID);
			paramObj.put("secrectKey", HttpParamsUtil.SECRECTKEY);
			paramObj.put("created", created);
			paramObj.put("device", "1");
			paramObj.put("serverId", HttpParamsUtil.SERVERID);
			paramObj.put("channelId", HttpParamsUtil.PARTNERID);
			
			JSONObject sdkJson = new JSONObject();
			// isMobile only picks the JSON key. The signature below always labels the value as
			// username=.
			if(isMobile)
				sdkJson.put("mobile", userName);
			else
				sdkJson.put("username", userName);
					
			sdkJson.put("password", passwordMd5);
			sdkJson.put("login_time", created);
			
			paramObj.put("sdkJson", sdkJson);
			
			// The signature covers gameId, channelId, device, the user name and the hashed
			// password. See getLoginSign.
			paramObj.put("jqgame_sign", getLoginSign(userName, passwordMd5, HttpParamsUtil.PARTNERID));
			
			String url = DKMConfigManager.getLoginHost();
			// The dialog is shown before sending and dismissed first thing in the response
			// callback.
			final ProgressDialog dialog = ProgressDialog.createDialog(context);
			dialog.setMessage("用户登录");
			dialog.show();
			AKHttpApi http = new AKHttpApi();
			http.sendJson(AKHttpApi.ProxySdkHttpMethod.POST, url, paramObj,
					new IHttpRequestJsonCallBack() {
						@Override
						public void callBack(JSONObject jsObj) {
							
							DkmCallBack<DkmLoginResult> callBack = DKMConfigManager.getCallBack();
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							try {
								if (jsObj.has("error_msg")) {
									jsObj.getString("error_msg");
								}
								// The default of -3 makes a reply without "state" take the same
								// path as state 1.
								int state = -3;
								if (jsObj.has("state")) state = jsObj.getInt("state");
								if (jsObj.has("data")) jsObj.getJSONObject("data");
								// State -2 clears auto-login and reopens the login screen without
								// calling the callback.
								if(state == -2){
									SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "autoLogin", "NO");
									ToastUtil.showToast(context, "网络链接失败");
									Intent intent = new Intent(context,DkmLoginActivity.class);
									context.startActivity(intent);
								}else
									if (state == 1 || state == -3) {
										// A missing "code" defaults to -3 and is treated as a
										// failed login.
										int code = -3;
										if (jsObj.has("code"))
											code = jsObj.getInt("code");
										
										if (code == 0) {
											parseSuccessLogin(context,jsObj,callBack,userName,password,isMobile);
										} else {
											SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "autoLogin", "NO");
											// When no callback is registered, the toast and the
											// redirect are skipped as well.
											if(callBack != null){
												callBack.onCallback(new DkmLoginResult(-1,"登录失败",null));
											    ToastUtil.showToast(context, jsObj.optString("error_msg", "用户名或是密码错误"));
												// Stops a second login screen being stacked on top
												// of the current one.
												if (!(context instanceof DkmLoginActivity)) {
												Intent intent = new Intent(context,DkmLoginActivity.class);
												context.startActivity(intent);
												}
											}
										}
									} else {
										// Any other state value counts as a failed login.
										SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "autoLogin", "NO");
										callBack.onCallback(new DkmLoginResult(-1,"登录失败",null));
										ToastUtil.showToast(context, "用户名或是密码错误");
										Intent intent = new Intent(context,DkmLoginActivity.class);
										context.startActivity(intent);
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "登录失败");
		}
	}
	/**
	 * With gameId G, channel C, user U and hash H, the input is
	 * "gameId=G&channelId=C&device=1&username=U&password=H" with the secret key appended directly.
	 * The digest is returned in lowercase.
	 */
	private static String getLoginSign(String userName, String password, String channelId){
		StringBuilder sign = new StringBuilder();
		sign.append("gameId="+DKMConfigManager.getGAME_ID())
		    .append("&channelId="+channelId)
		    .append("&device="+"1")
		    .append("&username="+userName)
		    .append("&password="+password)
		    .append(HttpParamsUtil.SECRECTKEY);
		return MD5Util.encode(sign.toString()).toLowerCase();
	}
	
	/**
	 * code is read as a string and parsed. A missing code gives "", parseInt throws, and the catch
	 * reports failure with the exception message.
	 */
	private static void parseSuccessLogin(final Context context,JSONObject retObj,final DkmCallBack<DkmLoginResult> callBack,final String username,final String password,boolean isMobile){
		String errText = "登录失败";
		try {
			int code = Integer.parseInt(retObj.optString("code"));
			if(code == 0){
				// If "userInfo" is absent, userObj is null and the next line throws into the catch
				// below.
				JSONObject userObj = retObj.optJSONObject("userInfo");
				DkmUserInfo userInfo = new DkmUserInfo();
				String token = userObj.optString("token");
				userInfo.setUserId(userObj.optString("userId"));
				userInfo.setUserName(username);
				userInfo.setSpecialUser(userObj.optString("specialUser"));
				userInfo.setUserStatus(userObj.optInt("userStatus"));
				userInfo.setNickName(userObj.optString("nickName"));
				userInfo.setChannelId(userObj.optString("channelId"));
				userInfo.setGameId(userObj.optString("gameId"));
				userInfo.setToken(token);
				userInfo.setMobile(isMobile);
				
				// The callback runs before setLoginUserInfo, so a callback that synchronously
				// calls isLogin() still sees the previous user.
				callBack.onCallback(new DkmLoginResult(0, "登录成功", userInfo));
				DkmBaseActivity.closeAllActivity(context);	
				UserDateCacheUtil.saveLoginUser(context, username, password, false);
				
				setLoginUserInfo(userInfo);
				UserDateCacheUtil.setCanAutoLogin(context, true);

				// The login time is stored as a millisecond string.
				String iTime = System.currentTimeMillis() + "";
				UserData userData = new UserData(userInfo.getUserId(), username, username, password, token, iTime, true);
				AppUtil.saveDatatoFile(context, userData);
				UserDateCacheUtil.saveLoginUser(context, username, password, false);
				// "YES" here is the counterpart of the "NO" written on every failed path in login.
				SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "autoLogin", "YES");
				DKMPlatform.getInstance().setUserData(userData);
			}else {
				if(callBack != null){
					callBack.onCallback(new DkmLoginResult(-1,retObj.optString("errorMsg") , null));
				}
				if(!TextUtils.isEmpty(retObj.optString("errorMsg"))){
					errText = retObj.optString("errorMsg");
				}
				ToastUtil.showToast(context, errText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(callBack != null){
				callBack.onCallback(new DkmLoginResult(-1,e.getMessage() , null));
			}
			ToastUtil.showToast(context, errText);
		}
	}
	
	/**
	 * Checks a token with the server. On code 0 it completes the login using the userInfo already
	 * passed in, with no fields taken from the reply.
	 */
	private static void veriToken(final Context context,String token,final String username,final String password,final DkmUserInfo userInfo,final DkmCallBack<DkmLoginResult> callBack,boolean isMobile){
		final String created = HttpParamsUtil.getCreated();
		final String channelId = HttpParamsUtil.PARTNERID;
		final String serverId = HttpParamsUtil.SERVERID+"";
		
		try {
			JSONObject paramObj = new JSONObject();
			paramObj.put("gameId", DKMConfigManager.getGAME_ID());
			paramObj.put("clientId", HttpParamsUtil.CLIENTID);
			paramObj.put("secrectKey", HttpParamsUtil.SECRECTKEY);
			paramObj.put("created", created);
			paramObj.put("device", "1");
			paramObj.put("serverId", serverId);
			paramObj.put("channelId", channelId);
			
			JSONObject sdkJson = new JSONObject();
			sdkJson.put("username", username);
					
			sdkJson.put("token", token);
			
			paramObj.put("sdkJson", sdkJson);
			
			// Unlike the login signature, this one covers only gameId, channelId, serverId and
			// device, not the user name or token.
			paramObj.put("jqgame_sign", getVeriTokenSign(channelId,serverId));
			
			AsyncHttpClient client = new AsyncHttpClient();
			// The endpoint is a fixed path appended to DKMConfigManager.getHost().
			client.postJson(context, DKMConfigManager.getHost()+"userinfo/token/index.html",paramObj,new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					LogUtil.d("onSuccess : "+content);
					String errText = "登录失败";
					try{
						JSONObject retObj = new JSONObject(content);
						int code = Integer.parseInt(retObj.optString("code"));
						if(code == 0){
							// Every success side effect sits inside this check. With a null
							// callback, nothing is cached and the static user is not set.
							if(callBack != null){
								DkmBaseActivity.closeAllActivity(context);	
								UserDateCacheUtil.saveLoginUser(context, username, password, false);
								
								setLoginUserInfo(userInfo);
								UserDateCacheUtil.setCanAutoLogin(context, true);
								// This path shows the float view and calls the callback last,
								// after all state is stored.
								DKMFloatViewManager.showFloatView(context);
								callBack.onCallback(new DkmLoginResult(0, "登录成功", userInfo));
							}
						}else {
							if(callBack != null){
								callBack.onCallback(new DkmLoginResult(-1,retObj.optString("errorMsg") , null));
							}
							if(!TextUtils.isEmpty(retObj.optString("errorMsg"))){
								errText = retObj.optString("errorMsg");
							}
							ToastUtil.showToast(context, errText);
						}
					}catch(Exception e){
						e.printStackTrace();
						if(callBack != null){
							callBack.onCallback(new DkmLoginResult(-1,e.getMessage() , null));
						}
						ToastUtil.showToast(context, errText);
					}
				}

				// Transport failures report the throwable's message and show a generic toast.
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if(callBack != null){
						callBack.onCallback(new DkmLoginResult(-1,error.getMessage() , null));
					}
					ToastUtil.showToast(context, "登录失败");
				}
			
			});
		}catch (Exception e) {
			e.printStackTrace();
			if(callBack != null){
				callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));
			}
			ToastUtil.showToast(context, "登录失败");
		}
	}
		
	/**
	 * With gameId G, channel C and server S, the input is
	 * "gameId=G&channelId=C&serverId=S&device=1" with the secret key appended directly, hashed and
	 * lowercased.
	 */
	private static String getVeriTokenSign(String channelId, String serverId){
		StringBuilder sign = new StringBuilder();
		sign.append("gameId="+DKMConfigManager.getGAME_ID())
		    .append("&channelId="+channelId)
		    .append("&serverId="+serverId)
		    .append("&device=1")
		    .append(HttpParamsUtil.SECRECTKEY);
		return MD5Util.encode(sign.toString()).toLowerCase();
	}
}
