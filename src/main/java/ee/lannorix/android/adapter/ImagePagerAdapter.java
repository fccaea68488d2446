/*
 * Pages through a list of bitmaps, building a fresh full-size ImageView for each page the
 * ViewPager asks for and removing it when the pager discards it. The page object is the ImageView
 * itself, so isViewFromObject is an identity check. Scaling depends on the value of fitCenter at
 * the moment a page is built.
 */
package ee.lannorix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ee.mobi.scrolls.NamedLogger;
import ee.lannorix.android.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList bitmaps;
    private NamedLogger logger;

    private boolean fitCenter;

    public ImagePagerAdapter(Context context, ArrayList bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
        logger = NamedLogger.get(ImagePagerAdapter.class);
    }

    private ImageView createImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(context);

        // required to positively make ImageView fill its parent
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        imageView.setLayoutParams(params);

        // fitCenter is read only here, so setFitCenter affects pages built after the call; pages
        // already built keep their scale type.
        imageView.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        // A null entry in the list shows the general placeholder instead of an empty view.
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.promo_placeholder_general);
        } else {
            imageView.setImageBitmap(bitmap);
        }

        return imageView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls instantiateItem on it.
        return bitmaps == null ? 0 : bitmaps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        logger.d("instantiateItem pos: " + position);

        ImageView imageView = createImageView((Bitmap)bitmaps.get(position));

        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        logger.d("destroyItem pos: " + position);
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setFitCenter(boolean fitCenter) {
        this.fitCenter = fitCenter;
    }

}
