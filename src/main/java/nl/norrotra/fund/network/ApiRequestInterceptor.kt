/*
 * Adds an application id and JSON content headers to every outgoing OkHttp request. When a token
 * is stored, it also adds an Authorization header that carries the token as stored, then hands the
 * rebuilt request on.
 */
package nl.norrotra.fund.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ApiRequestInterceptor(val tokenProvider: AccessTokenProvider) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
                .addHeader("X-API-ApplicationId", "fwp.app.android")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")

        if (tokenProvider.get() != null)
            builder.addHeader("Authorization", tokenProvider.get())

        return chain.proceed(builder.build())
    }
}
