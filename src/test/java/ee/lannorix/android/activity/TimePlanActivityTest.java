/*
 * Checks the play plan screen against expectations computed from the same feed-data.xml that the
 * stub server serves. plays() picks the plays falling in a given month and orders them by date and
 * time. assertRows() turns them into the expected row sequence and polls the list until it
 * matches. The tests use this to check a month's rows, a row click, the buy link, the row image
 * and forward/back month navigation. A fresh server and activity are set up before each test and
 * the server is stopped after it.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ee.lannorix.android.R;
import ee.lannorix.android.model.DateItem;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.stub.FeedServer;

/** The play plan of a month under day headers, month steps, row click and buy. */
@RunWith(RobolectricTestRunner.class)
public class TimePlanActivityTest {
	private FeedServer server;
	private TimePlanActivity activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		// The server must be up before the activity is built, because the activity begins loading
		// the plan as soon as it is created.
		server = FeedServer.start(80);
		activity = Robolectric.buildActivity(TimePlanActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The plays of feed-data.xml in the month `months` from now, keyed yyyyMMddHHmm. */
	private static TreeMap<String, Element> plays(int months) throws Exception {
		// The expected data comes straight from the feed resource, so the tests follow whatever
		// that file contains.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(FeedServer.class.getResourceAsStream("feed-data.xml")).getElementsByTagName("play");
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, months);
		TreeMap<String, Element> plays = new TreeMap<String, Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element play = (Element) nodes.item(i);
			Calendar day = Calendar.getInstance();
			// A play's "days" attribute is an offset from today, so its date moves with the day
			// the test runs.
			day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(play.getAttribute("days")));
			// Only plays whose year and month match the target month are kept.
			if (new SimpleDateFormat("yyyyMM").format(day.getTime()).equals(new SimpleDateFormat("yyyyMM").format(month.getTime()))) {
				// The key is the date plus the time without its colon, e.g. day 20300305 at 18:00
				// gives "203003051800"; the fixed width makes the TreeMap's string order
				// chronological, and two plays at the same minute would share one key.
				plays.put(new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + play.getAttribute("time").replace(":", ""), play);
			}
		}
		return plays;
	}

	/** Waits until the list shows the plays, a day header ("#dd") before each new day. */
	private void assertRows(TreeMap<String, Element> plays) throws Exception {
		List<String> expected = new ArrayList<String>();
		String day = "";
		for (String when : plays.keySet()) {
			// Characters 6 to 8 of the key are the day of the month, so a header is expected each
			// time the day changes.
			if (!when.substring(6, 8).equals(day)) {
				day = when.substring(6, 8);
				expected.add("#" + day);
			}
			// The row is expected to carry the id attribute of the play's parent element.
			expected.add(((Element) plays.get(when).getParentNode()).getAttribute("id"));
		}
		List<String> rows = null;
		// This polls until the list matches: each of up to 100 rounds sleeps 50 ms in real time
		// and advances the looper 200 ms. On timeout, the assertEquals below reports the last rows
		// seen.
		for (int i = 0; i < 100 && !expected.equals(rows); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			rows = new ArrayList<String>();
			for (int j = 0; j < list.getAdapter().getCount(); j++) {
				Object row = list.getAdapter().getItem(j);
				// Header rows become "#dd" and play rows become their show id, the same shape as
				// the expected list.
				rows.add(row instanceof DateItem ? "#" + AppUtils.formatDate(((DateItem) row).getDate(), "dd") : ((TimePlanItem) row).getShowId());
			}
		}
		assertEquals(expected, rows);
	}

	@Test
	public void monthUnderDayHeadersWithImagesRowOpensShowBuyOpensLink() throws Exception {
		TreeMap<String, Element> plays = plays(0);
		assertRows(plays);
		String first = plays.firstKey();
		Element show = (Element) plays.get(first).getParentNode();
		// out of touch mode the list selects the first enabled row, so the header may be scrolled off
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(show.getAttribute("id"), intent.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));
		row.findViewById(R.id.image_playplan_listitem_buy).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link opened is the show's first buy element, followed by "?play=" and the play's
		// yyyyMMddHHmm key, e.g. "?play=203003051800".
		assertEquals(show.getElementsByTagName("buy").item(0).getTextContent() + "?play=" + first, intent.getDataString());
		TimePlanItem item = (TimePlanItem) list.getAdapter().getItem(1);
		// The row image downloads asynchronously, so this waits until the item holds a bitmap.
		for (int i = 0; i < 100 && item.getBitmap() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageView image = (ImageView) row.findViewById(R.id.image_playplan_listitem_promo);
		// assertSame requires the very bitmap held by the item, not an equal copy.
		assertSame(item.getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void forwardAndBackLoadTheOtherMonth() throws Exception {
		View back = activity.findViewById(R.id.button_backward);
		// On the current month the back button is hidden.
		assertEquals(View.INVISIBLE, back.getVisibility());
		activity.findViewById(R.id.button_forward).performClick();
		// the month is loaded only if no other click came within 900 ms (real time)
		Thread.sleep(1000);
		// After a forward click the list must show next month's plays from the feed.
		assertRows(plays(1));
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// The title is the 0-based Calendar month used as an index into month_names, followed by
		// the year.
		assertEquals(activity.getResources().getStringArray(R.array.month_names)[next.get(Calendar.MONTH)] + " " + next.get(Calendar.YEAR),
				((TextView) activity.findViewById(R.id.timeplan_day_text)).getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		Thread.sleep(1000);
		assertRows(plays(0));
		// Going back to the current month hides the back button again.
		assertEquals(View.INVISIBLE, back.getVisibility());
	}
}
