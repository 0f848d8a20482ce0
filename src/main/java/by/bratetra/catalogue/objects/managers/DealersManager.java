/*
 * Parses a JSON array of dealer records into rows of the dealers table and reads them back for the
 * current region, sorted by name. parseJsonAndSaveToDB builds one ContentValues per record. It
 * flattens each contact list into a single delimited string through the three public helper
 * methods and inserts rows in batches inside one transaction. The Column enum derives each SQL
 * column name from its constant name, so TDIST_NAME_LOWER_CASE becomes "tdist_name_lower_case".
 * remove and getAllDealersAsCV hand this table to BaseManager helpers.
 */
package by.bratetra.catalogue.objects.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.utils.JsonUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealersManager extends BaseManager {

    private final static DatabaseManager.Table TABLE = DatabaseManager.Table.TBL_DEALERS;

    /**
     * JSON keys looked up only inside an element of a record's "contacts" array; any other key in
     * a contact object is skipped by the loop below.
     */
    private static final String SDBN_CONTACT_ADDRESSES = "page_adress",
            SDBN_CONTACT_PHONES = "page_phones",
            SDBN_CONTACT_EMAILS = "page_emails",
            SDBN_CONTACT_WEBSITES = "page_sites";
    public static final String SDBN_CONTACTS = "contacts",
            SDBN_EXT_ID = "page_id",
            SDBN_REGION = "page_region",
            SDBN_TITLE = "page_title",
            SDBN_DESCRIPTION = "page_body",
            SDBN_STYLE_VERSION = "page_style_version";
    /**
     * Number of rows collected before each insert call during parsing.
     */
    public static final int CONTENT_VALUES_LIMIT = 10;

    /**
     * Returns the number of array elements processed. All of them are written in one transaction,
     * so any exception (malformed JSON, or a record without a "contacts" array) is rethrown and
     * endTransaction rolls back every batch already inserted. The database is closed in finally
     * whether or not parsing succeeded.
     */
    public static int parseJsonAndSaveToDB(final String jsonArrayAsString) throws Exception {
        SQLiteDatabase database = DatabaseManager.getSqlDB();
        database.beginTransaction();
        int parsedItemsCount = 0;
        ArrayList<ContentValues> cvList = new ArrayList<>(CONTENT_VALUES_LIMIT);

        try {
            JSONArray jArray = new JSONArray(jsonArrayAsString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonItem = jArray.getJSONObject(i);

                // page_id is read as text and parsed with 0 passed as the fallback value, so the
                // stored external id is always an integer.
                Integer extId = Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_EXT_ID, jsonItem, ""), 0);
                String region = JsonUtils.safeGetJsonValue(SDBN_REGION, jsonItem, "");
                // org.json's getJSONArray throws when "contacts" is absent or not an array, which
                // aborts the whole import rather than just this record.
                JSONArray contactsContainer = jsonItem.getJSONArray(SDBN_CONTACTS);
                ContentValues cv = new ContentValues();
                cv.put(Column.TDIST_EXT_ID.getName(), extId);
                cv.put(Column.TDIST_REGION.getName(), region);
                cv.put(Column.TDIST_NAME.getName(), JsonUtils.safeGetJsonValue(SDBN_TITLE, jsonItem, ""));
                // A lower-cased copy of the title is stored so that getItemsSorted can order
                // case-insensitively. This call uses the device's default locale.
                String lowerCaseTitle = JsonUtils.safeGetJsonValue(SDBN_TITLE, jsonItem, "").toLowerCase();
                cv.put(Column.TDIST_NAME_LOWER_CASE.getName(), lowerCaseTitle);
                cv.put(Column.TDIST_DESCRIPTION.getName(), JsonUtils.safeGetJsonValue(SDBN_DESCRIPTION, jsonItem, ""));
                cv.put(Column.TDIST_STYLE_VERSION.getName(), Utils.safeParseInt(JsonUtils.safeGetJsonValue(SDBN_STYLE_VERSION, jsonItem, ""), 0));


                // Contact objects may each carry any of the four keys. If two objects carry the
                // same key, the later put replaces the earlier value. A record with no contact
                // keys leaves those four columns unset.
                for (int contactIndex = 0; contactIndex < contactsContainer.length(); contactIndex++) {
                    JSONObject contact = contactsContainer.getJSONObject(contactIndex);
                    Iterator<String> iter = contact.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (SDBN_CONTACT_ADDRESSES.equals(key)) {
                            cv.put(Column.TDIST_ADDRESSES.getName(), safeGetStringFromJsonObjectArray(contact.getJSONArray(SDBN_CONTACT_ADDRESSES), ""));
                        } else if (SDBN_CONTACT_PHONES.equals(key)) {
                            cv.put(Column.TDIST_PHONES.getName(), safeGetPhonesStringFromJsonStringArray(contact.getJSONArray(SDBN_CONTACT_PHONES), ""));
                        } else if (SDBN_CONTACT_EMAILS.equals(key)) {
                            cv.put(Column.TDIST_EMAILS.getName(), safeGetStringFromJsonStringArray(contact.getJSONArray(SDBN_CONTACT_EMAILS), ""));
                        } else if (SDBN_CONTACT_WEBSITES.equals(key)) {
                            cv.put(Column.TDIST_WEBSITES.getName(), safeGetStringFromJsonStringArray(contact.getJSONArray(SDBN_CONTACT_WEBSITES), ""));
                        }
                    }
                }
                // Every row from one import gets a sync time taken when that row was built, in
                // milliseconds.
                cv.put(Column.TDIST_LAST_SYNC_DATE.getName(), System.currentTimeMillis());
                cvList.add(cv);
                // With 23 records, inserts happen after records 10 and 20, and the remaining 3 go
                // in with the final insert after the loop.
                if (cvList.size() == CONTENT_VALUES_LIMIT) {
                    DatabaseManager.insert(database, TABLE, cvList);
                    cvList.clear();
                }
                parsedItemsCount++;
            }
            // Writes the last partial batch. When the count is a multiple of the limit, the list
            // passed here is empty.
            DatabaseManager.insert(database, TABLE, cvList);
            // Reached only when every record was parsed and inserted; without it, endTransaction
            // discards all inserts.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            database.endTransaction();
            DatabaseManager.closeSqlDB();
        }
        return parsedItemsCount;
    }

    /**
     * Deletes dealer rows whose tdist_ext_id equals one of the given ids and returns the count
     * from BaseManager.remove.
     */
    public static int remove(String[] ids) {
        return remove(TABLE, Column.TDIST_EXT_ID.getName(), ids);
    }

    /**
     * Loads only rows whose region equals Utils.getCurrentRegion(), ordered by the lower-cased
     * name column so that "apple" and "Apple" sort together. Each row is turned into a DealerItem
     * by the eater callback.
     */
    public static ArrayList<DealerItem> getItemsSorted() {
        final ArrayList<DealerItem> itemsList = new ArrayList<>();
        DatabaseManager.ContentValuesEater eater = new DatabaseManager.ContentValuesEater() {
            @Override
            public boolean eat(ContentValues cv) {
                itemsList.add(DealerItem.makeInstance(cv));
                return true;
            }
        };
        String region = Utils.getCurrentRegion();
        String selection = Column.TDIST_REGION.getName() + " = ?";
        String[] selectionArgs = new String[]{region};
        String sortOrder = Column.TDIST_NAME_LOWER_CASE.getName();
        DatabaseManager.getAndEat(TABLE, null, eater, selection, selectionArgs, null, null, sortOrder, null);
        return itemsList;
    }

    public static ArrayList<ContentValues> getAllDealersAsCV() {
        return getAllItemsAsCV(TABLE);
    }

    /**
     * Every element must itself be a JSON array. A pair [a, b] becomes b + INNER + a, and a single
     * [a] becomes an empty string + INNER + a. Entries are joined with OUTER and no trailing
     * divider, e.g. [["a","b"],["c"]] gives "b<INNER>a<OUTER><INNER>c". An empty inner array makes
     * getString(0) throw JSONException.
     */
    public static String safeGetStringFromJsonObjectArray(final JSONArray jArray, final String defaultValue) throws JSONException {
        if (jArray == null || jArray.length() == 0) return defaultValue;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jArray.length(); i++) {
            JSONArray item = jArray.getJSONArray(i);
            if (item.length() > 1) {
                sb.append(item.getString(1));
                sb.append(Utils.SPLIT_DIVIDER_INNER);
                sb.append(item.getString(0));
            } else {
                sb.append("");
                sb.append(Utils.SPLIT_DIVIDER_INNER);
                sb.append(item.getString(0));
            }
            if ((i + 1) < jArray.length()) sb.append(Utils.SPLIT_DIVIDER_OUTER);
        }
        return sb.toString();
    }

    /**
     * Joins the strings with OUTER, so ["a","b"] becomes "a<OUTER>b". A null or empty array yields
     * defaultValue.
     */
    public static String safeGetStringFromJsonStringArray(final JSONArray jArray, final String defaultValue) throws JSONException {
        if (jArray == null || jArray.length() == 0) return defaultValue;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jArray.length(); i++) {
            sb.append(jArray.getString(i));
            sb.append(((i + 1) < jArray.length()) ? Utils.SPLIT_DIVIDER_OUTER : "");
        }
        return sb.toString();
    }

    /**
     * Each phone becomes its dialable form, then INNER, then the original text. For example, "+1
     * (23) 4-5" gives "+12345<INNER>+1 (23) 4-5". Entries are separated by OUTER.
     */
    public static String safeGetPhonesStringFromJsonStringArray(final JSONArray jArray, final String defaultValue) throws JSONException {
        if (jArray == null || jArray.length() == 0) return defaultValue;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jArray.length(); i++) {
            String phoneNumber = jArray.getString(i);
            sb.append(getValidPhone(phoneNumber));
            sb.append(Utils.SPLIT_DIVIDER_INNER);
            sb.append(phoneNumber);
            sb.append(((i + 1) < jArray.length()) ? Utils.SPLIT_DIVIDER_OUTER : "");
        }
        return sb.toString();
    }

    /**
     * Trims the input, keeps a single leading plus and drops every other non-digit. "8 (01) 2"
     * becomes "8012", and a plus that is not first is removed. Null or empty input gives "".
     */
    private static String getValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return "";
        String clearDirtyNumbers = phone.trim();
        if (clearDirtyNumbers.startsWith("+")) {
            clearDirtyNumbers = clearDirtyNumbers.substring(1); // Remove the leading plus
            clearDirtyNumbers = clearDirtyNumbers.replaceAll("\\D++", ""); // Remove all non-digits
            return "+" + clearDirtyNumbers;
        }
        return clearDirtyNumbers.replaceAll("\\D++", "");
    }


    /**
     * Column set of the dealers table; only TDIST_EXT_ID is flagged unique, which is the key
     * remove matches on.
     */
    public enum Column implements DatabaseManager.IColumn {
        _ID(DatabaseManager.ColumnType.INTEGER),
        TDIST_EXT_ID(DatabaseManager.ColumnType.INTEGER, true),
        TDIST_REGION(DatabaseManager.ColumnType.TEXT),
        TDIST_NAME(DatabaseManager.ColumnType.TEXT),
        TDIST_NAME_LOWER_CASE(DatabaseManager.ColumnType.TEXT),
        TDIST_IMAGE_THUMBNAIL_URI(DatabaseManager.ColumnType.TEXT),
        TDIST_DESCRIPTION(DatabaseManager.ColumnType.TEXT),
        TDIST_STYLE_VERSION(DatabaseManager.ColumnType.INTEGER),
        TDIST_ADDRESSES(DatabaseManager.ColumnType.TEXT),
        TDIST_PHONES(DatabaseManager.ColumnType.TEXT),
        TDIST_EMAILS(DatabaseManager.ColumnType.TEXT),
        TDIST_WEBSITES(DatabaseManager.ColumnType.TEXT),
        TDIST_COORDINATES(DatabaseManager.ColumnType.TEXT),
        TDIST_LAST_SYNC_DATE(DatabaseManager.ColumnType.INTEGER);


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
            // The lower-cased constant name is computed once and cached. Locale.ROOT keeps it
            // independent of device locale; under a Turkish locale, for example, "I" would
            // otherwise lower-case to a dotless i.
            if (name == null) name = toString().toLowerCase(Locale.ROOT);
            return name;
        }

        @Override
        public DatabaseManager.ColumnType getColumnType() {
            return this.type;
        }

        @Override
        public DatabaseManager.Table getTable() {
            return DatabaseManager.Table.TBL_DEALERS;
        }

        @Override
        public String fullName() {
            // Qualifies the column with the table name, giving a value of the form "<table
            // name>.tdist_name".
            return this.getTable().getName() + "." + this.getName();
        }

        @Override
        public boolean isFieldUnique() {
            return isUnique;
        }
    }
}
