/*
 * Holds a sub-project, its registrations, project and documents (documents default to empty).
 */
package nl.norrotra.fund.models

data class SubProjectResponse(
    val subProject: SubProject?,
    val registrations: List<ProjectRegistration>?,
    val project: Project?,
    val documents: List<Document> = listOf()
)
