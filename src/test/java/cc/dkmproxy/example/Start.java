package cc.dkmproxy.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cc.dkmproxy.framework.bean.AkRoleParam;

/**
 * The start: runs the example host under Robolectric and prints what happened. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<ExampleGameActivity> host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		ExampleGameActivity game = host.get();
		System.out.println("start: plug-ins " + game.plugins);
		AkRoleParam role = new AkRoleParam("1", "Server 1", "1001", "Hero", 1);
		game.accountEvents("player-1");
		game.roleEvents(role);
		game.paymentEvents(role, "order-1", "alipay", 6f);
		host.pause().stop().destroy();
		System.out.println("start: done");
	}
}
