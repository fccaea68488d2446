package ee.lannorix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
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
 * The start command (mvn test -Pstart): the launcher, then the start page against the feed
 * stand-in, saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		FeedServer server = FeedServer.start(80);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// The feed and its images load on worker threads that answer on the main looper.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			OutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start-screen.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} finally {
			server.stop();
		}
	}
}
