/*
 * Hands the sorted time plan to the loader's current listener with false as the flag, if one is
 * set.
 */
package ee.lannorix.android.cache;

import ee.lannorix.android.model.ItemList;

class TimePlanSuccess implements Runnable {

	final TimePlanTask task;

	final ItemList timePlan;

	TimePlanSuccess(TimePlanTask task, ItemList timePlan) {
		this.task = task;
		this.timePlan = timePlan;
	}

	@Override
	public void run() {
		if (task.loader.timePlanListener != null) {
			task.loader.timePlanListener.onTimePlanFetched(timePlan, false);
		}
	}
}
