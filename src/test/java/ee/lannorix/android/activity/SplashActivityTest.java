/*
 * Checks the splash screen's timed hand-off to the start page by advancing the main looper's clock
 * instead of waiting in real time. Each test builds the activity, moves the clock forward in
 * steps, and then reads which activity, if any, the splash started. The three cases cover the
 * plain timeout, Back pressed during the wait, and a rotation during the wait.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens the start page after 3 s; Back during the wait cancels it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Runs every main-looper task that falls due within the next ms milliseconds of simulated
	 * time, so delayed posts fire without real sleeping.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void opensMainAfterThreeSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Checking at 2900 ms and again after 100 more pins the start to exactly 3000 ms: nothing
		// before it, the start page at it.
		idle(2900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringWaitCancelsStart() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1000);
		// Back comes at 1000 ms; the clock then moves to 4000 ms, well past the 3 s mark, so a
		// start that was still pending would have fired.
		splash.onBackPressed();
		idle(3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** A rotation during the wait keeps the 3 s and the screen then shown is the one that moves on. */
	@Test
	public void rotationKeepsWaitAndFinishesNewScreen() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		idle(1000);
		// recreate() returns a new instance; 1000 ms before plus 2000 ms after adds up to 3000 ms
		// counted from the first creation, so a timer restarted by the rotation would not have
		// fired yet.
		SplashActivity rotated = controller.recreate().get();
		idle(2000);
		Intent next = shadowOf(rotated).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(rotated.isFinishing());
	}
}
