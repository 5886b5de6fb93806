/*
 * Shows one project's title, date range and a tappable row for each sub-project. The project
 * arrives as JSON under "state_project", either in the intent extras or in the saved state.
 * onSaveInstanceState writes it back under that same key, so recreation restores it. Tapping a row
 * opens SubProjectDetailsActivity with the sub-project's id and, if there is one, the project
 * manager as JSON.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import nl.norrotra.fund.R
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.utils.CalendarUtils

class ProjectDetailsActivity: BaseActivity(), Injector by Inject.instance {

    /**
     * Assigned at the start of onCreate; the click handler and onSaveInstanceState read it later
     * and depend on that.
     */
    private lateinit var project: Project

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutInflater.inflate(R.layout.activity_project, appContainer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Saved state comes first, so after recreation the saved copy is used instead of the
        // launch intent.
        if (savedInstanceState != null) {
            project = gson.fromJson(savedInstanceState.getString("state_project"), Project::class.java)
        } else {
            project = gson.fromJson(intent.extras.getString("state_project"), Project::class.java)
        }

        (findViewById(R.id.project_name) as TextView).apply {
            text = project.title
        }
        (findViewById(R.id.project_date) as TextView).apply {
            text = CalendarUtils.formatMultipleDaysDate(project.start, project.end)
        }

        // A null sub-project list adds no rows; each row is inflated with no parent and then
        // attached to the container.
        project.subProjects?.forEach { subProject ->
            layoutInflater.inflate(R.layout.item_sub_project, null).apply {
                (findViewById(R.id.sub_project_name) as TextView).apply {
                    text = subProject.title
                }

                setOnClickListener {
                    openSubProjectDetailActivity(subProject)
                }

                // The container belongs to the activity layout, not to the inflated item
                (this@ProjectDetailsActivity.findViewById(R.id.sub_projects_container) as ViewGroup).addView(this)
            }
        }


    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow only finishes this activity, which returns to whatever screen launched it.
        return if (item?.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun openSubProjectDetailActivity(subProject: SubProject) {
        val intent = Intent(this, SubProjectDetailsActivity::class.java)
        intent.putExtra("sub_project_id", subProject.id)
        // The manager extra is left out when the project has none, so the receiving activity may
        // find it absent.
        if (project.projectManager != null) {
            intent.putExtra("project_manager", gson.toJson(project.projectManager))
        }
        startActivity(intent)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        if (outState != null) {
            // Must use the same key that onCreate reads.
            outState.putString("state_project", gson.toJson(project))
        }
    }
}
