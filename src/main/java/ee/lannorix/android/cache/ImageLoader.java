package ee.lannorix.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.network.ImageListener;

import java.io.File;

/**
 * This class loads the show images based on the {@link ImageItem} local device path.
 */
public class ImageLoader extends BaseWorker {

	public ImageLoader(Context context) {
		super(context);
	}

	/**
	 * Runs on the calling thread and reads both the database and the disk. Returns null for a
	 * missing row, an empty path, a path that is not a regular file, or a file that cannot be
	 * decoded.
	 */
	Bitmap loadLocalImage(final String imageUniqueName, int imageType) {
		// Get a previously downloaded image's data from db by its unique name
		final ImageItem imageItem = new ShowDatabase(context).loadImage(imageUniqueName, imageType);

		// Try to read the locally downloaded image
		Bitmap bmp = null;
		if (imageItem != null && !TextUtils.isEmpty(imageItem.getLocalPath())) {
			try {
				File f = new File(imageItem.getLocalPath());
				if (f.exists() && f.isFile()) {
					bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
				}
			} catch (SecurityException e) {
				logger.e("loadLocalImage", e);
			}
		}
		return bmp;
	}

	/**
	 * Fetches images from device's local storage.
	 * This is done in an asynchronous way, returning a bitmap to an {@link ImageListener}
	 * implementation through Handler
	 */
	public void fetchImage(final ImageItem imageItem, final ImageListener listener) {
		// Callbacks are posted to the main looper, so listeners run on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new ImageTask(this, imageItem, listener, handler)).start();
	}
}
