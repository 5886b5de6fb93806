/*
 * Lists messages with a bold title for unread ones, an organisation and relative-time line, and
 * the body, and reports taps as Message objects. Callers fill the public messages list; binding
 * reads it by position and checks read state against MessageReadPreference. ViewHolders push their
 * adapter position into a shared PublishSubject, which onItemClick maps back into messages.
 */
package nl.norrotra.fund.adapters

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper
import nl.norrotra.fund.R
import nl.norrotra.fund.models.Message
import nl.norrotra.fund.preferences.MessageReadPreference
import org.ocpsoft.pretty.time.PrettyTime
import rx.Observable
import rx.subjects.PublishSubject

class MessagesAdapter(context: Context, val messageReadPreferences: MessageReadPreference) : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {

    val messages: MutableList<Message> = mutableListOf()
    private val onClickSubject: PublishSubject<Int> = PublishSubject.create()
    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(view: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(R.layout.item_message, view, false)
        return ViewHolder(itemView, onClickSubject)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val message = messages[position]
        viewHolder.title.text = message.title
        // The read branch derives a regular face with Typeface.create because a holder recycled
        // from an unread row still carries a bold typeface, which setTypeface with NORMAL would
        // keep.
        if (isMessageRead(message)) {
            viewHolder.title.typeface = Typeface.create(viewHolder.title.typeface, Typeface.NORMAL)
        } else {
            viewHolder.title.setTypeface(viewHolder.title.typeface, Typeface.BOLD)
        }
        val elapsedTime = PrettyTime().format(message.createdAt)
        // Produces text such as the organisation name, a bullet, then a relative time like 3 days
        // ago.
        viewHolder.info.text = "${message.organization?.organisationName} \u2022 $elapsedTime"
        viewHolder.message.text = message.message
    }

    private fun isMessageRead(message: Message) : Boolean {
        val readState = messageReadPreferences.get()
        // Elvis binds tighter than ||, so this is (stored ids contain the id, or false when
        // nothing is stored) or the message's own flag; with stored ids {"42"}, message 42 counts
        // as read even if isRead is false.
        return readState?.contains(message.id.toString()) ?: false || message.isRead
    }

    fun onItemClick(): Observable<Message> = onClickSubject.asObservable().map { messages[it] }

    class ViewHolder(val view: View, onClickSubject: PublishSubject<Int>) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.project_title) as TextView
        val info: TextView = view.findViewById(R.id.message_info) as TextView
        val message: TextView = view.findViewById(R.id.message_message) as TextView

        init {
            view.setOnClickListener { onClickSubject.onNext(adapterPosition) }
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        ViewHelper.clear(holder?.view)
    }

}
