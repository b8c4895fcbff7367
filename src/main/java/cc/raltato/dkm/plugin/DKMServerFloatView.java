/*
 * Builds a draggable icon in its own application-level window over the activity and turns a tap on
 * it into an account switch through a DKMSDK logout followed by a login. The constructor reads the
 * corner and dp offset from platform config and adds the still-hidden layout to the window manager
 * at once. Because of that, show() and hide() only toggle visibility, and destory() must remove
 * the view from the window. Dragging rewrites wmParams and pushes it with updateViewLayout.
 * Private helpers can also build a one-item menu drop-down and a full-screen background popup
 * anchored to the icon.
 */
package cc.raltato.dkm.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbenex.sdk.util.CommonUtils;
import cc.dkmproxy.framework.util.PlatformConfig;
import com.obbenex.sdk.util.ResourcesUtil;
import cc.raltato.dkm.DKMSDK;

@SuppressLint("NewApi")
public class DKMServerFloatView {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mainLayout;
	private ImageView floatView;
	private Activity mContext;

	private LinearLayout bgLayout;
	private LinearLayout popmenuLayout;

	private PopupWindow popupWindow;
	private PopupWindow popupBg;

	private int screentWidth;
	private int screentHeight;

	/**
	 * One drawable name serves both the floating icon and the menu item image.
	 */
	private static final String Menu_accountCenter = "dkm_switchbutton";
	/**
	 * Converted once in the constructor to pixels for the activity's density.
	 */
	private int dip_2;
	private int dip_5;
	private int dip_10;
	private int dip_15;
	private int dip_20;
	private int dip_45;
	private int dip_50;
	private int dip_60;
	private int dip_75;

	private Handler handler;
	private int delay = 3000;
	private boolean isHalf = false;
	private Runnable halfRunnale;

