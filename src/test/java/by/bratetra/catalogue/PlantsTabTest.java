/*
 * Tests the Plants tab. It selects tab 3, reads the plant ids in the grid through
 * ProductsTabTest.shown, and opens a plant page. On that page it checks the header HTML, the
 * plant's product grid, the favourite button and the product page the grid opens, and that the
 * first plant's page hides the products title. The second test calls
 * PlantsManager.getItemsForChoice directly with two optional filters. Plant 151 is the first cell
 * of the grid but appears in none of the choice lists.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.ui.main_views.plants.PlantFullViewAct;
import by.bratetra.catalogue.ui.main_views.products.ProductFullViewAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Plants tab, a plant's page with its products, and the plant choices. */
public class PlantsTabTest extends AppTestBase {

    @Test
    public void plantsTabOpensAPlantPageWithItsProducts() throws Exception {
        MainActivity main = mainScreen(1);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.container_main);
        // The cast requires the root view of the pager's fragment at index 3 to be the
        // RecyclerView itself.
        RecyclerView grid = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertEquals(Arrays.asList(151, 152, 153, 154), ProductsTabTest.shown(main, grid));

        // Position 1 is plant 152, the second id the grid shows.
        PlantFullViewAct wheat = openPlant(main, grid, 1);
        assertEquals("UA Winter wheat", ((TextView) wheat.findViewById(R.id.toolbar_title)).getText().toString());
        // The header image starts as the product placeholder, so the test polls until another
        // drawable replaces it.
        waitUntil(ProductsTabTest.headerLoaded(wheat));
        String html = shadowOf((WebView) wheat.findViewById(R.id.news_content_webview)).getLastLoadDataWithBaseURL().data;
        // The page HTML must carry its style and a local file image, and must contain no SRC_URL
        // token left unreplaced.
        assertTrue(html, html.contains("h2{color:#f9a825}") && html.contains("src=\"file://") && !html.contains("SRC_URL"));
        View products = wheat.getSupportFragmentManager().findFragmentByTag("frgCommon").getView();
        RecyclerView productGrid = products.findViewById(R.id.list_item_view);
        // Plant 152's products come in the order 102, 101, 103. This matches
        // getItemsByParamWithResSorted(null, 152, null) in ProductsTabTest.
        assertEquals(Arrays.asList(102, 101, 103), ProductsTabTest.shown(wheat, productGrid));
        // Position 1 is product 101. Its button_item_0 toggles the favourite flag, which
        // ProductsManager.getItem then reads back.
        productGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_item_0).performClick();
        assertTrue(ProductsManager.getItem(101).isFavorite());
        productGrid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ProductFullViewAct herbaron = Robolectric.buildActivity(ProductFullViewAct.class,
            shadowOf(wheat).getNextStartedActivity()).setup().get();
        assertEquals("UA Herbaron 500 SC", ((TextView) herbaron.findViewById(R.id.toolbar_title)).getText().toString());

        // Position 0 is plant 151. Its product list hides title_text_view.
        View groupProducts = openPlant(main, grid, 0).getSupportFragmentManager().findFragmentByTag("frgCommon").getView();
        assertEquals(View.GONE, groupProducts.findViewById(R.id.title_text_view).getVisibility());
    }

    @Test
    public void plantChoicesLeaveGroupsOutAndFollowTheOtherFilters() throws Exception {
        firstLaunch(1);

        // Every result starts with an item whose ext id is null, and 151 never appears in any of
        // them. Each filter removes further plants, for example filter 12 removes 153 and filter
        // 173 removes 154.
        assertEquals(Arrays.asList(null, 152, 153, 154), ids(PlantsManager.getItemsForChoice(null, null)));
        assertEquals(Arrays.asList(null, 152, 154), ids(PlantsManager.getItemsForChoice(12, null)));
        assertEquals(Arrays.asList(null, 152, 153), ids(PlantsManager.getItemsForChoice(null, 173)));
        assertEquals(Arrays.asList(null, 154), ids(PlantsManager.getItemsForChoice(12, 171)));
    }

    /**
     * The click only records an intent, so the page is built from it. The idle afterwards attaches
     * the page's fragments, such as "frgCommon", before callers look them up.
     */
    private PlantFullViewAct openPlant(MainActivity main, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        PlantFullViewAct page = Robolectric.buildActivity(PlantFullViewAct.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Collects getExtId of each item in order, keeping null entries as null.
     */
    private static List<Integer> ids(List<PlantItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (PlantItem item : items) {
            ids.add(item.getExtId());
        }
        return ids;
    }
}
