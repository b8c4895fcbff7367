/*
 * Drives the SDK's screens in Robolectric against the local game server: login, registration by
 * phone and by name, the user centre, a restart with a saved account, and the floating ToolBar.
 * Screens are opened through SdkCore entry points and filled and clicked by view id name. Each
 * following screen is read off the application's started-activity queue, which nextScreen renders
 * as "Screen" or "Screen:Fragment" for CommonSdkActivity. Server work is waited on with await, and
 * queued main-looper work is flushed with idle before toasts or broadcasts are checked. Because
 * that queue is shared, helpers clear it before a click whose result they read.
 */
package com.zaltatro.game.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.dkmproxy.example.ExampleGameActivity;
import gameserver.GameServer;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkConstants;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterSuccessActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/** Issue 7, jobs 3 to 6: login, register, user centre and the float toolbar. */
public class ScreensTest extends GameSdkTestBase {

	/**
	 * Pops the next started activity, so each call consumes one intent; it gives null when none is
	 * queued, which the no-user checks rely on.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen started next, with the fragment it hosts (CommonSdkActivity), as "Screen:Fragment". */
	private static String nextScreen() {
		Intent intent = next();
		String fragment = intent.getStringExtra("fragment_class");
		// Both names are cut to their last dotted segment, so a component ending in
		// .CommonSdkActivity with fragment_class ending in .AccountSecurityFragment becomes
		// "CommonSdkActivity:AccountSecurityFragment".
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + (fragment == null ? "" : ":" + fragment.replaceAll(".*\\.", ""));
	}

	@Test
	public void loginLogsInRefusesAWrongPasswordOffersSavedAccountsAndIsReachedBySwitchAccount() {
		// One gift is stored for the account so that the login can be seen to set isHasGift.
		server.addAccount("player01", "secret1").gifts.put(1L, "CODE-1");
		Activity login = open(SdkCore::startLogin, LoginActivity.class);
		type(login, "account_input", "player01");
		type(login, "password_input", "wrong1");
		click(login, "login_button");
		// A refused password shows the server's error toast and leaves the login screen open for
		// another try.
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, "password_input", "secret1");
		click(login, "login_button");
		// Event type 3 carries the logged-in User under extra_user, and type 4 is expected from
		// the same login.
		await(() -> eventTypes.contains(3));
		assertEquals("player01", ((User) eventData.get(eventTypes.indexOf(3)).getSerializable("extra_user")).getUserName());
		assertTrue(eventTypes.contains(4));
		assertTrue(AccountManager.getInstance().getCurrentUser().isHasGift());
		// After a successful login the SDK starts the game's activity.
		assertEquals(ExampleGameActivity.class.getName(), next().getComponent().getClassName());

