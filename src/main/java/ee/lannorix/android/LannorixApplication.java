/*
 * Sets up app-wide services when the process starts: routes NamedLogger output through LogWriter
 * at verbose level, initializes the ImageLoader singleton with its default configuration, and
 * schedules storage cleaning.
 */
package ee.lannorix.android;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ee.mobi.scrolls.LogWriter;
import ee.mobi.scrolls.NamedLogger;

public class LannorixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        NamedLogger.setWriter(LogWriter.class);
        NamedLogger.setLevel(Log.VERBOSE);
        final NamedLogger logger = NamedLogger.get(this.getClass()
                .getSimpleName());
        // ImageLoader.loadImage refuses to run before init, so it is set up once here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // A Handler built here binds to the main thread's looper, since onCreate runs there, so
        // DelayedStart runs on the main thread 4200 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedStart(this), 4200);
        logger.d("LannorixApplication started");
    }

}
