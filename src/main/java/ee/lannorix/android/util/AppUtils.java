/*
 * Static helpers shared by the screens: conversions between text and dates in the form my_schedule
 * stores, device queries, and list operations on ScheduleEntry. Each async loader or saver creates
 * a ShowDatabase on a new thread, makes one database call there, and posts the result through a
 * Handler bound to the main looper, so listeners can touch views. isSameEvent formats a
 * Performance start exactly as saveShowToSchedule stores it, which lets a saved performance be
 * recognised by plain string comparison.
 */
package ee.lannorix.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import ee.lannorix.android.R;
import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Static helpers for dates, device state and the my_schedule table. The async ones read the
 * database on a new thread and answer their listener on the main thread.
 */
public class AppUtils {

	/** The form my_schedule.show_date is stored in. */
	private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm";

	private AppUtils() {
	}

	/**
	 * Returns null when the text is missing or not a valid URI.
	 */
	public static URI parseUri(String uri) {
		if (uri == null) {
			return null;
		}
		try {
			// Trimming lets feed text with surrounding spaces still parse.
			return new URI(uri.trim());
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Joins the feed's time ("HH:mm") and date ("dd.MM.yyyy"). Without a time the date's midnight
	 * is taken; an unparsable date gives null.
	 */
	public static Date parseDateWithTime(String time, String date) {
		if (time == null || time.trim().length() == 0) {
			return parseDate(date, "dd.MM.yyyy");
		}
		// Both parts are trimmed and joined with one space: a time of " 19:00 " and a date in
		// dd.MM.yyyy form become the "dd.MM.yyyy HH:mm" text that DATE_TIME_PATTERN reads.
		return parseDateTime(date.trim() + " " + time.trim());
	}

	/**
	 * Parses "dd.MM.yyyy HH:mm", as formatDateTime gives it; null when it does not parse.
	 */
	public static Date parseDateTime(String dateTime) {
		return parseDate(dateTime, DATE_TIME_PATTERN);
	}

	private static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on every call because the class keeps parse state and
			// may be called from worker threads. It uses the default locale and time zone and is
			// lenient, so an out-of-range field rolls over instead of failing.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Gives "dd.MM.yyyy HH:mm", the form ShowDatabase stores in my_schedule.show_date.
	 */
	public static String formatDateTime(Context context, Date date) {
		// The text keeps the minutes and drops the seconds, so parseDateTime reads back the same
		// minute.
		return formatDate(date, DATE_TIME_PATTERN);
	}

	public static String formatDate(Date date, String pattern) {
		// Follows the default locale, so day and month names in patterns such as EEEE come out in
		// the device language.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Day header of the play plan, e.g. "Friday 05.03".
	 */
	public static String formatDayDate(Context context, Date date) {
		return formatDate(date, "EEEE dd.MM");
	}

	/**
	 * Month header of my schedule, e.g. "March 2024".
	 */
	public static String formatMonthYear(Context context, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is 0-based, which matches the index getMonthName expects; the year is
		// appended as a plain number.
		return getMonthName(context, cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
	}

	/**
	 * @param month 0-based, as Date.getMonth and Calendar.MONTH give it
	 */
	public static String getMonthName(Context context, int month) {
		// The month_names array needs twelve entries starting with January; an index beyond its
		// length throws.
		return context.getResources().getStringArray(R.array.month_names)[month];
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}

	public static File getImagesDir(Context context) {
		// The directory is not created here; callers that write into it must call mkdirs, as the
		// application test does.
		return new File(context.getFilesDir(), "images");
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5 and truncates to 15, while 3 dp gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Width divided by height.
	 */
	public static float getAspectRatio(Bitmap bitmap) {
		// Float division keeps the fraction: 300 by 200 gives 1.5, where int division would give
		// 1.
		return (float) bitmap.getWidth() / (float) bitmap.getHeight();
	}

	/**
	 * Sorts the schedule entries in place by their date, earliest first, and returns the list.
	 */
	public static ArrayList sortByDate(ArrayList entries) {
		Collections.sort((ArrayList<ScheduleEntry>) entries, new Comparator<ScheduleEntry>() {
			@Override
			public int compare(ScheduleEntry lhs, ScheduleEntry rhs) {
				// Parsed dates are compared rather than strings because the stored text starts
				// with the day; as text, day 31 of one month would sort after day 01 of the next.
				return parseDateTime(lhs.getDate()).compareTo(parseDateTime(rhs.getDate()));
			}
		});
		return entries;
	}

	/**
	 * Returns the entries of the show with the given id.
	 */
	public static ArrayList filterByShowId(ArrayList entries, String showId) {
		// Returns a new list and leaves the input unchanged. A null showId matches nothing,
		// because String.equals(null) is false.
		ArrayList result = new ArrayList();
		for (ScheduleEntry entry : (ArrayList<ScheduleEntry>) entries) {
			if (entry.getShowId() != null && entry.getShowId().equals(showId)) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * A performance and a saved entry are the same event when start time and location match.
	 */
	public static boolean isSameEvent(Performance performance, ScheduleEntry entry) {
		// Both sides are compared as text in the stored pattern, ignoring case, so a performance
		// matches only an entry saved for the same minute at a venue with the same name.
		return performance.getDate() != null
				&& formatDate(performance.getDate(), DATE_TIME_PATTERN).equalsIgnoreCase(entry.getDate())
				&& performance.getVenue().equalsIgnoreCase(entry.getLocation());
	}

	public static void loadScheduleAsync(final Context context, final ScheduleLoadListener listener) {
		// The Handler is created on the calling thread but bound to the main looper, so the answer
		// arrives on the UI thread whichever thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList schedule = new ShowDatabase(context).loadMySchedule(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onMyScheduleLoaded(schedule);
					}
				});
			}
		}).start();
	}

	/**
	 * Loads the show from the cache; nothing is answered when it is not cached.
	 */
	public static void loadShowAsync(final Context context, final String showId, final ShowLoadListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Repertoire show = new ShowDatabase(context).loadShow(showId);
				// A cache miss posts nothing, so a caller must not rely on this callback to end a
				// loading state.
				if (show != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onShowLoaded(show);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Loads one my_schedule entry by its id; the listener gets null when there is none.
	 */
	public static void loadShowAsync(final Context context, final long scheduleId, final ShowFetchListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ScheduleEntry entry = new ShowDatabase(context).loadShow(context, scheduleId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onShowFetched(entry);
					}
				});
			}
		}).start();
	}

	/**
	 * Deletes one my_schedule row by its id, then answers with that id.
	 */
	public static void deleteShowAsync(final Context context, final String scheduleId, final ShowDeleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ShowDatabase(context).deleteScheduledShow(scheduleId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The id is echoed back so the listener can remove the matching entry
						// without a reload; the call does not report whether a row was actually
						// deleted.
						listener.onShowDeleted(scheduleId);
					}
				});
			}
		}).start();
	}

	/**
	 * Saves the performance of the show to my_schedule; when a row was written the listener gets
	 * its id and the performance's start.
	 */
	public static void saveShowToSchedule(final Context context, final Repertoire show, final Performance performance,
			final EventAddListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Show-level fields come from the Repertoire and the venue and time from the
				// Performance. The start is passed both as a Date and as the stored text.
				final long id = new ShowDatabase(context).saveShowToSchedule(context, show.getId(), performance.getVenue(),
						show.getGenre(), performance.getDate(), show.getLength(), show.getTitle(),
						formatDateTime(context, performance.getDate()));
				// 0 and -1 mean nothing was saved.
				if (id > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The Calendar is built from the same performance date that was
							// stored, so the listener gets the exact saved start.
							Calendar start = Calendar.getInstance();
							start.setTime(performance.getDate());
							listener.onEventAdded(id, start);
						}
					});
				}
			}
		}).start();
	}
}
