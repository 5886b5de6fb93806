/*
 * Wraps one SharedPreferences String key behind UserPreference; get returns defaultValue, which is
 * null unless given, when the key is absent.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

open class StringPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: String? = null
) : UserPreference<String> {

    override fun get(): String? {
        return preferences.getString(key, defaultValue)
    }

    override fun isSet(): Boolean {
        return preferences.contains(key)
    }

    override fun set(value: String) {
        // Asynchronous apply() write; delete removes the key, so isSet turns false again.
        preferences.edit().putString(key, value).apply()
    }

    override fun delete() {
        preferences.edit().remove(key).apply()
    }

}
