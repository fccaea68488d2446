/*
 * Receives one my_schedule entry on the main thread, or null when no row has its id.
 */
package ee.lannorix.android.util;

import ee.lannorix.android.model.ScheduleEntry;

public interface ShowFetchListener {
	void onShowFetched(ScheduleEntry scheduleEntry);
}
