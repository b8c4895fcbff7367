/*
 * Drives the player's pages end to end through the host game: gift bags, the mailbox, charge
 * history with the FAQ, and the game centre and forum web pages. Each test seeds the game server
 * with accounts, gifts, mails or records and opens the page through an SdkCore entry point. It
 * waits with await for the asynchronous loads, then checks both the screen and what the server
 * holds afterwards. The private helpers read the code dialog, pull a tab's list out of the gift
 * bag pager, and tap rows through their own views.
 */
package com.zaltatro.game.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.MailMessage;
import com.zaltatro.game.sdk.ui.activity.ChargeHistoryActivity;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.GameForumActivity;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.MessageDetailActivity;
import com.zaltatro.game.sdk.ui.activity.MessageListActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

/** The player's pages reached from the toolbar, the user centre and the help menu. */
public class PlayerPagesTest extends GameSdkTestBase {

	@Test
	public void giftBags() {
		// Logging in comes first, so the gift requests run for this registered account.
		registered("alice", "pass123");
		// The first gift is seeded with an existing code, which the tap on row 2 below expects to
		// get back.
		server.addGift("限量礼包", "坐骑x1", 1).codes.add("G3-OLD");
		server.addGift("绝版礼包", "称号", 0);
		GiftBagActivity page = open(SdkCore::startGiftBag, GiftBagActivity.class);
		ListView all = list(page, 0), mine = list(page, 1);
		// The all-gifts list must show 4 rows for the 2 gifts seeded, and the player's own list
		// starts empty.
		await(() -> all.getCount() == 4 && mine.getCount() == 0);

		// receive a code: shown to copy, and "my gifts" reloads with it
		tap(all, 0);
		await(() -> ShadowDialog.getLatestDialog() != null && mine.getCount() == 1);
		// The account's gifts map is keyed by a Long id, and 1L is read as the gift just received;
		// the dialog and the "my gifts" row must both show that stored code.
		String code = server.account("alice").gifts.get(1L);
		assertEquals(code, shownCode());
		assertEquals(code, ((Gift) mine.getItemAtPosition(0)).getCode());
		ShadowDialog.getLatestDialog().findViewById(id("copy_button")).performClick();
		assertEquals(code, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// none left: a used code is found again (re-roll)
		tap(all, 2);
		await(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals("G3-OLD", shownCode());
		// Still one entry, so handing back the old code stores nothing new for the account.
		assertEquals(1, server.account("alice").gifts.size());
		// none to find either: the server's prompt
		tap(all, 3);
		await(() -> "暂时没有可淘的号".equals(ShadowToast.getTextOfLatestToast()));

		view(page, "right_tab_button").performClick();
		// The right tab button moves the pager to page 1.
		assertEquals(1, ((ViewPager) view(page, "view_pager")).getCurrentItem());
		// a layout without the tab group still swipes between the pages
		int tabs = ResourceIds.Id.tabGroup;
		ResourceIds.Id.tabGroup = 0;
		try {
			ViewPager pages = (ViewPager) view(open(SdkCore::startGiftBag, GiftBagActivity.class), "view_pager");
			pages.setCurrentItem(1, false);
			assertEquals(1, pages.getCurrentItem());
		} finally {
			ResourceIds.Id.tabGroup = tabs;
		}

		// a player without an account is sent to register, from the gift bag (9) to come back to it
		AccountManager.getInstance().createLocalUser(page);
		tap(all, 1);
		assertEquals(9, started(RegisterByPhoneActivity.class).getIntent().getIntExtra("from_key", 0));
	}

	@Test
	public void messages() {
		// The account is created and mailed before login, so all 40 messages are waiting when the
		// user centre first loads its badge.
		server.addAccount("bob", "pass123");
		for (int i = 1; i <= 40; i++) {
			server.message("bob", "第" + i + "封", "内容" + i);
		}
		registered("bob", "pass123");
		UserCenterActivity centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		assertEquals("40", text(centre, "unread_badge_text"));
		click(centre, "mail_layout");
		MessageListActivity page = started(MessageListActivity.class);
		ListView list = (ListView) view(page, "message_list");
		// 21 adapter rows are the first 20 messages plus the footer row, so one page holds 20;
		// after the second page the count is 41.
		await(() -> list.getAdapter().getCount() == 21);
		// the footer asks for the next page; an empty one drops the footer and keeps the rows
		View footer = list.getAdapter().getView(20, null, list).findViewById(id("footer_text"));
		footer.performClick();
		await(() -> list.getAdapter().getCount() == 41);
		footer.performClick();
		await(() -> list.getFooterViewsCount() == 0);
		// With the footer gone, the count is exactly the 40 messages.
		assertEquals(40, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, view(page, "content_layout").getVisibility());
		// Position 0 holds the newest message, and the red dot marks it unread.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(id("red_dot_image")).getVisibility());

		// open the newest: it shows decrypted, and the list and the user centre count it read
		tap(list, 0);
		MessageDetailActivity detail = started(MessageDetailActivity.class);
		await(() -> "内容40".equals(text(detail, "message_content_text")));
		assertEquals("第40封", text(detail, "message_title_text"));
		// Once read, the dot becomes INVISIBLE, not GONE, and the centre's badge drops from 40 to
		// 39.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(id("red_dot_image")).getVisibility());
		assertEquals("39", text(centre, "unread_badge_text"));
		// delete it there: the list drops its row
		click(detail, "delete_button");
		await(detail::isFinishing);
		// Robolectric does not deliver results by itself, so the detail page's result intent is
		// handed back to the list by hand; that is what makes the list drop the row.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(detail).getResultIntent());
		assertEquals("第39封", ((MailMessage) list.getItemAtPosition(0)).getTitle());

		// edit mode: delete buttons on the rows; deleting an unread one lowers the count
		click(page, "title_right_button");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(id("delete_button")).getVisibility());
		row.findViewById(id("delete_button")).performClick();
		// 38 rows are 40 minus the message deleted on the detail page and the one deleted here.
		// The badge goes from 39 to 38 because this row was unread, and the server's mail store
		// must match.
		await(() -> list.getAdapter().getCount() == 38);
		assertEquals("38", text(centre, "unread_badge_text"));
		assertEquals(38, server.account("bob").mails.size());
	}

	@Test
	public void chargeHistoryAndFaq() throws Exception {
		registered("carol", "pass123");
		UserCenterActivity centre = open(SdkCore::startUserCenter, UserCenterActivity.class);
		click(centre, "charge_history_layout");
		ChargeHistoryActivity empty = started(ChargeHistoryActivity.class);
		TipsLayout tips = (TipsLayout) view(empty, "tips_layout");
		// With no records, the TipsLayout's third child must become visible while the list is
		// hidden.
		await(() -> tips.getChildAt(2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(empty, "charge_history_list").getVisibility());

		// A record is a JSON object with PayType, Money, PayOption and PayTime, which the row
		// shows in two lines.
		server.account("carol").records.add(new JSONObject().put("PayType", "支付宝").put("Money", "6.00")
				.put("PayOption", "游币充值").put("PayTime", "2024-05-01 10:00:00"));
		// Reopening from the same user centre loads again, so the added record appears this time.
		click(centre, "charge_history_layout");
		ChargeHistoryActivity page = started(ChargeHistoryActivity.class);
		ListView records = (ListView) view(page, "charge_history_list");
		await(() -> records.getCount() == 1);
		View row = records.getAdapter().getView(0, null, records);
		// text1 is the option, then the money; text2 is the time, then the pay type; each pair is
		// joined by two spaces.
		assertEquals("游币充值  6.00", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("2024-05-01 10:00:00  支付宝", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		// the help menu's FAQ row: the questions, then one answer
		click(page, "title_right_button");
		// Item 2 of the help menu is the FAQ row.
		shadowOf((ListView) page.getHelpMenu().findViewById(id("help_menu_list"))).performItemClick(2);
		CommonSdkActivity faq = started(CommonSdkActivity.class);
		ListView questions = (ListView) view(faq, "faq_list_view");
		await(() -> questions.getCount() == 2);
		// Two questions are expected; item 1 is the second, and it carries id 2 into the answer
		// page's intent.
		assertEquals("充值未到账怎么办？", questions.getItemAtPosition(1));
		shadowOf(questions).performItemClick(1);
		CommonSdkActivity answer = started(CommonSdkActivity.class);
		assertEquals(2, answer.getIntent().getIntExtra("id", 0));
		// The answer is loaded asynchronously, so the test waits for a non-empty title before
		// comparing.
		await(() -> text(answer, "faq_title_text").length() > 0);
		assertEquals("充值未到账怎么办？", text(answer, "faq_title_text"));
		assertTrue(text(answer, "faq_content_text").startsWith("请在充值记录中查看订单状态"));
	}

	@Test
	public void gameCentreAndForum() {
		GameCenterActivity centre = open(SdkCore::startGameCenter, GameCenterActivity.class);
		// The web view must have loaded the portal's mobile page, and the SDK must also have
		// called the portal's GameCenterV2/index route with itemid 30.
		assertEquals("http://portal.example/m/", shadowOf((WebView) view(centre, "web_view")).getLastLoadedUrl());
		assertEquals("30", received("portal.example", "r", "GameCenterV2/index").params.get("itemid"));

		GameForumActivity forum = open(SdkCore::startGameForum, GameForumActivity.class);
		WebView web = (WebView) view(forum, "web_view");
		// The forum address is set after an asynchronous step; by the time it carries the game id,
		// the loading view must be gone.
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://portal.example/bbs/?gameid=101", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, view(forum, "loading_view").getVisibility());
	}

	/**
	 * Reads the code from the latest dialog and throws if no dialog has been shown.
	 */
	private static String shownCode() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id("code_text"))).getText().toString();
	}

	private static ListView list(GiftBagActivity page, int tab) {
		// Takes the tab's fragment from the pager's adapter and finds its list_view; the
		// fragment's view must already exist, so this is called only after the page is built.
		Fragment f = ((FragmentPagerAdapter) ((ViewPager) view(page, "view_pager")).getAdapter()).getItem(tab);
		return (ListView) f.getView().findViewById(id("list_view"));
	}

	/** Taps a row as the player does (the rows take the taps, not the list). */
	private static void tap(ListView list, int position) {
		// getView builds the row for that position, and the assert holds only if that row has a
		// click listener.
		assertTrue(list.getAdapter().getView(position, null, list).performClick());
	}
}
