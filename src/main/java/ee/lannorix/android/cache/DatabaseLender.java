package ee.lannorix.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ee.mobi.scrolls.NamedLogger;

/**
 * Provides the application with SQLite database.
 * Rents the database object out when needed,
 * keeping track on how many resources are using the database object,
 * and closing it when no resources need it anymore.
 */
public class DatabaseLender {

	private static final NamedLogger log = NamedLogger.get("DatabaseLender");

	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. The helper is closed only when
	 * this count returns to zero.
	 */
	private volatile int openCount;

	private static DatabaseLender instance;
	private DatabaseHelper helper;

	/**
	 * A class which rents an SQLiteDatabase object.
	 */
	private DatabaseLender(Context context) {
		helper = new DatabaseHelper(context);
		openCount = 0;
	}

	/**
	 * Creates and/or returns the static DatabaseLender instance.
	 */
	public static synchronized DatabaseLender getInstance(Context context) {
		// Only the first caller's context is kept, and later contexts are ignored.
		if (instance == null)
			instance = new DatabaseLender(context);
		return instance;
	}

	/**
	 * Retrieves and returns the database from the database helper.
	 * Every call to this method should have a corresponding call to {@link DatabaseLender#closeDatabase()} !
	 */
	public SQLiteDatabase openDatabase() {
		// First we need to aquire a lock on database helper object.
		// So no other synchronized call modifies it mid-call.
		synchronized (helper) {
			openCount++;
			// All borrowers share the same SQLiteDatabase object from the helper.
			return helper.getWritableDatabase();
		}
	}

	/**
	 * Releases the database and closes it when no one uses it anymore.
	 * Every call to this method should have a corresponding call to {@link DatabaseLender#openDatabase()} !
	 */
	public void closeDatabase() {
		if (helper == null) {
			log.w("dbHelper = null @ closeDatabase(), nothing to close");
			return;
		}

		// First we need to aquire a lock on database helper object.
		// So no other synchronized call modifies it mid-call.
		synchronized (helper) {
			// Unmatched calls can push the count below zero, and then the database stays open
			// until later opens bring it back to zero.
			openCount--;
			// Only close the database if we have no one using it
			if (openCount == 0) {
				helper.close();
			}
		}
	}
}
