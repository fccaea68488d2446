/*
 * Describes one fetch: its URI, the number of extra attempts after the first, the timeout in
 * milliseconds used for both connecting and reading, and the sleep between attempts, plus an item
 * carried through to the Response.
 */
package ee.lannorix.android.network;

import ee.lannorix.android.model.BaseItem;

import java.net.URI;

public class Request {
	protected URI uri;
	protected int retries, timeout, retryDelay;
	protected String method;
	protected BaseItem content;
	
	public Request(URI uri, 
			int retries, int timeout, int retryDelay) {
		this(uri, retries, timeout, retryDelay, "GET");
	}
	
	public Request(URI uri, 
			int retries, int timeout, int retryDelay, String method) {
		this.uri = uri;
		this.retries = retries;
		this.timeout = timeout;
		this.retryDelay = retryDelay;
		this.method = method; // Defaults to GET
	}
	
	public BaseItem getContent() {
		return content;
	}
	
	public void setContent(BaseItem content) {
		this.content = content;
	}
}
