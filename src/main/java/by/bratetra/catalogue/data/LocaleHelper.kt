package by.bratetra.catalogue.data

/**
 * Private to this file, so only code here can read it.
 */
private val SELECTED_LANGUAGE = "LOCALE_HELPER_SELECTED_LANGUAGE"
