/*
 * Runs a real first launch, then starts the splash screen again to test the update check.
 * Unchanged data opens MainActivity and keeps the database and update time. A changed server file
 * clears both and relaunches, and a stopped server still leads to MainActivity. A check left
 * unfinished while the splash screen is stopped runs again when the user returns. RxJava hooks
 * collect the exit thrown during the check and hold the check's io work on a TestScheduler.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.SplashActivity;
import by.bratetra.catalogue.utils.IntentUtils;

import catalogserver.CatalogServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A later launch (region stored, an earlier download done) asks the server whether the
 * catalogue changed. The earlier download is the real first-launch job.
 */
public class LaterLaunchTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unchangedDataOpensTheMainScreenOverTheStoredData() throws Exception {
        firstLaunch(3);
        String database = BaseManager.getFileNameDatabase();
        long updated = BaseManager.getLastTimeUpdated();
        assertFalse(BaseManager.isFirstLaunch());

        // relaunch returns the first activity the splash screen starts.
        assertEquals(MainActivity.class.getName(), relaunch().getComponent().getClassName());
        assertEquals(database, BaseManager.getFileNameDatabase());
        assertEquals(updated, BaseManager.getLastTimeUpdated());
        // No service was started, so nothing is downloaded again.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void changedDataResetsTheUpdateTimeAndDatabaseAndRelaunches() throws Exception {
        // Region index 1 is the ua region whose file is changed below.
        firstLaunch(1);
        String database = BaseManager.getFileNameDatabase();
        // The server's ua data changes after the download (the other tests use kaz).
        Files.setLastModifiedTime(serverData.resolve("ua/news.json"),
            FileTime.fromMillis(System.currentTimeMillis() + 5000));

        // App.restart's System.exit throws in the Rx success consumer, which RxJava hands on
        // to its error handler.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Collects what RxJava cannot deliver. The reset in finally gives later tests the default
        // handler back.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            launch();
            waitUntil(() -> !errors.isEmpty());
        } finally {
            RxJavaPlugins.reset();
        }
        // The ExitException arrives wrapped as the cause of the collected error, with status 0.
        assertEquals(0, ((ExitException) errors.get(0).getCause()).status);
        // Both the update time and the database name are reset, so the next launch downloads into
        // a new database file.
        assertEquals(0, BaseManager.getLastTimeUpdated());
        assertNotEquals(database, BaseManager.getFileNameDatabase());

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The relaunched splash downloads afresh.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        // peek leaves the service intent queued.
        Intent load = shadowOf(app).peekNextStartedService();
        assertEquals(DownloadService.class.getName(), load.getComponent().getClassName());
        // The fresh download starts by asking for the data size.
        assertTrue(load.getBooleanExtra(IntentUtils.SERVICE_ACTION_DATA_SIZE, false));
    }

    @Test
    public void serverDownOpensTheMainScreen() throws Exception {
        firstLaunch(3);
        server.stop();
        try {
            assertEquals(MainActivity.class.getName(), relaunch().getComponent().getClassName());
        } finally {
            server = CatalogServer.start(0, serverData);
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void anUpdateCheckDroppedInTheBackgroundIsAskedAgainOnReturn() throws Exception {
        firstLaunch(3);
        // The check's request waits on this scheduler until its actions are triggered.
        TestScheduler io = new TestScheduler();
        // Every io scheduler is replaced, so the check's request runs only when triggerActions is
        // called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
            splash.pause().stop();
            // The result comes back while the splash screen is stopped, so no activity may start.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).peekNextStartedActivity());

            // On return the check must be sent again, so triggering once more leads to
            // MainActivity.
            splash.restart().start().resume();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** The launcher activity again; returns the activity it starts. */
    private Intent relaunch() throws InterruptedException {
        launch();
        // The next activity is started after the check's answer comes back, so it is waited for.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
