/*
 * On any uncaught exception, schedules a relaunch of the splash screen with a crash flag about 100
 * ms ahead. It then finishes the given activity and ends the process with status 2, so the alarm
 * brings the app back in a fresh task.
 */
package by.bratetra.catalogue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import by.bratetra.catalogue.ui.main_views.SplashActivity;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable exception) {
        // Schedule a restart of the app via the splash screen, then kill the process
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(App.Companion.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) App.Companion.getContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it still fires after System.exit below ends this
        // process. The pending intent is one-shot and uses wall-clock time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        activity.finish();
        System.exit(2);
    }
}
