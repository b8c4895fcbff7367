/*
 * Keeps the SDK's single account state: one in-memory current user, mirrored to an encrypted
 * per-user record file reached through FileStorage, plus private preferences that hold passwords
 * and the last-used record path. The login, registration and account-security methods each run one
 * request task on the calling thread. They map a successful response onto a new User or onto
 * currentUser and report the outcome to a listener that must not be null. setCurrentUser is the
 * common commit point: it updates memory, records the user's file path as the last one and
 * rewrites that user's record. At startup loadOrCreateUser restores a user by trying the saved
 * path, then the registered-user files, then the path kept on the card, and finally a new device
 * user.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.BindPhoneListener;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.listener.CheckPhoneListener;
import com.zaltatro.game.sdk.listener.DeleteMessageCallback;
import com.zaltatro.game.sdk.listener.EmailCodeListener;
import com.zaltatro.game.sdk.listener.FaqDetailListener;
import com.zaltatro.game.sdk.listener.FaqListListener;
import com.zaltatro.game.sdk.listener.KubiNumListener;
import com.zaltatro.game.sdk.listener.LoginListener;
import com.zaltatro.game.sdk.listener.MessageInfoListener;
import com.zaltatro.game.sdk.listener.MessageListCallback;
import com.zaltatro.game.sdk.listener.ModifyCallback;
import com.zaltatro.game.sdk.listener.PasswordChangeCallback;
import com.zaltatro.game.sdk.listener.PayRecordListener;
import com.zaltatro.game.sdk.listener.PhoneResetCallback;
import com.zaltatro.game.sdk.listener.PhoneSendCallback;
import com.zaltatro.game.sdk.listener.RedPointListener;
import com.zaltatro.game.sdk.listener.RegisterListener;
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.listener.SecurityQuestionListener;
import com.zaltatro.game.sdk.listener.UserInfoListener;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.task.AccountSecurityInfoApi;
import com.zaltatro.game.sdk.task.AutoRegistTask;
import com.zaltatro.game.sdk.task.BindPhoneTask;
import com.zaltatro.game.sdk.task.ChargeHistoryTask;
import com.zaltatro.game.sdk.task.CheckAnswerTask;
import com.zaltatro.game.sdk.task.FaqDetailRequester;
import com.zaltatro.game.sdk.task.FaqListRequester;
import com.zaltatro.game.sdk.task.FirstSetPwdApi;
import com.zaltatro.game.sdk.task.GetResetPwdTypeTask;
import com.zaltatro.game.sdk.task.GiftBagRequester;
import com.zaltatro.game.sdk.task.LoginTask;
import com.zaltatro.game.sdk.task.MessageActionRequester;
import com.zaltatro.game.sdk.task.MessageInfoClient;
import com.zaltatro.game.sdk.task.MessageListClient;
import com.zaltatro.game.sdk.task.ModifyPasswordTask;
import com.zaltatro.game.sdk.task.PayPsdCodeTask;
import com.zaltatro.game.sdk.task.PhoneBindingRequester;
import com.zaltatro.game.sdk.task.QueryKubiTask;
import com.zaltatro.game.sdk.task.RegByMobileTask;
import com.zaltatro.game.sdk.task.RegisterTask;
import com.zaltatro.game.sdk.task.RequestEmailCodeTask;
import com.zaltatro.game.sdk.task.ResetPasswordTask;
import com.zaltatro.game.sdk.task.ResetPayPwdTask;
import com.zaltatro.game.sdk.task.ResetPwdTask;
import com.zaltatro.game.sdk.task.SendMobileCodeTask;
import com.zaltatro.game.sdk.task.SendSecurityEmailCodeTask;
import com.zaltatro.game.sdk.task.SetPayPwdApi;
import com.zaltatro.game.sdk.task.SetSecurityEmailApi;
import com.zaltatro.game.sdk.task.SetSecurityQuestionApi;
import com.zaltatro.game.sdk.task.TipsTask;
import com.zaltatro.game.sdk.task.UpdateBindPhoneApi;
import com.zaltatro.game.sdk.task.UpdateHeadTask;
import com.zaltatro.game.sdk.task.UpdateIdCardApi;
import com.zaltatro.game.sdk.task.UpdatePayPwdApi;
import com.zaltatro.game.sdk.task.UpdateSecurityEmailTask;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountManager {
	/**
	 * Lazily created singleton; every caller shares the one currentUser through it.
	 */
	private static AccountManager instance;

	/**
	 * Checks for null before and after taking the class lock, so at most one instance is built
	 * even when two threads call this together.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			synchronized (AccountManager.class) {
				if (instance == null)
					instance = new AccountManager();
			}
		}
		return instance;
	}

	private AccountManager() {
	}

	/**
	 * Serializes a user into the JSON bytes that saveUserData encrypts and writes. Null strings
	 * become "" so every key is present for loadUserFromFile. The userType and token app id are
	 * put as numbers. On any exception it returns null.
	 */
	private static byte[] toUserBytes(User user) {
		try {
			JSONObject json = new JSONObject();

			// The userName key holds the openId and the nickName key holds getUserName;
			// loadUserFromFile reads them back in that order as the User's openId and name.
			json.put("userName", user.getOpenId() == null ? "" : user
					.getOpenId());
			json.put("nickName", user.getUserName() == null ? "" : user
					.getUserName());
			// the password stays in the app's private settings (saveUserData), not on the card
			json.put("password", "");
			json.put("userType", user.getUserType());
			json.put("signature",
					user.getSignature() == null ? "" : user.getSignature());
			json.put("sex", user.getSex() == null ? "" : user.getSex());
			json.put("birthday",
					user.getBirthday() == null ? "" : user.getBirthday());
			json.put("age", user.getAge() == null ? "" : user.getAge());
			json.put("province",
					user.getProvince() == null ? "" : user.getProvince());
			json.put("city", user.getCity() == null ? "" : user.getCity());
			json.put("headIconUrl",
					user.getHeadIconUrl() == null ? "" : user.getHeadIconUrl());
			json.put("trueName",
					user.getTrueName() == null ? "" : user.getTrueName());
			json.put("securityEmail",
					user.getSecurityEmail() == null ? "" : user
							.getSecurityEmail());
			// The token and its app id are written as a pair; loadUserFromFile restores them only
			// when neither key is JSON null.
			json.put("kugouTokenAppId", user.getKugouTokenAppId());
			json.put("kugouToken",
					user.getKugouToken() == null ? "" : user.getKugouToken());

			String jsonStr = json.toString();
			if (!TextUtils.isEmpty(jsonStr)) {
				return jsonStr.getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when serialization threw, because JSONObject.toString of a filled object is
		// never empty.
		return null;
	}

	/**
	 * Returns the record path that saveLastUserPath stored, or null before any save; getLastUser
	 * and resolveUser feed it straight to loadUserFromFile.
	 */
	private static String getLastUserPathFromPrefs() {
		SharedPreferences prefs = SdkCore.getContext().getSharedPreferences(
				"last_user_path_setting", Context.MODE_PRIVATE);
		return prefs.getString("userDataFilePath", null);
	}

	/**
	 * Private preferences keyed by openId, holding the password that saveUserData last wrote for
	 * that account.
	 */
	private static SharedPreferences passwordPrefs() {
		return SdkCore.getContext().getSharedPreferences(
				"user_password_setting", Context.MODE_PRIVATE);
	}

	/** The password saveUserData kept for openId; a file saved before keeps its own. */
	private static String savedPassword(String openId, String filePassword) {
		// The file value is only a fallback used when no key exists for openId. Once saveUserData
		// has run for an account, even a stored "" (from a null password) wins over the file.
		return passwordPrefs().getString(openId, filePassword);
	}

	/**
	 * Reads the path that saveLastUserPath copied to the card, so a user can be found after the
	 * app's own preferences are gone. It returns null when storage is unavailable, the file is
	 * missing or empty, or the decrypted text is not JSON with userDataFilePath.
	 */
	private static String readUserPathFromSdCard() {
		String path = null;
		if (FileStorage.isStorageAvailable()) {
			byte[] bs = null;
			int gameType = SdkCore.getGameType();
			// Game type 0 reads the main path file and any other type reads the alternate one,
			// matching the file that saveLastUserPath writes for the same type.
			if (gameType == 0) {
				if (FileStorage.exists(SdkConstants.USER_PATH_FILE_MAIN)) {
					bs = FileStorage.readFile(SdkConstants.USER_PATH_FILE_MAIN);
				}
			} else {
				if (FileStorage.exists(SdkConstants.USER_PATH_FILE_ALT)) {
					bs = FileStorage.readFile(SdkConstants.USER_PATH_FILE_ALT);
				}
			}
			if (bs != null && bs.length > 0) {
				// The bytes are decrypted before being parsed; a parse failure is swallowed and
				// leaves path null.
				CodecUtils.decrypt(bs);
				String text = new String(bs);
				if (!TextUtils.isEmpty(text))
					try {
						JSONObject json = new JSONObject(text);
						path = json.getString("userDataFilePath");
					} catch (Exception e) {
					}
			}
		}
		return path;
	}

	/**
	 * Stores the path in two places: the private preferences, which getLastUser reads, and an
	 * encrypted JSON file on the card, which findLastUser reads.
	 */
	private static void saveLastUserPath(String userDataFilePath) {
		SharedPreferences prefs = SdkCore.getContext().getSharedPreferences(
				"last_user_path_setting", Context.MODE_PRIVATE);
		// The preference is committed even for an empty path, so persistLastUser(null) clears the
		// remembered user before the early return below.
		prefs.edit().putString("userDataFilePath", userDataFilePath)
				.commit();

		if (TextUtils.isEmpty(userDataFilePath))
			return;

		if (FileStorage.isStorageAvailable()) {
			// Both path files are created when missing, but only the one chosen by the game type
			// is written, so the other may stay empty.
			if(!FileStorage.exists(SdkConstants.USER_PATH_FILE_MAIN)){
				FileStorage.createFile(SdkConstants.USER_PATH_FILE_MAIN, 1);
			}
			if(!FileStorage.exists(SdkConstants.USER_PATH_FILE_ALT)){
				FileStorage.createFile(SdkConstants.USER_PATH_FILE_ALT, 1);
			}
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("userDataFilePath", userDataFilePath);
				byte[] bs = jsonObj.toString().getBytes();
				CodecUtils.encrypt(bs);
				int gameType = SdkCore.getGameType();
				if(gameType == 0){
					FileStorage.writeFile(SdkConstants.USER_PATH_FILE_MAIN, bs);
				}else{
					FileStorage.writeFile(SdkConstants.USER_PATH_FILE_ALT, bs);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the record path from the openId, for example openId "abc" gives USER_DATA_DIR +
	 * "abc.ud"; a null user gives "".
	 */
	private static String getUserFilePath(User userData) {
		return (userData == null ? "" : SdkConstants.USER_DATA_DIR
				+ userData.getOpenId() + ".ud");
	}
	
	/**
	 * Same naming rule keyed by a bare openId; an empty or null id gives "".
	 */
	private static String getUserFilePathByOpenId(String openid) {
		return (TextUtils.isEmpty(openid) ? "" : SdkConstants.USER_DATA_DIR
				+ openid + ".ud");
	}
	
	/**
	 * Reads one account's record file; the password comes from the preferences when saveUserData
	 * has stored one.
	 */
	private User loadUserByOpenId(String openid){
		String path = getUserFilePathByOpenId(openid);
		return loadUserFromFile(path);
	}

	/**
	 * Writes the user's encrypted record, creating the file first, and then stores the password in
	 * the private preferences under the openId. It returns false when the user is null, storage is
	 * unavailable or any step throws. If the throw happens before the preference commit, the
	 * password stays as it was.
	 */
	public boolean saveUserData(User user) {
		try {
			if (user == null || !FileStorage.isStorageAvailable())
				return false;

			String userDataFilePath = getUserFilePath(user);
			if (!FileStorage.exists(userDataFilePath)) {
				FileStorage.createFile(userDataFilePath, 1);
			}
			byte[] bs = toUserBytes(user);
			// encrypt is applied to bs before bs is written, so the file never holds the plain
			// JSON.
			CodecUtils.encrypt(bs);
			FileStorage.writeFile(userDataFilePath, bs);
			passwordPrefs().edit().putString(
					user.getOpenId() == null ? "" : user.getOpenId(),
					user.getPassword() == null ? "" : user.getPassword()).commit();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Removes only the record file; the password entry in the preferences and the remembered last
	 * path are left untouched. It returns true even when no file existed.
	 */
	public boolean deleteUserData(User user) {
		try {
			if (user == null || !FileStorage.isStorageAvailable())
				return false;

			String userDataFilePath = getUserFilePath(user);
			if (FileStorage.exists(userDataFilePath)) {
				FileStorage.deleteFile(userDataFilePath);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Remembers the user's record path as the last user; a null user stores "" and so forgets the
	 * last user.
	 */
	public boolean persistLastUser(User user) {
		try {
			String userDataFilePathOnSDcard = getUserFilePath(user);
			saveLastUserPath(userDataFilePathOnSDcard);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * First restore step: loads the record named by the preference path. It returns null when
	 * storage is unavailable, nothing was saved or the file can't be read.
	 */
	public User getLastUser() {
		try {
			User user = null;
			if (!FileStorage.isStorageAvailable())
				return user;

			String latestUserDataFilePathOnSp = getLastUserPathFromPrefs();
			user = loadUserFromFile(latestUserDataFilePathOnSp);
			if (user != null) {
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fallback restore step. It prefers the first registered user found among the record files, in
	 * the order listFiles returns them, and only then the path recorded on the card.
	 */
	public User findLastUser() {
		try {
			User user = null;
			if (!FileStorage.isStorageAvailable())
				return user;

			ArrayList<User> registeredUsers = loadRegisteredUsers();
			if (registeredUsers != null && registeredUsers.size() > 0) {
				return registeredUsers.get(0);
			}

			String latestUserDataFilePathOnSDcard = readUserPathFromSdCard();
			user = loadUserFromFile(latestUserDataFilePathOnSDcard);
			if (user != null) {
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decrypts and parses one record, returning null when the file is missing or empty or the JSON
	 * lacks a required key. Only the openId, name, password, userType and token pair are restored.
	 * The other fields that toUserBytes writes, such as sex, city or head icon, are not read back.
	 */
	private User loadUserFromFile(String filePath) {
		if (FileStorage.exists(filePath)) {
			byte[] bs = FileStorage.readFile(filePath);
			if (bs != null && bs.length > 0) {
				CodecUtils.decrypt(bs);
				String text = new String(bs);
				if (!TextUtils.isEmpty(text))
					try {
						JSONObject jsonObj = new JSONObject(text);
						String openId = jsonObj.getString("userName");
						String username = jsonObj.getString("nickName");
						// Looks up the preference password before falling back to the file's
						// password key.
						String password = savedPassword(openId, jsonObj.getString("password"));
						int userType = jsonObj.getInt("userType");
						String kugouToken = "";
						long appId = 0;
						// The token and app id are restored only as a pair; if either is JSON null
						// both keep "" and 0.
						if (jsonObj.isNull("kugouToken")
								|| jsonObj.isNull("kugouTokenAppId")) {
						} else {
							kugouToken = jsonObj.getString("kugouToken");
							appId = jsonObj.getLong("kugouTokenAppId");
						}
						User user = new User(openId, username, password,
								userType);
						user.setKugouToken(kugouToken);
						user.setKugouTokenAppId(appId);
						return user;
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		return null;
	}

	/**
	 * not include openid
	 */
	public ArrayList<User> loadRegisteredUsers() {
		// Scans every record file in the user directory and keeps those that parse with userType
		// 1. It returns null when storage is unavailable, null or an empty list in the cases
		// below, and skips files that fail to parse instead of stopping.
		try {
			ArrayList<User> users = null;
			if (!FileStorage.isStorageAvailable())
				return users;

			// A missing directory returns null rather than an empty list, so callers check both.
			if (FileStorage.exists(SdkConstants.USER_DATA_DIR)) {
				int gameType = SdkCore.getGameType();
				List<File> files = FileStorage
						.listFiles(SdkConstants.USER_DATA_DIR);
				if (files == null || files.size() == 0)
					return users;
				// The list exists from here on, so a directory whose files all fail the filters
				// gives an empty list.
				users = new ArrayList<User>();
				for (File f : files) {
					byte[] bs = FileStorage.readFile(f.getAbsolutePath());
					if (bs != null && bs.length > 0) {
						CodecUtils.decrypt(bs);
						String text = new String(bs);
						if (!TextUtils.isEmpty(text))
							try {
								JSONObject jsonObj = new JSONObject(text);
								String openId = jsonObj.getString("userName");
								String username = jsonObj.getString("nickName");
								String password = savedPassword(openId,
										jsonObj.getString("password"));
								int userType = jsonObj.getInt("userType");
								String kugouToken = "";
								long appId = 0;
								if (jsonObj.isNull("kugouToken")
										|| jsonObj.isNull("kugouTokenAppId")) {
								} else {
									kugouToken = jsonObj
											.getString("kugouToken");
									appId = jsonObj.getLong("kugouTokenAppId");
								}

								// Only userType 1 records are kept; the device user that
								// createLocalUser makes has type 0 and so never appears here.
								if (userType == 1) {
									User userData = new User(openId, username,
											password, userType);
									userData.setKugouToken(kugouToken);
									userData.setKugouTokenAppId(appId);
									// A further openId filter depends on the game type. Type 0
									// drops ids exactly 32 characters long, for example a
									// 32-character id is skipped and a 10-character one kept.
									// Other types drop ids that contain "_".
									if (gameType == 0) {
										if (openId.length() != 32)
											users.add(userData);
									} else {
										if (!openId.contains("_"))
											users.add(userData);
									}
								}
							} catch (Exception e) {
							}
					}
				}
			}
			return users;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The user that most calls read and update; it is null until loadOrCreateUser, a login or a
	 * registration sets it. Several methods below dereference it without a null check.
	 */
	private User currentUser;

	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Hands out copySimpleUser of the current user so callers don't get the shared object; null
	 * when no user is set.
	 */
	public User getCurrentUserCopy() {
		return currentUser != null ? currentUser.copySimpleUser() : null;
	}

	/**
	 * Stores the user in memory, remembers its record path, then rewrites its record and password,
	 * so one call makes the user survive a restart.
	 */
	public void setCurrentUser(User user) {
		this.currentUser = user;
		persistLastUser(user);
		saveUserData(user);
	}

	/**
	 * Sends the credentials through LoginTask on the calling thread, builds a fresh User from a
	 * successful response and commits it with setCurrentUser before notifying the listener. A null
	 * response takes the fixed network-failure prompt. The appid argument only becomes the user's
	 * token app id, while tAppId is what the request sends.
	 */
	public void login(String username, String password, long appid,
			int verifytype, long tAppId, LoginListener loginListener) {
		if (loginListener == null) {
			throw new RuntimeException("OnLoginListener can't be null");
		}
		LoginTask task = new LoginTask();
		LoginTask.LoginResponse response = task.login(username, password,
				verifytype, tAppId);
		if (response != null) {
			if (response.isSuccess()) {
				User user = new User();
				user.setOpenId(response.getOpenId());
				user.setUserName(response.getUserName());
				user.setNickName(response.getNickName());
				// 若是密码登陆，则保存密码
				if (verifytype == 0) {
					user.setPassword(password);
				}
				user.setKugouTokenAppId(appid);
				user.setKugouToken(response.getKgToken());
				user.setToken(response.getToken());
				user.setKugouid(response.getKgUserId());
				user.setUnixTime(response.getUnixtime());

				// The server account type is turned into the local user type: 0 gives userType 1
				// and any other value, for example 2, gives userType 0.
				int accountType = response.getAccountType();
				if (accountType == 0)
					user.setUserType(1);
				else
					user.setUserType(0);

				String bindedPhone = response.getBindedPhone();
				if (!TextUtils.isEmpty(bindedPhone))
					user.setBindPhoneNum(bindedPhone);
				else
					user.setBindPhoneNum("");

				user.setKubiNum(response.getKubiNum());
				user.setUnreadmails(response.getUnreadMails());
				user.setHeadIconUrl(response.getHeadIconUrl());
				user.setTrueName(response.getTrueName());
				user.setSecurityEmail(response.getSecurityEmail());
				user.setLoginEmail(response.getLoginEmail());

				if (accountType == 0) {
					// The has-password flag is copied only for accountType 0; other accounts keep
					// the User default.
					user.setSetKugouPsd(response.getHasPassword() == 1);
				}

				// The user is committed before onSuccess, so the listener already sees it as
				// current and saved.
				setCurrentUser(user);

				loginListener.onSuccess(user);
			}
			// 登录失败
			else {
				loginListener.onFailed(response.getPrompt());
			}
		}
		// 网络请求失败
		else {
			loginListener.onFailed("网络请求失败");
		}
	}

	/**
	 * Registers with a user name, temp name and password, and on success commits a type 1 user
	 * holding that password and the SDK's app id. A failed response with code "19" and at least
	 * one recommended name goes to onRecommendNames instead of onFailed. An AppException is
	 * reported with its type number as the code.
	 */
	public void register(String userName, String tempName, String password,
			RegisterListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRegisterListener can't be null");
		}

		try {
			RegisterTask task = new RegisterTask();
			RegisterTask.RegisterResponse response = task.register(userName,
					tempName, password);
			if (response != null) {
				if (response.isSuccess()) {
					User user = new User();
					user.setOpenId(response.getOpenId());
					user.setUserName(response.getUserName());
					user.setNickName(response.getNickName());
					user.setPassword(password);
					user.setKugouTokenAppId(SdkCore.getAppId());
					user.setKugouToken(response.getKugouToken());
					user.setToken(response.getVerifyToken());
					user.setKugouid(response.getKugouUserId());
					user.setUnixTime(response.getUnixTime());
					user.setUserType(1);
					user.setKubiNum(response.getKubiNum());
					user.setUnreadmails(response.getUnreadMails());

					setCurrentUser(user);
					listener.onSuccess(user);
				} else {
					// The code check comes first, so a "19" response with an empty name list still
					// ends in onFailed.
					if ("19".equals(response.getCode())
							&& response.getRecommendUsernames() != null) {
						if (response.getRecommendUsernames().size() != 0) {
							ArrayList<String> usernames = response
									.getRecommendUsernames();
							listener.onRecommendNames(usernames);
						} else {
							listener.onFailed(response.getPrompt(),
									response.getCode());
						}
					} else {
						listener.onFailed(response.getPrompt(),
								response.getCode());
					}
				}
			} else {
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * Registers by phone and SMS check code. On success it commits a type 1 user whose bound phone
	 * is the given mobile. A password is set only when the response carries one, after passing it
	 * through CodecUtils.decodeText.
	 */
	public void registerByMobile(String mobile, String tempName,
			String checkcode, RegisterListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRegisterListener can't be null");
		}

		try {
			RegByMobileTask task = new RegByMobileTask();
			RegByMobileTask.RegByMobileResult response = task.regByMobile(
					mobile, tempName, checkcode);
			if (response != null) {
				if (response.isSuccess()) {
					User user = new User();
					user.setOpenId(response.getOpenId());
					user.setUserName(response.getUserName());
					user.setNickName(response.getNickName());
					if (!TextUtils.isEmpty(response.getPassword()))
						user.setPassword(CodecUtils.decodeText(response
								.getPassword()));
					user.setKugouTokenAppId(SdkCore.getAppId());
					user.setKugouToken(response.getKgToken());
					user.setToken(response.getVerifyToken());
					user.setKugouid(response.getKgUserId());
					user.setUnixTime(response.getUnixTime());
					user.setUserType(1);
					user.setBindPhoneNum(mobile);// 绑定手机
					user.setKubiNum(response.getKubiNum());
					user.setUnreadmails(response.getUnreadMails());

					setCurrentUser(user);
					listener.onSuccess(user);
				} else {
					listener.onFailed(response.getPrompt(), response.getCode());
				}
			} else {
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * Creates an account from a temp name alone. Success follows the same mapping as
	 * registerByMobile without a bound phone; the password is likewise decoded from the response
	 * when present.
	 */
	public void registerTemp(String tempName, RegisterListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRegisterListener can't be null");
		}

		try {
			AutoRegistTask task = new AutoRegistTask();
			AutoRegistTask.AutoRegistResult response = task
					.autoRegist(tempName);
			if (response != null) {
				if (response.isSuccess()) {
					User user = new User();
					user.setOpenId(response.getOpenId());
					user.setUserName(response.getUserName());
					user.setNickName(response.getNickName());
					if (!TextUtils.isEmpty(response.getPassword()))
						user.setPassword(CodecUtils.decodeText(response
								.getPassword()));
					user.setKugouTokenAppId(SdkCore.getAppId());
					user.setKugouToken(response.getKgToken());
					user.setToken(response.getVerifyToken());
					user.setKugouid(response.getKgUserId());
					user.setUnixTime(response.getUnixTime());
					user.setUserType(1);
					user.setKubiNum(response.getKubiNum());
					user.setUnreadmails(response.getUnreadMails());

					setCurrentUser(user);
					listener.onSuccess(user);
				} else {
					listener.onFailed(response.getPrompt(), response.getCode());
				}
			} else {
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * On success updates the password and token of whatever user is current and persists it,
	 * without checking that userName is that user. With no current user the listener still gets
	 * onSuccess and nothing is saved.
	 */
	public void changePassword(String userName, String oldPassword,
			String newPassword, PasswordChangeCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnModifyPasswordListener can't be null");
		}

		ModifyPasswordTask task = new ModifyPasswordTask();
		ModifyPasswordTask.ModifyPasswordResponse response = task
				.modifyPassword(userName, oldPassword, newPassword);
		if (response != null) {
			if (response.isSuccess()) {
				if (currentUser != null) {
					currentUser.setPassword(newPassword);
					// update kugou token
					currentUser.setKugouTokenAppId(SdkCore.getAppId());
					currentUser.setKugouToken(response.getKugouToken());
					setCurrentUser(currentUser);
				}
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Checks the phone and SMS code through the binding request. Success passes the response's
	 * unixTime and flow token to the listener; nothing local changes.
	 */
	public void checkPhoneBound(String userName, String mobilePhone,
			String smsCheckCode, CheckPhoneListener listener) {
		if (listener == null) {
			throw new RuntimeException(
					"OnCheckPhoneIsBindedListener can't be null");
		}

		PhoneBindingRequester task = new PhoneBindingRequester();
		PhoneBindingRequester.PhoneBindingResult response = task
				.checkPhoneBinded(userName, mobilePhone, smsCheckCode);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess(response.getUnixTime(),
						response.getFlowToken());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * On success records the bound phone and the new security score on the current user, if any,
	 * and persists it.
	 */
	public void bindPhone(String userName, String mobilePhone,
			String smsCheckCode, String password, BindPhoneListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnBindPhoneListener can't be null");
		}

		BindPhoneTask task = new BindPhoneTask();
		BindPhoneTask.BindPhoneResult response = task.requestBindPhone(
				userName, mobilePhone, smsCheckCode, password);
		if (response != null) {
			if (response.isSuccess()) {
				if (currentUser != null) {
					currentUser.setBindPhoneNum(mobilePhone);
					currentUser.setSecurityScore(response.getSecurityScore());
					setCurrentUser(currentUser);
				}
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Binds a phone with a unixTime and token obtained earlier. On success it records the phone on
	 * the current user and replaces the user name with the nickname the response returns, then
	 * persists.
	 */
	public void bindPhoneWithToken(String userName, String mobilePhone,
			String smsCheckCode, String unixTime, String token,
			BindPhoneListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnBindPhoneListener can't be null");
		}

		UpdateBindPhoneApi task = new UpdateBindPhoneApi();
		UpdateBindPhoneApi.UpdateBindPhoneResponse response = task
				.updateBindMobile(userName, mobilePhone, smsCheckCode,
						unixTime, token);
		if (response != null) {
			if (response.isSuccess()) {
				if (currentUser != null) {
					currentUser.setBindPhoneNum(mobilePhone);
					currentUser.setUserName(response.getNickname());
					setCurrentUser(currentUser);
				}
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Fetches the charge history and passes the record list through unchanged; no local state is
	 * touched.
	 */
	public void loadPayRecords(String userName, PayRecordListener listener){
		if (listener == null) {
			throw new RuntimeException("OnLoadPayRecordListener can't be null");
		}
		
		ChargeHistoryTask task = new ChargeHistoryTask();
		ChargeHistoryTask.ChargeHistoryResult response = task.requestChargeHistory(userName);
		if (response != null) {
			if (response.isSuccess()) {
				ArrayList<PayRecord> data = response.getRecords();
				listener.onSuccess(data);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Fetches one page of messages for the given page and pageSize.
	 */
	public void loadMessageList(String username, int page, int pageSize, MessageListCallback listener){
		if (listener == null) {
			throw new RuntimeException("OnLoadMessageListListener can't be null");
		}
		
		MessageListClient task = new MessageListClient();
		MessageListClient.MessageListResponse response = task.fetchMessageList(username, page, pageSize);
		// Both isOk and isSuccess are needed for onSuccess; a response that is not ok is reported
		// as a network failure even though it arrived.
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				listener.onSuccess(response.getMessageList());
			}else{
				listener.onFailed(response.getPrompt());
			}
		}else{
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Fetches one message's details, with the same isOk then isSuccess checks as loadMessageList.
	 */
	public void loadMessageInfo(String userName, int messageId, MessageInfoListener listener){
		if (listener == null) {
			throw new RuntimeException("OnLoadMessageInfoListener can't be null");
		}
		
		MessageInfoClient task = new MessageInfoClient();
		MessageInfoClient.MessageInfoResponse response = task.fetchMessageInfo(userName, messageId);
		if (response != null && response.isOk()) {
			if (response.isSuccess()) {
				listener.onSuccess(response.getMessageInfo());
			}else{
				listener.onFailed(response.getPrompt());
			}
		}else{
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Sends an action on the given message ids with paging values and reports only success or the
	 * server prompt.
	 */
	public void editMessages(String username, String action, String messageIds, int pageIndex, int pageSize, DeleteMessageCallback listener){
		if (listener == null) {
			throw new RuntimeException("OnEditMessageListener can't be null");
		}
		
		MessageActionRequester task = new MessageActionRequester();
		MessageActionRequester.MessageActionResult response = task.editMessage(username, action, messageIds, pageIndex, pageSize);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			}else{
				listener.onFailed(response.getPrompt());
			}
		}else{
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Fetches tips for the given device values.
	 */
	public void requestRedPoint(String kugouid, String imei, int nettype, String mid, String uuid, RedPointListener onRedPointListener){
		if (onRedPointListener==null) {
			throw new RuntimeException("OnRequestGamecenterRedPointListener can't be null");
		}
		
		TipsTask task = new TipsTask();
		TipsTask.TipsResult response = task.fetchTips(kugouid, imei, nettype, mid, uuid);
		// The listener is called only on an ok response; a null or failed response produces no
		// callback at all.
		if (response != null && response.isOk()) {
			onRedPointListener.onSuccess(response.getTips());
		}
	}

	/**
	 * Builds a type 0 user whose openId and name are both the device id from CodecUtils, with an
	 * empty password and no token, and commits it as current.
	 */
	public User createLocalUser(Context context) {
		String deviceOpenId = CodecUtils.createDeviceOpenId(context);
		User user = new User(deviceOpenId, deviceOpenId, "", 0);
		user.setKugouToken("");
		user.setKugouTokenAppId(0L);

		setCurrentUser(user);
		return user;
	}

	/**
	 * 加载用户，并设定为currentUser
	 * 顺序为：本地最近存储，已注册帐号，sd卡上记录的帐号，新建的设备唯一标识的用户
	 */
	public User loadOrCreateUser(Context context) {
		// 读取本机已存储的最近一次登陆用户
		User user = getLastUser();

		// A user found in the last saved path is committed again, which rewrites its record and
		// the remembered path.
		if (user != null) {
			setCurrentUser(user);
		} else {
			// 若最近一次登陆用户未找到，读取已注册帐号及sd卡上记录的帐号，若没有成功则创建一个新用户
			user = findLastUser();
			if (user != null) {
				setCurrentUser(user);
			} else {
				user = createLocalUser(context);
			}
		}

		return user;
	}

	/**
	 * 获取用户。与loadOrCreateUser的区别是，若前面都没有加载到用户，则不创建新用户，也不设定为currentUser。
	 * 顺序为：已加载的当前用户，本地最近存储，已注册帐号，sd卡上记录的帐号
	 */
	public User resolveUser() {
		// Read-only variant of loadOrCreateUser: never creates a user and never calls
		// setCurrentUser, so the found user is not made current.
		User user = null;

		// 若已加载，则返回内存数据
		if (currentUser != null) {
			// The in-memory user short-circuits all storage reads.
			user = currentUser;
		} else {
			if (!FileStorage.isStorageAvailable())
				return user;

			try {
				// 读取本机已存储的最近一次登陆用户
				String latestUserDataFilePathOnSp = getLastUserPathFromPrefs();
				user = loadUserFromFile(latestUserDataFilePathOnSp);
				if (user != null) {
					return user;
				}
				// 读取已注册用户列表
				ArrayList<User> registeredUsers = loadRegisteredUsers();
				if (registeredUsers != null && registeredUsers.size() > 0) {
					return registeredUsers.get(0);
				}
				// 读取sd卡上的数据
				String latestUserDataFilePathOnSDcard = readUserPathFromSdCard();
				user = loadUserFromFile(latestUserDataFilePathOnSDcard);
				if (user != null) {
					return user;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when every source gave nothing or a step threw, so the result is null.
			user = null;
		}
		return user;
	}

	/**
	 * The current user's name when a registered user is current; otherwise a fixed placeholder
	 * text. Several requests below send this value as the user name.
	 */
	public String getDisplayName() {
		return (currentUser != null && currentUser.isRegistered() ? currentUser
				.getUserName() : "您还没登录");
	}

	/**
	 * Asks for an SMS code of the given smstype. Success hands the response's unixTime and token
	 * to the listener for the following step; an AppException is reported with its type as the
	 * code.
	 */
	public void requestValidateCode(String userName, int smstype,
			String mobile, PhoneSendCallback listener) {
		if (listener == null) {
			throw new RuntimeException(
					"OnRequestValidateCodeListener can't be null");
		}

		try {
			SendMobileCodeTask task = new SendMobileCodeTask();
			SendMobileCodeTask.SendMobileCodeResponse response = task
					.sendMobileCode(userName, smstype, mobile);
			if (response != null) {
				if (response.isSuccess()) {
					listener.onSuccess(response.getUnixTime(),
							response.getToken());
				} else {
					listener.onFailed(response.getPrompt(), response.getCode());
				}
			} else {
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * Resets the password by phone, SMS code, unixTime and token, then updates local records for
	 * the openId the server returns. A current user with that openId gets the new password and
	 * token and is persisted through setCurrentUser. Another stored user has only its record
	 * rewritten. An unknown openId gets a new type 1 record named nickName, which is used only
	 * here and is not sent. An empty openId changes nothing locally, yet onSuccess still follows.
	 */
	public void resetPassword(String mobileNum, String nickName,
			String newPassword, String smsCheckCode, String unixTime,
			String token, PhoneResetCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnResetPasswordListener can't be null");
		}

		ResetPwdTask task = new ResetPwdTask();
		ResetPwdTask.ResetPwdResponse response = task.resetPassword(mobileNum, newPassword,
				smsCheckCode, unixTime, token);
		if (response != null) {
			if (response.isSuccess()) {
				String openid = response.getOpenid();
				if(!TextUtils.isEmpty(openid)){
					User user = loadUserByOpenId(openid);
					if (user != null) {
						if(currentUser != null && openid.equals(currentUser.getOpenId())){
							currentUser.setPassword(newPassword);
							// update kugou token
							currentUser.setKugouTokenAppId(SdkCore.getAppId());
							currentUser.setKugouToken(response.getKugouToken());
							setCurrentUser(currentUser);
						}else{
							user.setPassword(newPassword);
							saveUserData(user);
						}
					}else{
						User newUser = new User(openid, nickName, newPassword, 1);
						saveUserData(newUser);
					}
				}
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Requests an email code and treats it as sent only when the response is both successful and
	 * ok.
	 */
	public void requestEmailCode(String username, String email,
			EmailCodeListener listener) {
		if (listener == null) {
			throw new RuntimeException(
					"OnRequestValidateCodeListener can't be null");
		}

		try {
			RequestEmailCodeTask task = new RequestEmailCodeTask();
			GameHttpResponse response = task
					.requestEmailCode(username, email);
			if (response != null) {
				if (response.isSuccess() && response.isOk()) {
					listener.onSuccess();
				} else {
					listener.onFailed(response.getPrompt(), response.getCode());
				}
			} else {
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * Queries which reset channels the account has and passes the email, mobile and question id to
	 * the listener. Any exception, not only AppException, is reported as a network failure.
	 */
	public void loadUserInfo(String userName, UserInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		try {
			GetResetPwdTypeTask task = new GetResetPwdTypeTask();
			GetResetPwdTypeTask.ResetPwdTypeResponse response = task
					.queryResetPwdType(userName);
			if (response != null) {
				if (response.isSuccess()) {
					listener.onSuccess(response.getEmail(),
							response.getMobile(), response.getQuestionId());
				} else {
					listener.onFailed(response.getPrompt());
				}
			} else {
				listener.onFailed("网络请求失败");
			}
		} catch (Exception e) {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Checks the security answer for the question id; success yields a token and unixTime for
	 * resetPasswordByToken.
	 */
	public void verifySecurityAnswer(String userName, String answer,
			int questionId, SecurityQuestionListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		try {
			CheckAnswerTask task = new CheckAnswerTask();
			CheckAnswerTask.CheckAnswerResult response = task
					.requestCheckAnswer(userName, answer, questionId);
			if (response != null) {
				if (response.isSuccess()) {
					listener.onSuccess(response.getToken(),
							response.getUnixTime());
				} else {
					listener.onFailed(response.getPrompt());
				}
			} else {
				listener.onFailed("网络请求失败");
			}
		} catch (Exception e) {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Same local update as resetPassword, driven by the token from the answer check. A new record
	 * here is named with the userName that was passed in.
	 */
	public void resetPasswordByToken(String userName, String token,
			String unixTime, String newPassword, ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		try {
			ResetPasswordTask task = new ResetPasswordTask();
			ResetPasswordTask.ResetPasswordResponse response = task
					.resetPassword(userName, newPassword, unixTime, token);
			if (response != null) {
				if (response.isSuccess()) {
					String openid = response.getOpenId();
					if(!TextUtils.isEmpty(openid)){
						User user = loadUserByOpenId(openid);
						if (user != null) {
							if(currentUser != null && openid.equals(currentUser.getOpenId())){
								currentUser.setPassword(newPassword);
								// update kugou token
								currentUser.setKugouTokenAppId(SdkCore.getAppId());
								currentUser.setKugouToken(response.getKgToken());
								setCurrentUser(currentUser);
							}else{
								user.setPassword(newPassword);
								saveUserData(user);
							}
						}else{
							User newUser = new User(openid, userName, newPassword, 1);
							saveUserData(newUser);
						}
					}
					listener.onSuccess();
				} else {
					listener.onFailed(response.getPrompt());
				}
			} else {
				listener.onFailed("网络请求失败");
			}
		} catch (Exception e) {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Requires a current user: its token is read before the request, so calling this with none set
	 * throws NullPointerException. The returned security fields are copied onto currentUser in
	 * memory only; they reach the record file at the next setCurrentUser.
	 */
	public void loadSecurityInfo(SecurityInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException("onAccountSecurityInfoListener not be null");
		}

		AccountSecurityInfoApi task = new AccountSecurityInfoApi();
		AccountSecurityInfoApi.AccountSecurityInfoResponse response = task
				.getSecretInfo(getDisplayName(), getCurrentUser().getKugouToken());
		if (response != null) {
			// This call judges the response by isOk, not isSuccess.
			if (response.isOk()) {
				AccountInfo info = response.getAccountInfo();
				currentUser.setSecurityScore(info.getSecurityScore());
				currentUser.setLoginEmail(info.getLoginEmail());
				currentUser.setSecurityEmail(info.getSecurityEmail());
				currentUser.setSecurityQuestionId(info.getSecurityQuestionId());
				currentUser.setSetIdentity(info.isSetIdentity());
				currentUser.setPayPsd(info.getPayPsd());
				listener.onSuccess(info);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Asks for a code to be sent to the given email for the checktype; nothing local changes.
	 */
	public void requestEmailBinding(String username, String kgToken,
			String email, int checktype, ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		SendSecurityEmailCodeTask task = new SendSecurityEmailCodeTask();
		SendSecurityEmailCodeTask.SendSecurityEmailCodeResponse response = task
				.sendSecurityEmailCode(username, kgToken, email, checktype);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Sets the security email with a code and password; on an ok response the email, login email
	 * and score are copied onto the current user, which must not be null.
	 */
	public void updateSecurityEmail(String username, String email, String checkcode,
			String password, SecurityInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException(
					"onAccountSecurityInfoListener not be null");
		}

		SetSecurityEmailApi task = new SetSecurityEmailApi();
		SetSecurityEmailApi.SetSecurityEmailResponse response = task
				.setSecurityEmail(username, email, checkcode, password);
		if (response != null) {
			if (response.isOk()) {
				AccountInfo info = response.getAccountInfo();
				currentUser.setSecurityEmail(email);
				currentUser.setLoginEmail(info.getLoginEmail());
				currentUser.setSecurityScore(info.getSecurityScore());
				listener.onSuccess(info);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * On success copies the new security email onto the current user in memory only; a current
	 * user must be set.
	 */
	public void verifySecurityEmail(String username, String kgToken,
			String email, String checkcode, ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		UpdateSecurityEmailTask task = new UpdateSecurityEmailTask();
		UpdateSecurityEmailTask.UpdateSecurityEmailResult response = task
				.requestUpdateSecurityEmail(username, kgToken, email, checkcode);
		if (response != null) {
			if (response.isSuccess()) {
				currentUser.setSecurityEmail(email);
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * On an ok response copies the question id and score from the returned info onto the current
	 * user, which must not be null.
	 */
	public void setSecurityQuestion(String username, int questionId, String answer, String password, SecurityInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException(
					"onAccountSecurityInfoListener not be null");
		}

		SetSecurityQuestionApi task = new SetSecurityQuestionApi();
		SetSecurityQuestionApi.SetSecurityQuestionResponse response = task
				.setSecurityQuestion(username, questionId, answer, password);
		if (response != null) {
			if (response.isOk()) {
				AccountInfo info = response.getAccountInfo();
				currentUser.setSecurityQuestionId(info.getSecurityQuestionId());
				currentUser.setSecurityScore(info.getSecurityScore());
				listener.onSuccess(response.getAccountInfo());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Unlike the security-question and email setters, this one checks isSuccess. It then copies
	 * the pay-password state and score onto the current user.
	 */
	public void setPayPassword (String username, String password, String paypassword, SecurityInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException(
					"onAccountSecurityInfoListener not be null");
		}

		SetPayPwdApi task = new SetPayPwdApi();
		SetPayPwdApi.SetPayPwdResponse response = task
				.setPayPassword(username, password, paypassword);
		if (response != null) {
			if (response.isSuccess()) {
				AccountInfo info = response.getAccountInfo();
				currentUser.setPayPsd(info.getPayPsd());
				currentUser.setSecurityScore(info.getSecurityScore());
				listener.onSuccess(response.getAccountInfo());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Changes the pay password; only the listener learns the result and no local field changes.
	 */
	public void changePayPassword(String username, String kgToken, String oldPayPassword, String newPayPassword, ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		UpdatePayPwdApi task = new UpdatePayPwdApi();
		UpdatePayPwdApi.UpdatePayPwdResponse response = task
				.updatePayPassword(username, kgToken, oldPayPassword, newPayPassword);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Requests an SMS code for resetting the pay password; nothing local changes.
	 */
	public void requestPayPasswordCode(String username, String mobilePhone, ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		PayPsdCodeTask task = new PayPsdCodeTask();
		PayPsdCodeTask.PayPsdCodeResponse response = task.requestPaypwdCode(
				username, mobilePhone);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * Resets the pay password with the SMS code; no local state changes.
	 */
	public void resetPayPassword(String username, String kgToken, String smscheckcode, String newPayPassword,  ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener not be null");
		}

		ResetPayPwdTask task = new ResetPayPwdTask();
		ResetPayPwdTask.ResetPayPwdResponse response = task
				.resetPayPassword(username, kgToken, smscheckcode, newPayPassword);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Runs with no listener and reports nothing. On an ok response it sets the current user's gift
	 * flags, for example an allowed count of 0 and a total of 3 gives canGetGift false and hasGift
	 * true. A current user must be set.
	 */
	public void refreshGiftStatus() {
		GiftBagRequester task = new GiftBagRequester();
		GiftBagRequester.GiftBagResult response = task
				.checkGiftBag(getDisplayName());
		if (response != null && response.isOk()) {
			currentUser.setCanGetGift(response.getAllowedCount() > 0);
			currentUser.setHasGift(response.getTotalCount() > 0);
		}
	}

	/**
	 * Submits the ID number and real name; no local field is updated on success.
	 */
	public void updateIdCard(String userName, String password, String idCard,
			String realName, ModifyCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnUpdateIdCardListener can't be null");
		}

		UpdateIdCardApi task = new UpdateIdCardApi();
		UpdateIdCardApi.UpdateIdCardResponse response = task.updateIdCard(
				userName, password, idCard, realName);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Uploads the avatar file; the current user's head icon URL is not changed here.
	 */
	public void uploadAvatar(String userName, File avatarFile,
			ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener can't be null");
		}

		UpdateHeadTask task = new UpdateHeadTask();
		UpdateHeadTask.UpdateHeadResponse response = task.uploadPhoto(userName,
				avatarFile);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Fetches the FAQ list and hands it on unchanged.
	 */
	public void loadFaqList(FaqListListener onLoadFAQListListener) {
		if (onLoadFAQListListener == null) {
			throw new RuntimeException("OnRequestListener can't be null");
		}

		FaqListRequester task = new FaqListRequester();
		FaqListRequester.FaqListResult response = task.getFaqList();
		if (response != null) {
			if (response.isSuccess()) {
				onLoadFAQListListener.onSuccess(response.getFaqList());
			} else {
				onLoadFAQListListener.onFailed(response.getPrompt());
			}
		} else {
			onLoadFAQListListener.onFailed("网络请求失败");
		}
	}

	/**
	 * Fetches one FAQ entry by title id.
	 */
	public void loadFaqDetail(int titleId, FaqDetailListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener can't be null");
		}

		FaqDetailRequester task = new FaqDetailRequester();
		FaqDetailRequester.FaqDetailResult response = task
				.getFaqDetail(titleId);
		if (response != null) {
			if (response.isSuccess()) {
				listener.onSuccess(response.getFaqItem());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * Runs fetchKubiNum on a new thread so the caller isn't blocked. On success the current user's
	 * count is updated and a broadcast is sent so listening screens can refresh; failures are
	 * ignored.
	 */
	public void refreshKubiNum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchKubiNum(new KubiNumListener() {
					@Override
					public void onSuccess(int kubiNum) {
						// This callback runs on the worker thread, and the current user must still
						// be set when it arrives.
						AccountManager.getInstance().getCurrentUser()
								.setKubiNum(kubiNum);
						Intent intent = new Intent("com.zaltatro.game.sdk.action_kubi_num_change");
						SdkCore.getContext().sendBroadcast(intent);
					}

					@Override
					public void onFailed(String prompt) {

					}
				});
			}
		}).start();
	}

	/**
	 * The only request here whose listener may be null; each branch checks it before calling. It
	 * reads the current user's token, so a current user must be set.
	 */
	public void fetchKubiNum(KubiNumListener listener) {
		QueryKubiTask task = new QueryKubiTask();
		QueryKubiTask.QueryKubiResponse response = task
				.queryKubi(getInstance().getDisplayName(), getInstance()
						.getCurrentUser().getKugouToken());
		if (response != null) {
			if (response.isSuccess()) {
				if (listener != null) {
					listener.onSuccess(response.getKubiLeft());
				}
			} else {
				if (listener != null) {
					listener.onFailed(response.getPrompt());
				}
			}
		} else {
			if (listener != null) {
				listener.onFailed("网络请求失败");
			}
		}
	}

	/**
	 * Sets the first account password. On success the current user gets the password, the
	 * has-password flag and the unread count, and is persisted. A current user must be set.
	 */
	public void setKugouPassword(String userName, String newPassword,
			ChangePasswordCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestListener can't be null");
		}

		FirstSetPwdApi api = new FirstSetPwdApi();
		FirstSetPwdApi.FirstSetPwdResponse response = api
				.setFirstPassword(userName, newPassword);
		if (response != null) {
			if (response.isSuccess()) {
				currentUser.setPassword(newPassword);
				currentUser.setSetKugouPsd(true);
				currentUser.setUnreadmails(response.getUnreadMails());
				setCurrentUser(currentUser);
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
}
