/*
 * Keeps one shared floating switch-account view and gates it on the proxy framework's sidebar
 * check. createFloatView stores the OPENFLOAT setting in the user cache, then builds the view only
 * when the sidebar may work and no view exists yet. showFloatView posts show() to the main thread,
 * so create must come first or show does nothing. hideFloatView and destoryFloatView act only on
 * an existing view.
 */
package cc.raltato.dkm.plugin;

import android.app.Activity;
import android.content.Context;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.floatview.popupmenu.HorizontalPopupMenu;
import cc.dkmproxy.framework.util.PlatformConfig;
import com.obbenex.sdk.util.UserDateCacheUtil;
import cc.dkmproxy.openapi.AkSDK;

public class DKMFloatViewManager {
	
	public static final int SIDEBAR_TYPE_NONE = 0;
	public static final int SIDEBAR_TYPE_HORUZONTAL_BAR = 1;
	public static final int SIDEBAR_TYPE_DIAMOND = 2;
	
	/**
	 * The single shared view; null means none has been built yet or it was destroyed, and every
	 * method checks it before use.
	 */
	private static DKMServerFloatView floatView;

	
	public static void showFloatView(final Context context) {
		//判断悬浮窗是否可以显示
		if(cc.dkmproxy.framework.dkmProxyManager.isSideBarCanWork(context)) {
			// The sidebar type is set whenever the check passes, even if no view exists yet.
			AkSDKConfig.SIDEBAR_TYPE = SIDEBAR_TYPE_DIAMOND;
			if(floatView != null) {
				AkSDK.getInstance().runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						floatView.show();
					}
				});
			}
		}
		
	}
	
	public static void hideFloatView(Context context) {
		if (floatView != null)
			floatView.hide();
	}
	
	/**
	 * Hides the view, takes it off the window and drops the reference, so the next
	 * createFloatView builds a new one.
	 */
	public static void destoryFloatView(Context context) {
		if (floatView != null) {
			floatView.hide();
			floatView.destory();
			floatView = null;
		}
	}

	/**
	 * floatStyle and ndelayTime are not read, so this behaves exactly like the one-argument
	 * overload.
	 */
	public static void createFloatView(final Activity context, final HorizontalPopupMenu floatStyle,
			final int ndelayTime) {
		
		// Only the exact string "true" enables the user center; a missing key reads as "false",
		// and "TRUE" also counts as false.
		final String open = PlatformConfig.getInstance().getData("OPENFLOAT","false");
		UserDateCacheUtil.setUserCenterCanWord(context, open.equals("true"));
		
			//判断悬浮窗是否可以显示
		if(cc.dkmproxy.framework.dkmProxyManager.isSideBarCanWork(context) && floatView == null) {
			floatView = new DKMServerFloatView(context);
		}
	}

	
	
	public static void createFloatView(final Activity context) {
		
		final String open = PlatformConfig.getInstance().getData("OPENFLOAT","false");		
		UserDateCacheUtil.setUserCenterCanWord(context, open.equals("true"));
			//判断悬浮窗是否可以显示
		if(cc.dkmproxy.framework.dkmProxyManager.isSideBarCanWork(context) && floatView == null) {
			floatView = new DKMServerFloatView(context);
			}
	}
	
	
	
	
	/**
	 * Reports only that a view is held, not that it is visible.
	 */
	public static boolean isWorked(Context context) {
		return floatView != null;
	}
}
