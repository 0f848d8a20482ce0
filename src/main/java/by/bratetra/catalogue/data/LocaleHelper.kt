package by.bratetra.catalogue.data

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

/**
 * Private to this file, so only code here can read it.
 */
private val SELECTED_LANGUAGE = "LOCALE_HELPER_SELECTED_LANGUAGE"

/**
 * Gives activities a base context whose resources use the region's language.
 */
object LocaleHelper {

    /**
     * Keeps the language under SELECTED_LANGUAGE and returns a context configured for it.
     */
    fun onAttach(context: Context, language: String): Context {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, language)
                .apply()
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }
}
