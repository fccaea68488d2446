package ee.lannorix.android.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import ee.mobi.scrolls.NamedLogger;
import ee.lannorix.android.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * A singleton that removes old time plans, shows no longer referenced, and unknown image files on
 * a background thread.
 */
public class StorageCleaner {

	static final NamedLogger log = NamedLogger.get("StorageCleaner");

	private Context context;
	/**
	 * Replaced on every startCleaning call. CleanTask and CleanDone read it when they run.
	 */
	StorageCleanListener listener;

	private static StorageCleaner instance;

	private StorageCleaner(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept.
	 */
	public static synchronized StorageCleaner getInstance(Context context) {
		if (instance == null) {
			instance = new StorageCleaner(context);
		}
		return instance;
	}

	/**
	 * Queries and returns the ids of unused shows.
	 */
	private ArrayList queryUnusedShows(String[] showIds) {
		// A raw list that holds String show ids.
		ArrayList unusedIds = new ArrayList();

		final DatabaseLender dbLender = DatabaseLender.getInstance(context);
		final SQLiteDatabase db = dbLender.openDatabase();
		// An empty showIds array gives "NOT IN ()", which SQLite treats as true for every row, so
		// every show is returned.
		final Cursor c = db.query("shows",
				// columns
				new String[] {
						"show_id"
				},
				// selection
				"show_id NOT IN " + buildInClause(showIds),
				// selectionArgs
				null,
				// groupBy
				null,
				// having
				null,
				// orderBy
				null);
		if (c != null && c.moveToFirst()) {
			while (!c.isAfterLast()) {
				unusedIds.add(c.getString(c.getColumnIndex("show_id")));
				c.moveToNext();
			}
			c.close();
		} else if (c != null) {
			c.close();
		}
		// Each openDatabase here has exactly one closeDatabase, which keeps the lender count
		// balanced.
		dbLender.closeDatabase();

		return unusedIds;
	}

	/**
	 * Builds the value list for the SQL "in" clause.
	 * For example, the string ('1', '2', '4', '6') from an input
	 * String[] array of { "1","2","4","6" }
	 */
	private String buildInClause(String[] showIds) {
		// An empty array gives "()". A null element becomes the text 'null'. For example, { "a'b"
		// } gives ('a''b').
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < showIds.length; i++) {
			if (i != 0)
				sb.append(", ");
			// Quotes inside a value are doubled to keep the literal intact
			sb.append("'" + String.valueOf(showIds[i]).replace("'", "''") + "'");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Deletes files in the images directory whose names start with image_t, in any case, and whose
	 * absolute paths are not stored as image_local.
	 */
	final void removeUnusedImageFiles() {
		log.d("StorageCleaner: removeUnusedImageFiles ..");

		// Matching is exact string equality with File.getAbsolutePath(), so stored paths must use
		// that same absolute form or the file is deleted.
		final HashMap localImagePaths = this.getImageLocalPaths();

		File imagesDir = AppUtils.getImagesDir(context);
		// Without an images directory there is nothing to clean, and without the database no
		// file is known to be unused.
		if (imagesDir == null || localImagePaths == null) {
			return;
		}

		try {
			if (imagesDir.exists() && imagesDir.isDirectory()) {
				File[] unknownFiles = imagesDir.listFiles(new ImageFileFilter(this));
				if (unknownFiles != null) {
					for (File f : unknownFiles) {
						// Images that do not have a corresponding local path in db should be removed
						if (!localImagePaths.containsKey(f.getAbsolutePath())) {
							log.d("Found an unknown image file: " + f.getName() + ", removing ..");
							f.delete();
						}
					}
				}
			}
		} catch (SecurityException e) {
			log.e("removeUnusedImageFiles", e);
		}
	}

	/**
	 * Collects the distinct show_id values referenced by promos, repertoire and timeplan. The map
	 * serves only as a set.
	 */
	private String[] getAllShowIds() {
		final HashMap showIds = new HashMap();

		final DatabaseLender dbLender = DatabaseLender.getInstance(context);
		final String[] showIdTables = {
				"promos", "repertoire", "timeplan"
		};

		final SQLiteDatabase db = dbLender.openDatabase();
		for (int i = 0; i < showIdTables.length; i++) {
			final Cursor c = db.query(showIdTables[i],
					// columns
					new String[] {
							"show_id"
					},
					// selection
					null,
					// selection args
					null,
					// group by
					null,
					// having
					null,
					// order by
					null);

			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					showIds.put(c.getString(c.getColumnIndex("show_id")), 1);
					c.moveToNext();
				}
				c.close();
			} else if (c != null) {
				c.close();
			}
		}
		dbLender.closeDatabase();

		final String[] results = new String[showIds.keySet().size()];
		return (String[]) showIds.keySet().toArray(results);
	}

