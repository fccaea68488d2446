// Stand-in for the ee.mobi.scrolls logging library (not served): its named logger.
// Static setWriter(Class) picks the writer class, setLevel(int) the lowest android.util.Log
// priority written, get(String)/get(Class) give a named logger; d, w, e write debug, warn and
// error lines.
package ee.mobi.scrolls;

import android.util.Log;

public class NamedLogger {

	private static LogWriter writer = new LogWriter();
	private static int level = Log.VERBOSE;

	private final String tag;

	private NamedLogger(String tag) {
		this.tag = tag;
	}

	public static void setWriter(Class<? extends LogWriter> writerClass) {
		try {
			writer = writerClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void setLevel(int minLevel) {
		level = minLevel;
	}

	public static NamedLogger get(String name) {
		return new NamedLogger(name);
	}

	public static NamedLogger get(Class<?> type) {
		return new NamedLogger(type.getSimpleName());
	}

	void write(int priority, String message, Throwable tr) {
		if (priority >= level) {
			writer.write(priority, tag, message, tr);
		}
	}

	public void d(String message) {
		write(Log.DEBUG, message, null);
	}

	public void w(String message) {
		write(Log.WARN, message, null);
	}

	public void e(String message) {
		write(Log.ERROR, message, null);
	}

	public void e(String message, Throwable tr) {
		write(Log.ERROR, message, tr);
	}
}
