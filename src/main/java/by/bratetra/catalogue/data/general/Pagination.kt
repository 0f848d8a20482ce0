/*
 * Gson maps a paged JSON response onto this holder: the payload of type T under "data", plus the
 * "links" and "meta" objects.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Pagination<out T>(
        @SerializedName("data") val data: T,
        @SerializedName("links") val links: Links,
        @SerializedName("meta") val meta: Meta
) : Serializable
