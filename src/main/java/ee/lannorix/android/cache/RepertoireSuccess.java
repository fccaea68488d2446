/*
 * Hands the sorted repertoire list to the task's listener with false as the flag, and only when a
 * listener is set.
 */
package ee.lannorix.android.cache;

import ee.lannorix.android.model.ItemList;

class RepertoireSuccess implements Runnable {

	final RepertoireTask task;

	final ItemList repertoire;

	RepertoireSuccess(RepertoireTask task, ItemList repertoire) {
		this.task = task;
		this.repertoire = repertoire;
	}

	@Override
	public void run() {
		if (task.listener != null) {
			task.listener.onRepertoireFetched(repertoire, false);
		}
	}
}
