/*
 * Declares the Retrofit endpoints the app calls, each with a region query parameter. Each returns
 * an RxJava Single of Response, so an HTTP error code arrives as an unsuccessful Response rather
 * than as an error.
 */
package by.bratetra.catalogue.data.remote

import by.bratetra.catalogue.communication.api.entities.UpdateDB
import by.bratetra.catalogue.data.general.Message
import by.bratetra.catalogue.objects.models.NotificationStatus
import by.bratetra.catalogue.objects.models.NotificationToken

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface RemoteApi {

    @GET("/api/v1/hasupdated")
    fun getUpdateDB(@Query("fromdate") timestamp: Long, @Query("region") region: String): Single<Response<UpdateDB>>

    /**
     * Returns the raw body, which the caller must read once and parse itself.
     */
    @GET("/api/v1/certificates")
    fun fetchCertificates(@Query("region") region: String): Single<Response<ResponseBody>>
    
    @POST("/api/v1/user")
    fun sendNotificationToken(@Body token: NotificationToken, @Query("region") region: String): Single<Response<Message>>

    /**
     * Same path as sendNotificationToken, but sent with PUT instead of POST.
     */
    @PUT("/api/v1/user")
    fun updateNotificationCoordinates(@Body token: NotificationToken, @Query("region") region: String): Single<Response<Message>>

    @POST("/api/v1/notification")
    fun sendNotificationStatus(@Body status: NotificationStatus, @Query("region") region: String): Single<Response<Message>>

}
