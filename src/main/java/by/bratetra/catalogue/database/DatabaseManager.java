/*
 * Wraps one shared, reference-counted SQLite connection behind static insert, query, update,
 * delete and raw-SQL helpers keyed by the Table enum. Each helper that takes no SQLiteDatabase
 * opens the connection through DatabaseHelper.openDatabase, works while holding a lock on the
 * Table constant, and releases the connection with tryCloseDatabase. The overloads that take a
 * SQLiteDatabase leave opening, closing and transactions to the caller, who gets the connection
 * from getSqlDB and must balance it with closeSqlDB. Table lists each table together with its
 * manager's Column enum, and DatabaseHelper builds every CREATE statement from those columns when
 * the database file is created or upgraded.
 */
package by.bratetra.catalogue.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.CategoriesManager;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.managers.ExternalResourcesManager;
import by.bratetra.catalogue.objects.managers.NewsManager;
import by.bratetra.catalogue.objects.managers.PestsManager;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductSubstanceManager;
import by.bratetra.catalogue.objects.managers.ProductsCategoriesManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.managers.ProductsPlantsPestsManager;
import by.bratetra.catalogue.objects.managers.StylesManager;
import by.bratetra.catalogue.objects.managers.SubstanceManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    /**
     * Compares key case-sensitively with the lowercase names from Table.getName, so "tbl_news"
     * finds TBL_NEWS, while "TBL_NEWS" or an unknown name gives null.
     */
    public static Table findTableByKey(String key) {
        if (key == null) {
            return null;
        }
        for (Table table : Table.values()) {
            if (table.getName().equals(key)) {
                return table;
            }
        }
        return null;
    }

    /**
     * getAndEat and execQuery call this once for each row; returning false stops the scan early
     * and true asks for the next row.
     */
    public interface ContentValuesEater {
        boolean eat(ContentValues cv);
    }

    public interface ITable {

        IColumn[] getColumns();

        String getName();
    }

    /**
     * Maps the columns to their names in the same order; a null array comes back as null, which
     * SQLiteDatabase.query treats as selecting all columns.
     */
    public static String[] iColumnsToStrings(IColumn[] in) {
        if (in == null) {
            return null;
        }
        String[] out = new String[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i].getName();
        }
        return out;
    }

    /**
     * Inserts every row on a connection opened and closed here. CONFLICT_REPLACE on the statement
     * overrides the table's ON CONFLICT IGNORE under SQLite's rules, so a row whose unique column
     * matches an existing row replaces that row. No transaction wraps the loop: a -1 result sets
     * the return value to false, but the remaining rows are still inserted and earlier rows stay.
     */
    public static boolean insert(Table table, List<ContentValues> list) {
        boolean retres = true;
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();

            for (ContentValues cv : list) {
                if (localDB.insertWithOnConflict(table.getName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                    retres = false;
                }
            }
            DatabaseHelper.tryCloseDatabase();
        }
        return retres;
    }

    /**
     * Works like the list insert but on a caller-owned connection and without a table lock, so it
     * can run inside the caller's transaction, as CategoriesManager's batch import does.
     */
    public static boolean insert(SQLiteDatabase localDB, Table table, List<ContentValues> list) {
        boolean retres = true;

        for (ContentValues cv : list) {
            if (localDB.insertWithOnConflict(table.getName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                retres = false;
            }
        }
        return retres;
    }

    /**
     * Returns the new row id from insertWithOnConflict, or -1 on failure.
     */
    public static long insert(Table table, ContentValues cv) {
        long res;
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            res = localDB.insertWithOnConflict(table.getName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            DatabaseHelper.tryCloseDatabase();
        }
        return res;
    }

    /**
     * Takes the usual SQLiteDatabase.query arguments and hands each row to eater as a new
     * ContentValues. On an empty result moveToFirst leaves the cursor after the last row, so eater
     * is never called. The cursor is closed and the connection released before the method returns.
     */
    public static void getAndEat(Table table, IColumn[] columns, ContentValuesEater eater, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (table) {
            String[] stringColumns = iColumnsToStrings(columns);
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            Cursor cursor = localDB.query(table.getName(), stringColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                if (!eater.eat(cv)) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
            DatabaseHelper.tryCloseDatabase();
        }

    }

    public static int update(Table table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            int res = localDB.update(table.getName(), values, whereClause, whereArgs);
            DatabaseHelper.tryCloseDatabase();
            return res;
        }
    }

    /**
     * Holds the table lock but neither opens nor closes localDB.
     */
    public static int update(SQLiteDatabase localDB, Table table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (table) {
            return localDB.update(table.getName(), values, whereClause, whereArgs);
        }
    }

    /**
     * Returns the number of deleted rows; a null whereClause deletes every row of the table.
     */
    public static int remove(Table table, String whereClause, String[] whereArgs) {
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            int res = localDB.delete(table.getName(), whereClause, whereArgs);
            DatabaseHelper.tryCloseDatabase();
            return res;
        }
    }

    /**
     * BaseManager calls this inside its own transactions; localDB stays open.
     */
    public static int remove(SQLiteDatabase localDB, Table table, String whereClause, String[] whereArgs) {
        synchronized (table) {
            return localDB.delete(table.getName(), whereClause, whereArgs);
        }
    }

    /**
     * Each call raises the shared open count and must be matched by exactly one closeSqlDB, or the
     * connection stays open; nested pairs reuse the same SQLiteDatabase.
     */
    public static SQLiteDatabase getSqlDB() {
        return DatabaseHelper.openDatabase();
    }

    public static void closeSqlDB() {
        DatabaseHelper.tryCloseDatabase();
    }

    /**
     * Drops nothing directly: it raises the stored database version, and onUpgrade runs once a
     * helper opens with the higher version. DatabaseHelper reads DB_VERSION only once, when its
     * class is first used, so a raise made after that does not change the version openDatabase
     * uses in the same process.
     */
    public static void dropAllTables() {
        DatabaseHelper.dropAllTables();
    }

    /**
     * Runs a raw SELECT with no bind arguments and feeds its rows to eater in the same way as
     * getAndEat; table only chooses the lock and need not be the table the SQL reads.
     */
    public static void execQuery(ContentValuesEater eater, String sqlQuery, Table table) {
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            Cursor cursor = localDB.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                if (!eater.eat(cv)) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
            DatabaseHelper.tryCloseDatabase();
        }
    }

    /**
     * Runs a statement that returns no rows under the given table's lock.
     */
    public static void execQuery(String sqlQuery, Table table) {
        synchronized (table) {
            SQLiteDatabase localDB = DatabaseHelper.openDatabase();
            localDB.execSQL(sqlQuery);
            DatabaseHelper.tryCloseDatabase();
        }
    }

    /**
     * Each constant's SQL name is its constant name in lower case, e.g. TBL_PRODS_CATEGORIES
     * becomes tbl_prods_categories. Its columns come from the matching manager's Column enum,
     * whose declaration order is the column order of the CREATE statement.
     */
    public enum Table implements ITable {

        TBL_CATEGORIES(CategoriesManager.Column.values()),
        TBL_DEALERS(DealersManager.Column.values()),
        TBL_NEWS(NewsManager.Column.values()),
        TBL_PLANTS(PlantsManager.Column.values()),
        TBL_PRODUCTS(ProductsManager.Column.values()),
        TBL_PESTS(PestsManager.Column.values()),
        TBL_PRODS_CATEGORIES(ProductsCategoriesManager.Column.values()),
        TBL_PRODS_PLANTS_PESTS(ProductsPlantsPestsManager.Column.values()),
        TBL_EXT_RES(ExternalResourcesManager.Column.values()),
        TBL_STYLES(StylesManager.Column.values()),
        TBL_SUBSTANCES(SubstanceManager.Column.values()),
        TBL_PRODS_SUBSTANCES(ProductSubstanceManager.Column.values());

        private IColumn[] columns;

        private String name;

        Table(IColumn[] columns) {
            this.columns = columns;
        }

        @Override
        public String getName() {
            // Computed on first call; Locale.ROOT keeps the result independent of the device
            // locale, for example of the Turkish dotless i.
            if (name == null) {
                name = this.toString().toLowerCase(Locale.ROOT);
            }
            return name;
        }

        @Override
        public IColumn[] getColumns() {
            return columns;
        }
    }

    /**
     * isFieldUnique marks the column that getSQLQueryCreateTable turns into the table's UNIQUE
     * constraint.
     */
    public interface IColumn {

        String getName();

        ColumnType getColumnType();

        Table getTable();

        String fullName();

        boolean isFieldUnique();
    }

    /**
     * The constant names go verbatim into CREATE statements as SQLite type names.
     */
    public enum ColumnType {
        INTEGER,
        TEXT,
        BLOB
    }

    /**
     * Owns the one shared connection: workDB and openDbConnectionCounter are static, and
     * openDatabase and tryCloseDatabase are synchronized on the class, so open and close counting
     * cannot interleave.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static SQLiteDatabase workDB;

        private final static AtomicInteger openDbConnectionCounter = new AtomicInteger();

        final static int DB_VERSION = BaseManager.getVersionDatabase();

        private DatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file has no schema yet; clean=true drops any table with the
         * same name before creating it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            updateTables(db, true);
        }

        /**
         * Runs when DB_VERSION is above the version stored in the file. clean=false keeps existing
         * tables and their rows, and because of IF NOT EXISTS only missing tables are created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateTables(db, false);
        }

        private void updateTables(SQLiteDatabase db, Boolean clean) {
            for (Table table : Table.values()) {
                updateTable(db, table, clean);
            }
        }

        private static void updateTable(SQLiteDatabase db, Table table, Boolean clean) {
            if (clean) {
                db.execSQL("drop table if exists " + table.getName());
            }
            db.execSQL(getSQLQueryCreateTable(table));
        }

        public static void dropAllTables() {
            BaseManager.setVersionDatabase(BaseManager.getVersionDatabase() + 1);
        }

        /**
         * For TBL_CATEGORIES this builds: create table if not exists tbl_categories (_id integer
         * primary key autoincrement, tcat_ext_id INTEGER, tcat_region TEXT, ..., UNIQUE
         * (tcat_ext_id) ON CONFLICT IGNORE); The enum's _id column is skipped because the fixed
         * primary key already declares it.
         */
        private static String getSQLQueryCreateTable(Table table) {

            StringBuilder sb = new StringBuilder("create table if not exists " + table.getName() + " (");
            sb.append("_id integer primary key autoincrement");
            String uniqueFieldName = null;
            for (IColumn col : table.getColumns()) {

                if (!isDatabasePrimaryKey(col.getName())) {
                    sb.append(", " + col.getName() + " " + col.getColumnType());

                    // Only one UNIQUE clause is written; if several columns were marked unique,
                    // the last in enum order wins.
                    if (col.isFieldUnique()) {
                        uniqueFieldName = col.getName();
                    }
                }
            }
            if (uniqueFieldName != null) {
                sb.append(", UNIQUE (" + uniqueFieldName + ") ON CONFLICT IGNORE");
            }
            sb.append(");");
            return sb.toString();
        }

        private void appendColumnIfNotExists(SQLiteDatabase db, Table table, IColumn col) {
            try {
                db.execSQL("select " + col.getName() + " from " + table.getName());
            } catch (SQLException e) { // no such column
                db.execSQL("alter table " + table.getName()
                        + " add column " + col.getName() + " " + col.getColumnType());
            }
        }

        public static boolean isDatabaseSubKey(String columnName) {
            return false;
        }

        /**
         * The comparison is exact, so only the lowercase "_id" counts.
         */
        public static boolean isDatabasePrimaryKey(String columnName) {
            return columnName.equals("_id");
        }

        public static boolean isDatabaseKey(String columnName) {
            return isDatabasePrimaryKey(columnName) || isDatabaseSubKey(columnName);
        }

        /**
         * The first caller, which takes the count from 0 to 1, builds a helper and opens a
         * writable database, which runs onCreate or onUpgrade as needed. Later callers get the
         * same instance until the count falls back to zero.
         */
        public static synchronized SQLiteDatabase openDatabase() {
            if (openDbConnectionCounter.incrementAndGet() == 1) {
                workDB = new DatabaseHelper(App.Companion.getContext(), BaseManager.getFileNameDatabase(), null, DB_VERSION).getWritableDatabase();
            }
            return workDB;
        }

        public static synchronized void tryCloseDatabase() {
            // Only the call that brings the count back to zero closes the connection and clears
            // workDB. The next openDatabase then reopens the file, under whatever name BaseManager
            // holds at that moment.
            if (openDbConnectionCounter.decrementAndGet() == 0) {
                workDB.close();
                workDB = null;
            }

        }
    }
}
