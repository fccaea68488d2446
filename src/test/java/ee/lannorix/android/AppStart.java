/*
 * Drives the app from launch through its main screens and saves each screen as a PNG, as a single
 * Robolectric test against a FeedServer on port 80. The splash screen is built and the clock is
 * moved on three seconds so it starts MainActivity. Every later screen is the activity the
 * previous one asked to start; open builds it and save captures it. The repertoire screen is kept
 * so that its list can open the show page at the end.
 */
package ee.lannorix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ee.lannorix.android.activity.MainActivity;
import ee.lannorix.android.activity.SplashActivity;
import ee.lannorix.stub.FeedServer;

/**
 * The start command (mvn test -Pstart): the launcher, the start page against the feed stand-in,
 * then the screens its menu opens and a show page, each saved as a PNG beside start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * The path comes from the screenshot system property; the other PNG files go into the same
	 * directory with a "start-" prefix.
	 */
	private final File screen = new File(System.getProperty("screenshot", "target/start-screen.png"));

	@Test
	public void start() throws Exception {
		// Native graphics looks up its Java classes on first use: do it here, not on a worker thread.
		File warmUp = File.createTempFile("warm-up", ".png");
		// The temporary copy only gives decodeFile a real path and is deleted right after.
		Files.copy(FeedServer.class.getResourceAsStream("images/101-list.png"), warmUp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		BitmapFactory.decodeFile(warmUp.getPath());
		warmUp.delete();
		FeedServer server = FeedServer.start(80);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Three seconds of looper time let the splash screen's scheduled start of the next
			// activity run.
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			MainActivity main = (MainActivity) open(next);
			save(main, screen);

			int[] buttons = { R.id.layout_button_repertoire, R.id.layout_button_playplan, R.id.layout_button_tickets,
					R.id.layout_button_myschedule };
			String[] names = { "repertoire", "playplan", "tickets", "myschedule" };
			Activity repertoire = null;
			for (int i = 0; i < buttons.length; i++) {
				// Each click starts a new activity from main. getNextStartedActivity removes it
				// from the queue, so the next round sees only its own start.
				main.findViewById(buttons[i]).performClick();
				Activity activity = open(shadowOf(main).getNextStartedActivity());
				save(activity, new File(screen.getParentFile(), "start-" + names[i] + ".png"));
				if (i == 0)
					repertoire = activity;
			}
			// The first show of the repertoire opens its page.
			ListView list = (ListView) repertoire.findViewById(R.id.list);
			// Position 1 is used rather than 0 because row 0 is a genre header, as
			// RepertoireActivityTest shows.
			list.performItemClick(list.getChildAt(1), 1, 0);
			save(open(shadowOf(repertoire).getNextStartedActivity()), new File(screen.getParentFile(), "start-show.png"));
		} finally {
			server.stop();
		}
	}

	/** Starts the activity and lets the feed and its images load on their worker threads. */
	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by the name in the intent, so any activity the app starts can be
		// built.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// Thirty rounds of a 100 ms real sleep plus 100 ms of looper time, about 3 s in all:
		// worker threads need wall-clock time, and the results they post run only when the main
		// looper is idled.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		return activity;
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so setup must already have measured the
		// view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
