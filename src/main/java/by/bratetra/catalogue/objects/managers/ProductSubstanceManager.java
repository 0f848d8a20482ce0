/*
 * Imports product-to-substance links from a JSON array into their table, and deletes them by
 * external id. parseJsonAndSaveToDB turns each object into a row of three integer ids plus a sync
 * timestamp. It buffers the rows and inserts them in groups of ten, all inside one transaction.
 * The Column enum gives the column names and marks only the external id unique.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSubstanceManager extends BaseManager {
    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_PROD_ID = "product_id";
    public static final String SDBN_SUB_ID = "substance_id";

    public static final int CONTENT_VALUES_LIMIT = 10;
    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_PRODS_SUBSTANCES;

    /**
     * Returns the number of objects read. A missing or non-numeric id is stored as 0. Any
     * exception rolls back every row of this call and is rethrown, and closeSqlDB runs whether or
     * not the import succeeds.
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
                cv.put(Column.TPRSUBS_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jObj, ""), 0));
                cv.put(Column.TPRSUBS_PROD_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_PROD_ID, jObj, ""), 0));
                cv.put(Column.TPRSUBS_SUB_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_SUB_ID, jObj, ""), 0));
                // Every row of one import is stamped with the current epoch milliseconds at the
                // moment it is built.
                cv.put(Column.TPRSUBS_LAST_SYNC_DATE.getName(), System.currentTimeMillis());

                cvList.add(cv);

                // With exactly 10 objects, the single insert happens here, and the call after the
                // loop receives an empty list.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(sqlDb, TABLE, cvList);
                    cvList.clear();
                }

                result++;

            }
            // Inserts whatever is left in the buffer, between zero and nine rows.
            DatabaseManager.insert(sqlDb, TABLE, cvList);
            // Without this mark, endTransaction rolls back all the batches inserted above.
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
     * Deletes the links whose external id appears in idsList and returns what BaseManager.remove
     * reports.
     */
    public static int remove(String[] idsList) {
        return remove(TABLE, Column.TPRSUBS_EXT_ID.getName(), idsList);
    }

    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TPRSUBS_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TPRSUBS_PROD_ID(DatabaseManager.ColumnType.INTEGER),
        TPRSUBS_SUB_ID(DatabaseManager.ColumnType.INTEGER),
        TPRSUBS_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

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
            // The name is lower-cased once and cached, so TPRSUBS_PROD_ID becomes
            // "tprsubs_prod_id".
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_PRODS_SUBSTANCES;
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
