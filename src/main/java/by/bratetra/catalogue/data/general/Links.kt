/*
 * Pagination URLs from a paged response; only prev and next are nullable.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Links(
		@SerializedName("first") val first: String,
		@SerializedName("last") val last: String,
		@SerializedName("prev") val prev: String?,
		@SerializedName("next") val next: String?
) : Serializable
