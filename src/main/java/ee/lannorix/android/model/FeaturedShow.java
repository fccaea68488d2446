package ee.lannorix.android.model;

import android.graphics.Bitmap;

/**
 * The bitmap is held apart from the ImageItem's own bitmap. The id stays "-1".
 */
public class FeaturedShow extends BaseItem {	
	private String title;
	private String summary;
	
	private ImageItem image;
	private Bitmap bitmap;
	
	public FeaturedShow(String title, String summary, ImageItem image) {		
		this.title = title;
		this.summary = summary;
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
	
	public String getSummary() {
		return summary;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	
	public ImageItem getImage() {
		return image;
	}	
}
