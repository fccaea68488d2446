/*
 * Each call starts a new thread that reads cached promos from the database.
 */
package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ee.lannorix.android.network.PromoListener;

/**
 * Loads the latest promos from cache.
 */
public class PromoLoader extends BaseWorker {

	public PromoLoader(Context context) {
		super(context);
	}

	public void fetchPromo(PromoListener listener, long delay) {
		// The handler is bound to the main looper, so the result arrives on the main thread
		// whichever thread called.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new PromoTask(this, handler, listener, delay)).start();
	}
}
