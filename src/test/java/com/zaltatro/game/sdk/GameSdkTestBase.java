/*
 * Sets up each Robolectric test with a game server reached through the JVM proxy, mounted external
 * storage, and the example host activity driven through its lifecycle until guest entry completes.
 * startGame clears the AccountManager singleton and SdkCore's static pay info and server id, so no
 * state carries over between tests. It then wraps SdkCore's event listener so that every event is
 * recorded in eventTypes and eventData before being passed on to the game. The other helpers query
 * what the server received (count, sent, received) and log accounts in (registered). They also
 * find, build and drive the screens the SDK starts (started, open, hosted, view, click).
 */
package com.zaltatro.game.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import cc.dkmproxy.example.ExampleGameActivity;
import cc.dkmproxy.example.Hosted;
import gameserver.GameServer;

import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.listener.LoginListener;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;

/**
 * The game server stand-in on 127.0.0.1 with the JVM's HTTP proxy pointed at it, a mounted card,
 * and the example host as the game: its kugouPlugin inits the game SDK from the settings and
 * enters as guest, which each test starts after. The events the game SDK sends the game are kept
 * in eventTypes/eventData.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSdkTestBase {
	/**
	 * Made anew by startGame and released by stopGame; its received list is read here while
	 * requests may still be arriving.
	 */
	protected GameServer server;
	protected ActivityController<ExampleGameActivity> host;
	/**
	 * Parallel lists: index i of eventTypes and index i of eventData describe the same event,
	 * which is why tests find a bundle with eventTypes.indexOf.
	 */
	protected final List<Integer> eventTypes = new ArrayList<Integer>();
	protected final List<Bundle> eventData = new ArrayList<Bundle>();
	/** The user guest entry made. */
	protected User guest;

	@Before
	public void startGame() throws Exception {
		server = Hosted.proxiedGameServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null singleton makes the next getInstance build a fresh AccountManager, so no user
		// from an earlier test survives.
		setStatic(AccountManager.class, "instance", null);
		SdkCore.setPayInfo(null);
		SdkCore.setServerId(-1);
		// Only create runs here: the listener the host set is read after create and wrapped before
		// the later lifecycle steps, so the events those steps cause are recorded.
		host = Robolectric.buildActivity(ExampleGameActivity.class).create();
		final OnPlatformEventListener game = SdkCore.getEventListener();
		setStatic(SdkCore.class, "eventListener", new OnPlatformEventListener() {
			@Override
			public void onEventOccur(int eventType, Bundle msgBundle) {
				eventTypes.add(eventType);
				eventData.add(msgBundle);
				// Passing every event on keeps the host game's own handling unchanged.
				game.onEventOccur(eventType, msgBundle);
			}
		});
		host.start().postCreate(null).resume().visible();
		// Waits for event type 1 and a registered current user; the guest is then read from the
		// account manager, not from the event bundle.
		await(() -> eventTypes.contains(1) && AccountManager.getInstance().getCurrentUser() != null
				&& AccountManager.getInstance().getCurrentUser().isRegistered());
		guest = AccountManager.getInstance().getCurrentUser();
	}

	@After
	public void stopGame() {
		// Tears the host down in reverse lifecycle order, then drops the proxy so the next test's
		// server starts clean.
		host.pause().stop().destroy();
		Hosted.clearProxy(server);
	}

	/** The game restarted as after an account change: a new process loads the saved account and enters; the user the game hears. */
	protected User restart() throws Exception {
		// Clearing the singleton and the recorded events makes the next entry load the saved
		// account afresh and makes event 0 the one this entry sends.
		setStatic(AccountManager.class, "instance", null);
		eventTypes.clear();
		eventData.clear();
		KGPlatform.enterGameByGuest();
		await(() -> eventTypes.contains(1));
		// The entered user travels in the bundle under extra_user; index 0 is the first event
		// since the clear above.
		return (User) eventData.get(0).getSerializable("extra_user");
	}

	/**
	 * Writes a static field by reflection, private ones included; passing null clears it.
	 */
	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** How many times the server received this command. */
	protected int count(String cmd) {
		// Counts, across every received request, each element of its cmds array whose cmd field
		// equals cmd; requests without cmds add nothing. Example: requests carrying [A, B] and [A]
		// give count("A") = 2.
		int n = 0;
		// The list is iterated under its own lock.
		synchronized (server.received) {
			for (GameServer.Received r : server.received) {
				for (int i = 0; r.cmds != null && i < r.cmds.length(); i++) {
					n += cmd.equals(r.cmds.optJSONObject(i).optString("cmd")) ? 1 : 0;
				}
			}
		}
		return n;
	}

	/** The params of the last command of this name the server received. */
	protected JSONObject sent(String cmd) {
		JSONObject last = null;
		// Iterates a copy of the list instead of locking it, and returns the whole matching
		// element of cmds, so callers read its fields directly.
		for (GameServer.Received r : new ArrayList<GameServer.Received>(server.received)) {
			for (int i = 0; r.cmds != null && i < r.cmds.length(); i++) {
				// The last match in arrival order wins; assertNotNull then fails the test with the
				// command name if none was sent.
				last = cmd.equals(r.cmds.optJSONObject(i).optString("cmd")) ? r.cmds.optJSONObject(i) : last;
			}
		}
		assertNotNull(cmd, last);
		return last;
	}

	/** The last request to host with this parameter value, waited for. */
	protected GameServer.Received received(final String host, final String key, final String value) {
		// The host parameter shadows the host field here. Blocks until at least one request
		// matches, then rescans under the lock and keeps the latest match.
		await(() -> count(host, key, value) > 0);
		GameServer.Received last = null;
		synchronized (server.received) {
			for (GameServer.Received r : server.received) {
				last = host.equals(r.host) && value.equals(r.params.get(key)) ? r : last;
			}
		}
		return last;
	}

	/**
	 * Counts requests to that host whose params hold exactly value under key; a missing key never
	 * matches, because value.equals(null) is false.
	 */
	protected int count(String host, String key, String value) {
		int n = 0;
		synchronized (server.received) {
			for (GameServer.Received r : server.received) {
				n += host.equals(r.host) && value.equals(r.params.get(key)) ? 1 : 0;
			}
		}
		return n;
	}

	/** A registered account on the server (made when missing), logged in as the current user. */
	protected User registered(String name, String password) {
		// An existing account is kept as it is, with whatever password it was made with.
		if (server.account(name) == null) {
			server.addAccount(name, password);
		}
		// The one-element array lets the anonymous listener hand the user out. The assertNotNull
		// right after the call relies on onSuccess having run by the time login returns. onFailed
		// turns a rejected login into a test failure.
		final User[] user = new User[1];
		AccountManager.getInstance().login(name, password, SdkCore.getAppId(), 0, SdkCore.getAppId(), new LoginListener() {
			@Override
			public void onSuccess(User u) {
				user[0] = u;
			}

			@Override
			public void onFailed(String prompt) {
				throw new AssertionError(prompt);
			}
		});
		assertNotNull(user[0]);
		return user[0];
	}

	/** Builds the screen started last (from any context), which must be of that type. */
	protected static <T extends Activity> T started(Class<T> type) {
		// Idles the main looper first so queued starts have landed. getNextStartedActivity
		// consumes the intent, so each started screen is taken only once, and setup drives the new
		// activity up to visible.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts an SDK screen as start does (e.g. a -> SdkCore.startUserCenter(a)) from the game, and builds it. */
	protected <T extends Activity> T open(java.util.function.Consumer<Activity> start, Class<T> type) {
		// Clearing earlier starts means started sees only the screen that this start opened.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		start.accept(host.get());
		return started(type);
	}

	/** The CommonSdkActivity started last, which must host that fragment. */
	protected static Activity hosted(Class<?> fragment) {
		Activity activity = started(CommonSdkActivity.class);
		// The fragment_class extra is compared by full class name.
		assertEquals(fragment.getName(), activity.getIntent().getStringExtra("fragment_class"));
		return activity;
	}

	/** The view id of that name. */
	protected static int id(String name) {
		// getIdentifier returns 0 for an unknown name; findViewById then finds nothing and view
		// fails its assertNotNull with the name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	protected static View view(Activity activity, String id) {
		View view = activity.findViewById(id(id));
		assertNotNull(id, view);
		return view;
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		// performClick returns false when the view has no click listener, so this also asserts
		// that the view handles clicks.
		assertTrue(id, view(activity, id).performClick());
	}
}
