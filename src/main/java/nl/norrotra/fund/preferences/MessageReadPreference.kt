/*
 * A SetPreference of strings kept under the read_messages key.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

open class MessageReadPreference(
    private val preferences: SharedPreferences
) : SetPreference<String>(String::class.java, preferences, "read_messages")
