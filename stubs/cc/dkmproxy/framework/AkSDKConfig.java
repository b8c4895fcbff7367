/*
 * Stand-in for the host proxy framework's AkSDKConfig (not part of this project): the role
 * snapshots the game reports and the float button style.
 */
package cc.dkmproxy.framework;

import cc.dkmproxy.framework.bean.AkRoleParam;

public class AkSDKConfig {
	public static int SIDEBAR_TYPE = 0;
	public static AkRoleParam onCreateRoleInfo;
	public static AkRoleParam onEnterRoleInfo;
	public static AkRoleParam onLevelUpRoleInfo;
}
