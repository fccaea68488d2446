/*
 * Worker run on its own thread: lowers its priority, loads the repertoire from the local database,
 * sorts it and posts RepertoireSuccess or RepertoireFailure after delay milliseconds.
 */
package ee.lannorix.android.cache;

import android.os.Handler;

import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.network.RepertoireListener;

class RepertoireTask implements Runnable {

	final RepertoireLoader loader;

	final Handler handler;

	final RepertoireListener listener;

	final long delay;

	RepertoireTask(RepertoireLoader loader, Handler handler, RepertoireListener listener, long delay) {
		this.loader = loader;
		this.handler = handler;
		this.listener = listener;
		this.delay = delay;
	}

	@Override
	public void run() {
		loader.setBackgroundPriority();

		final ShowDatabase db = new ShowDatabase(loader.context);
		final ItemList repertoire = db.loadRepertoire();

		if (repertoire != null) {
			// Sorting happens here on the worker thread, so the listener receives an already
			// ordered list.
			repertoire.sortItems();
			handler.postDelayed(new RepertoireSuccess(this, repertoire), delay);
		} else {
			handler.postDelayed(new RepertoireFailure(this), delay);
		}
	}
}
