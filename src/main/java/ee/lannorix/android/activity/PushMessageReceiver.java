/*
 * Turns each push message delivered through BasePushMessageReceiver into a toast on the
 * MainActivity given at construction.
 */
package ee.lannorix.android.activity;

import android.content.Intent;

import com.arellomobile.android.push.BasePushMessageReceiver;

class PushMessageReceiver extends BasePushMessageReceiver {
    final MainActivity activity;

    PushMessageReceiver(MainActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    protected void onMessageReceive(Intent intent) {
        // The pw_data_json_string payload is shown as raw text, without parsing.
        activity.showToast("push message is " + intent.getExtras().getString("pw_data_json_string"));
    }
}
