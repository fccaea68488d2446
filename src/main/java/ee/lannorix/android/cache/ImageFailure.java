/*
 * Posted through the task's handler to tell its listener that no bitmap was loaded for the item.
 */
package ee.lannorix.android.cache;

class ImageFailure implements Runnable {

	final ImageTask task;

	ImageFailure(ImageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.listener.onImageFetchFailed(task.item);
	}
}
