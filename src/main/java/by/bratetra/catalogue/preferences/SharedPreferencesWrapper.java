/*
 * Static helpers that read, write and remove string, int, long and float values in one private
 * preferences file. Each operation has two overloads: one takes a Context, the other uses the
 * app-wide context from App.Companion. Both open the same named file in the same mode, so a value
 * written through one overload is visible through the other. Every write opens its own editor and
 * calls commit(), which writes synchronously and blocks the calling thread until the disk write is
 * done. The public key constants name the entries stored in this file.
 */
package by.bratetra.catalogue.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import by.bratetra.catalogue.App;

public class SharedPreferencesWrapper
{
    /**
     * MODE_PRIVATE keeps the file readable and writable only by this application.
     */
    private static final int MODE = Context.MODE_PRIVATE;

    /**
     * Every accessor opens this one file, so changing the name makes all values stored so far
     * unreachable.
     */
    private static final String PREFERENCE_NAME = "FrandesaPreference2";

    /**
     * Lookups match keys as exact strings, so changing any of these values leaves data stored
     * under the old key unread.
     */
    public static final String KEY_FILE_NAME_DATABASE = "KEY_FILE_NAME_DATABASE2";
    public static final String KEY_VERSION_DATABASE = "KEY_VERSION_DATABASE2";
    public static final String KEY_FILENAME = "KEY_FILENAME";
    public static final String KEY_LAST_TIME_UPDATED = "KEY_LAST_TIME_UPDATED5";
    public static final String KEY_CLEANING_DATE = "key_cleaning_date";
    public static final String KEY_APP_ROOT_DIRECTORY = "key_application_root_directory3";

    public static final String KEY_DEALER_LAST_UPDATE_TS = "key_dealers_last_update_ts3";
    public static final String KEY_CATEGORY_LAST_UPDATE_TS = "key_categories_last_update_ts3";
    public static final String KEY_PRODUCT_LAST_UPDATE_TS = "key_products_last_update_ts4";
    public static final String KEY_STYLE_LAST_UPDATE_TS = "key_styles_last_update_ts4";
    public static final String KEY_PLANT_LAST_UPDATE_TS = "key_plants_last_update_ts4";
    public static final String KEY_NEWS_LAST_UPDATE_TS = "key_news_last_update_ts4";
    public static final String KEY_EXT_RES_LAST_UPDATE_TS = "key_external_resources_last_update_ts4";
    public static final String KEY_PROD_CATEGORY_LAST_UPDATE_TS = "key_products_categories_last_update_ts";
    public static final String KEY_PROD_PLANT_LAST_UPDATE_TS = "key_products_plants_last_update_ts";
    /**
     * This key is not final, so reassigning it at runtime makes later reads and writes use a
     * different entry.
     */
    public static String LAST_READING_NEWS_EX_ID = "last_reading_news";
    public static final String KEY_SELECTED_REGION = "key_selected_region2";

    /**
     * Depends on App.Companion.getContext() returning a usable Context, so the no-context
     * overloads only work once the application context is available.
     */
    private static SharedPreferences getSharedPreferences() {
        return App.Companion.getContext().getSharedPreferences(PREFERENCE_NAME, MODE);
    }

    /**
     * Gives the same file as the no-context overload, for callers that already hold a Context.
     */
    private static SharedPreferences getSharedPreferences(Context c) {
        return c.getSharedPreferences(PREFERENCE_NAME, MODE);
    }

    /**
     * Returns value_ when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds a different type.
     */
    public static String getString(String key_, String value_) {
        return getSharedPreferences().getString(key_, value_);
    }

    /**
     * commit() persists before returning, so a read made straight after this call sees the new
     * value.
     */
    public static void putString(String key_, String value_) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putString(key_, value_);
        edit.commit();
    }

    public static String getString(Context context, String key_, String value_) {
        return getSharedPreferences(context).getString(key_, value_);
    }

    public static void putString(Context context, String key_, String value_) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(key_, value_);
        edit.commit();
    }

    /**
     * As with getString, the default is returned only for a missing key, not for a key stored with
     * another type.
     */
    public static int getInt(String key_, int value_) {
        return getSharedPreferences().getInt(key_, value_);
    }

    public static void putInt(String key_, int value_) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt(key_, value_);
        edit.commit();
    }

    public static int getInt(Context context, String key_, int value_) {
        return getSharedPreferences(context).getInt(key_, value_);
    }

    public static void putInt(Context context, String key_, int value_) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putInt(key_, value_);
        edit.commit();
    }

    /**
     * Long and int are stored as separate types, so a value saved with putInt cannot be read back
     * here.
     */
    public static long getLong(String key_, long value_) {
        return getSharedPreferences().getLong(key_, value_);
    }

    public static void putLong(String key_, long value_) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putLong(key_, value_);
        edit.commit();
    }

    public static long getLong(Context context, String key_, long value_) {
        return getSharedPreferences(context).getLong(key_, value_);
    }

    public static void putLong(Context context, String key_, long value_) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putLong(key_, value_);
        edit.commit();
    }

    /**
     * Returns value_ when the key is absent.
     */
    public static float getFloat(String key_, float value_) {
        return getSharedPreferences().getFloat(key_, value_);
    }

    public static void putFloat(String key_, float value_) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putFloat(key_, value_);
        edit.commit();
    }

    public static float getFloat(Context context, String key_, float value_) {
        return getSharedPreferences(context).getFloat(key_, value_);
    }

    public static void putFloat(Context context, String key_, float value_) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putFloat(key_, value_);
        edit.commit();
    }

    /**
     * After removal, every getter for this key returns the caller's default again.
     */
    public static void remove(String key_) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.remove(key_);
        edit.commit();
    }

    /**
     * Same removal, but through the supplied Context's view of the same file.
     */
    public static void remove(Context context, String key_) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.remove(key_);
        edit.commit();
    }
}
