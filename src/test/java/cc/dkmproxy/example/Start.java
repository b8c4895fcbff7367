/*
 * One test runs the example host end to end and prints each step. It seeds a DKM account server
 * and a proxied game server, builds ExampleGameActivity, and fires account, role and payment
 * events. It then runs gameSdk and dkmLogin in that order. Robolectric does not launch screens on
 * its own, so each step takes the intent the previous click started and builds that activity
 * itself. waitFor polls the main looper between steps, and the finally block always removes the
 * JVM-wide proxy.
 */
package cc.dkmproxy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.server.DkmAccountServer;
import cc.raltato.dkm.plugin.DKMFloatViewManager;
import gameserver.GameServer;

import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.ResourcesUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * The start: runs the example host under Robolectric and prints what happened. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// External storage reports as mounted, so storage checks such as
		// FileStorage.isStorageAvailable pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DkmAccountServer server = new DkmAccountServer(HttpParamsUtil.SECRECTKEY);
		server.addAccount("player01", null, "secret1");
		GameServer gameServer = Hosted.proxiedGameServer();
		// The game server is handed the account server, which dkmLogin then reaches behind the
		// game server's proxy port.
		gameServer.pass(server);
		try {
			// setup takes the activity through create, start and resume. This is when
			// kugouPlugin's init enters as guest, as gameSdk relies on.
			ActivityController<ExampleGameActivity> host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
			ExampleGameActivity game = host.get();
			System.out.println("start: plug-ins " + game.plugins);
			AkRoleParam role = new AkRoleParam("1", "Server 1", "1001", "Hero", 1);
			game.accountEvents("player-1");
			game.roleEvents(role);
			game.paymentEvents(role, "order-1", "alipay", 6f);
			gameSdk(game, gameServer);
			dkmLogin(game, server);
			host.pause().stop().destroy();
			System.out.println("start: game server calls " + gameServer.received.size());
		} finally {
			Hosted.clearProxy(gameServer);
		}
		System.out.println("start: done");
	}

	/**
	 * The game SDK: kugouPlugin's init entered as guest when the host was created; the player
	 * opens the user centre from the float toolbar and switches to a registered account on the
	 * login screen; the restarted game logs that account in again.
	 */
	private void gameSdk(ExampleGameActivity game, GameServer server) throws Exception {
		// The guest enters on another thread, so the test polls until the current user exists and
		// is registered.
		waitFor(() -> AccountManager.getInstance().getCurrentUser() != null && AccountManager.getInstance().getCurrentUser().isRegistered());
		User guest = AccountManager.getInstance().getCurrentUser();
		System.out.println("start: game SDK guest " + guest.getUserName() + ", kugou id " + guest.getKugouid() + ", channel " + SdkCore.getChannelId());
		// hero01 is created with a balance of 30, which is printed later as the switched-in user's
		// getKubiNum.
		server.addAccount("hero01", "secret1").kubi = 30;
		ToolBar bar = new ToolBar(game);
		game.addContentView(bar, new ViewGroup.LayoutParams(-2, -2));
		bar.getChildAt(0).performClick();
		// This id and the ones below are 0 until ResourceIds.init has run, so the SDK must be set
		// up by this point.
		bar.findViewById(ResourceIds.Id.userCenterIcon).performClick();
		Activity centre = screen(game);
		centre.findViewById(ResourceIds.Id.switch_account_layout).performClick();
		Activity login = screen(game);
		((EditText) login.findViewById(ResourceIds.Id.accountInput)).setText("hero01");
		((EditText) login.findViewById(ResourceIds.Id.passwordInput)).setText("secret1");
		login.findViewById(ResourceIds.Id.loginButton).performClick();
		// The login is answered on another thread. The wait ends once the game starts its next
		// activity, which is the restart printed below.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		User user = AccountManager.getInstance().getCurrentUser();
		System.out.println("start: game SDK user " + user.getUserName() + ", kugou id " + user.getKugouid() + ", balance " + user.getKubiNum());
		// getNextStartedActivity removes the intent from the queue, unlike the peek used while
		// waiting.
		System.out.println("start: game restarted by " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The restarted process: the saved account is loaded and logged in again on entry.
		Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		KGPlatform.enterGameByGuest();
		// The test waits for the reloaded account's password flag, which shows that the login
		// after the restart has finished.
		waitFor(() -> AccountManager.getInstance().getCurrentUser() != null && AccountManager.getInstance().getCurrentUser().isSetKugouPsd());
		user = AccountManager.getInstance().getCurrentUser();
		System.out.println("start: game SDK entered after the restart as " + user.getUserName() + ", balance " + user.getKubiNum()
				+ ", password set " + user.isSetKugouPsd());
	}

	/** The screen started last: printed, then built. */
	private static Activity screen(Activity from) throws Exception {
		// peek leaves the intent queued and get below consumes it, so each screen is built from
		// exactly one started intent.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		System.out.println("start: screen " + intent.getComponent().getClassName());
		// Building the class named in the intent lets the same helper open whichever screen was
		// started.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * The DKM login: the account server stand-in runs behind the game server's proxy port; a
	 * player logs in on the login screen.
	 */
	private void dkmLogin(ExampleGameActivity game, DkmAccountServer server) throws Exception {
		game.loginDkm();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		System.out.println("start: screen " + intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(DkmLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(ResourcesUtil.getViewID(login, "et_username"))).setText("player01");
		((EditText) login.findViewById(ResourcesUtil.getViewID(login, "et_pwd"))).setText("secret1");
		login.findViewById(ResourcesUtil.getViewID(login, "btn_login")).performClick();
		waitFor(() -> !game.dkmResults.isEmpty());
		// One more idle runs tasks posted after the result arrived, before the float button state
		// and the call count are read.
		shadowOf(Looper.getMainLooper()).idle();
		DkmUserInfo user = game.dkmResults.get(0).getUserInfo();
		System.out.println("start: DKM user " + user.getUserName() + ", id " + user.getUserId() + ", token " + user.getToken());
		System.out.println("start: float button " + (DKMFloatViewManager.isWorked(game) ? "shown" : "off"));
		System.out.println("start: DKM server calls " + server.calls);
	}

	/**
	 * Unlike Hosted.await, this gives up silently after 2000 rounds of at least 5 ms each, about
	 * ten seconds or more. The caller then carries on, so a timeout shows up only as a later
	 * failure or unexpected output.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
