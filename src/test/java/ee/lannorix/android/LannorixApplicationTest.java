/*
 * Places a file with an unknown name in the images directory, then advances the main looper in two
 * steps. This shows the cleaner has not run at 4.1 s and has removed the file once 4.2 s are
 * reached.
 */
package ee.lannorix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.lannorix.android.cache.DatabaseLender;
import ee.lannorix.android.cache.StorageCleaner;
import ee.lannorix.android.util.AppUtils;

/** 4.2 s after the application starts, the storage cleaner removes unknown image files. */
@RunWith(RobolectricTestRunner.class)
public class LannorixApplicationTest {

	@Test
	public void delayedStartCleansUnknownImages() throws Exception {
		// Process singletons: let them take this test's application.
		for (Class c : new Class[] { DatabaseLender.class, StorageCleaner.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// getImagesDir does not create the directory, so the test creates it before adding the
		// file.
		File dir = AppUtils.getImagesDir(RuntimeEnvironment.getApplication());
		dir.mkdirs();
		File unknown = new File(dir, "image_t2_1");
		assertTrue(unknown.createNewFile());
		shadowOf(Looper.getMainLooper()).idleFor(4100, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		// At 4.1 s the file must still exist, even after 300 ms of real time for any worker
		// thread.
		assertTrue(unknown.exists());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// Polls up to 60 times 50 ms, 3 s in all, because the removal may finish after the looper
		// step returns.
		for (int i = 0; i < 60 && unknown.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(unknown.exists());
	}
}
