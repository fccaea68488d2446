/*
 * Exercises the show page and My schedule end to end against FeedServer. It covers opening a show,
 * its header and image pager, the four tab buttons, buying, adding to and removing from the
 * schedule, and the reminder alarms and analytics events these cause. Each test gets a fresh
 * database through the cleared DatabaseLender instance, plus a running server. Helpers wait by
 * polling with real sleeps while idling the main looper, because feed and database work run on
 * other threads. Expected dates are computed from today with play, because the feed dates its
 * performances relative to the current day.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import ee.lannorix.android.R;
import ee.lannorix.android.cache.DatabaseLender;
import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.parser.ShowParser;
import ee.lannorix.android.reciever.AlarmReceiver;
import ee.lannorix.stub.FeedServer;

/** The show page and its tabs, and My schedule, against the feed stand-in (show 101 of feed-data.xml). */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

	private Application app;
	private FeedServer server;
	/**
	 * Shadow of the application's AlarmManager, read to count and inspect the reminders that adds
	 * and removes set or cancel.
	 */
	private ShadowAlarmManager alarms;
	/**
	 * Controller of the last page openShow built, kept so a test can recreate that page.
	 */
	private ActivityController<ShowActivity> shown;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// each test gets its own database: the lender keeps the first context it was given
		Field lender = DatabaseLender.class.getDeclaredField("instance");
		lender.setAccessible(true);
		lender.set(null, null);
		server = FeedServer.start(80);
	}

	@After
	public void tearDown() {
		// Stopping in @After runs even when an assertion failed, so every test starts its own
		// server.
		server.stop();
	}

	/**
	 * Up to 200 rounds of 50 ms, 10 s in all, idling the looper each round so results posted from
	 * workers are applied. The final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Today plus days at the time, as the feed dates its plays. */
	private static Calendar play(int days, int hour) {
		// play(2, 19) is two days from now at 19:00:00.000, the start the app stores. Clearing the
		// seconds and milliseconds lets trigger times be compared for equality.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static String format(Calendar cal, String pattern) {
		// Locale.ENGLISH fixes the month names in the "MMMM yyyy" headers; the numeric patterns
		// come out the same in any locale.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(cal.getTime());
	}

	private Intent nextStarted() {
		// The application's shadow sees starts from any activity of the app, and this call removes
		// the next start in order.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the show as openShow does, and waits for the feed's performances. */
	private ShowActivity openShow(String id) throws Exception {
		// MyScheduleActivity.openShow builds the intent the app itself would send, and
		// ShowActivity is then built from that intent.
		Robolectric.buildActivity(MyScheduleActivity.class).setup().get().openShow(id, "name");
		shown = Robolectric.buildActivity(ShowActivity.class, nextStarted()).setup();
		ShowActivity activity = shown.get();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.tickets_list_container);
		// A non-empty tickets container means the feed's performances have arrived.
		waitFor(() -> rows.getChildCount() > 0);
		return activity;
	}

	/**
	 * i counts performances in display order. The returned view changes whenever the tab rebuilds
	 * its rows.
	 */
	private View ticketRow(ShowActivity activity, int i) {
		return ((ViewGroup) activity.findViewById(R.id.tickets_list_container)).getChildAt(i);
	}

	private ArrayList<ScheduleEntry> saved() {
		// Reads the table directly through a new ShowDatabase, bypassing the screens, to check
		// what was really stored.
		return new ShowDatabase(app).loadMySchedule(app);
	}

	/** Adds the row's play: saved with its alarm, and the reloaded row can't add it again. */
	private void addToSchedule(ShowActivity activity, int row) throws Exception {
		// Counting alarms before the click lets each add be checked by exactly one new alarm.
		int before = alarms.getScheduledAlarms().size();
		View clicked = ticketRow(activity, row);
		clicked.findViewById(R.id.btn_add_to_schedule).performClick();
		// The test waits for three things: one new alarm; a row view different from the clicked
		// one, which means the list was rebuilt; and a disabled add button on the new row, because
		// the performance now matches a saved entry.
		waitFor(() -> alarms.getScheduledAlarms().size() == before + 1 && ticketRow(activity, row) != clicked
				&& !ticketRow(activity, row).findViewById(R.id.btn_add_to_schedule).isEnabled());
	}

	private void assertOpens(String url) {
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	/** The one event logged since there were that many, with the show's title. */
	private static void assertEvent(int logged, String name) {
		// Names and parameter maps are read at the same index, so exactly one event must have been
		// logged since logged was taken.
		assertEquals(logged + 1, FlurryAgent.getLoggedEvents().size());
		assertEquals(name, FlurryAgent.getLoggedEvents().get(logged));
		assertEquals("Kevadtuul", FlurryAgent.getLoggedEventParams().get(logged).get("show"));
	}

	private String buyLink(Calendar start) {
		// The feed's buy links end with the start in yyyyMMddHHmm form, so the expected link can
		// be built from the expected start.
		return "https://tickets.example/piletilevi/101?play=" + format(start, "yyyyMMddHHmm");
	}

	@Test
	public void showPageFillsHeaderInfoImagesAndSwitchesTabs() throws Exception {
		ShowActivity activity = openShow("101");
		View root = activity.getWindow().getDecorView();
		waitFor(() -> "Kevadtuul".equals(text(root, R.id.text_show_header)));
		assertEquals("Draama", text(root, R.id.text_show_genre));
		assertEquals("Suur saal", text(root, R.id.text_show_location));
		assertEquals(activity.getString(R.string.text_play_length, "2 h 30 min"), text(root, R.id.show_length));
		assertTrue(text(root, R.id.text_show_summary).startsWith("Kolm põlvkonda ühe katuse all"));
		assertEquals("Lavastaja: Mari Tamm\nKunstnik: Jaan Kask\nOsades: Liis Mets, Peeter Saar, Anu Lepp",
				text(root, R.id.text_show_details));
		// The pager is awaited rather than asserted at once because its images load after the
		// text; the feed's two images must give two pages.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_bitmap);
		waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getVisibility() == View.VISIBLE);

		int[] buttons = {R.id.btn_show_tickets, R.id.btn_show_videos, R.id.btn_my_schedule, R.id.btn_show_info};
		int[] tabs = {R.id.fragment_show_tickets, R.id.fragment_show_videos, R.id.fragment_my_schedules, R.id.fragment_show_info};
		// Each button is clicked in turn. Afterwards exactly its own fragment is visible and only
		// its own button is selected, so buttons and tabs must be listed in the same order.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < tabs.length; j++) {
				assertEquals(i == j, activity.getSupportFragmentManager().findFragmentById(tabs[j]).isVisible());
				assertEquals(i == j, activity.findViewById(buttons[j]).isSelected());
			}
		}
	}

	/** A picture whose link can't be read is left out of the pager; the others show. */
	@Test
	public void showImageWithoutAddressIsLeftOut() throws Exception {
		// The page is opened with an id and then handed a parsed show through onShowFetched, so
		// the pager sees exactly the two links below.
		ShowActivity activity = Robolectric.buildActivity(ShowActivity.class,
				new Intent(app, ShowActivity.class).putExtra("ee.lannorix.android.EXTRA_SHOW_ID", "999")).setup().get();
		// The second link contains a space, which URI syntax does not allow; the pager must still
		// show the first image.
		Repertoire show = (Repertoire) new ShowParser().parse(new ByteArrayInputStream(("<show><id>999</id><title>T</title>"
				+ "<imagelinks><imagelink>http://www.theatre.example/images/101-photo1.png</imagelink>"
				+ "<imagelink>http://www.theatre.example/images/101 photo2.png</imagelink></imagelinks></show>").getBytes("UTF-8")));
		activity.onShowFetched(show, true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_bitmap);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		// the cache gives such a show back too
		new ShowDatabase(app).saveShow(show, true);
		assertEquals("T", new ShowDatabase(app).loadShow("999").getTitle());
	}

	@Test
	public void recreatedShowPageKeepsItsTabAndShowsTheCache() throws Exception {
		// The videos tab is chosen and then the server stops, so whatever the recreated page shows
		// must come from the database cache and the saved tab state.
		openShow("101").findViewById(R.id.btn_show_videos).performClick();
		server.stop();
		ShowActivity activity = shown.recreate().get();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.videos_list_container);
		// Two rows are the two video links of the cached show.
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_show_videos).isVisible());
		assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_show_info).isVisible());
		assertTrue(activity.findViewById(R.id.btn_show_videos).isSelected());
		assertEquals("Kevadtuul", text(activity.getWindow().getDecorView(), R.id.text_show_header));
	}

	@Test
	public void ticketsTabBuysAndAddsToScheduleWithAlarm() throws Exception {
		ShowActivity activity = openShow("101");
		// plays from today on: days 2, 16, 30, 44, 58
		assertEquals(5, ((ViewGroup) activity.findViewById(R.id.tickets_list_container)).getChildCount());
		// Row 0 is the earliest play, two days ahead at 19:00.
		Calendar start = play(2, 19);
		View row = ticketRow(activity, 0);
		assertEquals(format(start, "dd.MM.yyyy"), text(row, R.id.text_show_date));
		assertEquals("19:00", text(row, R.id.text_show_time));
		assertEquals("Suur saal", text(row, R.id.text_show_loc));
		int logged = FlurryAgent.getLoggedEvents().size();
		// One buy click starts an ACTION_VIEW intent for the first buy link and logs a Ticket
		// click event with the show's title.
		row.findViewById(R.id.image_ticket_listitem_buy).performClick();
		assertOpens(buyLink(start));
		assertEvent(logged, "Ticket click");

		addToSchedule(activity, 0);
		ScheduleEntry entry = saved().get(0);
		assertEquals("101", entry.getShowId());
		assertEquals(format(start, "dd.MM.yyyy HH:mm"), entry.getDate());
		// The saved entry keeps the performance's buy link as its ticket URL.
		assertEquals(buyLink(start), entry.getTicketUrl());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The reminder fires at the performance start itself, with no lead time.
		assertEquals(start.getTimeInMillis(), alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// The alarm's PendingIntent targets AlarmReceiver and carries the my_schedule row id as a
		// long extra, which AlarmReceiver passes on to NotificationService.
		assertEquals(Long.parseLong(entry.getId()), fired.getLongExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID", -1));
		// Only the saved performance is blocked; row 1 is another date and can still be added.
		assertTrue(ticketRow(activity, 1).findViewById(R.id.btn_add_to_schedule).isEnabled());
	}

	@Test
	public void videosTabListsLinksAndOpensOne() throws Exception {
		ShowActivity activity = openShow("101");
		activity.findViewById(R.id.btn_show_videos).performClick();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.videos_list_container);
		// Asserted without waiting, because openShow has already waited for the show's data.
		assertEquals(2, rows.getChildCount());
		assertEquals("https://video.example/watch?v=kevadtuul", ((TextView) rows.getChildAt(0)).getText().toString());
		rows.getChildAt(1).performClick();
		assertOpens("https://video.example/watch?v=kevadtuul-proov");
	}

	@Test
	public void myDatesTabListsThisShowsDatesBuysAndRemoves() throws Exception {
		// One play of show 102 is saved first so the tab has to filter: only show 101's entries
		// may appear.
		addToSchedule(openShow("102"), 0);
		ShowActivity activity = openShow("101");
		// Row 1 of show 101 is the play 16 days ahead.
		addToSchedule(activity, 1);
		activity.findViewById(R.id.btn_my_schedule).performClick();
		ViewGroup dates = (ViewGroup) activity.findViewById(R.id.schedule_list_container);
		// Checking for the date view tells a real row apart from the child the tab shows without
		// one, as after the removal below.
		waitFor(() -> dates.getChildCount() == 1 && dates.getChildAt(0).findViewById(R.id.text_show_date) != null);
		Calendar start = play(16, 19);
		View row = dates.getChildAt(0);
		assertEquals(format(start, "dd.MM.yyyy"), text(row, R.id.text_show_date));
		assertEquals("19:00", text(row, R.id.text_show_time));
		View buy = row.findViewById(R.id.image_ticket_listitem_buy);
		// The buy handler is attached after the row appears, so the test waits for it before
		// clicking.
		waitFor(() -> buy.hasOnClickListeners());
		buy.performClick();
		assertOpens(buyLink(start));

		// In this tab the add button of a saved date removes that date.
		row.findViewById(R.id.btn_add_to_schedule).performClick();
		waitFor(() -> saved().size() == 1 && dates.getChildAt(0).findViewById(R.id.text_show_date) == null);
		assertEquals("102", saved().get(0).getShowId());
		// Removing the entry cancels its alarm; only the alarm for show 102 remains.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The tickets tab reloads as well, so row 1 can be added again.
		waitFor(() -> ticketRow(activity, 1).findViewById(R.id.btn_add_to_schedule).isEnabled());
	}

	@Test
	public void myScheduleListsByMonthBuysRemovesAndOpensTheShow() throws Exception {
		ShowActivity show = openShow("101");
		// Row 3 (day 44) is added before row 0 (day 2), so the listing must be sorted by date, not
		// by insertion order.
		addToSchedule(show, 3);
		addToSchedule(show, 0);
		MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.my_schedule_list);
		// Days 2 and 44 are 42 days apart, so they always fall in different months: each month
		// header is followed by its one entry, four items in all.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		Calendar first = play(2, 19);
		Calendar second = play(44, 19);
		String[] expected = {format(first, "MMMM yyyy"), format(first, "dd.MM.yyyy HH:mm"), format(second, "MMMM yyyy"),
				format(second, "dd.MM.yyyy HH:mm")};
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Even positions are month headers and odd positions are entries.
			assertEquals(expected[i], text(row, i % 2 == 0 ? R.id.text_separator_listitem : R.id.text_schedule_show_date));
		}
		// a touch on a month header does nothing; one on an entry opens its show
		assertFalse(list.getAdapter().areAllItemsEnabled() || list.getAdapter().isEnabled(0));
		assertTrue(list.getAdapter().isEnabled(1));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Kevadtuul", text(row, R.id.text_schedule_show_title));
		int logged = FlurryAgent.getLoggedEvents().size();
		// The ticket image in a schedule row opens the saved ticket URL and logs Ticket purchase,
		// not Ticket click.
		row.findViewById(R.id.imageView).performClick();
		assertOpens(buyLink(first));
		assertEvent(logged, "Ticket purchase");

		// A touch on the entry starts ShowActivity with the entry's show id.
		list.performItemClick(row, 1, 1);
		Intent open = nextStarted();
		assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));

		// Removing the first entry also removes its month header: four items become two, and one
		// saved row and one alarm remain, both for the day 44 play.
		row.findViewById(R.id.btn_remove_from_list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 && saved().size() == 1);
		assertEquals(format(second, "dd.MM.yyyy HH:mm"), saved().get(0).getDate());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(second.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
	}
}
