/*
 * Shows one sub-project, fetched with either a registration id or a sub-project id taken from the
 * intent, and lets the user sign up for it. onCreate picks the id and fetches a
 * SubProjectResponse. On the main thread it fills the title, times, staff counts, manager, address
 * and documents through updateView, then adds a registrations fragment when the response carries
 * registrations. The sign-up button's text, background, click listener and arrow follow the
 * SubProject's registration status. A tap sends a sign-up request whose answer changes that same
 * SubProject object, posts a ProjectSignUpEvent, shows a dialog and redraws the button; failures
 * end as toasts or alert dialogs.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.bindView
import com.google.gson.JsonParseException
import com.trello.rxlifecycle.ActivityEvent
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import nl.norrotra.fund.R
import nl.norrotra.fund.adapters.DocumentsAdapter
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.events.ProjectSignUpEvent
import nl.norrotra.fund.fragments.ProjectRegistrationsFragment
import nl.norrotra.fund.models.Document
import nl.norrotra.fund.models.ProjectManager
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.models.SubProjectResponse
import nl.norrotra.fund.models.errors.ApiError
import nl.norrotra.fund.models.errors.ApiErrorResponse
import nl.norrotra.fund.utils.CalendarUtils
import nl.norrotra.fund.utils.DateUtils
import nl.norrotra.fund.utils.RegistrationUtils
import nl.norrotra.fund.utils.Screen
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.toast
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers

class SubProjectDetailsActivity : BaseActivity(), Injector by Inject.instance {

    private val tag = "SubProjectDetailActivity"
    private val signUpButton: TextView by bindView(R.id.sub_project_sign_up)
    private val signUpButtonArrow: ImageView by bindView(R.id.sub_project_sign_up_arrow)
    /**
     * Times are always formatted in Europe/Amsterdam, whatever the device zone is: a start at
     * 07:30 UTC in summer shows as 09:30. SimpleDateFormat keeps internal state, and here it is
     * only used from the main-thread callbacks.
     */
    private val timeFormatter: SimpleDateFormat = SimpleDateFormat("HH:mm").apply {
        timeZone = TimeZone.getTimeZone("Europe/Amsterdam")
    }

    /**
     * Set in onCreate to match the intent extra that was found, and stays null when neither extra
     * is present.
     */
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutInflater.inflate(R.layout.activity_sub_project_details, appContainer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // registration_id is checked first, so it wins when both extras are present. Both kinds of
        // id go to the same fetchSubProject call. getIntExtra gives -1 when the extra is not an
        // Int, and the check below skips the fetch for -1 and for null.
        val id: Int? = when {
            intent.hasExtra("registration_id") -> {
                supportActionBar?.title = getString(R.string.registration)
                type = "registration"
                intent.getIntExtra("registration_id", -1)
            }
            intent.hasExtra("sub_project_id") -> {
                supportActionBar?.title = getString(R.string.project)
                type = "sub_project"
                intent.getIntExtra("sub_project_id", -1)
            }
            else -> null
        }

        if (id != null && id != -1) {
            // Dropped on DESTROY, so a fetch that returns after rotation or close leaves the old
            // activity alone.
            api.fetchSubProject(id)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { subProjectResponse: SubProjectResponse? ->
                                if (subProjectResponse != null) {
                                    // The progress bar is hidden for a non-null response, and on
                                    // error with a message.
                                    findViewById<View>(R.id.progress_bar).visibility = View.GONE
                                    // A response without a subProject still hides the progress bar
                                    // but fills nothing and adds no fragment.
                                    val subProject = subProjectResponse.subProject
                                    if (subProject != null) {
                                        updateView(subProject, subProjectResponse.project?.projectManager, subProjectResponse.documents)
                                        if (subProjectResponse.registrations != null) {
                                            // The registrations fragment is added only when the
                                            // response carries registrations. It is passed the
                                            // staff counts as they were at fetch time, and
                                            // replaces the one restored after a rotation.
                                            val transaction = fragmentManager.beginTransaction()
                                            transaction.replace(R.id.project_registrations_container,
                                                    ProjectRegistrationsFragment.newInstance(
                                                            subProjectResponse.registrations,
                                                            subProject.confirmedStaff,
                                                            subProject.requiredStaff))
                                            // A fetch that returns while the activity is stopped
                                            // still adds the list; the next fetch redoes it anyway.
                                            transaction.commitAllowingStateLoss()
                                        }
                                    }
                                }
                            },
                            {
                                // An IOException is taken to mean there is no connection; every
                                // other error gets the generic message.
                                it.printStackTrace()
                                findViewById<View>(R.id.progress_bar).visibility = View.GONE
                                toast(if (it is IOException) R.string.no_internet_connection else R.string.an_unexpected_error_has_occurred)
                            })
        }
    }

    /**
     * Fills every section from one response. The sign-up button is set up last, after the
     * documents.
     */
    private fun updateView(subProject: SubProject, projectManager: ProjectManager?, documents: List<Document>) {
        val title = findViewById<TextView>(R.id.sub_project_name)
        title.text = subProject.title

        val date = findViewById<TextView>(R.id.sub_project_date)
        date.text = CalendarUtils.formatMultipleDaysDate(subProject.start, subProject.end)

        // The reporting-time row is only made visible when a time is present, for example "Melden
        // om 08:45".
        val reportingTime = subProject.reportingTime
        if (reportingTime != null) {
            val reportingTimeTextView = findViewById<TextView>(R.id.sub_project_report_time)
            reportingTimeTextView.visibility = View.VISIBLE
            val reportingTimeText = "Melden om " + timeFormatter.format(reportingTime)
            reportingTimeTextView.text = reportingTimeText
        }

        val description = findViewById<TextView>(R.id.sub_project_general_info)

        // Three blocks joined by blank lines, for example "09:00 - 17:00 (8 uur)\n\n3 / 10
        // aanmeldingen\n\n16 t/m 99 jaar". When start or end is null, the first block is empty and
        // the text begins with the two newlines.
        val generalInfo = getSubProjectTime(subProject) + "\n\n" +
                getSubProjectApplicationsText(subProject) + "\n\n" +
                "${subProject.minAge} t/m ${subProject.maxAge} jaar"
        description.text = generalInfo

        // Name, email and phone are stacked with blank lines between them. Without a manager, both
        // the section title and its text are hidden.
        if (projectManager != null) {
            val projectManagerView = findViewById<TextView>(R.id.sub_project_manager_text)
            projectManagerView.text = StringBuilder()
                    .append(projectManager.fullName)
                    .append("\n\n")
                    .append(projectManager.email)
                    .append("\n\n")
                    .append(projectManager.phoneNumber)
        } else {
            findViewById<TextView>(R.id.sub_project_manager_title).visibility = View.GONE
            findViewById<TextView>(R.id.sub_project_manager_text).visibility = View.GONE
        }

        val address = findViewById<TextView>(R.id.sub_project_address)
        // The shown text is whatever the address type's toString returns.
        address.text = subProject.address.toString()

        setupDocuments(documents)
        setupSignUpButton(subProject)
    }

    private fun setupDocuments(documents: List<Document>) {
        if (documents.isNotEmpty()) {
            // Each clicked document opens its href with ACTION_VIEW, so the system picks the app
            // that shows it. The click subscription is tied to the lifecycle through
            // bindToLifecycle.
            val documentsAdapter = DocumentsAdapter(this, documents)
            val documentList = findViewById<RecyclerView>(R.id.project_documents)
            val linearLayoutManager = LinearLayoutManager(this)
            documentList.layoutManager = linearLayoutManager
            documentList.adapter = documentsAdapter

            // Setup click listener on Documents
            documentsAdapter.itemClicks()
                    .compose(bindToLifecycle())
                    .subscribe(
                            { document: Document? ->
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(document?.href)))
                            },
                            { it.printStackTrace() })
        } else {
            // An empty list hides the whole documents container, header included.
            findViewById<View>(R.id.project_documents_container).visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The menu item is assumed non-null. Home closes this activity with finish, returning to
        // whatever screen lies below it in the back stack.
        return when (item!!.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupSignUpButton(subProject: SubProject) {
        // The known statuses are checked first, so a sub-project that is already confirmed,
        // reserve or available never gets the sign-up listener. Sign-up is only offered when the
        // status is none of these three. If that check is false as well, the button keeps its
        // layout state.
        when {
            subProject.registrationStatus == RegistrationStatus.CONFIRMED ->
                changeToConfirmedButton()
            subProject.registrationStatus == RegistrationStatus.RESERVE ->
                changeToReserveButton()
            subProject.registrationStatus == RegistrationStatus.AVAILABLE ->
                changeToAvailableButton()
            signUpEnabled(subProject) -> enableSignUp(subProject)
        }
    }

    /**
     * Sign-up is open during either the pre-registration window or the regular one.
     */
    private fun signUpEnabled(subProject: SubProject) =
            subProject.validPreRegistrationTimespan || subProject.validRegistrationTimespan

    /**
     * Confirmed, reserve and available all make the button inert: the listener is removed and the
     * arrow hidden.
     */
    private fun changeToConfirmedButton() {
        signUpButton.setText(R.string.signed_up)
        signUpButton.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.signed_up)
        signUpButton.setOnClickListener(null)
        signUpButtonArrow.visibility = View.GONE
    }

    private fun changeToReserveButton() {
        signUpButton.setText(R.string.reserve)
        signUpButton.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.reserve)
        signUpButton.setOnClickListener(null)
        signUpButtonArrow.visibility = View.GONE
    }

    private fun changeToAvailableButton() {
        signUpButton.setText(R.string.available)
        // Available reuses the reserve background; only the text differs.
        signUpButton.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.reserve)
        signUpButton.setOnClickListener(null)
        signUpButtonArrow.visibility = View.GONE
    }

    private fun enableSignUp(subProject: SubProject) {
        signUpButton.setText(R.string.sign_up)
        signUpButton.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.sign_up)

        // The listener captures this SubProject instance, so a later signUp reads the status and
        // counts as signUp itself has changed them.
        signUpButton.setOnClickListener { signUp(subProject) }
        signUpButtonArrow.visibility = View.VISIBLE
    }

    private fun signUp(subProject: SubProject) {
        val signUpProgressBar: ProgressBar = findViewById(R.id.sub_project_sign_up_progress_bar)

        // The progress bar slides down from 10 dp above its place to rest, over 160 ms and
        // speeding up as it goes.
        val progressAnimationDistance = Screen.dpToPx(this, -10)
        val signUpProgressAnimation = TranslateAnimation(0f, 0f,
                progressAnimationDistance.toFloat(), 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 160
        }

        signUpProgressBar.visibility = View.VISIBLE
        signUpProgressBar.startAnimation(signUpProgressAnimation)
        // No second request while this one runs; the answer sets the listener again.
        signUpButton.setOnClickListener(null)

        // The request lives until DESTROY. throttleFirst passes the first emission and drops any
        // others within one second of it.
        api.signUpForProject(subProject)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                        { registrationStatus: RegistrationStatus? ->
                            subProject.registrationStatus = registrationStatus
                            // Only a confirmed answer adds one to the local confirmedStaff, so 3
                            // of 10 becomes 4 of 10. Reserve and available leave the count alone.
                            // This method does not redraw the general info text.
                            if (registrationStatus == RegistrationStatus.CONFIRMED) {
                                subProject.confirmedStaff = subProject.confirmedStaff + 1
                            }
                            // Posted on every successful answer, whatever the status.
                            bus.post(ProjectSignUpEvent())
                            signUpProgressBar.visibility = View.INVISIBLE
                            signUpButton.setOnClickListener { signUp(subProject) }

                            // The dialog comes first, then the button takes the new status, which
                            // replaces the listener set just above for the three known statuses.
                            showDialogFor(subProject, registrationStatus!!)
                            updateRegistrationButton(registrationStatus)
                        }, { error ->
                    Log.e(tag, "Error signing up for project", error)
                    // On failure, the listener is restored so the user can try again.
                    signUpProgressBar.visibility = View.INVISIBLE
                    signUpButton.setOnClickListener { signUp(subProject) }
                    showErrorMessage(error)
                })
    }

    /**
     * A null or unlisted status leaves the button as it is, including any sign-up listener it
     * already has.
     */
    private fun updateRegistrationButton(registrationStatus: RegistrationStatus?) {
        when (registrationStatus) {
            RegistrationStatus.CONFIRMED -> changeToConfirmedButton()
            RegistrationStatus.AVAILABLE -> changeToAvailableButton()
            RegistrationStatus.RESERVE -> changeToReserveButton()
            else -> {}
        }
    }

    private fun showErrorMessage(error: Throwable) {
        when (error) {
            is IOException -> toast(R.string.sign_up_no_internet)
            is HttpException -> {
                try {
                    // The error body is read once as an ApiErrorResponse, and one dialog is shown
                    // per error. An empty body or a null error list shows nothing.
                    val errorResponse = gson.fromJson(error.response().errorBody().string(), ApiErrorResponse::class.java)
                    errorResponse?.errors?.forEach { apiError -> showRegistrationErrorDialog(apiError) }
                } catch (exception: JsonParseException) {
                    // A body that is not valid JSON, or one that cannot be read, falls back to the
                    // generic sign-up error.
                    toast(R.string.unexpected_sign_up_error)
                } catch (exception: IOException) {
                    toast(R.string.unexpected_sign_up_error)
                }
            }
            else ->
                toast(R.string.unexpected_sign_up_error)
        }
    }

    private fun showRegistrationErrorDialog(error: ApiError) {
        // An error without both a title and a detail is skipped without any message.
        if (error.detail != null && error.title != null) {
            alert(error.detail, error.title) {
                positiveButton(android.R.string.ok) { dismiss() }
            }.show()
        }
    }

    private fun showDialogFor(subProject: SubProject, registrationStatus: RegistrationStatus) {
        // A dialog only appears when RegistrationUtils gives both a title and a message for this
        // status; otherwise nothing is shown.
        val title = RegistrationUtils.getTitleForRegistrationStatus(registrationStatus)
        val message = RegistrationUtils.getMessageForRegistrationStatus(subProject.title, registrationStatus)
        if (title != null && message != null) {
            alert(message, title) {
                positiveButton(android.R.string.ok) { dismiss() }
            }.show()
        }
    }

    private fun getSubProjectTime(subProject: SubProject): String {
        val start: Date? = subProject.start
        val end: Date? = subProject.end

        // With start 09:00 and end 17:00, and DateUtils.differenceInHours giving 8, this reads
        // "09:00 - 17:00 (8 uur)". A missing start or end gives an empty string.
        return if (start != null && end != null) {
            val hours: Long = DateUtils.differenceInHours(end, start)
            val startTime = timeFormatter.format(start)
            val endTime = timeFormatter.format(end)
            "$startTime - $endTime ($hours uur)"
        } else {
            ""
        }

    }

    /**
     * With confirmedStaff 3 and requiredStaff 10, this reads "3 / 10 aanmeldingen", taken from the
     * current SubProject fields.
     */
    private fun getSubProjectApplicationsText(subProject: SubProject) = "${subProject.confirmedStaff} / ${subProject.requiredStaff} aanmeldingen"
}
