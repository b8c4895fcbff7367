/*
 * Exercises the user-info and account-security screens end to end against the local game server.
 * It covers the avatar by gallery or camera with crop and upload, real-name binding, setting,
 * changing and recovering the login password, phone, pay password, security question and email
 * binding, and the daily SMS limit. Each test reaches its screen from the user centre, fills and
 * clicks views by id name, and waits with await for the server's answer to show as a toast, a view
 * state or a stored account field. Dialog overloads of view, type and click mirror the base
 * class's activity helpers. shown and shownOrNull search for the visible view with an id, since
 * screens stacking several fragments repeat ids.
 */
package com.zaltatro.game.sdk.ui;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

import com.zaltatro.game.sdk.GameSdkTestBase;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkConstants;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.activity.BindSecurityEmailActivity;
import com.zaltatro.game.sdk.ui.activity.GetBackPasswordActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.ModifyPasswordActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.ui.activity.UserInfoActivity;
import com.zaltatro.game.sdk.ui.dialog.PayPasswordDialog;
import com.zaltatro.game.sdk.ui.recharge.AccountSecurityFragment;
import com.zaltatro.game.sdk.ui.recharge.BindPhoneFragment;
import com.zaltatro.game.sdk.ui.recharge.ChangeEmailFragment;
import com.zaltatro.game.sdk.ui.recharge.ChangePayPasswordFragment;
import com.zaltatro.game.sdk.ui.recharge.PhoneBindFragment;
import com.zaltatro.game.sdk.ui.recharge.ResendEmailFragment;
import com.zaltatro.game.sdk.ui.recharge.ResetPayPasswordFragment;
import com.zaltatro.game.sdk.ui.recharge.SecurityQuestionFragment2;
import com.zaltatro.game.sdk.ui.recharge.SetLoginPasswordFragment;
import com.zaltatro.game.sdk.ui.recharge.SetPayPasswordFragment;

/** Issue 8: user info, passwords and account security, from the user centre. */
public class UserSecurityTest extends GameSdkTestBase {

