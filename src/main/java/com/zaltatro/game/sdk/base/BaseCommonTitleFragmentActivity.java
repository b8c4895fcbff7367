/*
 * Base activity for the SDK screens. onCreate sets orientation and full-screen mode from SdkCore
 * and registers one receiver for the back-to-game action plus whatever setupActions adds;
 * onDestroy unregisters it. setContentView(int) wraps the subclass layout under the common title
 * bar and wires its buttons, and only after that can the title setters be used. The right button
 * opens a lazily built help menu whose rows dial the service phone, open the service chat, open
 * the FAQ screen or show a tips dialog.
 */
package com.zaltatro.game.sdk.base;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.dialog.TipsDialog;
import com.zaltatro.game.sdk.ui.recharge.FaqListFragment;
import com.zaltatro.game.sdk.ui.widget.HelpMenuPopupWindow;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * Base of the SDK screens: a common title bar (back, title, right button that opens the help menu
 * by default) above the subclass layout, a broadcast receiver for the actions subclasses add in
 * setupActions, and finishing when the game is returned to.
 */
public abstract class BaseCommonTitleFragmentActivity extends BaseWorkerFragmentActivity {

	protected Context context;
	/**
	 * Bound to the main looper, so showToast and hideSoftInput can be called from worker threads.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver receiver;
	private View titleBackButton;
	private TextView titleText;
	private ImageView titleRightButton;
	private HelpMenuPopupWindow helpMenu;

	/**
	 * Set on the help menu when getHelpMenu first builds it; the menu is dismissed before any row
	 * acts.
	 */
	private AdapterView.OnItemClickListener helpMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			helpMenu.dismiss();
			// Rows: 0 service phone, 1 service QQ, 2 FAQ, 3 recharge tips.
			if (position == 0) {
				callServicePhone();
			} else if (position == 1) {
				openServiceQq();
			} else if (position == 2) {
				startActivity(CommonSdkActivity.createIntent(context, FaqListFragment.class.getName(),
						ResourceIds.Strings.faqListTitle));
			} else {
				// Any position other than 0, 1 and 2 lands here and is handed to onTipsDialogShow
				// as the dialog type before the dialog shows.
				TipsDialog dialog = new TipsDialog(BaseCommonTitleFragmentActivity.this);
				onTipsDialogShow(dialog, position);
				dialog.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// requestWindowFeature only works before content is set, so it has to stay ahead of the
		// subclass's setContentView, which runs after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(SdkCore.getActivityOrientation());
		if (SdkCore.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The back-to-game action is added before setupActions runs, so an override cannot leave
		// it out. An override also runs inside super.onCreate, so it comes before any subclass
		// code that follows that call.
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("com.zaltatro.game.sdk.action_back_to_game");
		setupActions(actions);
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				handleBroadcast(ctx, intent);
			}
		};
		// Registered on this activity and paired with the unregister in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Subclasses call super and add the broadcast actions they want handleBroadcast to get.
	 */
	public void setupActions(ArrayList<String> actions) {
	}

	/**
	 * Runs on the main thread. The back-to-game action finishes the screen.
	 */
	public void handleBroadcast(Context context, Intent intent) {
		// An override that does not call super no longer finishes on the back-to-game action.
		if ("com.zaltatro.game.sdk.action_back_to_game".equals(intent.getAction())) {
			finish();
		}
	}

	/**
	 * Puts the common title bar above the given layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The title bar is inflated first into a vertical layout, so it sits above the subclass
		// layout.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(ResourceIds.Layout.commonTitleBar, root, true);
		getLayoutInflater().inflate(layoutResID, root, true);
		super.setContentView(root);
		// Runs after super.setContentView so findViewById can find the title views; the title
		// setters below use these fields, so they need setContentView(int) to have run.
		setupTitleBar();
	}

	public void setupTitleBar() {
		titleBackButton = findViewById(ResourceIds.Id.titleBackButton);
		titleText = (TextView) findViewById(ResourceIds.Id.titleText);
		titleRightButton = (ImageView) findViewById(ResourceIds.Id.titleRightButton);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBackClick();
			}
		});
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the help menu anchored at the button; setRightButtonClickListener replaces
				// this listener.
				getHelpMenu().show(v);
			}
		});
	}

	/**
	 * The help menu of the title bar: phone, QQ and FAQ, plus recharge tips once shown.
	 */
	public HelpMenuPopupWindow getHelpMenu() {
		// Built on first use and reused afterwards, so the row count and listener are fixed from
		// then on.
		if (helpMenu == null) {
			helpMenu = new HelpMenuPopupWindow(this, HelpMenuPopupWindow.HELP_MENU_ITEM_COUNT_THREE,
					helpMenuListener);
		}
		return helpMenu;
	}

	public void setCommonTitle(int resId) {
		titleText.setText(resId);
	}

	public void setCommonTitle(String title) {
		titleText.setText(title);
	}

	public void setTitleBackVisibility(int visibility) {
		titleBackButton.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		titleRightButton.setVisibility(visibility);
	}

	public void setRightButtonImage(int drawableId) {
		titleRightButton.setImageResource(drawableId);
	}

	public void setRightButtonClickListener(View.OnClickListener listener) {
		titleRightButton.setOnClickListener(listener);
	}

	protected void onTitleBackClick() {
		onBackPressed();
	}

	/**
	 * Page type of the screen; 0 unless a subclass says otherwise.
	 */
	protected int getPageType() {
		return 0;
	}

	/**
	 * Lets a subclass fill the tips dialog of help menu row type before it shows.
	 */
	protected void onTipsDialogShow(TipsDialog dialog, int type) {
	}

	/**
	 * May be called from any thread; the toast is shown on the main thread.
	 */
	public void showToast(final String msg) {
		// Posting instead of showing the toast directly lets worker threads call this; the toast
		// appears once the main thread reaches the task.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void hideSoftInput(final Context context) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Focus is read when the posted task runs, not at the call; with no focused view
				// nothing happens.
				View focus = getCurrentFocus();
				if (focus != null) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});
	}

	public void callServicePhone() {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + getString(ResourceIds.Text.servicePhone))));
	}

	public void openServiceQq() {
		String qq = getString(ResourceIds.Text.serviceQq);
		// When no installed app handles the chat link, the service number is shown in a toast
		// instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
		} catch (ActivityNotFoundException e) {
			showToast("客服QQ：" + qq);
		}
	}
}
