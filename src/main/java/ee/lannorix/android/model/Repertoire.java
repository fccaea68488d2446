/*
 * Full record of one show: text fields, a promo image, a list of images, a list of ShowDetail
 * key/description pairs and a list of Performance entries. The two lists can grow one entry at a
 * time through addDetail and addPerformance, which skip null, or be replaced whole through the
 * setters. Only setPerformances sorts, so performances added one at a time stay in insertion
 * order.
 */
package ee.lannorix.android.model;

import java.util.ArrayList;
import java.util.Collections;

public class Repertoire extends BaseItem {
	private String title;
	private String subtitle;
	private String summary;
	private String genre;
	private String length;
	private String videoLinks;
	
	private ImageItem promoImage;
	
	private ArrayList images;
	private ArrayList details;
	private ArrayList performances;
	
	public Repertoire(String id, String title, String subtitle, String summary, String genre, String length, String videoLinks) {
		// Leaves promoImage and images null; details and performances start empty.
		this(id, title, subtitle, summary, null, null, genre, length, videoLinks);
	}
	
	/**
	 * The images list passed in is stored as given, not copied; details and performances are
	 * created here as new empty lists.
	 */
	public Repertoire(String id, String title, String subtitle, String summary, ImageItem promoImage, ArrayList images, String genre, String length, String videoLinks) {
		super(id);
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
		this.promoImage = promoImage;
		this.images = images;
		this.genre = genre;
		this.length = length;
		this.videoLinks = videoLinks;
		
		details = new ArrayList();
		performances = new ArrayList();
	}
	
	/**
	 * The argument is a position in details, not a key; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public ShowDetail getDetail(int id) {
		return (ShowDetail) details.get(id);
	}
	
	public void setImage(ImageItem image) {
		this.promoImage = image;
	}
	
	public void setGenre(String genre) {
		this.genre = genre;
	}
	
	public void setImages(ArrayList images) {
		this.images = images;
	}	
	
	/**
	 * Returns false and leaves the list unchanged for null, otherwise appends and returns true;
	 * duplicates are not checked.
	 */
	public boolean addDetail(ShowDetail detail) {
		boolean success = false;
		if(detail != null) {
			details.add(detail);
			success = true;
		}
		return success;
	}	
	
	public boolean addPerformance(Performance performance) {
		boolean success = false;
		if(performance != null) {
			performances.add(performance);
			success = true;
		}
		return success;
	}
	
	public Performance getPerformance(int id) {
		return (Performance) performances.get(id);
	}
	
	public String getTitle() {
		return title;
	}	
	
	public void setDetails(ArrayList details) {
		this.details = details;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getSummary() {
		return summary;
	}

	public ImageItem getImage() {
		return promoImage;
	}

	public ArrayList<ImageItem> getImages() {
		return images;
	}
	
	public String getGenre() {
		return genre;
	}
	
	public String getLength() {
		return length;		
	}
	
	public String getVideoLinks() {
		return videoLinks;
	}
	
	public ArrayList getDetails() {
		return details;		
	}

	public void setPerformances(ArrayList performances) {
		this.performances = performances;
		// Sorts in place the very list the caller passed, so the caller's list is reordered too;
		// the order is by date through Performance.compareTo.
		Collections.sort(this.performances);
	}
	
	public ArrayList getPerformances() {
		return performances;
	}

	public int getDetailCount() {
		return details.size();
	}

	public int getPerformanceCount() {
		return performances.size();
	}
	
	@Override
	public String toString() {
		return "Show " + id + " " + title + " " + summary + " this play has " + details.size() + "details and airs " + performances.size() + " times";
	}
}
