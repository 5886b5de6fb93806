/*
 * Models a project read from JSON, with Gson names for the organization, the UTC times and the
 * staff counts, and it serves as a ProjectListItem. Equality and hashing compare every constructor
 * field except projectManager, so two projects that differ only in manager count as equal.
 * ProjectsResponse nests a list of projects alongside the inherited paging metadata.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName
import java.util.Arrays
import java.util.Date

class Project(
        @SerializedName("organisation_id") override val organization: Organization,
        override val title: String,
        val clientBranchName: String? = null,
        val projectManager: ProjectManager? = null,
        @SerializedName("start_date_time_utc") override val start: Date,
        @SerializedName("end_date_time_utc") override val end: Date,
        @SerializedName("required") override val requiredStaff: Int,
        @SerializedName("confirmed") override val confirmedStaff: Int,
        val isRegistered: Boolean = false,
        override var registrationStatus: RegistrationStatus? = null,
        var subProjects: ArrayList<SubProject>? = null
) : ResponseObject(), ProjectListItem {

    /**
     * Null when subProjects is null; otherwise one id per sub-project, in list order.
     */
    fun getSubProjectIds(): List<Int>? = subProjects?.map { it.id }

    fun trimmedTitle(): String = title.trim()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class must match exactly, so an instance of a subclass is never equal to a Project.
        if (other?.javaClass != javaClass) return false

        other as Project

        if (organization != other.organization) return false
        if (title != other.title) return false
        if (clientBranchName != other.clientBranchName) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (requiredStaff != other.requiredStaff) return false
        if (confirmedStaff != other.confirmedStaff) return false
        if (isRegistered != other.isRegistered) return false
        if (registrationStatus != other.registrationStatus) return false
        // A null list and an empty list of sub-projects compare as different here.
        return subProjects == other.subProjects
    }

    /**
     * Hashes the fields that equals compares, so equal projects match in hash sets and maps.
     */
    override fun hashCode(): Int = Arrays.hashCode(arrayOf(organization, title, clientBranchName, start, end,
            requiredStaff, confirmedStaff, isRegistered, registrationStatus, subProjects))

    /**
     * Inherits meta from ApiResponse; projects defaults to an empty list.
     */
    class ProjectsResponse : ApiResponse() {
        val projects: List<Project> = listOf()
    }
}
