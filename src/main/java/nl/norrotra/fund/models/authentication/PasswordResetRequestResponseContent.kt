/*
 * Carries whether the password-reset request succeeded, plus its message.
 */
package nl.norrotra.fund.models.authentication

data class PasswordResetRequestResponseContent(
    val success: Boolean,
    val message: String
)
