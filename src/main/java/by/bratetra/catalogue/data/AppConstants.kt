/*
 * Gives the base URL of the remote catalogue API.
 */
package by.bratetra.catalogue.data

object AppConstants {
    val baseUrl: String
        get() = "http://catalog.api.example/"
}
