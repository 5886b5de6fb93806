/*
 * Stores a list of Ints in one SharedPreferences string set, converting each number to and from
 * its decimal text.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

class IntListPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValues: List<Int> = emptyList()
) : UserPreference<List<Int>> {

    override fun get(): List<Int> {
        // The defaults are turned into strings so that an absent key goes through the same parsing
        // as stored data.
        val strings =
            preferences.getStringSet(key, defaultValues.map { it.toString() }.toSet())
        return strings
            .mapNotNull {
                try {
                    it.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    null
                }
            }
    }

    override fun isSet(): Boolean {
        return preferences.contains(key)
    }

    override fun set(items: List<Int>) {
        // Going through a Set drops duplicates and order: storing [3, 1, 3] reads back as 1 and 3
        // in no fixed order.
        preferences.edit().putStringSet(key, items.map { it.toString() }.toSet()).apply()
    }

    override fun delete() {
        preferences.edit().remove(key).apply()
    }

}
