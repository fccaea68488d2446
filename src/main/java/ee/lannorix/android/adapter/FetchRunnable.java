package ee.lannorix.android.adapter;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.network.ImageFetcher;

/**
 * Fetches one image with the fetcher's context and listener, then passes the result back through
 * the fetcher.
 */
class FetchRunnable implements Runnable
{
	final ImageItem image;
	final TimePlanAdapter fetcher;

	FetchRunnable(TimePlanAdapter fetcher, ImageItem image)
	{
		this.fetcher = fetcher;
		this.image = image;
	}

	@Override
	public void run()
	{
		ImageItem cachedImage = new ImageFetcher(fetcher.context).fetchImage(image, fetcher.imageListener);
		fetcher.loadImage(cachedImage);
	}
}
