/*
 * Exercises the user centre page and its fragments with the account server behind them. Covered
 * are the title bar, the web page and closing, the feedback form, the bind form checks, the
 * customer-service dialog on the login screen, and the SMS, phone password and order calls in
 * DkmCommonModel. The page builds its views without layout ids, so the tests reach them by fixed
 * ids near Integer.MAX_VALUE or by class and position through views. Server effects are read from
 * the recorded questions, codes, calls and orders, and screen feedback from the latest toast.
 */
package com.obbenex.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.recharge.RaltatoAlertDailog;
import cc.raltato.dkm.R;
import cc.raltato.dkm.plugin.DKMFloatViewManager;

import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmMainActivity;
import com.obbenex.sdk.fragment.DkmBaseFragment;
import com.obbenex.sdk.fragment.DkmBindFragment;
import com.obbenex.sdk.fragment.DkmServiceFragment;
import com.obbenex.sdk.fragment.DkmWebViewFragment;
import com.obbenex.sdk.model.DkmCommonModel;

/** Issue 4: user centre page, feedback, bind form, customer service and the SMS calls. */
public class DkmUserCentreTest extends DkmTestBase {

	/**
	 * Built directly rather than through the SDK, so no login is needed first.
	 */
	private DkmMainActivity openUserCentre() {
		return Robolectric.buildActivity(DkmMainActivity.class).setup().get();
	}

	/** The page frame's title bar: back button, title, close button. */
	private static ViewGroup bar(DkmMainActivity page) {
		// Integer.MAX_VALUE is the id of the title bar. Its children 0, 1 and 2 are back, title
		// and close.
		return (ViewGroup) page.findViewById(Integer.MAX_VALUE);
	}

	private static View show(DkmMainActivity page, DkmBaseFragment fragment) {
		// Fragment transactions run on the main looper, so it is idled before the fragment's view
		// is read.
		page.startFragment(null, fragment);
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	@Test
	public void userCentreShowsItsPageGoesBackAndClosingShowsTheFloatButton() {
		// The float button must exist so that closing the page can be seen to show it again.
		DKMFloatViewManager.createFloatView(host.get());
		DkmMainActivity page = openUserCentre();
		// The web fragment sits at id Integer.MAX_VALUE - 2 and loads its start page when created.
		DkmWebViewFragment web = (DkmWebViewFragment) page.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE - 2);
		WebView webView = views(web.getView(), WebView.class).get(0);
		assertEquals("http://www.baidu.com", shadowOf(webView).getLastLoadedUrl());

		// After pushing the service fragment, back returns to the same web fragment instance
		// without finishing the page, and the bar still shows the title set through the web
		// fragment.
		show(page, new DkmServiceFragment(page));
		web.setTitle("Service");
		assertEquals("Service", ((TextView) bar(page).getChildAt(1)).getText().toString());
		bar(page).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(web, page.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE - 2));
		assertFalse(page.isFinishing());

		// While the page is open the float button is hidden; close finishes the page and shows the
		// button again.
		assertEquals(View.GONE, floatButton().getVisibility());
		bar(page).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertEquals(View.VISIBLE, floatButton().getVisibility());

		page = openUserCentre();
		web = (DkmWebViewFragment) page.getSupportFragmentManager().findFragmentById(Integer.MAX_VALUE - 2);
		// The first ImageView in the web fragment also closes the page.
		assertTrue(views(web.getView(), ImageView.class).get(0).performClick());
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackOfEachTypeReachesTheServerAndAnEmptyDescriptionIsRefused() {
		DkmMainActivity page = openUserCentre();
		DkmServiceFragment service = new DkmServiceFragment(page);
		View form = show(page, service);
		List<EditText> fields = views(form, EditText.class);
		List<RadioButton> types = views(form, RadioButton.class);
		Button submit = views(form, Button.class).get(0);
		// A phone with an empty description is refused before any request, so the server gets no
		// question.
		fields.get(0).setText("13800138000");
		submit.performClick();
		assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.questions.isEmpty());

