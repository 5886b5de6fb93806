/*
 * Base class for responses that carry optional paging metadata in meta.
 */
package nl.norrotra.fund.models

open class ApiResponse {

    val meta: Meta? = null
}
