/*
 * Detail screen for one show, chosen by the id extra. onCreate requests the show from the local
 * cache and, unless the activity is being recreated, from the network; a cached result is
 * displayed until an online one arrives, and an empty state appears only when every request
 * failed. Displaying a show fills the header and the four tab fragments, starts image downloads
 * that feed the image pager once all have finished, and loads the user's schedule, which prunes
 * past entries and fills the schedule and tickets tabs. Tab buttons choose which of the four
 * fragments is visible through showFragment.
 */
package ee.lannorix.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.cache.ImageLoader;
import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.cache.ShowLoader;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.network.ImageFetcher;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.network.ShowFetcher;
import ee.lannorix.android.network.ShowListener;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.EventAddListener;
import ee.lannorix.android.util.ScheduleLoadListener;
import ee.lannorix.android.util.ShowDeleteListener;
import ee.lannorix.android.fragment.BitmapViewPagerFragment;
import ee.lannorix.android.fragment.MyScheduleListFragment;
import ee.lannorix.android.fragment.ShowInfoFragment;
import ee.lannorix.android.fragment.ShowTicketsFragment;
import ee.lannorix.android.fragment.ShowTicketsFragment.PlayDetailTicketsClickListener;
import ee.lannorix.android.fragment.ShowVideosFragment;
import ee.lannorix.android.reciever.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity shows information about a specific play.
 */
