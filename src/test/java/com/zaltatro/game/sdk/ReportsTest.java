/*
 * Checks what the SDK sends to a local game server. Stat reports are matched by statid on the
 * stats host, game-centre and download reports by itemid on the portal host, and three request
 * clients that no screen calls are checked by the bodies they send. statReports fires StatReporter
 * calls and reads each report's params back. downloads hands the SDK's bound connection a real
 * DownloadService, feeds it fake downloads, then checks broadcasts, reports and the teardown on
 * exit. uncalledRequests calls the clients directly and compares their parsed answers with the
 * JSON the server received.
 */
package com.zaltatro.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Process;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import gameserver.GameServer;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.entity.PushMessageResponse;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.task.ForceUpdateRequester;
import com.zaltatro.game.sdk.task.GameRankListTask;
import com.zaltatro.game.sdk.task.PushMessageClient;

/** What the game SDK reports to the stats hosts, its download reports, and the requests no screen calls. */
public class ReportsTest extends GameSdkTestBase {

	@Test
	public void statReports() throws Exception {
		// the start (sent at init), with the common fields of the game's config
		Map<String, String> start = stat("1");
		assertEquals("true", start.get("isfirststart"));
		assertEquals("1001", start.get("appid"));
		assertEquals("101", start.get("gameid"));
		assertEquals("10001", start.get("channelid"));

		// Registering first sets a current user, whose name the role report then carries as
		// username.
		registered("dave", "pass123");
		StatReporter.reportRole("剑客 一号", 12, 500);
		StatReporter.reportPayment(2, 29, 600);
		StatReporter.reportPayError(405, 2, 29, 600, "100001", "用户取消");
		StatReporter.reportCrash("java.lang.RuntimeException: 出错了", 1);
		// Reports are looked up by statid rather than by arrival order, so the four calls above
		// can be read back in any order.
		Map<String, String> role = stat("500");
		assertEquals("剑客 一号", role.get("rolename"));
		assertEquals("12", role.get("rolelevel"));
		assertEquals("dave", role.get("username"));
		Map<String, String> pay = stat("403");
		// Joining the three fields with slashes checks that the arguments 2, 29 and 600 land in
		// optype, paytype and paymoney, in that order.
		assertEquals("2/29/600", pay.get("optype") + "/" + pay.get("paytype") + "/" + pay.get("paymoney"));
		Map<String, String> cancel = stat("405");
		// The first argument of reportPayError, 405, becomes the statid this report is found by;
		// the order id and error text are its last two arguments.
		assertEquals("100001", cancel.get("orderid"));
		assertEquals("用户取消", cancel.get("errorlog"));
		// a crash is posted as a form, its log encoded once more by the code
		GameServer.Received crash = received("stats.example", "statid", "999");
		assertEquals("POST", crash.method);
		// The param still arrives percent-encoded after the server parses the form, so one more
		// decode is needed to get the exception text back, Chinese characters included.
		assertEquals("java.lang.RuntimeException: 出错了", URLDecoder.decode(crash.params.get("errorlog"), "UTF-8"));
		// optype is the second argument of reportCrash, 1.
		assertEquals("1", crash.params.get("optype"));
		// a game centre event's error log arrives whole
		StatReporter.reportGameEvent(SdkCore.getContext(), "game-7", "pos-3", 19, "0", 5, "time out & retry=2", "", "", "1", "", 1001, "");
		// The whole string comes back, so the ampersand and equals sign did not split the log into
		// extra params.
		assertEquals("time out & retry=2", received("portal.example", "itemid", "19").params.get("errorlog"));
	}

