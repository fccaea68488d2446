/*
 * A key/description pair whose key doubles as the id, so BaseItem.equals compares details by key.
 */
package ee.lannorix.android.model;

public class ShowDetail extends BaseItem {
	private String key;
	private String description;			
	
	
	public ShowDetail(String key, String description) {		
		this.key = key;
		this.description = description;
	}	
	
	@Override
	public String getId() {
		return key;
	}

	public String getKey() {
		return key;
	}
	
	public String getDescription() {
		return description;
	}
}
