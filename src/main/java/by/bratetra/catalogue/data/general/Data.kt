/*
 * Generic response envelope that pairs a server message with a typed data payload.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data<out T>(
		@SerializedName("message") val message: String,
		@SerializedName("data") val data: T
) : Serializable
