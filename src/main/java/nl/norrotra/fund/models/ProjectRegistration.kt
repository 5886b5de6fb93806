/*
 * One person's registration on a project, with name fields read from snake_case JSON keys through
 * Gson's SerializedName. The nested response class wraps a list of these registrations.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName

class ProjectRegistration
{
    class ProjectRegistrationResponse : ApiResponse()
    {
        var registrations : List<ProjectRegistration>? = null
            private set
    }

    // Joins the first and last name, putting the prefix between them when it is not blank; for
    // example "A", "van", "B" gives "A van B". A null name part is printed as "null".
    val personFullName : String
        get() = if (personLastNamePrefix.isNullOrBlank()) personFirstName + " " + personLastName
                else personFirstName + " " + personLastNamePrefix + " " + personLastName

    var branch : String? = null
        private set

    @SerializedName("first_name")
    var personFirstName : String? = null
        private set

    @SerializedName("last_name")
    var personLastName : String? = null
        private set

    @SerializedName("lastname_prefix")
    var personLastNamePrefix : String? = null
        private set

    var status : RegistrationStatus? = null
        private set
}
