/*
 * Reports that no time plan was loaded, passing false; reads the loader's listener when it runs,
 * not when posted.
 */
package ee.lannorix.android.cache;

class TimePlanFailure implements Runnable {

	final TimePlanTask task;

	TimePlanFailure(TimePlanTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.loader.timePlanListener != null) {
			task.loader.timePlanListener.onTimePlanFetchFailed(false);
		}
	}
}
