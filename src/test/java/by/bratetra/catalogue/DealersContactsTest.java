/*
 * Exercises the dealer and contact cards under Robolectric: the dealers tab after a first launch,
 * the contacts screen for two regions, and DealersManager's parsing of dealer JSON into the
 * database. Cards are compared as flattened strings built by card. Clicks on their rows are
 * checked either for the toast shown when no app takes the intent, or for the action and data of
 * the intent that starts. installApp registers a handler activity for one action and scheme, so
 * each test controls which intents can resolve. The tall-screen qualifier lets every list lay out
 * all its rows, so child counts and indexes match the data.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.dealers.DealersListAdapter;
import by.bratetra.catalogue.ui.main_views.dealers.DealersListFrg;
import by.bratetra.catalogue.ui.main_views.description.ContactDetailActivity;
import by.bratetra.catalogue.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dealers tab, the contacts screen, their actions and the contact-unpacking rules. */
@Config(qualifiers = "h8000dp")
public class DealersContactsTest extends AppTestBase {

    /**
     * Picks region 1, opens the dealers page and checks its three cards. It then checks the
     * intents their rows start before and after handler apps exist.
     */
    @Test
    public void dealersTabShowsTheStoredDealersAndEachEntryStartsItsIntent() throws Exception {
        MainActivity main = mainScreen(1);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is found by type among the activity's fragments. If none is a
        // DealersListFrg, list stays null and the next use of it fails.
        RecyclerView list = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof DealersListFrg) {
                list = page.getView().findViewById(R.id.list_item_view);
            }
        }
        // Sorted by name; dealer 132's contacts come in three objects, it has no site.
        assertEquals(3, list.getChildCount());
        assertEquals("UA AgroTrade Kyiv | Kyiv, 12 Khreshchatyk St.; Brovary, 5 Kyivska St."
                + " | +38 (044) 123-45-67; +38 (067) 765-43-21 | info@agrotrade-kyiv.example"
                + " | https://agrotrade-kyiv.example", card(list.getChildAt(0)));
        assertEquals("UA Polissia Agro Service | Zhytomyr, 30 Velyka Berdychivska St. | +38 (0412) 55-66-77"
                + " | sales@polissia-agro.example; support@polissia-agro.example | -", card(list.getChildAt(1)));
        assertEquals("UA Steppe Seeds Odesa | Odesa, 7 Derybasivska St. | +38 (048) 700-10-20"
                + " | office@steppe-seeds.example | https://steppe-seeds.example; https://shop.steppe-seeds.example",
                card(list.getChildAt(2)));

        View kyiv = list.getChildAt(0);
        // No app can dial yet: the toast, nothing started.
        entry(kyiv, R.id.ll_phones, 0).performClick();
        // With nothing installed, the dial intent resolves to no activity, so the click shows the
        // error toast and starts nothing.
        assertEquals(string(R.string.err_cant_make_a_phonecall), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        installApp(Intent.ACTION_DIAL, "tel");
        installApp(Intent.ACTION_SENDTO, "mailto");
        // Handlers exist only for dial, mail and https at this point. A geo handler is added
        // further down, so the two address rows take different routes.
        installApp(Intent.ACTION_VIEW, "https");
        // Without a map app the address opens the web map in the browser.
        assertStarts(main, entry(kyiv, R.id.ll_addresses, 0), Intent.ACTION_VIEW,
                "https://www.google.com.ua/maps/@50.4475,30.5213,15z");
        // The dialled number keeps the shown phone's digits and leading plus: +38 (044) 123-45-67
        // becomes +380441234567.
        assertStarts(main, entry(kyiv, R.id.ll_phones, 0), Intent.ACTION_DIAL, "tel:+380441234567");
        assertStarts(main, entry(kyiv, R.id.ll_emails, 0), Intent.ACTION_SENDTO, "mailto:info@agrotrade-kyiv.example");
        assertStarts(main, entry(kyiv, R.id.ll_websites, 0), Intent.ACTION_VIEW, "https://agrotrade-kyiv.example");
        installApp(Intent.ACTION_VIEW, "geo");
        // Once a geo handler exists, the second address opens as a geo URI with zoom 14 instead of
        // as the web map.
        assertStarts(main, entry(kyiv, R.id.ll_addresses, 1), Intent.ACTION_VIEW, "geo:50.5112,30.7903?z=14");
    }

    @Test
    public void contactsScreenShowsItsCardsForUaAndForAnotherRegion() throws Exception {
        // ua: the head office, the offices v1…v12 in the app's order, the production site, the disclaimer.
        BaseManager.setRegion("ua");
        // The intent carries the extras 20 and "Contacts"; the region set above decides which
        // cards the screen lists.
        ContactDetailActivity ua = contactsScreen();
        RecyclerView uaList = ua.findViewById(R.id.list_item_view);
        assertEquals("[Head office, Office 2, Office 11, Office 12, Office 1, Office 3, Office 4, Office 5, "
                + "Office 6, Office 7, Office 8, Office 9, Office 10, Production site, "
                + string(R.string.disclaimer) + "]", names(uaList).toString());
        View head = uaList.getChildAt(0);
        assertEquals("Head office | 1 Example Street, Minsk | +375 00 000-00-01; +375 00 000-00-02"
                + " | office@example.com | -", card(head));
        // Only a geo handler is installed in this test, so the address opens while the email row
        // falls back to its toast.
        installApp(Intent.ACTION_VIEW, "geo");
        assertStarts(ua, entry(head, R.id.ll_addresses, 0), Intent.ACTION_VIEW, "geo:53.9006,27.5590?z=16");
        entry(head, R.id.ll_emails, 0).performClick();
        assertEquals(string(R.string.err_cant_write_an_email), ShadowToast.getTextOfLatestToast());

        // Switching the region and building the same screen again gives the other region's shorter
        // list.
        BaseManager.setRegion("kaz");
        RecyclerView kazList = contactsScreen().findViewById(R.id.list_item_view);
        assertEquals("[Head office, Production site, " + string(R.string.disclaimer) + "]",
                names(kazList).toString());
        assertEquals("Production site | 20 Factory Road, Minsk region | +375 00 000-00-03; +375 00 000-00-04"
                + " | industry@example.com | -", card(kazList.getChildAt(1)));
    }

    @Test
    public void contactUnpackingRules() throws Exception {
        // Objects of one dealer are merged, a key met again replaces the earlier value, an address
        // without coordinates keeps an empty value, phones keep digits and a leading plus.
        DealersManager.parseJsonAndSaveToDB("["
                + "{'page_id':1,'page_region':'ua','page_title':'b dealer','contacts':["
                + "  {'page_phones':['+9 (99) 9'],'page_emails':['b@x.example']},"
                + "  {'page_phones':[' 8 (012) 34 ','+1 2'],'page_adress':[['Only address']]},"
                + "  {'page_sites':['https://b.example']}]},"
                + "{'page_id':2,'page_region':'ua','page_title':'A dealer','contacts':[]},"
                + "{'page_id':3,'page_region':'kaz','page_title':'Another region','contacts':[]}]");
        // Only the current region's dealers, ordered by name regardless of case.
        ArrayList<DealerItem> dealers = DealersManager.getItemsSorted();
        // Dealer 3 belongs to another region and is dropped. "A dealer" sorts before "b dealer"
        // because case is ignored.
        assertEquals(2, dealers.size());
        DealerItem empty = dealers.get(0);
        DealerItem b = dealers.get(1);
        assertEquals("A dealer", empty.getName());
        assertArrayEquals(new String[][]{{"", "Only address"}}, b.getAddresses());
        // Phones are pairs of a dialable form and the shown text: " 8 (012) 34 " becomes 801234
        // and "+1 2" becomes +12. The first object's phone is gone because the second object's
        // phones key replaced it.
        assertArrayEquals(new String[][]{{"801234", " 8 (012) 34 "}, {"+12", "+1 2"}}, b.getPhones());
        assertArrayEquals(new String[]{"b@x.example"}, b.getEmails());
        assertArrayEquals(new String[]{"https://b.example"}, b.getWebsites());

        // A card shows what it has and hides the parts that are missing, also in a recycled holder.
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The adapter is used without its screen; a bare FrameLayout serves as the parent for
        // inflating one holder.
        DealersListAdapter adapter = new DealersListAdapter(null);
        adapter.setData(dealers);
        DealersListAdapter.ItemHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("b dealer | Only address |  8 (012) 34 ; +1 2 | b@x.example | https://b.example",
                card(holder.itemView));
        // Rebinding the same holder to the dealer without contacts checks that the groups shown
        // for the previous dealer are hidden again.
        adapter.onBindViewHolder(holder, 0);
        assertEquals("A dealer | - | - | - | -", card(holder.itemView));

        // A dealer without a contacts array rolls back the whole import.
        assertThrows(org.json.JSONException.class, () -> DealersManager.parseJsonAndSaveToDB(
                "[{'page_id':4,'page_region':'ua','page_title':'c','contacts':[]},"
                        + "{'page_id':5,'page_region':'ua','page_title':'d'}]"));
        // The count is still 3, the total from the first import across both regions. So dealer 4,
        // which parsed without error, was not kept either.
        assertEquals(3, DealersManager.getAllDealersAsCV().size());
    }

    private ContactDetailActivity contactsScreen() {
        // The screen is built directly rather than through the menu; it reads the extras under
        // IntentUtils' keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra(IntentUtils.EXTRA_PARAM_0, 20).putExtra(IntentUtils.EXTRA_PARAM_1, "Contacts");
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets an app on the device take intents with this action and scheme. */
    private static void installApp(String action, String scheme) throws Exception {
        // The handler sits under a package named after the scheme, so each scheme gets its own
        // component and repeated calls reuse it.
        ComponentName handler = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Handler");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts match only filters with the DEFAULT category, so without it the
        // handler would never be resolved.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(handler, filter);
    }

    private static void assertStarts(Activity activity, View entry, String action, String data) {
        entry.performClick();
        // If the click started nothing, this fails with a NullPointerException rather than an
        // assertion message.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    private static TextView entry(View card, int rowsId, int index) {
        return (TextView) ((ViewGroup) card.findViewById(rowsId)).getChildAt(index);
    }

    /** The card's name and its four contact groups as shown; "-" for a hidden group. */
    private static String card(View card) {
        StringBuilder text = new StringBuilder(((TextView) card.findViewById(R.id.tv_name)).getText());
        int[][] groups = {{R.id.ll_address_container, R.id.ll_addresses}, {R.id.ll_phones_container, R.id.ll_phones},
                {R.id.ll_emails_container, R.id.ll_emails}, {R.id.ll_websites_container, R.id.ll_websites}};
        for (int[] group : groups) {
            text.append(" | ");
            // Only the container's visibility decides "-"; the rows inside a hidden container are
            // never read.
            if (card.findViewById(group[0]).getVisibility() != View.VISIBLE) {
                text.append("-");
                continue;
            }
            ViewGroup rows = card.findViewById(group[1]);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Rows are joined with "; ", so two phones give "first; second", as in the
                // expected strings above.
                text.append(i > 0 ? "; " : "").append(((TextView) rows.getChildAt(i)).getText());
            }
        }
        return text.toString();
    }

    /** The cards' names and, last, the disclaimer's text. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The disclaimer row is itself a TextView with no tv_name, so its own text is taken.
            names.add(String.valueOf(row instanceof TextView ? ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.tv_name)).getText()));
        }
        return names;
    }
}
