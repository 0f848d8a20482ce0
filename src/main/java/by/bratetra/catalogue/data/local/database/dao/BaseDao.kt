/*
 * Generic write operations that Room generates for each DAO that extends this interface with a
 * concrete entity type.
 */
package by.bratetra.catalogue.data.local.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Update

@Dao
interface BaseDao<in T> {

    /**
     * REPLACE means that inserting a row whose primary key already exists deletes the old row and
     * stores the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: List<T>)

    @Update
    fun update(entity: T)

    @Delete
    fun delete(entity: T)

}
