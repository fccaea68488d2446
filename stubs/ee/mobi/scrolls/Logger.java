// Stand-in for the ee.mobi.scrolls logging library (not served): its Logger face, writing
// through the same named logger a_2.
package ee.mobi.scrolls;

public class Logger {

	private final a_2 log;

	private Logger(String name) {
		log = a_2.a(name);
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public void debug(String message) {
		log.d(message);
	}

	public void warn(String message) {
		log.b(message);
	}

	public void error(String message, Throwable tr) {
		log.a(message, tr);
	}
}
