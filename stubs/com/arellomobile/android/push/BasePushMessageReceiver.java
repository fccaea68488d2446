// Stand-in for the push service SDK (com.arellomobile.android.push, not served): the receiver of
// push message broadcasts; onReceive hands the intent to the subclass's onMessageReceive(Intent).
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onMessageReceive(intent);
	}

	protected abstract void onMessageReceive(Intent intent);
}
