/*
 * Binds a mutable list of registrations to RecyclerView rows that show a title, a date span, clock
 * times and an organization color bar. The first row of each status group also shows a colored
 * status header. Callers fill the public registrations list and must notify the adapter
 * themselves, because nothing here changes the list. Each ViewHolder pushes its adapter position
 * into one shared PublishSubject when clicked. onItemClick maps that position back to a
 * registration.
 */
package nl.norrotra.fund.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.bindView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.norrotra.fund.R
import nl.norrotra.fund.models.Organization
import nl.norrotra.fund.models.Registration
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.utils.CalendarUtils
import rx.Observable
import rx.subjects.PublishSubject

class RegistrationsAdapter(private val context: Context) : RecyclerView.Adapter<RegistrationsAdapter.ViewHolder>() {
    /**
     * Formats only hours and minutes in 24-hour form and is used for both the start and end times
     * of a sub project.
     */
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale("nl"))
    private val inflater = LayoutInflater.from(context)
    /**
     * Carries row positions, not registrations, from every view holder's click listener, so one
     * stream serves all rows.
     */
    private val onClickSubject = PublishSubject.create<Int>()
    /**
     * The JvmName gives the property getter another JVM name so it does not clash with the
     * explicit getRegistrations() below, which has the same JVM signature.
     */
    @get:JvmName("registrationList")
    val registrations = mutableListOf<Registration>()

    // First index of each registration status, used to place the section separators.
    private val separatorPositions: Map<Int, RegistrationStatus>
        get() = this.registrations
                .mapIndexedNotNull { index, registration -> registration.registrationStatus?.let { Pair(index, it) } }
                .distinctBy { it.second }
                .toMap()

    /**
     * Returns the adapter's own list as a read-only List view, with no copy, so later changes to
     * registrations show through it.
     */
    fun getRegistrations(): List<Registration> {
        return this.registrations
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false so the parent's layout params apply, while the RecyclerView
        // attaches the view itself.
        val itemView = inflater.inflate(R.layout.item_registration, parent, false)
        return ViewHolder(itemView, onClickSubject)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val registration = this.registrations[position]


        val date: Date? = registration.subProject?.start
        val endDate: Date? = registration.subProject?.end

        // A date span is shown only when both start and end exist. Otherwise the text is set to
        // empty, which also clears text left by a recycled row.
        if(date != null && endDate != null) {
            val datumPeriode = CalendarUtils.formatMultipleDaysDate(date, endDate)
            viewHolder.dateTextView.text = datumPeriode
        } else {
            viewHolder.dateTextView.text = ""
        }

        // Uses the same condition as the date, so start 09:00 and end 17:30 give "09:00 - 17:30",
        // and a missing bound gives an empty string.
        val time = if (date != null && endDate != null) "${timeFormatter.format(date)} - ${timeFormatter.format(endDate)}" else ""

        viewHolder.titleTextView.text = registration.trimmedTitle()
        viewHolder.timeTextView.text = time

        // Only PERSONEELSERVICE gets its own color. Every other organization, and a missing sub
        // project or organization, falls back to the dwn color.
        val color = if (registration.subProject?.organization != null) {
            when (registration.subProject?.organization) {
                Organization.PERSONEELSERVICE -> ContextCompat.getColor(context, R.color.personeelsservice)
                else -> ContextCompat.getColor(context, R.color.dwn)
            }
        } else {
            ContextCompat.getColor(context, R.color.dwn)
        }

        viewHolder.organizationIndicator.setBackgroundColor(color)

        // Handles if the separator needs to be visible or not. On the position of the separator it is visible.
        viewHolder.separatorContainer.visibility = View.GONE
        // Views are recycled, so the separator is hidden first and shown only on the first row of
        // each status. The map keys are adapter positions, rows with a null status are skipped, and
        // distinctBy keeps the first index per status. For example, statuses CONFIRMED, CONFIRMED,
        // AVAILABLE give {0: CONFIRMED, 2: AVAILABLE}. One header per status therefore relies on
        // the list being grouped by status. The getter rebuilds the map on every access.
        if (this.separatorPositions.containsKey(position) && separatorPositions[position] == registration.registrationStatus) {
            viewHolder.separatorContainer.visibility = View.VISIBLE
            if (registration.registrationStatus == RegistrationStatus.CONFIRMED) {
                viewHolder.separatorContainer.setBackgroundResource(R.drawable.separator_green)
                viewHolder.separator.setText(R.string.confirmed_projects)
            } else if (registration.registrationStatus == RegistrationStatus.AVAILABLE) {
                viewHolder.separatorContainer.setBackgroundResource(R.drawable.separator_yellow)
                viewHolder.separator.setText(R.string.available)
            } else if (registration.registrationStatus == RegistrationStatus.RESERVE) {
                viewHolder.separatorContainer.setBackgroundResource(R.drawable.separator_yellow)
                viewHolder.separator.setText(R.string.reserve)
            } else if (registration.registrationStatus == RegistrationStatus.DEREGISTERED) {
                viewHolder.separatorContainer.setBackgroundResource(R.drawable.separator_red)
                viewHolder.separator.setText(R.string.deregistered)
            } else if (registration.registrationStatus == RegistrationStatus.UNKNOWN) {
                viewHolder.separator.setText(R.string.unknown)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.registrations.size
    }

    /**
     * The position is looked up when the click arrives, so it reflects the list at that moment.
     * Because PublishSubject does not replay, subscribers see only clicks made after they
     * subscribe.
     */
    fun onItemClick(): Observable<Registration> {
        return onClickSubject.asObservable().map { this.registrations[it] }
    }

    /**
     * ButterKnife's bindView delegates find each view lazily on first access. The click listener
     * is set once per holder and reads adapterPosition at click time, so a recycled holder reports
     * the row it currently shows.
     */
    class ViewHolder(val view: View, onClickSubject: PublishSubject<Int>) : RecyclerView.ViewHolder(view) {
        val content: View by bindView(R.id.project_content)
        val separator: TextView by bindView(R.id.separator)
        val separatorContainer: View by bindView(R.id.separator_container)
        val organizationIndicator: View by bindView(R.id.organization_indicator)
        val titleTextView: TextView by bindView(R.id.registrations_title)
        val dateTextView: TextView by bindView(R.id.date)
        val timeTextView: TextView by bindView(R.id.time)

        init {
            view.setOnClickListener {
                onClickSubject.onNext(adapterPosition)
            }
        }
    }
}