	@Test
	public void userInfoAvatarAndRealName() throws Exception {
		registered("alice01", "secret1");
		click(userCentre(), "user_info_layout");
		// started asserts that the user-info row launched UserInfoActivity and returns it.
		UserInfoActivity info = started(UserInfoActivity.class);
		assertEquals("账号：alice01", text(info, "account_text"));
		// gallery, then crop
		click(info, "head_icon");
		// The avatar dialog offers album and camera; the album path starts a pick for result.
		click(ShadowDialog.getLatestDialog(), "album_text");
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeding the picked content uri back must start a crop on that same uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		assertEquals(Uri.parse("content://media/7"), cropStarted(info).getData());
		// camera, then crop, then the cropped file is uploaded and shown
		click(info, "head_icon");
		click(ShadowDialog.getLatestDialog(), "take_photo_text");
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the crop then opens a temp.png path the SDK chose
		// itself.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = cropStarted(info);
		assertTrue(crop.getData().getPath().endsWith("/temp.png"));
		// No crop app runs, so the test writes a real 4x4 PNG where the SDK reads the crop result,
		// and the server must end up storing exactly these bytes.
		File cropped = new File(SdkConstants.CROP_HEAD_PATH);
		cropped.getParentFile().mkdirs();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropped));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Both the success toast and a bitmap in the head icon are awaited, because the upload
		// answers only later.
		await(() -> "头像上传成功".equals(toast()) && ((ImageView) view(info, "head_icon")).getDrawable() instanceof BitmapDrawable);
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.account("alice01").photo);
		// At least one POST reached the upload host.
		assertTrue(server.received.stream().anyMatch(r -> "POST".equals(r.method) && "sdk2.sy.example".equals(r.host)));
		// real name and ID card
		click(info, "real_name_layout");
		Dialog input = ShadowDialog.getLatestDialog();
		// The login password is asked again before the name and ID card are sent.
		type(input, "password_edit", "secret1");
		type(input, "name_edit", "张三");
		type(input, "id_edit", "11010519491231002X");
		click(input, "ok_button");
		await(() -> "设置成功".equals(toast()));
		// The shown name keeps its first character and masks the rest with an asterisk, while the
		// server stores it in full.
		assertEquals("张*", text(info, "real_name_text"));
		assertEquals("已绑定", text(info, "real_name_status_text"));
		assertEquals("张三", server.account("alice01").trueName);
		assertEquals("11010519491231002X", server.account("alice01").idCard);
		// no security email yet: its row binds one
		click(info, "email_layout");
		// This account has no security email, so the email row must launch the bind screen.
		started(BindSecurityEmailActivity.class);
	}

	@Test
	public void realNameDialogChecksAndRefusal() {
		server.addAccount("alice02", "secret1").email = "a@example.com";
		registered("alice02", "secret1");
		click(userCentre(), "user_info_layout");
		UserInfoActivity info = started(UserInfoActivity.class);
		assertEquals("a@example.com", text(info, "email_text"));
		click(info, "real_name_layout");
		Dialog input = ShadowDialog.getLatestDialog();
		// An empty submit shows the password error first.
		click(input, "ok_button");
		assertEquals(View.VISIBLE, view(input, "password_error_text").getVisibility());
		type(input, "password_edit", "wrong11");
		// A Latin-letter name is refused locally with the name error.
		type(input, "name_edit", "Zhang San");
		click(input, "ok_button");
		assertEquals(View.VISIBLE, view(input, "name_error_text").getVisibility());
		type(input, "name_edit", "张三");
		// The name now passes, while an ID ending in Y is refused locally.
		type(input, "id_edit", "11010119900101123Y");
		click(input, "ok_button");
		assertEquals(View.GONE, view(input, "name_error_text").getVisibility());
		assertEquals(View.VISIBLE, view(input, "id_error_text").getVisibility());
		// valid input goes to the server, which refuses the password: the dialog comes back filled in
		type(input, "id_edit", "110101199001011234");
		// This ID passes the local checks, so the request reaches the server, which refuses the
		// password.
		click(input, "ok_button");
		// The dialog stays open with what was typed, and neither name nor status is stored.
		await(() -> "密码错误".equals(toast()) && input.isShowing());
		assertEquals(View.GONE, view(input, "id_error_text").getVisibility());
		assertEquals("张三", ((TextView) view(input, "name_edit")).getText().toString());
		assertEquals("未绑定", text(info, "real_name_status_text"));
		assertEquals("", server.account("alice02").trueName);
	}

	@Test
	public void setThenModifyLoginPassword() {
		// the guest has no login password: the user centre's rows ask for one first
		click(userCentre(), "security_layout");
		Activity set = hosted(SetLoginPasswordFragment.class);
		type(set, "set_psd_password_input", "first11");
		type(set, "set_psd_confirm_input", "first11");
		click(set, "set_psd_confirm_button");
		// Setting succeeds on the server and also marks the current user as having a login
		// password.
		await(() -> view(set, "set_psd_success_layout").getVisibility() == View.VISIBLE);
		assertEquals("first11", server.account(guest.getUserName()).pwd);
		assertTrue(AccountManager.getInstance().getCurrentUser().isSetKugouPsd());

		// Built directly rather than from the centre; it acts on the current user, still the
		// guest.
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(modify, "old_password_input", "wrong11");
		type(modify, "new_password_input", "second22");
		click(modify, "submit_button");
		// A wrong old password leaves the form showing and the stored password unchanged.
		await(() -> "原密码错误".equals(toast()) && view(modify, "form_layout").getVisibility() == View.VISIBLE);
		assertEquals("first11", server.account(guest.getUserName()).pwd);
		type(modify, "old_password_input", "first11");
		click(modify, "submit_button");
		await(() -> view(modify, "success_layout").getVisibility() == View.VISIBLE);
		assertEquals("second22", server.account(guest.getUserName()).pwd);
		click(modify, "forget_password");
		// Forget password carries the account name into the recovery screen.
		assertEquals(guest.getUserName(), text(started(GetBackPasswordActivity.class), "username_edit"));
		// recreated, as when turned: the restored reset pages are used, not added again over them
		ActivityController<GetBackPasswordActivity> back = Robolectric.buildActivity(GetBackPasswordActivity.class).setup();
		// Recreating must reuse the restored fragments: three children in the container shows that
		// none were added twice.
		back.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewGroup) view(back.get(), "fragment_container")).getChildCount());
	}

	@Test
	public void getBackPasswordByPhoneQuestionAndEmail() {
		GameServer.Account bob = server.addAccount("bob001", "oldpw1");
		bob.mobile = "13800138000";
		bob.email = "bob@example.com";
		bob.questionId = 2;
		bob.answer = "cat";
		// Switching account leads to login, where a typed name is carried to recovery by forget
		// password.
		click(userCentre(), "switch_account_layout");
		LoginActivity login = started(LoginActivity.class);
		type(login, "account_input", "bob001");
		click(login, "forget_password");
		GetBackPasswordActivity back = started(GetBackPasswordActivity.class);
		assertEquals("bob001", text(back, "username_edit"));
		// with the network down the lookup answers with its failure
		System.setProperty("http.proxyPort", "1");
		// With the proxy port set to 1 the lookup fails; the server's port is put back before
		// retrying.
		click(back, "next_step_button");
		await(() -> "网络请求失败".equals(toast()));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		click(back, "next_step_button");
		await(() -> view(back, "step_one_layout").getVisibility() == View.VISIBLE);
		// All three ways are offered because the account has a phone, an email and a question.
		for (String way : new String[] { "phone_reset_layout", "email_reset_layout", "question_reset_layout" }) {
			assertEquals(way, View.VISIBLE, view(back, way).getVisibility());
		}
		// by phone code
		click(back, "phone_reset_layout");
		// The safe phone is shown with its middle four digits masked.
		assertEquals("安全手机：138****8000", shownText(back, "safe_phone"));
		shown(back, "send_code_button").performClick();
		await(() -> server.smsCode("13800138000") != null && shownOrNull(back, "verify_code_input") != null);
		// shown is used from here on because the stacked recovery pages repeat ids.
		type(shown(back, "verify_code_input"), server.smsCode("13800138000"));
		type(shown(back, "new_password_input"), "byphone1");
		shown(back, "submit_button").performClick();
		// Success both stores the new password and writes it into the login screen, which is still
		// open.
		await(() -> "byphone1".equals(server.account("bob001").pwd) && "byphone1".equals(text(login, "password_input")));
		// by security question: a wrong answer is refused
		back.onBackPressed();
		// onBackPressed returned to the choice page, so the next way can be picked.
		click(back, "question_reset_layout");
		// The account's question id 2 is shown as that question's text.
		assertEquals("问题：你最喜欢的音乐是？", shownText(back, "question_text"));
		type(shown(back, "answer_input"), "dog");
		shown(back, "next_step_button").performClick();
		await(() -> "密保答案错误".equals(toast()));
		type(shown(back, "answer_input"), "cat");
		shown(back, "next_step_button").performClick();
		await(() -> view(back, "password_step_layout").isShown());
		type(shown(back, "password_input"), "byq1234");
		shown(back, "commit_button").performClick();
		await(() -> "byq1234".equals(server.account("bob001").pwd) && "byq1234".equals(text(login, "password_input")));
		// by email: the code is mailed and the screen closes
		back.onBackPressed();
		click(back, "email_reset_layout");
		assertEquals("安全邮箱：bo****@example.com", shownText(back, "safe_email"));
		shown(back, "send_code_button").performClick();
		// The email way closes recovery once the code is mailed, with no password entered here.
		await(() -> back.isFinishing());
		assertNotNull(server.mailCode("bob@example.com"));
		// the login screen holds the new password, which logs in
		click(login, "login_button");
		// The login screen still holds byq1234 from the question reset, which the server now
		// accepts.
		await(() -> "bob001".equals(AccountManager.getInstance().getCurrentUser().getUserName()));
	}

	@Test
	public void accountSecurity() {
		registered("carol01", "secret1");
		click(userCentre(), "security_layout");
		Activity security = hosted(AccountSecurityFragment.class);
		await(() -> text(security, "security_score_text").length() > 0);
		// With nothing bound the score is 40; after the phone, pay password, question and email it
		// reaches 100 at the end.
		assertEquals("您当前账号安全评分：40分", text(security, "security_score_text"));
		for (String state : new String[] { "pay_password_state", "question_state" }) {
			assertEquals("未设置", text(security, state));
		}
		assertEquals("未绑定", text(security, "email_state"));
		assertEquals("未绑定", text(security, "phone_state"));
		// bind a phone, then change it (old phone's code first)
		click(security, "phone_layout");
		// With no phone the row opens the bind fragment; once bound it opens the change fragment
		// instead.
		Activity bind = hosted(PhoneBindFragment.class);
		type(bind, "phone_input", "13900139000");
		click(bind, "get_verify_code_button");
		await(() -> server.smsCode("13900139000") != null);
		type(bind, "verify_code_input", server.smsCode("13900139000"));
		type(bind, "password_input", "secret1");
		click(bind, "bind_phone_button");
		await(() -> "13900139000".equals(text(security, "phone_state")));
		assertEquals("13900139000", server.account("carol01").mobile);
		click(security, "phone_layout");
		Activity change = hosted(BindPhoneFragment.class);
		// Changing the phone reuses the same fields twice: a code to the old phone first, then the
		// new number and its code.
		click(change, "get_code_button");
		await(() -> server.smsCode("13900139000") != null);
		type(change, "sms_code_edit", server.smsCode("13900139000"));
		click(change, "next_button");
		await(() -> view(change, "phone_edit").getVisibility() == View.VISIBLE);
		type(change, "phone_edit", "13700137000");
		click(change, "get_code_button");
		await(() -> server.smsCode("13700137000") != null);
		type(change, "sms_code_edit", server.smsCode("13700137000"));
		click(change, "next_button");
		await(() -> "13700137000".equals(text(security, "phone_state")));
		// set the pay password, change it, then reset it by SMS from the change screen
		click(security, "pay_password_layout");
		Activity setPay = hosted(SetPayPasswordFragment.class);
		type(setPay, "password_edit", "secret1");
		type(setPay, "secondary_edit", "123456");
		click(setPay, "submit_button");
		// A successful set flips the row label and finishes the hosting activity.
		await(() -> "修改".equals(text(security, "pay_password_state")) && setPay.isFinishing());
		click(security, "pay_password_layout");
		Activity changePay = hosted(ChangePayPasswordFragment.class);
		type(changePay, "password_edit", "123456");
		type(changePay, "secondary_edit", "654321");
		type(changePay, "confirm_password_edit", "654321");
		click(changePay, "submit_button");
		await(() -> "654321".equals(server.account("carol01").payPwd));
		click(security, "pay_password_layout");
		// Resetting by SMS sends the code to the phone bound last, 13700137000.
		click(hosted(ChangePayPasswordFragment.class), "forget_pay_password");
		Activity reset = hosted(ResetPayPasswordFragment.class);
		click(reset, "get_code_button");
		await(() -> server.smsCode("13700137000") != null);
		type(reset, "secondary_edit", server.smsCode("13700137000"));
		type(reset, "password_edit", "111111");
		type(reset, "confirm_password_edit", "111111");
		click(reset, "submit_button");
		await(() -> "111111".equals(server.account("carol01").payPwd));
		// the pay password dialog's "forgot" link after a refused password
		PayPasswordDialog payDialog = new PayPasswordDialog(security);
		payDialog.show();
		// resetPassword puts the dialog in the state where its forgot link opens the reset
		// fragment.
		payDialog.resetPassword();
		click(payDialog, "forgot_text");
		hosted(ResetPayPasswordFragment.class);
		// the security question
		click(security, "question_layout");
		Activity question = hosted(SecurityQuestionFragment2.class);
		click(question, "security_question_text");
		ListView options = (ListView) view(ShadowDialog.getLatestDialog(), "option_list");
		// Ten questions are offered, and picking index 2 is stored as questionId 2.
		assertEquals(10, options.getAdapter().getCount());
		options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
		type(question, "security_question_password_input", "secret1");
		type(question, "security_question_answer_input", "cat");
		click(question, "security_question_submit_button");
		await(() -> "已设置".equals(text(security, "question_state")));
		assertEquals(2, server.account("carol01").questionId);
		// bind the security email, then change it with the code sent to it
		click(security, "email_layout");
		BindSecurityEmailActivity bindEmail = started(BindSecurityEmailActivity.class);
		type(bindEmail, "primary_input", "carol@example.com");
		click(bindEmail, "get_code_text");
		await(() -> server.mailCode("carol@example.com") != null);
		type(bindEmail, "secondary_input", server.mailCode("carol@example.com"));
		type(bindEmail, "password_input", "secret1");
		click(bindEmail, "submit_button");
		await(() -> "carol@example.com".equals(text(security, "email_state")));
		click(security, "email_layout");
		// With an email bound the row opens the change fragment, whose first field takes the code
		// mailed to the old address.
		Activity changeEmail = hosted(ChangeEmailFragment.class);
		click(changeEmail, "get_code_text");
		await(() -> server.mailCode("carol@example.com") != null);
		type(changeEmail, "primary_input", server.mailCode("carol@example.com"));
		type(changeEmail, "secondary_input", "carol2@example.com");
		click(changeEmail, "submit_button");
		await(() -> "carol2@example.com".equals(text(security, "email_state")));
		assertEquals("您当前账号安全评分：100分", text(security, "security_score_text"));
	}

	@Test
	public void loginEmailIsChangedByResentMail() {
		GameServer.Account dave = server.addAccount("dave01", "secret1");
		dave.email = dave.loginEmail = "dave@example.com";
		registered("dave01", "secret1");
		click(userCentre(), "security_layout");
		Activity security = hosted(AccountSecurityFragment.class);
		// An account whose login email is also its security email gets the resend fragment from
		// the email row.
		await(() -> "dave@example.com".equals(text(security, "email_state")));
		click(security, "email_layout");
		Activity resend = hosted(ResendEmailFragment.class);
		// Clicking the description resends the mail and shows a toast, and a code is recorded for
		// the address.
		click(resend, "description_text");
		await(() -> "已重新发送邮件，请查收。".equals(toast()));
		assertNotNull(server.mailCode("dave@example.com"));
	}

	@Test
	public void smsCodesAreLimitedToFivePerDay() {
		registered("erin01", "secret1");
		click(userCentre(), "security_layout");
		Activity security = hosted(AccountSecurityFragment.class);
		await(() -> text(security, "phone_state").length() > 0);
		click(security, "phone_layout");
		Activity bind = hosted(PhoneBindFragment.class);
		type(bind, "phone_input", "13600136000");
		// Each send lowers the count shown, from 4 left after the first down to 0 after the fifth.
		for (int i = 1; i <= 5; i++) {
			click(bind, "get_verify_code_button");
			String left = "今天还可发送" + (5 - i) + "次";
			await(() -> left.equals(text(bind, "send_count_hint")));
		}
		// The sixth send is stopped before the server: the limit toast shows, the server saw only
		// five sends, and the fragment stays open.
		click(bind, "get_verify_code_button");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您今天的验证次数已用完~", toast());
		assertEquals(5, count("Sms/SendMobileCode"));
		assertFalse(bind.isFinishing());
	}

	/**
	 * Opens the user centre for the current user and returns it for row clicks.
	 */
	private UserCenterActivity userCentre() {
		return open(a -> SdkCore.startUserCenter(a), UserCenterActivity.class);
	}

	/**
	 * Consumes the next started-for-result intent and asserts that it is the crop action.
	 */
	private static Intent cropStarted(Activity activity) {
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	/**
	 * String.valueOf turns a missing toast into the text "null", so the equality checks compare
	 * text.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * id maps the id name to a resource id; a missing view fails with that name as the message.
	 */
	private static View view(Dialog dialog, String id) {
		View view = dialog.findViewById(id(id));
		assertNotNull(id, view);
		return view;
	}

	private static void type(Dialog dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	private static void click(Dialog dialog, String id) {
		assertTrue(id, view(dialog, id).performClick());
	}

	private static void type(View view, String text) {
		((TextView) view).setText(text);
	}

	/** The shown view with that id: screens that host several fragments repeat ids. */
	private static View shown(Activity activity, String id) {
		View view = shownOrNull(activity, id);
		assertNotNull(id, view);
		return view;
	}

	/**
	 * Idles first so that pending fragment changes are on screen before the search.
	 */
	private static View shownOrNull(Activity activity, String id) {
		shadowOf(Looper.getMainLooper()).idle();
		return shown(activity.getWindow().getDecorView(), id(id));
	}

	/**
	 * Searches depth first from root and returns the first view with the id that isShown, skipping
	 * hidden copies in stacked fragments; gives null when none is visible.
	 */
	private static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = shown(((ViewGroup) root).getChildAt(i), id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	private static String shownText(Activity activity, String id) {
		return ((TextView) shown(activity, id)).getText().toString();
	}
}
