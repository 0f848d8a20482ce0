/*
 * Response shape that carries only a message text.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Message(
		@SerializedName("message") val message: String
) : Serializable
