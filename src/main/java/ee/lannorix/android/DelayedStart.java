package ee.lannorix.android;

import ee.lannorix.android.cache.StorageCleaner;
import ee.lannorix.android.cache.StorageCleanListener;

/**
 * Starts storage cleaning once the delay set in LannorixApplication has passed.
 */
class DelayedStart implements Runnable {
    final LannorixApplication app;

    DelayedStart(LannorixApplication application) {
        app = application;
    }

    @Override
    public void run() {
        // A null listener means nobody is notified when cleaning finishes.
        StorageCleaner.getInstance(app)
                .startCleaning((StorageCleanListener) null);
    }
}
