/*
 * Retrofit endpoints for listing notifications and for marking them read, each returning an RxJava
 * Observable.
 */
package nl.norrotra.fund.network.services

import nl.norrotra.fund.models.MessageResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Query

import rx.Observable

/**
 * fetchMessages defaults to page 0 with pageSize 9999, so a call with no arguments asks for every
 * message in one page; markMessageAsRead sends the id list as the request body.
 */
interface MessagesService {

    /**
     * Fetch the messages from server
     */
    @GET("api/notifications/list")
    fun fetchMessages(
        @Query("page") page: Int = 0,
        @Query("pageSize") pageSize: Int = 9999
    ): Observable<MessageResponse>

    /**
     * Mark a message as read.
     */
    @PATCH("api/notifications")
    fun markMessageAsRead(@Body messageIds: List<Int>): Observable<Unit>
}
