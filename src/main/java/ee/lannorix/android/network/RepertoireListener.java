/*
 * Receives the result of a repertoire fetch; RepertoireFetcher always passes true for fromNetwork.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.model.ItemList;

public interface RepertoireListener {
	public void onRepertoireFetched(ItemList repertoire, boolean fromNetwork);
	
	public void onRepertoireFetchFailed(boolean fromNetwork);
}
