/*
 * Drives the news screens under Robolectric. The first test opens the main screen for a region,
 * taps the News tab and reads every row as "title | date". It then opens a row's page and checks
 * the title and the HTML given to its WebView. The second test appends an item to the Kazakhstan
 * news file the test server serves, starts DownloadService with the load-news extra, and polls
 * until the already open list shows the item. Every helper idles the main looper before reading
 * views, so that posted layout and fragment work has run.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.news.NewsFullViewAct;
import by.bratetra.catalogue.ui.main_views.news.NewsListFrg;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.IntentUtils;

import catalogserver.CatalogServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The News tab, a news page, and the tabs refreshing when a list finishes loading. */
public class NewsTest extends AppTestBase {

    @Test
    public void newsTabListsTheRegionsNewsNewestFirstAndATapOpensThePage() throws Exception {
        // Region position 1 is the one assertRegistered pairs with "ua". The expected rows are
        // that region's four news items, sorted by publish date with the newest first.
        MainActivity main = mainScreen(1);
        RecyclerView list = openNewsTab(main);

        assertEquals(Arrays.asList(
            "UA Sunflower harvest results | 02 червня 2024",
            "UA Winter wheat protection webinar | 02 травня 2024",
            "UA Fungistop 250 EC now available | 02 квітня 2024",
            "UA Spring field day in Poltava region | 01 березня 2024"), rows(list));
        // The first row shows the large header image, the others the small thumbnail.
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.image_item).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE,
                row.findViewById(R.id.rl_small_image_container).getVisibility());
        }

        // Row 1 is the webinar. The click only records the start intent on the shadow, so the page
        // is built by hand from getNextStartedActivity.
        row(list, 1).performClick();
        NewsFullViewAct page = Robolectric.buildActivity(NewsFullViewAct.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("UA Winter wheat protection webinar", ((TextView) page.findViewById(R.id.tv_title)).getText());
        // The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the data
        // of the last such call.
        String html = shadowOf((WebView) page.findViewById(R.id.news_content_webview))
            .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<style>body{font-family:sans-serif;margin:12px;color:#212121}"));
        assertTrue(html, html.contains("<h2>Webinar</h2><p>Our agronomists explain"));
        // An image in the body is rewritten to a file URL under the region's external resource
        // folder for table tbl_news and item 143.
        assertTrue(html, html.contains("<img src=\"file://"
            + FileUtils.getExternalResourceFile("ua", "tbl_news", "143", "news_143_photo.png").getAbsolutePath()));
    }

    @Test
    public void aNewsListLoadedWhileTheMainScreenIsOpenShowsInTheTab() throws Exception {
        MainActivity main = mainScreen(3);
        RecyclerView list = openNewsTab(main);
        // serverData is the folder the test server reads. The new item copies the first news item
        // and changes its id, title and publish time, so that only those fields differ.
        Path file = serverData.resolve("kaz/news.json");
        List<Object> news = (List<Object>) CatalogServer.Json.parse(Files.readString(file));
        Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) news.get(0));
        item.put("page_id", 244L);
        item.put("page_title", "KAZ Harvest forecast for northern regions");
        item.put("page_publish", 1719997200L);
        news.add(item);
        Files.writeString(file, CatalogServer.Json.write(news));
        // The modification time is moved five seconds past now, which is later than the file's
        // time when it was first downloaded.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));

        // As NotificationMessagingService does.
        main.startService(new Intent(main, DownloadService.class)
            .putExtra(IntentUtils.SERVICE_ACTION_LOAD_NEWS_LIST, true));
        // Kazakhstan starts with three items, so a count of 4 means the service's download reached
        // the adapter without the tab being reopened.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        // The added item has publish time 1719997200, and it is expected in row 0, ahead of the
        // older items.
        assertTrue(rows(list).get(0).startsWith("KAZ Harvest forecast for northern regions | "));
    }

    /**
     * News is tab index 4. Clicking the parent of the tab's custom view goes through the tab
     * view's own click handling, as a tap would. After the idle, the fragment manager is searched
     * for the NewsListFrg and its RecyclerView is returned. If no such fragment exists, the test
     * fails with an AssertionError.
     */
    private RecyclerView openNewsTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(4).getCustomView().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof NewsListFrg) {
                return page.getView().findViewById(R.id.list_item_view);
            }
        }
        throw new AssertionError("no news page");
    }

    /** The row at position, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // Scrolling to the position and idling 100 ms lets the RecyclerView lay out that row.
        // Without it, findViewHolderForAdapterPosition returns null for rows that are off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "title | date" of every row. */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The item count is read again on each pass. Each row is scrolled in through row before
        // its two text views are joined.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.text_item_0)).getText() + " | "
                + ((TextView) row.findViewById(R.id.text_item_1)).getText());
        }
        return rows;
    }
}
