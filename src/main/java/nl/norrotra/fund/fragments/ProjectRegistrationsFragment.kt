/*
 * Shows a list of project registrations plus a confirmed-versus-required staff count. A caller
 * builds the fragment with newInstance, which fills three fields. onCreate refills them from the
 * saved Bundle after recreation, and onSaveInstanceState writes them out, with registrations as
 * Gson JSON and the counts as Serializable. onCreateView then sorts the registrations and inflates
 * one row per entry into the list container, colouring each row by its status and position. The
 * toolbar home button navigates up to the parent activity.
 */
package nl.norrotra.fund.fragments

import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.trello.rxlifecycle.components.RxFragment

import nl.norrotra.fund.R
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.models.ProjectRegistration
import nl.norrotra.fund.models.RegistrationStatus

class ProjectRegistrationsFragment : RxFragment(), Injector by Inject.instance {

    private var registrations = listOf<ProjectRegistration>()
    private var confirmedStaff: Int? = null
    private var requiredStaff: Int? = null

    companion object {
        /**
         * Values go straight into fields rather than into fragment arguments, so they outlive
         * recreation only through onSaveInstanceState.
         */
        fun newInstance(registrations: List<ProjectRegistration>,
                        confirmedStaff: Int,
                        requiredStaff: Int): ProjectRegistrationsFragment {

            val fragment = ProjectRegistrationsFragment()

            fragment.registrations = registrations
            fragment.confirmedStaff = confirmedStaff
            fragment.requiredStaff = requiredStaff

            return fragment

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation or a restored process the system recreates this fragment through the
        // no-arg constructor, so what newInstance set is read back from onSaveInstanceState.
        if (savedInstanceState != null) {
            // Registrations were written as a JSON array, so they are parsed as an array and
            // turned back into a list.
            registrations = gson.fromJson(savedInstanceState.getString("state_registrations"), Array<ProjectRegistration>::class.java).toList()
            // The counts were stored boxed, and casting to Int? keeps a saved null as null.
            confirmedStaff = savedInstanceState.getSerializable("state_confirmed_staff") as Int?
            requiredStaff = savedInstanceState.getSerializable("state_required_staff") as Int?
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("state_registrations", gson.toJson(registrations))
        outState?.putSerializable("state_confirmed_staff", confirmedStaff)
        outState?.putSerializable("state_required_staff", requiredStaff)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val rootView = inflater!!.inflate(R.layout.fragment_project_registrations, container, false)

        val staffNumberView = rootView.findViewById(R.id.project_registrations_total) as TextView
        staffNumberView.text = "$confirmedStaff / $requiredStaff"

        // Sort by status, branch name:
        val registrationsView = rootView.findViewById(R.id.project_registrations_list) as ViewGroup
        addSubProjectRegistrations(registrationsView, sortRegistrationsByBranchName(registrations))

        return rootView
    }

    /**
     * Each sortedBy is stable, so the last key dominates and the earlier keys break ties: status
     * priority descending, then branch, then last name. For example, priorities 1 and 3 become
     * keys -1 and -3, so the priority-3 entry comes first; a null status counts as 0.
     */
    private fun sortRegistrationsByBranchName(registrations: List<ProjectRegistration>): List<ProjectRegistration> =
            registrations
                    .sortedBy { it.personLastName }
                    .sortedBy { it.branch }
                    .sortedBy { -(it.status?.priority ?: 0) }


    private fun addSubProjectRegistrations(registrationsView: ViewGroup, subProjectRegistrations: List<ProjectRegistration>?) {

        // A null or empty list adds no rows. Index is the position in the sorted list and drives
        // the alternating shades.
        subProjectRegistrations?.forEachIndexed { index, registration ->

            val subProjectRegistrationView = LayoutInflater.from(activity).inflate(R.layout.item_sub_project_registration, registrationsView, false)
            val personNameTextView = subProjectRegistrationView.findViewById(R.id.person_name) as TextView
            val personBranchNameTextView = subProjectRegistrationView.findViewById(R.id.person_branch_name) as TextView

            val registrationStatus = registration.status

            if (registrationStatus == RegistrationStatus.CONFIRMED) {

                if (index % 2 == 0) subProjectRegistrationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey))
                else subProjectRegistrationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lighter_grey))

            } else {

                // Non-confirmed rows get translucent backgrounds, and their text is lighter than
                // on confirmed rows.
                if (index % 2 == 0) subProjectRegistrationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent_light_grey))
                else subProjectRegistrationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent_grey))

                personNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.lighter_grey))
                personBranchNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.lighter_grey))
            }

            // Only RESERVE gets a suffix; other statuses show the plain full name.
            personNameTextView.text =
                    if (registrationStatus == RegistrationStatus.RESERVE) {

                        "${registration.personFullName} (reserve)"

                    } else {
                        registration.personFullName
                    }

            personBranchNameTextView.text = registration.branch

            registrationsView.addView(subProjectRegistrationView)

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return when (item!!.itemId) {
            // The inner return exits the method with true, marking the event as consumed; other
            // items fall through to the superclass.
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(activity)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

}
