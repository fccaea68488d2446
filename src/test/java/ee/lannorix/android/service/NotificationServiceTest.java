package ee.lannorix.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.ShowActivity;
import ee.lannorix.android.cache.ShowDatabase;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.reciever.AlarmReceiver;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.EventAddListener;

/** Alarm -> AlarmReceiver -> NotificationService -> notification that opens the show. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private static final String EXTRA_SCHEDULE_ID = "ee.lannorix.android.EXTRA_SCHEDULE_ID";

	private static Intent startedService(Application app, Intent alarm) {
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		return started;
	}

	/** Each reminder opens its own show, also when another one was posted after it. */
	@Test
	public void alarmPostsNotificationThatOpensTheShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long[] ids = {schedule(app, "4711", "Hamlet"), schedule(app, "4712", "Faust")};
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		for (int n = 0; n < ids.length; n++) {
			startedService(app, new Intent(app, AlarmReceiver.class).putExtra(EXTRA_SCHEDULE_ID, ids[n]));
			for (int i = 0; i < 60 && manager.size() == n; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Notification notification = manager.getNotification((int) ids[0]);
		assertEquals("Hamlet", shadowOf(notification).getContentTitle());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4711", open.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));
		assertEquals("4712", shadowOf(manager.getNotification((int) ids[1]).contentIntent).getSavedIntent()
				.getStringExtra("ee.lannorix.android.EXTRA_SHOW_ID"));
	}

	/** Saves the show with one play and adds that play to my schedule; returns the entry's id. */
	private static long schedule(Application app, String id, String title) throws InterruptedException {
		Repertoire show = new Repertoire(id, title, null, null, "Drama", "2h", null);
		Performance play = new Performance(AppUtils.parseDateTime("05.03.2030 19:00"), "Suur saal");
		show.addPerformance(play);
		new ShowDatabase(app).saveShow(show, true);
		final long[] saved = {0};
		AppUtils.saveShowToSchedule(app, show, play, new EventAddListener() {
			@Override
			public void onEventAdded(long scheduleId, Calendar showStart) {
				saved[0] = scheduleId;
			}
		});
		for (int i = 0; i < 60 && saved[0] == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return saved[0];
	}

	@Test
	public void alarmWithoutIdShowsErrorToast() {
		Application app = RuntimeEnvironment.getApplication();
		startedService(app, new Intent(app, AlarmReceiver.class));
		assertEquals(app.getString(R.string.text_err_showing_info), ShadowToast.getTextOfLatestToast());
	}
}
