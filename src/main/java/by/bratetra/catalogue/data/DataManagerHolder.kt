/*
 * Runs Dagger injection on itself when constructed, then takes the shared DataManager from
 * RepositoryHelper.
 */
package by.bratetra.catalogue.data

import by.bratetra.catalogue.App

class DataManagerHolder {
    var dataManager: DataManager

    init {
        inject()
        dataManager = RepositoryHelper.dataManager
    }

    fun inject() = App.appComponent.inject(this)

    fun logout() {
        dataManager.logout()
    }
}
