/*
 * Binds (title, item) pairs to rows of a RecyclerView. Callers fill projectListItems;
 * onCreateViewHolder inflates a row whose ViewHolder reports clicks into one PublishSubject shared
 * by every row; onBindViewHolder fills the date, staff count, organization colour and, for
 * sub-projects, a registration badge. A click travels from the row's listener as an adapter
 * position through the subject, and onItemClick turns that position back into the item. The lookup
 * happens when the click is emitted, so the list must still hold that index at that moment.
 */
package nl.norrotra.fund.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindOptionalView
import butterknife.bindView

import com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper

import nl.norrotra.fund.R
import nl.norrotra.fund.models.Organization
import nl.norrotra.fund.models.ProjectListItem
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.utils.CalendarUtils

import org.jetbrains.anko.setTextResource

import rx.Observable
import rx.subjects.PublishSubject

class ProjectsAdapter<T : ProjectListItem>(private val context: Context) : RecyclerView.Adapter<ProjectsAdapter.ViewHolder>() {

    /**
     * Shared by all holders; as a PublishSubject it delivers only clicks made after a subscriber
     * attached.
     */
    private val onClickSubject = PublishSubject.create<Int>()

    /**
     * The first value is the row's title and the second its item. It is a plain list, so changing
     * it does not refresh the view; callers must notify the adapter themselves.
     */
    val projectListItems: MutableList<Pair<String, T>> = mutableListOf()

    override fun getItemCount() = projectListItems.size

    override fun onCreateViewHolder(view: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_project, view, false)
        return ViewHolder(itemView, onClickSubject)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val title = projectListItems[position].first
        val project = projectListItems[position].second

        // A date shows only when both ends are set; otherwise the text is cleared so a recycled
        // row cannot keep an earlier date.
        if (project.start != null && project.end != null) {
            val date = CalendarUtils.formatMultipleDaysDate(project.start!!, project.end!!)
            viewHolder.dateTextView.text = date
        } else {
            viewHolder.dateTextView.text = ""
        }

        viewHolder.titleTextView.text = title

        if (project is SubProject && project.registrationStatus != null) {
            viewHolder.subProjectTitleTextView?.text = project.title
            // Made visible first because the else branch below may hide it again.
            viewHolder.registrationStatus?.visibility = View.VISIBLE

            // Tint the status badge per registration state; unknown states hide it
            when (project.registrationStatus) {
                // CONFIRMED and AVAILABLE share the same green tint.
                RegistrationStatus.CONFIRMED -> {
                    viewHolder.registrationStatus?.background?.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_ATOP)
                }
                RegistrationStatus.AVAILABLE -> {
                    viewHolder.registrationStatus?.background?.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_ATOP)
                }
                RegistrationStatus.RESERVE -> {
                    viewHolder.registrationStatus?.background?.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_ATOP)
                }
                RegistrationStatus.DEREGISTERED -> {
                    viewHolder.registrationStatus?.background?.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_ATOP)
                }
                else -> {
                    viewHolder.registrationStatus?.visibility = View.GONE
                }
            }

            // The badge text comes from the status's own string resource and is left unchanged
            // when that resource is null.
            project.registrationStatus?.pastParticipleStringRes?.let {
                viewHolder.registrationStatus?.setTextResource(it)
            }
        } else {
            // A recycled holder may still show another row's sub-project and badge.
            viewHolder.subProjectTitleTextView?.text = ""
            viewHolder.registrationStatus?.visibility = View.GONE
        }

        // The icon is wrapped and tinted with a fixed colour on every bind.
        val wrappedDrawable = DrawableCompat.wrap(viewHolder.peopleIcon.drawable)
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#757575"))
        viewHolder.peopleIcon.setImageDrawable(wrappedDrawable)

        val required = project.requiredStaff
        val confirmed = project.confirmedStaff

        // For example, 3 confirmed of 5 required shows "3/5".
        viewHolder.currentRegistrationsTextView.text = "$confirmed/$required"

        // Only PERSONEELSERVICE gets its own colour; every other organization, including null,
        // falls to the dwn colour.
        viewHolder.organizationIndicator.setBackgroundColor(when (project.organization) {
            Organization.PERSONEELSERVICE -> ContextCompat.getColor(context, R.color.personeelsservice)
            else -> ContextCompat.getColor(context, R.color.dwn)
        })
    }

    fun onItemClick(): Observable<T> = onClickSubject.asObservable().map { projectListItems[it].second }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        // Hands the row's root view to ViewHelper.clear; a null holder passes null.
        ViewHelper.clear(holder?.view)
    }

    /**
     * The two optional bindings are nullable because the inflated layout may lack those ids, so
     * every use goes through ?.
     */
    class ViewHolder(val view: View, onClickPublishSubject: PublishSubject<Int>) : RecyclerView.ViewHolder(view) {
        val organizationIndicator: View by bindView(R.id.organization_indicator)
        val titleTextView: TextView by bindView(R.id.project_title)
        val dateTextView: TextView by bindView(R.id.date)
        val currentRegistrationsTextView: TextView by bindView(R.id.current_registrations)
        val peopleIcon: ImageView by bindView(R.id.people_icon)
        val subProjectTitleTextView: TextView? by bindOptionalView(R.id.project_sub_project_name)
        val registrationStatus: TextView? by bindOptionalView(R.id.project_registration_status)

        init {
            // Registered once per holder and reads adapterPosition at click time, so a row that
            // has moved reports its current position rather than the position it was bound at.
            view.setOnClickListener {
                onClickPublishSubject.onNext(adapterPosition)
            }
        }
    }
}
