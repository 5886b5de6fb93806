/*
 * Exposes the app's SharedPreferences to the dependency modules.
 */
package nl.norrotra.fund.di

import android.content.SharedPreferences

interface PreferencesSingleton {

    val preferences: SharedPreferences

}
