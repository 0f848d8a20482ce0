/*
 * Shared static helpers for the per-table managers: deleting rows by external id, reading a whole
 * table as ContentValues, and building IN-clause placeholders. Settings kept in
 * SharedPreferencesWrapper are cached in static fields: last update time, database version,
 * database file name and region. Each is loaded on first read and written through on every set.
 * DatabaseManager reads the version and file name from here when it opens the database, so
 * changing them affects the next connection it creates.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.BaseDbItem;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public abstract class BaseManager {

    protected static final String QUERRY_PARAM_SEPARATOR = ",";
    protected static final String FIELD_NAME_SEPARATOR = ".";

    public static boolean isLoading = false;
    public static boolean isFailLoad = false;

    static long lastTimeUpdated;
    static int versionDatabase;
    static String fileNameDatabase;
    static String region;

    //columns Values for all Dbtable
    public static final String SDBN_EXT_ID = "page_id";

    /**
     * Builds qty comma-separated ? markers: for qty=3, new char[2] becomes "?,?," and a final "?"
     * gives "?,?,?". qty=1 gives "?", and any qty below 1 gives an empty string.
     */
    protected static String getQuerryParamPlaceholders(int qty) {
        String deli = "?,";
        if (qty < 1) {
            return "";
        }
        return new String(new char[qty - 1]).replace("\0", deli) + "?";
    }

    /**
     * Deletes each id in its own transaction on one shared connection, first removing that id's
     * external resources and then its rows. A null or empty array returns 0 without opening the
     * database. If any id throws, the result is 0, although ids whose transactions committed stay
     * deleted; otherwise it is the total number of rows deleted.
     */
    protected static int remove(DatabaseManager.Table table, String column, String[] extIds) {
        boolean res = true;
        int totalResult = 0;

        if (extIds == null || extIds.length < 1) {
            return totalResult;
        }

        SQLiteDatabase localDB = DatabaseManager.getSqlDB();
        String where = column + " = ? ";
        String[] values = new String[1];

        for (int i = 0; i < extIds.length; i++) {

            values[0] = extIds[i];
            localDB.beginTransaction();
            try {
                ExternalResourcesManager.remove(localDB, table, extIds[i]);
                totalResult += DatabaseManager.remove(localDB, table, where, values);
                localDB.setTransactionSuccessful();
            } catch (Exception e) {
                Utils.DBG("Exception: " + e.toString());
                res = false;
            } finally {
                localDB.endTransaction();
            }
        }

        DatabaseManager.closeSqlDB();

        return (res) ? totalResult : 0;
    }

    /**
     * Deletes all ids with one IN (...) statement inside a single transaction. Joining with commas
     * and splitting again turns an element that contains a comma into several parameters, and an
     * empty array into one empty-string parameter. An exception, including one from a null array,
     * leaves the transaction unmarked, so endTransaction rolls it back and 0 is returned.
     */
    protected static int remove(DatabaseManager.Table table, String column, String[] extIds, int insertLimit) {
        int totalResult = 0;
        SQLiteDatabase localDB = DatabaseManager.getSqlDB();
        localDB.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder();
        try {

            for (int i = 0; i < extIds.length; i++) {

                stringBuilder.append(extIds[i]);
                if (extIds.length > i + 1) {
                    stringBuilder.append(QUERRY_PARAM_SEPARATOR);
                }
            }
            extIds = stringBuilder.toString().split(QUERRY_PARAM_SEPARATOR);

            String whereInClause = column + " IN (" + getQuerryParamPlaceholders(extIds.length) + ")";
            totalResult += DatabaseManager.remove(localDB, table, whereInClause, extIds);
            localDB.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            localDB.endTransaction();
            DatabaseManager.closeSqlDB();
        }

        return totalResult;
    }

    /**
     * Deletes rows whose column equals the item's id. Only when rows were deleted does it also
     * remove the item's external resources, add their count to the result, and delete the resource
     * directory located by the item's region, the table name and the ext id.
     */
    public static int remove(DatabaseManager.Table table, String column, BaseDbItem item) {
        if (item == null) {
            return 0;
        }

        String strId = String.valueOf(item.getId());
        String strExtId = String.valueOf(item.getExtId());

        int affectedRows = DatabaseManager.remove(table, column + " = ? ", new String[]{strId});
        if (affectedRows > 0) {
            affectedRows += ExternalResourcesManager.remove(table, strExtId);
            FileUtils.removeDir(FileUtils.getExternalResourceDir(item.getRegion(), table.getName(), strExtId).getAbsolutePath());
        }
        return affectedRows;
    }

    /**
     * Reads every column of every row, unfiltered and unordered.
     */
    public static ArrayList<ContentValues> getAllItemsAsCV(DatabaseManager.Table table) {

        final ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        DatabaseManager.getAndEat(table, null, new DatabaseManager.ContentValuesEater() {

            @Override
            public boolean eat(ContentValues cv) {
                list.add(cv);
                return true;
            }
        }, null, null, null, null, null, null);
        return list;
    }

    //--getters and setters
    public static long getLastTimeUpdated() {
        // 0 also means "not loaded yet", so a stored 0 is read again from preferences on every
        // call. The value is kept in milliseconds but returned in seconds, e.g. 1500000000123
        // gives 1500000000.
        if (lastTimeUpdated == 0) {
            lastTimeUpdated = SharedPreferencesWrapper.getLong(SharedPreferencesWrapper.KEY_LAST_TIME_UPDATED, 0);
        }
        return lastTimeUpdated / 1000L;
    }

    public static void setLastTimeUpdated(long lastTimeUpdated) {
        BaseManager.lastTimeUpdated = lastTimeUpdated;
        SharedPreferencesWrapper.putLong(SharedPreferencesWrapper.KEY_LAST_TIME_UPDATED, lastTimeUpdated);
    }

    /**
     * Stores the current time in milliseconds, which matches the division by 1000 in
     * getLastTimeUpdated.
     */
    public static void setLastTimeUpdated() {
        BaseManager.lastTimeUpdated = Calendar.getInstance().getTimeInMillis();
        SharedPreferencesWrapper.putLong(SharedPreferencesWrapper.KEY_LAST_TIME_UPDATED, lastTimeUpdated);
    }

    /**
     * True while the stored time is below 11000 ms; for example, the default 0 from preferences
     * gives 0 seconds and true.
     */
    public static boolean isFirstLaunch(){
        return getLastTimeUpdated() <= 10;
    }


    public static int getVersionDatabase() {
        // Defaults to 1 when preferences hold no version; 0 means not yet loaded.
        if (versionDatabase == 0) {
            versionDatabase = SharedPreferencesWrapper.getInt(SharedPreferencesWrapper.KEY_VERSION_DATABASE, 1);
        }
        return versionDatabase;
    }

    public static void setVersionDatabase(int versionDatabase) {
        BaseManager.versionDatabase = versionDatabase;
        SharedPreferencesWrapper.putInt(SharedPreferencesWrapper.KEY_VERSION_DATABASE, versionDatabase);
    }

    public static String getFileNameDatabase() {
        if (fileNameDatabase == null) {
            fileNameDatabase = SharedPreferencesWrapper.getString(SharedPreferencesWrapper.KEY_FILE_NAME_DATABASE, "bratetra_v10.db");
        }
        return fileNameDatabase;
    }

    public static void setFileNameDatabase(String fileNameDatabase) {
        BaseManager.fileNameDatabase = fileNameDatabase;
        SharedPreferencesWrapper.putString(SharedPreferencesWrapper.KEY_FILE_NAME_DATABASE, fileNameDatabase);
    }

    /**
     * The default is Utils.Region.UA's name. The kz and md mapping runs only when the value is
     * loaded from preferences, not in setRegion, so a value set in this process is returned as it
     * was given.
     */
    public static String getRegion() {
        if (region == null) {
            region = SharedPreferencesWrapper.getString(SharedPreferencesWrapper.KEY_SELECTED_REGION, Utils.Region.UA.getName());

            // map stored region codes to the codes used by the server
            if (TextUtils.equals(region, "kz")) {
                region = "kaz";
            } else if (TextUtils.equals(region, "md")) {
                region = "mol";
            }
        }
        return region;
    }

    public static void setRegion(String region) {
        BaseManager.region = region;
        SharedPreferencesWrapper.putString(SharedPreferencesWrapper.KEY_SELECTED_REGION, region);
    }

    /**
     * Uses the first five characters of a random UUID, giving a name such as "3f9c1.db". The name
     * is persisted and used the next time DatabaseManager opens a connection from a zero count.
     */
    public static void genFileNameDatabase() {
        String uuid = UUID.randomUUID().toString().substring(0, 5);

        setFileNameDatabase(uuid + ".db");
    }

}
