package ee.lannorix.android.model;

import android.graphics.Bitmap;

/**
 * The bitmap is held apart from the ImageItem's own bitmap. The id is the show id.
 */
public class FeaturedShow extends BaseItem {	
	private String title;
	
	private ImageItem image;
	private Bitmap bitmap;
	
	public FeaturedShow(String showId, String title, ImageItem image) {		
		super(showId);
		this.title = title;
		this.image = image;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setImage(ImageItem image) {
		this.image = image;
	}
	
	public String getTitle() {
		return title;
	}	
	
	public String getShowId() {
		return id;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	
	public ImageItem getImage() {
		return image;
	}	
}
