package ee.lannorix.android;

import android.app.Application;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ee.mobi.scrolls.a_2;
import ee.mobi.scrolls.b;

public class LannorixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        a_2.b(b.class);
        a_2.a(2);
        final a_2 logger = a_2.a(this.getClass()
                .getSimpleName());
        // ImageLoader.loadImage refuses to run before init, so it is set up once here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The Handler is created on the main thread here, so the delayed start runs on the main
        // looper 4200 ms (4.2 s) after onCreate rather than during startup.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedStart(this), 4200);
        logger.d("LannorixApplication started");
    }

}
