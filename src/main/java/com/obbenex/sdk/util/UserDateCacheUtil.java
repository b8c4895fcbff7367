/*
 * Persists the SDK's login and UI state in one private SharedPreferences file, and mirrors the
 * account list into a Base64-encoded JSON file so it can be recovered when preferences are empty.
 * saveLoginUser is the main writer: it updates preferences, then builds a three-key map (last
 * name, account JSON, game-id list) and hands its encoded form to saveCacheDataToSDCard. Readers
 * such as getPasswordByUsername and getAllLoginUser look in preferences first and fall back to
 * getCacheDataFromSDCard. Every account lookup parses the "AllLoginUser" JSON, a map from username
 * to password, so that format is shared by all of them. The remaining methods are single-key
 * getters and setters, each saving with a synchronous commit.
 */
package com.obbenex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.obbenex.sdk.DKMConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 读取和保存用户信息的工具类
 */
public class UserDateCacheUtil {
	/**
	 * Name of the single SharedPreferences file that every method here reads and writes; renaming
	 * it leaves all previously stored values unreachable.
	 */
	private static final String DKM_USERINFO = "DKMUserInfo";
	
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
	 * for null or empty input or when MD5 is unavailable; each digest byte becomes two hex
	 * characters, so a result is always 32 characters.
	 */
	public static String Md5(String str) {
		MessageDigest md;
		String result = "";

		try {
			if (!TextUtils.isEmpty(str)) {
				md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				byte b[] = md.digest();

				int i;
				StringBuffer buf = new StringBuffer("");

				for (int offset = 0; offset < b.length; offset++) {
					i = b[offset];

					// Java bytes are signed: byte -1 arrives as int -1, and adding 256 gives 255,
					// so toHexString yields "ff" instead of "ffffffff".
					if (i < 0) {
						i += 256;
					}
					String s = Integer.toHexString(i);
					// toHexString drops leading zeros, so 10 gives "a"; padding it to "0a" keeps
					// every byte exactly two characters wide.
					if( 2>s.length()){
						s="0"+s;
					}
					buf.append(s);
				}
				result = buf.toString();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 保存用户登录信息
	 */
	public static void saveLoginUser(Context context, String userName, String password, boolean isMobile){
		// Both values are trimmed before storage, so " bob " and "bob" share one entry; a null
		// argument throws here before anything is written.
		userName = userName.trim();
		password = password.trim();
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LastLoginName", userName);
		editor.putBoolean("isMobile", isMobile);
		GsonBuilder builder = new GsonBuilder();      
		builder.excludeFieldsWithoutExposeAnnotation();        
		Gson gson = builder.create();
		String userJson = sp.getString("AllLoginUser", null);
		
		// When preferences hold no account map, for example after app data was cleared, the file
		// copy is loaded so earlier accounts are merged rather than lost.
		if(userJson == null ){
			userJson = getCacheDataByKey(context,"AllLoginUser");
		}
	
		Map<String, String> userMap;
		if(userJson == null || "".equals(userJson)){
		    userMap = new HashMap<String, String>();
		}else{
			userMap= gson.fromJson(userJson, new TypeToken<Map<String, String>>(){}.getType());
		}
		// A repeat login under the same trimmed name replaces its password, so the map holds at
		// most one entry per username.
		if(userMap.containsKey(userName)){
			userMap.remove(userName);
		}
		userMap.put(userName, password);
		String allMapString = gson.toJson(userMap); 
		editor.putString("AllLoginUser", allMapString);
		// Marks account login as the current mode, clearing the flag that saveThirdLoginUser sets
		// to true.
		editor.putBoolean("isThird", false);
		// commit writes synchronously before the file mirror is built, so preferences are already
		// updated even if the file write later fails.
		editor.commit();
		
		/*    获取gameid集合以∑区分        */
		String cacheGameId = getCacheDataByKey(context,"gameids"); 
		String allGameIds;
		// Game ids are joined with "∑": a cache of "g1∑g2" with current id "g3" becomes
		// "g1∑g2∑g3", while current id "g2" leaves it unchanged, so each id appears once.
		if(cacheGameId == null || "".equals(cacheGameId)){
			allGameIds = DKMConfigManager.getGAME_ID();
		}else{
			if (!Arrays.asList(cacheGameId.split("∑")).contains(DKMConfigManager.getGAME_ID())) {
				allGameIds = cacheGameId + "∑" + DKMConfigManager.getGAME_ID();
			} else {
				allGameIds = cacheGameId;
			}
		}
		
		// The file always receives just these three keys and is rewritten whole, so any other key
		// it held is dropped on every save.
		Map<String, String> cacheMap = new HashMap<String, String>();
		cacheMap.put("LastLoginName", userName);
		cacheMap.put("AllLoginUser",  allMapString);
		cacheMap.put("gameids",  allGameIds);
		String cacheDatas = gson.toJson(cacheMap);
		// The reader decodes only the first line of the file, so this encoded string must stay on
		// a single line.
		String base64String = Base64.encode(cacheDatas.getBytes());
		saveCacheDataToSDCard(context,base64String);
	}
	
	public static void saveThirdLoginUser(Context context, int loginType, String loginToken, String nickName) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// "loginType" is not removed by a later saveLoginUser, so getLoginType keeps returning it
		// after switching back to account login.
		editor.putInt("loginType", loginType);
		editor.putString("loginToken",loginToken);
		editor.putString("nickName", nickName);
		editor.putBoolean("isThird", true);
		editor.commit();
	}
	
	public static boolean isThirdLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean("isThird", false);
	}
	
	/**
	 * 获得第三方登入类型
	 */
	public static int getThirdLoginType(Context context) {  
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE); 
		// -1 means no third-party login type has been saved.
		return  sp.getInt("loginType",-1);   
	}

