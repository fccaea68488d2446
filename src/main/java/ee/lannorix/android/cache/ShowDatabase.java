/*
 * Caches show data in SQLite and rebuilds the model objects from it: shows, genres, images,
 * performance times with buy links, details, a monthly plan, promos, a repertoire id list and the
 * my_schedule entries. Connections come from the shared DatabaseLender, and each method that opens
 * one closes it on its normal path, so nested loaders stack several open/close pairs while an
 * outer cursor is still open. The bulk savers run inside one transaction and pass that connection
 * down to saveShowOn, which fans out to the time, detail, image, genre and buy-link writers. Most
 * upserts test rowExists and then update or insert, and the allowOverride flag decides whether
 * child rows are wiped and rewritten or merged by exact match. Performance times are stored as
 * whole seconds and read back as milliseconds.
 */
package ee.lannorix.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ee.mobi.scrolls.NamedLogger;
import ee.lannorix.android.model.BuyLink;
import ee.lannorix.android.model.FeaturedShow;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.model.ShowDetail;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * database wrapper to work with show data
 * 
 */
public class ShowDatabase {

	/**
	 * Tagged "DatabaseWrapper"; most failures in this class are logged here rather than thrown.
	 */
	private NamedLogger logger;
	private DatabaseLender helper = null;

	/**
	 * The helper comes from DatabaseLender.getInstance, and every open in this class is matched by
	 * closeDatabase, including the null path.
	 */
	public ShowDatabase(Context context) {
		this.helper = DatabaseLender.getInstance(context);
		this.logger = NamedLogger.get("DatabaseWrapper");
	}
	
	/*
	 * shows, repertoire, timeplan saving
	 */
	public void saveTimePlan(int month, int year, ItemList timePlan) {
		// Replaces the stored plan for one month and year with the shows in the list. A null or
		// empty list only logs and leaves the stored plan untouched.
		if (timePlan != null && timePlan.size() != 0) {
			SQLiteDatabase database = helper.openDatabase();
			if (database != null) {
				try {
					database.beginTransaction();
					// The month's rows are deleted first so the plan ends up holding exactly these
					// shows; because the delete is inside the transaction, a failure below rolls
					// it back and the old plan survives.
					database.delete("timeplan", "timeplan_month = ? AND timeplan_year = ?",
							new String[] { String.valueOf(month), String.valueOf(year) });
					
					for(int i = 0; i < timePlan.size(); i++) {
						// Elements that are not TimePlanItem are skipped without logging.
						if (timePlan.getItem(i) instanceof TimePlanItem) {
							
							TimePlanItem show = (TimePlanItem)timePlan.getItem(i);
							
							// first save the timeplan entry
							ContentValues cv = new ContentValues();
							cv.put("timeplan_month", month);
							cv.put("timeplan_year", year);
							cv.put("show_id", show.getShowId());
							
							// Several plan items can share a show id, one per play, so this check
							// keeps a single timeplan row per show and month while each play still
							// reaches saveShowOn. Example: two items for show "A" in month 3 give
							// one row (3, year, "A") and two performances.
							if(!rowExists(database, "timeplan", "timeplan_month = ? AND timeplan_year = ? AND show_id = ?", new String[] { String.valueOf(month), String.valueOf(year), show.getShowId()}))
								database.insert("timeplan", null, cv);
											
							// now we should also save information about the show itself
							Repertoire repertoire = new Repertoire(show.getShowId(), show.getTitle(), show.getSubtitle(), "", null, null, null);
							// The Repertoire carries an empty summary and a null genre, so
							// saveShowOn writes only id, title and intro and leaves any stored
							// summary and genre as they are.
							repertoire.setImage(show.getImage());
							repertoire.addPerformance(show.getPerformance());
							
							// allowOverride false merges: stored performances and details are
							// kept, and this play is added only if no row has the same time and
							// venue. Because the connection is passed in, saveShowOn rethrows
							// failures, so the catch below sees them and the transaction is never
							// marked successful.
							saveShowOn(database, repertoire, false);
						}
					}
	
					database.setTransactionSuccessful();
				} catch (Exception e) {
					logger.e("saveTimePlan", e);
				} finally {
					// Without a preceding setTransactionSuccessful, endTransaction rolls back
					// everything, the month delete included.
					database.endTransaction();
					helper.closeDatabase();
				}
			} else {
				logger.e("saveTimePlan: SQLiteDatabase == null!");
				// closeDatabase is called even when openDatabase returned null, which keeps every
				// open paired with a close.
				helper.closeDatabase();
			}
			
	
		} else {
			logger.e("saveTimePlan: No Plan entries to save!");
		}
	}

