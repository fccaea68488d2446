/*
 * Downloads one show by id and parses it on the worker thread, then sorts its performances and
 * starts a separate thread to store it, so the result is posted to the listener without waiting
 * for the save. The listener sees success only for a Repertoire.
 */
package ee.lannorix.android.network;

import android.content.Context;

import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.parser.ShowParser;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

public class ShowFetcher extends HttpFetcher {
	private ShowListener listener;
	
	public ShowFetcher(Context context) {
		super(context);
	}

	@Override
	protected void onResponseReceived(final Response response) throws IOException {
		final BaseItem content = new ShowParser().parse(response.stream);
		response.stream.close();
		response.setContent(content);
		
		// Save to database once parsed
		if (content instanceof Repertoire) {
			Collections.sort(((Repertoire) content).getPerformances());
			// The save runs concurrently, so the listener may be called before the show is in the
			// database.
			new Thread(new ShowStoreRunnable(this, content)).start();
		}
	}
	
	public void setListener(ShowListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The id is appended unencoded, so id 42 gives show.php?id=42; characters that are illegal in
	 * a URI make URI.create throw.
	 */
	public void fetchShow(String id, ShowListener listener) {
		this.listener = listener;
		
		// Construct request
		final URI uri = URI.create(String
			.format("%s%s%s", "http://www.theatre.example/moodulid/kavaXmlV2/",
				"show.php?id=", id));
		
		log.debug("ShowPoller fired request to " + uri.toString());
		
		final Request request = new Request(uri, 3, 5000, 3000);
			request.setContent(new BaseItem(id));
		executeAsync(new Request[] { request });
	}

	@Override
	protected void onResultReceived(Response result) {
		// Any non-Repertoire content counts as failure, including the id-only BaseItem copied from
		// the request.
		if (result.exception != null || listener == null
				|| (!(result.getContent() instanceof Repertoire))) {
			if (listener != null) {
				listener.onShowFetchFailed(true);
			}
		}
		else if (listener != null) {
			listener.onShowFetched((Repertoire) result.getContent(), true);
		}
	}
}
