/*
 * Holder of the user that the game receives in a DkmLoginResult. It is filled through setters, and
 * only the id, name and token can be read back. The primitive fields read false or 0 until they
 * are set.
 */
package com.obbenex.sdk.bean;

/**
 * The logged-in user as the game receives it.
 */
public class DkmUserInfo {
	private String userId;
	private String userName;
	private String specialUser;
	private int userStatus;
	private String nickName;
	private String channelId;
	private String gameId;
	private String token;
	private boolean mobile;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSpecialUser(String specialUser) {
		this.specialUser = specialUser;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}
}
