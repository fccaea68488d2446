/*
 * Shows a list of images in a swipeable pager with a row of bullet indicators below it, and keeps
 * the selected page across state saves. onActivityCreated reads any saved position into
 * restorePostition and calls setUpViewPager with the held list. setUpViewPager can be called again
 * with loaded images, and it rebuilds the adapter, the page listener and the bullet row. While the
 * list is null or empty, the progress indicators show and the pager is hidden.
 */
package ee.lannorix.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ee.mobi.scrolls.Log;
import ee.lannorix.android.R;
import ee.lannorix.android.adapter.ImagePagerAdapter;
import ee.lannorix.android.util.AppUtils;

import java.util.ArrayList;

public class BitmapViewPagerFragment extends BaseFragment {
	/**
	 * Shadows BaseFragment's log with one tagged by the simple class name.
	 */
	private final Log log = Log.getInstance(BitmapViewPagerFragment.class.getSimpleName());

	private static final String STATE_IMAGE_POSITION = "ee.lannorix.android.STATE_IMAGE_POSITION";
	ViewPager viewPager;
	/**
	 * Raw list handed to ImagePagerAdapter; replaced on each setUpViewPager call made while a view
	 * exists.
	 */
	private ArrayList bitmaps = new ArrayList();
	ImagePagerAdapter bitmapAdapter;
	private View layoutProgressIndicator;
	/**
	 * Page index to restore; 0 means no jump, since setUpViewPager only moves the pager when it is
	 * above 0.
	 */
	private int restorePostition;
	private LinearLayout viewPagerIndicator;

	/**
	 * Rebuilds the bullets from scratch, one ImageView per page, with the view id set to the page
	 * index so updateViewPagerIndicator can compare ids with currentIndex. Padding is 4dp
	 * converted to pixels. Must run while the fragment has a view.
	 */
	private void setUpViewPagerIndicator(int size, int currentIndex) {
		viewPagerIndicator = (LinearLayout) getView().findViewById(R.id.layout_bitmap_viewpager_indicator);
		if (viewPagerIndicator != null) {
			viewPagerIndicator.removeAllViews();
			for (int i = 0; i < size; ++i) {
				ImageView indicator = new ImageView(getActivity());
				indicator.setId(i);
				indicator.setImageResource(i == currentIndex ? R.drawable.bullet_full : R.drawable.bullet_empty);
				int padding = AppUtils.dpToPx(getActivity(), 4.0F);
				indicator.setPadding(padding, padding, padding, padding);
				viewPagerIndicator.addView(indicator);
			}
		}
	}

	/**
	 * When the child count equals size, only the drawables change; a mismatch, such as 1
	 * placeholder bullet against 3 pages, triggers a full rebuild. Nothing happens until
	 * setUpViewPagerIndicator has found the indicator layout.
	 */
	final void updateViewPagerIndicator(int size, int currentIndex) {
		if (viewPagerIndicator != null) {
			if (viewPagerIndicator.getChildCount() != size) {
				// Something's wrong with our existing views, reset
				setUpViewPagerIndicator(size, currentIndex);
			} else {
				for (int i = 0; i < viewPagerIndicator.getChildCount(); ++i) {
					ImageView indicator = (ImageView) viewPagerIndicator.getChildAt(i);
					if (indicator != null) {
						indicator.setImageResource(indicator.getId() == currentIndex ? R.drawable.bullet_full
										: R.drawable.bullet_empty);
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a bundle, restorePostition keeps its value, which is 0 on a fresh instance.
		if (savedInstanceState != null) {
			restorePostition = savedInstanceState.getInt(STATE_IMAGE_POSITION, 0);
		}
		// On first creation this is the initial empty list, so the progress state shows until
		// images are passed in.
		setUpViewPager(bitmaps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not applied from a
		// container.
		View view = inflater.inflate(R.layout.bitmap_viewpager_fragment_layout, null);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes nothing if the pager was never set up. With an empty adapter, the pending
		// restorePostition is saved again, so a position restored as 3 is still 3 after a rotation
		// that happens before images load.
		if (viewPager != null) {
			if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
				outState.putInt(STATE_IMAGE_POSITION, viewPager.getCurrentItem());
			} else {
				outState.putInt(STATE_IMAGE_POSITION, restorePostition);
			}
		}
	}

	/**
	 * If the fragment has no view, the call does nothing, and the list is not stored either.
	 */
	public void setUpViewPager(ArrayList bitmapList) {
		log.d("setUpViewPager");
		if (getView() != null) {
			this.bitmaps = bitmapList;
			bitmapAdapter = new ImagePagerAdapter(getActivity(), bitmapList);
			bitmapAdapter.setFitCenter(AppUtils.isLandscape(getActivity()));
			layoutProgressIndicator = getView().findViewById(R.id.imageview_fragment_progress_indicator);
			viewPager = (ViewPager) getView().findViewById(R.id.pager_bitmap);
			// Stops the pager from restoring its own state; the position goes through
			// STATE_IMAGE_POSITION instead.
			viewPager.setSaveEnabled(false);
			viewPager.setAdapter(bitmapAdapter);
			bitmapAdapter.notifyDataSetChanged();

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The bullet count is read from the adapter on each page change, so the row is
					// rebuilt if the page count no longer matches.
					updateViewPagerIndicator(bitmapAdapter.getCount(), viewPager.getCurrentItem());
				}

			});

			// The jump happens only if the saved index fits the new adapter: saved 3 with 5 images
			// goes to page 3, while with 2 images the pager stays on page 0. No scroll animation.
			if (restorePostition > 0) {
				if (bitmapAdapter != null && bitmapAdapter.getCount() > restorePostition) {
					viewPager.setCurrentItem(restorePostition, false);
				}
			}
			// The small in-layout indicator and the pager swap depending on whether the list has
			// any item.
			layoutProgressIndicator.setVisibility(bitmapList != null && bitmapList.size() >= 1 ? View.GONE
							: View.VISIBLE);
			viewPager.setVisibility(bitmapList != null && bitmapList.size() > 0 ? View.VISIBLE : View.GONE);

			// Also drives BaseFragment's big progress view; with no images the main content is
			// hidden.
			setProgressIndicatorBigVisibility(bitmapList == null || bitmapList.size() <= 0);
			// At least one bullet is drawn, so 0 images gives 1 bullet and 4 images give 4, with
			// the current item filled.
			setUpViewPagerIndicator(bitmapList != null && bitmapList.size() > 0 ? bitmapList.size() : 1,
							viewPager.getCurrentItem());
		}
	}
}
