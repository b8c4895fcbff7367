/*
 * Drives the DKM account flow end to end from the host game. Each test opens the login screen
 * through the game's loginDkm, which runs activation and config the first time. It then types into
 * the real screens and reads the outcome from the game's dkmResults list, the SDK statics and the
 * server's recorded calls and accounts. The base class resets init and the current user before
 * every test, so each test starts with init not yet done.
 */
package cc.raltato.dkm;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.dkmproxy.server.DkmAccountServer;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DkmTestBase;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmRegistertActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.model.UserData;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.util.UserDateCacheUtil;

/** Issue 3: init, login, register, guest and logout through DKMSDK and its screens. */
public class DKMSDKTest extends DkmTestBase {

	/**
	 * Newest result the game received. On an empty list, size() - 1 is -1 and get throws, so
	 * callers first wait for dkmResults to grow.
	 */
	private DkmLoginResult lastResult() {
		return host.get().dkmResults.get(host.get().dkmResults.size() - 1);
	}

	@Test
	public void initActivatesLoadsConfigAndReportsAFailedInit() {
		// Opening the login screen is what triggers init, so the server must have seen exactly
		// activate then config, in that order, before the screen appears.
		openLogin();
		assertEquals(Arrays.asList("activate", "config"), server.calls);
		// The device number sent on activation is the one DKMConfigManager keeps afterwards.
		assertTrue(server.devices.contains(DKMConfigManager.DEVICE_NO));
		// These values are set by the config step: account and phone login on, email off, sidebar
		// type 2, two top-menu entries, one float-menu entry, and guest login allowed in the
		// cache.
		assertTrue(DKMConfigManager.ACCOUNT_ENABLE && DKMConfigManager.PHONE_ENABLE && !DKMConfigManager.EMAIL_ENABLE);
		assertEquals(2, DKMConfigManager.SIDEBAR_TYPE);
		assertEquals(2, DKMConfigManager.TOP_MENU.size());
		assertEquals(1, DKMConfigManager.FLOAT_MENU.size());
		assertTrue(UserDateCacheUtil.getCanGuestLogin(host.get()));

		// Marking init as not done and changing the server's key forces the next loginDkm to init
		// again, with its signed request rejected.
		DKMConfigManager.setSDKInitSuccess(false);
		server.secretKey = "another-key";
		host.get().loginDkm();
		// A failed init still reports to the game, with code -1 and the server's message, and no
		// login screen is started.
		await(() -> !host.get().dkmResults.isEmpty());
		assertEquals(-1, lastResult().getCode());
		assertEquals("签名错误", lastResult().getMsg());
		assertNull(shadowOf(host.get()).getNextStartedActivity());
	}

