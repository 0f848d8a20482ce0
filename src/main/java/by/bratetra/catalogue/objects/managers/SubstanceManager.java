/*
 * Loads substance records (an id, a title, a Russian title and a region) from a JSON array into
 * the substances table and lists the ones for the current region. The import maps each element to
 * a row, adds lower-cased copies of both titles and a sync timestamp, and inserts the rows in
 * batches within one transaction. The read methods filter by Utils.getCurrentRegion and turn each
 * row into a SubstanceItem through an anonymous ContentValuesEater. The Column enum supplies the
 * column names.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.database.DatabaseManager.ColumnType;
import by.bratetra.catalogue.database.DatabaseManager.IColumn;
import by.bratetra.catalogue.database.DatabaseManager.Table;
import by.bratetra.catalogue.objects.models.SubstanceItem;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager for work with the substances table
 */
public class SubstanceManager extends BaseManager {

    /**
     * Number of rows buffered before each DatabaseManager.insert call during the import.
     */
    public static final int        CONTENT_VALUES_LIMIT = 10;


    /**
     * JSON keys read from each imported object. Every key is read through safeGetJsonValue with an
     * empty-string default.
     */
    public static final String     SDBN_EXT_ID            = "as_id";
    public static final String     SDBN_TITLE             = "as_name";
    public static final String     SDBN_TITLE_RU          = "as_name_ru";
    public static final String     SDBN_REGION            = "as_region";

    private static final Table   TABLE                = Table.TBL_SUBSTANCES;


    /**
     * Inserts one row per array element in a single transaction and returns the element count. Any
     * exception skips setTransactionSuccessful, so the whole import rolls back, the database is
     * closed in finally, and the exception is rethrown.
     */
    public static int parseJsonAndSaveToDB(String jsonStr) throws Exception {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getSqlDB();
        db.beginTransaction();
        ArrayList<ContentValues> cvList = new ArrayList<>(CONTENT_VALUES_LIMIT);
        try {
            JSONArray substancesArray = new JSONArray(jsonStr);
            for (int i = 0; i < substancesArray.length(); i++) {
                JSONObject substanceJson = substancesArray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // The id is read as a string and parsed with safeParseInt, with 0 passed as the
                // fallback value.
                cv.put(Column.TSUBSTS_EXT_ID.getName(),
                        Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, substanceJson, ""), 0));
                cv.put(Column.TSUBSTS_TITLE.getName(),
                        JsonUtils.safeGetJsonValue(SDBN_TITLE, substanceJson, ""));
                // Lower-cased copies of the titles go in their own columns. getItemsSorted orders
                // by the lower-case title, so its sorting ignores letter case.
                cv.put(Column.TSUBSTS_TITLE_LOWER_CASE.getName(),
                        JsonUtils.safeGetJsonValue(SDBN_TITLE, substanceJson, "").toLowerCase());
                cv.put(Column.TSUBSTS_TITLE_RU.getName(),
                        JsonUtils.safeGetJsonValue(SDBN_TITLE_RU, substanceJson, ""));
                cv.put(Column.TSUBSTS_TITLE_RU_LOWER_CASE.getName(),
                        JsonUtils.safeGetJsonValue(SDBN_TITLE_RU, substanceJson, "").toLowerCase());
                cv.put(Column.TSUBSTS_REGION.getName(),
                        JsonUtils.safeGetJsonValue(SDBN_REGION, substanceJson, ""));
                // Each row gets the current time in milliseconds at the moment it is built.
                cv.put(Column.TSUBSTS_LAST_SYNC_DATE.getName(),
                        System.currentTimeMillis());

                // Add item to DB
                cvList.add(cv);
                // Counting happens before the batch check. With exactly 10 elements there is one
                // insert of 10 inside the loop, and the call after the loop receives an empty
                // list.
                count++;
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(db, TABLE, cvList);
                    cvList.clear();
                }
            }
            // Inserts the rows left after the last full batch.
            DatabaseManager.insert(db, TABLE, cvList);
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
     * Returns the current region's rows, ordered by lower-case title.
     */
    public static ArrayList<SubstanceItem> getItemsSorted() {
        final ArrayList<SubstanceItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues values) {
                itemsList.add(SubstanceItem.makeInstance(values));
                return true;
            }
        };

        // The current region is passed as a selection argument bound to the placeholder.
        String selection = Column.TSUBSTS_REGION.getName() + " = ?";
        String[] selectionArgs = new String[]{Utils.getCurrentRegion()};
        // Only the current region's items, sorted by lower-case title
        DatabaseManager.getAndEat(TABLE, null, eater,
                selection,
                selectionArgs, null, null, Column.TSUBSTS_TITLE_LOWER_CASE.getName(), null);

        return itemsList;
    }

    /**
     * Delegates to the three-argument remove and matches unusedIds against the external id column.
     */
    public static int remove(String[] unusedIds) {
        return remove(TABLE, Column.TSUBSTS_EXT_ID.getName(), unusedIds);
    }

    /**
     * Collects two strings per matching row, the name followed by the Russian name, so 5 rows
     * yield 10 entries. Rows are ordered by the original TSUBSTS_TITLE text rather than its
     * lower-case copy.
     */
    public static ArrayList<String> getItemsName() {
        final ArrayList<String> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues values) {
                SubstanceItem item = SubstanceItem.makeInstance(values);
                itemsList.add(item.getName());
                itemsList.add(item.getNameRus());
                return true;
            }
        };

        // The region is written into the selection text in quotes, which is why no selection
        // arguments are passed below.
        String selection = Column.TSUBSTS_REGION.getName() + " = '" + Utils.getCurrentRegion() + "' ";

        DatabaseManager.getAndEat(TABLE, null, eater,
                selection,
                null, null, null, Column.TSUBSTS_TITLE.getName(), null);

        return itemsList;
    }


    /**
     * Columns of the substances table. Each constant's lower-cased name is its column name, and
     * TSUBSTS_EXT_ID is the only constant flagged unique.
     */
    public enum Column implements IColumn {
        _ID(ColumnType.INTEGER)
        , TSUBSTS_EXT_ID(ColumnType.INTEGER, true)
        , TSUBSTS_TITLE(ColumnType.TEXT)
        , TSUBSTS_TITLE_LOWER_CASE(ColumnType.TEXT)
        , TSUBSTS_TITLE_RU(ColumnType.TEXT)
        , TSUBSTS_TITLE_RU_LOWER_CASE(ColumnType.TEXT)
        , TSUBSTS_REGION(ColumnType.TEXT)
        , TSUBSTS_LAST_SYNC_DATE(ColumnType.INTEGER)
        ;


        private ColumnType type;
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
            // Computes the name once and caches it, lowercasing with Locale.ROOT; for example,
            // TSUBSTS_TITLE_RU becomes tsubsts_title_ru.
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
            return Table.TBL_SUBSTANCES;
        }

        @Override
        public String fullName() {
            // Table-qualified name: the substances table name, a dot, then the column name.
            return getTable().getName() + "." + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
