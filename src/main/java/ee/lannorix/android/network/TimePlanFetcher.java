/*
 * Downloads the timetable for the month and year fixed at construction and parses it on the worker
 * thread, where a parsed ItemList is sorted and saved under that month and year. It then reports
 * the outcome to the current listener on the main thread.
 */
package ee.lannorix.android.network;

import android.content.Context;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.parser.TimetableParser;

import java.io.IOException;
import java.net.URI;

public class TimePlanFetcher extends HttpFetcher {
	private TimePlanListener listener;
	private int month, year;
	
	public TimePlanFetcher(Context context, int month, int year) {
		super(context);
		this.month = month;
		this.year = year;
	}

	@Override
	protected void onResponseReceived(Response response)
			throws IOException {
		final BaseItem content = new TimetableParser().parse(response.stream);
		response.setContent(content);
		response.stream.close();
		
		// Save to database
		if (response.getContent() instanceof ItemList) {
			((ItemList) content).sortItems();
			new ShowDatabase(context).saveTimePlan(month, year,
				(ItemList) content);
		}
	}
	
	/**
	 * String.valueOf adds no padding, so month 3 gives month=3 in the query; each call replaces
	 * the listener.
	 */
	public void fetchTimePlan(TimePlanListener listener) {
		this.listener = listener;
		
		// Construct request
		final URI uri = URI.create(String
			.format("%s%s", "http://www.theatre.example/moodulid/kavaXmlV2/",
				String.format("timetable.php?month=%s&year=%s",
					String.valueOf(month),
					String.valueOf(year))));
		
		log.debug("Fetching timeplan from URL " + uri.toString());
		
		executeAsync(new Request(uri, 3, 5000, 3000));
	}

	@Override
	protected void onResultReceived(Response result) {
		// On failed request, call listener's fetch failed callback
		if (listener != null) {
			// An exception, or content that is not an ItemList (null included), counts as failure;
			// with no listener the result is dropped.
			if (result.exception != null || result.getContent() == null
					|| !(result.getContent() instanceof ItemList)) {
				listener.onTimePlanFetchFailed(true);
			}
			else {
				listener.onTimePlanFetched((ItemList) result.getContent(), true);
			}
		}
	}
	
	public void setListener(TimePlanListener listener) {
		this.listener = listener;
	}
}
