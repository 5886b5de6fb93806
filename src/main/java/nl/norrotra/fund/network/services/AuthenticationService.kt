/*
 * Declares Retrofit endpoints for signing in and for asking for a password reset. Both send
 * form-encoded POST bodies and return RxJava Observables that emit the parsed reply.
 */
package nl.norrotra.fund.network.services

import nl.norrotra.fund.models.authentication.PasswordResetRequestResponse
import nl.norrotra.fund.models.authentication.Token

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import rx.Observable

/**
 * Field names are sent exactly as written, so the token call uses lowercase keys while the reset
 * call sends UserName.
 */
interface AuthenticationService {

    /**
     * Authenticate with the server and obtain an access token
     */
    @POST("oauth2/token")
    @FormUrlEncoded
    fun authenticate(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String
    ): Observable<Token>

    /**
     * Request a password reset
     */
    @POST("api/resetpassword/request")
    @FormUrlEncoded
    fun requestPasswordReset(
        @Field("UserName") username: String
    ): Observable<PasswordResetRequestResponse>

}
