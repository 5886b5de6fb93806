/*
 * Marker type that every object posted on the RxBus must implement.
 */
package nl.norrotra.fund.events

interface Event
