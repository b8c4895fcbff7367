/*
 * Account record stored in the saved-accounts file. Gson reads and writes its private fields
 * directly by name, so renaming a field changes the stored format. Only the name, passport and
 * password can be read back.
 */
package com.obbenex.sdk.model;

/**
 * A saved account as the login screen offers it. The password is kept as typed.
 */
public class UserData {
	private String userId;
	private String userName;
	private String passport;
	private String password;
	private String token;
	private String time;
	private boolean autoLogin;

	public UserData(String userId, String userName, String passport, String password, String token, String time,
			boolean autoLogin) {
		this.userId = userId;
		this.userName = userName;
		this.passport = passport;
		this.password = password;
		this.token = token;
		this.time = time;
		this.autoLogin = autoLogin;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassport() {
		return passport;
	}

	public String getPassword() {
		return password;
	}
}
