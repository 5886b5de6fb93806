/*
 * Stores the IDs of read messages locally as strings in a preference set. syncMessageReadStatus
 * later parses the whole set back to integers and sends it to the API on the IO scheduler, only
 * logging success or failure.
 */
package nl.norrotra.fund.data

import android.util.Log
import nl.norrotra.fund.network.Api
import nl.norrotra.fund.preferences.MessageReadPreference
import rx.schedulers.Schedulers

class MessageReadStateSyncer(private val api: Api, private val messageReadPreference: MessageReadPreference) {

    private val logTag = "MessageReadStateSyncer"

    fun markMessageAsRead(messageId: Int) {
        val readMessageIds = messageReadPreference.get()?.toMutableSet()
        readMessageIds?.add(messageId.toString())
        messageReadPreference.set(HashSet(readMessageIds))
    }

    fun syncMessageReadStatus() {
        // Every stored entry must be a numeric string, since toInt throws otherwise. The set is
        // not cleared after the call, so each sync sends all IDs recorded so far.
        val messageIds = ArrayList(messageReadPreference.get()).map({ it.toInt() })

        api.markMessagesAsRead(messageIds)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.i(logTag, "Marked messages with IDs ${messageIds.joinToString(", ")} as read")
                }) {
                    Log.e(logTag, "Error marking messages as read")
                }
    }

}
