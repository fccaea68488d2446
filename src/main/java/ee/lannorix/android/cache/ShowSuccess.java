/*
 * Hands the loaded show, with its performances already sorted, to the task's listener with false
 * as the flag.
 */
package ee.lannorix.android.cache;

import ee.lannorix.android.model.Repertoire;

class ShowSuccess implements Runnable {

	final ShowTask task;

	final Repertoire show;

	ShowSuccess(ShowTask task, Repertoire show) {
		this.task = task;
		this.show = show;
	}

	@Override
	public void run() {
		task.listener.onShowFetched(show, false);
	}
}
