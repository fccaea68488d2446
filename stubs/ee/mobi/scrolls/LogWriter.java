// Stand-in for the ee.mobi.scrolls logging library (not served): its writer class, the one
// NamedLogger.setWriter(Class) selects. It writes every line through android.util.Log.
package ee.mobi.scrolls;

public class LogWriter {

	public void write(int priority, String tag, String message, Throwable tr) {
		if (tr != null) {
			message = message + '\n' + android.util.Log.getStackTraceString(tr);
		}
		android.util.Log.println(priority, tag, message);
	}
}
