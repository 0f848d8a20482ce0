/*
 * Imports product pages from a JSON array into the products table and answers the product queries
 * the catalogue needs: by favourite flag, by name or substance prefix, by category, plant and pest
 * links, and by external id. Each query filters on the current region from
 * Utils.getCurrentRegion() and feeds every row through a ContentValuesEater lambda that builds
 * ProductItem objects into a local list. The import runs in one transaction on the database from
 * DatabaseManager.getSqlDB(), which it closes when done. getHtmlContent turns a loaded item into a
 * full HTML page using the region's product style and its local resource folder.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.objects.models.StyleItem;
import by.bratetra.catalogue.utils.Constants;
import by.bratetra.catalogue.utils.DateUtils;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsManager extends BaseManager {

    /**
     * JSON keys read from each object of the import array; each is mapped to one TPROD_ column in
     * parseJsonAndSaveToDB.
     */
    public static final String
            SDBN_EXT_ID = "page_id",
            SDBN_REGION = "page_region",
            SDBN_IMAGE_HEADER_URL = "page_header_img",
            SDBN_IMAGE_THUMBNAIL_URL = "page_thumbnail",
            SDBN_STYLE_VERSION = "page_style_version",
            SDBN_CATEGORY_ID = "page_category_id",
            SDBN_TITLE = "page_title",
            SDBN_DESCRIPTION = "page_body",
            SDBN_DATE = "page_publish",
            SDBN_IMAGE_RESOURCE_URIS = "page_img_src";

    /**
     * Schema of the products table; only TPROD_EXT_ID is passed true for isUnique, so every other
     * column reports false from isFieldUnique.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TPROD_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPROD_REGION(DatabaseManager.ColumnType.TEXT),
        TPROD_NAME(DatabaseManager.ColumnType.TEXT),
        TPROD_NAME_LOWER_CASE(DatabaseManager.ColumnType.TEXT),
        TPROD_DATE(DatabaseManager.ColumnType.INTEGER),
        TPROD_IMAGE_HEADER_URL(DatabaseManager.ColumnType.TEXT),
        TPROD_IMAGE_THUMBNAIL_URL(DatabaseManager.ColumnType.TEXT),
        TPROD_DESCRIPTION(DatabaseManager.ColumnType.TEXT),
        TPROD_STYLE_VERSION(DatabaseManager.ColumnType.INTEGER),
        TPROD_CATEGORY_ID(DatabaseManager.ColumnType.INTEGER),
        TPROD_IS_FAVORITE(DatabaseManager.ColumnType.INTEGER),
        TPROD_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

        private String name;
        private DatabaseManager.ColumnType type;
        private boolean isUnique;

        Column(DatabaseManager.ColumnType type, boolean isUnique) {
            this.type = type;
            this.isUnique = isUnique;
        }

        Column(DatabaseManager.ColumnType type) {
            this.type = type;
        }

        /**
         * Lowercases the constant name once and caches it, so TPROD_EXT_ID becomes "tprod_ext_id";
         * Locale.ROOT keeps the column names the same whatever the device language is.
         */
        @Override
        public String getName() {
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_PRODUCTS;
        }

        @Override
        public String fullName() {
            return getTable().getName() + "." + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }

    /**
     * Number of rows collected before each batch insert during import.
     */
    public static final int CONTENT_VALUES_LIMIT = 10;

    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PRODUCTS;

    /**
     * Returns the number of JSON objects processed, not a count reported by
     * DatabaseManager.insert. Any exception, including a malformed array or an element that is not
     * an object, leaves the transaction unmarked, so endTransaction rolls it back and the
     * exception reaches the caller.
     */
    public static int parseJsonAndSaveToDB(String jsonString) throws Exception {
        SQLiteDatabase db = DatabaseManager.getSqlDB();
        db.beginTransaction();

        int inserted = 0;

        ArrayList<ContentValues> cvBuffer = new ArrayList<>(CONTENT_VALUES_LIMIT);

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);

                // Missing or unparsable numeric fields fall back to 0; a missing date falls back
                // to the current time before normalizeTimestamp is applied.
                Integer extId = Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jsonItem, ""), 0);
                String region = JsonUtils.safeGetJsonValue(SDBN_REGION, jsonItem, "");
                String imgHeaderUrl = JsonUtils.safeGetJsonValue(SDBN_IMAGE_HEADER_URL, jsonItem, "");
                String imgThumbnailUrl = JsonUtils.safeGetJsonValue(SDBN_IMAGE_THUMBNAIL_URL, jsonItem, "");
                ContentValues cv = new ContentValues();
                cv.put(Column.TPROD_EXT_ID.getName(), extId);
                cv.put(Column.TPROD_REGION.getName(), region);
                cv.put(Column.TPROD_NAME.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, jsonItem, ""));
                // A lowercased copy of the title is stored so that searches and sorting can run on
                // it.
                cv.put(Column.TPROD_NAME_LOWER_CASE.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, jsonItem, "").toLowerCase());
                cv.put(Column.TPROD_DATE.getName(), DateUtils.normalizeTimestamp(Utils.safeParseLong(JsonUtils.safeGetJsonValue(SDBN_DATE, jsonItem, ""), System.currentTimeMillis())));
                cv.put(Column.TPROD_DESCRIPTION.getName(), JsonUtils.safeGetJsonValue(SDBN_DESCRIPTION, jsonItem, ""));
                cv.put(Column.TPROD_STYLE_VERSION.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_STYLE_VERSION, jsonItem, ""), 0));
                cv.put(Column.TPROD_CATEGORY_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_CATEGORY_ID, jsonItem, ""), 0));
                cv.put(Column.TPROD_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                cv.put(Column.TPROD_IMAGE_HEADER_URL.getName(), imgHeaderUrl);
                cv.put(Column.TPROD_IMAGE_THUMBNAIL_URL.getName(), imgThumbnailUrl);

                // The header, thumbnail and image-source values are passed to
                // ExternalResourcesManager together with the open db inside this transaction,
                // keyed by this product's external id and region.
                ExternalResourcesManager.parseJsonAndSaveToDB(imgHeaderUrl, db, TABLE, extId, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(imgThumbnailUrl, db, TABLE, extId, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(JsonUtils.safeGetJsonValue(SDBN_IMAGE_RESOURCE_URIS, jsonItem, ""), db, TABLE, extId, region);

                cvBuffer.add(cv);

                // Flushes in batches. For example, 23 objects give inserts at 10 and 20, and the
                // call after the loop writes the remaining 3.
                if (cvBuffer.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(db, TABLE, cvBuffer);
                    cvBuffer.clear();
                }

                inserted++;
            }
            // Writes whatever is left in the buffer after the last full batch.
            DatabaseManager.insert(db, TABLE, cvBuffer);

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally {
            db.endTransaction();
            DatabaseManager.closeSqlDB();
        }
        return inserted;
    }

    public static int remove(String[] ids) {
        return remove(TABLE, Column.TPROD_EXT_ID.getName(), ids);
    }

    /**
     * Deletes by the local _ID, whereas the array overload deletes by external id.
     */
    public static int remove(ProductItem item) {
        return remove(TABLE, Column._ID.getName(), item);
    }

    /**
     * Matches on the local _ID column, not the external id, and stores the flag as 1 or 0. Returns
     * true when at least one row changed.
     */
    public static boolean setIsFavorate(int id, boolean isFavorite) {
        ContentValues cvToUpdate = new ContentValues();
        cvToUpdate.put(Column.TPROD_IS_FAVORITE.getName(), isFavorite ? 1 : 0);
        int updated = DatabaseManager.update(TABLE, cvToUpdate, Column._ID.getName() + " = ? ", new String[]{String.valueOf(id)});
        return updated > 0;
    }

    /**
     * Favourites of the current region only, sorted by the lowercased name.
     */
    public static ArrayList<ProductItem> getFavoriteItems() {
        final ArrayList<ProductItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = cv -> {
            itemsList.add(ProductItem.makeInstance(cv));
            return true;
        };

        String selection = Column.TPROD_IS_FAVORITE.getName() + " = ? AND " + Column.TPROD_REGION.getName() + " = ?";
        String[] selectionArgs = {"1", Utils.getCurrentRegion()};
        String orderBy = Column.TPROD_NAME_LOWER_CASE.getName() + " ASC";

        DatabaseManager.getAndEat(TABLE, null, eater, selection, selectionArgs, null, null, orderBy, null);
        return itemsList;
    }

    /**
     * Prefix search: "ab" becomes the pattern "ab%", and that pattern is bound to all three
     * placeholders. A product matches if its lowercased name starts with the text, or if it is
     * linked through the products-substances table to a substance of the same region whose title
     * or RU title starts with it. Empty or null text returns every product of the region.
     */
    public static ArrayList<ProductItem> getItemsByPartName(CharSequence partName) {
        final ArrayList<ProductItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = cv -> {
            itemsList.add(ProductItem.makeInstance(cv));
            return true;
        };

        String selection = "";
        String[] selectionArgs = null;
        String region = Utils.getCurrentRegion();
        selection += Column.TPROD_REGION.getName() + " = '" + region + "' ";

        if (!TextUtils.isEmpty(partName)) {
            // the typed text is bound as an argument so quotes in it cannot break the query
            String partNamePattern = partName.toString().toLowerCase() + "%";
            selection += " AND (" + Column.TPROD_NAME_LOWER_CASE.getName() + " LIKE ? OR "
                    + Column.TPROD_EXT_ID.getName() + " IN (SELECT " + ProductSubstanceManager.Column.TPRSUBS_PROD_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_SUBSTANCES.getName()
                    + " WHERE " + ProductSubstanceManager.Column.TPRSUBS_SUB_ID.getName()
                    + " IN (SELECT " + SubstanceManager.Column.TSUBSTS_EXT_ID.getName()
                    + " FROM " + DatabaseManager.Table.TBL_SUBSTANCES.getName() + " WHERE " + SubstanceManager.Column.TSUBSTS_REGION.getName() + " = '" + region + "'  AND ("
                    + SubstanceManager.Column.TSUBSTS_TITLE_LOWER_CASE.getName() + " LIKE ? OR "
                    + SubstanceManager.Column.TSUBSTS_TITLE_RU_LOWER_CASE.getName() + " LIKE ?" + "))))";
            // Three copies, one for each LIKE placeholder in the order they appear.
            selectionArgs = new String[]{partNamePattern, partNamePattern, partNamePattern};
        }

        String orderBy = Column.TPROD_NAME_LOWER_CASE.getName();
        DatabaseManager.getAndEat(TABLE, null, eater, selection, selectionArgs, null, null, orderBy, null);
        return itemsList;
    }

    /**
     * A null argument skips its filter. With plantId and pestId both given, one subquery needs a
     * single link row holding both ids. With only one given, only that id is checked. For example,
     * categoryId=5, plantId=null, pestId=7 adds the category subquery and the pest subquery.
     * Results are sorted by the lowercased name.
     */
    public static ArrayList<ProductItem> getItemsByParamWithResSorted(Integer categoryId, Integer plantId, Integer pestId) {

        String query = "SELECT " + "tprd.* " + " FROM " + TABLE.getName() + " AS tprd";

        query += " WHERE " + "tprd." + Column.TPROD_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' ";

        if (categoryId != null) {
            query += " AND tprd." + Column.TPROD_EXT_ID.getName() + " IN (SELECT " + ProductsCategoriesManager.Column.TPRCAT_PROD_EXT_ID.getName() + " FROM "
                    + DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName() + " WHERE " + ProductsCategoriesManager.Column.TPRCAT_CAT_EXT_ID.getName() + " = " + categoryId + " )";
        }

        if (plantId != null && pestId != null) {
            String plantIdSelection = plantId != null ? String.valueOf(plantId) : "0";
            String pestIdSelection = pestId != null ? String.valueOf(pestId) : "0";
            query += " AND tprd." + Column.TPROD_EXT_ID.getName() + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " FROM "
                    + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName() + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName() + " = " + plantIdSelection
                    + " AND " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " = " + pestIdSelection + " )";
        } else {
            if (plantId != null) {
                String plantIdSelection = plantId != null ? String.valueOf(plantId) : "0";
                query += " AND tprd." + Column.TPROD_EXT_ID.getName() + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " FROM "
                        + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName() + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName() + " = " + plantIdSelection + " )";
            }
            if (pestId != null) {
                String pestIdSelection = pestId != null ? String.valueOf(pestId) : "0";
                query += " AND tprd." + Column.TPROD_EXT_ID.getName() + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " FROM "
                        + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName() + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " = " + pestIdSelection + " )";
            }
        }

        query += " ORDER BY tprd." + Column.TPROD_NAME_LOWER_CASE.getName();

        final ArrayList<ProductItem> items = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            DatabaseManager.ContentValuesEater eater = cv -> {
                items.add(ProductItem.makeInstance(cv));
                return true;
            };
            DatabaseManager.execQuery(eater, query, TABLE);
        }
        return items;
    }

    /**
     * Looks up by external id, not _ID, with a limit of "1". Returns null when nothing matches.
     */
    public static ProductItem getItem(int itemId) {
        final ArrayList<ProductItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = cv -> {
            itemsList.add(ProductItem.makeInstance(cv));
            return true;
        };

        String selection = Column.TPROD_EXT_ID.getName() + " = ? ";
        String[] selectionArgs = new String[]{String.valueOf(itemId)};

        DatabaseManager.getAndEat(TABLE, null, eater, selection, selectionArgs, null, null, null, "1");

        return itemsList.size() > 0 ? itemsList.get(0) : null;
    }

    /**
     * Builds a full ProductItem for each row just to read its name. This list is ordered by
     * TPROD_NAME as stored, not by the lowercased copy.
     */
    public static ArrayList<String> getItemsName() {
        final ArrayList<String> itemsNameList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = cv -> {
            ProductItem item = ProductItem.makeInstance(cv);
            itemsNameList.add(item.getName());
            return true;
        };

        String selection = Column.TPROD_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' ";
        DatabaseManager.getAndEat(TABLE, null, eater, selection, null, null, null, Column.TPROD_NAME.getName(), null);

        return itemsNameList;
    }

    public static ArrayList<ContentValues> getAllProductsAsCV() {
        return getAllItemsAsCV(TABLE);
    }

    /**
     * Returns null for a null item. The description goes into the body with the style's JS
     * appended after it, and the style's CSS goes into the head.
     */
    public static String getHtmlContent(ProductItem item)
    {
        if (item == null) return null;

        String body = !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : "";

        StyleItem style = StylesManager.getStyle(item.getRegion(), JsonUtils.getTableNameByApiName("product"));

        String css = "" ;
        String jsAfter = "" ;

        if (style != null) {
            css = !TextUtils.isEmpty(style.getCss()) ? style.getCss() : "";
            jsAfter = !TextUtils.isEmpty(style.getJs()) ? style.getJs() : "";
        }

        File resDir = FileUtils.getExternalResourceDir(item.getRegion(), JsonUtils.getTableNameByApiName("product"), String.valueOf(item.getExtId()));
        String resDirPath = "";

        if (resDir != null) resDirPath = resDir.getAbsolutePath();

        Utils.DBG("body = " + body);

        String htmlContent = "" +
                "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html;" +
                " charset=UTF-8\">\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "<title>Test</title><style>" + css + "</style>" +
                "</head>" +
                "<body>" + body.replace(Constants.DEFAULT_RESOURCE_DIR,"file://" + resDirPath) + jsAfter + "</body>" +
                "</html>";

        // A second replacement over the whole page also rewrites placeholder paths that appear in
        // the style's CSS or JS, not just in the body.
        htmlContent =  htmlContent.replace(Constants.DEFAULT_RESOURCE_DIR, "file://" + resDirPath);

        return  htmlContent;
    }
}