	/**
	 * 设置是否游客登录
	 */
	public static void setIsGuestLogin(Context context, boolean isGuestLogin) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key spelling "guestLoin" must match the one read in isGuestLogin.
		editor.putBoolean("guestLoin", isGuestLogin);
		editor.commit();
	}
	
	/**
	 * 判断本地是否储存游客
	 */
	public static boolean isGuestLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("guestLoin", false);
	}
	
	/**
	 * 读取最后一次登陆的用户名
	 */
	public static String getLastLoginUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		String userName = sharedPreferences.getString("LastLoginName", "");   
		return userName;
	}
	
	//返回用户是否点击手机登录按钮
	public static boolean getLastLoginUserType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		// Defaults to true when nothing has been saved, so a fresh install reports the mobile
		// option.
		return sharedPreferences.getBoolean("isMobile", true);
	}
	
	/**
	 * 读取最后一次登陆游客的用户名
	 */
	public static String getGuestLoginUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		// Returns null rather than "" when the key is absent.
		String userName = sharedPreferences.getString("GuestLoginName", null);
		return userName;
	}
	
	public static String getLoginType(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(DKM_USERINFO,Context.MODE_PRIVATE);   
		// contains() separates never-set from stored, so callers get "" rather than "-1" when no
		// type was saved; a saved type 2 yields "2".
		String loginType=sharedPreferences.contains("loginType") ? String.valueOf(sharedPreferences.getInt("loginType",-1)) : "";
		return loginType;
	}
	
	public static String getToken(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(DKM_USERINFO,Context.MODE_PRIVATE);
		String loginToken=sharedPreferences.getString("loginToken","");  
		return loginToken;
	}
	
	public static String getNickName(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(DKM_USERINFO,Context.MODE_PRIVATE);
		String nickName=sharedPreferences.getString("nickName","");
		return nickName;
	}
	
	/**
	 *  读取登陆过的所有用户
	 */
	public static Set<String> getAllLoginUser(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		String userMapStr = sharedPreferences.getString("AllLoginUser", null);
		Map<String, String> userMap; 
		// A missing or blank value falls back to the file copy, which may return null.
		if(userMapStr == null || userMapStr.trim().length() <= 0){
			return getAllLoginUserBySDCard(context);
		}else{
			GsonBuilder builder = new GsonBuilder();      
			builder.excludeFieldsWithoutExposeAnnotation();        
			Gson gson = builder.create();
			userMap= gson.fromJson(userMapStr, new TypeToken<Map<String, String>>(){}.getType());
			return userMap.keySet();
		}
	}
	
	public static Set<String> getAllLoginUserBySDCard(Context context){
		Map<String, String> dataMap = getCacheDataFromSDCard(context);
		// Stays null when the file is absent, unreadable or lacks the account map, so callers of
		// this method and of getAllLoginUser must handle null.
		Set<String> usernameSet = null;
		if(dataMap != null && dataMap.containsKey("AllLoginUser")){
			String userMapStr =  dataMap.get("AllLoginUser");
			GsonBuilder builder = new GsonBuilder();      
			builder.excludeFieldsWithoutExposeAnnotation();        
			Gson gson = builder.create();
			Map<String, String> userMap= gson.fromJson(userMapStr, new TypeToken<Map<String, String>>(){}.getType());
			usernameSet = userMap.keySet();
		}
		return usernameSet;
	}
	
	
	/**
	 * 通过用户名获取密码
	 */
	public static String getPassWordBySDCardUserName(Context context,String userName){
		// Reads only the file copy and ignores preferences; an unknown name or missing file gives
		// "".
		Map<String, String> dataMap = getCacheDataFromSDCard(context);
		if(dataMap != null && dataMap.containsKey("AllLoginUser")){
			String userMapStr =  dataMap.get("AllLoginUser");
			GsonBuilder builder = new GsonBuilder();      
			builder.excludeFieldsWithoutExposeAnnotation();        
			Gson gson = builder.create();
			Map<String, String> userMap= gson.fromJson(userMapStr, new TypeToken<Map<String, String>>(){}.getType());
			if(userMap.containsKey(userName)){
				return userMap.get(userName);
			}
		}
		return "";
	}
	
	public static String getPasswordByUsername(Context context, String userName){
		// A null or empty name returns "" before any storage is touched.
		if(userName == null ||"".equals(userName)){
			return "";
		}else{
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					DKM_USERINFO, Context.MODE_PRIVATE);
			String passWord = "";
			String userMapStr = sharedPreferences.getString("AllLoginUser", null);
			// Falls back to the file only when the key is absent; a stored empty or blank value
			// returns "" at the next check, unlike getAllLoginUser, which also falls back on
			// blank.
			if(userMapStr == null){
				userMapStr =  getCacheDataByKey(context,"AllLoginUser");
			}
			Map<String, String> userMap; 
			if(userMapStr == null || userMapStr.trim().length() <= 0){
				return "";
			}else{
				GsonBuilder builder = new GsonBuilder();      
				builder.excludeFieldsWithoutExposeAnnotation();        
				Gson gson = builder.create();
				userMap= gson.fromJson(userMapStr, new TypeToken<Map<String, String>>(){}.getType());
				if(userMap.containsKey(userName)){
					passWord = userMap.get(userName);
				}
				return passWord;
			}
		}
	}
	
	/**
	 * 是否开启自动登陆
	 */
	public static boolean getCanAutoLogin(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("autoLogin", false);
	}
	
	/**
	 * 设置是否开启自动登陆
	 */
	public static void setCanAutoLogin(Context context,boolean isLogin){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autoLogin",isLogin);
		editor.commit();
	}
	
	/**
	 *个人中心按钮是否可用 
	 */
	public static boolean getUserCenterCanWord(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("userCenterWork", false);
	}
	
	/**
	 * 设置个人中心按钮是否可用
	 */
	public static void setUserCenterCanWord(Context context,boolean canWord){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("userCenterWork",canWord);
		editor.commit();
	}
	
	/**
	 *游客登录按钮是否可见
	 */
	public static boolean getCanGuestLogin(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("canguestlogin", false);
	}
	
	/**
	 * 设置游客登录按钮是否可用
	 */
	public static void setCanGuestLogin(Context context,boolean can){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("canguestlogin",can);
		editor.commit();
	}
	
	/**
	 * 第三方登录 是否显示
	 */
	public static boolean getCanThirdLogin(Context context,boolean can){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
	
		int qq=sharedPreferences.getInt("qq", 0);
		int weibo=sharedPreferences.getInt("weibo", 0);
		int wx=sharedPreferences.getInt("wx", 0);
		return sharedPreferences.getBoolean("", can);
	}
	
	/**
	 * 第三方登录 按钮是否可见
	 */
	public static void setCanThirdLogin(Context context, Map<String ,Integer> threeLoginType){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Map.get returns an Integer that is unboxed here; a missing "qq", "weibo" or "wx" entry
		// throws NullPointerException before commit, so all three must be present.
		editor.putInt("qq",threeLoginType.get("qq"));
		editor.putInt("weibo",threeLoginType.get("weibo"));
		editor.putInt("wx",threeLoginType.get("wx"));
		editor.commit();
	}
	
	/**
	 * 获得自动登录状态
	 */
	public static boolean getIsAutoLoginChoose(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		// Defaults to true, unlike "autoLogin", which defaults to false.
		return sharedPreferences.getBoolean("autoLoginType", true );
	}

	public static void setIsAutoLoginChoose(Context context, boolean autoLoginType) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autoLoginType", autoLoginType);
		editor.commit();
	}

	/**
	 * 保存mac地址
	 */
	public static void setMacId(Context context, String macId) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("macId", macId);
		editor.commit();
	}
	
	/**
	 * 获得mac地址
	 */	
	public static String getMacId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		return sharedPreferences.getString("macId", "");
	}
	
	/**
	 * 设置是否第一次启动
	 */
	public static void setFisrtBoot(Context context,boolean isFirstBoot){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("firstboot", isFirstBoot);
		editor.commit();
	}
	
	/**
	 * 判断是否第一次启动
	 */
	public static boolean isFirstBoot(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		// Stays true until setFisrtBoot is called with false.
		return sharedPreferences.getBoolean("firstboot", true);
	}
	
	/**
	 * 一天 第一次启动
	 */
	public static boolean isTodayFirstBoot(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DKM_USERINFO, Context.MODE_PRIVATE);
		// Reading has a side effect: today's date is stored before returning, so the first call on
		// a given day returns true and later calls that day return false.
		String dateString= sharedPreferences.getString("bootDate", null);
		// The comparison is plain string equality of yyyy-MM-dd dates in the device's default time
		// zone, so a time zone change can flip the result.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String date=dateFormat.format(new Date());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("bootDate", date);
		editor.commit();
		return !date.equals(dateString);
	}
	
	/**
	 * Saves the account cache in the app's private files, out of other apps' reach.
	 */
	public static void saveCacheDataToSDCard(Context context, String base64String){
		// Nothing is written unless external storage reports MEDIA_MOUNTED; when it does, the
		// target is getFilesDir()/dkmgame/data.txt.
		if (isSDCardMounted()) {
			File filesDir = context.getFilesDir();
			File dkmdir = new File(filesDir.getPath()+"/dkmgame");		
			if(!dkmdir.exists()){
				dkmdir.mkdirs();
			}
		
			String path = dkmdir.getPath()+"/data.txt";
			File file = new File(path);
		
			BufferedWriter bufferedWriter = null;
			try {
	            if (!file.exists()) {
	                file.createNewFile();
	            }
	            // FileWriter without append truncates the file, so each save replaces the previous
	            // content entirely.
	            bufferedWriter=new BufferedWriter(new FileWriter(file));
	            bufferedWriter.write(base64String);
	            bufferedWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
		    	e.printStackTrace();
			}finally{
		    	if(bufferedWriter != null){
		    		try {
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
			}
		}
	}
	
	/**
	 *	根据key获取缓存数据
	 */
	public static String getCacheDataByKey(Context context, String key){
		// Returns null when the file yields no map or the key is absent; callers here treat null
		// and "" alike as no data.
		Map<String, String> dataMap = getCacheDataFromSDCard(context);
		String result = null;
		if(dataMap != null && dataMap.containsKey(key)){
			result = dataMap.get(key);
		}
		return result;
	}
	
	/**
	 * Reads the account cache from the app's private files.
	 */
	public static Map<String, String> getCacheDataFromSDCard(Context context){
		BufferedReader bufferedReader = null;
		Map<String, String> dataMap = null;
		// Returns null when storage is not mounted or the directory or file is missing; decoding
		// or parsing exceptions are caught and printed, leaving dataMap null.
		if (isSDCardMounted()) {
			File filesDir = context.getFilesDir();
			File dkmdir = new File(filesDir.getPath()+"/dkmgame");		
			if(!dkmdir.exists()){
				return null;
			}else{
				String path = dkmdir.getPath()+"/data.txt";
				File file = new File(path);
				if(!file.exists()){
					return null;
				}else{
					try {
						bufferedReader= new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						// Only the first line is read, matching the single line that
						// saveCacheDataToSDCard writes.
						String dataline = bufferedReader.readLine();
						byte[] decoderedData = Base64.decode(dataline);
						GsonBuilder builder = new GsonBuilder();      
						builder.excludeFieldsWithoutExposeAnnotation();        
						Gson gson = builder.create();
						// Decodes the bytes with the platform default charset, the same one
						// getBytes used when the data was encoded.
						String mapDataString = new String(decoderedData);
						dataMap = gson.fromJson(mapDataString, new TypeToken<Map<String, String>>(){}.getType());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
				    } catch (Exception e) {
				    	e.printStackTrace();
					}finally{
						if(bufferedReader != null){
							try {
								bufferedReader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}	
					}
			}
		}
		} 
		return dataMap;
	}
	
	/**
	 * 判断sd卡是否可用
	 * @return  true : sdcard可用   false ：sdcard不可用
	 */
	public static boolean isSDCardMounted() {
		// Returns true only when the state string is exactly MEDIA_MOUNTED; read-only or other
		// states return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void setFloatViewStatus(Context context, boolean isShow) {
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShow", isShow);
		editor.commit();
	}
	
	public static boolean getFloatViewStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		// Defaults to false when the floating view state has never been saved.
		return sharedPreferences.getBoolean("isShow", false);
	}
	
	public static void saveFloatViewYPosition(Context context, float y){
		SharedPreferences sp = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("FloatViewYPosition", y);
		editor.commit();
	}
	
	public static float getFloatViewYPosition(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(DKM_USERINFO, Context.MODE_PRIVATE);
		// -1 marks an unsaved position; a genuinely stored -1 cannot be told apart from it.
		return sharedPreferences.getFloat("FloatViewYPosition", -1);
	}
}
