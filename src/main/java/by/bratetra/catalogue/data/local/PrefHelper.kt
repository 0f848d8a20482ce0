/*
 * Keeps app settings in one SharedPreferences file. The URL set is decoded from JSON once, when
 * the helper is built, and then held in memory. Each assignment to it is written back. The avatar
 * is read from the file on every access.
 */
package by.bratetra.catalogue.data.local

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PrefHelper(
        val context: Context
) {

    companion object {

        private const val PREF_CATEGORIES = "PREF_CATEGORIES"
        private const val PREF_CACHED_PROFILE = "PREF_CACHED_PROFILE"
        private const val PREF_CACHED_TOKEN = "PREF_CACHED_TOKEN"
        private const val PREF_CACHED_LOCATION = "PREF_CACHED_LOCATION1"
        private const val PREF_CACHED_CURRENT_ORDER = "PREF_CACHED_CURRENT_ORDER"
        private const val PREF_CACHED_AVATAR = "PREF_CACHED_AVATAR"
        private const val PREF_CACHED_URLS_NEED_TO_LOAD = "PREF_CACHED_URLS_NEED_TO_LOAD"

        /**
         * Reified T lets an anonymous TypeToken subclass keep a full generic type, such as
         * HashSet<String>, for Gson.
         */
        private inline fun <reified T> genericType() = object : TypeToken<T>() {}.type
    }

    private val preferences: SharedPreferences = context.getSharedPreferences("by.bratetra.catalogue", Context.MODE_MULTI_PROCESS)

    // The setter keeps the value in memory and persists it.
    var cachedUrlsToLoad: HashSet<String> = Gson().fromJson(preferences.getString(PREF_CACHED_URLS_NEED_TO_LOAD, Gson().toJson(HashSet<String>())), object : TypeToken<HashSet<String>>() {}.type)
        set(value) {
            // The field is set before the write, so later reads see the new set at once, while
            // apply() writes to disk in the background.
            field = value
            preferences.edit().putString(PREF_CACHED_URLS_NEED_TO_LOAD, Gson().toJson(value)).apply()
        }


    /**
     * Removes every stored key, but cachedUrlsToLoad keeps its in-memory set until it is assigned
     * again.
     */
    fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * There is no cached copy: each get reads the file and returns null when nothing was stored.
     */
    var cachedAvatar: String?
        get() = preferences.getString(PREF_CACHED_AVATAR, null)
        set(value) {
            preferences.edit().putString(PREF_CACHED_AVATAR, value).apply()
        }
}
