/*
 * Exposes the shared TokenPreference to the dependency modules.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.preferences.TokenPreference

interface TokenPreferenceSingleton {

    val tokenPreference: TokenPreference

}
