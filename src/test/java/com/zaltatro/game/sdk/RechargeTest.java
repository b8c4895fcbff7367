/*
 * Exercises the recharge screen against the game server: picking a pay mode from the grid, placing
 * orders (each seen by the server as a Currency/Recharge command), and paying or declining them.
 * Each test follows the result to the success page, to the event 6 the game hears, and to the
 * account balance on the server. freshPayState clears PayManager's static exchange info, cached
 * mode and red point flag before each test. It also listens for the ratio change broadcast, which
 * recharge waits for so the screen holds the server's ratios before a mode is picked. Helpers run
 * the main looper on demand, because Robolectric runs posted work only when told to.
 * payOrderWhenMade and backOutOfPayPage drive the server's orders and the pay pages from outside
 * the screen.
 */
package com.zaltatro.game.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.alipay.sdk.app.PayTask;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.zaltatro.game.sdk.api.common.KGPayInfo;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.ui.activity.KubiRechargeSuccessActivity;
import com.zaltatro.game.sdk.ui.activity.NoKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NotEnoughKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.dialog.PayPasswordDialog;
import com.zaltatro.game.sdk.ui.recharge.AlipayRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.CoinPayFragment;
import com.zaltatro.game.sdk.ui.recharge.MobilePayFragment;
import com.zaltatro.game.sdk.ui.recharge.ModifyPasswordFragment;
import com.zaltatro.game.sdk.ui.recharge.PayModeListFragment;
import com.zaltatro.game.sdk.ui.recharge.RechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.SecuritySettingFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Recharge from the game (SdkCore.startRecharge / startRechargeWithAmount) in each pay mode, against the
 * game server stand-in; the pay SDK stand-ins answer unpaid unless a test sets PayTask.paid. The
 * recharge wait page (ModifyPasswordFragment, "成功充值") is where a paid order lands.
 */
public class RechargeTest extends GameSdkTestBase {
	/**
	 * Set by the broadcast receiver and polled by await; volatile so the write is seen by the
	 * polling thread. Tests clear it to wait for the next broadcast.
	 */
	private volatile boolean ratios;

