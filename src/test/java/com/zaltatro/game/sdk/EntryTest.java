/*
 * Checks the game SDK's start. The base class's host has already initialised SdkCore from the
 * plug-in settings and entered as guest, so the tests read the resulting statics, the server's
 * request counts and the events the game heard. They also call KGPlatform.init and SdkCore.init
 * directly, with incomplete configs and with contexts whose raw resource holds given text, to pin
 * down which configs are refused and how the channel id is read.
 */
package com.zaltatro.game.sdk;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.AdInfo;
import com.zaltatro.game.sdk.task.AdTask;

/** Issue 7, jobs 1, 2 and 7: init from the plug-in's settings, guest entry, ads after entry. */
public class EntryTest extends GameSdkTestBase {
	/**
	 * A listener that ignores every event, for init calls whose events are not checked.
	 */
	private static final OnPlatformEventListener NONE = new OnPlatformEventListener() {
		@Override
		public void onEventOccur(int eventType, Bundle msgBundle) {
		}
	};

	private static SingleConfig config(int merchantId, long appId, String key, String code, int gameId) {
		SingleConfig config = new SingleConfig();
		config.setMerchantId(merchantId);
		config.setAppId(appId);
		config.setAppKey(key);
		config.setCode(code);
		config.setGameId(gameId);
		return config;
	}

	/** A context whose raw resources all read as text. */
	private static Context rawReading(final String text) {
		// Wraps the application so every openRawResource returns the given text, which is where
		// the channel id is read from. getApplicationContext returns the wrapper itself, so the
		// SDK cannot reach past it to the real resources.
		final Context app = RuntimeEnvironment.getApplication();
		final Resources real = app.getResources();
		final Resources res = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}

			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
	}

	@Test
	public void initTakesThePluginSettingsRefusesIncompleteConfigsAndReadsTheChannel() {
		assertTrue(SdkCore.isInitialized());
		assertEquals(1, SdkCore.getMerchantId());
		assertEquals(1001, SdkCore.getAppId());
		assertEquals(101, SdkCore.getGameId());
		assertEquals("example-code", SdkCore.getCode());
		assertEquals(10001, SdkCore.getChannelId());
		assertEquals(1, SdkCore.getActivityOrientation());

		// Each config leaves out one required value: merchant id 0, app id 0, empty key, empty
		// code, or game id 0. Each must throw, leave the SDK uninitialised and set no channel id.
		SingleConfig[] refused = { config(0, 1001, "k", "c", 101), config(1, 0, "k", "c", 101), config(1, 1001, "", "c", 101),
				config(1, 1001, "k", "", 101), config(1, 1001, "k", "c", 0) };
		for (SingleConfig config : refused) {
			try {
				KGPlatform.init(host.get(), config, NONE);
				fail("accepted");
			} catch (RuntimeException e) {
				assertFalse(SdkCore.isInitialized());
				assertEquals(0, config.getChannelId());
			}
		}

		// Text with two numbers, with letters, or with a leading space leaves the channel id at 0.
		// Blank lines around a single number are skipped, so the last text gives 20002.
		for (String text : new String[] { "10001\n10002\n", "abc\n", " 10001\n" }) {
			SingleConfig config = config(1, 1001, "k", "c", 101);
			SdkCore.init(rawReading(text), config, 1, "1.0", NONE);
			assertEquals(text, 0, config.getChannelId());
		}
		SingleConfig config = config(1, 1001, "k", "c", 101);
		SdkCore.init(rawReading("\n20002\n\n"), config, 1, "1.0", NONE);
		assertEquals(20002, config.getChannelId());
	}

	@Test
	public void guestEntryMakesASavedServerAccountAndTellsTheGame() throws Exception {
		// Entry registered the guest with the server exactly once, and the server's account holds
		// the same open id.
		assertTrue(guest.isRegistered());
		assertEquals(1, count("User/AutoRegist"));
		assertEquals(guest.getOpenId(), server.account(guest.getUserName()).openId);
		assertFalse(guest.getKugouToken().isEmpty());
		// Event type 1 carries the user under extra_user, and its name matches the guest.
		User heard = (User) eventData.get(eventTypes.indexOf(1)).getSerializable("extra_user");
		assertEquals(guest.getUserName(), heard.getUserName());

		// The next start loads the saved guest and asks the server for no new account.
		assertEquals(guest.getOpenId(), restart().getOpenId());
		assertEquals(1, count("User/AutoRegist"));
	}

	@Test
	public void enteringRequestsTheAdsAndTheAnswerIsParsed() {
		// Ads are requested in the background after entry; the wait ends when KGPlatform logs that
		// the list loaded, and exactly one ad-list request has then reached the server.
		await(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KGPlatform")) {
				if (item.msg.equals("ad list loaded")) {
					return true;
				}
			}
			return false;
		});
		assertEquals(1, count("Ad/SingleAdList"));

		// A second request made directly parses the answer: the first entry of the first ad list
		// has id 1, its image and link addresses, and a show time of 5.
		AdTask.AdListResult ads = new AdTask().requestAdList();
		assertTrue(ads.isOk());
		AdInfo ad = ads.getAd1List().get(0);
		assertEquals(1, ad.getAdId());
		assertEquals("http://portal.example/ad/1.png", ad.getAdImageUrl());
		assertEquals("http://portal.example/m/", ad.getAdLinkUrl());
		assertEquals(5, ad.getAdShowTimeSpan());
	}
}
