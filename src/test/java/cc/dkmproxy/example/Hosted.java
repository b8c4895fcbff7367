/*
 * Test helpers shared by the example's tests. proxiedGameServer and clearProxy must be paired
 * around a test's network use, because the proxy is set JVM-wide through system properties.
 * awaitGuestEntry and await drive Robolectric's main looper by hand while other threads do their
 * work.
 */
package cc.dkmproxy.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import cc.dkmproxy.framework.util.PlatformConfig;
import cc.raltato.dkm.plugin.stakugou.kugouPlugin;
import gameserver.GameServer;

/** The example host's surroundings in tests: the game server stand-in behind the JVM's HTTP proxy, and waiting on the main looper. */
public final class Hosted {
	private Hosted() {
	}

	/** Starts the game server stand-in for the host's app key on 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static GameServer proxiedGameServer() throws IOException {
		GameServer game = new GameServer(PlatformConfig.getInstance().getData("AK_STA_KUGOU_AppKey", "")).start();
		// These properties send plain http requests made through java.net, such as
		// HttpURLConnection, to this host and port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(game.port()));
		return game;
	}

	/** Clears the proxy setting and stops the game server stand-in. */
	public static void clearProxy(GameServer game) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		game.stop();
	}

	/** Runs the main looper until the host's kugouPlugin has entered the game SDK as guest, so its entry thread posts nothing into a later test. */
	public static void awaitGuestEntry() {
		await(() -> {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (kugouPlugin.ACTION_LOGIN_SDK_SUCCESS.equals(sent.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	/** Runs the main looper until the condition holds; answers arrive from other threads, which a loaded machine may slow. */
	public static void await(BooleanSupplier condition) {
		// The deadline is 30000 ms; once it passes, assertTrue fails the test with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs the tasks already posted to the main looper, such as Handler posts from
			// background threads. Without it those tasks never run in the test.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep lets background threads make progress between checks.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
