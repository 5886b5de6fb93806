package nl.norrotra.fund.network.services

import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.ProjectRegistration
import nl.norrotra.fund.models.ProjectResponse
import nl.norrotra.fund.models.SignUpResponse
import nl.norrotra.fund.models.SubProjectResponse

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Registrations are listed by GET and created by POST on the same path, so only the HTTP method
 * separates them. Unlike messages, the projects page number has no default.
 */
interface ProjectsService {

    /**
     * Fetches the project with the specified id.
     */
    @GET("api/projects/{project_id}")
    fun fetchProject(@Path("project_id") projectId: Int): Observable<ProjectResponse>

    /**
     * Fetches the projects from the server.
     */
    @GET("api/projects")
    fun fetchProjects(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 9999
    ): Observable<Project.ProjectsResponse>

    /**
     * Fetches a sub project from the server.
     */
    @GET("api/subprojects/{sub_project_id}")
    fun fetchSubProject(@Path("sub_project_id") subProjectId: Int): Observable<SubProjectResponse>

    /**
     * Fetches sub project registrations
     */
    @GET("api/subprojects/{sub_project_id}/registrations")
    fun fetchSubProjectRegistrations(@Path("sub_project_id") id: Int): Observable<ProjectRegistration.ProjectRegistrationResponse>

    /**
     * Triggers a sign up for a sub project.
     */
    @POST("api/subprojects/{sub_project_id}/registrations")
    fun signUp(@Path("sub_project_id") subProjectId: Int): Observable<SignUpResponse>

}
