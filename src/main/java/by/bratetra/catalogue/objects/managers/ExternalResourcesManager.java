/*
 * Maintains rows of external resource URLs, each tied to an API table name, the external id of a
 * model row and a region, with a flag for whether the resource was downloaded.
 * parseJsonAndSaveToDB inserts URLs through a database handle supplied by the caller and does not
 * open, commit or close it itself. The remove overloads delete rows by API and id, and one of them
 * also removes downloaded files. getResourcesForDownload lists rows not yet flagged, and
 * setResourceDownloaded sets the flag and sync time afterwards.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.ExternalResourcesItem;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ExternalResourcesManager extends BaseManager {
    public static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_EXT_RES;
    public static final int CONTENT_VALUES_LIMIT = 10;


    /**
     * Returns the number of array elements stored. It returns 0 for empty input and also 0 when
     * the input is not a JSON array and is stored as one raw URL row, so the count does not equal
     * rows written. For example, '["u1","u2"]' writes 2 rows and returns 2, while plain text
     * writes 1 row and returns 0.
     */
    public static int parseJsonAndSaveToDB(final String containerOfUrlsAsString, SQLiteDatabase sqlDatabase, DatabaseManager.Table apiName, Integer externalId, String region) throws JSONException {
        if(TextUtils.isEmpty(containerOfUrlsAsString)) return 0;

        int parsedItemsCount = 0;
        ArrayList<ContentValues> cvList = new ArrayList<>(CONTENT_VALUES_LIMIT);

        String apiNameString = apiName.getName();
        try {
            JSONArray jArray = new JSONArray(containerOfUrlsAsString);
            for (int i = 0; i < jArray.length(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(Column.TEXR_API.getName(), apiNameString);
                cv.put(Column.TEXR_MODEL_EXT_ID.getName(), externalId);
                cv.put(Column.TEXR_URL.getName(), JsonUtils.safeCheckString(jArray.getString(i), ""));
                cv.put(Column.TEXR_REGION.getName(), region);
                cv.put(Column.TEXR_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                // New rows start with the loaded flag at 0, so getResourcesForDownload returns
                // them until setResourceDownloaded marks them.
                cv.put(Column.TEXR_IS_LOADED.getName(), 0);

                cvList.add(cv);
                // Batches of ten, as in DealersManager: 12 URLs are inserted as 10 and then 2.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(sqlDatabase, TABLE, cvList);
                    cvList.clear();
                }
                parsedItemsCount++;
            }
            DatabaseManager.insert(sqlDatabase, TABLE, cvList);
        } catch (JSONException e) {
            // Not a JSON array: store the raw string as a single URL
            try {
                // Any rows still held in cvList are inserted together with this raw-string row.
                ContentValues cv = new ContentValues();
                cv.put(Column.TEXR_API.getName(), apiNameString);
                cv.put(Column.TEXR_MODEL_EXT_ID.getName(), externalId);
                cv.put(Column.TEXR_URL.getName(), containerOfUrlsAsString);
                cv.put(Column.TEXR_REGION.getName(), region);
                cv.put(Column.TEXR_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                cv.put(Column.TEXR_IS_LOADED.getName(), 0);

                cvList.add(cv);
                DatabaseManager.insert(sqlDatabase, TABLE, cvList);
            } catch (Exception e1) {
                // Insert failures in the fallback are rewrapped as JSONException carrying the
                // original exception's text, so only JSONException leaves the method.
                throw new JSONException(e1.toString());
            }
        }
        return parsedItemsCount;
    }


    /**
     * An empty or null id returns 0 without touching disk or database. Matching rows are first
     * read to get each one's region and model id, and the resource directory built from region,
     * API name and id is deleted. Only then are the rows removed through the given database. Any
     * exception is logged and rethrown.
     */
    public static int remove(SQLiteDatabase database, DatabaseManager.Table apiName, String externalId) throws Exception {
        if (TextUtils.isEmpty(externalId)) return 0;

        int rowsDeleted = 0;
        String[] selectionArgs = {externalId};
        String selection = Column.TEXR_API.getName() + " = '" + apiName.getName() + "' AND " + Column.TEXR_MODEL_EXT_ID.getName() + " = ? ";
        DatabaseManager.IColumn[] returningColumns = {Column.TEXR_REGION, Column.TEXR_MODEL_EXT_ID};
        final ArrayList<ContentValues> dataValues = new ArrayList<>();
        try {
            DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
                @Override
                public boolean eat(ContentValues cv) {
                    dataValues.add(cv);
                    return true;
                }
            };
            // The lookup goes through DatabaseManager's own access and not through the database
            // argument, which is used only for the delete below.
            DatabaseManager.getAndEat(TABLE, returningColumns, eater, /* where */ selection, /* filter params */ selectionArgs, /* groupby */ null, /* having */null, /* order by */null, /* limit */null);
            for (ContentValues cv : dataValues) {
                // Several rows with the same region and id resolve to the same directory, so
                // removeDir may run on it more than once.
                FileUtils.removeDir(FileUtils.getExternalResourceDir(cv.getAsString(Column.TEXR_REGION.getName()), apiName.getName(), cv.getAsString(Column.TEXR_MODEL_EXT_ID.getName())).getAbsolutePath());
            }

            rowsDeleted += DatabaseManager.remove(database, TABLE, selection, selectionArgs);
        } catch (Exception e) {
            Utils.DBG("Exception: " + e.toString());
            throw e;
        }
        return rowsDeleted;
    }

    /**
     * Deletes rows only and leaves files on disk. The array must not be null, since its length is
     * read outside the try. Exceptions inside are swallowed and leave the count at 0.
     */
    public static int remove(SQLiteDatabase database, DatabaseManager.Table apiName, final String[] externalIds) {
        if (externalIds.length < 1) return 0;
        int rowsDeleted = 0;
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < externalIds.length; i++) {
                sb.append(externalIds[i]);
                sb.append((i + 1) < externalIds.length ? "," : "");
            }
            // Joining with commas and splitting again turns ids that contain a comma into several
            // ids: ["1","2,3"] becomes ["1","2","3"] with three placeholders.
            String[] externalIdsAsSet = sb.toString().split(",");

            String where = Column.TEXR_API.getName() + " = '" + apiName.getName() + "' AND " + Column.TEXR_MODEL_EXT_ID.getName() + " IN (" + BaseManager.getQuerryParamPlaceholders(externalIdsAsSet.length) + ")";

            rowsDeleted += DatabaseManager.remove(database, TABLE, where, externalIdsAsSet);
        } catch (Exception e) {
        }
        return rowsDeleted;
    }

    /**
     * Same condition as the first overload, but it neither reads rows nor deletes files, and it
     * runs on DatabaseManager's own database.
     */
    public static int remove(DatabaseManager.Table apiName, String externalId) {
        String selection = Column.TEXR_API.getName() + " = '" + apiName.getName() + "' AND " + Column.TEXR_MODEL_EXT_ID.getName() + " = ? ";
        String[] selectionArgs = {externalId};
        return DatabaseManager.remove(TABLE, selection, selectionArgs);
    }

    /**
     * A null or empty region returns an empty list without querying. A null apiName matches every
     * API. Rows are selected where the flag is not 1; a NULL flag would not match, because an SQL
     * comparison with NULL is never true.
     */
    public static ArrayList<ExternalResourcesItem> getResourcesForDownload(String apiRegion, DatabaseManager.Table apiName) {
        String selection;
        String[] selectionArgs;
        final ArrayList<ExternalResourcesItem> itemsList = new ArrayList<>();
        if (TextUtils.isEmpty(apiRegion)) return itemsList;
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                itemsList.add(ExternalResourcesItem.makeInstance(cv));
                return true;
            }
        };
        if (apiName == null) {
            selection = Column.TEXR_IS_LOADED.getName() + " <> ? AND " + Column.TEXR_REGION.getName() + " = ? ";
            selectionArgs = new String[]{ "1", apiRegion};
        } else {
            selection = Column.TEXR_IS_LOADED.getName() + " <> ? AND " + Column.TEXR_REGION.getName() + " = ? AND " + Column.TEXR_API.getName() + " = ?";
            selectionArgs = new String[]{ "1", apiRegion, apiName.getName()};
        }
        DatabaseManager.getAndEat(TABLE, null, eater, selection, selectionArgs, null, null, null, null);
        return itemsList;
    }

    public static ArrayList<ExternalResourcesItem> getAllExternalResources() {
        final ArrayList<ExternalResourcesItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                itemsList.add(ExternalResourcesItem.makeInstance(cv));
                return true;
            }
        };
        DatabaseManager.getAndEat(TABLE, null, eater, null, null, null, null, null, null);
        return itemsList;
    }

    public static ArrayList<ContentValues> getAllExternalResourcesAsCv() {
        return getAllItemsAsCV(TABLE);
    }

    /**
     * Updates the row with the given _id and returns true only if at least one row changed; an
     * unknown id gives false.
     */
    public static boolean setResourceDownloaded(int id, boolean downloaded, long lastSyncDate) {
        ContentValues cv = new ContentValues();
        cv.put(Column.TEXR_IS_LOADED.getName(), downloaded ? 1 : 0);
        cv.put(Column.TEXR_LAST_SYNC_DATE.getName(), lastSyncDate);
        int updatedRows = DatabaseManager.update(TABLE, cv, Column._ID.getName() + " = ?", new String[]{String.valueOf(id)});
        return (updatedRows > 0);
    }


    /**
     * Column set of the external resources table; no constant uses the unique constructor, so
     * isFieldUnique is false for all of them.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TEXR_API(DatabaseManager.ColumnType.TEXT),
        TEXR_MODEL_EXT_ID(DatabaseManager.ColumnType.INTEGER),
        TEXR_URL(DatabaseManager.ColumnType.TEXT),
        TEXR_REGION(DatabaseManager.ColumnType.TEXT),
        TEXR_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER),
        TEXR_IS_LOADED(DatabaseManager.ColumnType.INTEGER);

        private DatabaseManager.ColumnType type;
        private boolean isUnique = false;
        private String name;

        private Column(DatabaseManager.ColumnType type, boolean unique) {
            this.type = type;
            this.isUnique = unique;
        }

        private Column(DatabaseManager.ColumnType type) {
            this.type = type;
        }

        @Override
        public String getName() {
            // Same lazily cached, locale-independent lower-casing as in DealersManager.Column, so
            // TEXR_IS_LOADED maps to "texr_is_loaded".
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return this.type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_EXT_RES;
        }

        @Override
        public String fullName() {
            return this.getTable().getName() + "." + this.getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
