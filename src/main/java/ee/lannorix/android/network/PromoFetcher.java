package ee.lannorix.android.network;

import android.content.Context;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.parser.FeaturedParser;

import java.io.IOException;
import java.net.URI;

public class PromoFetcher extends HttpFetcher {
	private PromoListener listener;

	public PromoFetcher(Context context) {
		super(context);
	}
	
	public void clearListener() {
		listener = null;
	}

	/**
	 * Parses on the worker thread and saves to the database before the result is posted. BaseItem
	 * that is not an ItemList is attached to the response but not saved.
	 */
	@Override
	protected void onResponseReceived(Response response)
			throws IOException {
		final BaseItem content = new FeaturedParser().parse(response.stream);
		response.stream.close();
		response.setContent(content);
		
		// Save to database
		if (content instanceof ItemList) {
			new ShowDatabase(context).savePromos((ItemList) content);
		}
	}
	
	public void fetchPromo(PromoListener listener) {
		this.listener = listener;
		
		// Construct request
		final URI uri = URI.create(String
			.format("%s%s", "http://www.theatre.example/moodulid/kavaXmlV2/",
				"featured.php"));
		
		// 3 retries, 5000 ms timeout, 3000 ms between attempts.
		executeAsync(new Request(uri, 3, 5000, 3000));
	}

	@Override
	protected void onResultReceived(Response result) {
		super.onResultReceived(result);
		
		// Success needs no exception and a parsed list; anything else is reported as a failure.
		if (result != null && result.exception == null && result.getContent() instanceof ItemList) {
			if (listener != null) {
				listener.onPromoFetched((ItemList) result.getContent(), true);
			}
		}
		else {
			if (listener != null) {
				listener.onPromoFetchFailed(true);
			}
		}
	}
}
