/*
 * Delivers one Response to the fetcher's onResultReceived on the thread of the handler it is
 * posted to.
 */
package ee.lannorix.android.network;

class ResultRunnable implements Runnable {
	final FetchRunnable parent;
	final Response response;

	ResultRunnable(FetchRunnable parent,
			Response response) {
		this.parent = parent;
		this.response = response;
	}

	@Override
	public void run() {
		parent.owner.onResultReceived(response);
	}
}
