/*
 * Covers two ways a push reaches the start page. A PUSH_MESSAGE_RECEIVE broadcast is shown as a
 * toast with its JSON, but only while MainActivity is resumed. A PUSH_RECEIVE_EVENT extra on the
 * launching intent or on a new intent starts RepertoireActivity once per intent.
 */
package ee.lannorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Push messages on the start page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {

	@Test
	public void pushMessageBroadcastShowsOneToastWhileInFront() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The action is the package name plus a fixed suffix, so it matches whichever package the
		// test runs under.
		Intent push = new Intent(controller.get().getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		push.putExtra("pw_data_json_string", "{\"title\":\"Uus etendus\"}");
		controller.get().sendBroadcast(push);
		// Broadcasts are delivered through the main looper, so the looper is idled before the
		// toast is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push message is {\"title\":\"Uus etendus\"}", ShadowToast.getTextOfLatestToast());
		// Exactly one toast, so a single broadcast is never shown twice.
		assertEquals(1, ShadowToast.shownToastCount());
		// Paused, the start page no longer listens.
		controller.pause();
		controller.get().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void pushReceiveEventOpensRepertoireOnce() {
		Intent event = new Intent().putExtra("PUSH_RECEIVE_EVENT", "{}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, event).setup();
		assertEquals(RepertoireActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// The event is consumed: a recreated start page does not open the repertoire again.
		controller.recreate();
		// Null here means nothing was started after the first start was taken from the queue, even
		// though the recreated activity has the same launching intent.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// A later push event reaches the running start page as a new intent.
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "{}"));
		assertEquals(RepertoireActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
