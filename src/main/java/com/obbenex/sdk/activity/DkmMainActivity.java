/*
 * Hosts web pages in a full-screen frame built entirely in code: a 50dp top bar with back and
 * close buttons around a title, and a FrameLayout below it that holds one fragment at a time.
 * onCreate builds the views and calls selectPage, which puts a DkmWebViewFragment in the frame
 * without a back stack entry; startFragment stacks further fragments on top. goBack, used by both
 * the back button and the back key, walks web history first, then the fragment back stack, and
 * then closes. finish always shows the platform side bar before closing.
 */
package com.obbenex.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.fragment.DkmBaseFragment;
import com.obbenex.sdk.fragment.DkmWebViewFragment;
import com.obbenex.sdk.util.CommonUtils;

public class DkmMainActivity extends FragmentActivity {
	private FrameLayout centerLayout;
	private TextView titleTv;
	private FragmentManager fm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout actionBarLayout = new LinearLayout(this);
		// Views made in code have no id, so fixed ids are given here and to the frame below; the
		// RelativeLayout.BELOW rule and the fragment transactions refer to the bar and frame by
		// these ids.
		actionBarLayout.setId(Integer.MAX_VALUE);
		actionBarLayout.setBackgroundColor(Color.parseColor("#2a2e3a"));
		actionBarLayout.setGravity(Gravity.CENTER_VERTICAL);
		actionBarLayout.setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
		RelativeLayout.LayoutParams actionBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(this, 50));
		actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		Button backBtn = new Button(this);
		backBtn.setBackgroundColor(Color.parseColor("#2d3653"));
		backBtn.setTextColor(Color.WHITE);
		backBtn.setText("返回");
		ViewGroup.LayoutParams backBtnLayoutParams = new ViewGroup.LayoutParams(CommonUtils.dip2px(this, 100), CommonUtils.dip2px(this, 40));
		actionBarLayout.addView(backBtn, backBtnLayoutParams);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		titleTv = new TextView(this);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setText("DKM");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(this, 40));
		// Weight 1 lets the title take all the width left between the two 100dp buttons, which
		// keeps it centred between them.
		titleTvLayoutParams.weight = 1;
		actionBarLayout.addView(titleTv, titleTvLayoutParams);
		
		Button closeBtn = new Button(this);
		closeBtn.setBackgroundColor(Color.parseColor("#2d3653"));
		closeBtn.setTextColor(Color.WHITE);
		closeBtn.setText("关闭");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewGroup.LayoutParams closeBtnLayoutParams = new ViewGroup.LayoutParams(CommonUtils.dip2px(this, 100), CommonUtils.dip2px(this, 40));
		actionBarLayout.addView(closeBtn, closeBtnLayoutParams);
		
		mainLayout.addView(actionBarLayout, actionBarLayoutParams);
		
		RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		centerLayoutParams.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
		centerLayout = new FrameLayout(this);
		centerLayout.setId(Integer.MAX_VALUE - 2);
		mainLayout.addView(centerLayout, centerLayoutParams);
		
		setContentView(mainLayout, mainLayoutParams);
		selectPage();
	}
	
	private void selectPage() {
		// The first page is a replace without addToBackStack, so once its web history is used up,
		// goBack finishes the activity.
		DkmWebViewFragment fragment = new DkmWebViewFragment(this, "http://www.baidu.com");
		titleTv.setText("DKM");
		FragmentTransaction ft = fm.beginTransaction();
        ft.replace(centerLayout.getId(), fragment);
        ft.commit();
	}
	
	/**
	 * Shows toFragment in the frame; the back button and key return to the page before it.
	 */
	public void startFragment(DkmBaseFragment fromFragment, DkmBaseFragment toFragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(centerLayout.getId(), toFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		  case KeyEvent.KEYCODE_BACK:
			goBack();
			// goBack has already handled the key and the base class is not called, so the default
			// back behaviour does not also run.
			ret = false;
			break;
		   default:
			ret = super.onKeyDown(keyCode, event);
			break;
		 }
		return ret;
	}
	
	/**
	 * Goes back in the web page, else to the page before, else closes the frame.
	 */
	public void goBack() {
		// Finds the fragment currently shown in the frame by the frame's fixed id.
		Fragment current = fm.findFragmentById(centerLayout.getId());
		if (current instanceof DkmWebViewFragment && ((DkmWebViewFragment) current).canGoBack()) {
			((DkmWebViewFragment) current).goBack();
		} else if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}
	
	@Override
	public void finish() {
		// Runs on every close, including the close button and goBack, so the side bar reappears
		// whenever this screen leaves.
		DKMPlatform.getInstance().showSideBar(this);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