	/**
	 * Returns every image_local value as a map key, or null when the database is unavailable.
	 */
	private HashMap getImageLocalPaths() {
		final HashMap localImagePaths = new HashMap();

		final DatabaseLender dbLender = DatabaseLender.getInstance(context);
		final SQLiteDatabase db = dbLender.openDatabase();
		if (db == null) {
			// Closing here keeps the lender count balanced even without a database.
			dbLender.closeDatabase();
			log.e("getAllImageItemsAsList: SQLiteDatabase == null!");
			return null;
		}

		final Cursor c = db.query("images",
				// columns
				new String[] {
						"image_local"
				},
				// selection
				null,
				// selection args
				null,
				// group by
				null,
				// having
				null,
				// order by
				null);

		if (c != null && c.moveToFirst()) {
			while (!c.isAfterLast()) {
				localImagePaths.put(c.getString(c.getColumnIndex("image_local")), 1);
				c.moveToNext();
			}
			c.close();
		} else if (c != null) {
			c.close();
		}
		dbLender.closeDatabase();

		return localImagePaths;
	}

	/**
	 * Removes db time plan rows that are two or more months old
	 */
	protected void removeOldTimePlans() {
		log.d("StorageCleaner: removeOldTimePlans ..");

		final DatabaseLender dbLender = DatabaseLender.getInstance(context);
		final SQLiteDatabase db = dbLender.openDatabase();
		if (db == null) {
			dbLender.closeDatabase();
			return;
		}

		try {
			final ArrayList timePlanIds = new ArrayList();
			final Cursor c = db.query("timeplan",
					// columns
					new String[] {
							"id", "timeplan_month", "timeplan_year"
					},
					// selection
					null,
					// selection args
					null,
					// group by
					null,
					// having
					null,
					// order by
					null);

			if (c != null) {
				if (c.moveToFirst()) {
					// operationCal keeps the current time of day, so a time plan landing exactly
					// on the 1st at 00:00 is not after it.
					Calendar operationCal = new GregorianCalendar();
					// Compare against the first day of the current month
					operationCal.set(Calendar.DAY_OF_MONTH, 1);

					while (!c.isAfterLast()) {
						int year = c.getInt(c.getColumnIndex("timeplan_year"));
						int month = c.getInt(c.getColumnIndex("timeplan_month"));

						// The stored month is 1-based, as saveTimePlan stores it. On 15 May, March
						// becomes 1 May after adding two months and is removed, while April becomes
						// 1 June and is kept.
						Calendar timePlanCal = new GregorianCalendar(year, month - 1, 1);
						// Remove time plans, that are older than 2 months from now
						timePlanCal.add(Calendar.MONTH, 2);
						if (!timePlanCal.after(operationCal)) {
							timePlanIds.add(Long.toString(c.getLong(c.getColumnIndex("id"))));
						}
						c.moveToNext();
					}
				}
				c.close();
			}

			// With no old rows the clause is "id IN ()", which matches nothing, so the count is 0.
			int count = db.delete("timeplan", "id IN " + buildInClause((String[]) timePlanIds.toArray(new String[] { })), null);
			if (count > 0) {
				log.d("removeOldTimePlans - removed " + count + " entries ..");
			}
		} catch (SQLException e) {
			log.e("removeOldTimePlans", e);
		} catch (Exception e) {
			log.e("removeOldTimePlans", e);
		} finally {
			dbLender.closeDatabase();
		}
	}

	/**
	 * Each call starts another cleaning thread. The lock covers only the listener swap and the
	 * thread start.
	 */
	public synchronized void startCleaning(StorageCleanListener listener) {
		this.listener = listener;

		Handler handler = new Handler(context.getMainLooper());
		(new Thread(new CleanTask(this, handler), "StorageCleanerThread")).start();
	}

	/**
	 * Removes shows that are not referenced by promos, repertoire or time plans
	 */
	protected void removeUnusedShows() {
		// If no table references any show, every show is deleted.
		log.d("StorageCleaner: removeUnusedShows ..");

		// Get all the unused show ids we want to remove
		final ArrayList unusedShowIds = this.queryUnusedShows(getAllShowIds());
		if (unusedShowIds.size() > 0) {
			log.d("StorageCleaner: removeUnusedShows - found " + unusedShowIds.size() + " unknown shows");
		}

		// Delete all the unused shows from all the tables
		final ShowDatabase db = new ShowDatabase(context);

		// Deletion goes through ShowDatabase.deleteShow, one call per id.
		for (String id : (ArrayList<String>) unusedShowIds)
			db.deleteShow(id);
	}
}
