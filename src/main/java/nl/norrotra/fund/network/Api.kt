/*
 * Turns four Retrofit service interfaces into Observable calls that run on the IO scheduler and
 * unwrap response bodies into models. Most calls pass through applyErrorHandler. It logs failures
 * and, on HTTP 401, deletes the stored token and pushes the exception onto onErrorSubject, which
 * callers watch through onError(). authenticate stores the received token through TokenPreference.
 */
package nl.norrotra.fund.network

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log

import com.google.gson.Gson

import nl.norrotra.fund.models.Message
import nl.norrotra.fund.models.MessageResponse
import nl.norrotra.fund.models.ProfileResponse
import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.ProjectRegistration
import nl.norrotra.fund.models.ProjectResponse
import nl.norrotra.fund.models.Registration
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.models.SubProjectResponse
import nl.norrotra.fund.models.authentication.Token
import nl.norrotra.fund.models.user.PictureResponse
import nl.norrotra.fund.network.services.AuthenticationService
import nl.norrotra.fund.network.services.MessagesService
import nl.norrotra.fund.network.services.ProjectsService
import nl.norrotra.fund.network.services.UserService
import nl.norrotra.fund.preferences.TokenPreference

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.HttpException

import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

/**
 * clientId is sent with every login request. preferences holds the token that authenticate writes
 * and the error handler deletes.
 */
class Api(val clientId: String, val preferences: SharedPreferences, val gson: Gson, retrofit: Retrofit) {

    internal val tag = "Api"
    private val projectsService = retrofit.create(ProjectsService::class.java)
    private val authenticationService = retrofit.create(AuthenticationService::class.java)
    private val userService = retrofit.create(UserService::class.java)
    private val messagesService = retrofit.create(MessagesService::class.java)

    /**
     * A PublishSubject delivers only to observers subscribed when onNext fires, so an observer
     * added after a 401 does not see it.
     */
    internal val onErrorSubject = PublishSubject.create<Exception>()

    /**
     * page defaults to 0. The error handler is applied before map here, so it sees only failures
     * from the request itself.
     */
    fun fetchProjects(page: Int = 0): Observable<List<Project>> {
        return projectsService.fetchProjects(page)
                .subscribeOn(Schedulers.io())
                .compose(applyErrorHandler())
                .map { it.projects }
    }

    fun fetchSubProjectRegistrations(subProjectId: Int): Observable<List<ProjectRegistration>> {
        return projectsService.fetchSubProjectRegistrations(subProjectId)
                .subscribeOn(Schedulers.io())
                .map { it.registrations }
                .compose(applyErrorHandler())
    }

    fun fetchUserRegistrations(): Observable<List<Registration>> {
        return userService.fetchRegistrations().subscribeOn(Schedulers.io()).map { it.registrations }.compose(applyErrorHandler())
    }

    /**
     * The grant type is fixed to "password". doOnNext saves the token before the subscriber
     * receives it.
     */
    fun authenticate(username: String, password: String): Observable<Token> {
        return authenticationService.authenticate(username, password, clientId, "password")
                .subscribeOn(Schedulers.io())
                .doOnNext { persistToken(it) }
                .compose(applyErrorHandler())
    }

    fun fetchUserProfile(): Observable<ProfileResponse> {
        return userService.obtainProfile()
                .subscribeOn(Schedulers.io())
                .compose(applyErrorHandler())
    }

    /**
     * Decodes the base64 text into bytes and then into a Bitmap. BitmapFactory.decodeByteArray
     * yields null when the bytes are not a decodable image.
     */
    fun fetchProfilePictureBase64(): Observable<Bitmap> {
        return userService.fetchPicture()
                .subscribeOn(Schedulers.io())
                .map(PictureResponse::base64Image)
                .map { base64String ->
                    val decoded = Base64.decode(base64String, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
                }.compose(applyErrorHandler())
    }


    fun fetchSubProject(subProjectId: Int): Observable<SubProjectResponse> {
        return projectsService.fetchSubProject(subProjectId)
                .subscribeOn(Schedulers.io())
                .compose(applyErrorHandler())
    }

    /**
     * Emits null when the response has no registration, because of the safe call.
     */
    fun signUpForProject(subProject: SubProject): Observable<RegistrationStatus> {
        return projectsService.signUp(subProject.id)
                .subscribeOn(Schedulers.io())
                .map { projectRegistrationResponse -> projectRegistrationResponse.registration?.registrationStatus }.compose(applyErrorHandler())
    }

    fun fetchProject(projectId: Int): Observable<Project> {
        return projectsService.fetchProject(projectId)
                .subscribeOn(Schedulers.io())
                .map(ProjectResponse::project)
                .compose(applyErrorHandler())
    }

    /**
     * newPassword fills both of the last two parameters of changePassword.
     */
    fun updateUserPassword(currentPassword: String, newPassword: String): Observable<String> {
        return userService.changePassword(currentPassword, newPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .compose(applyErrorHandler())
    }


    fun fetchMessages(): Observable<List<Message>> {
        return messagesService.fetchMessages()
                .subscribeOn(Schedulers.io())
                .map(MessageResponse::notifications)
                .compose(applyErrorHandler())
    }

    /**
     * This call and requestPasswordReset skip applyErrorHandler, so a 401 here neither clears the
     * token nor reaches onError observers.
     */
    fun markMessagesAsRead(messageIds: List<Int>): Observable<Unit> {
        return messagesService.markMessageAsRead(messageIds)
                .subscribeOn(Schedulers.io())
    }

    fun requestPasswordReset(email: String): Observable<String> {
        return authenticationService.requestPasswordReset(email)
                .subscribeOn(Schedulers.io())
                .map { it.response.message }
    }

    fun onError(): Observable<Exception> {
        return onErrorSubject.asObservable()
    }

    /**
     * A new TokenPreference is built on each call, over the shared preferences.
     */
    private fun persistToken(token: Token) {
        TokenPreference(preferences).set(token)
    }

    /**
     * doOnError only observes, so the error still reaches the subscriber. Every failure is logged,
     * but only an HTTP 401 deletes the token and is pushed onto onErrorSubject. For example, a 500
     * is logged and passed on untouched.
     */
    private fun <T> applyErrorHandler(): Observable.Transformer<T, T> {
        return Observable.Transformer { observable ->
            observable.doOnError {
                Log.e(tag, "Error executing request", it)
                if (it is HttpException && it.code() == 401) {
                    TokenPreference(preferences).delete()
                    onErrorSubject.onNext(it)
                }
            }
        }
    }
}
