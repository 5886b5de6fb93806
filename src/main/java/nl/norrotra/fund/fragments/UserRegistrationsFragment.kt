/*
 * Shows the user's registrations in a pull-to-refresh list and opens a detail screen when one is
 * tapped. onCreateView wires the list, the swipe gesture, a bus listener for sign-up events and an
 * initial fetch; the swipe and the bus both end up in refreshRegistrationsList. Both fetch paths
 * replace the adapter's registrations wholesale on the main thread and then toggle a shared error
 * panel. The fetch and bus subscriptions are bound to the fragment's DESTROY event.
 */
package nl.norrotra.fund.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.trello.rxlifecycle.FragmentEvent
import com.trello.rxlifecycle.components.support.RxFragment
import java.io.IOException
import nl.norrotra.fund.R
import nl.norrotra.fund.activities.SubProjectDetailsActivity
import nl.norrotra.fund.adapters.RegistrationsAdapter
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.events.ProjectSignUpEvent
import nl.norrotra.fund.models.Registration
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class UserRegistrationsFragment : RxFragment(), Injector by Inject.instance {

    private lateinit var adapter: RegistrationsAdapter
    private lateinit var registrationsList: UltimateRecyclerView

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_registrations, container, false)

        setHasOptionsMenu(true)

        adapter = RegistrationsAdapter(activity)

        registrationsList = view.findViewById(R.id.user_registrations_list) as UltimateRecyclerView
        val linearLayoutManager = LinearLayoutManager(activity)

        // Only ProjectSignUpEvent passes the filter; each one triggers a full refetch of the list.
        bus.events()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter({ it is ProjectSignUpEvent }).subscribe({
            refreshRegistrationsList()
        })

        registrationsList.enableDefaultSwipeRefresh(true)
        // A swipe goes through reloadRegistrationsList, which only delegates to
        // refreshRegistrationsList.
        registrationsList.setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            reloadRegistrationsList()
        })

        registrationsList.setLayoutManager(linearLayoutManager)
        // The spinner is shown before the first fetch starts; the success and error handlers below
        // turn it off.
        registrationsList.setRefreshing(true)
        registrationsList.adapter = adapter

        // Each fetch error reaches retryWhen. If the list is still empty, the error panel is shown
        // and the click stream of the retry button is returned, so every tap resubscribes to
        // fetchUserRegistrations. If entries are already shown, an empty Observable ends the chain
        // without calling any handler. For example, a network drop while three entries are listed
        // leaves those three in place and shows no panel.
        api.fetchUserRegistrations()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen { attempts ->
                    (attempts as Observable<Any>).observeOn(AndroidSchedulers.mainThread())
                            .flatMap { throwable ->
                                if (adapter.registrations.isEmpty()) {
                                    val errorView = view.findViewById<View>(R.id.error_view)
                                    errorView.visibility = View.VISIBLE

                                    val errorRetry = view.findViewById<View>(R.id.error_retry)
                                    errorRetry.visibility = View.VISIBLE

                                    // An IOException gets the no-connection text; every other
                                    // failure gets the generic message.
                                    if (throwable is IOException) {
                                        (view.findViewById(R.id.error_text) as TextView).setText(R.string.no_internet_connection)
                                    } else {
                                        (view.findViewById(R.id.error_text) as TextView).setText(R.string.an_unexpected_error_has_occurred)
                                    }

                                    // Retry the request once the user taps the retry button
                                    RxView.clicks(errorRetry).map { Unit }
                                            .doOnNext({
                                                // Each tap turns the spinner back on before the
                                                // request is resubscribed.
                                                registrationsList.setRefreshing(true)
                                            })
                                } else {
                                    Observable.empty<Any>()
                                }
                            }
                }
                .subscribe({
                    // The list is cleared before adding, so a retried or repeated load never
                    // duplicates entries.
                    registrationsList.setRefreshing(false)
                    adapter.registrations.clear()
                    adapter.registrations.addAll(it)

                    adapter.notifyDataSetChanged()

                    // An empty result reuses the error panel for the no-registrations message and
                    // hides the retry button.
                    if (it.isNotEmpty()) {
                        val errorView = view.findViewById<View>(R.id.error_view)
                        errorView.visibility = View.GONE
                    } else {
                        val errorView = view.findViewById<View>(R.id.error_view)
                        errorView.visibility = View.VISIBLE

                        (view.findViewById(R.id.error_text) as TextView).setText(R.string.you_dont_have_any_registrations)

                        val errorRetry = view.findViewById<View>(R.id.error_retry)
                        errorRetry.visibility = View.GONE
                    }
                }, {
                    // Fetch failures are handled by retryWhen, so this handler only runs if that
                    // retry handling itself fails.
                    it.printStackTrace()
                    registrationsList.setRefreshing(false)
                })

        adapter.onItemClick().subscribe({
            openSubProjectDetailActivity(it)
        })

        return view
    }

    private fun reloadRegistrationsList() {
        refreshRegistrationsList()
    }

    /**
     * Unlike the first load, there is no retry here. takeUntil drops the request as soon as an
     * item is tapped. An empty result leaves the error panel as it was.
     */
    private fun refreshRegistrationsList() {
        registrationsList.setRefreshing(true)

        api.fetchUserRegistrations()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .takeUntil(adapter.onItemClick())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    registrationsList.setRefreshing(false)

                    adapter.registrations.clear()
                    adapter.registrations.addAll(result)
                    adapter.notifyDataSetChanged()

                    if (result.isNotEmpty()) {
                        // The fragment's view can be null if the response arrives after the view
                        // is destroyed but before DESTROY ends the subscription.
                        view?.let {
                            it.findViewById<View>(R.id.error_view)?.let { errorView ->
                                errorView.visibility = View.GONE
                            }
                        }
                    }
                }, {
                    // A failed refresh only stops the spinner; the entries already shown stay in
                    // the list.
                    it.printStackTrace()
                    registrationsList.setRefreshing(false)
                }, {
                    // A tap ends the refresh without a value, which still stops the spinner.
                    registrationsList.setRefreshing(false)
                })
    }

    /**
     * A null registration, or one without a subProject, is ignored. Otherwise the subproject's id
     * is passed under the key "registration_id", together with the parent project title.
     */
    private fun openSubProjectDetailActivity(registration: Registration?) {
        registration?.let {
            if (registration.subProject != null) {
                val intent = Intent(activity, SubProjectDetailsActivity::class.java)
                intent.putExtra("registration_id", registration.subProject.id)
                intent.putExtra("main_project_title", registration.projectTitle)

                startActivity(intent)
            }
        }
    }

}
