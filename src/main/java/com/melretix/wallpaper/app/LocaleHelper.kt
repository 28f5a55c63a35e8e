/*
 * Derives a context for one language: updateLocale copies the current configuration, sets the
 * locale on the copy so the given context keeps its own, and creates a context from it.
 */
package com.melretix.wallpaper.app

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /**
     * Returns a context whose resources use the language lang; with no language the context is
     * returned as it is.
     */
    fun updateLocale(context: Context, lang: String?): Context {
        if (lang == null) return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(lang))
        return context.createConfigurationContext(configuration)
    }
}
