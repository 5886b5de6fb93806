/*
 * Holds an error list that is publicly readable, only settable inside the class, and starts as
 * null.
 */
package nl.norrotra.fund.models.errors

class ApiErrorResponse {
    var errors: List<ApiError>? = null
        private set
}
