package com.zaltatro.game.sdk.api.common;

/**
 * 游戏的支付/角色信息
 */
public class KGPayInfo {

	private String roleName;
	private int serverId;
	private String orderId;
	private String extension1;
	private String extension2;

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
