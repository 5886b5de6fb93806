/*
 * Wraps one SharedPreferences Boolean key behind the UserPreference contract.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

class BooleanPreference(
    protected val preferences: SharedPreferences,
    protected val key: String,
    protected val defaultValue: Boolean = false
) : UserPreference<Boolean> {

    override fun get(): Boolean {
        // Returns defaultValue, which is false unless given, when the key is absent; isSet tells
        // absence apart from a stored value equal to the default.
        return preferences.getBoolean(key, defaultValue)
    }

    override fun isSet(): Boolean {
        return preferences.contains(key)
    }

    override fun set(value: Boolean) {
        // apply() queues the disk write, but get sees the new value at once.
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun delete() {
        preferences.edit().remove(key).apply()
    }

}
