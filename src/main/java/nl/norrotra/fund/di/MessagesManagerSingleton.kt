/*
 * Exposes the shared MessagesManager to the dependency modules.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.managers.MessagesManager

interface MessagesManagerSingleton {

    val messagesManager: MessagesManager

}
