/*
 * Wraps the registration returned after signing up; it may be null.
 */
package nl.norrotra.fund.models

data class SignUpResponse(val registration : Registration?)
