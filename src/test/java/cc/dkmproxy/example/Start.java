package cc.dkmproxy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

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

import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.util.HttpParamsUtil;
import com.obbenex.sdk.util.ResourcesUtil;

/**
 * The start: runs the example host under Robolectric and prints what happened. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<ExampleGameActivity> host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		ExampleGameActivity game = host.get();
		System.out.println("start: plug-ins " + game.plugins);
		AkRoleParam role = new AkRoleParam("1", "Server 1", "1001", "Hero", 1);
		game.accountEvents("player-1");
		game.roleEvents(role);
		game.paymentEvents(role, "order-1", "alipay", 6f);
		dkmLogin(game);
		host.pause().stop().destroy();
		System.out.println("start: done");
	}

	/**
	 * The DKM login: the account server stand-in runs on 127.0.0.1 and the JVM's HTTP proxy
	 * setting points the SDK's requests at it; a player logs in on the login screen.
	 */
	private void dkmLogin(ExampleGameActivity game) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DkmAccountServer server = new DkmAccountServer(HttpParamsUtil.SECRECTKEY);
		server.addAccount("player01", null, "secret1");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		try {
			game.loginDkm();
			waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
			Intent intent = shadowOf(game).getNextStartedActivity();
			System.out.println("start: screen " + intent.getComponent().getClassName());
			Activity login = Robolectric.buildActivity(DkmLoginActivity.class, intent).setup().get();
			((EditText) login.findViewById(ResourcesUtil.getViewID(login, "et_username"))).setText("player01");
			((EditText) login.findViewById(ResourcesUtil.getViewID(login, "et_pwd"))).setText("secret1");
			login.findViewById(ResourcesUtil.getViewID(login, "btn_login")).performClick();
			waitFor(() -> !game.dkmResults.isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
			DkmUserInfo user = game.dkmResults.get(0).getUserInfo();
			System.out.println("start: DKM user " + user.getUserName() + ", id " + user.getUserId() + ", token " + user.getToken());
			System.out.println("start: float button " + (DKMFloatViewManager.isWorked(game) ? "shown" : "off"));
			System.out.println("start: DKM server calls " + server.calls);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
