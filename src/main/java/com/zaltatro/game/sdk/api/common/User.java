/*
 * Holds one account's identity, tokens, profile fields and reminder flags. copySimpleUser keeps
 * only the part that is saved. isRegistered depends only on userType. The balance setter truncates
 * a float to whole coins. Profile fields such as sex or city have getters only.
 */
package com.zaltatro.game.sdk.api.common;

import com.zaltatro.game.sdk.entity.AccountInfo;

/**
 * 当前登录的账号。userType 1 is an account made by the server (registered, guest or login),
 * 0 the local device user made before any server account exists.
 */
public class User extends AccountInfo {

	/**
	 * Fixed version id for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String openId;
	private String userName;
	private String nickName;
	private String password;
	private String token;
	private String kugouToken;
	private String kugouid;
	private String headIconUrl;
	private String bindPhoneNum;
	private String trueName;
	private String signature;
	private String sex;
	private String birthday;
	private String age;
	private String province;
	private String city;
	private String unixTime;
	private long kugouTokenAppId;
	/**
	 * Defaults to 0, the local device user, when the no-argument constructor is used.
	 */
	private int userType;
	private int unreadmails;
	/**
	 * Always whole coins; see setKubiNum.
	 */
	private int kubiNum;
	private boolean setKugouPsd;
	private boolean hasGift;
	private boolean canGetGift;
	private boolean needRemindModifyPsd;
	private boolean unreadMailReminded;
	/**
	 * Client-side reminder state that the caller sets and reads again.
	 */
	private boolean gameCenterNeedRedPointRemind;

	public User() {
	}

	/**
	 * Sets only the four identity fields; tokens, profile, counters and flags stay at their
	 * default values.
	 */
	public User(String openId, String userName, String password, int userType) {
		this.openId = openId;
		this.userName = userName;
		this.password = password;
		this.userType = userType;
	}

	/**
	 * A copy of the fields the saved user file holds.
	 */
	public User copySimpleUser() {
		// Keeps openId, userName, password, userType, kugouToken and kugouTokenAppId. Every other
		// field, such as token, nickName, unreadmails or kubiNum, is left at its default, null, 0
		// or false.
		User user = new User(openId, userName, password, userType);
		user.setKugouToken(kugouToken);
		user.setKugouTokenAppId(kugouTokenAppId);
		return user;
	}

	public boolean isRegistered() {
		// userType 1 gives true. A local user with type 0, or any other value, gives false.
		return userType == 1;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Not copied by copySimpleUser, unlike kugouToken.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKugouToken() {
		return kugouToken;
	}

	public void setKugouToken(String kugouToken) {
		this.kugouToken = kugouToken;
	}

	public String getKugouid() {
		return kugouid;
	}

	public void setKugouid(String kugouid) {
		this.kugouid = kugouid;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public String getBindPhoneNum() {
		return bindPhoneNum;
	}

	public void setBindPhoneNum(String bindPhoneNum) {
		this.bindPhoneNum = bindPhoneNum;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSignature() {
		return signature;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}

	/**
	 * Saved next to kugouToken by copySimpleUser, so the two always travel together.
	 */
	public long getKugouTokenAppId() {
		return kugouTokenAppId;
	}

	public void setKugouTokenAppId(long kugouTokenAppId) {
		this.kugouTokenAppId = kugouTokenAppId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUnreadmails() {
		return unreadmails;
	}

	public void setUnreadmails(int unreadmails) {
		this.unreadmails = unreadmails;
	}

	public int getKubiNum() {
		return kubiNum;
	}

	/**
	 * The server sends the balance as a number that may carry decimals; whole coins are kept.
	 */
	public void setKubiNum(float kubiNum) {
		// The cast cuts off the fraction toward zero: 12.9 becomes 12 and -0.5 becomes 0.
		this.kubiNum = (int) kubiNum;
	}

	public boolean isSetKugouPsd() {
		return setKugouPsd;
	}

	public void setSetKugouPsd(boolean setKugouPsd) {
		this.setKugouPsd = setKugouPsd;
	}

	public boolean isHasGift() {
		return hasGift;
	}

	public void setHasGift(boolean hasGift) {
		this.hasGift = hasGift;
	}

	/**
	 * There is no getter in this class, so the value can be set but is never read here.
	 */
	public void setCanGetGift(boolean canGetGift) {
		this.canGetGift = canGetGift;
	}

	public boolean isNeedRemindModifyPsd() {
		return needRemindModifyPsd;
	}

	public void setNeedRemindModifyPsd(boolean needRemindModifyPsd) {
		this.needRemindModifyPsd = needRemindModifyPsd;
	}

	/**
	 * Tells whether the unread-mail reminder has already been given for this user object.
	 */
	public boolean isUnreadMailReminded() {
		return unreadMailReminded;
	}

	public void setUnreadMailReminded(boolean unreadMailReminded) {
		this.unreadMailReminded = unreadMailReminded;
	}

	public boolean isGameCenterNeedRedPointRemind() {
		return gameCenterNeedRedPointRemind;
	}

	public void setGameCenterNeedRedPointRemind(boolean gameCenterNeedRedPointRemind) {
		this.gameCenterNeedRedPointRemind = gameCenterNeedRedPointRemind;
	}
}
