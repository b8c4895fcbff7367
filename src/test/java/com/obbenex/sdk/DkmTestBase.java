/*
 * Shared setup for the DKM tests. Before each test it starts the account server with the SDK's own
 * signing key, routes the game server to it, mounts external storage, resets init and the current
 * user, and builds the host activity. After each test it waits for the guest entry, tears the host
 * down and clears the proxy. The helpers drive the real screens: openLogin starts login from the
 * game, started builds whichever activity was launched, type and click act by resource name, and
 * floatButton and views find views that have no usable ids.
 */
package com.obbenex.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cc.dkmproxy.example.ExampleGameActivity;
import cc.dkmproxy.example.Hosted;
import cc.dkmproxy.server.DkmAccountServer;
import gameserver.GameServer;

import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.ResourcesUtil;

/**
 * Runs the DKM account server stand-in on 127.0.0.1 behind the game server stand-in (the example
 * host's kugouPlugin enters the game SDK as guest) with the JVM's HTTP proxy pointed at them, and
 * the example host as the game, on a device with its card mounted. The SDK's statics start
 * afresh in each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DkmTestBase {
	protected DkmAccountServer server;
	private GameServer game;
	protected ActivityController<ExampleGameActivity> host;

	@Before
	public void startServer() throws IOException {
		// With the SDK's SECRECTKEY the signatures match. A test that changes server.secretKey
		// gets signature failures instead.
		server = new DkmAccountServer(HttpParamsUtil.SECRECTKEY);
		game = Hosted.proxiedGameServer();
		game.pass(server);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics outlive a test, so they are reset here; otherwise init would be skipped
		// and a user left logged in.
		DKMConfigManager.setSDKInitSuccess(false);
		DkmUserModel.setLoginUserInfo(null);
		host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
	}

	@After
	public void stopServer() {
		// Waits for the host's guest entry before destroying the host, so it is not still running
		// when the proxy is cleared.
		Hosted.awaitGuestEntry();
		host.pause().stop().destroy();
		Hosted.clearProxy(game);
	}

	/** Builds the activity that "from" started last, which must be of that type. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be built once.
		// When nothing was started, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The game starts the DKM login; the login screen it opens (after init when needed). */
	protected DkmLoginActivity openLogin() {
		host.get().loginDkm();
		// When init runs first the start comes later, so the intent is peeked without consuming it
		// until it appears, then started takes it.
		await(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
		return started(host.get(), DkmLoginActivity.class);
	}

	/** Types name and password on the login screen and taps login; the game's result count after. */
	protected void login(DkmLoginActivity screen, String name, String password) {
		// The count is taken before acting, so the wait ends on a new result and not on an older
		// one.
		int results = host.get().dkmResults.size();
		type(screen, "et_username", name);
		type(screen, "et_pwd", password);
		click(screen, "btn_login");
		await(() -> host.get().dkmResults.size() > results);
	}

	protected static View view(Activity activity, String id) {
		// Ids are looked up by name at run time through ResourcesUtil.
		return activity.findViewById(ResourcesUtil.getViewID(activity, id));
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		// performClick returns false when the view has no click listener, so a view without a
		// handler fails the test here.
		assertTrue(view(activity, id).performClick());
	}

	/** The float button's view on the host's window, or null when there is none. */
	protected View floatButton() {
		// Takes the first LinearLayout on the host's window as the float button.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(host.get().getWindowManager())).getViews()) {
			if (view instanceof LinearLayout) {
				return view;
			}
		}
		return null;
	}

	/** The views of exactly that class under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Matches the exact class only. Asking for Button skips a RadioButton, even though
		// RadioButton is a Button subclass.
		if (root.getClass() == type) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			// Walks depth first, each parent before its children, which gives layout order.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
