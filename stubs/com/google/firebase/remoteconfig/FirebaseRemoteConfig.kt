// Replacement for Firebase Remote Config (not served here), with only the members the app calls.
// There is no backend: the values are the defaults parsed from the XML resource given to
// setDefaultsAsync, and fetchAndActivate completes with nothing new activated.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private var defaults = mapOf<String, String>()

    /** Replaces the defaults with `<defaultsMap><entry><key/><value/></entry>...` read from the XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = app.applicationContext.resources.getXml(resourceId)
        val map = HashMap<String, String>()
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "key" -> key = parser.nextText()
                    "value" -> value = parser.nextText()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "entry") {
                key?.let { map[it] = value ?: "" }
                key = null
                value = null
            }
        }
        parser.close()
        defaults = map
        return Tasks.forResult(null)
    }

    /**
     * Ignores settings in this stub; the real call applies them, such as the fetch timeout.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /** True when fetched values were activated; with no backend there never are any. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String) = defaults[key] ?: ""

    fun getBoolean(key: String) = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instances = HashMap<FirebaseApp, FirebaseRemoteConfig>()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = FirebaseApp.getInstance().let { app ->
            synchronized(instances) { instances.getOrPut(app) { FirebaseRemoteConfig(app) } }
        }
    }
}

class FirebaseRemoteConfigSettings private constructor(val fetchTimeoutInSeconds: Long) {
    class Builder {
        var fetchTimeoutInSeconds = 60L

        fun build() = FirebaseRemoteConfigSettings(fetchTimeoutInSeconds)
    }
}
