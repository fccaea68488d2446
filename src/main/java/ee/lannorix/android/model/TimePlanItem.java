package ee.lannorix.android.model;

import android.graphics.Bitmap;

/**
 * A data object representing basic information fetched about a show,
 * with additional information about it's performance.
 */
public class TimePlanItem extends BaseItem {
	private String showId;
	private String title;
	private String subtitle;
	
	private Performance performance;
	
	private ImageItem image;
	private Bitmap bitmap;	
	
	/**
	 * Constructs a TimePlanItem-object and associates all information received with the object.
	 * 
	 * @param showId
	 * 				the unique identifier to associate with this object
	 * @param title
	 * 				the top line of information to associate with this object
	 * @param subtitle
	 * 				the bottom line of information to associate with this object
	 * @param image
	 * 				the ImageItem to associate with the show receivied
	 * @param performance
	 * 				the performance details such as date & time, place
	 */	
	public TimePlanItem(String showId, String title, String subtitle, ImageItem image, Performance performance) {		
		super(showId);
		this.title = title;
		this.subtitle = subtitle;
		this.showId = showId;
		this.image = image;
		this.performance = performance;
	}
	
	/**
	 * Delegates to the performances' dates. The other item must be a TimePlanItem, and both must
	 * have a performance.
	 */
	@Override
	public int compareWith(BaseItem another) {
		return performance.compareWith(((TimePlanItem) another).getPerformance());
	}	
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setImage(ImageItem image) {
		this.image = image;
	}	
	
	public void setPerformance(Performance performance) {
		this.performance = performance;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getShowId() {
		return showId;
	}

	public Performance getPerformance() {
		return performance;
	}
	
	public ImageItem getImage() {
		return image;
	}
	
	/**
	 * Same as the inherited compareTo; ordering comes from compareWith above.
	 */
	public int compareTo(Object another) {
		return compareWith((BaseItem) another);
	}
}
