/*
 * Shows a timed carousel of featured shows. Offers arrive through PromoListener from both a cache
 * loader and a network fetcher, and each offer with an image starts its own image fetch. The
 * pager, dot indicator and auto-scroll worker are rebuilt only once every remaining offer has a
 * bitmap or has been dropped after a failed fetch. promoOffers is the list shared by the adapter,
 * the image callbacks and displayPlan. Auto-scroll runs in an AsyncTask that is stopped in onPause
 * and started again in onResume.
 */
package ee.lannorix.android.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ee.mobi.scrolls.Logger;
import ee.lannorix.android.R;
import ee.lannorix.android.adapter.PromoAdapter;
import ee.lannorix.android.cache.ImageLoader;
import ee.lannorix.android.cache.PromoLoader;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.FeaturedShow;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.network.ImageFetcher;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.network.PromoFetcher;
import ee.lannorix.android.network.PromoListener;
import ee.lannorix.android.util.AppUtils;

import java.net.URI;
import java.util.ArrayList;

public class PromoFragment extends BaseFragment implements ImageListener, PromoListener {
	/**
	 * Auto-scroll period in milliseconds, 10 s, used both for the first delay and between page
	 * advances.
	 */
	private static final int PROMO_PAGER_INTERVAL = 1000 * 10;
	private static final String STATE_PROMO_POSITION = "ee.lannorix.android.STATE_PROMO_POSITION";
	private static final String STATE_RELOAD = "ee.lannorix.android.STATE_RELOAD";

	private Logger log = Logger.getLogger(PromoFragment.class
			.getSimpleName());

	// Promo
	PromoAdapter promoAdapter;
	ViewPager promoPager;

	private LinearLayout layoutPromoIndicator;

	/**
	 * Shared with PromoAdapter and the image callbacks; displayPlan locks on it while replacing
	 * its contents, and it holds only FeaturedShow items whose image is non-null.
	 */
	final ArrayList promoOffers = new ArrayList();

	// Pollers
	private PromoFetcher promoPoller;
	/**
	 * Most recently created fetcher only; imagePollers keeps the full set.
	 */
	private ImageFetcher imagePoller;
	// Every image fetcher started, so that onDestroy detaches them all.
	private final ArrayList imagePollers = new ArrayList();

	private boolean isReload;
	/**
	 * Once an online result has been shown, later onPromoFetched calls are ignored.
	 */
	private boolean onlineLoaded;
	/**
	 * Set when onPause cancels a running worker so that onResume knows to start a new one.
	 */
	private boolean isUiWorkerStopped;

	private UIPromoWorker uiPromoWorker;

	/**
	 * Page restored from saved state; applied only when greater than 0 and smaller than the
	 * adapter count.
	 */
	private int restorePostition;

