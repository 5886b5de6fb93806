/*
 * Exposes the shared Api instance to the dependency modules.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.network.Api

interface ApiSingleton {

    val api: Api

}