	public DKMServerFloatView(Activity activity) {
		this.mContext = activity;
		this.dip_2 = CommonUtils.dip2px(mContext, 2);
		this.dip_5 = CommonUtils.dip2px(mContext, 5);
		this.dip_10 = CommonUtils.dip2px(mContext, 10);
		this.dip_15 = CommonUtils.dip2px(mContext, 15);
		this.dip_20 = CommonUtils.dip2px(mContext, 20);
		this.dip_45 = CommonUtils.dip2px(mContext, 45);
		this.dip_50 = CommonUtils.dip2px(mContext, 50);
		this.dip_60 = CommonUtils.dip2px(activity, 60);
		this.dip_75 = CommonUtils.dip2px(activity, 75);

		handler = new Handler(activity.getMainLooper());
	
		mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// Not focusable, so the game keeps key focus.
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		// The screen size is read only here, so the background popup keeps these dimensions after
		// a rotation.
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screentWidth = dm.widthPixels;
		screentHeight = dm.heightPixels;
		// The same as case 1, so the default corner is top-right.
		wmParams.gravity = Gravity.RIGHT|Gravity.TOP;
		String mLocalType = PlatformConfig.getInstance().getData("AK_FLOAT_LOCALTYPE", "");
		
		if(!mLocalType.equals("")){
			// An unparsable value falls back to 1 (top-right). Numbers outside 0–3 reach default
			// and keep the top-right gravity set above.
			int mType = 1;
			try{
				mType = Integer.valueOf(mLocalType);
			}catch (NumberFormatException e) {
			}
			switch (mType) {//0：左上角 1：右上角 2：左下角 3：右下角
			case 0:
			        wmParams.gravity = Gravity.LEFT|Gravity.TOP;
			  break;
			case 1:
			    wmParams.gravity = Gravity.RIGHT|Gravity.TOP;
			  break;
			case 2:
			    wmParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
			  break;
			case 3:
			    wmParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			  break;

			default:
			  break;
			}
		}
		
		
		
		String mLocalxy = PlatformConfig.getInstance().getData("AK_FLOAT_LOCAL", "");
		
		if(!mLocalxy.equals("")){
			// The format is "x|y" in dp. x may be fractional, but y must be an integer. "20|40.5"
			// or a lone "20" throws before either is set, so both offsets stay 0.
			String[] localxy = mLocalxy.split("\\|");
			try{
				float x = Float.valueOf(localxy[0]);
				float y = Integer.valueOf(localxy[1]);
				wmParams.x = CommonUtils.dip2px(mContext, x);
				wmParams.y = CommonUtils.dip2px(mContext, y);
				
			}catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
		}	
		
		// A 10 dp inset is always added after the config offsets. "20|40" places the icon 30 dp
		// and 50 dp in from the chosen corner, and without config it sits 10 dp in from both
		// edges.
		wmParams.y += dip_10;
		wmParams.x += dip_10;
		
		mainLayout = new LinearLayout(activity);
		// It starts GONE, so it is attached to the window but invisible until show().
		mainLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams floatViewLayoutParams = new LinearLayout.LayoutParams(dip_60, dip_60);

		floatView = new ImageView(activity);
		Drawable sidebarNormalDrawable = ResourcesUtil.getDrawable(activity
				, Menu_accountCenter);
		// When the drawable lookup returns null, the image falls back to a resource id; FIT_XY
		// stretches the image into the 60 dp square.
		if (sidebarNormalDrawable != null) {
			floatView.setImageDrawable(sidebarNormalDrawable);
			floatView.setScaleType(ImageView.ScaleType.FIT_XY);
			floatView.setAdjustViewBounds(true);
		} else {
			floatView.setImageResource(ResourcesUtil.getDrawableId(activity
					, Menu_accountCenter));
		}

		mainLayout.addView(floatView,floatViewLayoutParams);
		
		floatView.setOnTouchListener(new View.OnTouchListener() {
			
			// Stays true from the down event until a move leaves the touch slop, and only then
			// does an up count as a tap.
			private boolean isClick = false;

			private float mTouchStartX;

			private float mTouchStartY;

			private float x;

			private float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag moves the icon; a tap (an up with no move past the touch slop) switches the
				// account, once.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isClick = true;
					mTouchStartX = event.getRawX();
					mTouchStartY = event.getRawY();
					// The window offset is captured at down, so each move is computed from the
					// gesture's start rather than accumulated per event.
					x = wmParams.x;
					y = wmParams.y;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - mTouchStartX;
					float dy = event.getRawY() - mTouchStartY;
					// With a slop of 8 px, a move of dx=5, dy=3 still counts as a tap. Once either
					// passes 8 px, isClick goes false for the rest of the gesture, even if the
					// finger comes back.
					int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
					if (isClick && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
						break;
					}
					isClick = false;
					// The offsets count inward from the gravity corner, so from a right or bottom
					// corner they grow against the finger's direction.
					wmParams.x = (int) ((wmParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? x - dx : x + dx);
					wmParams.y = (int) ((wmParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? y - dy : y + dy);
					mWindowManager.updateViewLayout(mainLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					if (isClick) {
						// Logout runs before login, so a tap always switches accounts rather than
						// only signing out.
						DKMSDK.getInstance().logout();
						DKMSDK.getInstance().login();
					}
					break;
				}
				// Returning true for every event, including down, keeps the rest of the gesture
				// coming to this listener.
				return true;
			}
		});

		// The view is added immediately, even though it is hidden.
		mWindowManager.addView(mainLayout, wmParams);

	}

	private void initPopupBg() {
		bgLayout = new LinearLayout(mContext);
		// The empty listener makes the layout clickable, so the full-screen background swallows
		// taps instead of passing them through.
		bgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Created once; later calls reuse the existing popup.
		if (null == popupBg) {
			popupBg = new PopupWindow(bgLayout, screentWidth, screentHeight);
		}
		popupBg.setBackgroundDrawable(new BitmapDrawable());
		popupBg.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
	}

	private void initPopupMenu() {
		popmenuLayout = new LinearLayout(mContext);
		popmenuLayout.setPadding(dip_10, 0, dip_10, 0);
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The first three margins are overwritten below, so the final values are 5 dp top and
		// bottom and 20 dp left.
		itemLayoutParams.topMargin = CommonUtils.dip2px(mContext, 5);
		itemLayoutParams.bottomMargin = CommonUtils.dip2px(mContext, 5);
		itemLayoutParams.leftMargin = CommonUtils.dip2px(mContext, 5);
		itemLayoutParams.topMargin = dip_5;
		itemLayoutParams.bottomMargin = dip_5;
		itemLayoutParams.leftMargin = dip_20;

		LinearLayout itemLayout = new LinearLayout(mContext);
		itemLayout.setGravity(Gravity.CLIP_VERTICAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		String[] imageName = { Menu_accountCenter   };
		String[] textName = { "切换账号"  };
		// imageName and textName are paired by index and must have the same length.
		for (int i = 0; i < imageName.length; i++) {
			createItemView(itemLayout, imageName[i], textName[i], i);
		}

		popmenuLayout.addView(itemLayout, itemLayoutParams);
		// The nine-patch is looked up at high density; if none is found, the plain resource id is
		// used instead.
		NinePatchDrawable cxsdk_popwindow_bg = ResourcesUtil.getNinePatchDrawable(mContext, "popwindow_bg.9", DisplayMetrics.DENSITY_HIGH);
		if (cxsdk_popwindow_bg != null) {
			popmenuLayout.setBackgroundDrawable(cxsdk_popwindow_bg);
		} else {
			popmenuLayout.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "popwindow_bg"));
		}
		if (null == popupWindow) {
			popupWindow = new PopupWindow(popmenuLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// On older Android versions, outside-touch handling depends on a background being set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Outside touches that land inside the rectangle built from wmParams and the icon
				// size are consumed. All other events return false and follow the popup's default
				// handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					float x = event.getRawX();
					float y = event.getRawY();
					float sx = wmParams.x;
					float ex = sx + floatView.getWidth();
					float sy = wmParams.y;
					float ey = sy + floatView.getHeight();
					if (x >= sx && x <= ex && y >= sy && y <= ey) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private void showPopupMenu() {
		// At density 1: 60 - (60-45)/2 = 60 - 7 = 53 px, using integer division. The menu opens 50
		// dp right of the icon and 53 px up from its bottom, so its top is 7 px below the icon's
		// top, centring a 45 dp menu on the 60 dp icon.
		int yoff = dip_60 - (dip_60 - dip_45) / 2;
		if (null != popupWindow) {
			popupWindow.showAsDropDown(floatView, dip_50, -yoff);
		}
	}

	private void hidePopupMenu() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}

	public void show() {
		mainLayout.setVisibility(View.VISIBLE);
		// The params are re-applied along with the visibility, so any change to wmParams since the
		// last update takes effect.
		mWindowManager.updateViewLayout(mainLayout, wmParams);
	}

	public void hide() {
		// The view stays attached to the window; only destory() removes it.
		mainLayout.setVisibility(View.GONE);
	}

	public void destory() {
		// Removal is synchronous. The manager drops its reference right after, so this runs once
		// per view.
		mWindowManager.removeViewImmediate(mainLayout);
		
		if (popupBg != null) {
			popupBg.dismiss();
			popupBg = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

	}

	/**
	 * Each item is a 50 dp vertical column with a 30 dp icon centred above a 10 sp label.
	 */
	private void createItemView(LinearLayout itemLayout, String imgName, String text, int position) {
		LinearLayout.LayoutParams itemIvParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 30),
				CommonUtils.dip2px(mContext, 30));
		LinearLayout.LayoutParams itemLinParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 50),
				CommonUtils.dip2px(mContext, 50));

		LinearLayout verticallin = new LinearLayout(mContext);
		verticallin.setOrientation(LinearLayout.VERTICAL);
		verticallin.setLayoutParams(itemLinParams);

		ImageView itemIv = new ImageView(mContext);
		itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, imgName));
		itemIvParams.gravity = Gravity.CENTER_HORIZONTAL;
		verticallin.addView(itemIv, itemIvParams);

		// itemLinParams is the same object as the column's layout params, so these 2 dp top and 5
		// dp right margins apply to both the column and the label.
		itemLinParams.topMargin = CommonUtils.dip2px(mContext, 2);
		itemLinParams.rightMargin = CommonUtils.dip2px(mContext, 5);
		TextView itemTv = new TextView(mContext);
		itemTv.setText(text);
		itemTv.setTextSize(10);
		itemTv.setGravity(Gravity.CENTER_HORIZONTAL);
		verticallin.addView(itemTv, itemLinParams);

		itemLayout.addView(verticallin);

		verticallin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Tapping the menu item only logs out, whereas a tap on the icon also logs in
				// again.
				DKMSDK.getInstance().logout();
			}
		});
	}

}
