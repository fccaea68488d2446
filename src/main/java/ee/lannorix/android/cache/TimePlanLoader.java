/*
 * Loads a month's time plan on a new thread per call and posts the result to the main looper after
 * a delay.
 */
package ee.lannorix.android.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ee.lannorix.android.network.TimePlanListener;

public class TimePlanLoader extends BaseWorker {

	/**
	 * Shared by all tasks of this loader; a later fetch or setter call replaces it, so pending
	 * results reach the newest listener.
	 */
	TimePlanListener timePlanListener;

	public TimePlanLoader(Context context) {
		super(context);
	}

	public void fetchTimePlan(int month, int year, TimePlanListener listener, long delay) {
		setTimePlanListener(listener);
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new TimePlanTask(this, month, year, handler, delay)).start();
	}

	public void setTimePlanListener(TimePlanListener listener) {
		this.timePlanListener = listener;
	}
}
