/*
 * Receives broadcasts and only logs the action of each non-null intent, doing no other work.
 */
package by.bratetra.catalogue.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import by.bratetra.catalogue.utils.Utils;

public class NotificationWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

	private final String TAG = NotificationWakefulBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			Utils.DBG(TAG, intent.getAction());
		}
	}
}
