// Stand-in for the push service SDK (com.arellomobile.android.push, not served): the receiver of
// registration broadcasts; onReceive hands the intent to the subclass's
// onRegisterActionReceive(Context, Intent).
package com.arellomobile.android.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RegisterBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onRegisterActionReceive(context, intent);
	}

	public abstract void onRegisterActionReceive(Context context, Intent intent);
}
