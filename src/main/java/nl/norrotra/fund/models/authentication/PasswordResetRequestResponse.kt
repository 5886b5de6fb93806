/*
 * Wraps the content of a reply to a password-reset request.
 */
package nl.norrotra.fund.models.authentication

data class PasswordResetRequestResponse(
        val response: PasswordResetRequestResponseContent
)
