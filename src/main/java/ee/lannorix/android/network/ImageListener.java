package ee.lannorix.android.network;

import android.graphics.Bitmap;

import ee.lannorix.android.model.ImageItem;

/*
 * Listener for images fetched from the network
 */
public interface ImageListener {		
	/**
	 * Called on the main thread; the implementation owns the bitmap from then on.
	 */
	public void onImageFetched(ImageItem imageItem, Bitmap imageBitmap);

	public void onImageFetchFailed(ImageItem imageItem);
}
