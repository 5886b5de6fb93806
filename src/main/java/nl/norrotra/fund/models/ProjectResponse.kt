/*
 * Wraps a single project returned by the API; the project may be null.
 */
package nl.norrotra.fund.models

data class ProjectResponse(val project : Project?)
