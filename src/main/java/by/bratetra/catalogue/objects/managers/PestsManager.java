/*
 * Imports pest pages from a JSON array into the pests table and reads pests back as PestItem
 * objects. The import runs in one transaction and writes rows in batches of ten. Reads are always
 * limited to the current region. They can be narrowed through the product-plant-pest and
 * product-category link tables, and results are sorted by a stored lower-cased title.
 * getItemsForChoice puts a placeholder "all pests" entry first for filter lists.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.PestItem;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PestsManager extends BaseManager {

    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_REGION = "page_region";
    public static final String SDBN_TITLE = "page_title";
    /**
     * Parsed as an integer, defaulting to 0 when missing or not numeric.
     */
    public static final String SDBN_TYPE = "page_type";

    public static final int CONTENT_VALUES_LIMIT = 10;

    /**
     * Every insert, removal and read in this class targets this table.
     */
    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PESTS;

    public enum Column implements DatabaseManager.IColumn {

        _ID(DatabaseManager.ColumnType.INTEGER),
        TPESTS_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPESTS_REGION(DatabaseManager.ColumnType.TEXT),
        TPESTS_TITLE(DatabaseManager.ColumnType.TEXT),
        /**
         * Stored alongside the title so that the ORDER BY in getItemsSorted sorts without regard
         * to case.
         */
        TPESTS_TITLE_LOWER_CASE(DatabaseManager.ColumnType.TEXT),
        TPESTS_TYPE(DatabaseManager.ColumnType.INTEGER),
        TPESTS_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

        private DatabaseManager.ColumnType type;
        private boolean isUnique;
        private String name;

        Column(DatabaseManager.ColumnType type, boolean isUnique) {
            this.type = type;
            this.isUnique = isUnique;
        }

        Column(DatabaseManager.ColumnType type) {
            this.type = type;
        }

        @Override
        public String getName() {
            if (null == name) {
                name = toString().toLowerCase(Locale.ROOT);
            }
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_PESTS;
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
     * Returns the array length. Any failure propagates and rolls back the whole batch, and the
     * database is closed in every case. A missing id is stored as 0.
     */
    public static int parseJsonAndSaveToDB(String json) throws Exception {
        SQLiteDatabase tSqliteDatabase = DatabaseManager.getSqlDB();

        tSqliteDatabase.beginTransaction();

        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>(CONTENT_VALUES_LIMIT);

        int size = 0;

        try {

            JSONArray arr = new JSONArray(json);

            size = arr.length();

            for (int i = 0; i < size; i++) {

                JSONObject element = arr.getJSONObject(i);

                ContentValues cv = new ContentValues();
                cv.put(Column.TPESTS_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, element, ""), 0));
                cv.put(Column.TPESTS_REGION.getName(), JsonUtils.safeGetJsonValue(SDBN_REGION, element, ""));
                cv.put(Column.TPESTS_TITLE.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, element, ""));
                // Lower-cased with the default locale, unlike the Locale.ROOT used for column
                // names.
                cv.put(Column.TPESTS_TITLE_LOWER_CASE.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, element, "").toLowerCase());
                cv.put(Column.TPESTS_TYPE.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_TYPE, element, ""), 0));
                cv.put(Column.TPESTS_LAST_SYNC_DATE.getName(), System.currentTimeMillis());

                contentValues.add(cv);

                // Writes a full batch and clears the buffer, so at most CONTENT_VALUES_LIMIT rows
                // are held at once.
                if (contentValues.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(tSqliteDatabase, TABLE, contentValues);
                    contentValues.clear();
                }

            }

            // Writes the last partial batch, which may be empty; setTransactionSuccessful comes
            // only after every insert.
            DatabaseManager.insert(tSqliteDatabase, TABLE, contentValues);

            tSqliteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            throw ex;
        } finally {
            // Runs even after a failure; without setTransactionSuccessful this rolls back every
            // row inserted in this call.
            tSqliteDatabase.endTransaction();
            DatabaseManager.closeSqlDB();
        }

        return size;
    }

    /**
     * Rows are matched on the external page id given as strings.
     */
    public static int remove(String[] extIds) {

        return remove(TABLE, Column.TPESTS_EXT_ID.getName(), extIds);
    }

    /**
     * Index 0 holds a placeholder with a null id and a localized label, so an empty result still
     * returns a one-element list.
     */
    public static ArrayList<PestItem> getItemsForChoice(Integer categoryId, Integer plantId) {

        final ArrayList<PestItem> itemsList = getItemsSorted(categoryId, plantId);

        itemsList.add(0, new PestItem(null, Utils.getStringById(R.string.filter_list_item_all_pests)));

        return itemsList;
    }

    /**
     * Always limited to the current region. categoryId is matched against the category id column of
     * the product-category table, so it selects every product in that category.
     */
    public static ArrayList<PestItem> getItemsSorted(Integer categoryId, Integer plantId) {

        String query;

        // The region value is embedded as a quoted SQL literal rather than bound as an argument.
        query = "SELECT tpl.* FROM " + TABLE.getName()
                + " AS tpl "
                + " WHERE tpl." + Column.TPESTS_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' ";

        // With both filters, keeps pests whose link row names the given plant and a product
        // belonging to the category. For example, category 5 and plant 7 keep a pest linked to
        // plant 7 through any product in category 5. The enum constant is concatenated without
        // getName(), which yields "TPESTS_EXT_ID"; SQLite matches column names case-insensitively.
        if (categoryId != null && plantId != null) {
            query += "AND " + PestsManager.Column.TPESTS_EXT_ID + " IN ("
                    + "SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                    + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " IN ("
                    + "SELECT " + ProductsCategoriesManager.Column.TPRCAT_PROD_EXT_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName()
                    + " WHERE " + ProductsCategoriesManager.Column.TPRCAT_CAT_EXT_ID.getName() + " = " + categoryId + " ) "
                    + "AND " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName() + " = " + plantId + " ) ";
        } else if (categoryId != null) {
            // Category only: any pest linked to any product of the category, whatever the plant.
            query += "AND " + PestsManager.Column.TPESTS_EXT_ID + " IN ("
                    + "SELECT " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                    + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PROD_EXT_ID.getName() + " IN ("
                    + "SELECT " + ProductsCategoriesManager.Column.TPRCAT_PROD_EXT_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName()
                    + " WHERE " + ProductsCategoriesManager.Column.TPRCAT_CAT_EXT_ID.getName() + " = " + categoryId + " )) ";
        } else if (plantId != null) {
            // Plant only: any pest linked to the plant through any product.
            query += "AND " + PestsManager.Column.TPESTS_EXT_ID + " IN ("
                    + "SELECT + " + ProductsPlantsPestsManager.Column.TPRPLPEST_PEST_EXT_ID.getName() + " FROM " + DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName()
                    + " WHERE " + ProductsPlantsPestsManager.Column.TPRPLPEST_PLANT_EXT_ID.getName() + " = " + plantId + " ) ";
        }

        // With neither filter, every pest of the current region is returned in this order.
        query += "ORDER BY tpl." + Column.TPESTS_TITLE_LOWER_CASE.getName() + " ASC";

        final ArrayList<PestItem> itemsList = new ArrayList<PestItem>();

        if (!TextUtils.isEmpty(query)) {
            // Runs the raw SQL and turns each row into a PestItem, appending it to itemsList.
            DatabaseManager.execQuery(new DatabaseManager.ContentValuesEater() {
                @Override
                public boolean eat(ContentValues tCV) {
                    itemsList.add(PestItem.makeInstance(tCV));
                    return true;
                }
            }, query, TABLE);
        }

        return itemsList;
    }


}
