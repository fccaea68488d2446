/*
 * Pages through featured shows, building a full-size, fit-center ImageView per page and removing
 * it when the ViewPager discards it. Each page shows the show's bitmap or the general placeholder,
 * carries the show id as its tag, and opens the show's details through ShowClickListener when
 * tapped. The page object is the ImageView itself, so isViewFromObject is an identity check.
 */
package ee.lannorix.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ee.mobi.scrolls.NamedLogger;
import ee.lannorix.android.R;
import ee.lannorix.android.model.FeaturedShow;

import java.util.ArrayList;

public class PromoAdapter extends PagerAdapter {
    Context context;
    private ArrayList featuredShows;
    private NamedLogger logger;

    public PromoAdapter(Context context, ArrayList featuredShows) {
        this.context = context;
        this.featuredShows = featuredShows;
        logger = NamedLogger.get("PromoAdapter");
    }

    private ImageView createImageView(FeaturedShow featuredShow) {
        ImageView imageView = new ImageView(context);

        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A null show gets only the placeholder, with no tag and no click listener.
        if (featuredShow == null) {
            imageView.setImageResource(R.drawable.promo_placeholder_general);
        } else {
            String id = featuredShow.getShowId();
            imageView.setTag(id);

            // A show whose bitmap is not loaded yet still gets its tag and click listener, so it
            // stays tappable while showing the placeholder.
            if (featuredShow.getBitmap() != null) {
                imageView.setImageBitmap(featuredShow.getBitmap());
            } else {
                imageView.setImageResource(R.drawable.promo_placeholder_general);
            }

            imageView.setOnClickListener(new ShowClickListener(this, id, featuredShow));
        }

        return imageView;
    }

    @Override
    public int getCount() {
        // featuredShows is the caller's list itself, so changes to it reach getCount, but the
        // pager learns of them only through notifyDataSetChanged.
        return featuredShows.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        logger.d("instantiateItem pos: " + position);

        ImageView imageView = createImageView((FeaturedShow)featuredShows.get(position));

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

}
