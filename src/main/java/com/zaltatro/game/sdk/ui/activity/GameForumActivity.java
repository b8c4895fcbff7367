/*
 * Fetches the forum address on the background thread and loads it into a JavaScript-enabled
 * WebView. Background message 0 calls ForumLinkRequester and always sends UI message 1. That
 * message's obj is the address or null, and null closes the page with a toast.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.task.ForumLinkRequester;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 游戏论坛: asks the server for the mobile forum address and shows it.
 */
public class GameForumActivity extends BaseCommonTitleFragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.webPage);
		setCommonTitle("游戏论坛");
		webView = (WebView) findViewById(ResourceIds.Id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		sendEmptyBackgroundMessage(0);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == 0) {
			ForumLinkRequester.ForumLinkResult result = new ForumLinkRequester().getForumLink();
			Message message = new Message();
			message.what = 1;
			// obj stays null when there is no result, the result is not ok, or the address is
			// empty; the UI side reads null as failure.
			if (result != null && result.isOk() && !TextUtils.isEmpty(result.getForumUrl())) {
				message.obj = result.getForumUrl();
			}
			sendUiMessage(message);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (msg.what == 1) {
			// The loading view stays up from creation until this answer arrives, on either
			// outcome.
			findViewById(ResourceIds.Id.loadingView).setVisibility(View.GONE);
			if (msg.obj != null) {
				webView.loadUrl((String) msg.obj);
			} else {
				showToast("论坛地址获取失败");
				finish();
			}
		}
	}

	/**
	 * Back goes through the pages visited in the forum before leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
