/*
 * Runs through the cleaner's handler and tells the StorageCleaner listener that cleaning finished.
 */
package ee.lannorix.android.cache;

class CleanDone implements Runnable {

	final CleanTask task;

	CleanDone(CleanTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.cleaner.listener.onStorageCleaned();
	}
}
