/*
 * Store of saved accounts, kept as a Gson JSON array in one file. getAllUserData reads the whole
 * list. saveDatatoFile reads it, removes entries with the same user name, puts the new entry first
 * and rewrites the whole file. Neither touches the file unless UserDateCacheUtil reports the card
 * as mounted.
 */
package com.obbenex.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbenex.sdk.model.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The saved accounts, newest first, in a file beside the SDK's account cache, in the app's private
 * files (dkmgame/users.txt).
 */
public class AppUtil {

	private static File getUserFile(Context context) {
		return new File(context.getFilesDir(), "dkmgame/users.txt");
	}

	/** Never null: an empty list when nothing is saved or the card is not there. */
	public static ArrayList<UserData> getAllUserData(Context context) {
		ArrayList<UserData> users = null;
		File file = getUserFile(context);
		if (UserDateCacheUtil.isSDCardMounted() && file.exists()) {
			// Any read or parse error is logged and yields the empty list, so the next save
			// replaces a broken file.
			try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				users = new Gson().fromJson(in, new TypeToken<ArrayList<UserData>>(){}.getType());
			} catch (Exception e) {
				LogUtil.d("AppUtil:getAllUserData:" + e);
			}
		}
		return users == null ? new ArrayList<UserData>() : users;
	}

	/** Puts the account first, replacing an earlier entry of the same name. */
	public static void saveDatatoFile(Context context, UserData userData) {
		if (!UserDateCacheUtil.isSDCardMounted()) {
			return;
		}
		ArrayList<UserData> users = getAllUserData(context);
		// Walks backwards, so removing at i does not skip the next entry. Every match goes; for
		// example, two old "abc" entries are both removed.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUserName().equals(userData.getUserName())) {
				users.remove(i);
			}
		}
		users.add(0, userData);
		File file = getUserFile(context);
		// Creates the dkmgame folder on the first save; without it FileOutputStream would throw.
		file.getParentFile().mkdirs();
		// Overwrites the file from the start, so the stored list is exactly the one in memory.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			new Gson().toJson(users, out);
		} catch (IOException e) {
			LogUtil.d("AppUtil:saveDatatoFile:" + e);
		}
	}
}
