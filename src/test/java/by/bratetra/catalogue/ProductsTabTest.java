/*
 * Exercises the Products tab end to end, along with the ProductsManager queries behind it. The UI
 * test reads the grid order by tapping each cell and taking the product id from the intent that
 * the tap starts. It then narrows the grid with the SearchView and the three dropdown filters,
 * toggles a favourite, opens the favourites screen and opens a product page. The query test loads
 * region 1 with firstLaunch and calls the search, filter and favourite methods directly. It does
 * this both before and after another region's rows are written to the same database. The static
 * helpers shown and headerLoaded are also used by PlantsTabTest.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.bratetra.catalogue.objects.managers.ProductSubstanceManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.managers.SubstanceManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.products.ProductFavoriteAct;
import by.bratetra.catalogue.ui.main_views.products.ProductFullViewAct;
import by.bratetra.catalogue.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Products tab (grid, search, filters, favourites, product page) and the product queries. */
public class ProductsTabTest extends AppTestBase {

    @Test
    public void productsTabSearchesFiltersKeepsFavouritesAndOpensAProduct() throws Exception {
        MainActivity main = mainScreen(1);
        ViewPager pager = main.findViewById(R.id.container_main);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView grid = tab.findViewById(R.id.product_list_item_view);
        // With no search or filter, the grid order is 104, 102, 101, 103.
        assertEquals(Arrays.asList(104, 102, 101, 103), shown(main, grid));
        // The grid is laid out 100 px tall so that a 40 px scroll is possible. A translation of
        // -40 then shows the filter bar moving up by exactly the scrolled distance.
        layOut(grid, 100);
        grid.scrollBy(0, 40);
        assertEquals(-40f, tab.findViewById(R.id.filters_container).getTranslationY(), 0f); // the bar follows the list

        SearchView search = tab.findViewById(R.id.f_et_3);
        // The query is set without submitting, and the grid updates on its own later, hence the
        // wait. "ua gly" matches only 104 and 101 and offers a single suggestion.
        search.setQuery("ua gly", false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(104, 101), shown(main, grid));
        assertEquals(1, search.getSuggestionsAdapter().getCount());

        // The result contains 102, which "ua gly" had excluded, so this filter's result does not
        // keep the typed text. Picking fungicides also narrows the pest dropdown to the three
        // names checked next.
        pick(tab, R.id.f_input_container_0, R.id.f_search_list_0, 2); // UA Fungicides
        assertEquals(Arrays.asList(104, 102), shown(main, grid));
        assertEquals(Arrays.asList("All pests", "UA Powdery mildew", "UA Wild oat"), names(tab, R.id.f_search_list_2));
        // Fungicides and winter wheat together leave only 102, so the dropdown filters combine.
        pick(tab, R.id.f_input_container_1, R.id.f_search_list_1, 1); // UA Winter wheat
        assertEquals(Arrays.asList(102), shown(main, grid));

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_item_0).performClick();
        assertEquals("UA Fungistop 250 EC added to favorites", ShadowToast.getTextOfLatestToast());

        // The menu item starts ProductFavoriteAct, which is built from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.favorite_menu_item);
        ProductFavoriteAct favourites = Robolectric.buildActivity(ProductFavoriteAct.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView favouriteList = favourites.findViewById(R.id.product_list_item_view);
        assertEquals(Arrays.asList(102), shown(favourites, favouriteList));
        // Removing the only favourite finishes the favourites screen.
        favouriteList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_item_0).performClick();
        assertTrue(favourites.isFinishing());

        // The grid is still filtered to 102, so position 0 opens Fungistop.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductFullViewAct page = Robolectric.buildActivity(ProductFullViewAct.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("UA Fungistop 250 EC", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        String html = shadowOf((WebView) page.findViewById(R.id.news_content_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(".rate{font-weight:bold"));
        // headerLoaded polls until the page's placeholder image has been replaced.
        waitUntil(headerLoaded(page));

        // Typing puts every filter back to "all", so a pest picked next narrows by the pest alone.
        search.setQuery("ua", false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        // The pest list is looked up by name because the typed text reset the other filters. The
        // result 104, 101 equals getItemsByParamWithResSorted(null, null, 171) in the query test.
        pick(tab, R.id.f_input_container_2, R.id.f_search_list_2, names(tab, R.id.f_search_list_2).indexOf("UA Wild oat"));
        assertEquals(Arrays.asList(104, 101), shown(main, grid));
    }

