/*
 * Drives the app's first launch against the local catalogue server the tests share: a region pick
 * on the splash screen, the download of every table and of the photo files, then the main screen.
 * Two tests stop that server to reach the retry dialog, once across activity recreation, and
 * restart it in a finally block, pointing http.proxyPort at the new port for the tests that
 * follow. Other tests check Communication's sorting of answers against a throwaway HttpServer,
 * DownloadService's paging with 501 products, and the managers' parse rules on the ua files.
 * Expected values are read from the data files the server was started with, so the assertions
 * follow that data.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import by.bratetra.catalogue.communication.Communication;
import by.bratetra.catalogue.database.DatabaseManager.Table;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.managers.ExternalResourcesManager;
import by.bratetra.catalogue.objects.managers.NewsManager;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.objects.models.ExternalResourcesItem;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithOneAction;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.SplashActivity;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.IntentUtils;

import catalogserver.CatalogServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class FirstLaunchTest extends AppTestBase {

    /** SplashActivity's tag for the retry dialog. */
    private static final String RETRY_DIALOG = "DialogEnableDownloadWithoutWiFi";

    @Test
    public void pickingARegionDownloadsItsCatalogueAndOpensTheMainScreen() throws Exception {
        // Picks the region at index 3 of the region dialog, which the assertion below shows is
        // kaz, and returns the intent the splash screen starts.
        Intent main = firstLaunch(3);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("kaz", BaseManager.getRegion());
        // Each call compares the ids in a kaz server file with the ext-id column of its table.
        // Substances are keyed by as_id on the server, and every other entity by page_id.
        assertStored(Table.TBL_PRODUCTS, "tprod_ext_id", "product", "page_id");
        assertStored(Table.TBL_DEALERS, "tdist_ext_id", "distributor", "page_id");
        assertStored(Table.TBL_PLANTS, "tplnt_ext_id", "plant", "page_id");
        assertStored(Table.TBL_NEWS, "tnews_ext_id", "news", "page_id");
        assertStored(Table.TBL_CATEGORIES, "tcat_ext_id", "category", "page_id");
        assertStored(Table.TBL_PESTS, "tpests_ext_id", "pest", "page_id");
        assertStored(Table.TBL_SUBSTANCES, "tsubsts_ext_id", "substance", "as_id");
        assertStored(Table.TBL_STYLES, "tst_ext_id", "style", "page_id");
        assertStored(Table.TBL_PRODS_CATEGORIES, "tprcat_ext_id", "prodtocat", "page_id");
        assertStored(Table.TBL_PRODS_PLANTS_PESTS, "tprplpest_ext_id", "prodtoplanttopest", "page_id");
        assertStored(Table.TBL_PRODS_SUBSTANCES, "tprsubs_ext_id", "prodtosubstance", "page_id");

        // The plant, news and product files are downloaded one after another.
        for (File file : new File[]{
                FileUtils.getExternalResourceFile("kaz", "tbl_plants", "252", "plant_252_photo.png"),
                FileUtils.getExternalResourceFile("kaz", "tbl_news", "242", "news_242_photo.png"),
                FileUtils.getExternalResourceFile("kaz", "tbl_products", "201", "product_201_photo.png")}) {
            // The files can still be arriving after the main screen's intent exists, so each one
            // is polled rather than checked once. File.length() is 0 for a file that does not
            // exist yet, so a missing file also keeps the wait going.
            waitUntil(() -> file.length() > 0);
        }

        // Built from the very intent the splash screen started, so whatever that intent carries
        // reaches MainActivity.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    /** The failure path: with the server down the pick ends in the retry dialog. */
    @Test
    public void serverDownShowsTheRetryDialog() throws Exception {
        // With the shared server stopped, every request of the download fails. The finally block
        // starts a new server because later tests need one.
        server.stop();
        try {
            SplashActivity splash = launch();
            // Which region index 1 names does not matter here, since every request fails.
            pickRegion(splash, 1);

            // The dialog appears only after the failed request comes back, so the test waits for
            // it before looking it up by tag.
            waitUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(RETRY_DIALOG) != null);
            View retry = ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(RETRY_DIALOG)).getView();
            assertEquals(splash.getString(R.string.btn_exit), text(retry, R.id.dialog_btn_text_0));
            assertEquals(splash.getString(R.string.btn_repeat), text(retry, R.id.dialog_btn_text_1));
            // No activity was started, so the failure leaves the user on the splash screen.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            // Repeat relaunches the app (App.restart).
            assertThrows(ExitException.class, () -> retry.findViewById(R.id.dialog_btn_1).performClick());
            assertEquals(SplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Port 0 takes any free port, which may differ from the stopped server's, so the proxy
            // port property is set again.
            server = CatalogServer.start(0, serverData);
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** The region and retry dialogs when the system recreates the splash screen, as on a rotation. */
    @Test
    public void theSplashDialogsOutliveARecreation() throws Exception {
        server.stop();
        try {
            // Built directly rather than through firstLaunch, so the region dialog is still open
            // when recreate runs.
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
            // Runs the posted work so that the region dialog is actually shown before the
            // recreation.
            shadowOf(Looper.getMainLooper()).idle();
            // recreate saves the activity and fragment state and restores it into a new instance,
            // as the system does on a rotation.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            // The recreated screen asks again; the dialog the system restored has closed.
            SplashActivity splash = controller.get();
            // Counting instances, rather than looking one up by tag, catches a restored dialog
            // left open next to the new one.
            assertEquals(1, splash.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SelectRegionDialogWithOneAction).count());
            // controller.get() is the recreated instance, so the pick goes to the screen that is
            // now live.
            pickRegion(splash, 1);
            waitUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(RETRY_DIALOG) != null);

            // A second recreation, this time while the retry dialog is showing.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            View retry = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(RETRY_DIALOG)).getView();
            // The retry dialog is read from the newest instance's fragment manager and must still
            // show its message. The old splash resolves the same string resource.
            assertEquals(splash.getString(R.string.dialog_enable_data_usage), text(retry, R.id.dialog_content_message));
        } finally {
            server = CatalogServer.start(0, serverData);
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Communication's answer rules, which DownloadService's loads rest on. */
    @Test
    public void communicationTellsListsEmptyAnswersDataSizeAndErrorsApart() throws Exception {
        // The body of every 200 answer. %032X writes its MD5 as 32 upper-case hex digits,
        // zero-padded, which is what a matching X-md5 header holds.
        byte[] body = "[1]".getBytes(StandardCharsets.UTF_8);
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler builds its answer from the path. /size answers 200 with a Data-Size header,
        // /<status> answers that status, and a third segment is echoed back as X-md5. Every answer
        // carries Server-Time.
        answers.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            exchange.getResponseHeaders().add("Server-Time", "1700000000");
            if (path[1].equals("size")) exchange.getResponseHeaders().add("Data-Size", "4096");
            if (path.length > 2) exchange.getResponseHeaders().add("X-md5", path[2]);
            // For example, /404 gives status 404, while /size and /200/<md5> give 200.
            int status = path[1].equals("size") ? 200 : Integer.parseInt(path[1]);
            // A length of -1 sends no body, so the 202, 404 and 500 answers are empty. A 200
            // answer sends the three bytes of body.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) exchange.getResponseBody().write(body);
            exchange.close();
        });
        answers.start();
        try {
            String base = "http://127.0.0.1:" + answers.getAddress().getPort();
            // A 200 with a body reaches onResponse(String[]) with the Server-Time value first and
            // the body second, as request records them.
            assertEquals("list 1700000000 [1]", request(base + "/200"));
            // A 202 with no body reaches onEmptyResponse with the Server-Time value.
            assertEquals("empty 1700000000", request(base + "/202"));
            // A Data-Size header reaches onResponse(String) with its value, even though the body
            // is sent as well.
            assertEquals("size 4096", request(base + "/size"));
            // A header that matches the body's MD5 lets the body through as a normal list answer.
            assertEquals("list 1700000000 [1]", request(base + "/200/" + md5));
            // A 32-digit digest the body does not match turns the same 200 answer into an error.
            assertEquals("error", request(base + "/200/" + "0".repeat(32)));
            // Client and server error statuses both end in one of the two error callbacks, which
            // request does not tell apart.
            assertEquals("error", request(base + "/404"));
            assertEquals("error", request(base + "/500"));
        } finally {
            // Stops the throwaway server at once, with no grace period.
            answers.stop(0);
        }
    }

    /** A full page of QUERY_LIMIT_DEFAULT (500) products makes DownloadService ask for the next one. */
    @Test
    public void aFullPageOfProductsAsksForTheNext() throws Exception {
        // 501 products is one more than the page size, so product 501 can only arrive on a second
        // page.
        List<Map<String, Object>> products = new ArrayList<>();
        for (long id = 1; id <= 501; id++) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("page_id", id);
            product.put("page_region", "by");
            product.put("page_title", "BY Product " + id);
            products.add(product);
        }
        // The by product file is written into the directory the server was started with, before
        // the load asks for it.
        Files.createDirectories(serverData.resolve("by"));
        Files.writeString(serverData.resolve("by/product.json"), CatalogServer.Json.write(products));
        // Sets the region the product load runs for.
        BaseManager.setRegion("by");

        Application app = RuntimeEnvironment.getApplication();
        // Only the product-list load is asked for, through its boolean extra.
        app.startService(new Intent(app, DownloadService.class).putExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_LIST, true));
        // The service works apart from the test thread, so its loaded broadcast is waited for
        // rather than checked once.
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
            .anyMatch(intent -> IntentUtils.ACTION_PRODUCT_LIST_LOADED.equals(intent.getAction())));

        // A TreeSet drops duplicates, so a page stored twice cannot pad the count. It also keeps
        // the ids sorted, so last() is the highest.
        TreeSet<Integer> stored = new TreeSet<>();
        // An empty part name is expected to match every stored product.
        for (ProductItem product : ProductsManager.getItemsByPartName("")) {
            stored.add(product.getExtId());
        }
        // Both checks are needed: 501 distinct ids, and the id 501 itself, which only the second
        // page holds.
        assertEquals(501, stored.size());
        assertEquals(Integer.valueOf(501), stored.last());
    }

    /**
     * Parse rules that decide what is stored, each manager's parseJsonAndSaveToDB into SQLite read
     * back through the same manager: the dealers' contacts packing, news dates, the external
     * resources from page_img_src (array or single URL) and plant groups.
     */
    @Test
    public void managersStoreWhatTheirParseRulesDecide() throws Exception {
        // Parsing the ua files directly checks the parse rules without any network.
        BaseManager.setRegion("ua");
        DealersManager.parseJsonAndSaveToDB(serverFile("ua/distributor.json"));
        NewsManager.parseJsonAndSaveToDB(serverFile("ua/news.json"));
        PlantsManager.parseJsonAndSaveToDB(serverFile("ua/plant.json"));

        List<DealerItem> dealers = DealersManager.getItemsSorted();
        // The dealers come back from getItemsSorted in the order 131, 132, 133, which the indexes
        // below rely on.
        assertEquals(List.of(131, 132, 133), dealers.stream().map(DealerItem::getExtId).collect(Collectors.toList()));
        // Addresses as {coordinates, address}, phones as {dialable, as written}.
        assertArrayEquals(new String[][]{{"50.4475,30.5213,15", "Kyiv, 12 Khreshchatyk St."},
            {"50.5112,30.7903,14", "Brovary, 5 Kyivska St."}}, dealers.get(0).getAddresses());
        // The dialable form drops spaces, brackets and dashes. For example, "+38 (044) 123-45-67"
        // becomes "+380441234567".
        assertArrayEquals(new String[][]{{"+380441234567", "+38 (044) 123-45-67"},
            {"+380677654321", "+38 (067) 765-43-21"}}, dealers.get(0).getPhones());
        // Contacts split over several objects are merged into one dealer.
        assertArrayEquals(new String[][]{{"50.2547,28.6587,15", "Zhytomyr, 30 Velyka Berdychivska St."}}, dealers.get(1).getAddresses());
        assertArrayEquals(new String[][]{{"+380412556677", "+38 (0412) 55-66-77"}}, dealers.get(1).getPhones());
        assertArrayEquals(new String[]{"sales@polissia-agro.example", "support@polissia-agro.example"}, dealers.get(1).getEmails());
        // A dealer without websites gets an empty array, not null.
        assertEquals(0, dealers.get(1).getWebsites().length);
        assertArrayEquals(new String[]{"https://steppe-seeds.example", "https://shop.steppe-seeds.example"}, dealers.get(2).getWebsites());

        // Newest first, the server's seconds stored as milliseconds.
        List<NewsItem> news = NewsManager.getItems(null);
        assertEquals(List.of(144, 143, 142, 141), news.stream().map(NewsItem::getExtId).collect(Collectors.toList()));
        // For example, a server time of 1717318800 seconds is stored as 1717318800000
        // milliseconds.
        assertEquals(Long.valueOf(1717318800000L), news.get(0).getDate());

        // Every URL the items name, once: 144's page_img_src is a single URL, 151's an empty array.
        assertEquals(urls("ua/news.json"), storedUrls(Table.TBL_NEWS));
        // Plants are compared the same way, and the comparison includes every item in the file, so
        // the URLs of the group item must be queued too.
        assertEquals(urls("ua/plant.json"), storedUrls(Table.TBL_PLANTS));

        // The plant list leaves the group out and orders by page_sort, highest first.
        assertEquals(List.of(152, 153, 154), PlantsManager.getItemsSorted().stream().map(PlantItem::getExtId).collect(Collectors.toList()));
    }

    /** The answer Communication hands its listener for a GET of url, as text. */
    private static String request(String url) throws InterruptedException {
        // Communication answers on another thread, and this queue hands the one answer over. poll
        // returns null if nothing arrives within 10 seconds, which then fails the caller's
        // assertEquals.
        BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, url, null, null, null,
            new Communication.IResponseListener() {
                @Override
                public void onResponse(String msg) {
                    // Each callback prefixes its own tag, so a test can see which one fired: size,
                    // list or empty.
                    answer.add("size " + msg);
                }

                @Override
                public void onResponse(String[] responses) {
                    // Only the first two entries are kept, which the 200 assertions show to be the
                    // Server-Time value and the body.
                    answer.add("list " + responses[0] + " " + responses[1]);
                }

                @Override
                public void onEmptyResponse(String responses) {
                    answer.add("empty " + responses);
                }

                @Override
                public void onError(String msg) {
                    // Both error callbacks give the same text, so the tests do not depend on which
                    // kind of failure Communication reports.
                    answer.add("error");
                }

                @Override
                public void onHTTPConnectionError(String msg) {
                    answer.add("error");
                }
            });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String serverFile(String name) throws IOException {
        // Reads from the directory the server was started with, so the expected values follow the
        // data it serves.
        return Files.readString(serverData.resolve(name));
    }

    /** The image URLs the items of a server data file name, sorted. */
    private static List<String> urls(String name) throws IOException {
        List<String> urls = new ArrayList<>();
        // Each item of the parsed file is a JSON object, read as a Map.
        for (Object item : (List<?>) CatalogServer.Json.parse(serverFile(name))) {
            // page_img_src can hold a list or a single URL, hence the two branches below. An
            // absent field adds nothing.
            for (String field : new String[]{"page_thumbnail", "page_header_img", "page_img_src"}) {
                Object value = ((Map<?, ?>) item).get(field);
                if (value instanceof List) {
                    ((List<?>) value).forEach(url -> urls.add((String) url));
                } else if (value != null) {
                    urls.add((String) value);
                }
            }
        }
        // The list is sorted with duplicates kept, so a URL that is stored twice or missing shows
        // up in the comparison with storedUrls.
        Collections.sort(urls);
        return urls;
    }

    /** The URLs queued for download for the region's items of a table, sorted. */
    private static List<String> storedUrls(Table table) {
        // The region is fixed as ua, the region managersStoreWhatTheirParseRulesDecide sets.
        return ExternalResourcesManager.getResourcesForDownload("ua", table).stream()
            .map(ExternalResourcesItem::getSourceUrl).sorted().collect(Collectors.toList());
    }

    /** The table holds exactly the ids of the chosen region's items on the server. */
    private void assertStored(Table table, String column, String entity, String idField) throws Exception {
        TreeSet<Long> expected = new TreeSet<>();
        // Always reads the kaz files, the region that firstLaunch(3) picks.
        List<?> items = (List<?>) CatalogServer.Json.parse(Files.readString(serverData.resolve("kaz/" + entity + ".json")));
        for (Object item : items) {
            // Turns the id into a Long through its text, to compare it with the column read by
            // getAsLong.
            expected.add(Long.valueOf(String.valueOf(((Map<?, ?>) item).get(idField))));
        }
        TreeSet<Long> stored = new TreeSet<>();
        for (ContentValues row : BaseManager.getAllItemsAsCV(table)) {
            stored.add(row.getAsLong(column));
        }
        // The table name is the failure message, so a failure names the table whose ids differ.
        assertEquals(table.getName(), expected, stored);
    }
}