		// Reopening shows the saved account and password; the password is then cleared so that
		// picking the account from the saved list can be seen to refill it.
		login = open(SdkCore::startLogin, LoginActivity.class);
		assertEquals("player01", text(login, "account_input"));
		assertEquals("secret1", text(login, "password_input"));
		type(login, "password_input", "");
		click(login, "saved_accounts_button");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.optionList);
		int player = -1;
		// Keeps the last index whose item equals the account, and leaves -1 if no item matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			player = "player01".equals(list.getAdapter().getItem(i)) ? i : player;
		}
		list.performItemClick(null, player, 0);
		assertEquals("secret1", text(login, "password_input"));

		Activity centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		click(centre, "switch_account_layout");
		// Peeking leaves the intent queued so nextScreen can still consume it; from_key is 3 when
		// switch account starts the login.
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getIntExtra("from_key", 0));
		assertEquals("LoginActivity", nextScreen());
	}

	/**
	 * Waits until some activity is queued, because registration answers from the server only
	 * later, then hands over to started for the expected class.
	 */
	private <T extends Activity> T register(Activity screen, Class<T> next) {
		click(screen, "register_button");
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started(next);
	}

	@Test
	public void registerByPhoneAndByNameThenRegisterSuccessTakesItsWayBack() {
		Activity screen = open(SdkCore::startRegisterByPhone, RegisterByPhoneActivity.class);
		type(screen, "phone_input", "13800138000");
		click(screen, "get_verify_code_button");
		await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server generated for this phone is typed back, as a user would from the
		// SMS.
		type(screen, "verify_code_input", server.smsCode("13800138000"));
		Activity success = register(screen, RegisterSuccessActivity.class);
		assertTrue(text(success, "phone_text").endsWith("13800138000"));
		// The success screen shows the phone as the account and the password the server stored for
		// it.
		assertTrue(text(success, "password_text").endsWith(server.account("13800138000").pwd));
		assertEquals("13800138000", AccountManager.getInstance().getCurrentUser().getBindPhoneNum());

		// The name is taken in advance so that registering it fails over to suggested names.
		server.addAccount("hero", "secret1");
		screen = open(SdkCore::startRegisterByPhone, RegisterByPhoneActivity.class);
		click(screen, "switch_mode_text");
		type(screen, "username_input", "hero");
		type(screen, "password_input", "secret2");
		click(screen, "register_button");
		// The taken name makes the screen show a popup whose list holds the suggestions, the first
		// being hero1.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceIds.Id.recommendUsernameList);
		assertEquals("hero1", names.getAdapter().getItem(0));
		View row = names.getAdapter().getView(0, null, names);
		// The button inside the suggestion row, not the row itself, is what copies the name into
		// the input.
		assertTrue(row.findViewById(ResourceIds.Id.recommendUsernameButton).performClick());
		assertEquals("hero1", text(screen, "username_input"));
		success = register(screen, RegisterSuccessActivity.class);
		assertTrue(text(success, "phone_text").endsWith("hero1"));
		assertEquals("secret2", server.account("hero1").pwd);

		// The ways back by from_key: recharge, gift bag, the game.
		User user = AccountManager.getInstance().getCurrentUser();
		// Each row is from_key, the class expected to start next (null for none), and the first
		// event type expected (-1 for none).
		Object[][] ways = { { 2, RechargeActivity.class.getName(), -1 }, { 9, GiftBagActivity.class.getName(), 5 },
				{ 6, null, 1 }, { 3, ExampleGameActivity.class.getName(), 3 } };
		for (Object[] way : ways) {
			eventTypes.clear();
			Intent intent = new Intent(host.get(), RegisterSuccessActivity.class).putExtra("from_key", (Integer) way[0])
					.putExtra("user", user).putExtra("phone", "hero1").putExtra("password", "secret2");
			success = Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup().get();
			// Building the screen may start activities of its own; clearing here means next() sees
			// only what the enter button starts.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			click(success, "enter_game_button");
			// Flushing the main looper lets a posted start or event run before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = next();
			assertEquals(way[1], next == null ? null : next.getComponent().getClassName());
			assertEquals(way[2], eventTypes.isEmpty() ? -1 : eventTypes.get(0));
			// Only from_key 3 leaves the success screen running; every other way back finishes it.
			assertEquals((Integer) way[0] != 3, success.isFinishing());
		}
	}

	/** The screen and its fragment (for CommonSdkActivity) that a click on the row starts. */
	private static String opens(Activity screen, String row) {
		// Clearing first makes nextScreen report what this row starts, not an intent left over
		// from an earlier click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(screen, row);
		return nextScreen();
	}

	@Test
	public void userCentreShowsTheAccountOrTheGuestPanelAndEachRowOpensItsScreen() {
		server.addAccount("player01", "secret1").kubi = 30;
		server.message("player01", "Welcome", "Hello");
		registered("player01", "secret1");
		Activity centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		assertEquals("player01", text(centre, "user_name_text"));
		// The server balance of 30 is shown with its unit suffix, and the one stored message
		// counts as one unread.
		assertEquals("30游币", text(centre, "kubi_num_text"));
		assertEquals("1", text(centre, "unread_badge_text"));
		assertEquals(View.GONE, view(centre, "unregistered_tip_layout").getVisibility());
		assertEquals("UserInfoActivity", opens(centre, "user_info_layout"));
		assertEquals("RechargeActivity", opens(centre, "recharge_layout"));
		assertEquals("MessageListActivity", opens(centre, "mail_layout"));
		assertEquals("CommonSdkActivity:AccountSecurityFragment", opens(centre, "security_layout"));
		assertEquals("ChargeHistoryActivity", opens(centre, "charge_history_layout"));
		assertEquals("LoginActivity", opens(centre, "switch_account_layout"));

		// Landscape: the same account on the other layout.
		((SingleConfig) SdkCore.getConfig()).setActivityOrientation(0);
		// The centre is reopened under the other orientation, whose layout must keep the same id
		// names for these helpers to find its views.
		centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		assertEquals("player01", text(centre, "user_name_text"));

		// A guest without a password is sent to set one; a player the server has not registered
		// gets the trial panel and the offer to register.
		AccountManager.getInstance().setCurrentUser(guest);
		centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		// The guest has no login password, so the security row opens the set-password fragment
		// instead of account security.
		assertEquals("CommonSdkActivity:SetLoginPasswordFragment", opens(centre, "security_layout"));
		// A local user that the server never registered gets the registration tip, no guest panel
		// and a dialog shown on opening.
		AccountManager.getInstance().createLocalUser(centre);
		centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		assertEquals(View.VISIBLE, view(centre, "unregistered_tip_layout").getVisibility());
		assertEquals(View.GONE, view(centre, "guest_panel").getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("RegisterByPhoneActivity", opens(centre, "register_layout"));
		// For this user even the mail row leads to setting a login password.
		assertEquals("CommonSdkActivity:SetLoginPasswordFragment", opens(centre, "mail_layout"));

		// No current user: the rows that need one open nothing, and a balance change is taken quietly.
		AccountManager.getInstance().setCurrentUser(null);
		centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		// With no current user these rows must start nothing, which the null from next() below
		// confirms.
		for (String row : new String[] { "mail_layout", "security_layout", "user_info_layout" }) {
			click(centre, row);
		}
		click(centre, "charge_history_layout");
		shadowOf(Looper.getMainLooper()).idle();
		// Charge history is the row that answers with a toast for a user without a proper account.
		assertEquals("非正式帐号，不能查看消费记录", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// A balance-change broadcast with no current user must be taken without failing; idle runs
		// its receiver.
		centre.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_kubi_num_change"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRestartLogsTheSavedAccountInAgainOrEntersItAsSavedWhenRefused() throws Exception {
		GameServer.Account player = server.addAccount("player01", "secret1");
		player.kubi = 12;
		player.gifts.put(1L, "CODE-1");
		server.message("player01", "Welcome", "Hello");
		registered("player01", "secret1");
		// the card's copy of the account holds no password; the app keeps it for the restart
		byte[] saved = Files.readAllBytes(Paths.get(SdkConstants.USER_DATA_DIR + player.openId + ".ud"));
		CodecUtils.decrypt(saved);
		assertFalse(new String(saved, "UTF-8").contains("secret1"));
		// The second User/Login shows the restart logged the saved account in again, and the
		// balance and gift came back from the server.
		User entered = restart();
		assertEquals(2, count("User/Login"));
		assertEquals(12, entered.getKubiNum());
		assertTrue(AccountManager.getInstance().getCurrentUser().isHasGift());
		Activity centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		assertEquals("12游币", text(centre, "kubi_num_text"));
		assertEquals("1", text(centre, "unread_badge_text"));
		assertEquals("CommonSdkActivity:AccountSecurityFragment", opens(centre, "security_layout"));

		// the password was changed elsewhere: the game is entered with the account as saved
		player.pwd = "other1";
		// The server now refuses the kept password, yet restart still hands back the saved user,
		// after exactly one more login attempt.
		assertEquals("player01", restart().getUserName());
		assertEquals(3, count("User/Login"));
	}

	/**
	 * Reads the resource a view's background drawable was created from, which tells the red-point
	 * and normal images apart.
	 */
	private static int background(View root, int id) {
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private ToolBar toolBar() {
		// A fresh bar is added to the host activity, and the queue is cleared so that tap reads
		// only what the bar starts.
		ToolBar bar = new ToolBar(host.get());
		host.get().addContentView(bar, new ViewGroup.LayoutParams(-2, -2));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return bar;
	}

	/**
	 * Child 0 opens the menu held in child 1; clicking an entry must hide the menu again before
	 * the started screen is read.
	 */
	private static String tap(ToolBar bar, int icon) {
		bar.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());
		assertTrue(bar.findViewById(icon).performClick());
		assertEquals(View.GONE, bar.getChildAt(1).getVisibility());
		return nextScreen();
	}

	@Test
	public void toolBarEntriesOpenTheirScreensAndRedPointsFollowTheUser() {
		server.addAccount("player01", "secret1").gifts.put(1L, "CODE-1");
		server.message("player01", "Welcome", "Hello");
		User user = registered("player01", "secret1");
		// Gift status is refreshed before the bar is built, so the new bar starts with the gift
		// and message the account holds.
		AccountManager.getInstance().refreshGiftStatus();
		ToolBar bar = toolBar();
		View icon = bar.getChildAt(0);
		// The float icon and the user-centre entry both start on their red-point images.
		assertEquals(ResourceIds.Drawable.toolBarRedPoint, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(ResourceIds.StringRes.userCenterRedPoint, background(bar, ResourceIds.Id.userCenterIcon));
		icon.performClick();
		assertEquals(View.VISIBLE, bar.findViewById(ResourceIds.Id.giftBagLayout).getVisibility());
		assertEquals(View.GONE, bar.findViewById(ResourceIds.Id.setLoginPsdLayout).getVisibility());
		icon.performClick();

		assertEquals("UserCenterActivity", tap(bar, ResourceIds.Id.userCenterIcon));
		// Opening the user centre turns both back to their normal images.
		assertEquals(ResourceIds.Drawable.toolBarNormal, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(ResourceIds.StringRes.userCenterNormal, background(bar, ResourceIds.Id.userCenterIcon));
		assertEquals("GiftBagActivity", tap(bar, ResourceIds.Id.giftBagIcon));
		assertEquals("GameForumActivity", tap(bar, ResourceIds.Id.gameForumIcon));

		// Setting the game-centre flag and sending the update intent brings the red point back,
		// now on the game-centre entry; idle delivers the broadcast.
		user.setGameCenterNeedRedPointRemind(true);
		ToolBar.createAndSendUpdateIntent(host.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResourceIds.Drawable.toolBarRedPoint, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(ResourceIds.StringRes.gameCenterRedPoint, background(bar, ResourceIds.Id.gameCenterIcon));
		assertEquals("GameCenterActivity", tap(bar, ResourceIds.Id.gameCenterIcon));
		assertEquals(ResourceIds.Drawable.toolBarNormal, shadowOf(icon.getBackground()).getCreatedFromResId());

		// The guest has no password: the forum and the set-password entry lead to setting one.
		AccountManager.getInstance().setCurrentUser(guest);
		bar = toolBar();
		// For the guest the opened menu swaps the gift bag entry for the set-password entry.
		bar.getChildAt(0).performClick();
		assertEquals(View.GONE, bar.findViewById(ResourceIds.Id.giftBagLayout).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(ResourceIds.Id.setLoginPsdLayout).getVisibility());
		bar.getChildAt(0).performClick();
		// The forum entry also leads the guest to setting a password first.
		assertEquals("CommonSdkActivity:SetLoginPasswordFragment", tap(bar, ResourceIds.Id.gameForumIcon));
		assertEquals("CommonSdkActivity:SetLoginPasswordFragment", tap(bar, ResourceIds.Id.setLoginPsdIcon));
	}
}
