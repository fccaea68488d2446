/*
 * Worker run on its own thread: lowers its priority, loads one show by id and posts ShowSuccess or
 * ShowFailure at once.
 */
package ee.lannorix.android.cache;

import android.os.Handler;

import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.network.ShowListener;

import java.util.Collections;

class ShowTask implements Runnable {

	final ShowLoader loader;

	final String showId;

	final ShowListener listener;

	final Handler handler;

	ShowTask(ShowLoader loader, String showId, ShowListener listener, Handler handler) {
		this.loader = loader;
		this.showId = showId;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		loader.setBackgroundPriority();

		final ShowDatabase db = new ShowDatabase(loader.context);
		final Repertoire show = db.loadShow(showId);

		// The database lookup runs even without a listener, but nothing is posted then; the posted
		// runnables rely on this check.
		if (listener != null) {
			if (show != null) {
				// Sorts the show's performance list in place before it leaves the worker thread.
				Collections.sort(show.getPerformances());
				handler.post(new ShowSuccess(this, show));
			} else {
				handler.post(new ShowFailure(this));
			}
		}
	}
}
