/*
 * Background service that, when started with a schedule id extra, loads that entry asynchronously
 * through AppUtils and hands the result to a ShowNotificationListener, which posts the
 * notification. The notification manager is fetched on each start and stored in a field the
 * listener reads, before the load begins. Without the extra it shows a long error toast instead.
 */
package ee.lannorix.android.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import ee.lannorix.android.R;
import ee.lannorix.android.util.AppUtils;

public class NotificationService extends Service {

    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (intent != null && intent.hasExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID")) {

            // hasExtra was checked above, so the -1 default applies only if the extra exists but
            // is not stored as a long.
            long id = intent.getLongExtra("ee.lannorix.android.EXTRA_SCHEDULE_ID", -1L);

            AppUtils.loadShowAsync(this,
                    id, new ShowNotificationListener(this));

        } else {

            Context context = getApplicationContext();
            String str = context.getResources().getString(R.string.text_err_showing_info);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, str, duration);
            toast.show();

        }

    }

}