	/**
	 * When database is null this method opens its own connection and closes it at the end. When
	 * the caller passes one, the caller owns it, including any open transaction and the final
	 * closeDatabase, and a failure is rethrown so that the caller does not commit that
	 * transaction.
	 */
	public void saveShowOn(SQLiteDatabase database, Repertoire show, boolean allowOverride) {
		
		if(show == null) {
			logger.e("saveShow: show == null");
			return;
		}
		
		// Records whether this call opened the connection itself; only then does it close the
		// connection and swallow errors.
		boolean base = false;
		
		if(database == null) {
			base = true;
			database = helper.openDatabase();
			if(database == null) {
				logger.e("saveShow: SQLiteDatabase == null!");
				helper.closeDatabase();
				return;
			}
		}
		
		
		try {
			long genre_id = -1;
			
			// check if the genre exists
			if(!TextUtils.isEmpty(show.getGenre())) {
				// saveGenre takes its own connection from the lender rather than using database.
				// It returns the existing or new genre id, and -1 for a failed insert, in which
				// case genre_id is left out of the row.
				genre_id = saveGenre(show.getGenre());
			}
			
			ContentValues cv = new ContentValues();
			// Only non-empty fields go into cv, so updating a stored show with a blank title,
			// intro, summary, link or length keeps the stored value rather than clearing it.
			cv.put("show_id", show.getId());
			if(!TextUtils.isEmpty(show.getTitle())) cv.put("title", show.getTitle());
			if(!TextUtils.isEmpty(show.getSubtitle())) cv.put("intro", show.getSubtitle());
			if(!TextUtils.isEmpty(show.getSummary())) cv.put("summary", show.getSummary());
			
			if(genre_id != -1) cv.put("genre_id", genre_id);
			if(!TextUtils.isEmpty(show.getVideoLinks())) cv.put("videolinks", show.getVideoLinks());
			if(!TextUtils.isEmpty(show.getLength())) cv.put("play_length", show.getLength());
			
			if(rowExists(database, "shows", "show_id = ?", new String[] { show.getId() })) {
				database.update("shows", cv, "show_id = ?", new String[] { show.getId() });
			} else
				database.insert("shows", null, cv);
			
			if(show.getImage() != null) {
				saveImage(show.getImage());
			}
			
			if(show.getImages() != null) {
				// Each image is upserted by show id and image type, so repeated saves overwrite
				// rather than accumulate.
				for(ImageItem item : (ArrayList<ImageItem>) show.getImages()) {
					saveImage(item);
				}
			}
			
			// Times and details are written only when the show carries some, so a show without
			// them keeps what is already stored, even with allowOverride true.
			if(show.getPerformances() != null && show.getPerformanceCount() > 0) {
				saveShowTimesOn(database, show, allowOverride);
			}
			
			if(show.getDetails() != null && show.getDetailCount() > 0) {
				saveShowDetailsOn(database, show, allowOverride);
			}
			
			
		} catch (Exception e) {
			logger.e("saveShow", e);
			// With a caller-owned connection the exception propagates so that the caller's
			// transaction is rolled back. With its own connection the error is only logged.
			if(!base) throw e;
		} finally {
			if(base) helper.closeDatabase();
		}
		
	}
	
	/**
	 * This method loads a show from the shows table with all details. In order to show the repertoire in a list, please see loadRepertoire method
	 * @return filled Show object
	 */
	public Repertoire loadShow(String show_id) {
		Repertoire show = null;
		
		// Returns null for an empty id, a missing row or an unavailable database. Otherwise the
		// Repertoire is filled from the shows row plus its images, genre, details and times, each
		// read through its own method.
		if(TextUtils.isEmpty(show_id)) {
			logger.e("loadShow: show_id == NULL!");
			return null;
		}

		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
		
			Cursor showCursor = database.query("shows", null, "show_id = ?", new String[] {show_id}, null, null, null);
			if(showCursor != null && showCursor.moveToFirst()) {
				show = new Repertoire(show_id, showCursor.getString(showCursor.getColumnIndex("title")),
						showCursor.getString(showCursor.getColumnIndex("intro")),
						showCursor.getString(showCursor.getColumnIndex("summary")),
						showCursor.getString(showCursor.getColumnIndexOrThrow("genre")),
						showCursor.getString(showCursor.getColumnIndex("play_length")),
						showCursor.getString(showCursor.getColumnIndex("videolinks")));
				
				// The image of type 1 becomes the single image set here; the loop below separately
				// collects every type in ImageItem.IMAGE_TYPES that has a stored row.
				show.setImage(this.loadImage(show_id, 1));
				
				ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
				// Types with no stored row are skipped, so the list holds only images that exist.
				for(int filter : ImageItem.IMAGE_TYPES) {
					if(this.loadImage(show_id, filter) != null) {
						imageList.add(this.loadImage(show_id, filter));
					}
				}
				
				show.setImages(imageList);
				
				// The genre value passed to the constructor is replaced here by the name that
				// loadGenre finds for genre_id; an id of -1 yields null.
				show.setGenre(this.loadGenre(showCursor.getInt(showCursor.getColumnIndex("genre_id"))));
				
				// These calls open their own connections while showCursor is still open. They
				// replace the show's detail and performance lists only when rows exist.
				this.loadShowDetails(show);
				this.loadShowTimes(show);
				
				showCursor.close();
			} else {
				if(showCursor != null) showCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadShow: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return show;
	}

	/**
	 * Save images to IMAGES table
	 */
	public void saveImage(ImageItem image) {

		if(image == null) {
			logger.e("saveImage: ImageItem == null");
			return;
		}

		// This opens its own connection even when called from inside a transaction in saveShowOn
		// or savePromos. Every open here is matched by a closeDatabase, including the path where
		// open returns null.
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			// The pair of show_id and image_type identifies an image, so a second save for the
			// same pair updates the row instead of adding one.
			ContentValues cv = new ContentValues();
			cv.put("show_id", image.getShowId());
			cv.put("image_type", image.getType());
			
			// A null server URI or empty local path is not written, so an update keeps whatever
			// value that column already holds.
			if(image.getServerUri() != null) cv.put("image_server", image.getServerUri().toString());
			if(!TextUtils.isEmpty(image.getLocalPath())) cv.put("image_local", image.getLocalPath());
			
			if(rowExists(database, "images", "show_id= ? AND image_type = ?", new String[]{ image.getShowId(), String.valueOf(image.getType())})) {
				database.update("images", cv, "show_id= ? AND image_type = ?", new String[]{ image.getShowId(), String.valueOf(image.getType())});
			} else {
				database.insert("images", null, cv);
			}

			helper.closeDatabase();
		} else {
			logger.e("saveImage: SQLiteDatabase == null!");
			helper.closeDatabase();
		}

	}
	
