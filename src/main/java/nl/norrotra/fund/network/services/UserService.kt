package nl.norrotra.fund.network.services

import nl.norrotra.fund.models.ProfileResponse
import nl.norrotra.fund.models.RegistrationsResponse
import nl.norrotra.fund.models.user.PictureResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * A password change sends the new password twice, under "Password" and "Repeat". Registrations
 * default to a page size of 9999 so that one request asks for everything.
 */
interface UserService {

    /**
     * Changes the password on the server.
     */
    @POST("api/user/password")
    @FormUrlEncoded
    fun changePassword(
        @Field("CurrentPassword") currentPassword: String,
        @Field("Password") newPassword: String,
        @Field("Repeat") newPasswordRepeat: String
    ): Observable<String>

    /**
     * Fetches the profile picture from the server.
     */
    @GET("api/user/picture")
    fun fetchPicture(): Observable<PictureResponse>

    /**
     * Fetches registrations
     */
    @GET("api/user/registrations")
    fun fetchRegistrations(@Query("pageSize") pageSize: Int = 9999): Observable<RegistrationsResponse>

    /**
     * Fetches the profile of this user from the server.
     */
    @GET("api/user/profile")
    fun obtainProfile(): Observable<ProfileResponse>

}
