package ee.lannorix.android.model;

/**
 * An item holding a piece of text.
 */
public class TextItem extends BaseItem {
	/**
	 * toString returns this text as it is, including null.
	 */
	private String text;
	
	public TextItem(String text) {
		super();
		this.text = text;
	}
		
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