public class ShowActivity extends BaseActivity
		implements ImageListener, ShowListener, ScheduleLoadListener, EventAddListener, ShowDeleteListener, PlayDetailTicketsClickListener
{
	// true once the show was displayed from online data; later fetches are then not displayed again
	private boolean showFetched;
	/**
	 * Counts the show requests started in onCreate, one or two; only failures decrement it, and
	 * displayShow(null) runs when it reaches zero. E.g. both fail: 2, 1, 0, empty state; cache
	 * succeeds and network fails: 2, 1, nothing more.
	 */
	private int pendingRequests;
	/**
	 * Last show passed to displayShow, possibly null; updateTicketsButton and onMyScheduleLoaded
	 * read it.
	 */
	private Repertoire showInfo;
	/**
	 * Id of the tab fragment currently shown; it starts at 0, which matches no tab, so the first
	 * showFragment call always goes ahead.
	 */
	private int visibleFragment;
	private Fragment infoFragment;
	private Fragment ticketsFragment;
	private Fragment videosFragment;
	private Fragment myScheduleFragment;
	private Fragment imagesFragment;
	private TextView headerView;
	private TextView genreView;
	private TextView locationView;
	private TextView lengthView;
	private View lengthSeparator;
	private View genreSeparator;
	private ImageView infoButton;
	private ImageView videosButton;
	private ImageView ticketsButton;
	private ImageView scheduleButton;
	private String showId;
	private ImageFetcher imageLoader;
	private ShowFetcher showLoader;
	/**
	 * True after recreation, because onSaveInstanceState always stores true; only the cache is
	 * then queried and no progress bar is shown.
	 */
	private boolean reload;
	/**
	 * Image items of the current show, one per distinct URL; rebuilt by every loadImages call and
	 * null until the first one.
	 */
	private ArrayList pendingImages;
	private boolean promoShown = false;

	/**
	 * This Class implements onClick Listener for Show-Info.
	 */
	private class ShowInfoClickListener implements View.OnClickListener
	{
		/**
		 * Each tab listener keeps the activity and passes its own fixed fragment id to
		 * showFragment.
		 */
		ShowActivity showActivity;

		public ShowInfoClickListener(ShowActivity showActivity)
		{
			this.showActivity = showActivity;
		}

		@Override
		public void onClick(View view)
		{
			showActivity.showFragment(R.id.fragment_show_info);
		}
	}

	/**
	 * This Class implements onClick Listener for Show-Tickets.
	 */
	private class ShowTicketsClickListener implements View.OnClickListener
	{
		ShowActivity showActivity;

		public ShowTicketsClickListener(ShowActivity showActivity)
		{
			this.showActivity = showActivity;
		}

		@Override
		public void onClick(View view)
		{
			showActivity.showFragment(R.id.fragment_show_tickets);
		}
	}

	/**
	 * This Class implements onClick Listener for Show-Videos.
	 */
	private class ShowVideosClickListener implements View.OnClickListener
	{
		ShowActivity showActivity;

		public ShowVideosClickListener(ShowActivity showActivity)
		{
			this.showActivity = showActivity;
		}

		@Override
		public void onClick(View view)
		{
			showActivity.showFragment(R.id.fragment_show_videos);
		}
	}

	/**
	 * This Class implements onClick Listener for Schedule.
	 */
	private class ShowSchedulesClickListener implements View.OnClickListener
	{
		ShowActivity showActivity;

		public ShowSchedulesClickListener(ShowActivity showActivity)
		{
			this.showActivity = showActivity;
		}

		@Override
		public void onClick(View view)
		{
			showActivity.showFragment(R.id.fragment_my_schedules);
		}
	}

	/**
	 * Sets the active fragment
	 */
	void showFragment(int fragmentId)
	{
		// A click on the tab that is already visible does nothing.
		if (visibleFragment != fragmentId)
		{
			visibleFragment = fragmentId;

			// Only the info and tickets fragments are null-checked; each case shows one fragment,
			// hides the other three and marks only the matching button as selected.
			if (infoFragment != null && ticketsFragment != null)
			{
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				switch (fragmentId)
				{
				case R.id.fragment_show_info:
					ft.show(infoFragment);
					ft.hide(ticketsFragment);
					ft.hide(videosFragment);
					ft.hide(myScheduleFragment);

					infoButton.setSelected(true);
					videosButton.setSelected(false);
					ticketsButton.setSelected(false);
					scheduleButton.setSelected(false);
					break;
				case R.id.fragment_show_videos:
					ft.show(videosFragment);
					ft.hide(ticketsFragment);
					ft.hide(infoFragment);
					ft.hide(myScheduleFragment);

					infoButton.setSelected(false);
					videosButton.setSelected(true);
					ticketsButton.setSelected(false);
					scheduleButton.setSelected(false);
					break;
				case R.id.fragment_show_tickets:
					ft.show(ticketsFragment);
					ft.hide(infoFragment);
					ft.hide(videosFragment);
					ft.hide(myScheduleFragment);

					infoButton.setSelected(false);
					videosButton.setSelected(false);
					ticketsButton.setSelected(true);
					scheduleButton.setSelected(false);
					break;
				case R.id.fragment_my_schedules:
					ft.show(myScheduleFragment);
					ft.hide(videosFragment);
					ft.hide(ticketsFragment);
					ft.hide(infoFragment);

					infoButton.setSelected(false);
					videosButton.setSelected(false);
					ticketsButton.setSelected(false);
					scheduleButton.setSelected(true);
					break;
				// An unknown id, such as 0, commits an empty transaction.
				default:
					break;
				}
				ft.commit();
			}
			else
			{
				log.w("setDisplayedFragment: fragmentInfo == null || fragmentTickets == null");
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(false);

		setContentView(R.layout.show_activity_layout);

		// retrieve shown play from intent
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			showId = extras.getString("ee.lannorix.android.EXTRA_SHOW_ID");
		}

		// Info tab by default; a restored bundle brings back the tab that was visible before
		// recreation.
		int fragmentId = R.id.fragment_show_info;

		if (savedInstanceState != null)
		{
			fragmentId = savedInstanceState.getInt("ee.lannorix.android.STATE_VISIBLE_FRAGMENT");
		}

		headerView = (TextView) findViewById(R.id.text_show_header);
		genreView = (TextView) findViewById(R.id.text_show_genre);
		locationView = (TextView) findViewById(R.id.text_show_location);
		lengthView = (TextView) findViewById(R.id.show_length);
		genreSeparator = findViewById(R.id.separator_genre);
		lengthSeparator = findViewById(R.id.separator_length);

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null)
		{
			// The tab fragments are declared in the layout, so they are found by id only after
			// setContentView.
			infoFragment = fragmentManager.findFragmentById(R.id.fragment_show_info);
			ticketsFragment = fragmentManager.findFragmentById(R.id.fragment_show_tickets);
			videosFragment = fragmentManager.findFragmentById(R.id.fragment_show_videos);
			myScheduleFragment = fragmentManager.findFragmentById(R.id.fragment_my_schedules);
			imagesFragment = fragmentManager.findFragmentById(R.id.fragment_images_viewpager);

		}
		else
		{
			log.w("setDisplayedFragment: FragmentManager == null");
		}

		infoButton = (ImageView) findViewById(R.id.btn_show_info);
		if (infoButton != null)
		{
			infoButton.setOnClickListener(new ShowInfoClickListener(this));
		}

		ticketsButton = (ImageView) findViewById(R.id.btn_show_tickets);
		if (ticketsButton != null)
		{
			ticketsButton.setOnClickListener(new ShowTicketsClickListener(this));
		}

		videosButton = (ImageView) findViewById(R.id.btn_show_videos);
		videosButton.setOnClickListener(new ShowVideosClickListener(this));

		scheduleButton = (ImageView) findViewById(R.id.btn_my_schedule);
		scheduleButton.setOnClickListener(new ShowSchedulesClickListener(this));

		// Runs after the fragments and buttons are found, since showFragment uses both.
		showFragment(fragmentId);

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null)
		{
			ShowTicketsFragment fragTicket = (ShowTicketsFragment) fm.findFragmentById(R.id.fragment_show_tickets);

			if (fragTicket != null)
			{
				// The tickets fragment reports ticket clicks and schedule additions back to this
				// activity; the schedule list reports its buy clicks.
				fragTicket.setListener(this);
				fragTicket.setSchedulesListener(this);
			}

			MyScheduleListFragment fragSchedule = (MyScheduleListFragment) fm.findFragmentById(R.id.fragment_my_schedules);
			if (fragSchedule != null)
			{
				fragSchedule.setBuyTicketListener(this);
			}
		}

		reload = false;
		if (savedInstanceState != null)
		{
			reload = savedInstanceState.getBoolean("ee.lannorix.android.STATE_RELOAD");
		}

		showFetched = false;
		pendingRequests = 0;

		// The cache request always runs; like the network request below, it counts toward
		// pendingRequests.
		new ShowLoader(this).fetchShow(showId, this);
		pendingRequests++;

		// The network request is skipped after recreation; its fetcher is kept in showLoader so
		// onDestroy can detach this activity from it.
		if (!reload)
		{
			showProgress(true);
			showLoader = new ShowFetcher(this);
			showLoader.fetchShow(showId, this);
			pendingRequests++;
		}

		log.d("PlayDetailActivity started");

		// The promo image is read from the local database by show id, independently of the two
		// show requests.
		loadPromoImage(showId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("ee.lannorix.android.STATE_VISIBLE_FRAGMENT", visibleFragment);
		// Always true, so a recreated activity queries only the cache.
		outState.putBoolean("ee.lannorix.android.STATE_RELOAD", true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Detaches this activity from each fetcher it created.
		if (showLoader != null)
		{
			showLoader.setListener(null);
		}
		if (imageLoader != null)
		{
			imageLoader.setListener(null);
		}
	}

	@Override
	public void onShowFetched(final Repertoire show, final boolean isOnline)
	{
		// showFetched stays false after a cached result and becomes true after an online one, so
		// an online result replaces a cached one and nothing is displayed after it. E.g. cache
		// then network: both displayed; network then cache: the cache result is ignored.
		if (!showFetched)
		{
			log.d("showFetched, fromOnline: " + isOnline);

			showFetched = isOnline;
			displayShow(show);
		}
		if (isOnline)
		{
			// Only the network request turned the progress bar on, so only an online result turns
			// it off.
			showProgress(false);
		}

		// The title is updated even when displaying was skipped above.
		getSupportActionBar().setTitle(show.getTitle());
	}

	@Override
	public void onShowFetchFailed(final boolean isOnline)
	{
		log.e("onShowFetchFailed, fromOnline: " + isOnline);

		pendingRequests--;

		if (pendingRequests == 0)
		{
			displayShow(null);
		}
		if (isOnline)
		{
			showProgress(false);
		}
	}

	private void displayShow(Repertoire show)
	{
		// Stored before the null check, so updateTicketsButton sees the current show or null, and
		// null hides the tickets button.
		showInfo = show;

		// nothing to display when the show could not be loaded
		if (show == null)
		{
			updateTicketsButton();
			return;
		}

		// While finishing, the fragments and header are left alone; the length text and the
		// schedule load below still run.
		if (!isFinishing())
		{

			// display info tab
			((ShowInfoFragment) infoFragment).updateShowInfo(show);

			// display tickets and videos
			updateTicketsButton();
			((ShowTicketsFragment) ticketsFragment).updateTicketsInfo(show);
			((ShowVideosFragment) videosFragment).updateList(show);

			// update images
			loadImages(show);

			// update headers
			headerView.setText(show.getTitle());

			// display genre
			if (!TextUtils.isEmpty(show.getGenre()))
			{
				genreSeparator.setVisibility(View.VISIBLE);
				genreView.setText(show.getGenre());
			}

			// display first location
			if (show.getPerformanceCount() != 0)
			{
				// This branch shows the first performance's venue and is also the one that reveals
				// the length separator.
				lengthSeparator.setVisibility(View.VISIBLE);
				locationView.setText(show.getPerformance(0).getVenue());
			}
		}

		// A missing length or "00:00" leaves the length view unchanged; e.g. "02:15" is formatted
		// into the text_play_length string.
		if (!TextUtils.isEmpty(show.getLength()) && !"00:00".equals(show.getLength()))
		{
			lengthView.setText(getResources().getString(R.string.text_play_length, show.getLength()));
		}

		updateTicketsButton();
		// This activity is the schedule listener; onMyScheduleLoaded reads showInfo, which was set
		// at the top of this method.
		AppUtils.loadScheduleAsync(this, ShowActivity.this);
	}

	/**
	 * Takes images from show, creates imageLoader and starts to fetch images.
	 *
	 * @param show the show info object.
	 */
	private void loadImages(Repertoire show)
	{
		// The whole batch is skipped when the list is empty or its first item has no URL; items
		// after the first are checked one by one below.
		if (show == null || show.getImages() == null || show.getImages().size() <= 0 || show.getImages().get(0).getServerUri() == null
				|| TextUtils.isEmpty(show.getImages().get(0).getServerUri().toString()))
		{
			return;
		}

		// The promo image's fetcher is kept, so onDestroy still detaches it.
		if (imageLoader == null)
		{
			imageLoader = new ImageFetcher(this);
		}
		// Replaced on every call, so the pager is built only from the images of the show just
		// displayed.
		pendingImages = new ArrayList();

		// Items without a URL, or whose URL is already pending, are skipped, so each URL is loaded
		// once; URLs A, B, A give two pending items.
		for (ImageItem item : show.getImages())
		{
			boolean cont = item.getServerUri() == null;
			for (Object pendingItemObj : pendingImages)
			{
				ImageItem pendingItem = (ImageItem) pendingItemObj;
				if (item.getServerUri() != null && item.getServerUri().equals(pendingItem.getServerUri()))
				{
					cont = true;
					break;
				}
			}
			if (cont)
			{
				continue;
			}
			pendingImages.add(item);
			// Each download reports to a ShowImageLoadingListener made for that item.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getServerUri().toString(), new ShowImageLoadingListener(ShowActivity.this, item));
		}
	}

	/**
	 * Loads the promo image of the show and fetches it.
	 *
	 * @param showId the id of the show.
	 */
	private void loadPromoImage(final String showId)
	{
		ShowDatabase showDatabase = new ShowDatabase(this);
		// image type 2 is the promo image
		ImageItem promoImage = showDatabase.loadImage(showId, 2);

		// Without a stored promo image, imageLoader stays null here and loadImages creates it
		// later.
		if (promoImage == null)
		{
			log.d("this Show does not have a promoImage");
			return;
		}
		promoShown = true;

		imageLoader = new ImageFetcher(this);
		ImageItem item = imageLoader.fetchImage(promoImage, this);

		// When the fetcher returns an item, that item is also passed to the cache ImageLoader with
		// this activity as listener.
		if (item != null)
		{
			ImageLoader loader = new ImageLoader(this);
			loader.fetchImage(item, this);
		}
	}

	/**
	 * Listener for fetching an item
	 */
	@Override
	public void onImageFetched(final ImageItem item, final Bitmap bitmap)
	{
		// Results that arrive while the activity is finishing are dropped.
		if (isFinishing())
		{
			return;
		}

		if (imagesFragment != null)
		{
			// pendingImages is null until loadImages has run, so an image result that comes
			// earlier, such as the promo image, never reaches the pager.
			if (pendingImages != null)
			{
				// The pager is built only once every pending item has a bitmap, in list order;
				// e.g. with three images it is set up on the third result.
				if (applyFetchedImage(bitmap, item))
				{
					ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
					for (Object resultItemObj : pendingImages)
					{
						ImageItem resultItem = (ImageItem) resultItemObj;
						bmps.add(resultItem.getBitmap());
					}
					((BitmapViewPagerFragment) imagesFragment).setUpViewPager(bmps);
				}
			}
		}
	}

	private boolean applyFetchedImage(final Bitmap bitmap, final ImageItem item)
	{
		int counter = 0;
		for (Object resultItemObj : pendingImages)
		{
			ImageItem resultItem = (ImageItem) resultItemObj;
			// Items are matched by URL; loadImages keeps URLs distinct, so at most one item takes
			// the bitmap.
			if (resultItem.getServerUri() != null && resultItem.getServerUri().equals(item.getServerUri()))
			{
				resultItem.setBitmap(bitmap);
			}
			counter = resultItem.getBitmap() != null ? counter + 1 : counter;
		}
		// True once every item has a bitmap, counting those filled by earlier results too.
		return counter == pendingImages.size();
	}

	@Override
	public void onImageFetchFailed(ImageItem item)
	{
		log.e("onImageFetchFailed");

		if (pendingImages != null)
		{
			// Dropping the failed item lets the rest complete the pager: three pending, two loaded
			// and the third failing gives a two-image pager. If every image fails, the list is
			// empty, 0 equals size 0 and the pager gets an empty list.
			pendingImages.remove(item);

			if (allImagesFetched())
			{
				if (imagesFragment != null)
				{
					ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();

					for (Object resultItemObj : pendingImages)
					{
						ImageItem resultItem = (ImageItem) resultItemObj;

						bmps.add(resultItem.getBitmap());
					}

					((BitmapViewPagerFragment) imagesFragment).setUpViewPager(bmps);
				}
			}
		}
	}

	private void updateTicketsButton()
	{
		if (showInfo == null)
		{
			ticketsButton.setVisibility(View.GONE);
		}
		else
		{
			// The tickets tab button is visible only when the show has at least one performance.
			ticketsButton.setVisibility(!showInfo.getPerformances().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private boolean allImagesFetched()
	{
		// A missing list counts as not fetched, while an empty list counts as fetched.
		if (pendingImages == null)
		{
			return false;
		}

		int counter = 0;
		for (Object resultItemObj : pendingImages)
		{
			ImageItem resultItem = (ImageItem) resultItemObj;
			counter = resultItem.getBitmap() != null ? counter + 1 : counter;
		}

		return counter == pendingImages.size();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMyScheduleLoaded(final ArrayList schedules)
	{
		log.d("Schedules loaded: " + schedules);
		// The schedule tab below gets only this show's entries, filtered by showInfo's id, so
		// showInfo must be non-null; the tickets fragment gets the whole list.
		ArrayList<ScheduleEntry> scheduleEntries = new ArrayList<ScheduleEntry>();

		// Each entry dated at or before the current time is deleted asynchronously but still
		// appears in the lists built here; onShowDeleted then reloads the schedule. E.g. an entry
		// one hour old is deleted, and so is one dated exactly now, since compareTo returns 0.
		for (BaseItem schedule : (ArrayList<BaseItem>) schedules)
		{
			scheduleEntries.add((ScheduleEntry) schedule);

			Date showTime = AppUtils.parseDateTime(((ScheduleEntry) schedule).getDate());
			Date nowTime = new Date(System.currentTimeMillis());

			if (nowTime.compareTo(showTime) >= 0)
			{
				AppUtils.deleteShowAsync(ShowActivity.this, schedule.getId(), this);
			}
		}

		((MyScheduleListFragment) myScheduleFragment).updateMyScheduleList(AppUtils.filterByShowId(scheduleEntries, showInfo.getId()));
		((ShowTicketsFragment) ticketsFragment).setScheduledShows(scheduleEntries);
		((ShowTicketsFragment) ticketsFragment).updateTicketsInfo(showInfo);

	}

	@Override
	public void onEventAdded(final long scheduleId, final Calendar showStart)
	{
		log.d("onSavedToSchedule");

		// Reloads the schedule so both tabs show the new entry.
		AppUtils.loadScheduleAsync(this, this);

		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID", scheduleId);
		// The schedule id, narrowed to int, is the request code, so each entry gets its own
		// PendingIntent and adding the same id again reuses it; ids are told apart only by their
		// low 32 bits.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) scheduleId, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC fires at the wall-clock show start but does not wake a sleeping device;
		// AlarmReceiver receives the schedule id extra.
		alarmManager.set(AlarmManager.RTC, showStart.getTimeInMillis(), pendingIntent);
	}

	@Override
	public void onShowDeleted(final String scheduleId)
	{
		log.d("deleted show: " + scheduleId);

		// Reloads the schedule so both tabs drop the deleted entry.
		AppUtils.loadScheduleAsync(this, this);
	}

	@Override
	public void onTicketClick(String buyLink, String showName)
	{
		// Takes the same path as every ticket click: an analytics event, then the link opened with
		// ACTION_VIEW.
		openBuyLink(buyLink, showName);
	}
}
