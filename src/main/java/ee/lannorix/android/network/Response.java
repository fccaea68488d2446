package ee.lannorix.android.network;

import android.graphics.Bitmap;

import ee.lannorix.android.model.BaseItem;

import java.io.InputStream;
import java.net.URI;

/**
 * Outcome of one request: either an open stream with its status code, or an exception. content
 * carries the request's BaseItem through to the callback.
 */
public final class Response {
	protected InputStream stream;
	protected int statusCode;
	protected Exception exception;
	protected URI uri;
	protected Bitmap bitmap;
	protected BaseItem content;
	
	public Response(InputStream stream, int statusCode) {
		this(stream, statusCode, null);
	}
	
	public Response(InputStream stream, int statusCode, Exception exception) {
		this.stream = stream;
		this.statusCode = statusCode;
		this.exception = exception;
		this.content = null;
		this.bitmap = null;
	}
	
	/**
	 * Failure form: no stream and status code -1.
	 */
	public Response(Exception exception) {
		this(null, -1, exception);
	}
	
	public BaseItem getContent() {
		return content;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setContent(BaseItem content) {
		this.content = content;
	}
	
	public void setUri(URI uri) {
		this.uri = uri;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
