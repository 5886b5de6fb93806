/*
 * Shows the available sub-projects in a swipe-to-refresh list and opens a details screen for a
 * tapped row. Each row pairs a sub-project with its parent project's trimmed title. onCreateView
 * builds the adapter and then calls setupProjectsList, which wires the list and starts the first
 * fetch from the injected api. Only that first fetch shows the error view and waits for the retry
 * button. Later reloads come from the swipe gesture or a sign-up event and go through
 * refreshProjectsList, with results observed on the main thread before views change.
 */
package nl.norrotra.fund.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.trello.rxlifecycle.FragmentEvent
import com.trello.rxlifecycle.components.support.RxFragment
import nl.norrotra.fund.R
import nl.norrotra.fund.activities.SubProjectDetailsActivity
import nl.norrotra.fund.adapters.ProjectsAdapter
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.events.ProjectSignUpEvent
import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.SubProject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.io.IOException

class ProjectsFragment : RxFragment(), Injector by Inject.instance {

    private lateinit var projectsList: UltimateRecyclerView
    private lateinit var adapter: ProjectsAdapter<SubProject>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The instance is kept across configuration changes, but onCreateView still runs for each
        // new view, so the adapter, list wiring and first fetch are set up again each time.
        retainInstance = true

        val rootView = inflater.inflate(R.layout.fragment_projects, container, false)
        setHasOptionsMenu(true)

        // Must exist before setupProjectsList, which attaches it to the list and reads its item
        // list.
        adapter = ProjectsAdapter(activity)

        setupProjectsList(rootView)

        // A sign-up event reloads the list, until this view is destroyed; a retained fragment
        // subscribes again with its next view.
        bus.events().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).filter { it is ProjectSignUpEvent }.subscribe {
            refreshProjectsList()
        }

        return rootView
    }

    private fun setupProjectsList(rootView: View) {
        projectsList = rootView.findViewById(R.id.projects_list) as UltimateRecyclerView
        val linearLayoutManager = LinearLayoutManager(activity)
        with(projectsList) {
            enableDefaultSwipeRefresh(true)
            // Pulling down reloads through refreshProjectsList, which has no retry and leaves the
            // error view as it is.
            setDefaultOnRefreshListener { reloadProjectsList() }
            setLayoutManager(linearLayoutManager)
            setAdapter(this@ProjectsFragment.adapter)
            // Shows the spinner at once for the first fetch below; its success and error handlers
            // hide it again.
            setRefreshing(true)
        }

        adapter.onItemClick().subscribe { openSubProjectDetailActivity(it) }

        // On failure, show the error view and retry once the user taps retry (only while the list is empty)
        api.fetchProjects().retryWhen { it.observeOn(AndroidSchedulers.mainThread()).flatMap { error ->
            if (!adapter.projectListItems.isEmpty()) {
                Observable.empty<Any>()
            }
            else {
                rootView.findViewById<View>(R.id.error_view).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.error_retry).visibility = View.VISIBLE
                // An IOException is shown as a missing connection; any other error gets a generic
                // message.
                if (error is IOException) {
                    (rootView.findViewById(R.id.error_text) as TextView).setText(R.string.no_internet_connection)
                }
                else {
                    (rootView.findViewById(R.id.error_text) as TextView).setText(R.string.an_unexpected_error_has_occurred)
                }
                // Each tap on retry emits one item, which makes retryWhen subscribe to
                // fetchProjects again; doOnNext shows the spinner for that new attempt.
                RxView.clicks(rootView.findViewById(R.id.error_retry)).map {
                    Unit
                }.doOnNext {
                    projectsList.setRefreshing(true)
                }
            }
        }
        }.compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    projectsList.setRefreshing(false)

                    // The no-projects message appears only when nothing is listed yet, and the
                    // retry button is hidden because the fetch itself succeeded.
                    if (it.isEmpty() && adapter.projectListItems.isEmpty()) {
                        rootView.findViewById<View>(R.id.error_view).visibility = View.VISIBLE
                        (rootView.findViewById(R.id.error_text) as TextView).setText(R.string.there_are_no_available_projects)
                        rootView.findViewById<View>(R.id.error_retry).visibility = View.GONE
                    }
                    else {
                        // Remove error view if needed
                        rootView.findViewById<View>(R.id.error_view).visibility = View.GONE
                        // Refill adapter
                        adapter.projectListItems.clear()
                        // Each project becomes one row per sub-project: a project with two
                        // sub-projects gives two pairs sharing its trimmed title.
                        adapter.projectListItems.addAll(it.flatMap { project ->
                            project.subProjects!!.map { Pair(project.trimmedTitle(), it) }
                        })
                        adapter.notifyDataSetChanged()
                    }
                }, {
            it.printStackTrace()
            projectsList.setRefreshing(false)
        })
    }

    private fun reloadProjectsList() {
        refreshProjectsList()
    }

    private fun refreshProjectsList() {
        projectsList.setRefreshing(true)
        // Unlike the first fetch, there is no retryWhen here, so an error only stops the spinner.
        // takeUntil drops the reload as soon as a row is tapped, so the list is not refilled while
        // the details screen opens.
        api.fetchProjects().compose(bindUntilEvent<List<Project>>(FragmentEvent.DESTROY)).takeUntil(adapter.onItemClick()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    projectsList.setRefreshing(false)
                    adapter.projectListItems.clear()
                    adapter.projectListItems.addAll(it.flatMap { project ->
                        project.subProjects!!.map { Pair(project.trimmedTitle(), it) }
                    })
                    adapter.notifyDataSetChanged()
                }, {
            it.printStackTrace()
            projectsList.setRefreshing(false)
        }, {
            // A tap ends the reload without a value, which still stops the spinner.
            projectsList.setRefreshing(false)
        })
    }

    fun openSubProjectDetailActivity(subProject: SubProject) {
        projectsList.invalidate()
        val intent = Intent(this.activity, SubProjectDetailsActivity::class.java)
        // Only the id is passed, under the key sub_project_id.
        intent.putExtra("sub_project_id", subProject.id)
        startActivity(intent)
    }
}
