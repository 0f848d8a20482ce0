/*
 * Error response: a message plus a map from key to error texts, which Messenger reads.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Describer(
		@SerializedName("message") val message: String,
		@SerializedName("errors") val errors: HashMap<String, List<String>>
) : Serializable
