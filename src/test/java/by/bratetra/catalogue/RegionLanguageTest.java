/*
 * Checks, on the AppTestBase setup, that DateUtils turns server seconds into milliseconds and
 * finds a day's local midnight, and that the region stored through BaseManager decides the
 * language of formatted dates and of a newly built activity.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;

import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.ui.main_views.products.ProductFavoriteAct;
import by.bratetra.catalogue.utils.DateUtils;
import by.bratetra.catalogue.utils.DateUtils.DateFormatCustom;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** The rules of DateUtils and LocaleHelper that the news list and every screen rest on. */
public class RegionLanguageTest extends AppTestBase {

    /** 2024-04-02 12:00 UTC. */
    private static final long NOON = 1712059200000L;

    @Test
    public void datesAreNormalisedAndWrittenInTheRegionsLanguage() {
        // The server sends seconds, the app keeps milliseconds.
        assertEquals(NOON, DateUtils.normalizeTimestamp(NOON / 1000));
        // A value already in milliseconds must come back unchanged, so normalizeTimestamp has to
        // tell the two units apart.
        assertEquals(NOON, DateUtils.normalizeTimestamp(NOON));

        // Calendar.getInstance uses the JVM's default time zone, so the expected midnight is
        // local, not UTC.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(NOON);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), DateUtils.getTimestampStartDay(NOON));
        // A start of day fed back in must return itself.
        assertEquals(midnight.getTimeInMillis(), DateUtils.getTimestampStartDay(midnight.getTimeInMillis()));

        // As the region pick does: store the region, then update the locale.
        assertEquals("02 апреля 2024", formatIn("ru"));
        assertEquals("02 квітня 2024", formatIn("ua"));
    }

    @Test
    public void activitiesUseTheRegionsLanguage() {
        // The region is stored before the activity is built, so the activity starts under it.
        BaseManager.setRegion("ua");
        ProductFavoriteAct activity = Robolectric.buildActivity(ProductFavoriteAct.class).setup().get();
        // Region code "ua" must show up as the language code "uk".
        assertEquals("uk", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private static String formatIn(String region) {
        BaseManager.setRegion(region);
        // updateLocale has to follow setRegion; the date is formatted only after both.
        App.Companion.updateLocale();
        return DateUtils.getFormattedDateAsString(DateFormatCustom.dd_MMMM_yyyy, NOON);
    }
}
