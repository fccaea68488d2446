/*
 * Base for the cache loaders: holds the context and a logger named after the runtime subclass, and
 * lowers the calling thread to minimum and background priority.
 */
package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Process;

import ee.mobi.scrolls.NamedLogger;

public class BaseWorker {

	protected final Context context;

	protected final NamedLogger logger;

	public BaseWorker(Context context) {
		this.context = context;
		this.logger = NamedLogger.get(getClass().getSimpleName());
	}

	protected void setBackgroundPriority() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
}
