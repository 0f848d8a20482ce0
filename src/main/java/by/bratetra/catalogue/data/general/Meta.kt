/*
 * Paging metadata of a list response, with fields named as in the JSON. from and to are nullable,
 * and to is read as a String, not an Int.
 */
package by.bratetra.catalogue.data.general

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Meta(
		@SerializedName("current_page") val current_page: Int,
		@SerializedName("from") val from: Int?,
		@SerializedName("last_page") val last_page: Int,
		@SerializedName("path") val path: String,
		@SerializedName("per_page") val per_page: Int,
		@SerializedName("to") val to: String?,
		@SerializedName("total") val total: Int
) : Serializable
