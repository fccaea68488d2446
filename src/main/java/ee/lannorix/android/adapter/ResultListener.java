package ee.lannorix.android.adapter;

import ee.lannorix.android.model.TimePlanItem;

public interface ResultListener
{
	/**
	 * Receives the ticket link and show name of a clicked item.
	 */
	void onTicketClick(String buyLink, String showName);

	/**
	 * Called with the time plan item the user selected.
	 */
	void onItemSelected(TimePlanItem item);
}
