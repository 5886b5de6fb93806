/*
 * Wraps the list of registrations returned by the API; the list may be null.
 */
package nl.norrotra.fund.models

data class RegistrationsResponse(val registrations : List<Registration>?)
