/*
 * Shows the game centre page in a JavaScript-enabled WebView and reports the visit once per
 * onCreate. Back steps through the page history before closing.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 游戏中心: the mobile game centre page (the address the game-centre report names), reported on
 * opening.
 */
public class GameCenterActivity extends BaseCommonTitleFragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.webPage);
		setCommonTitle("游戏中心");
		// The loading view is hidden at once, since the page address is fixed and needs no request
		// first.
		findViewById(ResourceIds.Id.loadingView).setVisibility(View.GONE);
		webView = (WebView) findViewById(ResourceIds.Id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://portal.example/m/");
		StatReporter.reportGameCenter(this);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
