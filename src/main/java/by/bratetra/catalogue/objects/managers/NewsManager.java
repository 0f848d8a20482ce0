/*
 * Imports a JSON array of news pages into the news table and reads news back as NewsItem objects,
 * and builds an HTML page for one item. Each page's image references are handed to
 * ExternalResourcesManager during the import. The import works in a single SQLite transaction on
 * the connection from DatabaseManager.getSqlDB, and it calls closeSqlDB when it finishes. Reads go
 * through DatabaseManager.getAndEat with a callback that turns each row into a NewsItem.
 * getHtmlContent combines a stored item's body with the region's stored CSS/JS style and rewrites
 * resource placeholder paths to a local file directory.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.objects.models.StyleItem;
import by.bratetra.catalogue.utils.Constants;
import by.bratetra.catalogue.utils.DateUtils;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsManager extends BaseManager {

    /**
     * SDBN_* names are the keys read from each JSON page object in parseJsonAndSaveToDB; most map
     * onto a TNEWS_* column.
     */
    public static final String SDBN_EXT_ID = "page_id";
    public static final String SDBN_DATE = "page_publish";
    public static final String SDBN_REGION = "page_region";
    public static final String SDBN_TITLE = "page_title";
    /**
     * Has no column of its own: this value is passed only to ExternalResourcesManager together
     * with the page's id and region.
     */
    public static final String SDBN_IMAGE_RESOURCE_URIS = "page_img_src";
    public static final String SDBN_IMAGE_THUMBNAIL = "page_thumbnail";
    public static final String SDBN_IMAGE_HEADER_URL = "page_header_img";
    public static final String SDBN_DESCRIPTION = "page_body";
    public static final String SDBN_STYLE_VERSION = "page_style_version";

    /**
     * Rows are buffered up to this count before each DatabaseManager.insert call, so 23 pages give
     * inserts of 10, 10 and then 3 rows.
     */
    public static final int CONTENT_VALUES_LIMIT = 10;

    private static final DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_NEWS;

    /**
     * Schema of the news table as DatabaseManager sees it; each column name is the constant name
     * lower-cased, e.g. TNEWS_EXT_ID becomes "tnews_ext_id", and only TNEWS_EXT_ID is flagged
     * unique.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TNEWS_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TNEWS_REGION(DatabaseManager.ColumnType.TEXT),
        TNEWS_TITLE(DatabaseManager.ColumnType.TEXT),
        TNEWS_DATE(DatabaseManager.ColumnType.INTEGER),
        TNEWS_IMAGE_THUMBNAIL(DatabaseManager.ColumnType.TEXT),
        TNEWS_IMAGE_HEADER_URL(DatabaseManager.ColumnType.TEXT),
        TNEWS_DESCRIPTION(DatabaseManager.ColumnType.TEXT),
        TNEWS_STYLE_VERSION(DatabaseManager.ColumnType.INTEGER),
        TNEWS_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);

        private DatabaseManager.ColumnType type;
        /**
         * Stays false for columns built with the one-argument constructor.
         */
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
            // Computed lazily and cached; Locale.ROOT keeps the lower-casing independent of the
            // device language, so the name always matches the schema.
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
            return DatabaseManager.Table.TBL_NEWS;
        }

        @Override
        public String fullName() {
            // Table-qualified form, "<table>.tnews_title" for example, for queries that touch more
            // than one table.
            return getTable().getName() + "." + getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }

    /**
     * Returns the number of elements in the array, not the number of rows written. If any element
     * fails, the exception propagates and setTransactionSuccessful is never reached, so
     * endTransaction rolls back every insert and resource write from this call. Missing fields
     * fall back to defaults: id 0, empty strings, style version 0.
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

                // The same id and region are passed to ExternalResourcesManager below, so the
                // resources are tied to this page's external id.
                Integer id = Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, element, ""), 0);
                String region = JsonUtils.safeGetJsonValue(SDBN_REGION, element, "");
                String thumbnailUri = JsonUtils.safeGetJsonValue(SDBN_IMAGE_THUMBNAIL, element, "");
                String headerUri = JsonUtils.safeGetJsonValue(SDBN_IMAGE_HEADER_URL, element, "");

                ContentValues cv = new ContentValues();
                cv.put(Column.TNEWS_EXT_ID.getName(), id);
                cv.put(Column.TNEWS_REGION.getName(), region);
                cv.put(Column.TNEWS_TITLE.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, element, ""));
                // A missing or unparsable publish date falls back to the current time before it is
                // normalized.
                cv.put(Column.TNEWS_DATE.getName(), DateUtils.normalizeTimestamp(Utils.safeParseLong(JsonUtils.safeGetJsonValue(SDBN_DATE, element, ""), System.currentTimeMillis())));
                cv.put(Column.TNEWS_IMAGE_THUMBNAIL.getName(), thumbnailUri);
                cv.put(Column.TNEWS_IMAGE_HEADER_URL.getName(), headerUri);
                cv.put(Column.TNEWS_DESCRIPTION.getName(), JsonUtils.safeGetJsonValue(SDBN_DESCRIPTION, element, ""));
                cv.put(Column.TNEWS_STYLE_VERSION.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_STYLE_VERSION, element, ""), 0));
                cv.put(Column.TNEWS_LAST_SYNC_DATE.getName(), System.currentTimeMillis());


                String resources = JsonUtils.safeGetJsonValue(SDBN_IMAGE_RESOURCE_URIS, element, "");

                // All three calls share tSqliteDatabase, so resource writes take part in this
                // transaction and roll back with the news rows.
                ExternalResourcesManager.parseJsonAndSaveToDB(resources, tSqliteDatabase, TABLE, id, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(headerUri, tSqliteDatabase, TABLE, id, region);
                ExternalResourcesManager.parseJsonAndSaveToDB(thumbnailUri, tSqliteDatabase, TABLE, id, region);


                contentValues.add(cv);

                if (contentValues.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(tSqliteDatabase, TABLE, contentValues);
                    contentValues.clear();
                }

            }

            // Flushes the remainder; the list is empty when the page count is a multiple of 10 or
            // the array is empty.
            DatabaseManager.insert(tSqliteDatabase, TABLE, contentValues);
            tSqliteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            // Rethrown unchanged; the finally block still ends the transaction and closes the
            // database.
            throw ex;
        } finally {
            // The transaction must end before the connection is closed.
            tSqliteDatabase.endTransaction();
            DatabaseManager.closeSqlDB();
        }

        return size;
    }

    /**
     * Matches on the external page id, while the NewsItem overload matches on the local _ID row
     * id.
     */
    public static int remove(String[] extIds) {

        return remove(TABLE, Column.TNEWS_EXT_ID.getName(), extIds);
    }

    public static int remove(NewsItem item) {

        return remove(TABLE, Column._ID.getName(), item);
    }

    /**
     * With an extId, fetches at most one row ("1" is the limit) by external id, with no region
     * filter. With null, fetches every news row of the current region, newest first by publish
     * date.
     */
    public static ArrayList<NewsItem> getItems(Integer extId) {
        final ArrayList<NewsItem> itemsList = new ArrayList<NewsItem>();

        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues tCV) {
                itemsList.add(NewsItem.makeInstance(tCV));

                return true;
            }
        };

        if (extId != null) {
            DatabaseManager.getAndEat(TABLE, null, eater,
                    Column.TNEWS_EXT_ID.getName() + " = ? ", new String[]{String.valueOf(extId)}, null, null, null, "1");
        } else {
            DatabaseManager.getAndEat(TABLE, null, eater,
                    Column.TNEWS_REGION.getName() + " = ?", new String[] { Utils.getCurrentRegion() },  null, null,
                    Column.TNEWS_DATE.getName() + " DESC ", null);
        }

        return itemsList;
    }

    /**
     * The int is boxed to a non-null Integer, so this always takes the external-id lookup; returns
     * null when no row matches.
     */
    public static NewsItem getItem(int extId) {
        ArrayList<NewsItem> items = getItems(extId);

        if (items.size() > 0) {
            return items.get(0);
        }

        return null;
    }

    public static ArrayList<ContentValues> getAllNewsAsCV() {
        return getAllItemsAsCV(TABLE);
    }


    /**
     * Returns null only for a null item. A missing description gives an empty body, and a missing
     * style gives empty CSS and JS.
     */
    public static String getHtmlContent(NewsItem newsItem) {

        if (newsItem == null) {
            return null;
        }

        String content = !TextUtils.isEmpty(newsItem.getDescription()) ? newsItem.getDescription() : "";

        // The style is chosen by the item's region and the table name mapped from the API name
        // "news".
        StyleItem styleItem = StylesManager.getStyle(newsItem.getRegion(), JsonUtils.getTableNameByApiName("news"));

        String style = "";
        String js = "";
        if (styleItem != null) {
            style = !TextUtils.isEmpty(styleItem.getCss()) ? styleItem.getCss() : "";
            js = !TextUtils.isEmpty(styleItem.getJs()) ? styleItem.getJs() : "";
        }

        File resourceDir = FileUtils.getExternalResourceDir(newsItem.getRegion(), JsonUtils.getTableNameByApiName("news"), String.valueOf(newsItem.getExtId()));

        String resourceDirPath = "";

        if (resourceDir != null) {
            resourceDirPath = resourceDir.getAbsolutePath();
        }

        //TODO вынести тэг в констаты
        String html =
                "<!DOCTYPE html>" +
                        "<html><head>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                        "<meta charset=\"utf-8\">\n" +
                        "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                        "<title>Test</title>" +
                        "<style>" + style + "</style>" +
                        "</head><body>" +

                        content.replace(Constants.DEFAULT_RESOURCE_DIR, "file://" + resourceDirPath) +

                        js +
                        "</body></html>";

        // Runs a second time over the whole document so that placeholders inside the CSS and JS
        // are rewritten too, not only those in the body.
        html = html.replace(Constants.DEFAULT_RESOURCE_DIR, "file://" + resourceDirPath);

        return html;
    }

}