	@Test
	public void loginByAccountAndByMobileSavesTheAccounts() {
		// One account has a name only and one is also tied to a phone number, so the mobile login
		// below is found by the number.
		DkmAccountServer.Account player = server.addAccount("player01", null, "secret1");
		DkmAccountServer.Account phone = server.addAccount("player02", "13800138000", "secret2");
		DkmLoginActivity screen = openLogin();
		login(screen, "player01", "secret1");
		assertEquals(0, lastResult().getCode());
		assertEquals(player.userId, lastResult().getUserInfo().getUserId());
		assertFalse(lastResult().getUserInfo().getToken().isEmpty());
		// A successful login finishes the screen. The external storage holds no dkmgame folder
		// even though the card is mounted.
		assertTrue(screen.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dkmgame").exists());

		screen = openLogin();
		// The second open prefills the last user, and the more-arrow pops up a list of saved
		// accounts whose first entry is that user.
		assertEquals("player01", ((EditText) view(screen, "et_username")).getText().toString());
		click(screen, "dkm_login_iv_more");
		ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("player01", ((UserData) saved.getAdapter().getItem(0)).getUserName());
		login(screen, "13800138000", "secret2");
		assertEquals(phone.userId, lastResult().getUserInfo().getUserId());
		// The SDK's current user follows the latest login, not the first.
		assertEquals(phone.userId, DkmUserModel.getUser().getUserId());
		// Saving a third-party login of type 2 switches the cached login type to the string "2".
		UserDateCacheUtil.saveThirdLoginUser(host.get(), 2, "token", "nick");
		assertEquals("2", UserDateCacheUtil.getLoginType(host.get()));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndTheScreenStays() {
		server.addAccount("player01", null, "secret1");
		DkmLoginActivity screen = openLogin();
		login(screen, "player01", "wrong-pwd");
		// A refused login gives the game code -1, shows the server's message as a toast, keeps the
		// screen open, starts nothing and leaves no current user.
		assertEquals(-1, lastResult().getCode());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(DkmUserModel.getUser());
	}

	/** Registers on the screen the login screen opens and hands its result back to the login screen. */
	private void register(DkmLoginActivity screen, String button, String name, boolean byMobile) {
		// The button starts the register screen for a result; started builds it from the intent
		// the login screen fired.
		click(screen, button);
		Activity register = started(screen, DkmRegistertActivity.class);
		// Mobile registration needs a code. Asking for one makes the server record it under the
		// number, and the test types it back.
		if (byMobile) {
			type(register, "dkm_register_et_account", name);
			click(register, "dkm_register_btn_code");
			await(() -> server.smsCodes.containsKey(name));
			type(register, "dkm_register_et_code", server.smsCodes.get(name));
		} else {
			// Waits until the account field has been filled on its own before typing, so a fill
			// arriving later cannot replace the typed name.
			await(() -> ((EditText) view(register, "dkm_register_et_account")).length() > 0);
			type(register, "dkm_register_et_account", name);
		}
		type(register, "dkm_register_et_pwd", "pass123");
		click(register, "dkm_register_btn_submit");
		// The screen finishes once the server accepts. Its result intent is fed back to the login
		// screen as the answer to the request it started, which is how the new name and password
		// reach the login fields.
		await(register::isFinishing);
		Intent result = shadowOf(register).getResultIntent();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	@Test
	public void registerByAccountAndByMobileThenLogIn() {
		server.addAccount("taken01", null, "secret1");
		DkmLoginActivity screen = openLogin();
		// A taken name is refused with a toast and the register screen stays open; this screen is
		// simply left behind.
		click(screen, "btn_register");
		Activity register = started(screen, DkmRegistertActivity.class);
		type(register, "dkm_register_et_account", "taken01");
		type(register, "dkm_register_et_pwd", "pass123");
		click(register, "dkm_register_btn_submit");
		await(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));

		// After registering, the login fields hold the new name and password, so tapping login
		// uses them.
		register(screen, "btn_register", "newbie01", false);
		assertEquals("newbie01", ((EditText) view(screen, "et_username")).getText().toString());
		assertEquals("pass123", ((EditText) view(screen, "et_pwd")).getText().toString());
		click(screen, "btn_login");
		await(() -> !host.get().dkmResults.isEmpty());
		assertEquals(server.accounts.get("newbie01").userId, lastResult().getUserInfo().getUserId());

		screen = openLogin();
		register(screen, "btn_mobile_register", "13900139000", true);
		click(screen, "btn_login");
		// This is the game's second result, so the wait is for a count of 2 rather than a
		// non-empty list.
		await(() -> host.get().dkmResults.size() == 2);
		assertEquals(server.accounts.get("13900139000").userId, lastResult().getUserInfo().getUserId());
	}

	@Test
	public void guestLoginRetriesATakenNameAndHandsTheGameTheNewUser() {
		server.addAccount("guest-taken", null, "888888");
		openLogin();
		// Guest registration with a taken name must retry under another name. The server ends with
		// two accounts, and the cached last user is the new name.
		DkmRegisterModel.register(host.get(), DkmRegisterModel.REGISTER_TYPE_GUEST, "guest-taken", DkmRegisterModel.GUEST_DEFAULT_PASSWORD, null);
		await(() -> !host.get().dkmResults.isEmpty());
		assertEquals(0, lastResult().getCode());
		assertEquals(2, server.accounts.size());
		String guest = UserDateCacheUtil.getLastLoginUser(host.get());
		assertNotEquals("guest-taken", guest);
		assertNotNull(server.accounts.get(guest));
		DkmUserInfo user = lastResult().getUserInfo();
		assertEquals(guest, user.getUserName());
		assertEquals(server.accounts.get(guest).userId, user.getUserId());
		assertFalse(user.getToken().isEmpty());
		// The game's result and the SDK's current user are the very same object.
		assertSame(user, DkmUserModel.getUser());
	}

	@Test
	public void logoutClearsTheUserAndTheNextLoginWorks() {
		server.addAccount("player01", null, "secret1");
		login(openLogin(), "player01", "secret1");
		assertTrue(DkmUserModel.isLogin());
		// Logout clears the current user, and a fresh login screen can log the same account back
		// in.
		DKMSDK.getInstance().logout();
		assertNull(DkmUserModel.getUser());
		login(openLogin(), "player01", "secret1");
		assertEquals(0, lastResult().getCode());
		assertTrue(DkmUserModel.isLogin());
	}
}
