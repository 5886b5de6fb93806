/*
 * Result of a sign-up, holding the new status and the sub-project read from the sub_project JSON
 * key. The nested response class wraps one such registration.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName

class SignUpRegistration : ResponseObject()
{
    class RegistrationResponse : ApiResponse()
    {
    	var registration : SignUpRegistration? = null
	        private set
    }

	var registrationStatus : RegistrationStatus? = null
		private set

	@SerializedName("sub_project")
	var registrationSubProject : SubProject? = null
		private set
}
