/*
 * Handles incoming Firebase Cloud Messaging messages. Every message first starts DownloadService
 * with the extra that asks it to load the news list. A message's notification part is rebroadcast
 * locally with a sound, but only while the app is in the foreground. Its data part is turned into
 * a JSONObject and then into a system notification that opens NewsFullViewAct for the given news
 * id. A single message can go through both paths.
 */
package by.bratetra.catalogue.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import by.bratetra.catalogue.ui.main_views.news.NewsFullViewAct;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.NotificationUtils;
import by.bratetra.catalogue.utils.Utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessagingService extends FirebaseMessagingService {

	private static final String TAG = "NotificationMessagingService";
	/**
	 * Replaced with a new instance each time a notification is shown.
	 */
	private NotificationUtils notificationUtils;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// This runs before any payload is checked, so every push refreshes the news list even if
		// the rest of the handling fails.
		Intent service = new Intent(getApplicationContext(), DownloadService.class);
		service.putExtra(IntentUtils.SERVICE_ACTION_LOAD_NEWS_LIST, true);
		getApplicationContext().startService(service);

		Utils.DBG(TAG, "From: " + message.getFrom());
		if (message.getNotification() != null) {
			Utils.DBG(TAG, "Notification Body: " + message.getNotification().getBody());
			// The data is passed as the Map's toString() form, not as JSON.
			handleNotification(message.getNotification().getBody(), message.getData().toString());
		}
		if (message.getData().size() > 0) {
			Utils.DBG(TAG, "Data Payload: " + message.getData().toString());
			try {
				// FCM data values are strings, but org.json's getInt still parses numeric strings
				// such as "42". A missing key throws JSONException, which is logged, and no
				// notification is shown.
				JSONObject json = new JSONObject(message.getData());
				handleBackgroundNotification(json);
			} catch (Exception e) {
				Utils.DBG(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	private void handleNotification(String message, String data) {
		// Broadcasts and plays the sound only while the app is in the foreground. In the background
		// the notification part is ignored.
		if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
			// Receivers must register with LocalBroadcastManager for this exact action string.
			final Intent pushUserBroadcast = new Intent("pushNotification");
			pushUserBroadcast.putExtra("message", message);
			pushUserBroadcast.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(pushUserBroadcast);
			new NotificationUtils(getApplicationContext()).playNotificationSound();
		}
	}

	/**
	 * Broadcasting the push message locally and playing the notification sound
	 * */
	private void handleForegroundNotification(JSONObject json) {

		// If "message" is missing, the broadcast is still sent, just without those extras.
		final Intent pushBroadcast = new Intent("pushNotification");
		try {
			pushBroadcast.putExtra("message", json.getString("message"));
			pushBroadcast.putExtra("data", json.toString());
		} catch (JSONException e) {
			Utils.DBG(TAG, "Json Exception: " + e.getMessage());
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(pushBroadcast);
		
		new NotificationUtils(getApplicationContext()).playNotificationSound();
	}

	/**
	 * Showing a notification that opens the news item
	 * */
	private void handleBackgroundNotification(JSONObject json) {
		try {
			Intent resultIntent = new Intent(getApplicationContext(), NewsFullViewAct.class);
			String title = json.getString("title");
			String message = json.getString("body");
			// The numeric publish value is turned back into a string for the notification's
			// timestamp.
			String timestamp = String.valueOf(json.getInt("publish"));
			int news_id = json.getInt("news_id");
			resultIntent.putExtra("message", message);
			resultIntent.putExtra("data", json.toString());

			// The id goes under two extra keys, so readers of either key get the same value.
			resultIntent.putExtra("news_id", news_id);
			resultIntent.putExtra(IntentUtils.EXTRA_PARAM_0, news_id);
			showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
		} catch (JSONException e) {
			Utils.DBG(TAG, "Json Exception: " + e.getMessage());
		} catch (Exception e) {
			Utils.DBG(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Showing notification with text only
	 * */
	private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
		notificationUtils = new NotificationUtils(context);
		// NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
		// clears the task's existing activities first.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
	}

	/**
	 * Showing notification with text and image
	 * */
	private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
		// Same as the text-only variant, but also passes imageUrl to NotificationUtils.
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
	}
}
