package ee.lannorix.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ee.mobi.scrolls.NamedLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class for creating the database and tables.
 * On application load, the helper creates or updates the database
 * to the current database version.
 * The manipulation of data inside the database is done by {@link ShowDatabase}.
 * All of the actual database opening and closing is done by {@link DatabaseLender}.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final NamedLogger log = NamedLogger.get("DatabaseHelper");

	private Context context;

	protected DatabaseHelper(Context context) {
		// Version 5 must match the target in onCreate. Raising it needs a matching
		// from-005-to-006.sql asset.
		super(context, "lannorix.db", null, 5);

		// Persist a reference to open asset files
		this.context = context;
	}

	/**
	 * Executes the SQL statements of an asset script one by one.
	 */
	private void executeScript(SQLiteDatabase db, String script) throws IOException {
		log.d("executeScript: " + script);

		InputStream inputStream = context.getAssets().open(script);

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
			// Bytes are read one at a time and decoded together per statement, so multi-byte UTF-8
			// text survives and only the single-byte ';' splits statements.
			int theByte;
			while ((theByte = inputStream.read()) != -1) {
				// We're receiving single char characters one by one and
				// need to check if we have hit a ';', which is a statement terminator.
				// Otherwise the byte belongs to a partial statement we keep collecting.
				if ((char) theByte == ';') {
					// The ';' itself is never kept. Text after the last ';' is never executed, so
					// every statement must end with ';' and no literal may contain one.
					db.execSQL(baos.toString("utf-8"));
					baos.reset();
				} else {
					baos.write(theByte);
				}
			}
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Called when there is no previous database for we which we simply create all the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database runs every script from from-000-to-001.sql through from-004-to-005.sql,
		// in order.
		onUpgrade(db, 0, 5);
	}

	/**
	 * Called when the database version is lowered, runs the downgrade scripts.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This reuses onUpgrade, which walks downwards when oldVersion is greater than newVersion.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Called when we have an older version of the database we need to upgrade.
	 * This is done every time Android notices an increase in {@link SQLiteOpenHelper} version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion > newVersion) {
			for (int i = oldVersion; i > newVersion; i--) {
				try {
					// i=4, 4 > 3, executes script from-004-to-003.sql
					executeScript(db, String.format("from-%03d-to-%03d.sql", i, i - 1));
				} catch (Exception e) {
					// A failing script is rethrown, so SQLiteOpenHelper rolls back and keeps the old
					// version.
					log.e("Unexpected SQLException while database downgrading from " + oldVersion + " to " + newVersion, e);
					throw new RuntimeException(e);
				}
			}
		} else {
			for (int i = oldVersion; i < newVersion; i++) {
				try {
					// i=1, 1 < 3, executes script from-001-to-002.sql
					executeScript(db, String.format("from-%03d-to-%03d.sql", i, i + 1));
				} catch (Exception e) {
					// A failing script is rethrown and later scripts do not run, so SQLiteOpenHelper
					// rolls back and keeps oldVersion; the next open tries the upgrade again.
					log.e("Unexpected exception while database upgrading from " + oldVersion + " to " + newVersion, e);
					throw new RuntimeException(e);
				}
			}
		}
	}
}
