/*
 * Worker run on its own thread: lowers its priority, loads promos from the local database and
 * posts PromoSuccess or PromoFailure after delay milliseconds.
 */
package ee.lannorix.android.cache;

import android.os.Handler;

import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.network.PromoListener;

class PromoTask implements Runnable {

	final PromoLoader loader;

	final Handler handler;

	final PromoListener listener;

	final long delay;

	PromoTask(PromoLoader loader, Handler handler, PromoListener listener, long delay) {
		this.loader = loader;
		this.handler = handler;
		this.listener = listener;
		this.delay = delay;
	}

	@Override
	public void run() {
		loader.setBackgroundPriority();

		final ShowDatabase db = new ShowDatabase(loader.context);
		final ItemList promo = db.loadPromos();

		// A null list counts as a failure; the listener null check runs later in the posted
		// runnable, so the load happens even with no listener.
		if (promo != null) {
			handler.postDelayed(new PromoSuccess(this, promo), delay);
		} else {
			handler.postDelayed(new PromoFailure(this), delay);
		}
	}
}
