/*
 * Builds, on first access, one Room database, the DataManager over it and the SyncManager that
 * uses that DataManager, in that order.
 */
package by.bratetra.catalogue.data

import android.arch.persistence.room.Room
import by.bratetra.catalogue.App
import by.bratetra.catalogue.data.local.PrefHelper
import by.bratetra.catalogue.data.local.database.DataBase
import by.bratetra.catalogue.data.remote.SyncManager

object RepositoryHelper {
    val database: DataBase
    val dataManager: DataManager
    val syncManager: SyncManager

    init {
        // Queries are allowed on the main thread because DataManager calls the DAO synchronously;
        // when the schema version changes, the database is dropped and recreated.
        database = Room.databaseBuilder(App.context, DataBase::class.java, "bratetra1.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
        dataManager = DataManager(PrefHelper(App.context), database)
        syncManager = SyncManager(dataManager)
    }
}
