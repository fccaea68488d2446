/*
 * Receives the whole my_schedule list on the main thread, as a raw ArrayList of ScheduleEntry.
 */
package ee.lannorix.android.util;

import java.util.ArrayList;

public interface ScheduleLoadListener {
	void onMyScheduleLoaded(ArrayList showList);
}
