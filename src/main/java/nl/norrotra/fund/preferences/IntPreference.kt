/*
 * Wraps one SharedPreferences Int key behind UserPreference, returning defaultValue, which is 0
 * unless given, when the key is absent.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

class IntPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int = 0
) : UserPreference<Int> {

    override fun get(): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun isSet(): Boolean {
        return preferences.contains(key)
    }

    override fun set(value: Int) {
        // Asynchronous apply() write; delete removes the key, so isSet turns false again.
        preferences.edit().putInt(key, value).apply()
    }

    override fun delete() {
        preferences.edit().remove(key).apply()
    }

}
