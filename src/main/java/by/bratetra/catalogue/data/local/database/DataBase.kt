/*
 * Room database that holds the Certificate and File tables and hands out one DAO for each table.
 */
package by.bratetra.catalogue.data.local.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import by.bratetra.catalogue.data.local.database.dao.CertificateDao
import by.bratetra.catalogue.data.local.database.dao.FileDao
import by.bratetra.catalogue.data.models.Certificate
import by.bratetra.catalogue.data.models.File

/**
 * Room compares this version with the one on disk, so a change to an entity needs a higher number
 * and a migration.
 */
@Database(entities = [Certificate::class, File::class], version = 64)
abstract class DataBase : RoomDatabase() {

    abstract fun certificateDao(): CertificateDao

    abstract fun fileDao(): FileDao

}
