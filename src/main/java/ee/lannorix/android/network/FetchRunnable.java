/*
 * Runs a batch of requests in order on a background thread and posts each Response to the handler
 * for the owner's onResultReceived.
 */
package ee.lannorix.android.network;

import android.os.Handler;

class FetchRunnable implements Runnable {
	final HttpFetcher owner;
	final Request[] requests;
	final Handler handler;
	
	FetchRunnable(HttpFetcher parent, Request[] requests,
			Handler handler) {
		this.owner = parent;
		this.requests = requests;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		android.os.Process.setThreadPriority(
			android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// Execute all requests sequentally
		// and pass result to the upstream requester
		for (Request r : requests) {
			Response response = owner.executeRequest(r);
			handler.post(new ResultRunnable(this, response));
			
			// A 100 ms pause follows every request of a batch of two or more, the last one
			// included; an interrupt just ends the pause early.
			if (requests.length > 1) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					/*
					 * Ignore
					 */
				}
			}
		}
	}
}
