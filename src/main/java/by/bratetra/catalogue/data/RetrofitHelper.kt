/*
 * Builds the app's one RemoteApi client the first time the object is used. It decodes bodies with
 * Gson and returns RxJava2 types.
 */
package by.bratetra.catalogue.data

import by.bratetra.catalogue.data.remote.RemoteApi

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client on AppConstants.baseUrl: Gson bodies, RxJava2 Singles.
 */
object RetrofitHelper {
    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so such a URL fails here, on
     * first access.
     */
    val remoteApi: RemoteApi = Retrofit.Builder()
            .baseUrl(AppConstants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RemoteApi::class.java)
}
