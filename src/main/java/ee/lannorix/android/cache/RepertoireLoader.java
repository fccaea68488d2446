/*
 * Each call starts a new thread that reads the repertoire from the database.
 */
package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ee.lannorix.android.network.RepertoireListener;

/**
 * Loads the repertoire from cache.
 */
public class RepertoireLoader extends BaseWorker {

	public RepertoireLoader(Context context) {
		super(context);
	}

	public void fetchRepertoire(RepertoireListener listener, long delay) {
		// Bound to the main looper, so the listener is called on the main thread after the task's
		// delay.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new RepertoireTask(this, handler, listener, delay)).start();
	}
}
