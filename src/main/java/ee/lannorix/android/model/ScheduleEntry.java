/*
 * Holds one saved my_schedule row as plain strings: the show it belongs to, its title, length,
 * location, genre, start and ticket URL. AppUtils compares the date and location with a
 * Performance to tell whether that performance is already saved. AppUtils also sorts entries by
 * parsing the date back into a Date.
 */
package ee.lannorix.android.model;

/**
 * A performance saved to my schedule. The id is the my_schedule row id; the date is the text
 * "dd.MM.yyyy HH:mm" as stored.
 */
public class ScheduleEntry extends BaseItem {
	private String showId;
	private String title;
	private String length;
	private String location;
	private String genre;
	private String date;
	private String ticketUrl;
	
	/**
	 * The id is handed to BaseItem. The other values are kept as given and none is checked for
	 * null.
	 */
	public ScheduleEntry(String id, String showId, String scheduleTime, String title, String length, String location, String genre, String date, String ticketUrl) {
		super(id);
		this.showId = showId;
		this.title = title;
		this.length = length;
		this.location = location;
		this.genre = genre;
		this.date = date;
		this.ticketUrl = ticketUrl;
	}
	
	public String getShowId() {
		return showId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getLength() {
		return length;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getGenre() {
		return genre;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTicketUrl() {
		return ticketUrl;
	}
}
