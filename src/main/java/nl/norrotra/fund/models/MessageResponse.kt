/*
 * Wraps the list of messages that a response carries under notifications.
 */
package nl.norrotra.fund.models

data class MessageResponse(val notifications: List<Message>)
