/*
 * Imports categories from a JSON array into tbl_categories and reads them back as CategoryItem
 * objects, colour strings or raw ContentValues. Column lists the table's columns for
 * DatabaseManager, which builds the schema from them. TCAT_EXT_ID is the unique column, so
 * importing a category again with the same page_id replaces its row. Deletion goes through
 * BaseManager's remove helpers.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.CategoryItem;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesManager extends BaseManager {

    /**
     * Import inserts rows in batches of this size.
     */
    public final static int CONTENT_VALUES_LIMIT = 10;

    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_CATEGORIES;

    /**
     * JSON keys read from each object of the imported array.
     */
    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_REGION = "region";
    public static final String SDBN_NAME = "name";
    public static final String SDBN_DESCRIPTION = "description";
    public static final String SDBN_COLOR_HEX = "colorhex";

    /**
     * Parses and inserts everything in one transaction on a connection that stays open across
     * batches. Any exception is rethrown after endTransaction rolls back every batch, so nothing
     * from that import is kept. Returns the number of JSON objects processed, not rows written: 23
     * objects go in as two batches of 10 and a final 3, and 23 is returned; an empty array returns
     * 0.
     */
    public static int parseJsonAndSaveToDB(String jsonString) throws Exception {
        int totalResult = 0;

        SQLiteDatabase localDB = DatabaseManager.getSqlDB();
        localDB.beginTransaction();
        ArrayList<ContentValues> LocalList = new ArrayList<ContentValues>(CONTENT_VALUES_LIMIT);
        try {
            JSONArray dataArray = new JSONArray(jsonString);

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject obj = dataArray.getJSONObject(i);

                ContentValues cv = new ContentValues();
                // page_id is read as a string and parsed to an int, with 0 passed as the fallback.
                cv.put(Column.TCAT_EXT_ID.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, obj, ""), 0));
                cv.put(Column.TCAT_REGION.getName(), JsonUtils.safeGetJsonValue(SDBN_REGION, obj, ""));
                cv.put(Column.TCAT_NAME.getName(), JsonUtils.safeGetJsonValue(SDBN_NAME, obj, ""));
                // Lower-cased with the default locale, unlike the column names, which use
                // Locale.ROOT.
                cv.put(Column.TCAT_NAME_LOWER_CASE.getName(), JsonUtils.safeGetJsonValue(SDBN_NAME, obj, "").toLowerCase());
                cv.put(Column.TCAT_DESCRIPTION.getName(), JsonUtils.safeGetJsonValue(SDBN_DESCRIPTION, obj, ""));
                cv.put(Column.TCAT_COLOR.getName(), JsonUtils.safeGetJsonValue(SDBN_COLOR_HEX, obj, ""));
                // Milliseconds since the epoch, taken at import time.
                cv.put(Column.TCAT_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                LocalList.add(cv);

                if (LocalList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(localDB, TABLE, LocalList);
                    LocalList.clear();
                }

                totalResult++;
            }

            // Writes whatever is left after the last full batch; an empty list inserts nothing.
            DatabaseManager.insert(localDB, TABLE, LocalList);
            localDB.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            localDB.endTransaction();
            DatabaseManager.closeSqlDB();
        }

        return totalResult;
    }

    public static int remove(String[] extIds) {
        // Deletes by external id in one IN statement; see BaseManager for how the ids are split.
        return remove(TABLE, Column.TCAT_EXT_ID.getName(), extIds, CONTENT_VALUES_LIMIT);
    }

    public static int remove(CategoryItem item) {
        // Matches the item's internal _id and also removes its external resources.
        return remove(TABLE, Column._ID.getName(), item);
    }

    //==============================GETTERS==============================
    public static String getColorHexByCategoryExtId(Integer extId) {
        // A one-element array lets the anonymous eater write the result. "" is returned without a
        // query for a null or negative id, and also when no row matches or the stored colour is
        // null or empty.
        final String[] res = {""};
        if (extId == null || extId < 0) {
            return res[0];//return default values
        }
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                String tmp = cv.getAsString(Column.TCAT_COLOR.getName());
                if (TextUtils.isEmpty(tmp)) {
                    res[0] = "";//default values
                } else {
                    res[0] = tmp;
                }
                return true;
            }
        };

        // Limit "1" fetches at most one row, since the ext id column is unique.
        DatabaseManager.getAndEat(TABLE, Column.values(), eater, Column.TCAT_EXT_ID.getName() + " = ? ", new String[]{extId.toString()}, null, null, null, "1");
        return res[0];
    }

    public static ArrayList<CategoryItem> getItemsForChoice(Integer selectedItemExtId) {
        ArrayList<CategoryItem> data = getItems();
        data.add(0,
                new CategoryItem(null, Utils.getStringById(R.string.filter_list_item_all_categories)));
        return data;
    }

    /**
     * Reads every category with all columns and converts each row through
     * CategoryItem.makeInstance.
     */
    public static ArrayList<CategoryItem> getItems() {
        final ArrayList<CategoryItem> itemsList = new ArrayList<CategoryItem>();
        DatabaseManager.ContentValuesEater contentValuesEater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                itemsList.add(CategoryItem.makeInstance(cv));
                return true;
            }
        };

        DatabaseManager.getAndEat(TABLE, null, contentValuesEater, null, null, null, null, null, null);

        return itemsList;
    }

    public static ArrayList<ContentValues> getAllCategoriesAsCV() {
        return getAllItemsAsCV(TABLE);
    }

    //--------------------------------------------------
    public enum Column implements DatabaseManager.IColumn {
        /**
         * Lower-cased constant names give the SQL column names, e.g. TCAT_EXT_ID becomes
         * tcat_ext_id. _ID maps to _id, which the CREATE builder skips in favour of its own
         * primary key.
         */
        _ID(DatabaseManager.ColumnType.INTEGER),
        /**
         * Marked unique, so the table gets UNIQUE (tcat_ext_id) ON CONFLICT IGNORE.
         */
        TCAT_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TCAT_REGION(DatabaseManager.ColumnType.TEXT),
        TCAT_NAME(DatabaseManager.ColumnType.TEXT),
        TCAT_NAME_LOWER_CASE(DatabaseManager.ColumnType.TEXT),
        TCAT_DESCRIPTION(DatabaseManager.ColumnType.TEXT),
        TCAT_COLOR(DatabaseManager.ColumnType.TEXT),
        TCAT_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

        private DatabaseManager.ColumnType type;
        private String name;
        private boolean isUnique;

        Column(DatabaseManager.ColumnType type, boolean isUnique) {
            this.type = type;
            this.isUnique = isUnique;
        }

        /**
         * Columns built with this constructor keep isUnique false.
         */
        Column(DatabaseManager.ColumnType type) {
            this.type = type;
        }

        @Override
        public String getName() {
            if (name == null) {
                name = this.toString().toLowerCase(Locale.ROOT);
            }
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_CATEGORIES;
        }

        /**
         * Table-qualified name, e.g. tbl_categories.tcat_name.
         */
        @Override
        public String fullName() {
            return getTable().getName() + FIELD_NAME_SEPARATOR + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
