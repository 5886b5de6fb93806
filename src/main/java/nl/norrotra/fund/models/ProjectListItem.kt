/*
 * Common read surface for rows in a project list, implemented by SubProject; only
 * registrationStatus can be reassigned.
 */
package nl.norrotra.fund.models

import java.util.Date

interface ProjectListItem
{
	val id : Int
	val title : String
	val organization : Organization
	val start : Date
	val end : Date
	val requiredStaff : Int
	val confirmedStaff : Int
	var registrationStatus : RegistrationStatus?
}
