/*
 * Imports product-to-category links from a JSON array into their table and deletes them, either by
 * external id or for one item. parseJsonAndSaveToDB builds one row per object and inserts the rows
 * in transactional batches of ten. PlantsManager.getItemsByParamWithResSorted reads the product
 * and category columns written here to find the products of a category. The Column enum supplies
 * those column names.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.ProductCategoryItem;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsCategoriesManager extends BaseManager {
    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_PROD_ID = "product_id";
    public static final String SDBN_CATEGORY_ID = "category_id";

    public static final int CONTENT_VALUES_LIMIT = 10;
    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PRODS_CATEGORIES;

    /**
     * Returns the number of objects read; missing or non-numeric ids are stored as 0. A failure at
     * any object rolls back the whole import and is rethrown, and closeSqlDB always runs.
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

                ContentValues cv = new ContentValues();
                cv.put(Column.TPRCAT_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jObj, ""), 0));
                // The product id goes to TPRCAT_PROD_EXT_ID, the column the plant filter selects
                // when it matches a category.
                cv.put(Column.TPRCAT_PROD_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PROD_ID, jObj, ""), 0));
                // The category id written here is compared with the categoryId passed to the plant
                // queries.
                cv.put(Column.TPRCAT_CAT_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_CATEGORY_ID, jObj, ""), 0));
                cv.put(Column.TPRCAT_LAST_SYNC_DATE.getName(), System.currentTimeMillis());

                cvList.add(cv);

                // Flush at ten rows; for example, 25 objects give inserts of 10 and 10 here, then
                // 5 after the loop.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(sqlDb, TABLE, cvList);
                    cvList.clear();
                }

                result++;

            }
            DatabaseManager.insert(sqlDb, TABLE, cvList);
            // Only reached after all rows are queued and inserted; otherwise endTransaction
            // discards every batch.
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
     * Deletes the links whose external id appears in idsList.
     */
    public static int remove(String[] idsList) {
        return remove(TABLE, Column.TPRCAT_EXT_ID.getName(), idsList);
    }

    /**
     * Unlike the overload above, this matches the local _ID column and passes the whole item to
     * BaseManager.remove.
     */
    public static int remove(ProductCategoryItem pc) {
        return remove(TABLE, Column._ID.getName(), pc);
    }

    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TPRCAT_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPRCAT_PROD_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TPRCAT_CAT_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TPRCAT_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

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
            // The name is computed on first use and cached, so TPRCAT_CAT_EXT_ID becomes
            // "tprcat_cat_ext_id".
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_PRODS_CATEGORIES;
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
}
