/*
 * Exposes the shared AppPreferences to the dependency modules.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.preferences.AppPreferences

interface AppPreferencesSingleton {

    val appPreferences: AppPreferences

}
