/*
 * Shows the show list in a ListView, filling it from a cache loader and, unless restoring from
 * saved state, a network fetcher. Both report through RepertoireListener, and an online result
 * locks the list against later replacement. successfulLoadersCount tracks loaders that have not
 * failed, and the empty view appears when it reaches zero. Image callbacks store bitmaps on the
 * ShowSummary items and update the visible row showing that show, while item clicks go to an
 * optional RepertoireClickListener.
 */
package ee.lannorix.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ee.mobi.scrolls.Logger;
import ee.lannorix.android.R;
import ee.lannorix.android.adapter.RepertoireAdapter;
import ee.lannorix.android.adapter.RepertoireViewHolder;
import ee.lannorix.android.cache.RepertoireLoader;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.network.RepertoireFetcher;
import ee.lannorix.android.network.RepertoireListener;
import ee.lannorix.android.util.AppUtils;

import java.util.ArrayList;

public class RepertoireFragment extends BaseFragment implements ImageListener,
		RepertoireListener {

	private static final String STATE_RELOAD = "ee.lannorix.android.STATE_RELOAD";
	private static final String STATE_LIST_TOP = "ee.lannorix.android.STATE_LIST_TOP";
	private static final String STATE_LIST_INDEX = "ee.lannorix.android.STATE_LIST_INDEX";

	private Logger log = Logger.getLogger(RepertoireFragment.class
			.getSimpleName());

	private ListView repertoireList;
	RepertoireAdapter repertoireAdapter;

	// Pollers
	private RepertoireFetcher repertoirePoller;

	private boolean isReload;
	private boolean onlineLoaded;

	/**
	 * Shared with RepertoireAdapter and replaced in place under its own lock, so the adapter keeps
	 * the same list reference.
	 */
	private ArrayList repertoire;

	/**
	 * -1 in listIndex or listTop means no saved scroll position to restore.
	 */
	private int listIndex;
	private int listTop;

	RepertoireClickListener listener;

	/**
	 * Incremented per loader started and decremented per failure; 0 after failures means both
	 * sources failed.
	 */
	private int successfulLoadersCount;

	/**
	 * Recycles and clears every ShowSummary bitmap; called from onDestroy.
	 */
	private boolean destroyImages() {
		for (BaseItem repertoireItem : (ArrayList<BaseItem>) repertoire) {
			if (repertoireItem != null
					&& repertoireItem instanceof ShowSummary
					&& ((ShowSummary) repertoireItem).getBitmap() != null) {
				((ShowSummary) repertoireItem).getBitmap().recycle();
				((ShowSummary) repertoireItem).setBitmap(null);
			}
		}

		return false;
	}

	private void displayPlan(ItemList items) {
		log.debug("displayPlan: " + items.size());

		// Fast scroll is turned off while the items are swapped and turned back on afterwards.
		repertoireList.setFastScrollEnabled(false);
		synchronized (repertoire) {
			repertoire.clear();
			repertoire.addAll(items.getItems());
			repertoireAdapter.setItems(repertoire);
		}

		setProgressIndicatorBigVisibility(false);

		if (repertoireList != null) {
			// Restores the first visible row and its pixel offset saved in onSaveInstanceState.
			if (listIndex != -1 && listTop != -1) {
				repertoireList.setSelectionFromTop(listIndex, listTop);
			}
		}
		repertoireList.setFastScrollEnabled(true);
	}

	public static RepertoireFragment newInstance() {
		return new RepertoireFragment();
	}

	/**
	 * Recycles any previous bitmap of the first matching show before storing the new one, and
	 * returns whether a match was found.
	 */
	private boolean setPlayImage(Bitmap image, String showId) {
		for (BaseItem repertoireItem : (ArrayList<BaseItem>) repertoire) {
			if (repertoireItem instanceof ShowSummary && ((ShowSummary) repertoireItem).getShowId().equals(showId)) {
				if (((ShowSummary) repertoireItem).getBitmap() != null) {
					((ShowSummary) repertoireItem).getBitmap().recycle();
					((ShowSummary) repertoireItem).setBitmap(null);
				}
				((ShowSummary) repertoireItem).setBitmap(image);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		repertoire = new ArrayList();

		repertoireList = (ListView) getView().findViewById(R.id.list);
		// The fragment is passed as the adapter's image listener, so image results arrive in
		// onImageFetched.
		repertoireAdapter = new RepertoireAdapter(getActivity(), repertoire,
				this);
		repertoireList.setFastScrollEnabled(true);
		repertoireList.setAdapter(repertoireAdapter);
		repertoireList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// Items are cast to ShowSummary; a null item or no listener makes the
						// click do nothing.
						ShowSummary show = (ShowSummary) repertoireAdapter
								.getItem(position);
						if (listener != null && show != null) {
							listener.onShowClick(show);
						}
					}
				});

		isReload = false;
		listIndex = -1;
		listTop = -1;

		if (savedInstanceState != null) {
			isReload = savedInstanceState.getBoolean(STATE_RELOAD);
			listIndex = savedInstanceState.getInt(STATE_LIST_INDEX);
			listTop = savedInstanceState.getInt(STATE_LIST_TOP);
		}

		setProgressIndicatorBigVisibility(true);
		onlineLoaded = false;
		successfulLoadersCount = 0;

		RepertoireLoader repertoireLoader = new RepertoireLoader(getActivity());
		// The cache loader gets 3000L when online and not a reload, else 0L, and counts as one
		// pending loader.
		repertoireLoader.fetchRepertoire(this, AppUtils
				.isNetworkAvailable(getActivity())
				&& !isReload ? 3000L : 0L);
		successfulLoadersCount++;

		// Only the first creation also starts the network fetcher, raising the count to 2.
		if (!isReload) {
			repertoirePoller = new RepertoireFetcher(getActivity());
			repertoirePoller.fetchRepertoire(this);
			successfulLoadersCount++;
		}

		log.debug("RepertoireActivity started");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.repertoire_fragment_layout, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (repertoirePoller != null) {
			// Detaches the fetcher so that results arriving after destruction are not delivered
			// here.
			repertoirePoller.setListener(null);
		}

		destroyImages();
	}

	@Override
	public void onImageFetchFailed(ImageItem imageItem) {
		log.warn("imageFetchFailed: " + imageItem.toString());
	}

	@Override
	public void onImageFetched(ImageItem imageItem, Bitmap bitmap) {
		log.debug("imageFetced() " + imageItem.toString());
		if (setPlayImage(bitmap, imageItem.getShowId())) {
			// Only on-screen rows are scanned; the first holder whose id matches gets the bitmap,
			// and then the loop ends.
			for (int i = 0; i < repertoireList.getChildCount(); i++) {
				Object holder = repertoireList.getChildAt(i).getTag();
				if (holder instanceof RepertoireViewHolder) {
					if (((RepertoireViewHolder) holder).id != null
							&& ((RepertoireViewHolder) holder).id
									.equals(imageItem.getShowId())) {
						((RepertoireViewHolder) holder).image
								.setImageBitmap(bitmap);
						return;
					}
				}
			}
		}
	}

	@Override
	public void onRepertoireFetchFailed(boolean fromOnline) {
		log.warn("onRepertoireFetchFailed, fromOnline: " + fromOnline);

		successfulLoadersCount--;
		// With both loaders started, two failures are needed before the empty view shows.
		if (successfulLoadersCount == 0) {
			setProgressIndicatorBigVisibility(false);
			setEmptyViewVisibility(true);
		}
	}

	@Override
	public void onRepertoireFetched(ItemList items, boolean fromOnline) {
		// Cached results may replace the list until one arrives with fromOnline true.
		if (!onlineLoaded) {
			log.debug("onRepertoireFetched: " + items.size() + " fromOnline: "
					+ fromOnline);

			onlineLoaded = fromOnline;
			displayPlan(items);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_RELOAD, true);

		if (repertoireList != null) {
			outState.putInt(STATE_LIST_INDEX, repertoireList
					.getFirstVisiblePosition());
			View v = repertoireList.getChildAt(0);
			// Offset of the first visible child, or 0 when the list has no children.
			int top = (v == null) ? 0 : v.getTop();
			outState.putInt(STATE_LIST_TOP, top);
		}
	}

	public void setListener(RepertoireClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Interface definition for a callback to be invoked when a repertoire show is
	 * clicked.
	 */
	public interface RepertoireClickListener {

		/**
		 * Gets the ShowSummary at the clicked position; called only when a listener is set and the
		 * item is non-null.
		 */
		void onShowClick(ShowSummary show);

	}

}
