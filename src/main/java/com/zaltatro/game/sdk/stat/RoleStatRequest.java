/*
 * Reports a role name and level under a caller-chosen statid to the default stats URL, with the
 * common parameters added by StatRequest.getGetRequestParams.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

public class RoleStatRequest extends StatRequest {
	
	private String roleName;
	private int roleLevel;
	private int statId;
	
	public RoleStatRequest(Context context,String rolename,int rolelevel,int statid) {
		super(context);
		roleName = rolename;
		roleLevel = rolelevel;
		statId = statid;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		// A null role name is sent as an encoded empty string instead of being passed to the
		// encoder.
		params.put("rolename", UrlEncodeUtil.encode(roleName==null?"":roleName, "utf-8"));
		params.put("rolelevel", String.valueOf(roleLevel));
		params.put("statid", String.valueOf(statId));
	}

}
