/*
 * Reports through the handler that no cached promos were loaded, passing false, and only when a
 * listener is set.
 */
package ee.lannorix.android.cache;

class PromoFailure implements Runnable {

	final PromoTask task;

	PromoFailure(PromoTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.listener != null) {
			task.listener.onPromoFetchFailed(false);
		}
	}
}
