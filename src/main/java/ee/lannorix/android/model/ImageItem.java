package ee.lannorix.android.model;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * An class that could be used to represent an image associated with any show.
 */
public class ImageItem extends BaseItem {
	/**
	 * Ten type values, 4 to 13 inclusive.
	 */
	public static final int[] IMAGE_TYPES = new int[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };	
	
	private String showId;	
	private URI serverUri;
	private int type;
	
	private String localPath;
	/**
	 * Stays null until setBitmap is called; localPath stays null until setLocalPath.
	 */
	private Bitmap bitmap;
	
	/**
	 * Constructs an ImageItem.
	 * 
	 * @param showId
	 * 				the unique identifier associated with the show 
	 * 				which this object is connected to
	 * @param type
	 * 				an identifier for specifying what kind of picture this is
	 * @param serverUri
	 * 					the path for locating the image using a web connection 	
	 */
	public ImageItem(String showId, int type, URI serverUri) {
		// The id is the show id, as getShowId; the image is told apart by serverUri.
		super(showId);
		this.showId = showId;
		this.type = type;
		this.serverUri = serverUri;
	}
		
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Sets a new local path for fetching this image - if it alredy is saved on the phone.
	 * 
	 * @param uri
	 * 		the uri to where this image should be fetched locally
	 */
	public void setLocalPath(String uri) {
		this.localPath = uri;
	}

	/**
	 * Returns the unique identifier associated with the show which this object is connected to.
	 * 
	 * @return the unique identifier associated with the show which this object is connected to
	 */
	public String getShowId() {
		return showId;
	}
	
	/**
	 * Returns the uri to the domain where this image should be fetched.
	 * 
	 * @return the uri to the domain where this image should be fetched
	 */
	public URI getServerUri() {
		return serverUri;
	}
	
	/**
	 * Returns the uri to the file (located on the phone) where this image is stored.
	 * 
	 * @return the uri to the file (located on the phone) where this image is stored
	 */
	public String getLocalPath() {
		return localPath;
	}
	
	/**
	 * Returns an identifier for specifying what kind of picture this is.
	 * 
	 * @return an identifier for specifying what kind of picture this is
	 */
	public int getType() {
		return type;
	}	
	
	@Override
	public boolean equals(Object o) {	
		boolean equals = false;
				
		if(o instanceof ImageItem) {			
			ImageItem image = (ImageItem) o;
					
			// Equality rests on the server URI alone; type, showId and localPath are ignored. If
			// the other image has no URI, the result is false.
			equals = 
				image.getServerUri() != null
				&& image.getServerUri().equals(getServerUri());
		}
		
		return equals;
	}	
	
	/**
	 * Return the bitmap that this object represents
	 * 
	 * @return a bitmap representation for this image
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public String toString() {
		return "image type " + type + " for show " + showId + ", server path: " + getServerUri() + ", locally path: " + localPath;
	}		
}
