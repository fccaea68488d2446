/*
 * Checks the repertoire list built from FeedServer data: genre header rows followed by their
 * shows' ids, the first show's title, and its image once loaded. It also checks that clicking a
 * show row starts ShowActivity with that show's id.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.lannorix.android.R;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.model.TextItem;
import ee.lannorix.stub.FeedServer;

/** The repertoire under genre headers, from the feed and from the cache. */
@RunWith(RobolectricTestRunner.class)
public class RepertoireActivityTest {

	/**
	 * Polls up to 100 times 100 ms for the adapter to fill, idling the looper each time so posted
	 * results are applied. It then lists each item as its header text or its show id.
	 */
	private static List<String> rows(ListView list) throws Exception {
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Every adapter item is either a TextItem header or a ShowSummary; any other type
			// would fail the cast.
			rows.add(row instanceof TextItem ? ((TextItem) row).getText() : ((ShowSummary) row).getShowId());
		}
		return rows;
	}

	@Test
	public void feedShowsUnderGenreHeadersAndClickOpensShow() throws Exception {
		FeedServer server = FeedServer.start(80);
		try {
			RepertoireActivity activity = Robolectric.buildActivity(RepertoireActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.list);
			// Two genres with three shows each give eight rows, with headers at positions 0 and 4.
			assertEquals("[Draama, 101, 102, 103, Komöödia, 104, 105, 106]", rows(list).toString());
			// Idling lets the list lay out its child views before getChildAt is used.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Draama", ((TextView) list.getChildAt(0).findViewById(R.id.text_separator_listitem)).getText().toString());
			assertEquals("Kevadtuul", ((TextView) list.getChildAt(1).findViewById(R.id.repertoire_title)).getText().toString());
			ShowSummary first = (ShowSummary) list.getAdapter().getItem(1);
			// The image arrives after the text, so the test waits for the bitmap on the item
			// itself.
			for (int i = 0; i < 100 && first.getBitmap() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.repertoire_image);
			// assertSame requires the row to show the very bitmap object the item holds.
			assertSame(first.getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());
			// Position 5 is the second show under the second header, id 104.
			list.performItemClick(list.getChildAt(5), 5, 0);
			Intent show = shadowOf(activity).getNextStartedActivity();
			assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
			assertEquals("104", show.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));
		} finally {
			server.stop();
		}
	}
}
