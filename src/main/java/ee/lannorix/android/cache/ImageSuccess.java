/*
 * Hands the decoded bitmap and its image item to the task's listener through the task's handler.
 */
package ee.lannorix.android.cache;

import android.graphics.Bitmap;

class ImageSuccess implements Runnable {

	final ImageTask task;

	final Bitmap bitmap;

	ImageSuccess(ImageTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		task.listener.onImageFetched(task.item, bitmap);
	}
}
