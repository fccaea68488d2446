/*
 * Receives a show read from the cache on the main thread; it is never called when the show is not
 * cached.
 */
package ee.lannorix.android.util;

import ee.lannorix.android.model.Repertoire;

public interface ShowLoadListener {
	void onShowLoaded(Repertoire show);
}