	@Test
	public void downloads() {
		Application app = RuntimeEnvironment.getApplication();
		// init bound the download service; the system hands it over
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Handing the SDK's own connection the binder from onBind lets the SDK's later calls reach
		// this service instance.
		connection.onServiceConnected(new ComponentName(app, DownloadService.class), service.onBind(null));

		// Class 1 is a new download and class 2 is not; the error below is for class 1 with status
		// 12.
		service.notifyProgress(download(1, true), 5);
		service.notifyProgress(download(2, false), 3);
		service.notifyError(download(1, true), 12);
		List<String> states = new ArrayList<String>();
		// Only broadcasts with the SDK's download-state action are kept, each flattened to
		// docId/state/status so order and values compare in one list.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.zaltatro.game.sdk.action_download_state".equals(i.getAction())) {
				states.add(i.getStringExtra("docId") + "/" + i.getIntExtra("state", 0) + "/" + i.getIntExtra("status", 0));
			}
		}
		// Only class 1 broadcasts: its progress of 5 as state 1 and its error of 12 as state 2,
		// while class 2's progress of 3 sends nothing.
		assertEquals(Arrays.asList("doc-1/1/5", "doc-1/2/12"), states);
		// a finished new download reports its speed, an error its mapped code; class 2 reports nothing
		GameServer.Received finished = received("portal.example", "itemid", "16");
		assertEquals("2048", finished.params.get("statvalue"));
		assertEquals("game-7", finished.params.get("appid"));
		assertEquals("1001", finished.params.get("clientAppid"));
		// The error status 12 fed in comes out as errorcode 20 in the itemid 18 report.
		assertEquals("20", received("portal.example", "itemid", "18").params.get("errorcode"));
		// Summing the itemid 16 and 17 reports to one shows that the class 2 download added
		// neither kind.
		assertEquals(1, count("portal.example", "itemid", "16") + count("portal.example", "itemid", "17"));

		// exitProcess(true) must unbind this same connection, stop DownloadService and kill the
		// current process, all of which the shadows record rather than do.
		SdkCore.exitProcess(true);
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void uncalledRequests() throws Exception {
		registered("erin", "pass123");
		// Gives the server a latest version for this package, so the force-update request has
		// something to answer with.
		server.latest.put("com.example.game", 9);
		ForceUpdateRequester.ForceUpdateResult update = new ForceUpdateRequester().requestForceUpdate(SdkCore.getMerchantId(),
				SdkCore.getAppId(), SdkCore.getChannelId(), SdkCore.getGameId(), "com.example.game", SdkCore.getAppKey());
		assertTrue(update.isOk());
		assertNotNull(update.getInfo());
		// only the package name goes with the command, not the ids and key it is given
		assertEquals(2, sent("Game/ForceUpdate").length());
		assertEquals("com.example.game", sent("Game/ForceUpdate").getString("packagename"));

		// One queued push message, every field a string, which the server serves on the next
		// push-list request.
		server.pushes.add(new JSONObject().put("messageid", "7").put("title", "新服").put("content", "今晚开服").put("type", "1")
				.put("imageurl", "").put("downloadurl", "").put("packagename", "com.example.game"));
		PushMessageResponse push = new PushMessageClient().fetchPushMessages("0");
		assertTrue(push.isOk());
		// Asking from version "0" returns version "1" and the one message, both as parsed objects
		// and as raw JSON strings.
		assertEquals("1", push.getMesVersionId());
		assertEquals(1, push.getMessageInfoList().size());
		assertEquals("今晚开服", new JSONObject(push.getMsgJsonStrList().get(0)).getString("content"));
		assertEquals("0", sent("Message/PushMessageList").getString("mesversionid"));
		// nothing newer: the version comes back without a list, and the answer is ok
		PushMessageResponse none = new PushMessageClient().fetchPushMessages("1");
		assertTrue(none.isOk());
		assertEquals("1", none.getMesVersionId());
		assertNull(none.getMessageInfoList());

		// The rank info comes back as a JSON string with rank 1; the sent body below confirms that
		// city, longitude and score travel under those keys.
		GameRankListTask.GameRankListResult rank = new GameRankListTask().gameRankList("广东", "深圳", 113.9, 22.5, 900, "erin", "剑客");
		assertTrue(rank.isOk());
		assertEquals(1, new JSONObject(rank.getRankListInfo()).getInt("rank"));
		JSONObject sent = sent("Lbs/Index");
		// A delta of 0 requires the double to arrive exactly as 113.9.
		assertEquals(113.9, sent.getDouble("longitude"), 0);
		assertEquals(900, sent.getInt("score"));
		assertEquals("深圳", sent.getString("city"));
	}

	/** A download of class classId; the first is new, with a speed. */
	private static DownloadFile download(final int classId, final boolean fresh) {
		// Only these getters are overridden; the download tests read nothing else from the fake.
		return new DownloadFile() {
			// The key doc-N is what the state broadcasts carry as docId.
			public String getKey() { return "doc-" + classId; }
			public int getClassId() { return classId; }
			public boolean isNewDownload() { return fresh; }
			public String getExt6() { return "game-7"; }
			public String getExt7() { return "pos-3"; }
			public String getExt10() { return "from=centre"; }
			public Statis getStatis() {
				return new Statis() {
					// A fixed speed of 2048, expected as the statvalue of the finished-download
					// report.
					public long getDownloadSpeed() { return 2048; }
				};
			}
		};
	}

	/** The stats report with this statid, once it has arrived. */
	private Map<String, String> stat(String statid) {
		// Returns only the params, decoded as the server parsed them, from the report found by
		// statid on the stats host.
		return received("stats.example", "statid", statid).params;
	}
}
