package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;

import by.bratetra.catalogue.data.RepositoryHelper;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Issue 15, the sync's rule that a body containing "message" stores nothing. The stand-in server
 * refuses such bodies, so a host of this test answers the certificates instead. It has its own
 * class (JVM): the app's OkHttp client would otherwise reuse its pooled connection to the
 * stand-in server.
 */
public class CertificateSyncTest extends AppTestBase {

    private volatile String certificates;

    @Test
    public void aCertificateListContainingMessageIsNotStored() throws Exception {
        String list = Files.readString(serverData.resolve("ua/certificates.json"));
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/api/v1/certificates", exchange -> {
            byte[] body = certificates.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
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
            host.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }
}
