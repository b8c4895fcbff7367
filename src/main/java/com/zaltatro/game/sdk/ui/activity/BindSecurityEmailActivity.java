/*
 * Hosts the bind-email fragment inside the shared one-container layout, under a fixed title.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.ui.recharge.BindEmailFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 绑定安全邮箱. The fragment finishes this activity once the email is bound.
 */
public class BindSecurityEmailActivity extends BaseCommonTitleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.commonSdkActivity);
		setCommonTitle("绑定安全邮箱");
		// Only a fresh start adds the fragment. After recreation the fragment manager restores it,
		// and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(ResourceIds.Id.fragmentContainer, new BindEmailFragment()).commit();
		}
	}
}
