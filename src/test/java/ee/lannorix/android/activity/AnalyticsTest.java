package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: a session per started screen, and the ticket click event. */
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

	@Test
	public void ticketClickLogsEventAndOpensLink() {
		TicketActivity screen = Robolectric.buildActivity(TicketActivity.class).setup().get();
		int logged = FlurryAgent.getLoggedEvents().size();
		screen.openBuyLink("", "Kevadtuul");
		assertEquals(logged, FlurryAgent.getLoggedEvents().size());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.openBuyLink("https://tickets.example/kassa/101", "Kevadtuul");
		assertEquals(logged + 1, FlurryAgent.getLoggedEvents().size());
		assertEquals("Ticket click", FlurryAgent.getLoggedEvents().get(logged));
		assertEquals("Kevadtuul", FlurryAgent.getLoggedEventParams().get(logged).get("show"));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://tickets.example/kassa/101", view.getDataString());
	}
}
