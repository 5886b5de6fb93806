/*
 * Exposes two app settings as Boolean properties that read straight from SharedPreferences, and
 * both default to true until written.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * User preferences.
 */
class AppPreferences(
    val preferences: SharedPreferences,
    val gson: Gson
) {

    var pushEnabled: Boolean
        get() = preferences.getBoolean("push_enabled", true)
        set(value) {
            // commit() writes synchronously on the calling thread, unlike the apply() calls in the
            // UserPreference classes.
            preferences.edit().putBoolean("push_enabled", value).commit()
        }

    var keepCredentials: Boolean
        get() = preferences.getBoolean("keep_credentials", true)
        set(enabled) {
            preferences.edit().putBoolean("keep_credentials", enabled).commit()
        }

}
