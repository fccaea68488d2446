// Stand-in for the Flurry analytics service (not served): keeps the count of open sessions and
// the events logged, so they can be read back with the static getters, and writes each call
// through android.util.Log once setLogEnabled(true).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static int openSessions;
	private static boolean logEnabled;
	private static final List<String> eventNames = new ArrayList<String>();
	private static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context) {
		openSessions++;
		log("session started by " + context.getClass().getSimpleName() + ", open: " + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
		log("session ended by " + context.getClass().getSimpleName() + ", open: " + openSessions);
	}

	public static synchronized void logEvent(String eventName, Map<String, String> params) {
		eventNames.add(eventName);
		eventParams.add(new HashMap<String, String>(params));
		log("event " + eventName + " " + params);
	}

	public static synchronized void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static synchronized int getOpenSessionCount() {
		return openSessions;
	}

	/** The names of the events logged so far, oldest first. */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<String>(eventNames);
	}

	/** The parameters of the events logged so far, in the order of getLoggedEvents(). */
	public static synchronized List<Map<String, String>> getLoggedEventParams() {
		return new ArrayList<Map<String, String>>(eventParams);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.i(TAG, message);
		}
	}
}
