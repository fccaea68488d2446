/*
 * Turns a fired reminder alarm into a start of NotificationService and carries over the schedule
 * id extra when the alarm has one.
 */
package ee.lannorix.android.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ee.lannorix.android.service.NotificationService;

/**
 * Receives the reminder alarm set for a my_schedule entry and has NotificationService show it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, NotificationService.class);
		// Without the extra the service starts with no id. With it, the long value is forwarded;
		// getLongExtra yields -1 only when the extra does not hold a long.
		if (intent.hasExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID")) {
			service.putExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID",
					intent.getLongExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID", -1L));
		}
		context.startService(service);
	}
}
