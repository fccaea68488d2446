package ee.lannorix.android.util;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.BuyLink;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private static Date at(int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.MARCH, day, hour, minute);
		return cal.getTime();
	}

	/** The feed's time and date, stored as my_schedule.show_date, read back, split, and matched to the cached buy link. */
	@Test
	public void scheduleDateRoundTripsThroughTheCache() {
		Context app = RuntimeEnvironment.getApplication();
		Date start = AppUtils.parseDateWithTime("19:05", "05.03.2024");
		assertEquals(at(5, 19, 5), start);
		Repertoire show = new Repertoire("4711", "Hamlet", null, null, "Drama", "2h", null);
		Performance play = new Performance(start, "Suur saal");
		play.addBuyLink(new BuyLink("Piletid", "http://tickets.example/4711"));
		show.addPerformance(play);
		ShowDatabase db = new ShowDatabase(app);
		db.saveShow(show, true);

		long id = db.saveShowToSchedule(app, "4711", "Suur saal", "Drama", start, "2h", "Hamlet",
				AppUtils.formatDateTime(app, start));
		ScheduleEntry saved = db.loadShow(app, id);
		assertEquals("05.03.2024 19:05", saved.getDate());
		assertEquals(AppUtils.formatDateTime(app, start), saved.getDate());
		assertEquals(start, AppUtils.parseDateTime(saved.getDate()));
		assertArrayEquals(new String[] {"05.03.2024", "19:05"}, saved.getDate().split(" "));
		assertEquals("http://tickets.example/4711", saved.getTicketUrl());
		assertTrue(AppUtils.isSameEvent(play, saved));
		assertFalse(AppUtils.isSameEvent(new Performance(at(5, 19, 6), "Suur saal"), saved));
	}

	@Test
	public void feedDateWithoutTimeIsMidnightAndBadTextIsNull() {
		assertEquals(at(5, 0, 0), AppUtils.parseDateWithTime("", "05.03.2024"));
		assertNull(AppUtils.parseDateWithTime("19:05", "5 March"));
		assertNull(AppUtils.parseDateTime("05.03.2024"));
	}

	@Test
	public void sortsByDateAndFiltersByShowId() {
		ScheduleEntry a = new ScheduleEntry("1", "70", null, "A", null, "Hall", null, "02.01.2025 10:00", "");
		ScheduleEntry b = new ScheduleEntry("2", "7", null, "B", null, "Hall", null, "31.12.2024 20:00", "");
		ScheduleEntry c = new ScheduleEntry("3", "7", null, "C", null, "Hall", null, "31.12.2024 09:30", "");
		ArrayList list = new ArrayList(Arrays.asList(a, b, c));
		assertSame(list, AppUtils.sortByDate(list));
		assertEquals(Arrays.asList(c, b, a), list);
		assertEquals(Arrays.asList(c, b), AppUtils.filterByName(list, "7"));
	}
}
