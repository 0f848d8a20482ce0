/*
 * Covers push handling: the install's token registered with the region's coordinates on the test
 * server, a data message handled by NotificationMessagingService, and MainActivity reacting to the
 * open intent. The data message test appends news 145 to the served Ukraine file and hands a
 * message to the service. It checks the one posted notification, then builds the page from the
 * notification's content intent. That page starts with an empty title and fills it only once the
 * downloaded news list contains item 145. The registration tests compare [token, coordinates,
 * method] triples that registrations collects for one region.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import by.bratetra.catalogue.services.NotificationMessagingService;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.news.NewsFullViewAct;

import catalogserver.CatalogServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Push registration, push messages and the news item they open. */
public class PushTest extends AppTestBase {

    @Test
    public void ukraineRegistersTheTokenWithKyivCoordinates() throws Exception {
        // Region position 1 is ua. Coordinates are compared as exact strings, so their formatting
        // matters.
        assertRegistered(1, "ua", "50.45466,30.5238");
    }

    @Test
    public void kazakhstanRegistersTheTokenWithAlmatyCoordinates() throws Exception {
        assertRegistered(3, "kaz", "43.238949,76.889709");
    }

    @Test
    public void aDataMessageWithSpacesPostsANotificationThatOpensTheNewsOnceItsListHasLoaded() throws Exception {
        firstLaunch(1);
        Path file = serverData.resolve("ua/news.json");
        List<Object> news = (List<Object>) CatalogServer.Json.parse(Files.readString(file));
        Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) news.get(0));
        item.put("page_id", 145L);
        item.put("page_title", "UA Field day in Vinnytsia region");
        item.put("page_body", "<p>Sunflower and maize plots in Vinnytsia.</p>");
        news.add(item);
        Files.writeString(file, CatalogServer.Json.write(news));
        // The modification time is moved five seconds past now, later than the file's time at
        // firstLaunch.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));

        // Google's push host delivers a data message.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("from", "/topics/news")
            .putExtra("title", "Field day in Vinnytsia")
            .putExtra("body", "Join us on the demonstration plots")
            .putExtra("publish", "1719997200")
            .putExtra("news_id", "145");
        // Building the service with the intent and calling startCommand hands the message to
        // NotificationMessagingService without a real push connection.
        Robolectric.buildService(NotificationMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted, using the message's title and body.
        assertEquals(1, posted.size());
        assertEquals("Field day in Vinnytsia", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join us on the demonstration plots", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The shadow keeps the intent wrapped in the notification's PendingIntent, and that intent
        // targets NewsFullViewAct.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NewsFullViewAct.class.getName(), open.getComponent().getClassName());

        NewsFullViewAct page = Robolectric.buildActivity(NewsFullViewAct.class, open).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // Item 145 was added after firstLaunch, so the page first has nothing to show. The wait
        // passes only after a news list download brings the item in.
        assertEquals("", title.getText().toString());
        waitUntil(() -> title.getText().toString().equals("UA Field day in Vinnytsia region"));
        String html = shadowOf((WebView) page.findViewById(R.id.news_content_webview))
            .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Sunflower and maize plots in Vinnytsia.</p>"));
    }

    @Test
    public void theOpenMainIntentSwitchesToTheNewsTabAndOpensTheItem() throws Exception {
        ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, firstLaunch(1)).setup();
        MainActivity main = controller.get();
        // The action and the extra key come from string resources, and the news id is passed as
        // the string "142". The app must switch the pager to item 4, the News tab, and start that
        // item's page.
        controller.newIntent(new Intent(main.getString(R.string.default_activity))
            .putExtra(main.getString(R.string.news_id), "142"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, ((ViewPager) main.findViewById(R.id.container_main)).getCurrentItem());
        NewsFullViewAct page = Robolectric.buildActivity(NewsFullViewAct.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("UA Fungistop 250 EC now available", ((TextView) page.findViewById(R.id.tv_title)).getText());
    }

    /** The main screen of the region registers this install's token, by POST then PUT, with the region's point. */
    private void assertRegistered(int position, String region, String coordinates) throws Exception {
        // Both a POST and a PUT with this token and coordinates are expected. The test waits for
        // the PUT, then checks that the POST exists and that every registration for the region
        // carries the same coordinates.
        mainScreen(position);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        List<String> put = Arrays.asList(token, coordinates, "PUT");
        waitUntil(() -> registrations(region).contains(put));
        assertTrue(registrations(region).contains(Arrays.asList(token, coordinates, "POST")));
        for (List<String> registration : registrations(region)) {
            assertEquals(coordinates, registration.get(1));
        }
    }

    /** token, coordinates and method of every registration the server got for the region. */
    private List<List<String>> registrations(String region) {
        List<List<String>> got = new ArrayList<>();
        for (Map<String, String> registration : server.registrations()) {
            // Calling equals on the region argument keeps a registration whose "region" is null
            // from throwing, since such a registration simply does not match.
            if (region.equals(registration.get("region"))) {
                got.add(Arrays.asList(registration.get("token"), registration.get("coordinates"),
                    registration.get("method")));
            }
        }
        return got;
    }
}
