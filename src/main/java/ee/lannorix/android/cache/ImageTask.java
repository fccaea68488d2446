package ee.lannorix.android.cache;

import android.graphics.Bitmap;
import android.os.Handler;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.network.ImageListener;

class ImageTask implements Runnable {

	final ImageLoader loader;

	final ImageItem item;

	final ImageListener listener;

	final Handler handler;

	ImageTask(ImageLoader loader, ImageItem item, ImageListener listener, Handler handler) {
		this.loader = loader;
		this.item = item;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		loader.setBackgroundPriority();

		// First, try to load image from local storage
		Bitmap bmp = loader.loadLocalImage(item.getShowId(), item.getType());

		// Image file was not found! We need to remove the local path from the ImageItem in db
		if (bmp == null) {
			// Remove the local path without bothering the listener
			ShowDatabase db = new ShowDatabase(loader.context);
			// A null bitmap clears the stored path, even for an existing file that fails to
			// decode, so the image counts as not downloaded.
			item.setLocalPath(null);
			db.saveImage(item);

			loader.logger.e("Unable to load the ImageItem, removed local path from it ..");
		}

		// Finally handle the result
		if (listener != null) {
			// The bitmap is handed over to the listener through ImageSuccess.
			if (bmp != null) {
				handler.post(new ImageSuccess(this, bmp));
			} else {
				handler.post(new ImageFailure(this));
			}
		} else {
			// With no listener nobody takes the bitmap, so it is recycled right away.
			if (bmp != null) {
				bmp.recycle();
			}
		}
	}
}
