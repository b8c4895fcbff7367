/*
 * Shows a web page inside the SDK's main activity: a RelativeLayout with a close image at the top
 * right and, below it, a WebView that loads the URL given to the constructor. Links open inside
 * the same WebView, and each page title is passed to setTitle. The WebView is removed and
 * destroyed in onDestroyView, and canGoBack and goBack let callers step back through its history.
 */
package com.obbenex.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbenex.sdk.activity.DkmMainActivity;
import com.obbenex.sdk.util.CommonUtils;
import com.obbenex.sdk.util.ResourcesUtil;

public class DkmWebViewFragment extends DkmBaseFragment {

	private String url;

	private Context mContext;
	private WebView webView;
	private ImageView mCloseIv;
	private RelativeLayout mainLayout;

	public DkmWebViewFragment(DkmMainActivity activity, String url) {
		super(activity);
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();

		mainLayout = new RelativeLayout(mContext);

		mCloseIv = new ImageView(mContext);
		// An explicit id is needed because the WebView's layout rule places it BELOW this view by
		// id.
		mCloseIv.setId(6501171);
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParam.rightMargin = CommonUtils.dip2px(mContext, 10);
		ivParam.topMargin = CommonUtils.dip2px(mContext, 10);
		mCloseIv.setLayoutParams(ivParam);
		mCloseIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "icon_close"));
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the page frame, as its title bar's close button does.
				mActivity.finish();
			}
		});
		mainLayout.addView(mCloseIv);

		// Loading starts before the WebView is attached to mainLayout.
		webView = createWebView();
		webView.loadUrl(url);
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayoutParams.addRule(RelativeLayout.BELOW, mCloseIv.getId());
		mainLayout.addView(webView, webViewLayoutParams);

		return mainLayout;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", })
	private WebView createWebView() {
		// Built with the inflater's context saved in mContext, so onCreateView must set that field
		// first.
		WebView webView = new WebView(mContext);
		// 滚动条覆盖在内容外侧
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);

		// 禁止长按
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so no text-selection or context menu
				// appears.
				return true;
			}
		});

		WebSettings websettings = webView.getSettings();
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		websettings.setAllowFileAccess(true);// 设置可以访问文件
		websettings.setJavaScriptEnabled(true);// 设置支持Javascript
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setSupportMultipleWindows(false);// 不支持多窗口
		websettings.setUseWideViewPort(true);
		websettings.setSavePassword(true);
		websettings.setSaveFormData(true);
		websettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
		websettings.setAppCacheMaxSize(Long.MAX_VALUE);
		websettings.setAppCachePath(mContext.getCacheDir().getAbsolutePath());
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		websettings.setUseWideViewPort(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式
		websettings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link in this same view and returns true, so the link is
				// never handed to another app.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Passes each received page title to setTitle.
				setTitle(title);
			}
		});

		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 页面销毁时移除并销毁WebView (onCreateView builds a new one when the page comes back)
		mainLayout.removeView(webView);
		webView.destroy();
	}

	public boolean canGoBack() {
		// Returns false when no WebView has been built yet.
		return (webView != null) ? webView.canGoBack() : false;
	}

	public void goBack() {
		// Does nothing when no WebView exists.
		if (webView != null) {
			webView.goBack();
		}
	}
}
