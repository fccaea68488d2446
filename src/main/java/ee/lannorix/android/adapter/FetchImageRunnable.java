/*
 * Runs on a thread started by RepertoireAdapter.startFetch: fetches the item's image through
 * ImageFetcher with the adapter's listener, then hands the result to adapter.loadImage, which
 * ignores a null result.
 */
package ee.lannorix.android.adapter;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.network.ImageFetcher;

class FetchImageRunnable implements Runnable {
    final RepertoireAdapter adapter;
    final ImageItem item;

    FetchImageRunnable(RepertoireAdapter adapter, ImageItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        ImageFetcher fetcher = new ImageFetcher(adapter.context);
        ImageItem result = fetcher.fetchImage(item, adapter.listener);
        adapter.loadImage(result);
    }
}
