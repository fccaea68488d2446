/*
 * Reports that the show was not found, passing false; ShowTask posts it only when a listener is
 * set.
 */
package ee.lannorix.android.cache;

class ShowFailure implements Runnable {

	final ShowTask task;

	ShowFailure(ShowTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.listener.onShowFetchFailed(false);
	}
}
