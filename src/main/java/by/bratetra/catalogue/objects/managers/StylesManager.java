/*
 * Imports style records (CSS and JS per region and parent API) from a JSON array into the styles
 * table and reads them back. parseJsonAndSaveToDB maps each array element to a row and inserts the
 * rows in batches inside one transaction. The query methods filter by region and parent table
 * through DatabaseManager.getAndEat and collect the matching rows with an anonymous
 * ContentValuesEater. The Column enum supplies the lower-cased column names used in both the
 * writes and the queries.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.database.DatabaseManager.ColumnType;
import by.bratetra.catalogue.database.DatabaseManager.IColumn;
import by.bratetra.catalogue.database.DatabaseManager.Table;
import by.bratetra.catalogue.objects.models.ExternalResourcesItem;
import by.bratetra.catalogue.objects.models.StyleItem;
import by.bratetra.catalogue.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager for work with the styles table
 */
public class StylesManager extends BaseManager {

    /**
     * Number of rows collected before each DatabaseManager.insert call during the import; remove
     * also receives it as its last argument.
     */
    public static final int        CONTENT_VALUES_LIMIT = 10;

    /**
     * JSON keys read from each imported object. page_id and version are read with getInt, so they
     * must be present and numeric; the other keys are read through safeGetJsonValue with an
     * empty-string default.
     */
    public static final String     SDBN_EXT_ID        = "page_id";
    public static final String     SDBN_REGION        = "region";
    public static final String     SDBN_API_NAME      = "parent_api";
    public static final String     SDBN_VERSION       = "version";
    public static final String     SDBN_CSS           = "css";
    public static final String     SDBN_JS            = "js";

    private static final Table   TABLE              = Table.TBL_STYLES;


