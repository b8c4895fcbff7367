/*
 * Mutable holder that the game fills through setters before handing it to the SDK.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * 游戏的支付/角色信息
 */
public class KGPayInfo {

	private String roleName;
	/**
	 * Stays 0 until setServerId is called.
	 */
	private int serverId;
	private String orderId;
	private String extension1;
	private String extension2;

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setExtension1(String extension1) {
		this.extension1 = extension1;
	}

	public void setExtension2(String extension2) {
		this.extension2 = extension2;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getServerId() {
		return serverId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getExtension1() {
		return extension1;
	}

	public String getExtension2() {
		return extension2;
	}
}
