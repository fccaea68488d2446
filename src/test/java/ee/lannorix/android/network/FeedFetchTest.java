package ee.lannorix.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.lannorix.android.cache.DatabaseLender;
import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.stub.FeedServer;

/** Each fetcher against the feed stand-in, result to its listener and the database. */
@RunWith(RobolectricTestRunner.class)
public class FeedFetchTest implements RepertoireListener, ShowListener, ImageListener, PromoListener {

	private Application app;
	private FeedServer server;
	private Object result;
	private final ImageItem promoImage = new ImageItem("101", 2, URI.create("http://www.theatre.example/images/101-promo.png"));

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The database lender is a process singleton: give it this test's application.
		Field lender = DatabaseLender.class.getDeclaredField("instance");
		lender.setAccessible(true);
		lender.set(null, null);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private Object fetched(long maxMs) throws Exception {
		for (long end = System.currentTimeMillis() + maxMs; result == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}

	private ShowDatabase serve() throws Exception {
		server = FeedServer.start(80);
		return new ShowDatabase(app);
	}

	@Test
	public void show() throws Exception {
		ShowDatabase db = serve();
		new ShowFetcher(app).fetchShow("101", this);
		assertEquals("Kevadtuul", ((Repertoire) fetched(5000)).getTitle());
		// The show is saved on its own thread.
		Repertoire stored = null;
		for (int i = 0; i < 50 && stored == null; i++, Thread.sleep(50)) {
			stored = db.loadShow("101");
		}
		assertEquals(((Repertoire) result).getPerformanceCount(), stored.getPerformanceCount());
		// An unknown id (404) is a failure, not an empty show.
		result = null;
		new ShowFetcher(app).fetchShow("999", this);
		assertEquals("failed", fetched(5000));
	}

	@Test
	public void imageIsStoredThenServedFromCache() throws Exception {
		ShowDatabase db = serve();
		assertNull(new ImageFetcher(app).fetchImage(promoImage, this));
		assertTrue(fetched(5000) instanceof Bitmap);
		File file = new File(db.loadImage("101", 2).getLocalPath());
		assertTrue(file.isFile());
		server.stop();
		server = null;
		assertEquals(file.getPath(), new ImageFetcher(app).fetchImage(promoImage, this).getLocalPath());
	}

	/** A document cut short is a failed fetch, and the cache keeps the last whole one. */
	@Test
	public void truncatedFeedFailsAndKeepsTheCache() throws Exception {
		ShowDatabase db = serve();
		new RepertoireFetcher(app).fetchRepertoire(this);
		int shows = ((ItemList) fetched(5000)).size();
		result = null;
		new RepertoireFetcher(app) {
			@Override
			protected void onResponseReceived(Response response) throws IOException {
				response.stream = halve(response.stream);
				super.onResponseReceived(response);
			}
		}.fetchRepertoire(this);
		assertEquals("failed", fetched(5000));
		assertEquals(shows, db.loadRepertoire().size());
		result = null;
		new PromoFetcher(app) {
			@Override
			protected void onResponseReceived(Response response) throws IOException {
				response.stream = halve(response.stream);
				super.onResponseReceived(response);
			}
		}.fetchPromo(this);
		assertEquals("failed", fetched(5000));
	}

	private static InputStream halve(InputStream in) throws IOException {
		byte[] all = in.readAllBytes();
		in.close();
		return new ByteArrayInputStream(all, 0, all.length / 2);
	}

	/** With nothing listening, the fetch tries four times, 3 s apart, then reports failure. */
	@Test
	public void refusedFetchFailsAfterRetries() throws Exception {
		long start = System.currentTimeMillis();
		new RepertoireFetcher(app).fetchRepertoire(this);
		assertEquals("failed", fetched(15000));
		assertTrue(System.currentTimeMillis() - start >= 9000);
	}

	public void onRepertoireFetched(ItemList repertoire, boolean fromNetwork) { result = repertoire; }
	public void onRepertoireFetchFailed(boolean fromNetwork) { result = "failed"; }
	public void onShowFetched(Repertoire content, boolean fromNetwork) { result = content; }
	public void onShowFetchFailed(boolean fromNetwork) { result = "failed"; }
	public void onImageFetched(ImageItem imageItem, Bitmap imageBitmap) { result = imageBitmap; }
	public void onImageFetchFailed(ImageItem imageItem) { result = "failed"; }
	public void onPromoFetched(ItemList promos, boolean fromNetwork) { result = promos; }
	public void onPromoFetchFailed(boolean fromNetwork) { result = "failed"; }
}
