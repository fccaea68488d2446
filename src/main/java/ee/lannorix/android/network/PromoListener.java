/*
 * Receives a promo fetch outcome; PromoFetcher always passes true for fromNetwork.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.model.ItemList;

public interface PromoListener {
	public void onPromoFetched(ItemList promoItems, boolean fromNetwork);
	
	public void onPromoFetchFailed(boolean fromNetwork);
}
