package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Process;

import ee.mobi.scrolls.a_2;

public class BaseWorker {

	protected final Context context;

	protected final a_2 logger;

	public BaseWorker(Context context) {
		this.context = context;
		this.logger = a_2.a(getClass().getSimpleName());
	}

	/**
	 * Lowers both the Java thread priority and the Linux scheduling priority of the calling
	 * thread, so call it from inside the worker thread.
	 */
	protected void setBackgroundPriority() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
}
