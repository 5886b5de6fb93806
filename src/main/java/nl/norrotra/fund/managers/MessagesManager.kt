/*
 * Keeps messages in an in-memory map keyed by id, in front of the network call. getMessages
 * answers from that map when it has entries and no reload is asked for. Otherwise it fetches and
 * merges each emitted list, which find then reads.
 */
package nl.norrotra.fund.managers

import nl.norrotra.fund.models.Message
import nl.norrotra.fund.network.Api
import rx.Observable

class MessagesManager(val api: Api) {

    private val messages = mutableMapOf<Int, Message>()

    fun getMessages(reload: Boolean = false): Observable<List<Message>> =
            if (messages.isNotEmpty() && !reload) { Observable.just(messages.values.toList()) }
            else {
                api.fetchMessages().doOnNext { messageResponse ->
                    if (reload) {
                        clear()
                    }

                    updateMessages(messageResponse)
                }
            }


    fun find(id: Int): Message? = messages[id]

    private fun updateMessages(newMessages: List<Message>) =
        newMessages.forEach { messages[it.id] = it }

    fun clear() {
        messages.clear()
    }
}
