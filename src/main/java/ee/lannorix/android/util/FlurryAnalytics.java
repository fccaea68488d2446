/*
 * Wraps FlurryAgent calls in static methods so screens can log sessions and ticket events by name.
 * Each ticket event carries one parameter, "show", holding the show's title.
 */
package ee.lannorix.android.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports screen sessions and ticket events to the analytics service. BaseActivity opens a
 * session in onStart and closes it in onStop.
 */
public class FlurryAnalytics {

	public static final String EVENT_TICKET_CLICK = "Ticket click";
	public static final String EVENT_TICKET_PURCHASE = "Ticket purchase";
	public static final String PARAM_SHOW = "show";

	private FlurryAnalytics() {
	}

	public static void startSession(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void init() {
		// Only turns on the agent's own logging; no session is started here.
		FlurryAgent.setLogEnabled(true);
	}

	public static void stopSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Logged when a buy button opens a ticket link, as ShowActivityTest checks.
	 */
	public static void logTicketClick(Context context, String showName) {
		logShowEvent(EVENT_TICKET_CLICK, showName);
	}

	public static void logTicketPurchase(Context context, String showName) {
		logShowEvent(EVENT_TICKET_PURCHASE, showName);
	}

	private static void logShowEvent(String event, String showName) {
		// Each event gets a new map, so the parameters of one event never carry over into the
		// next.
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_SHOW, showName);
		FlurryAgent.logEvent(event, params);
	}
}
