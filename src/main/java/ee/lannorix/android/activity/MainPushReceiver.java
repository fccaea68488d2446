/*
 * Holds one MainActivity, fixed at construction, and hands registration broadcasts to it; the
 * receiver keeps no state of its own, so all handling happens in the activity.
 */
package ee.lannorix.android.activity;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

/**
 * Passes every intent it receives in onRegisterActionReceive on to MainActivity.handleIntent.
 */
class MainPushReceiver extends RegisterBroadcastReceiver {
    final MainActivity activity;

    MainPushReceiver(MainActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onRegisterActionReceive(Context context, Intent intent) {
        activity.handleIntent(intent);
    }
}
