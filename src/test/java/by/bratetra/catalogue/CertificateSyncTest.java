package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;

import by.bratetra.catalogue.data.RepositoryHelper;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sync's rules: a body containing "message" stores nothing, and every answer ends
 * in the files' preload. The stand-in server refuses such bodies, so a host of this test answers
 * the certificates instead. It has its own class (JVM): the app's OkHttp client would otherwise
 * reuse its pooled connection to the stand-in server.
 */
public class CertificateSyncTest extends AppTestBase {

    private volatile int status = 200;
    private volatile String certificates;
    private HttpServer host;

    @Before
    public void startHost() throws Exception {
        // The certificate database outlives a test in this JVM.
        RepositoryHelper.INSTANCE.getDataManager().logout();
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/api/v1/certificates", exchange -> {
            byte[] body = certificates.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
    }

    @After
    public void stopHost() {
        host.stop(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Test
    public void aCertificateListContainingMessageIsNotStored() throws Exception {
        String list = Files.readString(serverData.resolve("ua/certificates.json"));
        // The sync's io and main-thread steps run in the subscribing call.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            certificates = list.replace("valid until 2028", "see the ministry's message");
            RepositoryHelper.INSTANCE.getSyncManager().sync().subscribe().dispose();
            assertEquals(0, RepositoryHelper.INSTANCE.getDataManager().getCertificates().size());

            certificates = list;
            RepositoryHelper.INSTANCE.getSyncManager().sync().subscribe().dispose();
            assertEquals(3, RepositoryHelper.INSTANCE.getDataManager().getCertificates().size());
        } finally {
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
    }

    @Test
    public void everyAnswerEndsInThePreload() throws Exception {
        String list = Files.readString(serverData.resolve("ua/certificates.json"));
        // Nothing stored yet: nothing to preload. Then the stored thumbnails, which this host
        // doesn't serve, after a server message, an error status and a body that isn't JSON.
        Object[][] answers = {{200, "[]"}, {200, list}, {200, "{\"message\":\"Try later\"}"},
            {500, "Internal Server Error"}, {200, "<html>Bad gateway</html>"}};
        for (Object[] answer : answers) {
            status = (Integer) answer[0];
            certificates = (String) answer[1];
            TestObserver<Integer> sync = RepositoryHelper.INSTANCE.getSyncManager().sync().test();
            waitUntil(() -> sync.valueCount() == 1);
            sync.dispose();
        }
        assertEquals(3, RepositoryHelper.INSTANCE.getDataManager().getCertificates().size());
    }
}
