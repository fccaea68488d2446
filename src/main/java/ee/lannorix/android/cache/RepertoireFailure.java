/*
 * Reports through the handler that no cached repertoire was loaded, passing false, and only when a
 * listener is set.
 */
package ee.lannorix.android.cache;

class RepertoireFailure implements Runnable {

	final RepertoireTask task;

	RepertoireFailure(RepertoireTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.listener != null) {
			task.listener.onRepertoireFetchFailed(false);
		}
	}
}
