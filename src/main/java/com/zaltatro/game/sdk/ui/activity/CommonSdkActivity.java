/*
 * Shows any fragment, named by class, inside the shared container layout. createIntent builds the
 * launch intent, and onCreate turns that intent back into a fragment.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.Fragment;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Hosts one fragment, named by class in the launch intent, under the common title. The intent's
 * extras become the fragment's arguments.
 */
public class CommonSdkActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * fragment_class must be a name that Fragment.instantiate can load, and title_res a string
	 * resource. A missing title_res reads as 0.
	 */
	public static Intent createIntent(Context context, String fragmentClassName, int titleResId) {
		Intent intent = new Intent(context, CommonSdkActivity.class);
		intent.putExtra("fragment_class", fragmentClassName);
		intent.putExtra("title_res", titleResId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.commonSdkActivity);
		setCommonTitle(getIntent().getIntExtra("title_res", 0));
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// Every extra, fragment_class and title_res included, goes into the fragment's
			// arguments, so callers add more extras to the returned intent to pass data.
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"),
					getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(ResourceIds.Id.fragmentContainer, fragment).commit();
		}
	}
}
