package ee.lannorix.android.model;

import android.graphics.Bitmap;

/**
 * A data object representing basic information fetched about a show.  
 */
public class ShowSummary extends BaseItem {
	/**
	 * The show is identified by showId, which is also the inherited id.
	 */
	private String showId;
	private String title;
	private String subtitle;
	private String sortKey;
	
	private ImageItem image;
	private Bitmap bitmap;
	
	/**
	 * Constructs a ShowSummary-object and associates all information received with the object.
	 * 
	 * @param showId
	 * 				the unique identifier to associate with this object
	 * @param title
	 * 				the top line of information to associate with this object
	 * @param subtitle
	 * 				the bottom line of information to associate with this object
	 * @param image
	 * 				the ImageItem to associate with the show receivied
	 * @param sortKey
	 * 				the key to be used when comparing items
	 */
	public ShowSummary(String showId, String title, String subtitle, ImageItem image, String sortKey) {		
		super(showId);
		this.title = title;
		this.subtitle = subtitle;
		this.image = image;
		this.sortKey = sortKey;
		this.showId = showId;
	}
	
	@Override
	protected int compareWith(ShowSummary another) {
		// Both sort keys must be non-null. The comparison is case-sensitive by char value, so "B"
		// sorts before "a".
		return sortKey.compareTo(another.getSortKey());
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Replaces the image reference only; the bitmap field is left as it was.
	 */
	public void setImage(ImageItem image) {
		this.image = image;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}	
	
	public ImageItem getImage() {
		return image;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getTitle() {
		return title;
	}	
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getSortKey() {
		return sortKey;
	}
	
	public String getShowId() {
		return showId;
	}	

	@Override
	public String toString() {
		return "Genreplan " + title + " " + subtitle + " " + showId + " " + sortKey + " ";
	}
}
