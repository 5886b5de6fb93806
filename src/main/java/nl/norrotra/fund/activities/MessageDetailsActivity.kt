/*
 * Shows one message in full, with the projects and subprojects it links to listed below it.
 * onCreate gets the message either by parsing JSON from the "push" extra or by looking up
 * "message_id" in messagesManager. If no message results, no layout is inflated. A found message
 * is marked read, rendered as a header on the RecyclerView, and its links are fetched from the api
 * into the ProjectsAdapter, whose clicks open detail screens. Up always returns to MainActivity,
 * and Back does so only when the screen was opened from a push.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import butterknife.bindView
import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader
import com.trello.rxlifecycle.ActivityEvent
import nl.norrotra.fund.R
import nl.norrotra.fund.adapters.ProjectsAdapter
import nl.norrotra.fund.data.MessageReadStateSyncer
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.events.MessageReadEvent
import nl.norrotra.fund.models.Message
import nl.norrotra.fund.models.MessageLink
import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.ProjectListItem
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.models.SubProjectResponse
import nl.norrotra.fund.preferences.MessageReadPreference
import org.jetbrains.anko.toast
import org.ocpsoft.pretty.time.PrettyTime
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class MessageDetailsActivity : BaseActivity(), Injector by Inject.instance {

    private val logTag = "MessageDetailsActivity"

    private val contentRecyclerView by bindView<RecyclerView>(R.id.message_content_view)
    /**
     * Assigned only when a message is found, and fetchLinkedProjects, which fills it, runs only in
     * that case.
     */
    private lateinit var adapter: ProjectsAdapter<ProjectListItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Parse message either from push message or message ID
        var message: Message? = null
        if (intent.extras.containsKey("push")) {
            try {
                // Malformed JSON throws here and is reported with a toast, leaving message null.
                message = gson.fromJson(intent.getStringExtra("push"), Message::class.java)
            } catch(e: Exception) {
                toast(R.string.cannot_open_push)
            }
        } else if (intent.extras.containsKey("message_id")) {
            message = messagesManager.find(intent.getIntExtra("message_id", -1))
        } else {
            toast(R.string.cannot_open_push)
        }

        // With no message the activity shows no content view, and no fetch or read marking
        // happens.
        if (message != null) {
            // If the message is not marked as read yet, mark it as read
            if (!message.isRead) {
                // Runs before the views are built, so MessageReadEvent is posted even if later
                // steps fail.
                setMessageAsRead(message)
            }

            layoutInflater.inflate(R.layout.activity_message, appContainer)

            adapter = ProjectsAdapter(this)
            // A clicked item that is neither a Project nor a SubProject is ignored.
            adapter.onItemClick().subscribe { projectListItem ->
                when (projectListItem) {
                    is Project -> openProjectDetailsActivity(projectListItem)
                    is SubProject -> openSubProjectDetailsActivity(projectListItem)
                }
            }
            val linearLayoutManager = LinearLayoutManager(this)
            contentRecyclerView.layoutManager = linearLayoutManager
            contentRecyclerView.adapter = adapter

            getMessageContentView(message).attachTo(contentRecyclerView)

            fetchLinkedProjects(message)
        }
    }

    override fun onBackPressed() {
        // The "push" extra marks a launch from a notification, in which case the back stack may
        // not hold MainActivity.
        val launchedFromNotification = intent.extras.containsKey("push")

        if (launchedFromNotification) {
            navigateToMainActivity()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigateToMainActivity()
        }

        // Returns true for every item, so no menu selection reaches the superclass handler.
        return true
    }

    /**
     * Might be called in event of notification to close this activity and transit to the main activity
     */
    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a new one,
        // and finish() then drops this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    private fun getMessageContentView(message: Message): RecyclerViewHeader {
        // PrettyTime formats createdAt relative to now, giving text such as "2 days ago".
        val elapsedTime = PrettyTime().format(message.createdAt)

        val headerView = RecyclerViewHeader.fromXml(this, R.layout.view_message_details_header)
        (headerView.findViewById(R.id.project_title) as TextView).text = message.title

        // With an organisation the info line reads like "Name • 2 days ago", and without one it
        // shows only the elapsed time.
        val organisationName = message.organization?.organisationName
        (headerView.findViewById(R.id.message_info) as TextView).text = if (organisationName != null) {
            "$organisationName \u2022 $elapsedTime"
        } else {
            elapsedTime
        }

        (headerView.findViewById(R.id.message_message) as TextView).text = message.message

        return headerView
    }

    private fun fetchLinkedProjects(message: Message) {
        val links = message.links
        if (links != null) {
            // flatMap merges the fetches as they finish, so results arrive in completion order,
            // not link order. onErrorResumeNext turns a failed fetch into an empty result so the
            // other links still load.
            val linksObservable = Observable.from(links)
                    .flatMap { link ->
                        when {
                            // Links with an id of 0 or null are skipped, and only subproject and
                            // project links are fetched; other link types add nothing.
                            link.id == 0 || link.id == null -> Observable.empty()
                            // Responses without a subProject are dropped here, which is what lets
                            // the later !! hold.
                            link.type == MessageLink.SUBPROJECT -> api.fetchSubProject(link.id)
                                    .onErrorResumeNext(Observable.empty())
                                    .flatMap { if (it?.subProject != null) Observable.just(it) else Observable.empty() }
                            link.type == MessageLink.PROJECT -> api.fetchProject(link.id)
                                    .onErrorResumeNext(Observable.empty())
                                    .flatMap { if (it != null) Observable.just(it) else Observable.empty() }
                            else -> Observable.empty()
                        }
                    }
            // toList emits once, after every link fetch has completed, so the adapter is filled in
            // a single pass. bindUntilEvent ends the chain when the activity is destroyed.
            linksObservable.compose(bindUntilEvent(ActivityEvent.DESTROY)).toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { subProjectsResponses ->
                                adapter.projectListItems.clear()

                                // The list is cleared first, so the adapter holds only this run's
                                // results. For example, two subproject links and one project link
                                // give three rows.
                                for (subProjectResponse in subProjectsResponses) {
                                    // The subproject is non-null here because responses without
                                    // one were filtered out above. A missing project title becomes
                                    // "". A project is its own row under its title.
                                    when (subProjectResponse) {
                                        is SubProjectResponse -> adapter.projectListItems.add(Pair(subProjectResponse.project?.title ?: "", subProjectResponse.subProject!!))
                                        is Project -> adapter.projectListItems.add(Pair(subProjectResponse.title, subProjectResponse))
                                    }
                                }
                                // The data set changes in one step, so a full refresh is used.
                                adapter.notifyDataSetChanged()
                            },
                            { e ->
                                e.printStackTrace()
                            }
                    )
        }
    }

    private fun openProjectDetailsActivity(project: Project) {
        val intent = Intent(this, ProjectDetailsActivity::class.java)
        // The project is passed as JSON, so the receiving screen must parse it with a compatible
        // Gson mapping.
        intent.putExtra("state_project", gson.toJson(project))
        startActivity(intent)
    }

    private fun openSubProjectDetailsActivity(subProject: SubProject) {
        val intent = Intent(this, SubProjectDetailsActivity::class.java)
        intent.putExtra("sub_project_id", subProject.id)
        intent.putExtra("main_project_title", subProject.title)
        startActivity(intent)
    }

    private fun setMessageAsRead(message: Message) {
        // Set locally before the event is posted, so bus subscribers already see the message as
        // read.
        message.isRead = true
        bus.post(MessageReadEvent())

        // The id is passed both to MessageReadStateSyncer and straight to api.markMessagesAsRead.
        // Only the direct call's outcome is logged.
        val messageReadStateSyncer = MessageReadStateSyncer(api, MessageReadPreference(preferences))
        messageReadStateSyncer.markMessageAsRead(message.id)
        api.markMessagesAsRead(listOf(message.id))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Log.i(logTag, "Marked message with ID: ${message.id} as read")
                    },
                    {
                        // A failure is only logged, and the local isRead flag stays true.
                        e -> Log.e(logTag, "Error marking message with ID: ${message.id} as read", e)
                    }
                )
    }
}
