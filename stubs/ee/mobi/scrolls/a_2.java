// Stand-in for the ee.mobi.scrolls logging library (not served): its named logger `a_2`.
// Static b(Class) picks the writer class, a(int) the lowest android.util.Log priority written,
// a(String)/a(Class) give a named logger; d, b, c write debug, warn and error lines.
package ee.mobi.scrolls;

import android.util.Log;

public class a_2 {

	private static b writer = new b();
	private static int level = Log.VERBOSE;

	private final String tag;

	private a_2(String tag) {
		this.tag = tag;
	}

	public static void b(Class<? extends b> writerClass) {
		try {
			writer = writerClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void a(int minLevel) {
		level = minLevel;
	}

	public static a_2 a(String name) {
		return new a_2(name);
	}

	public static a_2 a(Class<?> type) {
		return new a_2(type.getSimpleName());
	}

	void write(int priority, String message, Throwable tr) {
		if (priority >= level) {
			writer.write(priority, tag, message, tr);
		}
	}

	public void d(String message) {
		write(Log.DEBUG, message, null);
	}

	public void b(String message) {
		write(Log.WARN, message, null);
	}

	public void c(String message) {
		write(Log.ERROR, message, null);
	}

	public void a(String message, Throwable tr) {
		write(Log.ERROR, message, tr);
	}
}
