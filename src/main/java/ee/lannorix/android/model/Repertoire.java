package ee.lannorix.android.model;

import java.util.ArrayList;
import java.util.Collections;

public class Repertoire extends BaseItem {
	private String title;
	private String subtitle;
	private String date;
	private String videoUrl;
	private String scheduleUrl;
	private String shareUrl;
	
	private ImageItem promoImage;
	private ImageItem image;
	
	private ArrayList tags;
	private ArrayList details;
	private ArrayList performances;
	
	public Repertoire(String id, String title, String subtitle, String date, String videoUrl, String scheduleUrl, String shareUrl) {
		// Leaves promoImage and tags null; details and performances start empty.
		this(id, title, subtitle, date, null, null, videoUrl, scheduleUrl, shareUrl);
	}
	
	public Repertoire(String id, String title, String subtitle, String date, ImageItem promoImage, ArrayList tags, String videoUrl, String scheduleUrl, String shareUrl) {
		super(id);
		this.title = title;
		this.subtitle = subtitle;
		this.date = date;
		this.promoImage = promoImage;
		this.tags = tags;
		this.videoUrl = videoUrl;
		this.scheduleUrl = scheduleUrl;
		this.shareUrl = shareUrl;
		
		details = new ArrayList();
		performances = new ArrayList();
	}
	
	/**
	 * id is a position in the details list, not a BaseItem id.
	 */
	public ShowDetail getDetail(int id) {
		return (ShowDetail) details.get(id);
	}
	
	public void setImage(ImageItem image) {
		// Replaces the promo image.
		this.promoImage = image;
	}
	
	public void setVideoUrl(String url) {
		videoUrl = url;
	}
	
	public void setTags(ArrayList tags) {
		this.tags = tags;
	}	
	
	public boolean addDetail(ShowDetail detail) {
		boolean success = false;
		// A null detail is not added, and false is returned.
		if(detail != null) {
			details.add(detail);
			success = true;
		}
		return success;
	}	
	
	public boolean addPerformance(Performance performance) {
		boolean success = false;
		// A null performance is not added, and false is returned.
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
	
	public String getDate() {
		return date;
	}

	public ImageItem getImage() {
		return image;
	}

	public ArrayList getTags() {
		return tags;
	}

	public ImageItem getPromoImage() {
		return promoImage;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getScheduleUrl() {
		return scheduleUrl;		
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public ArrayList getDetails() {
		return details;		
	}

	/**
	 * Keeps the caller's list and sorts it in place by date. Every element must be a Performance
	 * with a non-null date.
	 */
	public void setPerformances(ArrayList performances) {
		this.performances = performances;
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
		return "Show " + id + " " + title + " " + date + " this play has " + details.size() + "details and airs " + performances.size() + " times";
	}
}
