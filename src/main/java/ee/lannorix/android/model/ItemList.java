package ee.lannorix.android.model;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An class utilized for receiving a list of any BaseItem-object.
 */
public class ItemList extends BaseItem {
	/**
	 * Elements are expected to be BaseItems that can be compared with one another.
	 */
	private ArrayList items;
	
	/**
	 * Constructs an empty ItemList.
	 */
	public ItemList() {
		items = new ArrayList();
	}	
	
	/**
	 * Returns the BaseItem at the specified position in this ItemList.
	 * 
	 * @param i
	 * 			the index of the BaseItem to return
	 * @return the BaseItem at the specified position in this ItemList 
	 */
	public BaseItem getItem(int i) {
		// Throws IndexOutOfBoundsException when i is outside 0 to size() - 1.
		return (BaseItem) items.get(i);
	}	
	
	/**
	 * Returns a reference to the complete list of BaseItem-objects arranged in this ItemList.
	 * 
	 * @return a reference to the complete list of BaseItem-objects arranged in this ItemList
	 */
	public ArrayList getItems() {
		// Returns the live list, so changes made through it show up in this ItemList.
		return items;
	}	
	
	/**
	 * Adds a new BaseItem to the end of this ItemList.
	 * 
	 * @param item
	 * 			the BaseItem to be added to this ItemList
	 */
	public void addItem(BaseItem item) {
		items.add(item);
	}	
	
	/**
	 * Returns the number of BaseItem-objects added to this ItemList.
	 * 
	 * @return the number of BaseItem-objects added to this ItemList
	 */
	public int size() {
		return items.size();
	}	
	
	/**
	 * Compares all the items in this list against eachother and arrange them based on this comparision. 
	 */
	public void sortItems() {
		// Collections.sort is stable, so items that compare as 0 keep the order they were added
		// in.
		if(!items.isEmpty()) 
			Collections.sort(items);
	}	
}
