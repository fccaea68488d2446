/*
 * Hands the loaded promo list to the task's listener with false as the flag, and only when a
 * listener is set.
 */
package ee.lannorix.android.cache;

import ee.lannorix.android.model.ItemList;

class PromoSuccess implements Runnable {

	final PromoTask task;

	final ItemList promo;

	PromoSuccess(PromoTask task, ItemList promo) {
		this.task = task;
		this.promo = promo;
	}

	@Override
	public void run() {
		if (task.listener != null) {
			task.listener.onPromoFetched(promo, false);
		}
	}
}
