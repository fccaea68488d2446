/*
 * Drives the start page against a local stub feed server and checks its visible behaviour. The
 * featured pager fills asynchronously from the feed, so that test polls the main looper until an
 * adapter appears. It then checks the page indicator dots and the click that opens a show. The
 * other test presses each menu button in turn and captures the intents it starts. It reuses the
 * tickets intent to build the ticket screen and read its info text.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.lannorix.android.R;
import ee.lannorix.android.fragment.TicketFragment;
import ee.lannorix.stub.FeedServer;

/** The start page (action bar, menu, featured pager) and the ticket info. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	@Test
	public void promoPagerFillsFromFeedAndOpensTappedShow() throws Exception {
		// The stub serves the feed on port 80; the finally block stops it even when an assertion
		// fails.
		FeedServer server = FeedServer.start(80);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager_promo);
			// The feed loads off the main thread, so this sleeps in real time and then idles the
			// main looper to deliver the result; it gives up after 100 rounds of about 100 ms
			// each.
			for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// the featured shows of feed-data.xml, in feed order
			assertEquals(3, pager.getAdapter().getCount());
			// There is one indicator image per pager page, so three shows give three dots.
			ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_promo_indicator);
			assertEquals(3, dots.getChildCount());
			// After page 2 is selected, dot 0 must show the inactive drawable and dot 2 the active
			// one; idle() lets the page-change callback run first.
			pager.setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.page_unactive, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.page_active, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
			// Each page view carries its show id as its tag, and the click must start ShowActivity
			// with that same id in the extra.
			pager.findViewWithTag("104").performClick();
			Intent show = shadowOf(main).getNextStartedActivity();
			assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
			assertEquals("104", show.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		// The mask keeps only the custom-view bit, so any other display options set on the bar do
		// not affect the check.
		assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
		assertEquals(View.VISIBLE, bar.getCustomView().findViewById(R.id.img_ab_logo).getVisibility());
		// buttons and screens are parallel arrays: pressing buttons[i] must start screens[i].
		int[] buttons = {R.id.layout_button_repertoire, R.id.layout_button_playplan, R.id.layout_button_tickets, R.id.layout_button_myschedule};
		Class[] screens = {RepertoireActivity.class, TimePlanActivity.class, TicketActivity.class, MyScheduleActivity.class};
		Intent ticket = null;
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Index 2 is the tickets button; its intent is kept so that TicketActivity is built
			// exactly as the menu would start it.
			if (i == 2) {
				ticket = next;
			}
		}
		TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class, ticket).setup().get();
		// The fragment is found by the tag under which the activity adds it.
		TicketFragment fragment = (TicketFragment) tickets.getSupportFragmentManager().findFragmentByTag("ee.lannorix.android.TAG_TICKET_FRAGMENT");
		TextView info = (TextView) fragment.getView().findViewById(R.id.text_ticket_info);
		assertEquals(tickets.getString(R.string.text_ticket_info), info.getText().toString());
	}
}
