/*
 * Callback for a finished save to my_schedule, called on the main thread with the new row id and
 * the performance's start.
 */
package ee.lannorix.android.util;

import java.util.Calendar;

public interface EventAddListener {
	void onEventAdded(long scheduleId, Calendar showStart);
}
