/*
 * Registration record that combines ids, the project title, the sub-project, the address and the
 * status. Every field has a default, so a record can be built from any subset of them.
 */
package nl.norrotra.fund.models

class Registration
(
	val organisationId : Int = 0,
	val registrationId : Int = 0,
	val projectId : Int = 0,
	val projectTitle : String? = null,
	val subProject : SubProject? = null,
	val address : Address? = null,
	val registrationStatus: RegistrationStatus? = null
)
    : ResponseObject() {

	companion object
	{
		// Copies the project id, title and address from the sub-project, so organisationId and
		// registrationId stay at 0.
		fun from(subProject : SubProject, registrationStatus : RegistrationStatus) : Registration
		{
			return Registration(
				projectId = subProject.projectId,
				projectTitle = subProject.title,
				subProject = subProject,
				address = subProject.address,
				registrationStatus = registrationStatus
			)
		}
	}

	// Returns the title without surrounding whitespace, or an empty string when the title is null.
	fun trimmedTitle() = projectTitle?.trim() ?: ""
}
