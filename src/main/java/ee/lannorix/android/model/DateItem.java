package ee.lannorix.android.model;

import java.util.Date;

/**
 * An item holding a date.
 */
public class DateItem extends BaseItem {
	private Date date;
	
	/**
	 * The given Date is stored without a copy, so later changes to it show through.
	 */
	public DateItem(Date date) {
		super();		
		this.date = date;
	}
	
	public Date getDate() {
		return date;
	}
}