	/**
	 * Recycles every offer bitmap; called from onDestroy after the listeners are detached, so no
	 * image callback can set one afterwards.
	 */
	private void destroyImages() {
		if (promoOffers != null) {
			for (FeaturedShow featuredShow : (ArrayList<FeaturedShow>) promoOffers) {
				if (featuredShow.getBitmap() != null) {
					featuredShow.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * Stops auto-scroll and replaces the offer list, but does not rebuild the pager; that happens
	 * in the image callbacks once every image has been resolved.
	 */
	private void displayPlan(ItemList offers) {
		synchronized (promoOffers) {
			if (uiPromoWorker != null) {
				uiPromoWorker.cancel(true);
				uiPromoWorker = null;
			}

			promoOffers.clear();

			// Every non-null item is cast to FeaturedShow; items without an image are skipped and
			// never fetched.
			for (BaseItem item : (ArrayList<BaseItem>) offers.getItems()) {
				if (item != null) {
					FeaturedShow featuredShow = (FeaturedShow) item;
					if (featuredShow.getImage() != null) {
						promoOffers.add(featuredShow);
						pollImage(featuredShow.getShowId(),
								featuredShow.getImage().getServerUri());
					}
				}
			}
		}
	}

	/**
	 * In portrait the placeholder height is width / 2.17, so a 1080 px wide display gives 497 px;
	 * in landscape the params are applied again unchanged.
	 */
	private void forceExactHeightToEmptyView() {
		View layoutProgressIndicator = getView().findViewById(
				R.id.layout_fragment_progress_indicator);
		if (layoutProgressIndicator != null) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();

			ViewGroup.LayoutParams pagerParams = layoutProgressIndicator
					.getLayoutParams();

			if (!AppUtils.isLandscape(getActivity())) {
				pagerParams.height = (int) (display.getWidth() / 2.17F);
			}
			layoutProgressIndicator.setLayoutParams(pagerParams);
		}
	}

	/**
	 * Sizes the pager from the first offer's bitmap aspect ratio, falling back to 2.17 for an
	 * empty list; for example, 1080 px width with ratio 2.0 gives 540 px.
	 */
	private void forceExactHeightToViewPager(ArrayList promoOffers) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) promoPager
				.getLayoutParams();

		float displayWidth = display.getWidth();
		float aspectRatio = 2.17F;
		if (promoOffers.size() > 0) {
			aspectRatio = AppUtils
					.getAspectRatio(((FeaturedShow) promoOffers.get(0))
							.getBitmap());
		}

		// In landscape, weight 1 with height 0 lets the LinearLayout give the pager the leftover
		// space.
		if (AppUtils.isLandscape(getActivity())) {
			pagerParams.weight = 1.0f;
			pagerParams.height = 0;
		} else {
			pagerParams.height = (int) (displayWidth / aspectRatio);
		}
		promoPager.setLayoutParams(pagerParams);
	}

	/**
	 * Each fetcher is recorded so onDestroy can clear its listener; when fetchImage returns an
	 * item, it is also passed to an ImageLoader with this fragment as listener.
	 */
	private void pollImage(String id, URI uri) {
		imagePoller = new ImageFetcher(getActivity());
		imagePollers.add(imagePoller);
		ImageItem imageItem = new ImageItem(id, 2,
				uri);
		imageItem = imagePoller.fetchImage(imageItem, this);
		if (imageItem != null) {
			new ImageLoader(getActivity()).fetchImage(imageItem, this);
		}
	}

	/**
	 * Counts bitmaps before removing the failed offer, then compares with the reduced size; with 3
	 * offers, 2 loaded and 1 failed, the result is 2 == 2, true.
	 */
	private boolean removePromoItemImage(ImageItem promoItem) {
		int imageCount = 0;
		int removeItem = -1;
		for (int i = 0; i < promoOffers.size(); i++) {
			if (((FeaturedShow) promoOffers.get(i)).getShowId().equals(
					promoItem.getShowId())) {
				removeItem = i;
			}
			if (((FeaturedShow) promoOffers.get(i)).getBitmap() != null) {
				imageCount++;
			}
		}
		if (removeItem != -1) {
			promoOffers.remove(removeItem);
		}

		if (imageCount == promoOffers.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true once every offer has a bitmap; with 3 offers, the third arriving makes 3 == 3
	 * and triggers the pager rebuild.
	 */
	private boolean setPromoItemImage(Bitmap image, String showId) {
		int imageCount = 0;
		for (FeaturedShow featuredShow : (ArrayList<FeaturedShow>) promoOffers) {
			if (featuredShow.getShowId().equals(showId)) {
				featuredShow.setBitmap(image);
			}
			if (featuredShow.getBitmap() != null) {
				imageCount++;
			}
		}
		if (imageCount == promoOffers.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Each dot's view id is its page index, which updatePromoIndicator compares with the selected
	 * position.
	 */
	private void setUpPromoIndicator(int size, int selectedItem) {
		layoutPromoIndicator = (LinearLayout) getView().findViewById(
				R.id.layout_promo_indicator);
		if (layoutPromoIndicator != null) {
			layoutPromoIndicator.removeAllViews();
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setId(i);
				imageView
						.setImageResource(i == selectedItem ? R.drawable.page_active
								: R.drawable.page_unactive);
				int padding = AppUtils.dpToPx(getActivity(), 4.0F);
				imageView.setPadding(padding, padding, padding, padding);
				layoutPromoIndicator.addView(imageView);
			}
		}
	}

	/**
	 * Rebuilds the adapter, listener, height, indicator and worker; it returns early with no view
	 * or no offers, so an empty list leaves the previous pager state in place.
	 */
	private void setUpPromoPager(final ArrayList promoOffers) {
		log.debug("setUpPromoPager");
		if (getView() == null || promoOffers == null
				|| promoOffers.size() == 0) {
			return;
		}

		promoAdapter = new PromoAdapter(getActivity(), promoOffers);
		promoPager = (ViewPager) getView().findViewById(R.id.pager_promo);
		// Saved state is turned off for the pager; the position is stored in onSaveInstanceState
		// and restored through restorePostition.
		promoPager.setSaveEnabled(false);

		// Keeps at most 5 pages alive either side when there are more than 10 offers; for example,
		// 12 offers gives 5 and 4 offers gives 4.
		int offsetLimit = promoOffers.size() > 10 ? 5 : promoOffers.size();
		promoPager.setOffscreenPageLimit(offsetLimit);

		promoPager.setAdapter(promoAdapter);
		promoAdapter.notifyDataSetChanged();

		promoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updatePromoIndicator(promoAdapter.getCount(), promoPager.getCurrentItem());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		if (restorePostition > 0) {
			if (promoAdapter != null && promoAdapter.getCount() > restorePostition) {
				promoPager.setCurrentItem(restorePostition, false);
			}
		}

		forceExactHeightToViewPager(promoOffers);

		promoPager.setVisibility(promoOffers.size() > 0 ? View.VISIBLE
				: View.GONE);
		setProgressIndicatorBigVisibility(promoOffers.size() == 0);
		setUpPromoIndicator(promoOffers.size() > 0 ? promoOffers.size() : 1,
				promoPager.getCurrentItem());

		// A running worker is cancelled first so that only one auto-scroll task exists at a time.
		if (promoOffers.size() > 0) {
			if (uiPromoWorker != null) {
				uiPromoWorker.cancel(true);
				uiPromoWorker = null;
			}
			uiPromoWorker = new UIPromoWorker();
			uiPromoWorker.execute();
		}
	}

	/**
	 * Rebuilds the dots when their count no longer matches the adapter; otherwise only the images
	 * are swapped.
	 */
	final void updatePromoIndicator(int itemCount, int selectedItemPosition) {
		if (layoutPromoIndicator != null) {
			if (layoutPromoIndicator.getChildCount() != itemCount) {
				setUpPromoIndicator(itemCount, selectedItemPosition);
			} else {
				for (int i = 0; i < layoutPromoIndicator.getChildCount(); i++) {
					ImageView imageView = (ImageView) layoutPromoIndicator
							.getChildAt(i);
					if (imageView != null) {
						imageView.setImageResource(imageView.getId() == selectedItemPosition ? R.drawable.page_active
								: R.drawable.page_unactive);
					}
				}
			}
		}
	}

	/**
	 * Called on the UI thread for each worker tick; it returns the position the next tick compares
	 * against.
	 */
	final int updatePromoPager(int lastPosition) {
		// Run auto scroll on promo pager.
		if (!isHidden() && promoPager != null
				&& promoPager.getAdapter() != null
				&& promoPager.getAdapter().getCount() > 1) {
			int currentPosition = promoPager.getCurrentItem();
			// A differing position means the user swiped since the last tick, so this tick only
			// resyncs; for example, with 3 pages and last = current = 2, it wraps to page 0.
			if (currentPosition == lastPosition) {
				if (currentPosition < promoPager.getAdapter().getCount() - 1) {
					promoPager.setCurrentItem(currentPosition + 1, true);
					updatePromoIndicator(promoAdapter.getCount(),
							promoPager.getCurrentItem());
					lastPosition = currentPosition + 1;
				} else {
					promoPager.setCurrentItem(0, true);
					updatePromoIndicator(promoAdapter.getCount(),
							promoPager.getCurrentItem());
					lastPosition = 0;
				}
			} else {
				lastPosition = currentPosition;
			}
		}
		return lastPosition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Defaults to false when there is no saved state.
		isReload = false;
		if (savedInstanceState != null) {
			isReload = savedInstanceState.getBoolean(STATE_RELOAD);
			restorePostition = savedInstanceState.getInt(
					STATE_PROMO_POSITION, 0);
		}

		// On first creation the list is still empty, so this returns at once; the real setup comes
		// from the image callbacks.
		setUpPromoPager(promoOffers);

		onlineLoaded = false;

		PromoLoader loader = new PromoLoader(getActivity());
		// The cache loader gets 3000L only when the network is available and this is not a reload;
		// otherwise it gets 0L.
		loader.fetchPromo(this, AppUtils.isNetworkAvailable(getActivity())
				&& !isReload ? 3000L : 0L);

		// A reload, marked by onSaveInstanceState, skips the network fetch entirely.
		if (!isReload) {
			promoPoller = new PromoFetcher(getActivity());
			promoPoller.fetchPromo(this);
		}

		forceExactHeightToEmptyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.promo_fragment_layout, null);
	}

	@Override
	public void onDestroy() {
		// Listeners are cleared before bitmaps are recycled so that late callbacks do not reach
		// this fragment.
		if (promoPoller != null) {
			promoPoller.clearListener();
		}
		for (ImageFetcher poller : (ArrayList<ImageFetcher>) imagePollers) {
			poller.clearListener();
		}
		destroyImages();
		super.onDestroy();
	}

	@Override
	public void onImageFetchFailed(ImageItem imageItem) {
		log.warn("onImageFetchFailed" + imageItem.toString());
		// The failed offer is dropped, and the pager is built once no offer is left without a
		// bitmap.
		if (removePromoItemImage(imageItem)) {
			setUpPromoPager(promoOffers);
		}
	}

	@Override
	public void onImageFetched(ImageItem imageItem, Bitmap bitmap) {
		log.debug("ImageFetched, showId: " + imageItem.getShowId());
		if (setPromoItemImage(bitmap, imageItem.getShowId())) {
			setUpPromoPager(promoOffers);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a worker still in RUNNING state is cancelled and flagged for restart.
		if (uiPromoWorker != null
				&& uiPromoWorker.getStatus() == AsyncTask.Status.RUNNING) {
			log.debug("Stopping the uiPromoWorker");
			uiPromoWorker.cancel(true);
			uiPromoWorker = null;

			isUiWorkerStopped = true;
		}
	}

	@Override
	public void onPromoFetchFailed(boolean fromOnline) {
		log.warn("onPromoFetchFailed, fromOnline: " + fromOnline);
	}

	@Override
	public void onPromoFetched(ItemList offers, boolean fromOnline) {
		// Whichever result arrives first is shown; cached results keep being accepted until one
		// comes with fromOnline true.
		if (!onlineLoaded) {
			log.debug("onPromoFetched, fromOnline: " + fromOnline);

			onlineLoaded = fromOnline;
			displayPlan(offers);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts auto-scroll only after onPause stopped it and offers exist.
		if (isUiWorkerStopped && uiPromoWorker == null && promoOffers != null
				&& promoOffers.size() > 0) {
			uiPromoWorker = new UIPromoWorker();
			uiPromoWorker.execute();
			log.debug("Restarting the uiPromoWorker");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Always true, so a recreated fragment treats itself as a reload.
		outState.putBoolean(STATE_RELOAD, true);

		if (promoPager != null) {
			if (promoPager.getAdapter() != null
					&& promoPager.getAdapter().getCount() > 0) {
				outState.putInt(STATE_PROMO_POSITION,
						promoPager.getCurrentItem());
			} else {
				// Keeps a restored position that has not yet been applied because the pager had no
				// pages.
				outState.putInt(STATE_PROMO_POSITION, restorePostition);
			}
		}
	}

	/**
	 * Updates promo offers display, scrolls offers
	 */
	class UIPromoWorker extends AsyncTask<Void, Void, Void> {
		/**
		 * Seeded in onPreExecute from the current page and replaced by each updatePromoPager
		 * result.
		 */
		int lastPostition;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// cancel(true) interrupts the sleep; the exception is swallowed, and the
				// isCancelled check ends the loop.
				Thread.sleep(PROMO_PAGER_INTERVAL);
			} catch (InterruptedException e) {
			}

			while (!isCancelled()) {
				// Each tick runs onProgressUpdate on the UI thread, where the pager is moved.
				publishProgress();
				try {
					Thread.sleep(PROMO_PAGER_INTERVAL);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (promoPager != null) {
				lastPostition = promoPager.getCurrentItem();
			} else {
				lastPostition = 0;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			lastPostition = updatePromoPager(lastPostition);
			super.onProgressUpdate(values);
		}
	}
}
