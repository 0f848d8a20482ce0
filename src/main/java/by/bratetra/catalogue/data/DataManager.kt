/*
 * Ties the Room certificate DAO to the Retrofit API: certificates are read, saved and cleared
 * locally, and fetched remotely for the region that BaseManager reports. The DAO calls run on the
 * calling thread.
 */
package by.bratetra.catalogue.data

import by.bratetra.catalogue.data.local.PrefHelper
import by.bratetra.catalogue.data.local.database.DataBase
import by.bratetra.catalogue.data.models.Certificate
import by.bratetra.catalogue.data.remote.RemoteApi
import by.bratetra.catalogue.objects.managers.BaseManager
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

class DataManager(val prefHelper: PrefHelper, private val db: DataBase) {

    val remoteApi: RemoteApi = RetrofitHelper.remoteApi

    fun getCertificates(): List<Certificate> = db.certificateDao().getAll()

    fun saveCertificates(items: List<Certificate>) {
        db.certificateDao().insert(items)
    }

    /**
     * Logout only deletes the stored certificates.
     */
    fun logout() {
        db.certificateDao()
                .removeAll()
    }

    fun fetchCertificates(): Single<Response<ResponseBody>> = remoteApi.fetchCertificates(BaseManager.getRegion())
}
