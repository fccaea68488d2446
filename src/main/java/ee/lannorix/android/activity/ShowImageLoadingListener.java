/*
 * Reports the result of one image load by Universal Image Loader back to a ShowActivity, pairing
 * the outcome with the ImageItem the listener was built for.
 */
package ee.lannorix.android.activity;

import android.graphics.Bitmap;
import android.view.View;

import ee.lannorix.android.model.ImageItem;

class ShowImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ShowActivity activity;
    /**
     * The callbacks hand the activity this item rather than the imageUri they receive, so the
     * activity can tell which image finished.
     */
    final ImageItem image;

    ShowImageLoadingListener(ShowActivity baseActivity, ImageItem baseItem) {
        activity = baseActivity;
        image = baseItem;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.onImageFetched(image, loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        activity.onImageFetchFailed(image);
    }
}
