/*
 * Saves a parsed show to the database on its own thread; the cast assumes a Repertoire, which is
 * the only kind ShowFetcher passes it.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.Repertoire;

class ShowStoreRunnable implements Runnable {
	final ShowFetcher owner;
	final BaseItem show;
	
	ShowStoreRunnable(ShowFetcher owner, BaseItem show) {
		this.owner = owner;
		this.show = show;
	}

	@Override
	public void run() {
		new ShowDatabase(owner.context).saveShow((Repertoire) show, true);
	}
}
