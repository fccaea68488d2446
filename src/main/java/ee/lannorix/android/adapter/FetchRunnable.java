package ee.lannorix.android.adapter;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.network.ImageFetcher;

/**
 * Fetches one image with the adapter's context and listener, then passes the result back through
 * the adapter.
 */
class FetchRunnable implements Runnable
{
	final ImageItem image;
	final TimePlanAdapter adapter;

	FetchRunnable(TimePlanAdapter adapter, ImageItem image)
	{
		this.adapter = adapter;
		this.image = image;
	}

	@Override
	public void run()
	{
		ImageItem cachedImage = new ImageFetcher(adapter.context).fetchImage(image, adapter.imageListener);
		adapter.loadImage(cachedImage);
	}
}
