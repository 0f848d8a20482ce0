/*
 * Tests changing region through SelectRegionDialogWithTwoActions. The first test ticks kaz in the
 * menu's dialog and presses OK, which throws ExitException from inside the click. It then checks
 * the stored region, the cleared certificates, the reset update time, the new database name and
 * the SplashActivity relaunch intent. After clearing the state a new process would not have, it
 * runs the splash and checks that kaz products, dealers and the kz locale are in place. The second
 * test opens the dialog from the home tile with no region ticked, shows that OK refuses, and shows
 * that Cancel dismisses. The helpers read row ticks and table ids through the adapter and
 * BaseManager.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import by.bratetra.catalogue.data.DataManager;
import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.database.DatabaseManager.Table;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithTwoActions;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.SplashActivity;
import by.bratetra.catalogue.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Changing the region from the menu or the home tile. */
public class RegionChangeTest extends AppTestBase {

    @Test
    public void okWithARegionStoresItRestartsAndTheRelaunchDownloadsThatRegion() throws Exception {
        MainActivity main = mainScreen(1);
        DataManager data = RepositoryHelper.INSTANCE.getDataManager();
        // Waiting until certificates are present makes the later isEmpty check prove that OK
        // cleared them.
        waitUntil(() -> !data.getCertificates().isEmpty()); // the main screen's sync stores ua's certificates
        // The ua database name is kept so the new name can be shown to differ from it.
        String uaDatabase = BaseManager.getFileNameDatabase();

        shadowOf(main).clickMenuItem(R.id.region_menu_item);
        SelectRegionDialogWithTwoActions dialog = regionDialog(main);
        ListView regions = dialog.getView().findViewById(R.id.dialog_regions_lv_regions);
        // Row 1 is ua and row 3 is kaz. The tick is read from the drawable resource id of each
        // row's indicator.
        assertEquals(R.drawable.ic_region_selected, indicator(regions, 1)); // ua, the current region
        // The tap moves only the tick. The region preference is written by OK, as the checks after
        // the exit show.
        regions.performItemClick(regions.getAdapter().getView(3, null, regions), 3, 3);
        assertEquals(R.drawable.ic_region_unselected, indicator(regions, 1));
        assertEquals(R.drawable.ic_region_selected, indicator(regions, 3));

        // OK ends the process (App.restart -> System.exit) inside the click.
        ExitException exit = assertThrows(ExitException.class,
                () -> dialog.getView().findViewById(R.id.dialog_btn_1).performClick());
        // The exit status is 0, and the region, certificates, update time and database name have
        // all been changed before the exit.
        assertEquals(0, exit.status);
        assertEquals("kaz", SharedPreferencesWrapper.getString("key_selected_region2", null));
        assertTrue(data.getCertificates().isEmpty());
        // The last-update time is reset to 0, and the relaunch below downloads kaz data into the
        // new database.
        assertEquals(0L, SharedPreferencesWrapper.getLong("KEY_LAST_TIME_UPDATED5", -1L));
        String newDatabase = SharedPreferencesWrapper.getString("KEY_FILE_NAME_DATABASE2", null);
        assertNotEquals(uaDatabase, newDatabase);
        // The new database name is five lowercase hex digits followed by ".db".
        assertTrue(newDatabase, newDatabase.matches("[0-9a-f]{5}\\.db"));
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // Masking with the two flags requires both to be set while ignoring any others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // The relaunch runs in a new process, which reads the preferences afresh. Here the JVM
        // lives on: BaseManager still caches "ua" (the dialog stores the region in the
        // preferences only) and App its locale, so clear those caches as a new process starts
        // without them (as AppTestBase's @Before does).
        resetAppState();
        // Reflection sets App's private locale field to null, the state a new process starts with.
        Field locale = App.class.getDeclaredField("locale");
        locale.setAccessible(true);
        locale.set(App.Companion.getInstance(), null);

        SplashActivity splash = launch();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // consume it below.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // BaseManager now reads the database name stored by OK instead of the cached ua one.
        assertEquals(newDatabase, BaseManager.getFileNameDatabase());
        // TreeSets compare ids without regard to order or duplicates. Only kaz's products 201 to
        // 203 and dealers 231 and 232 must be stored.
        assertEquals(ids(201, 202, 203), stored(Table.TBL_PRODUCTS, "tprod_ext_id"));
        assertEquals(ids(231, 232), stored(Table.TBL_DEALERS, "tdist_ext_id"));

        FragmentActivity kazMain = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> dealers = new ArrayList<>();
        for (DealerItem dealer : DealersManager.getItemsSorted()) {
            dealers.add(dealer.getName());
        }
        assertEquals(Arrays.asList("KAZ AgroSnab Almaty", "KAZ Nur-Agro Astana"), dealers);
        // Strings now come in Kazakhstan's language.
        Utils.getStringById(R.string.menu_region);
        // Both the application context and the new activity's resources report the language "kz".
        assertEquals("kz", App.Companion.getContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals("kz", kazMain.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void okWithNoRegionChosenShowsTheErrorAndCancelCloses() throws Exception {
        // Neither the dialog nor the catalogue needs a download: the main screen as it is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The running app always has its current region ticked; none is ticked when the current
        // region is none of the listed ones.
        setStatic(BaseManager.class, "region", "xx");
        main.findViewById(R.id.llSelectRegion).performClick();
        SelectRegionDialogWithTwoActions dialog = regionDialog(main);

        // With nothing ticked, OK only shows err_region_not_selected. The dialog stays open and no
        // region is stored.
        dialog.getView().findViewById(R.id.dialog_btn_1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_region_not_selected),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(SharedPreferencesWrapper.getString("key_selected_region2", null));

        // dialog_btn_0 is Cancel. The idle runs the dismissal's fragment transaction, after which
        // the tag lookup returns null, and still no region is stored.
        dialog.getView().findViewById(R.id.dialog_btn_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SelectRegionDialogWithTwoActions.TAG));
        assertNull(SharedPreferencesWrapper.getString("key_selected_region2", null));
    }

    private static SelectRegionDialogWithTwoActions regionDialog(FragmentActivity activity) {
        // Showing a DialogFragment commits its transaction later, so the looper is idled before
        // the lookup by TAG.
        shadowOf(Looper.getMainLooper()).idle();
        return (SelectRegionDialogWithTwoActions) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectRegionDialogWithTwoActions.TAG);
    }

    /** The drawable of the row's tick, as the list draws the row. */
    private static int indicator(ListView regions, int position) {
        // Builds a fresh row view from the adapter and returns the resource id its indicator
        // drawable was created from.
        ImageView tick = regions.getAdapter().getView(position, null, regions).findViewById(R.id.imv_indicator);
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }

    /**
     * Boxes the given longs into a sorted set so the result compares equal to stored regardless of
     * order.
     */
    private static TreeSet<Long> ids(long... ids) {
        TreeSet<Long> set = new TreeSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }

    private static TreeSet<Long> stored(Table table, String column) {
        TreeSet<Long> set = new TreeSet<>();
        // Reads every row of the table and collects the given column as a Long, so duplicates
        // collapse.
        for (ContentValues row : BaseManager.getAllItemsAsCV(table)) {
            set.add(row.getAsLong(column));
        }
        return set;
    }
}
