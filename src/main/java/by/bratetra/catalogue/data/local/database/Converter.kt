/*
 * Room type converters that store list fields as single JSON text columns. Each one returns null
 * for null input, so a null list and a null column match.
 */
package by.bratetra.catalogue.data.local.database

import android.arch.persistence.room.TypeConverter

import by.bratetra.catalogue.data.models.File

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray

class Converter {

    /**
     * Gson needs the TypeToken to know the elements are strings; for example, ["a","b"] becomes a
     * two-item list.
     */
    @TypeConverter
    fun stringFromJsonArray(json: String?): List<String>? = json?.let { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }

    @TypeConverter
    fun stringToJsonArray(entityList: List<String>?): String? = entityList?.let { Gson().toJson(it) }

    @TypeConverter
    fun fileEntityFromJsonArray(jsonArray: String?): List<File>? {
        jsonArray ?: return null
        val entityList = mutableListOf<File>()
        // Each array element is turned back into JSON text and decoded into a File on its own.
        val array = JSONArray(jsonArray)
        for (i in 0 until array.length()) {
            entityList.add(Gson().fromJson(array[i].toString(), File::class.java))
        }
        return entityList
    }

    @TypeConverter
    fun fileEntityToJsonArray(entityList: List<File>?): String? {
        entityList ?: return null
        val array = JSONArray()
        for (entity in entityList) {
            array.put(entity.toString())
        }
        return array.toString()
    }

}
