/*
 * Certificate table queries, added to the shared insert, update and delete methods.
 */
package by.bratetra.catalogue.data.local.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

import by.bratetra.catalogue.data.models.Certificate

@Dao
interface CertificateDao : BaseDao<Certificate> {

    @Query("SELECT * FROM Certificate")
    fun getAll(): List<Certificate>

    /**
     * Empties the table in one statement; the table itself remains.
     */
    @Query("DELETE FROM Certificate")
    fun removeAll()

}
