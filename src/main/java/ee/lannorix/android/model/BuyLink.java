/*
 * An immutable pair of a display name and a URL; ShowTicketsFragment reads only the URL of a
 * performance's first link.
 */
package ee.lannorix.android.model;

/**
 * A named link where tickets for a performance can be bought.
 */
public class BuyLink {
	private String name;
	private String url;
	
	public BuyLink(String name, String url) {
		this.name = name;
		this.url = url;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUrl() {
		return url;
	}
}
