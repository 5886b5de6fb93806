/*
 * Exposes one AccessTokenProvider so the dependency modules can share it.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.network.AccessTokenProvider

interface AccessTokenProviderSingleton {

    val accessTokenProvider: AccessTokenProvider

}