    @Test
    public void productQueriesMatchNamesSubstancesLinksAndTheFavouriteFlag() throws Exception {
        firstLaunch(1);

        // "UA F" matches only 102. "ua teb" and its Cyrillic form "ua тебу" both match 104 and
        // 102. A query containing an apostrophe returns an empty list rather than failing.
        assertEquals(Arrays.asList(102), ids(ProductsManager.getItemsByPartName("UA F")));
        assertEquals(Arrays.asList(104, 102), ids(ProductsManager.getItemsByPartName("ua teb")));
        assertEquals(Arrays.asList(104, 102), ids(ProductsManager.getItemsByPartName("ua тебу")));
        assertEquals(Arrays.asList(), ids(ProductsManager.getItemsByPartName("ua o'")));
        // Another region's rows in the database stay out of the search.
        ProductsManager.parseJsonAndSaveToDB(Files.readString(serverData.resolve("kaz/product.json")));
        SubstanceManager.parseJsonAndSaveToDB(Files.readString(serverData.resolve("kaz/substance.json")));
        ProductSubstanceManager.parseJsonAndSaveToDB(Files.readString(serverData.resolve("kaz/prodtosubstance.json")));
        assertEquals(Arrays.asList(), ids(ProductsManager.getItemsByPartName("kaz")));

        // Each non-null argument narrows the result and the arguments combine as AND. For example,
        // (null, 152, 171) keeps only 101, the one id shared by 102, 101, 103 and 104, 101. Plant
        // 153 with 172 gives an empty list.
        assertEquals(Arrays.asList(104, 101), ids(ProductsManager.getItemsByParamWithResSorted(11, null, null)));
        assertEquals(Arrays.asList(102, 101, 103), ids(ProductsManager.getItemsByParamWithResSorted(null, 152, null)));
        assertEquals(Arrays.asList(104, 101), ids(ProductsManager.getItemsByParamWithResSorted(null, null, 171)));
        assertEquals(Arrays.asList(101), ids(ProductsManager.getItemsByParamWithResSorted(null, 152, 171)));
        assertEquals(Arrays.asList(), ids(ProductsManager.getItemsByParamWithResSorted(null, 153, 172)));
        assertEquals(Arrays.asList(104), ids(ProductsManager.getItemsByParamWithResSorted(12, 154, 171)));

        // setIsFavorate takes the row id from getId, not the ext id, and returns true here for
        // both calls.
        assertTrue(ProductsManager.setIsFavorate(ProductsManager.getItem(101).getId(), true));
        assertTrue(ProductsManager.setIsFavorate(ProductsManager.getItem(104).getId(), true));
        // Favourites come back in the same order the grid uses, 104 before 101.
        assertEquals(Arrays.asList(104, 101), ids(ProductsManager.getFavoriteItems()));
        // Clearing 101's flag leaves 104 as the only favourite.
        ProductsManager.setIsFavorate(ProductsManager.getItem(101).getId(), false);
        assertEquals(Arrays.asList(104), ids(ProductsManager.getFavoriteItems()));
        assertTrue(ProductsManager.getItem(104).isFavorite());
    }

    private static List<Integer> ids(List<ProductItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (ProductItem item : items) {
            ids.add(item.getExtId());
        }
        return ids;
    }

    /** The page's header image is loaded in place of the placeholder. */
    static BooleanSupplier headerLoaded(Activity page) {
        ImageView header = page.findViewById(R.id.image_item);
        return () -> header.getDrawable() != null
            && shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.ic_product_placeholder;
    }

    /** Opens a filter dropdown and taps its row at position. */
    private void pick(View tab, int container, int list, int position) {
        // Clicking the container opens the dropdown. A fresh row view from getView is passed to
        // performItemClick, and the idle lets the grid refresh that the pick posts.
        tab.findViewById(container).performClick();
        ListView rows = tab.findViewById(list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names(View tab, int list) {
        ListView rows = tab.findViewById(list);
        List<String> names = new ArrayList<>();
        // Builds each row's view from the adapter to read its item_name text. Rows therefore need
        // not be laid out on screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /** The product (or plant) ids of the grid's cells in order, read by tapping each cell. */
    static List<Integer> shown(Activity host, RecyclerView grid) {
        // A 10000 px height lays out every cell, so each position has a view holder.
        // getNextStartedActivity consumes the recorded intent, so each pass reads the intent its
        // own click started. A missing EXTRA_PARAM_0 shows as -1.
        layOut(grid, 10000);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            ids.add(started.getIntExtra(IntentUtils.EXTRA_PARAM_0, -1));
        }
        return ids;
    }

    /**
     * Exact 1080-wide measure specs followed by layout give the grid a size without attaching it
     * to a window.
     */
    private static void layOut(RecyclerView grid, int height) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, height);
    }
}
