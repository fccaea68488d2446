// Stand-in for the push service SDK (com.arellomobile.android.push, not served; push is a
// service): its push manager. onStartup(Context) registers this app and reports the registration
// the way MainActivity listens for it: the broadcast
// "<package>.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION" with a REGISTER_EVENT
// extra. There is no push server here, so the registration id is made from the ids given.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	private final String appId;
	private final String senderId;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
	}

	public void onStartup(Context context) {
		Intent intent = new Intent(context.getPackageName()
				+ ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		intent.putExtra("REGISTER_EVENT", appId + ":" + senderId);
		context.sendBroadcast(intent);
	}
}