		fields.get(1).setText("Cannot log in");
		// Radio buttons 0 to 3 select types 1 to 4. Each submit sends one question, so after type
		// n the server holds n questions, each with the chosen type and the phone.
		for (int type = 1; type <= 4; type++) {
			types.get(type - 1).performClick();
			submit.performClick();
			// Copied to a final local because the lambda cannot capture the changing loop
			// variable.
			final int sent = type;
			await(() -> server.questions.size() == sent);
			assertEquals(type, server.questions.get(type - 1).optInt("type"));
			assertEquals("13800138000", server.questions.get(type - 1).optString("phone"));
		}
		// A new phone number goes out as a fifth question and is answered with a success toast.
		fields.get(0).setText("17712345678");
		submit.performClick();
		await(() -> server.questions.size() == 5);
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second image opens a popup window.
		views(form, ImageView.class).get(1).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// A real 4 by 4 PNG is served under a content URI so the pick with request code 102 can
		// decode it. After a second pick of a file that cannot be read, the image still holds a
		// bitmap that is not recycled.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/picture.png");
		shadowOf(page.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		service.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(picture));
		service.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such.png")));
		ImageView addImg = views(form, ImageView.class).get(0);
		assertFalse(((BitmapDrawable) addImg.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void bindFormChecksPhoneEmailCodeAndPassword() {
		DkmMainActivity page = openUserCentre();
		View form = show(page, new DkmBindFragment(page, DkmBindFragment.TYPE_BIND_PHONE, false));
		List<EditText> fields = views(form, EditText.class);
		// The submit is the second Button in layout order.
		Button submit = views(form, Button.class).get(1);
		// The checks stop at the first failure, each with its own toast: a five-digit phone fails
		// the phone check, a good phone without a code fails the code check, and a code without a
		// password fails the password check.
		fields.get(0).setText("12345");
		submit.performClick();
		assertEquals("请输入正确的手机", ShadowToast.getTextOfLatestToast());
		fields.get(0).setText("13800138000");
		submit.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		fields.get(1).setText("123456");
		submit.performClick();
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

		// The email form is checked the same way; an address such as player@example gets the email
		// error toast.
		form = show(page, new DkmBindFragment(page, DkmBindFragment.TYPE_BIND_EMAIL, true));
		views(form, EditText.class).get(0).setText("player@example");
		views(form, Button.class).get(1).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceAsksThenOpensTheCustomerScreen() {
		// The login screen is built directly, so no init runs before the question icon is tapped.
		DkmLoginActivity screen = Robolectric.buildActivity(DkmLoginActivity.class).setup().get();
		click(screen, "iv_question");
		RaltatoAlertDailog dialog = (RaltatoAlertDailog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.raltato_customer_center_goto), dialog.okButton.getText().toString());
		// Cancel starts nothing. A second tap followed by OK starts AkCustomerAct.
		dialog.cancelButton.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		click(screen, "iv_question");
		((RaltatoAlertDailog) ShadowDialog.getLatestDialog()).okButton.performClick();
		assertEquals(AkCustomerAct.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsCodePhonePasswordAndOrderCallsReachTheServer() {
		server.addAccount("player02", "13800138000", "secret2");
		DkmLoginActivity screen = Robolectric.buildActivity(DkmLoginActivity.class).setup().get();
		// Any Button serves as the code button. getVerCode makes it unclickable at once, before
		// the server answers.
		Button codeButton = new Button(screen);
		DkmCommonModel.getVerCode(screen, codeButton, "13900139000");
		assertFalse(codeButton.isClickable());
		await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A number that already belongs to an account gets a refusal toast instead of a code.
		DkmCommonModel.getVerCode(screen, codeButton, "13800138000");
		await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		// A one-element array lets the lambdas set a flag. The right code runs the callback; the
		// wrong one only toasts, so the flag stays true.
		boolean[] checked = new boolean[1];
		DkmCommonModel.checkVerCode(screen, "1", "13900139000", "1", server.smsCodes.get("13900139000"), () -> checked[0] = true);
		await(() -> checked[0]);
		DkmCommonModel.checkVerCode(screen, "1", "13900139000", "1", "000000", () -> checked[0] = false);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(checked[0]);

		// Asks for a password-change code for the registered phone. The toast is reset so the
		// wrong-code wait below sees a fresh toast and not an earlier one with the same text.
		DkmCommonModel.modifyPhonePwdAuth(screen, codeButton, "13800138000");
		await(() -> server.smsCodes.containsKey("13800138000"));
		ShadowToast.reset();
		DkmCommonModel.modifyPhonePwd(screen, "13800138000", "000000");
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		DkmCommonModel.modifyPhonePwd(screen, "13800138000", server.smsCodes.get("13800138000"));
		// Seven calls by now: two code requests, two code checks, one password-change code request
		// and two password changes.
		await(() -> server.calls.size() == 7);

		// Creating and querying one order adds two calls, for nine. The single toast since the
		// reset is the wrong-code one, so the accepted change and the order calls show none.
		DkmCommonModel.createOrder();
		await(() -> server.orders.size() == 1);
		DkmCommonModel.queryOrder(server.orders.keySet().iterator().next());
		await(() -> server.calls.size() == 9);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
