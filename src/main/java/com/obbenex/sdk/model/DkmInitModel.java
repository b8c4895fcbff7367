/*
 * Runs the SDK start-up chain: activate registers the device, its success starts loadConfig, and
 * loadConfig's success calls loadResource, which marks initialization done. Each step reports a
 * failure to the same callback as code -1 with the exception message, and the chain stops there.
 * Server replies fill static fields of DKMConfigManager, such as DEVICE_NO, the feature flags and
 * the top, bottom and float menu lists, before the final code 0 result is delivered. Each request
 * shows its own progress dialog from onStart until onFinish.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMResultCode;
import com.obbenex.sdk.bean.DkmMenuItem;
import com.obbenex.sdk.exception.DkmException;
import com.obbenex.sdk.http.AsyncHttpClient;
import com.obbenex.sdk.http.AsyncHttpResponseHandler;
import com.obbenex.sdk.http.RequestParams;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.UserDateCacheUtil;
import com.obbenex.sdk.view.ProgressDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class DkmInitModel {
	
	/**
	 * Needs an Activity rather than a Context because the screen size is read from its window
	 * manager.
	 */
	public static void activate(final Activity context, final DkmCallBack<DkmBaseResult> callback) {
		RequestParams params = HttpParamsUtil.creatNewParams(context, "activate");
		DisplayMetrics dm = new DisplayMetrics();
		// The size of the default display is sent in pixels as decimal strings.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.put("width", dm.widthPixels + "");
		params.put("height", dm.heightPixels + "");
		params.put("brand", Build.MANUFACTURER);
		params.put("mode", Build.MODEL);
		params.put("number", HttpParamsUtil.getPhoneNumber(context));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DKMConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private ProgressDialog dialog;

					@Override
					public void onStart() {
						 // The dialog is created in onStart and dismissed in onFinish, so onFinish
						 // relies on onStart having run first.
						 dialog = ProgressDialog.createDialog(context);
						 dialog.setMessage("游戏初始化");
						 dialog.show();
					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json=new JSONObject(content);
							int code = json.getInt("code");
							// A non-zero code is rethrown as DkmException with the mapped message,
							// caught below and reported as -1.
							if(code != 0) {
								String msg = json.getString("msg");
								throw new DkmException(DKMResultCode.getMsgByResultCode(code,
										msg));
							}
							// The data field is stored as the device number before the config
							// request is made.
							DKMConfigManager.DEVICE_NO = json.getString("data");
							// Only this path continues the chain; the callback is not called here
							// because loadConfig reports later.
							loadConfig(context, callback);
						} catch (Exception ex) {
							callback.onCallback(new DkmBaseResult(-1, ex
									.getMessage()));
						}
					}

					@Override
					public void onFailure(Throwable ex) {
						callback.onCallback(new DkmBaseResult(-1, ex
								.getMessage()));
					}

					@Override
					public void onFinish() {
						 dialog.dismiss();
					}

				});
	}
	
	/**
	 * Public, so it can also run on its own; it reads the config reply into DKMConfigManager and
	 * then calls loadResource.
	 */
	public static void loadConfig(final Context context, final DkmCallBack<DkmBaseResult> callback) {
		RequestParams params = HttpParamsUtil.creatNewParams(context, "config");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DKMConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private ProgressDialog dialog;

					@Override
					public void onStart() {
						 dialog = ProgressDialog.createDialog(context);
						 dialog.setMessage("加载配置");
						 dialog.show();
					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json=new JSONObject(content);
							int code = json.getInt("code");
							if(code != 0) {
								String msg = json.getString("msg");
								throw new DkmException(DKMResultCode.getMsgByResultCode(code,
										msg));
							}
							JSONObject data = json.getJSONObject("data");
							// getInt makes visitorflag required; a missing field aborts the whole
							// config with -1.
							int guestflag = data.getInt("visitorflag");
							//可以游客登陆
							if (guestflag == 1) {
								  // Only 1 turns guest login on; other values leave whatever was
								  // cached before.
								  UserDateCacheUtil.setCanGuestLogin(context, true);
							}
							int updateflag = data.optInt("updateflag"); // 升级标志
							if (updateflag != 0) {
								data.getString("updateurl"); // 新版本更新地址url
							}
							// Each feature flag is true only for the value 1, and getInt makes all
							// three fields required.
							DKMConfigManager.ACCOUNT_ENABLE =  (data.getInt("accountflag") == 1);
							DKMConfigManager.PHONE_ENABLE = (data.getInt("mobileflag") == 1);
							DKMConfigManager.EMAIL_ENABLE = (data.getInt("emailflag") == 1);
							
							// getJSONArray throws when a menu list is missing, so top, bottom and
							// float must all be present.
							JSONArray topMenus = data.getJSONArray("top");
							DKMConfigManager.TOP_MENU = menuJsonToList(topMenus);
							
							JSONArray bottomMenus = data.getJSONArray("bottom");
							DKMConfigManager.BOTTOM_MENU = menuJsonToList(bottomMenus);
							
							JSONArray floatMenus = data.getJSONArray("float");
							DKMConfigManager.FLOAT_MENU = menuJsonToList(floatMenus);
							
							int floatType = data.getInt("viewflag");
							if (floatType != 0) {
								// viewflag 0 leaves the sidebar settings untouched; 2 selects type
								// 2 and any other non-zero value, such as 3, selects type 1, and
								// both cases turn on the user center flag.
								DKMConfigManager.SIDEBAR_TYPE = floatType == 2 ? 2 : 1;
								UserDateCacheUtil.setUserCenterCanWord(context, true);
							}
							// Reached only after every field above parsed without error.
							loadResource(context, callback);
						} catch (Exception ex) {
							callback.onCallback(new DkmBaseResult(-1, ex
									.getMessage()));
						}
					}

					@Override
					public void onFailure(Throwable ex) {
						callback.onCallback(new DkmBaseResult(-1, ex
								.getMessage()));
					}

					@Override
					public void onFinish() {
						 dialog.dismiss();
					}

				});
	}
	
	/**
	 * Converts a menu array, including nested submenus, into DkmMenuItem objects in array order; a
	 * null array gives null rather than an empty list.
	 */
	private static List<DkmMenuItem> menuJsonToList(JSONArray menuJsonArray) throws Exception {
		List<DkmMenuItem> menus = null;
		if (menuJsonArray == null) {
			return menus;
		}
		menus = new ArrayList<DkmMenuItem>();
		for (int i = 0; i < menuJsonArray.length(); i++) {
			JSONObject menuJson = menuJsonArray.getJSONObject(i);
			DkmMenuItem menuItem = new DkmMenuItem();
			menuItem.setName(menuJson.getString("menuname"));
			menuItem.setSrc(menuJson.getString("imgsrc"));
			String flag = menuJson.getString("btnflag"); // 按钮类型
			// A btnflag of "0" or an empty string marks a plain entry driven by opflag; any other
			// text is parsed as the item's flag number, and non-numeric text throws.
			if ("0".equals(flag) || StringUtils.isEmpty(flag)) {
				int openflag = menuJson.getInt("opflag"); // 触发类型 1-action触发，2-链接触发
				menuItem.setOpenflag(openflag);
				// opflag 1 reads action and 2 reads opurl; other values keep only openflag.
				if (openflag == 1) {
					menuItem.setAction(menuJson.getString("action"));
				} else if (openflag == 2) {
					menuItem.setOpenurl(menuJson.getString("opurl"));
				}
			} else {
				menuItem.setFlag(Integer.parseInt(flag));
			}
			// submenu is read as text, parsed as a JSON array and converted by a recursive call;
			// an empty value leaves the item without a submenu.
			if (menuJson.has("submenu")) {
				String submenu = menuJson.getString("submenu");
				if (!StringUtils.isEmpty(submenu)) {
					JSONArray  submenuJson = new JSONArray(submenu);
					List<DkmMenuItem> submenuList = menuJsonToList(submenuJson);
					menuItem.setSubmenu(submenuList);
				}
			}
			menus.add(menuItem);
		}
		return menus;
	}
	/**
	 * 加载资源
	 */
	public static void loadResource(Context context, DkmCallBack<DkmBaseResult> callback){
		// The success flag is set before the callback so code run from the callback already sees
		// the SDK as initialized.
		DKMConfigManager.setSDKInitSuccess(true);
		callback.onCallback(new DkmBaseResult(0, "初始化成功"));
	}
	
	public static void update(Context context){
	}
	
	public static void loadJar(Context context){
	}
	
	private static void unZipFiles(File zipfile, String descDir) throws IOException {
		ZipFile zf = new ZipFile(zipfile);
		try {
			for (Enumeration entries = zf.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = ((ZipEntry)entries.nextElement());
		    		String zipEntryName = entry.getName();
	    		InputStream in = zf.getInputStream(entry);
	    		String outPath = (descDir+File.separator+zipEntryName).replaceAll("\\*", "/");
    		
	    		//判断路径是否存在，不存在则创建文件路径
	    		final File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
	    		if(!file.exists())
	    		{
	    			file.mkdirs();
	    		}
	    		//判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
	    		if(new File(outPath).isDirectory())
	    		{	
	    			continue;
	    		}
    		
	    		OutputStream out = new FileOutputStream(outPath);
	    		byte[] buf = new byte[1024];
	    		int len;
	    		while ((len = in.read(buf)) > 0) {
		    		out.write(buf, 0, len);
		    	}
	    		in.close();
	    		out.close();
			}
		} finally {
			// Closing the archive also closes any entry stream left open.
			zf.close();
		}
	}
}
