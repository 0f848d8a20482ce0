package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import by.bratetra.catalogue.database.DatabaseManager.Table;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.ui.main_views.MainActivity;
import by.bratetra.catalogue.utils.FileUtils;

import catalogserver.CatalogServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FirstLaunchTest extends AppTestBase {

    @Test
    public void pickingARegionDownloadsItsCatalogueAndOpensTheMainScreen() throws Exception {
        Intent main = firstLaunch(3);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("kaz", BaseManager.getRegion());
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

        File plantFile = FileUtils.getExternalResourceFile("kaz", "tbl_plants", "252", "plant_252_photo.png");
        waitUntil(plantFile::exists);
        assertTrue(plantFile.length() > 0);

        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    /** The table holds exactly the ids of the chosen region's items on the server. */
    private void assertStored(Table table, String column, String entity, String idField) throws Exception {
        TreeSet<Long> expected = new TreeSet<>();
        List<?> items = (List<?>) CatalogServer.Json.parse(Files.readString(serverData.resolve("kaz/" + entity + ".json")));
        for (Object item : items) {
            expected.add(Long.valueOf(String.valueOf(((Map<?, ?>) item).get(idField))));
        }
        TreeSet<Long> stored = new TreeSet<>();
        for (ContentValues row : BaseManager.getAllItemsAsCV(table)) {
            stored.add(row.getAsLong(column));
        }
        assertEquals(table.getName(), expected, stored);
    }
}
