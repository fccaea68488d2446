package ee.lannorix.android.cache;

import ee.lannorix.android.model.Repertoire;

class ShowSuccess implements Runnable {

	final ShowTask task;

	final Repertoire shows;

	ShowSuccess(ShowTask task, Repertoire shows) {
		this.task = task;
		this.shows = shows;
	}

	@Override
	public void run() {
		// Runs on the main thread. ShowTask posts this only when a listener is set.
		task.listener.onShowFetched(shows, false);
	}
}
