package ee.lannorix.android.model;

/**
 * The purpose of this class is to define the methods needed to be implemented to create
 * new items that are to be presented in the UI or temporary used for some internal purpose.
 */
public class BaseItem implements Comparable {		
	protected String id;
	
	/**
	 * Constructs a BaseItem-object with the default id.
	 */
	public BaseItem() {
		// Subclasses built without an id keep "-1" unless they override getId, as ShowDetail does.
		id = "-1";
	}
	
	/**
	 * Constructs a BaseItem-object with a specified id.
	 * 
	 * @param id
	 * 			the unique identifier associated with the show 
	 * 			represented by this object  
	 */
	public BaseItem(String id) {
		this.id = id;
	}
	
	/**
	 * Compares this BaseItem-object with the specified one for order by a specified attribute.
	 * 
	 * @param another
	 * 					the sub type of BaseItem to be compared 
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
	 *         or greater than the specified object 
	 */
	public int compareWith(BaseItem another) {
		// Chooses the typed overload from the runtime type of another, and that overload runs on
		// this object's runtime type. Any other type, or null, gives 0.
		int diff = 0;		
		
		if(another instanceof ShowSummary)
			diff = compareWith((ShowSummary) another);
		else if(another instanceof TimePlanItem)
			diff = compareWith((TimePlanItem) another);
		
		return diff;
	}
	
	/**
	 * Compares this BaseItem-object with a ShowSummary-object for order by SortingTitle.
	 * 
	 * @param showSummaryItem
	 * 						with which this object is to be compared 
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
	 *         or greater than the specified object 
	 */
	protected int compareWith(ShowSummary showSummaryItem) {
		// Gives 0 unless overridden, so a stable sort keeps such pairs in their original order.
		return 0;
	}
	
	/**
	 * Compares this BaseItem-object with a TimePlanItem-object by DateTime.
	 * 
	 * @param timePlanItem
	 * 						with which this object is to be compared 
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
	 *         or greater than the specified object 
	 */	
	protected int compareWith(TimePlanItem timePlanItem) {
		return 0;
	}
	
	/**
	 * Returns the unique identifier associated with this show.
	 * 
	 * @return the unique identifier associated with this show
	 */
	public String getId() {
		return id;
	}	
	
	/**
	 * Compares this BaseItem-object with the specified one for order.  Returns a negative integer, zero, or a 
	 * positive integer as this object is less than, equal to, or greater than the specified object.
	 * 
	 * @param another 
	 * 				the object to compare this object against
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
	 *         or greater than the specified object
	 * 
	 * @throws ClassCastException
	 *             if the specified object's type prevents it from being compared to this object.
	 */
	public int compareTo(Object another) {
		// Throws ClassCastException for an object that is not a BaseItem; null falls through to 0.
		return compareWith((BaseItem) another);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof BaseItem) {
			String otherId = ((BaseItem) o).getId();
			// Items are equal by id; two null ids count as equal.
			return otherId == null ? getId() == null : otherId.equals(getId());
		}
		// For an object that is not a BaseItem this reduces to identity.
		return super.equals(o);
	}	
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " object with an id of " + getId();
	}	
}
