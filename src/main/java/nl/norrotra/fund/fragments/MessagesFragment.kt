/*
 * Shows a pull-to-refresh list of messages from messagesManager, with an error or empty-state
 * view, and opens a details screen when a message is tapped. onCreateView builds the list and
 * adapter, redraws on MessageReadEvent from the bus, and starts the first load through
 * updateMessages. Later loads come from a swipe or a "push_receive" broadcast, and both pass
 * through reloadMessages. Each successful load replaces adapter.messages wholesale on the main
 * thread and stops the spinner. Rx subscriptions are bound to the fragment's DESTROY event, while
 * the receiver lives only between onResume and onPause.
 */
package nl.norrotra.fund.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.jakewharton.rxbinding.view.RxView
import com.trello.rxlifecycle.FragmentEvent
import com.trello.rxlifecycle.components.support.RxFragment

import java.io.IOException

import nl.norrotra.fund.R
import nl.norrotra.fund.activities.MessageDetailsActivity
import nl.norrotra.fund.adapters.MessagesAdapter
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.events.MessageReadEvent
import nl.norrotra.fund.models.Message
import nl.norrotra.fund.preferences.MessageReadPreference

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class MessagesFragment : RxFragment(), Injector by Inject.instance {

    private lateinit var adapter: MessagesAdapter
    private lateinit var messagesList: UltimateRecyclerView

    /**
     * Reloads whatever the intent holds, and only while registered, so broadcasts that arrive
     * while the fragment is paused are never seen.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reloadMessages()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val view = inflater!!.inflate(R.layout.fragment_messages, container, false)

        messagesList = view.findViewById(R.id.messages) as UltimateRecyclerView
        messagesList.layoutManager = LinearLayoutManager(activity)
        setHasOptionsMenu(true)

        val messageReadPreference = MessageReadPreference(preferences)
        adapter = MessagesAdapter(activity, messageReadPreference)
        // The same click stream also acts as the stop signal in refreshMessages.
        adapter.onItemClick().subscribe { message -> openMessageDetailsActivity(message) }
        messagesList.adapter = adapter
        messagesList.enableDefaultSwipeRefresh(true)
        // The spinner is turned on before the first load, and the success or error handler in
        // updateMessages turns it off.
        messagesList.setRefreshing(true)
        messagesList.setDefaultOnRefreshListener { reloadMessages() }

        // Read state is drawn from MessageReadPreference, so a redraw is enough to show a newly
        // read message; other bus events are filtered out.
        bus.events().compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter { it is MessageReadEvent }
                .subscribe { adapter.notifyDataSetChanged() }

        updateMessages()

        return view
    }

    override fun onResume() {
        super.onResume()

        activity.registerReceiver(pushReceiver, IntentFilter("push_receive"))
    }

    override fun onPause() {
        super.onPause()

        activity.unregisterReceiver(pushReceiver)
    }

    private fun updateMessages() {
        // In retryWhen, each error becomes a retry trigger. If the list is empty, the error view
        // is shown and every retry-button tap resubscribes to getMessages. If messages are already
        // shown, the empty Observable completes the trigger stream, which ends the chain without
        // an error.
        messagesManager.getMessages().compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen { attempts ->
                    (attempts as Observable<Any>).observeOn(AndroidSchedulers.mainThread())
                            .flatMap {
                                if (adapter.messages.isEmpty()) {
                                    view?.findViewById<View>(R.id.error_view)?.visibility = View.VISIBLE
                                    view?.findViewById<View>(R.id.error_retry)?.visibility = View.VISIBLE

                                    // Only IOException counts as a lost connection; any other
                                    // throwable, such as a parse failure, gets the generic text.
                                    if (it is IOException) {
                                        view?.let { root -> root.findViewById(R.id.error_text) as TextView }?.setText(R.string.no_internet_connection)
                                    } else {
                                        view?.let { root -> root.findViewById(R.id.error_text) as TextView }?.setText(R.string.an_unexpected_error_has_occurred)
                                    }

                                    // Retry once the user taps the retry button
                                    view?.findViewById<View>(R.id.error_retry)?.let {
                                        // map turns each click into Unit so it can serve as a
                                        // retry signal, and the spinner restarts for the new
                                        // attempt.
                                        RxView.clicks(it)
                                                .map {}
                                                .doOnNext { messagesList.setRefreshing(true) }
                                    }
                                } else {
                                    Observable.empty<Unit>()
                                }
                            }
                }
                .subscribe(
                        {
                            messagesList.setRefreshing(false)

                            // A null or empty result with nothing already on screen shows the "no
                            // messages" text and hides the retry button, because retrying would
                            // not help.
                            if ((it == null || it.isEmpty()) && adapter.messages.isEmpty()) {
                                view?.findViewById<View>(R.id.error_view)?.visibility = View.VISIBLE
                                view?.let { root -> root.findViewById(R.id.error_text) as TextView }?.setText(R.string.there_are_no_messages)
                                view?.findViewById<View>(R.id.error_retry)?.visibility = View.GONE
                            } else {
                                view?.findViewById<View>(R.id.error_view)?.visibility = View.GONE
                                adapter.messages.clear()
                                adapter.messages.addAll(it)
                                adapter.notifyDataSetChanged()
                            }
                        },
                        {
                            // Errors normally become retries or completion inside retryWhen, so
                            // only a failure in the retry handler itself arrives here.
                            it.printStackTrace()
                            messagesList.setRefreshing(false)
                        }
                )
    }

    /**
     * Swipe-to-refresh and push broadcasts both come here and pass clearMessages as true to the
     * manager.
     */
    private fun reloadMessages() {
        refreshMessages(true)
    }

    private fun refreshMessages(clearMessages: Boolean = false) {
        messagesList.setRefreshing(true)
        // takeUntil drops a refresh that is still running once the user taps a message, so a late
        // result cannot replace the list behind the opening details screen.
        messagesManager.getMessages(clearMessages)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .takeUntil(adapter.onItemClick())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            messagesList.setRefreshing(false)
                            // Unlike updateMessages, an empty result here just empties the list,
                            // and errors never show the error view.
                            adapter.messages.clear()
                            adapter.messages.addAll(it)
                            adapter.notifyDataSetChanged()
                        },
                        {
                            it.printStackTrace()
                            messagesList.setRefreshing(false)
                        },
                        // A tap ends the refresh without a value, which still stops the spinner.
                        { messagesList.setRefreshing(false) }
                )
    }


    private fun openMessageDetailsActivity(message: Message) {
        val intent = Intent(activity, MessageDetailsActivity::class.java)
        // Only the id is passed, under the "message_id" key, which the details activity must read
        // back.
        intent.putExtra("message_id", message.id)
        startActivity(intent)
    }
}
