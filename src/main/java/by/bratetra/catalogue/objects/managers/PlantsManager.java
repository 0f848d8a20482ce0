/*
 * Syncs plant records from a JSON array into the plants table, reads them back as PlantItem lists,
 * and builds an HTML page for one plant. The import parses each object into a row and hands its
 * three image fields to ExternalResourcesManager. It writes the rows in batches of ten inside one
 * transaction. Each query method passes a ContentValuesEater to DatabaseManager, which calls it
 * per row; each eater turns the row into a PlantItem and returns true. getItemsForChoice builds on
 * the filtered, sorted query, and the Column enum supplies the table's column names, types and
 * uniqueness flag.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.objects.models.StyleItem;
import by.bratetra.catalogue.utils.Constants;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlantsManager extends BaseManager {
    /**
     * The SDBN_ constants are the JSON keys read from each object of the server response; each one
     * feeds the Column of the same meaning.
     */
    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_PARENT_ID = "page_parentid";
    public static final String SDBN_IS_GROUP = "page_isgroup";
    public static final String SDBN_REGION = "page_region";
    public static final String SDBN_TITLE = "page_title";
    public static final String SDBN_DESCRIPTION = "page_body";
    public static final String SDBN_STYLE_VERSION = "page_style_version";
    public static final String SDBN_SORT_PRIORITY = "page_sort";
    public static final String SDBN_IMAGE_RESOURCE_URIS = "page_img_src";
    public static final String SDBN_IMAGE_HEADER_URL = "page_header_img";
    public static final String SDBN_IMAGE_THUMBNAIL_URL = "page_thumbnail";

    /**
     * Rows are buffered and inserted in groups of this size; for example, 23 objects give inserts
     * of 10 and 10 inside the loop, then 3 after it.
     */
    public static final int CONTENT_VALUES_LIMIT = 10;
    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PLANTS;

    /**
     * Returns the number of objects processed, one row per object. Missing or non-numeric integer
     * fields become 0, and missing text fields become empty strings. A response that is not a JSON
     * array throws before any row is written. Any exception rolls back every insert of this call
     * and is rethrown, and closeSqlDB runs in every case.
     */
    public static int parseJsonAndSaveToDB(String response) throws Exception {
        int result = 0;

        SQLiteDatabase sqlDb = DatabaseManager.getSqlDB();
        sqlDb.beginTransaction();

        ArrayList<ContentValues> cvList = new ArrayList<>(CONTENT_VALUES_LIMIT);
        try {
            JSONArray jArray = new JSONArray(response);

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);

                // extId is kept in a local because it also keys the resource calls below.
                Integer extId = Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jObj, ""), 0);

                String region = JsonUtils.safeGetJsonValue(SDBN_REGION, jObj, "");

                String headerImageUrl = JsonUtils.safeGetJsonValue(SDBN_IMAGE_HEADER_URL, jObj, "");

                String thumbnailUrl = JsonUtils.safeGetJsonValue(SDBN_IMAGE_THUMBNAIL_URL, jObj, "");

                ContentValues cv = new ContentValues();
                cv.put(Column.TPLNT_EXT_ID.getName(), extId);
                cv.put(Column.TPLNT_PARENT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PARENT_ID, jObj, ""), 0));
                cv.put(Column.TPLNT_IS_GROUP.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_IS_GROUP, jObj, ""), 0));
                cv.put(Column.TPLNT_REGION.getName(), region);
                cv.put(Column.TPLNT_NAME.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, jObj, ""));
                // A lower-cased copy of the title is stored so the sorted queries can order names
                // without regard to case.
                cv.put(Column.TPLNT_NAME_LOWER_CASE.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, jObj, "").toLowerCase());
                cv.put(Column.TPLNT_IMAGE_HEADER_URL.getName(), headerImageUrl);
                cv.put(Column.TPLNT_IMAGE_THUMBNAIL_URL.getName(), thumbnailUrl);
                cv.put(Column.TPLNT_DESCRIPTION.getName(), JsonUtils.safeGetJsonValue(SDBN_DESCRIPTION, jObj, ""));
                cv.put(Column.TPLNT_STYLE_VERSION.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_STYLE_VERSION, jObj, ""), 0));
                cv.put(Column.TPLNT_SORT_PRIORITY.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_SORT_PRIORITY, jObj, ""), 0));
                // Each row is stamped with the time of this import in epoch milliseconds.
                cv.put(Column.TPLNT_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                // The header, thumbnail and resource-list values are each passed with the open
                // sqlDb, table, plant id and region, so anything written there falls inside this
                // same transaction.
                ExternalResourcesManager.parseJsonAndSaveToDB(headerImageUrl, sqlDb, TABLE, extId, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(thumbnailUrl, sqlDb, TABLE, extId, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(JsonUtils.safeGetJsonValue(SDBN_IMAGE_RESOURCE_URIS, jObj, ""), sqlDb, TABLE, extId, region);

                cvList.add(cv);

                // Flush as soon as the buffer reaches the limit, then reuse the emptied list.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(sqlDb, TABLE, cvList);
                    cvList.clear();
                }

                result++;

            }
            // Writes the leftover rows; this list is empty when there were no objects or their
            // count is a multiple of ten.
            DatabaseManager.insert(sqlDb, TABLE, cvList);
            // Only reached when every object was handled; without it, endTransaction in finally
            // would roll back all inserts.
            sqlDb.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            sqlDb.endTransaction();
            DatabaseManager.closeSqlDB();
        }
        return result;
    }

    /**
     * Deletes the rows whose external id appears in idsList and returns what BaseManager.remove
     * reports.
     */
    public static int remove(String[] idsList) {
        return remove(TABLE, Column.TPLNT_EXT_ID.getName(), idsList);
    }

    /**
     * Puts a placeholder item at index 0, with null as its id argument and the localized "all
     * plants" label, ahead of the filtered, sorted plants. A picker built from this list therefore
     * shows that entry first.
     */
    public static ArrayList<PlantItem> getItemsForChoice(Integer categoryId, Integer pestId) {
        ArrayList<PlantItem> lst = getItemsByParamWithResSorted(categoryId, pestId);
        lst.add(0, new PlantItem(null, Utils.getStringById(R.string.filter_list_item_all_plants)));
        return lst;
    }

    /**
     * Returns every row of the table in whatever order the query yields, with no region or group
     * filter.
     */
    public static ArrayList<PlantItem> getItems() {
        final ArrayList<PlantItem> retList = new ArrayList<>();

        DatabaseManager.ContentValuesEater cvEater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                retList.add(PlantItem.makeInstance(cv));
                return true;
            }
        };

        DatabaseManager.getAndEat(TABLE, null, cvEater, null, null, null, null, null, null);

        return retList;
    }

    /**
     * Keeps only non-group plants of the current region, highest sort priority first, with ties
     * broken by lower-cased name A to Z. For example, (5, "Wheat"), (5, "barley") and (0, "Apple")
     * come out as barley, Wheat, Apple.
     */
    public static ArrayList<PlantItem> getItemsSorted() {
        final ArrayList<PlantItem> retList = new ArrayList<>();

        DatabaseManager.ContentValuesEater cvEater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                retList.add(PlantItem.makeInstance(cv));
                return true;
            }
        };

        String where = Column.TPLNT_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' "
                + " AND " + Column.TPLNT_IS_GROUP.getName() + " = 0";

        String orderBy = Column.TPLNT_SORT_PRIORITY.getName() + " DESC," + Column.TPLNT_NAME_LOWER_CASE.getName() + " ASC";

        DatabaseManager.getAndEat(TABLE, null, cvEater, where, null, null, null, orderBy, null);

        return retList;
    }

    /**
     * Builds one raw SELECT for non-group plants of the current region with a non-empty thumbnail
     * URL, ordered like getItemsSorted. A null argument drops its filter, so with both null only
     * these base conditions apply. The rows pass through execQuery into PlantItems.
     */
    public static ArrayList<PlantItem> getItemsByParamWithResSorted(Integer categoryId, Integer pestId) {

        String query = " SELECT tpl.* FROM " + TABLE.getName() + " AS tpl "
                + " WHERE tpl." + Column.TPLNT_IS_GROUP.getName() + " = 0 "
                + " AND tpl." + Column.TPLNT_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' "
                + " AND NOT tpl." + Column.TPLNT_IMAGE_THUMBNAIL_URL.getName() + " = '' ";

        // With both ids, the pest test sits inside the same subquery. The pest match and the
        // category's product must therefore come from one link row. For example, with category 3
        // and pest 7, a plant is kept only if some products-plants-pests row has that plant, pest
        // 7 and a product listed under category 3.
        if (categoryId != null && pestId != null) {
            query += " AND tpl." + Column.TPLNT_EXT_ID.getName()
                    + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName()
                    + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                    + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " IN "
                    + " (SELECT " + ProductsCategoriesManager.Column.TPRCAT_PROD_EXT_ID.getName()
                    + " FROM " + DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName()
                    + " WHERE " + ProductsCategoriesManager.Column.TPRCAT_CAT_EXT_ID.getName() + " = " + categoryId + " )"
                    + " AND " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " = " + pestId + " )";
        } else {
            // In this branch at most one id is non-null, so at most one of the two filters below
            // is added. A category alone keeps plants linked to any product of that category.
            if (categoryId != null) {
                query += " AND tpl." + Column.TPLNT_EXT_ID.getName()
                        + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName()
                        + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                        + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " IN "
                        + " (SELECT " + ProductsCategoriesManager.Column.TPRCAT_PROD_EXT_ID.getName()
                        + " FROM " + DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName()
                        + " WHERE " + ProductsCategoriesManager.Column.TPRCAT_CAT_EXT_ID.getName() + " = " + categoryId + " ))";
            }

            // A pest alone keeps plants that have any link row naming that pest, whatever the
            // product.
            if (pestId != null) {
                String pestIdString = "0";
                if (pestId != null) {
                    pestIdString = String.valueOf(pestId);
                }
                query += " AND tpl." + Column.TPLNT_EXT_ID.getName()
                        + " IN (SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName()
                        + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                        + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " = " + pestIdString + " )";
            }
        }
        query += " ORDER BY tpl." + Column.TPLNT_SORT_PRIORITY.getName() + " DESC"
                + ", tpl." + Column.TPLNT_NAME_LOWER_CASE.getName() + " ASC";

        final ArrayList<PlantItem> retList = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            DatabaseManager.execQuery(new DatabaseManager.ContentValuesEater() {
                @Override
                public boolean eat(ContentValues cv) {
                    retList.add(PlantItem.makeInstance(cv));
                    return true;
                }
            }, query, TABLE);
        }

        return retList;
    }

    /**
     * Matches the external id through a bound argument with limit "1" and returns null when no row
     * matches.
     */
    public static PlantItem getItem(int extId) {
        final ArrayList<PlantItem> lst = new ArrayList<>();
        DatabaseManager.ContentValuesEater cvEater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                lst.add(PlantItem.makeInstance(cv));
                return true;
            }
        };

        String where = Column.TPLNT_EXT_ID.getName() + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(extId)};

        DatabaseManager.getAndEat(TABLE, null, cvEater, where, whereArgs, null, null, null, "1");

        return lst.size() > 0 ? lst.get(0) : null;
    }

    public static ArrayList<ContentValues> getAllPlantsAsCV() {
        return getAllItemsAsCV(TABLE);
    }

    public static String getHtmlContent(PlantItem plant) {
        if (plant == null) {
            return null;
        }

        String body = "";
        if (!TextUtils.isEmpty(plant.getDescription())) {
            body = plant.getDescription();
        }

        String headContent = "";

        // The style is looked up by the plant's region and the table name that JsonUtils maps from
        // the API name "plant".
        StyleItem style = StylesManager.getStyle(plant.getRegion(), JsonUtils.getTableNameByApiName("plant"));
        if (null != style) {
            if (!TextUtils.isEmpty(style.getCss())) {
                headContent = style.getCss();
            }
            // the script is read but not put into the page
            if (!TextUtils.isEmpty(style.getJs())) {
                style.getJs();
            }
        }

        String linkRef = "";
        File rootDir = FileUtils.getExternalResourceDir(plant.getRegion(), JsonUtils.getTableNameByApiName("plant"), String.valueOf(plant.getExtId()));
        if (rootDir != null) {
            linkRef = rootDir.getAbsolutePath();
        }

        Utils.DBG("body = " + body);

        String fileUri = "file://" + linkRef;
        String htmlContent = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n"
                + "<meta charset=\"utf-8\">\n"
                + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>Test</title><style>"
                + headContent + "</style></head><body>"
                + body.replace(Constants.DEFAULT_RESOURCE_DIR, fileUri) + "</body></html>";
        // This second pass runs over the whole page, so placeholders in the CSS head are rewritten
        // too; the body was already replaced above.
        return htmlContent.replace(Constants.DEFAULT_RESOURCE_DIR, fileUri);
    }


    /**
     * Column names are the constant names in lower case, so TPLNT_EXT_ID is stored as
     * "tplnt_ext_id"; only TPLNT_EXT_ID is flagged unique.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TPLNT_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPLNT_PARENT_ID(DatabaseManager.ColumnType.INTEGER),
        TPLNT_IS_GROUP(DatabaseManager.ColumnType.INTEGER),
        TPLNT_REGION(DatabaseManager.ColumnType.TEXT),
        TPLNT_NAME(DatabaseManager.ColumnType.TEXT),
        TPLNT_NAME_LOWER_CASE(DatabaseManager.ColumnType.TEXT),
        TPLNT_IMAGE_HEADER_URL(DatabaseManager.ColumnType.TEXT),
        TPLNT_IMAGE_THUMBNAIL_URL(DatabaseManager.ColumnType.TEXT),
        TPLNT_DESCRIPTION(DatabaseManager.ColumnType.TEXT),
        TPLNT_STYLE_VERSION(DatabaseManager.ColumnType.INTEGER),
        TPLNT_SORT_PRIORITY(DatabaseManager.ColumnType.INTEGER),
        TPLNT_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

        private DatabaseManager.ColumnType type;
        private boolean isUnique;
        private String name;

        Column(DatabaseManager.ColumnType type, boolean isUnique) {
            this.type = type;
            this.isUnique = isUnique;
        }

        /**
         * The one-argument constructor leaves isUnique at its default, false.
         */
        Column(DatabaseManager.ColumnType type) {
            this.type = type;
        }

        @Override
        public String getName() {
            // The name is computed on the first call and cached. Locale.ROOT keeps the
            // lower-casing the same whatever the device language is.
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_PLANTS;
        }

        /**
         * Qualifies the column with its table name, for example "<table>.tplnt_name", for use in
         * queries that join tables.
         */
        @Override
        public String fullName() {
            return getTable().getName() + "." + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
