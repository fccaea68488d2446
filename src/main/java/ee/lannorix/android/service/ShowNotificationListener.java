/*
 * Callback that turns a fetched schedule entry into a notification whose tap opens ShowActivity
 * for that show. It relies on the owning NotificationService for contexts and for the
 * notificationManager field that onStart assigns before the fetch starts. A null entry posts
 * nothing.
 */
package ee.lannorix.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.ShowActivity;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.util.ShowFetchListener;

class ShowNotificationListener implements ShowFetchListener {

    /**
     * Owning service; its notificationManager field must already be set when onShowFetched runs.
     */
    final NotificationService service;

    ShowNotificationListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onShowFetched(ScheduleEntry scheduleEntry) {

        if (scheduleEntry != null) {

            final Intent intent = new Intent(service.getApplicationContext(), ShowActivity.class);
            intent.putExtra("ee.lannorix.android.EXTRA_SHOW_ID", scheduleEntry.getShowId());
            intent.putExtra("ee.lannorix.android.EXTRA_SHOW_NAME", scheduleEntry.getTitle());
            // With CLEAR_TOP plus SINGLE_TOP, a ShowActivity already in the task is brought
            // forward with these extras instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The entry id is the request code, so each entry has its own PendingIntent and
            // FLAG_UPDATE_CURRENT only refreshes that entry's extras.
            PendingIntent activityIntent = PendingIntent.getActivity(service.getApplicationContext(),
                    Integer.parseInt(scheduleEntry.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(service.getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launch)
                    .setTicker(service.getApplicationContext().getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(scheduleEntry.getTitle())
                    .setContentText(service.getString(R.string.text_notification, scheduleEntry.getTitle(),
                    scheduleEntry.getDate()))
                    .setContentIntent(activityIntent).build();
            // The parsed entry id doubles as the notification id, so a repeat for the same entry
            // replaces the earlier notification; parseInt throws NumberFormatException if the id
            // is not a decimal integer.
            service.notificationManager.notify(Integer.parseInt(scheduleEntry.getId()), notification);

        }
    }
}
