/*
 * Worker run on its own thread: lowers its priority, loads the time plan for the given month and
 * year, sorts it and posts TimePlanSuccess or TimePlanFailure after delay milliseconds.
 */
package ee.lannorix.android.cache;

import android.os.Handler;

import ee.lannorix.android.model.ItemList;

class TimePlanTask implements Runnable {

	final int month;

	final int year;

	final Handler handler;

	final long delay;

	final TimePlanLoader loader;

	TimePlanTask(TimePlanLoader loader, int month, int year, Handler handler, long delay) {
		this.loader = loader;
		this.month = month;
		this.year = year;
		this.handler = handler;
		this.delay = delay;
	}

	@Override
	public void run() {
		loader.setBackgroundPriority();

		final ShowDatabase db = new ShowDatabase(loader.context);
		// The listener is not captured here; the posted runnables read it from the loader when
		// they run.
		final ItemList timePlan = db.loadTimePlan(month, year);

		if (timePlan != null) {
			timePlan.sortItems();
			handler.postDelayed(new TimePlanSuccess(this, timePlan), delay);
		} else {
			handler.postDelayed(new TimePlanFailure(this), delay);
		}
	}
}
