/*
 * File table queries. Table and column names come from File constants, so the SQL follows any
 * change to them.
 */
package by.bratetra.catalogue.data.local.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

import by.bratetra.catalogue.data.models.File

@Dao
interface FileDao : BaseDao<File> {

    @Query("SELECT * FROM ${File.TABLE_NAME}")
    fun getAll(): List<File>

    @Query("DELETE FROM ${File.TABLE_NAME}")
    fun removeAll()

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM ${File.TABLE_NAME} WHERE ${File.COLUMN_ID} = :fileId")
    fun deleteById(fileId: Int)

}
