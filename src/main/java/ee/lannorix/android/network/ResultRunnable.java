package ee.lannorix.android.network;

/**
 * Hands one response to the owning fetcher's onResultReceived on the handler's thread.
 */
class ResultRunnable implements Runnable {
	final FetchRunnable parent;
	final Response response;

	ResultRunnable(FetchRunnable paramImageFetchRunnable,
			Response response) {
		this.parent = paramImageFetchRunnable;
		this.response = response;
	}

	@Override
	public void run() {
		parent.owner.onResultReceived(response);
	}
}
