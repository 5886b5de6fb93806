/*
 * Event with no data; subscribers react only to its type.
 */
package nl.norrotra.fund.events

class ProjectSignUpEvent : Event
