/*
 * Static helpers with no shared state beyond the constant key and charset. Device ids come from
 * the telephony service, Android settings and a saved random UUID, and createDeviceOpenId hashes
 * the three. md5 backs the sign, the url file names and the open id. encrypt and decrypt apply the
 * byte XOR, which decrypt(String) combines with Base64. The rest are regex checks, masking and
 * formatting of emails and phones, and small bridges to AccountManager and SdkCore.
 */
package com.zaltatro.game.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;

/**
 * Device identity, the SDK's own encodings, input checks and display formats.
 */
public class CodecUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Key of the in-place file encoding; encrypt(byte[]) and decrypt(byte[]) share it. */
	private static final byte[] CODEC_KEY = { 0x5b, 0x1f, 0x6e, 0x2a, 0x71, 0x0d, 0x48, 0x33, 0x26, 0x7c, 0x19, 0x54 };

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// Null becomes "" so callers can concatenate without checks, as createDeviceOpenId
			// does.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// No phone, or no permission to read its id.
			return "";
		}
	}

	/** The device's Android id. */
	public static String getMid(Context context) {
		String mid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return mid == null ? "" : mid;
	}

	/** A random id made on first use and kept for this installation. */
	public static String getUuid(Context context) {
		// Stored in the private kg_device preferences; commit writes synchronously, so the id is
		// saved before it is returned.
		SharedPreferences prefs = context.getSharedPreferences("kg_device", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Screen size in pixels, width x height. */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels in the current orientation, e.g. 1080x1920 in portrait.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** The SIM's operator code (MCC+MNC), "" without one. */
	public static String getSpid(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String spid = tm.getSimOperator();
			return spid == null ? "" : spid;
		} catch (Exception e) {
			return "";
		}
	}

	/** 0 no network, 1 wifi, 2 mobile or other. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network, or one not connected all count as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		// Any non-wifi connection, mobile or ethernet, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int getAppVersionCode(Context context) {
		try {
			// Any failure, such as the package not being found, gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** The name of the process this runs in, null when the system does not list it. */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			// Matches this process's pid against the running processes the system reports.
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid)
					return info.processName;
			}
		}
		return null;
	}

	/** The request sign: MD5 (lower-case hex) of merchantId, appId and appKey written one after another. */
	public static String getSign(int merchantId, long appId, String appKey) {
		// String concatenation with no separator: merchantId 12, appId 345 and key "k" hash
		// "12345k".
		return md5("" + merchantId + appId + appKey);
	}

	/** Encodes the SDK's own files in place: each byte XOR the repeating CODEC_KEY. */
	public static void encrypt(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// The key repeats every CODEC_KEY.length bytes: byte 13 uses key index 1, as 13 % 12
			// is 1.
			data[i] ^= CODEC_KEY[i % CODEC_KEY.length];
		}
	}

	/** Undoes encrypt(byte[]) in place (the XOR undoes itself). */
	public static void decrypt(byte[] data) {
		// XOR with the same key twice restores the bytes, so encoding again decodes.
		encrypt(data);
	}

	/**
	 * Decrypts a message content the server sent encrypted: Base64 of the UTF-8 text encoded
	 * with encrypt(byte[]).
	 */
	public static String decrypt(String text) {
		// Base64 first, then the XOR over the raw bytes, then UTF-8: the reverse of the order in
		// which the text was made.
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		decrypt(data);
		return new String(data, UTF8);
	}

	/** Decodes a text the server sent as Base64 of its UTF-8 bytes (a generated password). */
	public static String decodeText(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
	}

	/** A file name for a url: its MD5. */
	public static String encode(String url) {
		// String.valueOf turns a null url into "null", so a null url still gets a file name.
		return md5(String.valueOf(url));
	}

	/** The open id of this device's local user, 32 characters. */
	public static String createDeviceOpenId(Context context) {
		// An empty IMEI or Android id simply adds nothing; MD5 gives 16 bytes, printed as 32 hex
		// digits.
		return md5(getImei(context) + getMid(context) + getUuid(context));
	}

	public static boolean containsChinese(String text) {
		// matches needs the whole text to fit, hence the .* on each side; the class covers U+4E00
		// to U+9FA5.
		return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
	}

	public static boolean containsWhitespace(String text) {
		// (?s) lets . cross line breaks, so a text of several lines still matches as a whole.
		return text != null && text.matches("(?s).*\\s.*");
	}

	public static boolean isNumber(String text) {
		// "" fails because + needs a digit; signs and decimal points fail too.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean isValidEmail(String email) {
		// The domain needs at least one dot: a@b fails, a.b+c@x-y.com passes.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isValidCardNumber(String number) {
		// Letters and digits only, at least one.
		return number != null && number.matches("[0-9a-zA-Z]+");
	}

	public static boolean isValidCardPassword(String password) {
		return password != null && password.matches("[0-9a-zA-Z]+");
	}

	/** Keeps the first two characters of the name part: "ab****@example.com". */
	public static String maskEmail(String email) {
		if (email == null)
			return "";
		int at = email.indexOf('@');
		// No @ (index -1) or a leading @ returns the text unchanged.
		if (at <= 0)
			return email;
		return email.substring(0, Math.min(2, at)) + "****" + email.substring(at);
	}

	/** Hides all but the first three and last four digits: "138****5678". */
	public static String maskPhone(String phone) {
		if (phone == null)
			return "";
		// Shorter than 7 stays as is; from 7 on, e.g. 1234567 gives 123****4567.
		if (phone.length() < 7)
			return phone;
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** Groups an 11-digit mobile number as "138 1234 5678"; other texts stay as they are. */
	public static String formatPhoneNumber(String phone) {
		if (phone == null)
			return "";
		if (phone.length() != 11)
			return phone;
		// 13812345678 gives 138 1234 5678.
		return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
	}

	public static int dipToPx(Context context, float dip) {
		// +0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, where
		// MessageDialog.setMessagePadding would give 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The game's name: the label of the application that hosts the SDK. */
	public static String getGameName(Activity activity) {
		// The label may be a string resource or a literal; loadLabel resolves either to text.
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	/** The user name of the current account, "" with none. */
	public static String getAccountName(Activity activity) {
		User user = AccountManager.getInstance().getCurrentUser();
		return user == null ? "" : user.getUserName();
	}

	/**
	 * Tells the layers around the SDK of a platform event (the EventDispatcher codes: 1 enter
	 * game, 3 account changed, 5 register success) by a broadcast within the app.
	 */
	public static void notifyEvent(int eventType) {
		Context context = SdkCore.getContext();
		Intent intent = new Intent("com.zaltatro.game.sdk.action_platform_event");
		// The code travels in the event_type extra.
		intent.putExtra("event_type", eventType);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Keeps the current user as the last one, so the restarted app loads that account. */
	public static void prepareRestart() {
		AccountManager accountManager = AccountManager.getInstance();
		// Only saves the user; restarting the app is left to the caller.
		accountManager.persistLastUser(accountManager.getCurrentUser());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0–255, and %02x pads to two digits, e.g. 10
				// becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, callers get "", so the sign, the file name and the open id would
			// all be empty.
			return "";
		}
	}
}
