/*
 * Uses FlurryAgent's open-session counter to check that building a TicketActivity through resume
 * opens exactly one session, and that pausing and then stopping it closes that session. The count
 * is measured against its value before the test, so sessions left by other tests do not matter.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A session per started screen; ShowActivityTest asserts the ticket events. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void startedScreenOpensAndStopClosesOneSession() {
		int open = FlurryAgent.getOpenSessionCount();
		ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class).setup();
		assertEquals(open + 1, FlurryAgent.getOpenSessionCount());
		controller.pause().stop();
		assertEquals(open, FlurryAgent.getOpenSessionCount());
	}
}
