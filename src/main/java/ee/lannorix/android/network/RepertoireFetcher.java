/*
 * Downloads the repertoire list and parses it on the worker thread, where a parsed ItemList is
 * sorted and saved to the database before the result is posted. It then reports success or failure
 * to the current listener on the main thread.
 */
package ee.lannorix.android.network;

import android.content.Context;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.parser.GenreParser;

import java.io.IOException;
import java.net.URI;

public class RepertoireFetcher extends HttpFetcher {
	private RepertoireListener listener;

	public RepertoireFetcher(Context context) {
		super(context);
	}

	@Override
	protected void onResponseReceived(Response response)
			throws IOException {
		// A parsed list is sorted before it is saved, so the stored repertoire keeps that order.
		final BaseItem content = new GenreParser().parse(response.stream);
		// If parse throws an IOException, the stream is not closed here, and executeRequest treats
		// it as a failed attempt and retries.
		response.stream.close();
		
		response.setContent(content);
		
		// Save to database
		if (content instanceof ItemList) {
			((ItemList) content).sortItems();
			new ShowDatabase(context).saveRepertoire((ItemList) content);
		}
	}
	
	/**
	 * Each call replaces the listener, so a result still pending from an earlier call goes to the
	 * new one.
	 */
	public void fetchRepertoire(RepertoireListener listener) {
		this.listener = listener;
				
		// Construct request
		final URI uri = URI.create(String
			.format("%s%s", "http://www.theatre.example/moodulid/kavaXmlV2/",
				"reperotire.php"));
		
		executeAsync(new Request(uri, 3, 5000, 3000));
	}
	
	@Override
	protected void onResultReceived(Response response) {
		// On failed request, call listener's fetch failed callback
		if (listener != null) {
			if (response.exception != null ||
					response.getContent() == null ||
					!(response.getContent() instanceof ItemList)) {
				listener.onRepertoireFetchFailed(true);
			}
			else {
				listener.onRepertoireFetched(
					(ItemList) response.getContent(), true);
			}
		}
	}
	
	public void setListener(RepertoireListener listener) {
		this.listener = listener;
	}
}
