/*
 * Imports product-plant-pest link rows from a JSON array into their own table and deletes them by
 * external id or by local _ID. Each row ties a product's external id to a plant id and a pest id;
 * getItemsByParamWithResSorted in ProductsManager filters products through these rows. The import
 * uses the same batched, single-transaction pattern as the products import and closes the database
 * afterwards.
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

public class ProductsPlantsPestsManager extends BaseManager {

    public static final String
            SDBN_EXT_ID = "page_id",
            SDBN_PROD_ID = "product_id",
            SDBN_PLANT_ID = "plant_id",
            SDBN_PEST_ID = "pest_id";

    public static final int CONTENT_VALUES_LIMIT = 10;

    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS;

    /**
     * Only TPRPLPEST_EXT_ID is marked unique; the product, plant and pest id columns can repeat
     * across rows.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TPRPLPEST_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPRPLPEST_PROD_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TPRPLPEST_PLANT_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TPRPLPEST_PEST_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TPRPLPEST_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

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
            return DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS;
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
     * Returns the count of JSON objects processed. A parse failure rolls back every batch already
     * inserted in this call, because setTransactionSuccessful is never reached before
     * endTransaction runs.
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


                ContentValues cv = new ContentValues();
                // Each of the four ids falls back to 0 when its key is missing or does not parse
                // as an integer.
                cv.put(Column.TPRPLPEST_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jsonItem, ""), 0));
                cv.put(Column.TPRPLPEST_PROD_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PROD_ID, jsonItem, ""), 0));
                cv.put(Column.TPRPLPEST_PLANT_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PLANT_ID, jsonItem, ""), 0));
                cv.put(Column.TPRPLPEST_PEST_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PEST_ID, jsonItem, ""), 0));
                cv.put(Column.TPRPLPEST_LAST_SYNC_DATE.getName(), System.currentTimeMillis());

                cvBuffer.add(cv);

                // Inserts every full batch of ten and clears the buffer, so 25 objects are written
                // as 10, 10 and then 5 by the call after the loop.
                if (cvBuffer.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(db, TABLE, cvBuffer);
                    cvBuffer.clear();
                }
                inserted++;
            }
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

    /**
     * Deletes rows whose external id is in the given array; the count comes from
     * BaseManager.remove.
     */
    public static int remove(String[] ids) {
        return remove(TABLE, Column.TPRPLPEST_EXT_ID.getName(), ids);
    }

    /**
     * Takes a ProductCategoryItem and deletes by its local _ID in this table.
     */
    public static int remove(ProductCategoryItem item) {
        return remove(TABLE, Column._ID.getName(), item);
    }
}
