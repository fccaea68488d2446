/*
 * Receives a show fetch outcome; ShowFetcher always passes true for fromNetwork.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.model.Repertoire;

public interface ShowListener {
	public void onShowFetched(Repertoire content, boolean fromNetwork);
	
	public void onShowFetchFailed(boolean fromNetwork);
}
