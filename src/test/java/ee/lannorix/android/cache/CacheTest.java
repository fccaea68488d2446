/*
 * Exercises the storage layer without the network. Each test feeds XML strings into the fetchers'
 * onResponseReceived, as a real download would, and then reads the data back through the loaders.
 * The test class itself is the listener for every loader; each callback stores its result in got,
 * and await() idles the main looper until a result arrives and then clears it. Further tests cover
 * the storage cleaner, the my-schedule table and database upgrades. The singletons are reset
 * before each test, and helper builders produce the feed XML.
 */
package ee.lannorix.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import ee.lannorix.android.model.FeaturedShow;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.model.ShowDetail;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.network.*;
import ee.lannorix.android.parser.ShowParser;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.stub.FeedServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feed documents parsed and saved as the fetchers do, then read back through the loaders as the
 * fragments use them; the storage cleaner; my schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest implements RepertoireListener, TimePlanListener, ShowListener, PromoListener,
		ImageListener, StorageCleanListener {

	/**
	 * Stored by every failure callback and compared by reference in timePlan(), which works
	 * because the callbacks store this very constant.
	 */
	private static final String FAIL = "failed";
	/**
	 * A full show document followed by the output of show("7", ...) minus its leading "<show>" (6
	 * characters), so both parts merge into one show element with two plays.
	 */
	private static final String SHOW = "<show><summary>S</summary><genre>Drama</genre><length>2 h</length>"
			+ "<details><detail name=\"Director\">Mari</detail></details><imagelinks><imagelink>http://img/7a.png"
			+ "</imagelink></imagelinks><videolinks><videolink>http://v/1</videolink><videolink>http://v/2</videolink>"
			+ "</videolinks>" + show("7", "20.03.2030 19:00", "05.03.2030 18:00").substring(6);

	private Application app;
	/**
	 * The latest result delivered by a listener callback; await() returns it and resets it to
	 * null.
	 */
	private Object got;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both singletons keep the first context they get, and each test has a new application.
		for (Class c : new Class[] { DatabaseLender.class, StorageCleaner.class }) {
			// Reflection sets each class's static "instance" field back to null, so the next
			// getInstance call takes the current application.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void repertoireIsCachedAndLoadedSortedByGenre() throws Exception {
		// With nothing cached yet, the loader reports failure.
		new RepertoireLoader(app).fetchRepertoire(this, 0);
		assertEquals(FAIL, await());
		// An anonymous subclass whose initializer passes the response to onResponseReceived, just
		// as the fetcher does after a download; this is what stores the data.
		new RepertoireFetcher(app) {{ onResponseReceived(feed("<repertoire><genres><genre name=\"Opera\">"
				+ summary("1") + "</genre><genre name=\"Ballet\">" + summary("2") + summary("3")
				+ "</genre></genres></repertoire>")); }};
		new RepertoireLoader(app).fetchRepertoire(this, 0);
		String rows = "";
		for (Object o : ((ItemList) await()).getItems()) {
			ShowSummary s = (ShowSummary) o;
			rows += s.getShowId() + " " + s.getTitle() + " " + s.getSubtitle() + " " + s.getSortKey() + " " + image(s.getImage()) + "|";
		}
		// The rows are grouped by genre name, Ballet before Opera, and keep feed order within a
		// genre; the genre is the sort key and 1 is the image type stored for a summary image.
		assertEquals("2 T2 I2 Ballet 1 http://img/2.png|3 T3 I3 Ballet 1 http://img/3.png|1 T1 I1 Opera 1 http://img/1.png|", rows);
	}

	@Test
	public void timePlanListsTheMonthsPlaysByDateAndThisMonthFromToday() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		// m is the ".MM.yyyy" part of next month's dates, e.g. ".04.2030".
		String m = new SimpleDateFormat(".MM.yyyy").format(c.getTime());
		c.add(Calendar.MONTH, 1);
		// Show 1 plays on the 20th and the 5th of next month, and once in the month after it,
		// which must not appear; show 2 plays on the 10th.
		timetable(1, show("1", "20" + m + " 19:00", "05" + m + " 18:00", at(c.getTime())) + show("2", "10" + m + " 19:30"));
		// The plays come out ordered by date (05, 10, 20) across both shows, each with its own
		// venue, buy link and image.
		assertEquals("1 T1 I1 05" + m + " 18:00 Hall 1 http://buy/1/05 1 http://img/1.png|2 T2 I2 10" + m
				+ " 19:30 Hall 2 http://buy/2/10 1 http://img/2.png|1 T1 I1 20" + m + " 19:00 Hall 1 http://buy/1/20 1 http://img/1.png|",
				plays(timePlan(1)));

		c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		// Today at 23:59 and the same time yesterday; for the current month only plays from today
		// onward are listed, so only the first of these remains.
		String today = at(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		timetable(0, show("3", at(c.getTime()), today));
		assertEquals("3 T3 I3 " + today + " Hall 3 http://buy/3/" + today.substring(0, 2) + " 1 http://img/3.png|", plays(timePlan(0)));
	}

	@Test
	public void showIsCachedOnceWithDetailsPerformancesBuyLinksAndImages() throws Exception {
		// Saving the same show twice must still produce one set of performances, not duplicates.
		saveShow(SHOW);
		saveShow(SHOW);
		new ShowLoader(app).fetchShow("7", this);
		Repertoire s = (Repertoire) await();
		String rows = s.getTitle() + " " + s.getSubtitle() + " " + s.getSummary() + " " + s.getGenre() + " " + s.getLength()
				+ " " + s.getVideoLinks() + "|";
		for (Object o : s.getDetails())
			rows += ((ShowDetail) o).getKey() + "=" + ((ShowDetail) o).getDescription() + "|";
		for (Object o : s.getPerformances()) {
			Performance p = (Performance) o;
			rows += at(p.getDate()) + " " + p.getVenue() + " " + p.getBuyLinkCount() + " " + p.getBuyLink(0).getName() + " " + p.getBuyLink(0).getUrl() + "|";
		}
		for (ImageItem i : s.getImages())
			rows += image(i) + "|";
		// The performances come out in date order, 05.03 before 20.03, although the feed lists
		// 20.03 first; the two image links are stored with types 4 and 5.
		assertEquals("T7 I7 S Drama 2 h http://v/1 http://v/2|Director=Mari|05.03.2030 18:00 Hall 7 1 Box http://buy/7/05|"
				+ "20.03.2030 19:00 Hall 7 1 Box http://buy/7/20|4 http://img/7a.png|5 http://img/7.png|", rows);
	}

	@Test
	public void promosAndTheirDownloadedImagesLoadFromCache() throws Exception {
		final Response featured = feed("<featured><shows><id>1</id><title>T1</title><imagelinks><imagelink>"
				+ "http://img/p1.png</imagelink><imagelink>http://img/p1b.png</imagelink></imagelinks></shows><shows><id>2</id>"
				+ "<title>T2</title><imagelinks><imagelink>http://img/p2.png</imagelink></imagelinks></shows></featured>");
		new PromoFetcher(app) {{ onResponseReceived(featured); }};
		// one offer per image link, each show's own
		String offers = "";
		for (Object o : ((ItemList) featured.getContent()).getItems())
			offers += ((FeaturedShow) o).getShowId() + " " + image(((FeaturedShow) o).getImage()) + "|";
		// Show 1 has two image links and so yields two entries, both with show id 1.
		assertEquals("1 2 http://img/p1.png|1 2 http://img/p1b.png|2 2 http://img/p2.png|", offers);
		new PromoLoader(app).fetchPromo(this, 0);
		ItemList promos = (ItemList) await();
		assertEquals(3, promos.size());
		// Index 2 is the third entry, show 2's only image.
		ImageItem second = ((FeaturedShow) promos.getItem(2)).getImage();
		assertEquals("2 2 http://img/p2.png", promos.getItem(2).getId() + " " + image(second));

		// as PromoFragment: the fetcher answers a downloaded image from the cache, the loader reads it
		File file = download(second);
		// For an image already on disk, fetchImage returns an item that the loader decodes from
		// the file; once the file is deleted, the same load fails.
		ImageItem cached = new ImageFetcher(app).fetchImage(second, this);
		new ImageLoader(app).fetchImage(cached, this);
		assertTrue(await() instanceof Bitmap);
		assertTrue(file.delete());
		new ImageLoader(app).fetchImage(cached, this);
		assertEquals(FAIL, await());
	}

	/** A plan or repertoire row whose show is no longer stored is left out; the others still load. */
	@Test
	public void cachedListsLeaveOutShowsNoLongerStored() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		String m = new SimpleDateFormat(".MM.yyyy").format(c.getTime());
		timetable(1, show("1", "20" + m + " 19:00") + show("2", "10" + m + " 19:30"));
		new RepertoireFetcher(app) {{ onResponseReceived(feed("<repertoire><genres><genre name=\"G\">" + summary("3")
				+ summary("4") + "</genre></genres></repertoire>")); }};
		// Deleting shows 1 and 3 directly leaves plan and repertoire rows pointing at missing
		// shows; only show 2's play and show 4's summary must remain.
		ShowDatabase db = new ShowDatabase(app);
		db.deleteShow("1");
		db.deleteShow("3");
		assertEquals("2 T2 I2 10" + m + " 19:30 Hall 2 http://buy/2/10 1 http://img/2.png|", plays(timePlan(1)));
		new RepertoireLoader(app).fetchRepertoire(this, 0);
		ItemList repertoire = (ItemList) await();
		assertEquals(1, repertoire.size());
		assertEquals("T4", ((ShowSummary) repertoire.getItem(0)).getTitle());
	}

	/** A show that fails to save inside a time plan save leaves that month as it was. */
	@Test
	public void timePlanWithAShowThatFailsToSaveIsNotCommitted() throws Exception {
		int[] m = month(1);
		Calendar c = Calendar.getInstance();
		// m holds a 1-based month and Calendar.set takes a 0-based one, hence m[0] - 1.
		c.set(m[1], m[0] - 1, 10, 19, 0, 0);
		ItemList plan = new ItemList();
		plan.addItem(new TimePlanItem("1", "T1", "I1", null, new Performance(c.getTime(), "Hall 1")));
		// The second play has a null venue; the test expects saving that show to fail, which must
		// undo show 1's save and the plan as well.
		plan.addItem(new TimePlanItem("2", "T2", "I2", null, new Performance(c.getTime(), null)));
		new ShowDatabase(app).saveTimePlan(m[0], m[1], plan);
		assertNull(timePlan(1));
		assertNull(new ShowDatabase(app).loadShow("1"));
	}

	@Test
	public void storageCleanerRemovesOldPlansUnusedShowsAndUnknownImagesOnly() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		Date old = c.getTime();
		// Plans are stored for two months ago and for last month; show 1 appears only in the older
		// one.
		timetable(-2, show("1", at(old)));
		c.add(Calendar.MONTH, 1);
		timetable(-1, show("2", at(c.getTime())));
		new RepertoireFetcher(app) {{ onResponseReceived(feed("<repertoire><genres><genre name=\"G\">" + summary("3")
				+ "</genre></genres></repertoire>")); }};
		// Show 7 belongs to no plan or repertoire, so the cleaner must drop it.
		saveShow(SHOW);
		ShowDatabase db = new ShowDatabase(app);
		// The type-1 image of show 1 and of show 3 are downloaded; show 1's must be removed along
		// with its show, and show 3's kept.
		File oldImage = download(db.loadImage("1", 1));
		File kept = download(db.loadImage("3", 1));
		// A file in the images directory that no stored image refers to; the cleaner must delete
		// it.
		File unknown = new File(AppUtils.getImagesDir(app), "image_t1_1");
		assertTrue(unknown.createNewFile());
		// A schedule entry for show 1, which is about to be removed from the cache.
		db.saveShowToSchedule(app, "1", "Hall 1", null, old, null, "T1", at(old));

		StorageCleaner.getInstance(app).startCleaning(this);
		assertEquals("cleaned", await());
		// The plan from two months ago is removed and last month's plan is kept.
		assertNull(timePlan(-2));
		assertNotNull(timePlan(-1));
		assertNull(db.loadShow("1"));
		assertNull(db.loadShow("7"));
		assertNotNull(db.loadShow("2"));
		assertNotNull(db.loadShow("3"));
		assertFalse(oldImage.exists());
		assertFalse(unknown.exists());
		assertTrue(kept.exists());
		// my schedule still lists the date of a show no longer cached
		assertEquals("T1", ((ScheduleEntry) db.loadMySchedule(app).get(0)).getTitle());
	}

	@Test
	public void scheduleEntryIsSavedListedWithItsBuyLinkAndDeleted() throws Exception {
		saveShow(SHOW);
		ShowDatabase db = new ShowDatabase(app);
		Repertoire show = db.loadShow("7");
		// Index 1 is the second performance in date order, the 20.03.2030 19:00 play.
		Performance p = show.getPerformance(1);
		long id = db.saveShowToSchedule(app, show.getId(), p.getVenue(), show.getGenre(), p.getDate(), show.getLength(),
				show.getTitle(), AppUtils.formatDateTime(app, p.getDate()));
		assertEquals(1, db.loadMySchedule(app).size());
		ScheduleEntry e = (ScheduleEntry) db.loadMySchedule(app).get(0);
		// The entry's ticket URL is the buy link of the chosen performance, and the date is the
		// string passed in when saving.
		assertEquals(id + " 7 T7 Hall 7 Drama 2 h 20.03.2030 19:00 http://buy/7/20", e.getId() + " " + e.getShowId() + " "
				+ e.getTitle() + " " + e.getLocation() + " " + e.getGenre() + " " + e.getLength() + " " + e.getDate() + " " + e.getTicketUrl());
		// loadShow with the schedule row id finds the show through that entry, and finds nothing
		// once the entry is deleted.
		assertEquals("T7", db.loadShow(app, id).getTitle());
		db.deleteScheduledShow(String.valueOf(id));
		assertTrue(db.loadMySchedule(app).isEmpty());
		assertNull(db.loadShow(app, id));
	}

	@Test
	public void version4DatabaseKeepsItsScheduleAndGainsTheLength() throws Exception {
		File file = app.getDatabasePath("lannorix.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Runs the upgrade scripts from 0 to 4 directly on a raw database, inserts a row without a
		// length, and labels the file as version 4, so opening it through ShowDatabase runs the
		// remaining upgrades.
		new DatabaseHelper(app).onUpgrade(old, 0, 4);
		old.execSQL("INSERT INTO my_schedule (show_id, show_title) VALUES ('8', 'T8')");
		old.setVersion(4);
		old.close();
		ShowDatabase db = new ShowDatabase(app);
		db.saveShowToSchedule(app, "9", "Hall", "Drama", new Date(), "2 h", "T9", "x");
		ArrayList list = db.loadMySchedule(app);
		// The old row survives with a null length, and the row saved after the upgrade keeps its
		// "2 h".
		assertEquals("T8 null|T9 2 h", ((ScheduleEntry) list.get(0)).getTitle() + " " + ((ScheduleEntry) list.get(0)).getLength()
				+ "|" + ((ScheduleEntry) list.get(1)).getTitle() + " " + ((ScheduleEntry) list.get(1)).getLength());
	}

	/** A script that fails leaves the old version, so the upgrade runs again on the next open. */
	@Test
	public void failedUpgradeKeepsTheOldVersion() throws Exception {
		File file = app.getDatabasePath("lannorix.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Only the scripts up to 3 run, yet the file is labelled as version 4, so the step from 4
		// to 5 meets a schema it does not expect.
		new DatabaseHelper(app).onUpgrade(old, 0, 3);
		old.setVersion(4);
		old.close();
		// the upgrade to 5 finds no my_schedule table
		assertThrows(RuntimeException.class, () -> new ShowDatabase(app).loadMySchedule(app));
		old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version is still 4 because the failed upgrade was not committed.
		assertEquals(4, old.getVersion());
		old.close();
	}

	private static String summary(String id) {
		return "<show><id>" + id + "</id><title>T" + id + "</title><intro>I" + id + "</intro><category>c</category>"
				+ "<imagelinks><imagelink>http://img/" + id + ".png</imagelink></imagelinks></show>";
	}

	/** A show with plays given as "dd.MM.yyyy HH:mm", as the timetable and show feeds have it. */
	private static String show(String id, String... plays) {
		String xml = "<show><id>" + id + "</id><title>T" + id + "</title><intro>I" + id + "</intro><plays>";
		for (String p : plays)
			xml += "<play><date>" + p.substring(0, 10) + "</date><time>" + p.substring(11) + "</time><location>Hall " + id
					+ "</location><buylinks><buylink name=\"Box\">http://buy/" + id + "/" + p.substring(0, 2) + "</buylink></buylinks></play>";
		return xml + "</plays><imagelinks><imagelink>http://img/" + id + ".png</imagelink></imagelinks></show>";
	}

	private static String at(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
	}

	private static String image(ImageItem i) {
		// The image's type and its server URI, in the same form the expected strings use.
		return i.getType() + " " + i.getServerUri();
	}

	private static Response feed(String xml) throws IOException {
		// A response with status 200 whose body is the given XML, encoded as UTF-8.
		return new Response(new ByteArrayInputStream(xml.getBytes("UTF-8")), 200);
	}

	private static int[] month(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, offset);
		// Returns the month 1-based, together with the year; e.g. offset 1 in December gives {1,
		// next year}.
		return new int[] { c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) };
	}

	private void timetable(int offset, final String shows) throws IOException {
		int[] m = month(offset);
		// The month and year inside the XML are dummy 1s; the loads by month() only match because
		// the plan is stored under the constructor's month and year.
		new TimePlanFetcher(app, m[0], m[1]) {{ onResponseReceived(feed("<timetable><month>1</month><year>1</year>" + shows + "</timetable>")); }};
	}

	private ItemList timePlan(int offset) throws InterruptedException {
		int[] m = month(offset);
		new TimePlanLoader(app).fetchTimePlan(m[0], m[1], this, 0);
		Object result = await();
		// Failure is turned into null so that tests can assert that no plan is stored.
		return result == FAIL ? null : (ItemList) result;
	}

	private static String plays(ItemList list) {
		String rows = "";
		for (Object o : list.getItems()) {
			TimePlanItem t = (TimePlanItem) o;
			Performance p = t.getPerformance();
			rows += t.getShowId() + " " + t.getTitle() + " " + t.getSubtitle() + " " + at(p.getDate()) + " " + p.getVenue() + " "
					+ p.getBuyLink(0).getUrl() + " " + image(t.getImage()) + "|";
		}
		return rows;
	}

	/** As ShowFetcher and ShowStoreRunnable join the parse and the save. */
	private void saveShow(String xml) throws IOException {
		new ShowDatabase(app).saveShow((Repertoire) new ShowParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))), true);
	}

	/** The image as ImageFetcher downloads and stores it. */
	private File download(final ImageItem image) throws Exception {
		Thread.sleep(2);
		new ImageFetcher(app) {{
			// The response body is a test PNG and its content is the image item, so
			// onResponseReceived stores the bytes for that item and sets its local path.
			Response r = new Response(FeedServer.class.getResourceAsStream("images/101-list.png"), 200);
			r.setContent(image);
			onResponseReceived(r);
		}};
		return new File(image.getLocalPath());
	}

	private Object await() throws InterruptedException {
		// This polls up to 100 times, sleeping 50 ms in real time and then idling the main looper
		// so that callbacks posted from worker threads run; it returns null if nothing arrives.
		for (int i = 0; i < 100 && got == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Object result = got;
		// Clearing got keeps a stale result from satisfying the next await.
		got = null;
		return result;
	}

	/**
	 * Each success callback stores its payload; the net flag is ignored, since these tests check
	 * content only.
	 */
	public void onRepertoireFetched(ItemList list, boolean net) { got = list; }
	public void onRepertoireFetchFailed(boolean net) { got = FAIL; }
	public void onTimePlanFetched(ItemList list, boolean net) { got = list; }
	public void onTimePlanFetchFailed(boolean net) { got = FAIL; }
	public void onShowFetched(Repertoire show, boolean net) { got = show; }
	public void onShowFetchFailed(boolean net) { got = FAIL; }
	public void onPromoFetched(ItemList list, boolean net) { got = list; }
	public void onPromoFetchFailed(boolean net) { got = FAIL; }
	public void onImageFetched(ImageItem item, Bitmap bitmap) { got = bitmap; }
	public void onImageFetchFailed(ImageItem item) { got = FAIL; }
	public void onStorageCleaned() { got = "cleaned"; }
}
