// Stand-in for the ee.mobi.scrolls logging library (not served): its Log face, tagged with a
// name or with an object's simple class name, writing through the named logger NamedLogger.
package ee.mobi.scrolls;

public class Log {

	private final NamedLogger log;

	private Log(String name) {
		log = NamedLogger.get(name);
	}

	public static Log getInstance(Object owner) {
		return new Log(owner.getClass().getSimpleName());
	}

	public static Log getInstance(String name) {
		return new Log(name);
	}

	public void d(String message) {
		log.d(message);
	}

	public void e(String message) {
		log.e(message);
	}

	public void error(String message) {
		log.e(message);
	}
}
