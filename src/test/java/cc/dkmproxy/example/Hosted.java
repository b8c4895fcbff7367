package cc.dkmproxy.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import cc.dkmproxy.framework.util.PlatformConfig;
import gameserver.GameServer;

/** The example host's surroundings in tests: the game server stand-in behind the JVM's HTTP proxy, and waiting on the main looper. */
public final class Hosted {
	private Hosted() {
	}

	/** Starts the game server stand-in for the host's app key on 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static GameServer proxiedGameServer() throws IOException {
		GameServer game = new GameServer(PlatformConfig.getInstance().getData("AK_STA_KUGOU_AppKey", "")).start();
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

	/** Runs the main looper until the condition holds; answers arrive from other threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
