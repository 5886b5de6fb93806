/*
 * Stores a set of values in one SharedPreferences string set under a fixed key, converting each
 * value to text on write.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

import java.util.HashSet

open class SetPreference<T> constructor(
    private val klass: Class<T>,
    private val preferences: SharedPreferences,
    private val key: String
) : UserPreference<Set<T>> {

    override fun get(): Set<T>? {
        // An absent key yields an empty set, so this get returns an empty set rather than null.
        val values = preferences.getStringSet(key, HashSet())
        return values
            .map { klass.cast(it) }
            .toSet()
    }

    override fun isSet(): Boolean {
        return preferences.contains(key)
    }

    override fun set(value: Set<T>) {
        // Values are written through toString(), so two values with equal text collapse into one
        // entry.
        preferences.edit().putStringSet(key, value.map { it.toString() }.toSet()).apply()
    }

    override fun delete() {
        preferences.edit().remove(key).apply()
    }

}
