/*
 * Checks the main screen's navigation: home tiles and menu items must start their screens with the
 * expected EXTRA_PARAM_0 code, and the about and tracery screens must show their text and images.
 * Other tests cover Back stepping through the ViewPager's tabs, recreation closing the region
 * dialog, and the uncaught-exception handler scheduling a relaunch of the splash screen. The
 * h8000dp qualifier gives a screen tall enough for the RecyclerView to lay out every tracery row
 * at once, since getChildCount counts only the rows that are attached.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.bratetra.catalogue.mvp.CertificatesActivity;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithTwoActions;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.SplashActivity;
import by.bratetra.catalogue.ui.main_views.description.ContactDetailActivity;
import by.bratetra.catalogue.ui.main_views.description.DescriptionFullViewAct;
import by.bratetra.catalogue.ui.main_views.products.ProductFavoriteAct;
import by.bratetra.catalogue.ui.main_views.tracery.TraceryFullViewAct;
import by.bratetra.catalogue.ui.main_views.tracery.TraceryListAct;
import by.bratetra.catalogue.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home tab, the main menu, the tracery screens, share, Back between tabs, the crash restart. */
@Config(qualifiers = "h8000dp")
public class HomeMenuTest extends AppTestBase {

    @Test
    public void homeTilesAndMenuItemsOpenTheirScreens() throws Exception {
        // A main screen after a first launch with region index 1.
        MainActivity main = mainScreen(1);
        assertEquals(string(R.string.tracery_inscription), ((TextView) main.findViewById(R.id.main_title)).getText());

        // Each opens call takes the next started intent, so the starts must be checked in the
        // order the clicks make them. The number is the EXTRA_PARAM_0 int the screen must receive,
        // and -1 skips that check.
        Intent tracery = opens(main, () -> main.findViewById(R.id.main_title).performClick(), TraceryListAct.class, 30);
        Intent about = opens(main, () -> main.findViewById(R.id.llAbout).performClick(), DescriptionFullViewAct.class, 10);
        opens(main, () -> main.findViewById(R.id.llContacts).performClick(), ContactDetailActivity.class, 20);
        // Cancel closes the dialog again, so the menu can open it afresh below.
        opensRegionDialog(main, () -> main.findViewById(R.id.llSelectRegion).performClick());

        opensRegionDialog(main, () -> shadowOf(main).clickMenuItem(R.id.region_menu_item));
        opens(main, () -> shadowOf(main).clickMenuItem(R.id.about_menu_item), DescriptionFullViewAct.class, 10);
        opens(main, () -> shadowOf(main).clickMenuItem(R.id.contacts_menu_item), ContactDetailActivity.class, 20);
        opens(main, () -> shadowOf(main).clickMenuItem(R.id.favorite_menu_item), ProductFavoriteAct.class, -1);
        opens(main, () -> shadowOf(main).clickMenuItem(R.id.tracery_menu_item), TraceryListAct.class, 30);
        opens(main, () -> shadowOf(main).clickMenuItem(R.id.certificates_menu_item), CertificatesActivity.class, -1);
        // Share starts a chooser that wraps a plain-text send intent, not the send intent itself.
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(string(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        // The about screen: its header and text.
        Activity aboutScreen = Robolectric.buildActivity(DescriptionFullViewAct.class, about).setup().get();
        // Built from the intent the tile started, so the screen receives code 10.
        assertEquals(string(R.string.menu_about), ((TextView) aboutScreen.findViewById(R.id.toolbar_title)).getText());
        // The text may sit anywhere in the layout, so showsText searches the whole view tree.
        assertTrue(showsText(aboutScreen.getWindow().getDecorView(), string(R.string.about_text)));

        // The tracery list: the heading row, three summaries, then the 19 images with their descriptions.
        Activity traceryScreen = Robolectric.buildActivity(TraceryListAct.class, tracery).setup().get();
        // Lets the RecyclerView's posted layout run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = traceryScreen.findViewById(R.id.list_item_view);
        // One heading, three summaries and 19 images make 23 rows.
        assertEquals(23, rows.getChildCount());
        String[] signs = {"tracery_ground", "tracery_seed", "tracery_harvest"};
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Row 0 has no image, rows 1 to 3 show the signs, and row i from 4 on shows
            // tracery_img_(i-3). For example, row 4 is tracery_img_1 and row 22 is tracery_img_19.
            String image = i == 0 ? null : i < 4 ? signs[i - 1] : "tracery_img_" + (i - 3);
            // For example, row 1 is tracery_ground_short_description and row 4 is
            // tracery_description_1.
            String text = i == 0 ? "tracery_all" : i < 4 ? image + "_short_description" : "tracery_description_" + (i - 3);
            assertEquals(string(resId(text, "string")),
                    String.valueOf(((TextView) rows.getChildAt(i).findViewById(R.id.tracery_description)).getText()));
            ImageView shown = rows.getChildAt(i).findViewById(R.id.tracery_img);
            if (image == null) {
                assertNull(shown.getDrawable());
                continue;
            }
            // Glide shows the placeholder, then the loaded picture.
            waitUntil(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.ic_product_placeholder);
            // sameAs compares pixels with the bitmap decoded straight from resources. The image
            // name is the failure message.
            assertTrue(image, ((BitmapDrawable) shown.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(traceryScreen.getResources(), resId(image, "drawable"))));
        }
    }

    @Test
    public void traceryEntryShowsGroundSeedOrHarvest() {
        // Codes 0, 1 and 2 index this table. The title and the picture share a resource name, but
        // the description has its own.
        String[][] entries = {{"tracery_ground", "tracery_ground_description"},
                {"tracery_seed", "tracery_seed_descr"}, {"tracery_harvest", "tracery_harvest_descr"}};
        for (int code = 0; code < 3; code++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceryFullViewAct.class)
                    .putExtra(IntentUtils.EXTRA_PARAM_0, code);
            Activity entry = Robolectric.buildActivity(TraceryFullViewAct.class, intent).setup().get();
            assertEquals(string(resId(entries[code][0], "string")),
                    ((TextView) entry.findViewById(R.id.toolbar_title)).getText());
            assertEquals(string(resId(entries[code][1], "string")),
                    ((TextView) entry.findViewById(R.id.tvTraceryDescription)).getText());
            // The picture is checked by the resource id it was created from.
            assertEquals(resId(entries[code][0], "drawable"),
                    shadowOf(((ImageView) entry.findViewById(R.id.imvTracery)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void backStepsOneTabLeftAndFinishesFromTheFirst() throws Exception {
        // The home tab, the tabs and Back don't read the catalogue: the main screen without a download.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.container_main);

        // Selecting tab 3 moves the pager too, and Back must then move both one step left.
        tabs.getTabAt(3).select();
        main.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());

        // Back goes by the pager's page, so it steps from 4 to 3 even when the page was reached
        // without a tab.
        pager.setCurrentItem(4); // a swipe
        main.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        tabs.getTabAt(0).select();
        main.onBackPressed();
        // From the first tab, Back falls through to finishing the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsPagesWorkingAndClosesTheRegionDialog() {
        // As on a rotation, with the region dialog open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.region_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = controller.get();
        // No fragment is left under the region dialog's tag after recreation.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SelectRegionDialogWithTwoActions.TAG));
        // Clicks must still work on the views of the recreated instance.
        opens(main, () -> main.findViewById(R.id.llAbout).performClick(), DescriptionFullViewAct.class, 10);
    }

    @Test
    public void aCrashSchedulesTheSplashScreenAndEndsTheProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity is expected to install the app's handler as the default.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);

        ExitException exit = assertThrows(ExitException.class,
                () -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash")));
        assertEquals(2, exit.status);
        assertTrue(main.isFinishing());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent must be an activity intent that opens SplashActivity with the
        // crash flag set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("crash", false));
    }

    /** The action starts the screen, with the int extra code unless it is -1. */
    private static Intent opens(Activity from, Runnable action, Class<?> screen, int code) {
        action.run();
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the starts
        // in order. A null there fails on getComponent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (code != -1) {
            assertEquals(code, started.getIntExtra(IntentUtils.EXTRA_PARAM_0, -1));
        }
        return started;
    }

    /** The action shows the region dialog; Cancel closes it again. */
    private static void opensRegionDialog(MainActivity main, Runnable action) {
        action.run();
        // Runs the pending fragment transaction so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SelectRegionDialogWithTwoActions.TAG);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_btn_0).performClick();
        // Lets the dismissal finish, so the next action starts with no dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsText(View view, String text) {
        // Compares the whole text exactly, after String.valueOf, then searches the children depth
        // first.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int resId(String name, String type) {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name, and the lookup that uses it then fails.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