	/**
	 * Returns null when no row matches show and type or the database is unavailable. The server
	 * string is turned into a URI by AppUtils.parseUri, and the local path is copied as stored.
	 */
	public ImageItem loadImage(String show_id, int image_type) {
		ImageItem image = null;
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			Cursor imageCursor = database.query("images", 
					new String[] {"image_local", "image_server"},
					"show_id = ? AND image_type = ?", new String[] {show_id, String.valueOf(image_type)}, null, null, null);
			
			if(imageCursor != null && imageCursor.moveToFirst()) {
				image = new ImageItem(show_id, image_type, AppUtils.parseUri(imageCursor.getString(imageCursor.getColumnIndex("image_server"))));
				image.setLocalPath(imageCursor.getString(imageCursor.getColumnIndex("image_local")));
				imageCursor.close();
			} else {
				if(imageCursor != null) imageCursor.close();
			}

			helper.closeDatabase();
		} else {
			logger.e("loadImage: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return image;
	}
	
	/**
	 * Replaces the whole promo table with the given list inside one transaction. There is no
	 * catch, so an exception rolls back the delete and still reaches the caller after the finally
	 * block closes the connection. A null or empty list only logs.
	 */
	public void savePromos(ItemList slider) {
		if (slider != null && slider.size() != 0) {
			SQLiteDatabase database = helper.openDatabase();
			if (database != null) {
				try {
					database.beginTransaction();
					// Promo rows hold only a show id. The delete only takes effect if the loop
					// finishes and the transaction is marked successful.
					database.delete("promos", null, null);
					
					for(int i = 0; i < slider.size(); i++) {
						
						// Every element is cast to FeaturedShow; any other element type throws,
						// which aborts the whole promo save.
						FeaturedShow show = (FeaturedShow)slider.getItem(i);
						
						ContentValues cv = new ContentValues();
						cv.put("show_id", show.getShowId());
						
						database.insert("promos", null, cv);
						
						// saveImage logs and returns on a null image, so a promo without an image
						// still gets its row.
						saveImage(show.getImage());
					}
	
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
					helper.closeDatabase();
				}
			} else {
				logger.e("savePromos: SQLiteDatabase == null!");
				helper.closeDatabase();
			}
		} else {
			logger.e("savePromos: No Plan entries to save!");
		}
	}
	
	/**
	 * Returns null when no promo rows exist. Otherwise it returns one FeaturedShow per row in
	 * cursor order, with the title fields null and the image of type 2 for that show.
	 */
	public ItemList loadPromos() {
		ItemList slider = null;
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
		
			Cursor sliderCursor = database.query("promos", new String[] {"show_id"}, null, null, null, null, null);
			
			if(sliderCursor != null && sliderCursor.moveToFirst()) {
				slider = new ItemList();
				while(sliderCursor.isAfterLast() == false) {
					FeaturedShow show = new FeaturedShow(sliderCursor.getString(sliderCursor.getColumnIndex("show_id")), null, null);
					show.setImage(this.loadImage(show.getShowId(), 2));
				
					slider.addItem(show);
					
					sliderCursor.moveToNext();
				}
							
				sliderCursor.close();
			} else {
				if(sliderCursor != null) sliderCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadPromos: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return slider;
	}
	
	/**
	 * return list of TimePlanItems which have details about schedule and time
	 * @return ItemList with TimePlanItem's
	 */
	public ItemList loadTimePlan(int month, int year) {
		// Returns null when no plan rows exist for month and year. Otherwise it returns one
		// TimePlanItem per stored performance that falls in that month, which may be an empty
		// list.
		ItemList timePlan = null;
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
		
			Cursor planCursor = database.query("timeplan", new String[] {"show_id"}, "timeplan_month = ? AND timeplan_year = ?", 
					new String[] { String.valueOf(month), String.valueOf(year)}, null, null, null);
			
			if(planCursor != null && planCursor.moveToFirst()) {
				timePlan = new ItemList();
				
				// month is 1-based here while Calendar.MONTH is 0-based, hence the month - 1
				// comparisons below. Example: month 3 matches Calendar.MONTH 2.
				Calendar c = GregorianCalendar.getInstance();
				int gmonth = c.get(Calendar.MONTH);
				int gyear = c.get(Calendar.YEAR);

				while(planCursor.isAfterLast() == false) {
				
					String show_id = planCursor.getString(planCursor.getColumnIndex("show_id"));
					
					// loadShow opens and closes its own connection on each call while planCursor
					// is still open. Each openDatabase here must stay paired with a
					// closeDatabase. A show no longer stored adds no plays.
					Repertoire show = this.loadShow(show_id);
					
					for(int i = 0; show != null && i < show.getPerformanceCount(); i++) {
						
						// in the current month only shows from today onwards are included
						Calendar showCal = new GregorianCalendar();

						showCal.setTimeInMillis(show.getPerformance(i).getDate().getTime());
						
						int day = 0;
						
						// For the current month the cut-off day is today, so past plays are
						// dropped; for any other month the cut-off is the play's own day, which
						// always passes. Example: today is the 10th and the current month is
						// requested; plays on the 9th are skipped, plays on the 10th and later are
						// kept.
						if(gyear == year && gmonth == month - 1) {
							day = c.get(Calendar.DAY_OF_MONTH);
						} else {
							day = showCal.get(Calendar.DAY_OF_MONTH);
						}
						
						// loadShow returns every performance of the show; those in other months or
						// years are ignored here.
						if(showCal.get(Calendar.MONTH) == month - 1 && showCal.get(Calendar.YEAR) == year) {
							if(showCal.get(Calendar.DAY_OF_MONTH) >= day) {
		
								// Each kept performance becomes its own item, so a show with three
								// plays this month appears three times.
								TimePlanItem item = new TimePlanItem(show_id, null, null, null, null);

								item.setTitle(show.getTitle());
								item.setSubtitle(show.getSubtitle());
								item.setImage(show.getImage());
								item.setPerformance(show.getPerformance(i));

								timePlan.addItem(item);

							}
						}

					}
					
					planCursor.moveToNext();
				}
				
				planCursor.close();
			} else {
				if(planCursor != null) planCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadTimePlan: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return timePlan;
	}
	
	/**
	 * A null database makes this open and close its own connection; a passed connection is left
	 * open for the caller. A null show or empty details list only logs.
	 */
	public void saveShowDetailsOn(SQLiteDatabase database, Repertoire show, boolean allowOverride) {
		
		if(show == null || show.getDetails() == null || show.getDetailCount() == 0) {
			logger.e("saveShowDetails: show == null || show.getDetails() == null || show.getDetailCount() == 0");
			return;
		}
		
		boolean base = false;
		
		if(database == null) {
			base = true;
			database = helper.openDatabase();
			if(database == null) {
				logger.e("saveShowDetails: SQLiteDatabase == null!");
				helper.closeDatabase();
				return;
			}
		}

		
		// With allowOverride every stored detail of the show is removed first, so the stored set
		// becomes exactly this list, duplicates included.
		if(allowOverride) {
			database.delete("showdetails", "show_id = ?", new String[] { show.getId() });
		}
		
		for(ShowDetail item : (ArrayList<ShowDetail>) show.getDetails()) {
		
			ContentValues cv = new ContentValues();
			cv.put("show_id", show.getId());
			cv.put("show_detail_key", item.getKey());
			cv.put("show_detail_value", item.getDescription());
			
			String where = "show_id = ? AND show_detail_key = ? AND show_detail_value = ?";
	  		  		
	  		// Without override, a detail is inserted only when no row has the same show, key and
	  		// value. A changed value for an existing key adds a second row rather than replacing
	  		// the first.
	  		if(!allowOverride && this.rowExists(database, "showdetails", where, new String[] {show.getId(), item.getKey(), item.getDescription()}))
	  			continue;
			
			database.insert("showdetails", null, cv);
		}
			
		if(base) {
			helper.closeDatabase();
		}
		
	}
	
	/**
	 * Loads show details from the showdetails table into the given show
	 */
	public void loadShowDetails(Repertoire show) {
		
		if(show == null) {
			logger.e("loadShowDetails: show == null");
			return;
		}
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
		
			Cursor detailCursor = database.query("showdetails", 
					new String[] {"show_detail_key", "show_detail_value"},
					"show_id = ?", new String[] {show.getId()}, null, null, null);
			// The show's detail list is replaced only when at least one row exists; with no rows,
			// details already on the object are kept.
			if(detailCursor != null && detailCursor.moveToFirst()) {
				
				if(show.getDetails() == null) {
					show.setDetails(new ArrayList<ShowDetail>());
				} else {
					show.getDetails().clear();
				}
				
				while(detailCursor.isAfterLast() == false) {
				
					ShowDetail item = new ShowDetail(detailCursor.getString(detailCursor.getColumnIndex("show_detail_key")),
							detailCursor.getString(detailCursor.getColumnIndex("show_detail_value")));
				
					
					show.addDetail(item);
					
					detailCursor.moveToNext();
				}
	
							
				detailCursor.close();
			} else {
				if(detailCursor != null) detailCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadShowDetails: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
	}
	
	public void saveShow(Repertoire show, boolean allowOverride) {
		// Passing null makes saveShowOn open, use and close its own connection and only log
		// failures.
		this.saveShowOn(null, show, allowOverride);
	}
	
	/**
	 * Loads show times from SHOWTIMES table
	 */
	public void loadShowTimes(Repertoire show) {
		if(show == null) {
			logger.e("loadShowTimes: show == null");
			return;
		}
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			// Each performance's buy links are loaded by its showtimes row id before the cursor
			// moves on, which opens one more connection per row.
			Cursor timeCursor = database.query("showtimes", new String[] {"id", "show_time", "show_location"},
					"show_id = ?", new String[] {show.getId()}, null, null, null);
			
			// As with details, the performance list is cleared only when rows exist.
			if(timeCursor != null && timeCursor.moveToFirst()) {
				
				if(show.getPerformances() == null) {
					show.setPerformances(new ArrayList<Performance>());
				} else {
					show.getPerformances().clear();
				}
				
				while(timeCursor.isAfterLast() == false) {
				
					// show_time holds seconds, so multiplying by 1000 restores milliseconds.
					// Example: a stored 1700 becomes Date(1700000).
					Performance time = new Performance(new Date(timeCursor.getLong(timeCursor.getColumnIndex("show_time")) * 1000),
							timeCursor.getString(timeCursor.getColumnIndex("show_location")));
					
					this.loadBuyLinks(timeCursor.getLong(timeCursor.getColumnIndex("id")), time);
					
					show.addPerformance(time);
					
					timeCursor.moveToNext();
				}
				
				timeCursor.close();
			} else {
				if(timeCursor != null) timeCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadShowTimes: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
	}
	
	/**
	 * This method loads the shows listed in the repertoire table, please use loadShow to get all details
	 */
	public ItemList loadRepertoire() {
	
		// Returns null when the repertoire table is empty. Ids are read in cursor order and each
		// is expanded through loadShow, so every row costs a full show load with its nested
		// connections.
		ItemList repertoire = null;
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
			
			Cursor shows = database.query("repertoire", new String[] {"show_id"}, null, null, null, null, null);
			
			if(shows != null && shows.moveToFirst()) {
				
				repertoire = new ItemList();
				
				while(shows.isAfterLast() == false) {
					
					ShowSummary item = new ShowSummary(shows.getString(shows.getColumnIndex("show_id")), null, null, null, null);
										
					Repertoire data = this.loadShow(item.getShowId()); 
					
					// A show no longer stored is left out of the list.
					if(data != null) {
						item.setTitle(data.getTitle());
						item.setSubtitle(data.getSubtitle());
						// The genre name becomes the sort key, mirroring saveRepertoire, which
						// stores the sort key as the genre.
						item.setSortKey(data.getGenre());
						item.setImage(data.getImage());
						
						repertoire.addItem(item);
					}
					
					
					shows.moveToNext();
				}
				
				shows.close();
			} else {
				if(shows != null) shows.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadRepertoire: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return repertoire;
		
	}
	
	public void saveShowTimesOn(SQLiteDatabase database, Repertoire show, boolean allowOverride) {
		
		// Connection ownership follows saveShowOn: a null database is opened and closed here,
		// while a passed one stays with the caller. A null show or empty performance list only
		// logs.
		if(show == null || show.getPerformances() == null || show.getPerformances().size() == 0) {
			logger.e("saveShowTimes: show == null || show.getTimes() == null || show.getTimes().size() == 0");
			return;
		}
		
		boolean base = false;
		
		if(database == null) {
			base = true;
			database = helper.openDatabase();
			if(database == null) {
				logger.e("saveShowTimes: SQLiteDatabase == null!");
				helper.closeDatabase();
				return;
			}
		}

		
		// With allowOverride all showtimes rows of the show are deleted and inserted again, so
		// they get new row ids.
		if(allowOverride) {
			database.delete("showtimes", "show_id = ?", new String[] { show.getId() });
		}
		
		for(Performance item : (ArrayList<Performance>) show.getPerformances()) {
		
			ContentValues cv = new ContentValues();
			cv.put("show_id", show.getId());
			// Milliseconds are truncated to whole seconds. Example: 1234567 ms is stored as 1234,
			// so two times within the same second count as one match below.
			cv.put("show_time", item.getDate().getTime() / 1000);
			cv.put("show_location", item.getVenue());
			
			String where = "show_id = ? AND show_time = ? AND show_location = ?";
	  		  		
			long show_time_id = -1;
			
	  		// Without override, an existing row with the same show, second and venue is reused and
	  		// its id is looked up through findId. Otherwise a new row is inserted, and insert
	  		// returns its row id or -1 on failure.
	  		if(!allowOverride && this.rowExists(database, "showtimes", where, new String[] {show.getId(), String.valueOf(item.getDate().getTime() / 1000), item.getVenue()})) {
	  			show_time_id = this.findId(database, "showtimes", where, new String[] {show.getId(), String.valueOf(item.getDate().getTime() / 1000), item.getVenue()});
	  		} else {
	  			show_time_id = database.insert("showtimes", null, cv);
	  		}
	  		
	  		if(item.getBuyLinks() != null && item.getBuyLinkCount() > 0) {
				// saveBuyLinks takes its own connection from the lender rather than using
				// database.
				saveBuyLinks(show_time_id, item, allowOverride);
			}
			
		}
		
		if(base) {
			helper.closeDatabase();
		}
		
	}
	
	/**
	 * This method saves repertoire information both to SHOWS, SHOWTIME, SHOWDETAILS table - REPERTOIRE will only have ids
	 */
	public void saveRepertoire(ItemList repertoire) {
		// Rebuilds the repertoire id list and upserts each show's basic fields inside one
		// transaction. Any failure, including one rethrown by saveShowOn, is logged and rolls back
		// the whole save, the old id list included.
		if (repertoire != null && repertoire.size() != 0) {
			SQLiteDatabase database = helper.openDatabase();
			if (database != null) {
				try {
					database.beginTransaction();
					// The repertoire table only holds ids and is rebuilt from scratch on each
					// save, in list order. Non-ShowSummary elements are skipped.
					database.delete("repertoire", null, null);
					
					for(int i = 0; i < repertoire.size(); i++) {
						
						if(repertoire.getItem(i) instanceof ShowSummary) {
							
							ShowSummary show = (ShowSummary) repertoire.getItem(i);
								
							// first save the entry
							ContentValues cv = new ContentValues();
							cv.put("show_id", show.getShowId());
							
							database.insert("repertoire", null, cv);
							
							Repertoire dbShow = new Repertoire(show.getShowId(), show.getTitle(), show.getSubtitle(), null, show.getSortKey(), null, null);
							dbShow.setImage(show.getImage());
							// The summary's sort key is stored as the show's genre, so saveShowOn
							// turns it into a genres row and a genre_id.
							dbShow.setGenre(show.getSortKey());
							
							// allowOverride true only affects the times and details the Repertoire
							// carries; when it carries none, stored ones are left alone.
							saveShowOn(database, dbShow, true);
							
						}
					}

					database.setTransactionSuccessful();
				} catch (Exception e) {
					logger.e("saveRepertoire", e);
				} finally {
					database.endTransaction();
					helper.closeDatabase();
				}
			} else {
				logger.e("saveRepertoire: SQLiteDatabase == null!");
				helper.closeDatabase();
			}
		} else {
			logger.e("saveRepertoire: No Plan entries to save!");
		}
	}

	public long saveGenre(String text) {
		// Returns the id of the genre row with exactly this name, inserting it when absent. It
		// returns -1 for an empty name, a failed insert or an unavailable database, and repeated
		// names map to the same row.
		long result = -1;

		if(TextUtils.isEmpty(text)) {
			logger.e("saveGenre: name == null!");
			return result;
		}
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			ContentValues cv = new ContentValues();
			cv.put("name", text);
			
			String where = "name = ?";
	  		  		
	  		if(rowExists(database, "genres", where, new String[] {text})) {
	  			// findId reads the first column of the matching row, which serves as the id.
	  			result = findId(database, "genres", where, new String[] {text});
	  		} else {
	  			result = database.insert("genres", null, cv);
	  		}

			helper.closeDatabase();
		} else {
			logger.e("saveGenre: SQLiteDatabase == null!");
			helper.closeDatabase();
		}

		return result;
	}

	public String loadGenre(int id) {
		// Looks the name up by id; -1 and a missing row both give null.
		String genre = null;
		
		if(id == -1) {
			logger.e("loadGenre: genreId == NO_ID!");
			return null;
		}

		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			Cursor genreCursor = database.query("genres", new String[] {"name"}, "id = ?", new String[] {String.valueOf(id)}, null, null, null);
			
			if(genreCursor != null && genreCursor.moveToFirst()) {
				
				genre = genreCursor.getString(genreCursor.getColumnIndex("name"));
				genreCursor.close();
			} else {
				if(genreCursor != null) genreCursor.close();
			}

			helper.closeDatabase();
		} else {
			logger.e("saveGenre: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return genre;
	}

	public ScheduleEntry loadShow(Context context, long id) {
		// Reads one my_schedule row by its id and attaches the buy link found through findBuyLink.
		// Returns null when id is -1, no row matches or the database is unavailable, and also when
		// reading throws, since the exception is only logged.
		ScheduleEntry show = null;

		if (id == -1L) {
			logger.e("loadShow: scheduleId == NULL!");
			return null;
		}

		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			Cursor showCursor = database.query("my_schedule",
					null,
					"id = ?", new String[] { String.valueOf(id)}, null,
					null, null);
			try {
				if (showCursor != null && showCursor.moveToFirst()) {
	
					show = new ScheduleEntry(
							String.valueOf(id),
							showCursor.getString(showCursor.getColumnIndex("show_id")),
							showCursor.getString(showCursor.getColumnIndex("schedule_time")),
							showCursor.getString(showCursor.getColumnIndex("show_title")),
							showCursor.getString(showCursor.getColumnIndexOrThrow("show_length")),
							showCursor.getString(showCursor.getColumnIndex("show_location")),
							showCursor.getString(showCursor.getColumnIndex("show_genre")),
							showCursor.getString(showCursor.getColumnIndexOrThrow("show_date")),
							this.findBuyLink(context, showCursor.getString(showCursor.getColumnIndexOrThrow("show_id")),
									showCursor.getString(showCursor.getColumnIndexOrThrow("show_date")),
									showCursor.getString(showCursor.getColumnIndexOrThrow("show_location")))
							);

						
					showCursor.close();
				} else {
					if (showCursor != null)
						showCursor.close();
				}
			} catch (Exception e) {
				logger.e("loadScheduleById", e);
			} finally {
				helper.closeDatabase();
			}
		} else {
			logger.e("loadScheduleById: SQLiteDatabase == null!");
			helper.closeDatabase();
		}

		return show;
	}
	
	public void deleteShow(String showId) {
		// Removes a show with its images, details, times and their buy links in one transaction.
		// Genre rows and the timeplan, promos, repertoire and my_schedule rows that refer to the
		// show are not touched.
		if(TextUtils.isEmpty(showId)) {
			logger.e("deleteShow: TextUtils.isEmpty(show_id)!");
			return;
		}
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
			try {
				database.beginTransaction();
				
				//remove entries from image table
				String[] show_id = new String[] { showId };
				
				database.delete("images", "show_id = ?", show_id);
				database.delete("showdetails", "show_id = ?", show_id);
				
				// Buy links are reached only through showtimes ids, so they must be deleted before
				// the showtimes rows that hold those ids.
				Cursor timeCursor = database.query("showtimes", new String[] {"id"}, "show_id = ?", show_id, null, null, null);
				
				if(timeCursor != null && timeCursor.moveToFirst()) {
					while(timeCursor.isAfterLast() == false) {
						
						database.delete("buylinks", "showtime_id = ?", new String[] { String.valueOf(timeCursor.getInt(timeCursor.getColumnIndex("id"))) });
						
						timeCursor.moveToNext();
					}
					timeCursor.close();
				} else {
					if(timeCursor != null) timeCursor.close();
				}
				
				database.delete("showtimes", "show_id = ?", show_id);
				
				database.delete("shows", "show_id = ?", show_id);
		
				// Any failure above skips this line, so endTransaction rolls back every delete.
				database.setTransactionSuccessful();
			} catch(Exception e) {
				logger.e("deleteShow", e);
			} finally {
				database.endTransaction();
				helper.closeDatabase();
			}
		} else {
			logger.e("deleteShow: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
	}
	
	public void deleteScheduledShow(String scheduleId) {
		// Deletes one my_schedule row by its id inside a transaction; an empty id only logs.
		if(TextUtils.isEmpty(scheduleId)) {
			logger.e("deleteScheduledShow: TextUtils.isEmpty(show_id)!");
			return;
		}
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
			try {
				database.beginTransaction();
				
				//remove the entry from my_schedule table
				String[] show_id = new String[] { scheduleId };
				
				database.delete("my_schedule", "id = ?", show_id);
								
				Cursor timeCursor = database.query("my_schedule", new String[] {"id"}, "id = ?", show_id, null, null, null);				
				if(timeCursor != null && timeCursor.moveToFirst()) {
					while(timeCursor.isAfterLast() == false) {
						timeCursor.moveToNext();
					}
					timeCursor.close();
				} else {
					if(timeCursor != null) timeCursor.close();
				}
		
				database.setTransactionSuccessful();
			} catch(Exception e) {
				logger.e("deleteShow", e);
			} finally {
				database.endTransaction();
				helper.closeDatabase();
			}
		} else {
			logger.e("deleteScheduledShow: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
	}
	
	public String findBuyLink(Context context, String showId, String time, String location) {
		
		// Loads the whole show and returns the URL of the first buy link of the last performance
		// whose formatted date and venue equal time and location, ignoring case. Returns "" when
		// the show is missing or nothing matches.
		String result = "";
		
		Repertoire repertoire = this.loadShow(showId);
		if(repertoire == null) return result;
		
		for(Performance show : (ArrayList<Performance>) repertoire.getPerformances()) {
			// A match needs AppUtils.formatDateTime to produce exactly the text stored for the
			// entry's show_date.
			if(show.getBuyLinkCount() != 0 && AppUtils.formatDateTime(context, show.getDate()).equalsIgnoreCase(time) && show.getVenue().equalsIgnoreCase(location)) {
				result = show.getBuyLink(0).getUrl();
			}
		}
		 
		return result;
	}
	
	public long saveShowToSchedule(Context context, String showId, String location, String genre, Date date, String length, String title, String time) {
		// Returns the new row id. It returns -1 when the insert fails, the database is unavailable
		// or building the values throws, and 0 when showId or time is null.
		long result = -1L;
		if(showId == null || time == null) {
			logger.e("saveShowToSchedule: showId == null || time == null");
			return 0;
		}
		
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
			
			try {
				
				// show_date is stored as day.month.year hour:minute text in the default time zone;
				// findBuyLink later compares it with the text from AppUtils.formatDateTime.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				String parsed = sdf.format(date);
				
				ContentValues cv = new ContentValues();
	
				cv.put("show_id", showId);
				cv.put("schedule_time", time);
				cv.put("show_title", title);
				cv.put("show_length", length);
				cv.put("show_genre", genre);
				cv.put("show_date", parsed);
				cv.put("show_location", location);
				
				result = database.insert("my_schedule", null, cv);
			} catch (Exception e) {
				logger.e("saveShowToSchedule excepiton: ", e);
			} finally {
				helper.closeDatabase();
			}
			
		} else {
			logger.e("saveShowToSchedule: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
		
		return result;
		
	}
	
	public ArrayList loadMySchedule(Context context) {
		// Unlike the other loaders this never returns null: it returns an empty list when nothing
		// is stored or the database is unavailable, and only the entries read so far when an
		// exception occurs.
		ArrayList result = new ArrayList();
		
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {

			try {
			
				Cursor scheduleCursor = database.query("my_schedule", null, null, null, null, null, null);
				if(scheduleCursor != null && scheduleCursor.moveToFirst()) {
					while(scheduleCursor.isAfterLast() == false) {
						
						// Each entry triggers findBuyLink, which runs a full loadShow for the
						// entry's show while scheduleCursor is open.
						ScheduleEntry show = new ScheduleEntry(scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("id")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_id")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("schedule_time")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_title")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_length")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_location")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_genre")),
								scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_date")),
								this.findBuyLink(context, scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_id")),
									scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_date")),
									scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("show_location")))
								);
							
						result.add(show);
							
						scheduleCursor.moveToNext();
					}
					
					scheduleCursor.close();
				} else {
					if(scheduleCursor != null) scheduleCursor.close();
				}
			} catch(Exception e) {
				logger.e("loadMySchedule", e);
			} finally {
				helper.closeDatabase();
			}
		} else {
			logger.e("loadMySchedule: SQLiteDatabase == null");
			helper.closeDatabase();
		}
		
		return result;
	}
	
	/*
	 * private methods
	 */
	
	private void saveBuyLinks(long timeId, Performance time, boolean allowOverride) {
		
		if(time == null || time.getBuyLinks() == null || time.getBuyLinkCount() == 0) {
			logger.e("saveBuyLink: showTime == null || showTime.getBuyLinks() == null || showTime.getBuyLinkCount() == 0");
			return;
		}
		
		// Opens its own connection even when called from saveShowTimesOn inside a caller's
		// transaction.
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
			// With allowOverride every link of this showtime is deleted and each listed link is
			// inserted, duplicates included. Without it, a link is inserted only when no row has
			// the same showtime, name and URL.
			if(allowOverride) {
				database.delete("buylinks", "showtime_id = ?", new String[] { String.valueOf(timeId) });
			}
			
			for(BuyLink link : (ArrayList<BuyLink>) time.getBuyLinks()) {
				ContentValues cv = new ContentValues();
				cv.put("showtime_id", timeId);
				cv.put("buylink_name", link.getName());
				cv.put("buylink_link", link.getUrl());
		  		  		  		
		  		if(allowOverride || !this.rowExists(database, "buylinks", 
		  				"showtime_id = ? AND buylink_name = ? AND buylink_link = ?",
		  				new String[] { String.valueOf(timeId), link.getName(), link.getUrl() } ))
		  			database.insert("buylinks", null, cv);
			}
			
			helper.closeDatabase();
		} else {
			logger.e("saveBuyLink: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
	}
	
	/**
	 * This method loads buy links by show time id from BUY_LINKS table
	 */
	private void loadBuyLinks(long timeId, Performance time) {
		
		if(time == null) {
			logger.e("loadBuyLinks: showTime == null");
			return;
		}
	
		// The link list is replaced only when rows exist for timeId; otherwise links already on
		// the Performance stay.
		SQLiteDatabase database = helper.openDatabase();
		if (database != null) {
	
			Cursor buyCursor = database.query("buylinks", new String[] {"buylink_name", "buylink_link"}, 
					"showtime_id = ?", new String[] {String.valueOf(timeId)}, null, null, null);
			if(buyCursor != null && buyCursor.moveToFirst()) {
				
				if(time.getBuyLinks() == null) {
					time.setBuyLinks(new ArrayList<BuyLink>());
				} else {
					time.getBuyLinks().clear();
				}
				
				while(buyCursor.isAfterLast() == false) {
				
					BuyLink item = new BuyLink(buyCursor.getString(buyCursor.getColumnIndex("buylink_name")),
							buyCursor.getString(buyCursor.getColumnIndex("buylink_link")));
				
					time.addBuyLink(item);
					
					buyCursor.moveToNext();
				}
				
				buyCursor.close();
			} else {
				if(buyCursor != null) buyCursor.close();
			}
			
			helper.closeDatabase();
		} else {
			logger.e("loadBuyLinks: SQLiteDatabase == null!");
			helper.closeDatabase();
		}
	}
	
	private boolean rowExists(SQLiteDatabase db, String table, String where, String[] values) {
		// True when the query finds at least one row; a null db gives false. All columns are
		// fetched, but only moveToFirst decides the result.
		boolean result = false;
		if(db != null) {
			Cursor cursor = db.query(table, null, where, values, null, null, null);
			if(cursor != null) {
				result = cursor.moveToFirst();
				cursor.close();
			}
		}
		return result;
	}
	
	private long findId(SQLiteDatabase db, String table, String where, String[] values) {
		// Reads column 0 of the first matching row from a query over all columns, so it returns
		// the id only while the id column is first in the table. Returns -1 when nothing matches
		// or db is null.
		long result = -1;
		if(db != null) {
			Cursor cursor = db.query(table, null, where, values, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				result = cursor.getLong(0);
				cursor.close();
			} else {
				if(cursor != null) cursor.close();
			}
		}
		return result;
	}
}
