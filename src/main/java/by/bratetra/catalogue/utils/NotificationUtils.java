/*
 * Turns a title, a text, a time and a tap intent into a system notification on one channel, with
 * an optional picture downloaded from a URL. The image fetch, the channel setup and the posting
 * all happen inside one call, on the caller's thread. Two separate helpers play the default
 * notification sound and check whether a foreground process lists this app's package.
 */
package by.bratetra.catalogue.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Posts the push messages as system notifications.
 */
public class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    /**
     * Every notification goes to this one channel id. On Android O and later the channel must
     * exist before notify is called, which is why each post creates it.
     */
    private static final String CHANNEL_ID = "news";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Tapping the notification starts the intent. timeStamp is the publish time, in seconds or
     * milliseconds; imageUrl, when given, is shown as the big picture.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists makes no second channel. The system keeps the
        // existing channel and takes this title as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means that a later intent matching this one
        // apart from its extras reuses the same PendingIntent and replaces its extras.
        // FLAG_IMMUTABLE stops the receiver from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(DateUtils.normalizeTimestamp(Utils.safeParseLong(timeStamp, System.currentTimeMillis())))
            .setShowWhen(true)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);
        Bitmap picture = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        }
        // The id is the clock truncated to int, so each post normally adds a new notification
        // instead of replacing an earlier one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private Bitmap getBitmapFromURL(String imageUrl) {
        // Any failure ends in null, and the notification is then posted as plain text. The stream
        // is closed either way.
        try (InputStream input = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Utils.DBG(TAG, "Image: " + e.getMessage());
            return null;
        }
    }

    public void playNotificationSound() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        RingtoneManager.getRingtone(context, sound).play();
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; that case falls through to true.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                    for (String active : process.pkgList) {
                        if (active.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
