package ee.lannorix.android.cache;

/**
 * A listener for our application storage cleanup operations.
 */
public interface StorageCleanListener {

	/**
	 * Called on the main thread once cleaning ends, even if a cleaning step threw.
	 */
	public void onStorageCleaned();
}
