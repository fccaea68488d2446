/*
 * Serves an image item from a local file when the database records an existing one, and otherwise
 * downloads it. On the worker thread it then decodes the image, saves it as a PNG in the images
 * folder and records the path in the database. The bitmap reaches the listener on the main thread.
 * One listener field serves every fetch of an instance, so fetchImage or setListener redirects
 * pending results.
 */
package ee.lannorix.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
* Implements an asynchronous image fetcher
*/
public class ImageFetcher extends HttpFetcher {
	private ImageListener listener;
	
	/*
	 * Constructor
	 */
	public ImageFetcher(Context context) {
		super(context);
	}

	/**
	 * Returns the stored item only when its local path is non-empty and names an existing regular
	 * file; no row, an empty path, a missing file or denied access all give null.
	 */
	private ImageItem findCachedImage(String showId, int type) {
		final ImageItem cachedImage = new ShowDatabase(context).loadImage(
			showId, type);
		if ((cachedImage != null) && (!TextUtils.isEmpty(cachedImage.getLocalPath()))) {
			try {
				final File fileRef = new File(cachedImage.getLocalPath());

				if ((fileRef.exists() == false) || (fileRef.isFile() == false)) {
					return null;
				}
			}
			catch (SecurityException e) {
				log.error("loadLocalImage", e);
				return null;
			}
		}
		else {
			return null;
		}

		return cachedImage;
	}
	
	private File createImageFile(ImageItem imageItem) throws IOException {
		File imagesDir = AppUtils.getImagesDir(context);
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		}

		// The name joins the type and a number that createTempFile makes unique in the folder, for
		// example "image_t2_4711", so images saved at the same moment never share a file.
		return File.createTempFile("image_t" + imageItem.getType() + "_", "", imagesDir);
	}
	
	/**
	 * Returns the cached item at once, or null after starting a download with 3 retries, a 5000 ms
	 * timeout and 3000 ms between attempts; the result then arrives through the listener.
	 */
	public ImageItem fetchImage(ImageItem imageItem, ImageListener listener) {
		this.listener = listener;
		
		ImageItem cachedImage = findCachedImage(imageItem.getId(), imageItem.getType());
		if (cachedImage == null) {
			final Request request = new Request(imageItem.getServerUri(), 3, 5000, 3000);
			request.setContent(imageItem);
			executeAsync(new Request[] { request });
		}
		
		return cachedImage;
	}
	
	public void clearListener() {
		listener = null;
	}

	/**
	 * Decoding and saving errors are logged, not rethrown, so the Response holds no exception and
	 * a null bitmap is reported as a failure later; only an IOException from the final close
	 * reaches executeRequest and causes a retry.
	 */
	@Override
	protected void onResponseReceived(final Response response) throws IOException {
		try {
			response.setBitmap(BitmapFactory.decodeStream(response.stream));
			
			// Store decoded image to file
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			response.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
			final File localFile = createImageFile((ImageItem) response.getContent());

			final FileOutputStream fos = new FileOutputStream(localFile);
			try {
				fos.write(bos.toByteArray());
			} finally {
				fos.close();
			}
			
			// Set file path to content reference
			((ImageItem) response.getContent()).setLocalPath(localFile.getAbsolutePath());
			final ShowDatabase database = new ShowDatabase(context);
			database.saveImage((ImageItem) response.getContent());
			
			// No need for a bitmap if no listener
			if (listener == null) {
				response.getBitmap().recycle();
				response.setBitmap(null);
			}
		}
		catch (Exception e) {
			log.error("onResponseReceived", e);
		}
		finally {
			response.stream.close();
		}
	}
	
	public void setListener(ImageListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Runs on the main thread. A bitmap given to the listener is dropped from the Response; when
	 * the Response holds an exception, its bitmap is recycled before the failure is reported.
	 */
	@Override
	protected void onResultReceived(Response response) {
		if ((response == null) || (response.exception != null)) {
			if ((response.getBitmap() != null) && (!response.getBitmap().isRecycled())) {
				response.getBitmap().recycle();
				response.setBitmap(null);
			}
			if (listener != null) {
				listener.onImageFetchFailed(
					(ImageItem) response.getContent());
			}
		}
		else if (listener != null) {
			if (response.getBitmap() != null) {
				listener.onImageFetched(
					(ImageItem) response.getContent(), response.getBitmap());
				response.setBitmap(null);
			}
			else {
				listener.onImageFetchFailed(
					(ImageItem) response.getContent());
			}
		}
	}
}
