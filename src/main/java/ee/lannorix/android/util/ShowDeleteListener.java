/*
 * Receives the id of a my_schedule row on the main thread, after its delete has run.
 */
package ee.lannorix.android.util;

public interface ShowDeleteListener {
	void onShowDeleted(String id);
}
