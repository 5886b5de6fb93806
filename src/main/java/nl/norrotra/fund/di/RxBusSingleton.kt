/*
 * Exposes the shared RxBus event bus to the dependency modules.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.events.RxBus

interface RxBusSingleton {

    val bus: RxBus

}
