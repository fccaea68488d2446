/*
 * Receives a timetable fetch outcome; TimePlanFetcher always passes true for fromNetwork.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.model.ItemList;

public interface TimePlanListener {
	public void onTimePlanFetched(ItemList timeplan, boolean fromNetwork);
	
	public void onTimePlanFetchFailed(boolean fromNetwork);
}
