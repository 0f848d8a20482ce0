package by.bratetra.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithOneAction;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.SplashActivity;

import catalogserver.CatalogServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the app under Robolectric against the stand-in catalogue server, which the JVM's proxy
 * settings put behind http://catalog.api.example. Each test class gets its own JVM (see pom.xml);
 * the app's statics that outlive one test are reset around each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CatalogServer server;
    protected static Path serverData;

    @BeforeClass
    public static void startServer() throws IOException {
        serverData = Files.createTempDirectory("catalog-data");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = serverData.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        server = CatalogServer.start(0, serverData);
        // The app ends its process with System.exit (App.restart, ExceptionHandler, the retry
        // dialog's exit): here that throws ExitException instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        System.setSecurityManager(null);
        server.stop();
    }

    @Before
    public void resetAppState() throws Exception {
        setStatic(BaseManager.class, "region", null);
        setStatic(BaseManager.class, "fileNameDatabase", null);
        setStatic(BaseManager.class, "lastTimeUpdated", 0L);
        setStatic(BaseManager.class, "versionDatabase", 0);
        BaseManager.isFailLoad = false;
        BaseManager.isLoading = false;
    }

    @After
    public void releaseSingletons() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // App.onCreate sets Picasso's singleton and throws if one is already set.
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
    }

    /** Thrown where the app calls System.exit. */
    public static class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The launcher intent. */
    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** The launcher activity, started with the launcher intent. */
    protected SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Picks the region at position (Utils.getRegions order) in the splash's region dialog. */
    protected static void pickRegion(SplashActivity splash, int position) {
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager()
            .findFragmentByTag(SelectRegionDialogWithOneAction.TAG);
        ListView regions = dialog.getView().findViewById(R.id.dialog_regions_lv_regions);
        regions.performItemClick(regions.getAdapter().getView(position, null, regions), position, position);
        dialog.getView().findViewById(R.id.dialog_btn_0).performClick();
    }

    /**
     * The first-launch job: picks the region at position (Utils.getRegions order) in the splash's
     * region dialog, plays the host until the download is done and returns the started MainActivity
     * intent.
     */
    protected Intent firstLaunch(int position) throws InterruptedException {
        SplashActivity splash = launch();
        pickRegion(splash, position);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The catalogue of the region at position, downloaded through the first launch, on the main screen. */
    protected MainActivity mainScreen(int position) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, firstLaunch(position)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Plays the Android host for the services the app started: each DownloadService intent is
     * handed to a created service.
     */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Runs the main looper, the started services and the app's background threads until the
     * condition holds.
     */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
