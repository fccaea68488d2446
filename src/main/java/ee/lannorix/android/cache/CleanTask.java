/*
 * Background job that runs the three storage clean steps in a fixed order, logs any exception
 * instead of letting it escape the thread, then posts CleanDone when a listener is set.
 */
package ee.lannorix.android.cache;

import android.os.Handler;
import android.os.Process;

class CleanTask implements Runnable {

	final StorageCleaner cleaner;

	final Handler handler;

	CleanTask(StorageCleaner cleaner, Handler handler) {
		this.cleaner = cleaner;
		this.handler = handler;
	}

	@Override
	public void run() {
		long started = System.currentTimeMillis();
		StorageCleaner.log.d("StorageCleaner started");

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// One try covers all three steps, so an exception in an early step skips the later ones.
		try {
			cleaner.removeOldTimePlans();
			cleaner.removeUnusedShows();
			cleaner.removeUnusedImageFiles();
		} catch (Exception e) {
			StorageCleaner.log.e("cleanStorage", e);
		}

		// The done callback is still posted after a failed step.
		if (cleaner.listener != null) {
			handler.post(new CleanDone(this));
		}

		long finished = System.currentTimeMillis();
		StorageCleaner.log.d("StorageCleaner finished, took: " + (finished - started) + "ms");
	}
}
