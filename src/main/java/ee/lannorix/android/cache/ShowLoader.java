/*
 * Each call starts a new thread that loads one show by id from the database.
 */
package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ee.lannorix.android.network.ShowListener;

/**
 * Loads a single Show from local database.
 */
public class ShowLoader extends BaseWorker {

	public ShowLoader(Context context) {
		super(context);
	}

	public void fetchShow(final String showId, final ShowListener listener) {
		// Bound to the main looper, so the result reaches the listener on the main thread without
		// any delay.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new ShowTask(this, showId, listener, handler)).start();
	}
}
