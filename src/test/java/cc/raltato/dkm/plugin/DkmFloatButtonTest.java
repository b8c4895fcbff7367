/*
 * Checks the float button's life on the host window through DKMFloatViewManager. Create adds it
 * hidden, show and hide toggle its visibility, a drag moves it, a tap logs out and starts the
 * login screen, and destroy removes it. The OPENFLOAT and AK_FLOAT_LOCAL settings are changed in
 * PlatformConfig and put back in finally, so later tests see the defaults.
 */
package cc.raltato.dkm.plugin;

import static cc.dkmproxy.example.Hosted.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;

import cc.dkmproxy.framework.util.PlatformConfig;

import com.obbenex.sdk.DkmTestBase;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

/** Issue 4: the float button is created per OPENFLOAT, shown, hidden, destroyed, and a tap switches account once. */
public class DkmFloatButtonTest extends DkmTestBase {

	@Test
	public void floatButtonShowsHidesSwitchesAccountOnceAndLeavesTheWindow() {
		DKMFloatViewManager.createFloatView(host.get());
		View button = floatButton();
		assertEquals(View.GONE, button.getVisibility());
		DKMFloatViewManager.showFloatView(host.get());
		// Showing is posted to the main looper, so the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		DKMFloatViewManager.hideFloatView(host.get());
		assertEquals(View.GONE, button.getVisibility());

		// A logged-in user is set so the tap below has someone to log out.
		DkmUserModel.setLoginUserInfo(new DkmUserInfo());
		View image = ((ViewGroup) button).getChildAt(0);
		int x = ((WindowManager.LayoutParams) button.getLayoutParams()).x;
		// Drag: down at x 10 and move to x 110 is a 100-pixel move. It leaves the user logged in
		// and changes the window x from x to x - 100.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 110, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 110, 10, 0));
		assertTrue(DkmUserModel.isLogin());
		assertEquals(x - 100, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
		// Tap: a move of one pixel is treated as a click. It logs out and starts the login screen.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 11, 11, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 11, 11, 0));
		assertFalse(DkmUserModel.isLogin());
		await(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
		started(host.get(), DkmLoginActivity.class);
		// Only one screen was started, and the server calls still show only activate and config,
		// so the switch made no second init.
		assertNull(shadowOf(host.get()).getNextStartedActivity());
		assertEquals(Arrays.asList("activate", "config"), server.calls);

		// After destroy the window holds no button and the manager reports it not working.
		DKMFloatViewManager.destoryFloatView(host.get());
		assertNull(floatButton());
		assertFalse(DKMFloatViewManager.isWorked(host.get()));
	}

	@Test
	public void aPositionWithOneValueKeepsTheDefaultCorner() {
		// A position with one value instead of two must not stop creation; the button is still
		// added.
		PlatformConfig.getInstance().setData("AK_FLOAT_LOCAL", "20");
		try {
			DKMFloatViewManager.createFloatView(host.get());
			assertNotNull(floatButton());
		} finally {
			PlatformConfig.getInstance().setData("AK_FLOAT_LOCAL", null);
		}
	}

	@Test
	public void noFloatButtonWhenOpenFloatIsOff() {
		// With OPENFLOAT false nothing is added and isWorked is false.
		PlatformConfig.getInstance().setData("OPENFLOAT", "false");
		try {
			DKMFloatViewManager.createFloatView(host.get());
			assertFalse(DKMFloatViewManager.isWorked(host.get()));
			assertNull(floatButton());
		} finally {
			PlatformConfig.getInstance().setData("OPENFLOAT", "true");
		}
	}
}
