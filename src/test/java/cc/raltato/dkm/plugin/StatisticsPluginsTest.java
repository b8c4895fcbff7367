/*
 * Checks that the host's statistics plugins pass account, role, payment and lifecycle events to
 * the tracking library classes, which record what they receive in static fields. setUp clears
 * those statics and the saved role snapshots before building the host, because building the host
 * already sends resume and settings. tearDown waits for the guest entry and clears the proxy, so
 * the next test starts clean.
 */
package cc.raltato.dkm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cc.dkmproxy.example.ExampleGameActivity;
import cc.dkmproxy.example.Hosted;
import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.openapi.AkSDK;
import cn.yooshu.tracking.FlowerCollector;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsPluginsTest {
	private ActivityController<ExampleGameActivity> host;
	private GameServer game;

	@Before
	public void setUp() throws Exception {
		game = Hosted.proxiedGameServer();
		FlowerCollector.events.clear();
		TDGAAccount.current = null;
		// Role snapshots are static, so they are cleared to stop one test's role reaching the
		// next.
		AkSDKConfig.onCreateRoleInfo = AkSDKConfig.onEnterRoleInfo = AkSDKConfig.onLevelUpRoleInfo = null;
		host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
	}

	/** The host's kugouPlugin enters the game SDK as guest: its server stand-in is reached through the proxy. */
	@After
	public void tearDown() {
		Hosted.awaitGuestEntry();
		Hosted.clearProxy(game);
	}

	/**
	 * True when the plugin log tag carries exactly that message. Used where events are dropped but
	 * still logged.
	 */
	private boolean logged(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AKLogUtil.TAG)) {
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sunflowerGetsAccountEventsAndLifecycleWithHostActivity() {
		// Resume comes from the host's setup, accountEvents adds register then login, and pause
		// comes last, all with the host activity as context.
		host.get().accountEvents("u1");
		host.pause();
		assertEquals(Arrays.asList("resume", "register", "login", "pause"), FlowerCollector.events);
		assertSame(host.get(), FlowerCollector.lastContext);
	}

	@Test
	public void sunflowerDropsEventsWithoutActivityButLogs() {
		FlowerCollector.events.clear();
		// Without an activity the Sunflower plugin records nothing but still logs each call with
		// the account id.
		AkSDK.getInstance().setActivity(null);
		host.get().accountEvents("u2");
		host.pause();
		assertTrue(FlowerCollector.events.isEmpty());
		assertTrue(logged("SunflowerPlugin:setRegisterWithAccountID:u2"));
		assertTrue(logged("SunflowerPlugin:setLoginSuccessBusiness:u2"));
	}

	@Test
	public void talkingDataGetsSettingsRolesAndCharges() {
		// The app id and channel come from the example host's settings, and the activity was
		// handed to TalkingDataGA on resume.
		assertEquals("TD-EXAMPLE-APP", TalkingDataGA.appId);
		assertEquals("example_channel", TalkingDataGA.channelId);
		assertSame(host.get(), TalkingDataGA.resumed);

		// The account id is the server id, an underscore and the role id: s1 and r9 give s1_r9.
		host.get().roleEvents(new AkRoleParam("s1", "Server One", "r9", "Hero", 7));
		TDGAAccount account = TDGAAccount.current;
		assertEquals("s1_r9", account.accountId);
		assertEquals("Hero", account.accountName);
		assertEquals("Server One", account.gameServer);
		assertEquals(7, account.level);
		assertEquals(TDGAAccount.AccountType.REGISTERED, account.accountType);

		// A payment of 6 becomes a request of 6.0 CNY for 60.0 coins, ten coins per unit, keyed by
		// the order id and then marked paid.
		host.get().paymentEvents(null, "order-1", "alipay", 6f);
		assertEquals("coins:6.0:CNY:60.0:alipay", TDGAVirtualCurrency.requests.get("order-1"));
		assertTrue(TDGAVirtualCurrency.paid.contains("order-1"));
	}

	@Test
	public void talkingDataIgnoresRoleEventsWithoutSnapshot() {
		// The plugin at index 1 logs as talkingdataPlugin. With no saved role snapshot, createRole
		// and roleUpLevel set no account and are only logged.
		host.get().plugins.get(1).setGameEvent(null, "createRole");
		host.get().plugins.get(1).setGameEvent(null, "roleUpLevel");
		assertNull(TDGAAccount.current);
		assertTrue(logged("talkingdataPlugin:setGameEvent:createRole"));
	}
}
