/*
 * One showing of a play: its date, its venue and a list of BuyLink entries. Ordering uses the date
 * alone, so sorting a list of performances puts them in time order.
 */
package ee.lannorix.android.model;

import java.util.ArrayList;
import java.util.Date;

public class Performance extends BaseItem {
	private Date date;
	private String venue;
	
	private ArrayList buyLinks;	
	
	/**
	 * The implicit super() leaves the id at "-1" for every performance.
	 */
	public Performance(Date time, String venue) {
		this.date = time;
		this.venue = venue;
		buyLinks = new ArrayList();
	}
	
	@Override
	public int compareWith(BaseItem item) {		
		// Earlier dates sort first; the argument must be another Performance.
		return date.compareTo(((Performance) item).getDate());
	}	
	
	public BuyLink getBuyLink(int id) {
		return (BuyLink) buyLinks.get(id);
	}
	
	public void addBuyLink(BuyLink buyLink) {
		buyLinks.add(buyLink);
	}
	
	public void setBuyLinks(ArrayList buyLinks) {
		this.buyLinks = buyLinks;
	}
	
	public ArrayList getBuyLinks() {
		return buyLinks;
	}	
	
	public Date getDate() {
		return date;
	}

	public String getVenue() {
		return venue;
	}		
	
	public int getBuyLinkCount() {
		return buyLinks.size();
	}
	
	public int compareTo(Object another) {
		return compareWith((BaseItem) another);
	}
	
	@Override
	public String toString() {
		return "Showtime played at " + venue + " on " + date.toGMTString();
	}
}
