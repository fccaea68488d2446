// Stand-in for the ee.mobi.scrolls logging library (not served): its Logger face, writing
// through the same named logger NamedLogger.
package ee.mobi.scrolls;

public class Logger {

	private final NamedLogger log;

	private Logger(String name) {
		log = NamedLogger.get(name);
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public void debug(String message) {
		log.d(message);
	}

	public void warn(String message) {
		log.w(message);
	}

	public void error(String message, Throwable tr) {
		log.e(message, tr);
	}
}