	@Before
	public void freshPayState() throws Exception {
		// PayManager keeps these in statics, which would otherwise carry the previous test's
		// ratios, chosen mode and red point flag into this one.
		setStatic(PayManager.class, "exchangeInfo", null);
		setStatic(PayManager.class, "cachedPayMode", -1);
		setStatic(PayManager.class, "redPointOverridden", false);
		// The receiver only flips ratios; it is registered on the application, so it hears the
		// broadcast from any screen.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ratios = true;
			}
		}, new IntentFilter("com.zaltatro.game.sdk.action_youbi_ratio_change"));
	}

	@After
	public void unpaid() {
		// PayTask.paid is static, so it is reset after every test to restore the unpaid answer.
		PayTask.paid = false;
	}

	/** A logged-in account holding this many youbi. */
	private void payer(String name, int kubi) {
		// kubi is the account's balance on the server; the login follows so the screen reads that
		// balance.
		server.addAccount(name, "secret1").kubi = kubi;
		registered(name, "secret1");
	}

	/** Opens the recharge screen and lets the ratios the server sends reach it first. */
	private RechargeActivity recharge(Consumer<Activity> start) {
		RechargeActivity a = open(start, RechargeActivity.class);
		await(() -> ratios);
		return a;
	}

	/** Picks the pay mode at this grid position and returns the page shown. */
	private static Fragment mode(Activity a, int position) {
		// Idles first so the grid is filled before the click; performItemClick takes the position
		// as both position and id.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) view(a, "pay_mode_grid")).performItemClick(null, position, position);
		return shown(a);
	}

	private static Fragment shown(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		// The page on show is whatever fragment sits in the recharge container once the pending
		// transactions have run.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(ResourceIds.Id.rechargeContainer);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.messageText)).getText().toString();
	}

	private static void later(int seconds) {
		// idleFor advances the main looper's clock and runs the delayed posts due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void typeInDialog(String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.payPasswordEdit)).setText(text);
	}

	/** Pays the next order the server makes before the screen hears back: the main looper is not run meanwhile. */
	private void payOrderWhenMade(int before) throws InterruptedException {
		// Polls on this thread for up to 30 s until the server holds more than before orders, then
		// pays the key at index before in the orders map's key order, under the server's lock. The
		// main looper is not idled in the loop, so the screen cannot react to the order until it
		// has been paid.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (server) {
				if (server.orders.size() > before) {
					server.payOrder(new ArrayList<String>(server.orders.keySet()).get(before));
					return;
				}
			}
			// Fails with "no order" once 30 s pass without a new order.
			assertTrue("no order", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Waits for the pay page the screen starts, then backs out of it (no result data); the page's intent. */
	private static Intent backOutOfPayPage(Activity screen) {
		// Waits for a queued start without consuming it, then idles so the loading view shows. It
		// then takes the intent and returns RESULT_CANCELED with no data, after which the loading
		// view must be GONE.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(screen, "loading_view").getVisibility());
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(screen).receiveResult(page, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view(screen, "loading_view").getVisibility());
		return page;
	}

	@Test
	public void payModeListWithFixedAmountAndServerRatios() {
		payer("payer1", 1000);
		// The fixed amount of 6 is shown as 600 youbi under the server's ratios.
		RechargeActivity a = recharge(h -> SdkCore.startRechargeWithAmount(h, 6));
		// The red round image may not exist until the list is built, so its presence is checked
		// before its visibility.
		await(() -> a.findViewById(ResourceIds.Id.redRoundImage) != null
				&& a.findViewById(ResourceIds.Id.redRoundImage).getVisibility() == View.VISIBLE);
		// a fixed amount leaves out the phone card, game card and SMS; the balance offers youbi above the grid
		assertEquals(2, ((GridView) view(a, "pay_mode_grid")).getAdapter().getCount());
		assertEquals("游币", text(a, "retain_youbi_text"));
		// The balance option above the grid opens the balance pay page.
		click(a, "recommend_item_layout");
		assertTrue(shown(a) instanceof MobilePayFragment);
		assertEquals("支付：600游币", text(a, "fixed_money_text"));
	}

	@Test
	public void alipayUnpaidThenPaid() {
		payer("payer2", 0);
		RechargeActivity a = recharge(SdkCore::startRecharge);
		assertTrue(mode(a, 0) instanceof AlipayRechargeFragment);
		// With PayTask.paid false, the pay SDK answers unpaid and the screen shows the cancel
		// message in a dialog.
		click(a, "pay_button");
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("用户中途取消", dialogText());
		// The order is sent all the same, with chargetype 29 and money 1000. The paid event below
		// reports paymoney 10, so the order's money is 100 times the event's amount.
		JSONObject order = sent("Currency/Recharge");
		assertEquals(29, order.optInt("chargetype"));
		assertEquals(1000, order.optInt("money"));
		PayTask.paid = true;
		click(a, "pay_button");
		// Event 6 is what the game hears for a paid order; its bundle carries paytype, paymoney
		// and orderid.
		await(() -> eventTypes.contains(6));
		Bundle paid = eventData.get(eventTypes.indexOf(6));
		assertEquals(29, paid.getInt("paytype"));
		assertEquals(10, paid.getInt("paymoney"));
		// A paid order lands on ModifyPasswordFragment, whose success text is checked.
		assertTrue(shown(a) instanceof ModifyPasswordFragment);
		assertEquals("恭喜主人，成功充值!", text(a, "success_text"));
	}

	@Test
	public void unionPayGameCardAndSmsCoin() {
		payer("payer3", 0);
		RechargeActivity a = recharge(SdkCore::startRecharge);
		// UnionPay: the order goes to the payeco plug-in through the bridge, which answers unpaid
		mode(a, 1);
		click(a, "pay_button");
		// The bridge is started after a delayed step, so the looper clock is moved on before
		// waiting for the queued start; the same holds for the plug-in loading page that the
		// bridge starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		UPPayBridgeActivity bridge = started(UPPayBridgeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		started(PayecoPluginLoadingActivity.class);
		// The bridge finishes with a result; handing it back to the recharge screen by hand makes
		// the screen show the unpaid dialog.
		await(bridge::isFinishing);
		// chargetype 48 marks this mode's order.
		assertEquals(48, sent("Currency/Recharge").optInt("chargetype"));
		shadowOf(a).receiveResult(bridge.getIntent(), Activity.RESULT_OK,
				shadowOf(bridge).getResultIntent());
		assertEquals("未支付", dialogText());
		// game card: its card-type length table is blank, so a filled form is never sent
		a.onBackPressed();
		mode(a, 4);
		type(a, "card_number_input", "12345678");
		type(a, "card_password_input", "87654321");
		click(a, "submit_button");
		shadowOf(Looper.getMainLooper()).idle();
		// Still 1, so the only order the server holds is the bridge's earlier one.
		assertEquals(1, count("Currency/Recharge"));
		// SMS coin: the order's pay page goes to the vsofo SDK
		a.onBackPressed();
		mode(a, 5);
		// the server credits 80% of an SMS charge
		assertEquals("●运营商需收取20%渠道费用（即充值20元，实际到账16元）", text(a, "tv_recharge_desc"));
		click(a, "btn_sms_submit");
		// The pay page address is logged under the SDKAPI tag, so the first entry there shows that
		// the order came back.
		await(() -> !ShadowLog.getLogsForTag("SDKAPI").isEmpty());
		JSONObject sms = sent("Currency/Recharge");
		assertEquals(44, sms.optInt("chargetype"));
		// chargetype 44 and money 200 are what this mode sends.
		assertEquals(200, sms.optInt("money"));
		assertTrue(ShadowLog.getLogsForTag("SDKAPI").get(0).msg.contains("http://sdk2.games-sdk.example/smspay?orderid="));
	}

	@Test
	public void phoneCardOrderPolledPastTimeOutUntilPaid() {
		payer("payer4", 0);
		RechargeActivity a = recharge(SdkCore::startRecharge);
		mode(a, 2);
		type(a, "et_card_number", "13800001111");
		type(a, "et_card_password", "20240601");
		click(a, "btn_card_submit");
		// Submitting shows a confirm dialog; its OK button sends the order, and the query page,
		// RechargeFragment, follows.
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.okButton).performClick();
		await(() -> shown(a) instanceof RechargeFragment);
		JSONObject card = sent("Currency/Recharge");
		assertEquals(28, card.optInt("chargetype"));
		// The card number is sent as phonecardid.
		assertEquals("13800001111", card.optString("phonecardid"));
		// Only one order exists, so the first key is that order.
		String order = server.orders.keySet().iterator().next();
		// 11 s passes the first 10 s wait, so exactly one status query has gone out.
		later(11);
		await(() -> count("Currency/RechargeStatus") == 1);
		// 180 s more runs the polling round out, and the query button then offers to query again.
		later(180);
		assertEquals("重新查询", text(a, "query_result_button"));
		// Paying only now means every poll up to here has answered unpaid.
		server.payOrder(order);
		click(a, "query_result_button");
		// A poll still out when the round ran out answers late and puts the next poll 10 s after its
		// answer, so the clock is moved on a second at a time until the paid answer is in.
		await(() -> {
			later(1);
			return eventTypes.contains(6);
		});
		assertEquals(order, eventData.get(eventTypes.indexOf(6)).getString("orderid"));
		assertTrue(shown(a) instanceof ModifyPasswordFragment);
		// The success page's enter game button closes the recharge screen.
		click(a, "enter_game_button");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void screenRecreatedOnTheSmsOrOrderPageComesBack() {
		payer("payer11", 0);
		// Built by hand instead of through open, so the controller is kept and recreate can be
		// called.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		SdkCore.startRecharge(host.get());
		ActivityController<RechargeActivity> c = Robolectric.buildActivity(RechargeActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		await(() -> ratios);
		// Position 5 is the SMS coin page.
		assertTrue(mode(c.get(), 5) instanceof CoinPayFragment);
		// After recreate the screen comes back on the mode list, not on the page it showed; the
		// same is checked below for the phone card's query page.
		c.recreate();
		assertTrue(shown(c.get()) instanceof PayModeListFragment);
		// the phone card order's query page
		mode(c.get(), 2);
		type(c.get(), "et_card_number", "13800001111");
		type(c.get(), "et_card_password", "20240601");
		click(c.get(), "btn_card_submit");
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.okButton).performClick();
		await(() -> shown(c.get()) instanceof RechargeFragment);
		c.recreate();
		assertTrue(shown(c.get()) instanceof PayModeListFragment);
	}

	@Test
	public void balancePayWithPayPassword() {
		// The server account holds 3000 youbi and has a pay password of 123456.
		server.addAccount("payer5", "secret1").kubi = 3000;
		server.account("payer5").payPwd = "123456";
		registered("payer5", "secret1");
		RechargeActivity a = recharge(SdkCore::startRecharge);
		click(a, "recommend_item_layout");
		assertTrue(shown(a) instanceof MobilePayFragment);
		// With a pay password set, submit asks for it in a PayPasswordDialog.
		click(a, "submit_button");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
		// The dialog reacts to the typed text alone, with no button pressed. A wrong password
		// shows the error text and leaves the balance at 3000.
		typeInDialog("654321");
		await(() -> ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.errorText).getVisibility() == View.VISIBLE);
		assertEquals(3000, server.account("payer5").kubi);
		typeInDialog("123456");
		await(() -> eventTypes.contains(6));
		// The right password pays: 3000 minus 1000 leaves 2000 on the server, and the event's
		// paymoney is 1000.
		assertEquals(2000, server.account("payer5").kubi);
		assertEquals(1000, eventData.get(eventTypes.indexOf(6)).getInt("paymoney"));
		assertTrue(shown(a) instanceof ModifyPasswordFragment);
	}

	@Test
	public void balancePayWithoutPayPasswordConfirmsTheExchange() {
		payer("payer10", 3000);
		RechargeActivity a = recharge(SdkCore::startRecharge);
		click(a, "recommend_item_layout");
		shown(a);
		click(a, "submit_button");
		// With no pay password, the exchange is confirmed in a MessageDialog naming the exchange
		// type and the 1000 youbi.
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("兑换类型：星云游币兑换\n充值游币：1000游币", dialogText());
		// on screen: shown from the main thread, not from the worker that asked for the pay password state
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.okButton).performClick();
		await(() -> eventTypes.contains(6));
		// OK pays, and the balance drops from 3000 to 2000.
		assertEquals(2000, server.account("payer10").kubi);
	}

	@Test
	public void notEnoughBalanceTopsUpTheRestAndPaysTheGamesOrder() throws Exception {
		// 1000 youbi falls short of the fixed 30, which takes 3000 youbi, so the page offers a
		// top-up. The game's pay info supplies the outorderid and the role that both orders must
		// carry.
		payer("payer6", 1000);
		server.account("payer6").payPwd = "123456";
		KGPayInfo game = new KGPayInfo();
		game.setOrderId("game-order-7");
		game.setRoleName("Hero");
		SdkCore.setPayInfo(game);
		RechargeActivity a = recharge(h -> SdkCore.startRechargeWithAmount(h, 30));
		click(a, "recommend_item_layout");
		shown(a);
		// The submit row is hidden because the balance falls short.
		assertEquals(View.GONE, view(a, "submit_layout").getVisibility());
		click(a, "recharge_no_kubi_button");
		NotEnoughKubiRechargeActivity top = started(NotEnoughKubiRechargeActivity.class);
		// the carrier's pay page backed out of: the form is usable again
		click(top, "other_pay_text");
		((ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.optionList)).performItemClick(null, 1, 1);
		click(top, "submit_button");
		backOutOfPayPage(top);
		click(top, "other_pay_text");
		((ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.optionList)).performItemClick(null, 0, 0);
		PayTask.paid = true;
		click(top, "submit_button");
		// Pays the first order in the server's list as soon as one exists.
		payOrderWhenMade(0);
		await(top::isFinishing);
		// Worked through: the 1000 held plus the 2000 topped up make the 3000 youbi converted by
		// KbToCoin, leaving 0, while the game hears the fixed 30 as paymoney.
		assertEquals(2000, sent("Currency/Recharge").optInt("money"));
		assertEquals("game-order-7", sent("Currency/Recharge").optString("outorderid"));
		assertEquals(3000, sent("Currency/KbToCoin").optInt("kubinum"));
		assertEquals("game-order-7", sent("Currency/KbToCoin").optString("outorderid"));
		assertEquals("Hero", sent("Currency/KbToCoin").optString("role"));
		assertEquals(0, server.account("payer6").kubi);
		assertEquals(30, eventData.get(eventTypes.indexOf(6)).getInt("paymoney"));
		assertEquals("game-order-7", eventData.get(eventTypes.indexOf(6)).getString("orderid"));
		// The top-up page's result is handed back to the recharge screen by hand, which then lands
		// on the success page.
		shadowOf(a).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertTrue(shown(a) instanceof ModifyPasswordFragment);
	}

	@Test
	public void noBalanceTopsUpByUnionPayOrAlipay() {
		payer("payer8", 0);
		RechargeActivity a = recharge(SdkCore::startRecharge);
		// Position 3 is the balance mode; with no balance it offers the top-up button.
		mode(a, 3);
		click(a, "recharge_no_kubi_button");
		NoKubiRechargeActivity top = started(NoKubiRechargeActivity.class);
		// The 20 entered here is sent as money 2000, the same factor of 100 seen in the Alipay
		// test.
		type(top, "amount_edit", "20");
		click(top, "pay_mode_text");
		((ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.optionList)).performItemClick(null, 1, 1);
		click(top, "submit_button");
		// UnionPay alone: no Alipay payment runs with it; backed out of, the form is usable again
		assertEquals(UPPayBridgeActivity.class.getName(), backOutOfPayPage(top).getComponent().getClassName());
		// After backing out, the latest dialog is still the option list, so no other payment
		// dialog was shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionListDialog);
		click(top, "pay_mode_text");
		((ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.optionList)).performItemClick(null, 0, 0);
		PayTask.paid = true;
		click(top, "submit_button");
		await(top::isFinishing);
		assertEquals(2000, sent("Currency/Recharge").optInt("money"));
		shadowOf(a).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertTrue(shown(a) instanceof ModifyPasswordFragment);
	}

	@Test
	public void youbiTopUpFromBalancePageRemindsOfSecurity() throws Exception {
		payer("payer9", 0);
		// the pay password state is known, as after the account security page
		AccountManager.getInstance().loadSecurityInfo(new SecurityInfoListener() {
			public void onSuccess(AccountInfo info) {
			}

			public void onFailed(String errorMsg) {
				throw new AssertionError(errorMsg);
			}
		});
		RechargeActivity a = recharge(SdkCore::startRecharge);
		mode(a, 3);
		// The youbi row is shown once the balance page has loaded.
		await(() -> view(a, "youbi_layout").getVisibility() == View.VISIBLE);
		// Cleared so that the wait below sees the broadcast caused by the second recharge screen.
		ratios = false;
		click(a, "youbi_layout");
		// The youbi row opens a second RechargeActivity on top, while the first one stays open.
		RechargeActivity top = started(RechargeActivity.class);
		await(() -> ratios);
		assertFalse(a.isFinishing());
		assertTrue(mode(top, 0) instanceof AlipayRechargeFragment);
		PayTask.paid = true;
		click(top, "pay_button");
		payOrderWhenMade(0);
		await(top::isFinishing);
		// The top-up order is sent with directcharge 0.
		assertEquals(0, sent("Currency/Recharge").optInt("directcharge"));
		KubiRechargeSuccessActivity done = started(KubiRechargeSuccessActivity.class);
		// The result line shows 1000.0, while the balance line shows the 1000 fetched from the
		// server.
		assertEquals("恭喜主人，成功充值1000.0游币", text(done, "result_text"));
		await(() -> text(done, "kubi_balance_text").equals("游币余额：1000游币"));
		type(done, "login_password_edit", "secret1");
		type(done, "pay_password_edit", "123456");
		click(done, "confirm_button");
		// After confirm, the score layout appears with the account's security score.
		await(() -> view(done, "score_layout").getVisibility() == View.VISIBLE);
		assertEquals("您当前账号安全评分：55分", text(done, "security_score_text"));
		click(done, "security_confirm_button");
		// The score page's confirm opens CommonSdkActivity hosting SecuritySettingFragment.
		hosted(SecuritySettingFragment.class);
		// Returning RESULT_CANCELED from the top screen still leaves the first screen showing the
		// new balance of 1000.
		shadowOf(a).receiveResult(top.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("游币余额：1000游币", text(a, "kubi_balance_text"));
		// the balance can't be fetched (the session ran out): the page shows the balance known
		server.account("payer9").kgToken = "expired";
		int asked = count("Currency/Querykb");
		KubiRechargeSuccessActivity again = Robolectric.buildActivity(KubiRechargeSuccessActivity.class,
				KubiRechargeSuccessActivity.getStartIntent(a, 10)).setup().get();
		// Each poll notes whether a new Querykb went out before idling, so the check after idle
		// sees that failed answer handled and the content shown.
		await(() -> {
			boolean failed = count("Currency/Querykb") > asked;
			shadowOf(Looper.getMainLooper()).idle();
			return failed && view(again, "content_layout").getVisibility() == View.VISIBLE;
		});
		// The balance text keeps the 1000 from the earlier fetch.
		assertEquals("游币余额：1000游币", text(again, "kubi_balance_text"));
	}

	@Test
	public void deviceUserIsRegisteredFirstOrSentToRegister() {
		// An unregistered device user; opening recharge registers it first, which the game hears
		// as event 5, and the mode list is then shown.
		AccountManager.getInstance().createLocalUser(host.get());
		RechargeActivity a = open(SdkCore::startRecharge, RechargeActivity.class);
		await(() -> eventTypes.contains(5));
		assertTrue(shown(a) instanceof PayModeListFragment);
		// without a network the player is sent to register, and nothing is built behind
		AccountManager.getInstance().createLocalUser(host.get());
		// Removing the active network makes that registration impossible.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RechargeActivity b = open(SdkCore::startRecharge, RechargeActivity.class);
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		// from_key 2 is the value that recharge passes to the register page.
		assertEquals(2, register.getIntExtra("from_key", 0));
		assertTrue(b.isFinishing());
		// No fragment was added before the screen finished.
		assertNull(shown(b));
	}
}
