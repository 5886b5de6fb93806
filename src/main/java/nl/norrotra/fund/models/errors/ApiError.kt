/*
 * One API error entry; every field is nullable and may be absent.
 */
package nl.norrotra.fund.models.errors

data class ApiError(
    val title: String?,
    val detail: String?,
    val id: String?,
    val status: String?,
    val code: String?
)