    /**
     * Parses jsonStr as a JSON array, inserts one row per element and returns the number of
     * elements processed. Everything runs in one transaction: if parsing or an insert throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back the whole import, and the
     * exception reaches the caller. The database is closed in finally on both paths.
     */
    public static int parseJsonAndSaveToDB(String jsonStr) throws Exception {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getSqlDB();
        db.beginTransaction();
        // Batch buffer. For 23 elements, rows are inserted as 10 and 10 inside the loop, then the
        // remaining 3 after it, and 23 is returned.
        ArrayList<ContentValues> cvList = new ArrayList<>(CONTENT_VALUES_LIMIT);
        try {
            JSONArray stylesArray = new JSONArray(jsonStr);
            for (int i = 0; i < stylesArray.length(); i++) {
                JSONObject styleJson = stylesArray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put(Column.TST_EXT_ID.getName(), styleJson.getInt(SDBN_EXT_ID));
                cv.put(Column.TST_REGION.getName(), JsonUtils.safeGetJsonValue(SDBN_REGION, styleJson, ""));
                // The parent API name is stored after conversion by getTableNameByApiName, so
                // lookups on TST_API must compare against the converted value.
                cv.put(Column.TST_API.getName(), JsonUtils.getTableNameByApiName(JsonUtils.safeGetJsonValue(SDBN_API_NAME, styleJson, "")));
                cv.put(Column.TST_VERSION.getName(), styleJson.getInt(SDBN_VERSION));
                cv.put(Column.TST_CSS.getName(), JsonUtils.safeGetJsonValue(SDBN_CSS, styleJson, ""));
                cv.put(Column.TST_JS.getName(), JsonUtils.safeGetJsonValue(SDBN_JS, styleJson, ""));
                // Add item to DB
                cvList.add(cv);
                // Flushing and clearing at the limit keeps the buffer from holding more than
                // CONTENT_VALUES_LIMIT rows.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(db, TABLE, cvList);
                    cvList.clear();
                }
                count++;
            }
            // Inserts the rows left after the last full batch. When the element count is an exact
            // multiple of the limit, this list is empty.
            DatabaseManager.insert(db, TABLE, cvList);

            // Marks the transaction successful before finally ends it. Without this call,
            // endTransaction would discard every insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
            DatabaseManager.closeSqlDB();
        }
        return count;
    }

    /**
     * Delegates to the four-argument remove and matches unusedIds against the page id column.
     */
    public static int remove(String[] unusedIds) {
        return remove(TABLE, Column.TST_EXT_ID.getName(), unusedIds, CONTENT_VALUES_LIMIT);
    }

    public static ArrayList<ExternalResourcesItem> getResourcesList() {
        return new ArrayList<>();
    }

    /**
     * Returns the stored version for the region and API, or 0 when either argument is null or
     * empty, when no row matches, or when the matching row's version is null. apiName goes through
     * getTableNameByApiName before comparison, the same way the import stores it.
     */
    public static int getLastStyleVersionByAPI (String region, String apiName) {
        // A one-element array lets the anonymous eater write a result the method can read, because
        // captured locals must be effectively final.
        final int[] res = {0};

        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(apiName)) {
            return res[0];
        }
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues values) {
                Integer ver = values.getAsInteger(Column.TST_VERSION.getName());
                if (ver == null) {
                    res[0] = 0;
                } else {
                    // Each row passed to the eater overwrites res[0], so the result is the version
                    // of the last row delivered. The query below orders by version descending and
                    // passes "1" as its last argument.
                    res[0] = ver;
                }
                return true;
            }
        };

        DatabaseManager.getAndEat(
                TABLE,
                Column.values(),
                eater,
                Column.TST_REGION.getName() + " = ? " +
                        " AND " + Column.TST_API.getName() + " = ? ",
                new String[]{region, JsonUtils.getTableNameByApiName(apiName)},
                null, null,
                Column.TST_VERSION.getName() + " DESC",
                "1");

        return res[0];
    }

    @SuppressWarnings("unused")
    public static ArrayList<ContentValues> getAllStylesAsCV()
    {
        return getAllItemsAsCV(TABLE);
    }

    /**
     * Get StyleItem by API (parent table) and region
     * @param region - Region
     * @param api    - API/parent table
     * @return latest StyleItem for this parent table and region, or null if none.
     */
    public static StyleItem getStyle(String region, String api) {
        // A null or empty region or api returns null without querying.
        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(api)) {
            return null;
        }

        final ArrayList<StyleItem> list = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues values) {
                list.add(StyleItem.makeInstance(values));
                return true;
            }
        };

        // Unlike getLastStyleVersionByAPI, api is compared as given, without
        // getTableNameByApiName. The caller must therefore pass the stored table name.
        DatabaseManager.getAndEat(
                TABLE,
                null,
                eater,
                Column.TST_REGION.getName() + " = ? " +
                        "AND " + Column.TST_API.getName() + " = ? ",
                new String[]{region, api},
                null, null,
                Column.TST_VERSION.getName() + " DESC", "1");
        // With the version-descending ordering, the first collected row is the one with the
        // highest version.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Columns of the styles table. Each constant's lower-cased name is its column name, and
     * TST_EXT_ID is the only constant flagged unique.
     */
    public enum Column implements IColumn {
        _ID(ColumnType.INTEGER)
        , TST_EXT_ID(ColumnType.INTEGER, true)
        , TST_REGION(ColumnType.TEXT)
        , TST_API(ColumnType.TEXT)
        , TST_VERSION(ColumnType.INTEGER)
        , TST_CSS(ColumnType.TEXT)
        , TST_JS(ColumnType.TEXT)
        , TST_LAST_SYNC_DATE(ColumnType.INTEGER)
        ;


        ColumnType type;
        /**
         * Stays false unless the two-argument constructor sets it.
         */
        private boolean isUnique = false;
        private String name;

        Column(ColumnType type, boolean isUnique) {
            this.type = type;
            this.isUnique = isUnique;
        }

        Column(ColumnType type) {
            this.type = type;
        }

        @Override
        public String getName() {
            // Computes the name once and caches it. Locale.ROOT keeps the lowercasing independent
            // of the device locale; for example, TST_EXT_ID becomes tst_ext_id.
            if (name == null) {
                name = this.toString().toLowerCase(Locale.ROOT);
            }
            return name;
        }

        public ColumnType getColumnType() {
            return type;
        }

        @Override
        public Table getTable() {
            return Table.TBL_STYLES;
        }

        @Override
        public String fullName() {
            // Table-qualified name: the table name, a dot, then the column name.
            return getTable().getName() + "." + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
