/*
 * Immutable holder for a project manager's full name, email address and phone number.
 */
package nl.norrotra.fund.models

data class ProjectManager(val fullName : String, val email : String, val phoneNumber : String)
