/*
 * Sub-project shown as a ProjectListItem, with SerializedName mapping JSON keys such as name,
 * organisation_id and start_date_time_utc onto the interface properties. It carries separate
 * pre-registration and registration windows, optional age limits, staffing counts and a reporting
 * time. confirmedStaff and registrationStatus are the only properties that can change after
 * construction.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName

import java.util.Date

class SubProject
(
	@SerializedName("name")
	override val title : String,
	val validPreRegistrationTimespan: Boolean = false,
	val validRegistrationTimespan: Boolean = false,
	val address : Address? = null,
	val minAge : Int? = null,
	val maxAge : Int? = null,
	val projectId: Int = 0,
	@SerializedName("organisation_id")
	override val organization : Organization,
	@SerializedName("start_date_time_utc")
	override val start: Date,
	@SerializedName("end_date_time_utc")
	override val end: Date,
	@SerializedName("reporting_time_utc")
	val reportingTime: Date? = null,
	@SerializedName("required")
	override val requiredStaff : Int,
	@SerializedName("confirmed")
	override var confirmedStaff : Int,
	override var registrationStatus : RegistrationStatus? = null,
	val registrationFromDate : Date? = null,
	val registrationDeadline: Date? = null,
	@SerializedName("pre_registration_from_date")
	val preRegistrationFrom : Date? = null,
	@SerializedName("pre_registration_deadline")
	val preRegistrationDeadline : Date? = null
)
	: ResponseObject(), ProjectListItem
{
	// True for AVAILABLE, CONFIRMED and RESERVE. DEREGISTERED, UNKNOWN and a null status give
	// false, whatever their priority.
	fun isRegistered() = registrationStatus == RegistrationStatus.AVAILABLE
			|| registrationStatus == RegistrationStatus.CONFIRMED
			|| registrationStatus == RegistrationStatus.RESERVE
}
