package nl.norrotra.fund

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.astuetz.PagerSlidingTabStrip
import com.google.gson.JsonObject
import nl.norrotra.fund.activities.MainActivity
import nl.norrotra.fund.activities.MessageDetailsActivity
import nl.norrotra.fund.activities.SettingsActivity
import nl.norrotra.fund.activities.SubProjectDetailsActivity
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.preferences.MessageReadPreference
import nl.norrotra.fund.receivers.PushReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The main screen, its three lists, pushes and the read-state sync. */
class MainScreenTest : AppTest() {

    @Test
    fun tabsHaveIconsTheTitleFollowsAndTheMenuOpensSettings() {
        val main = main()
        val tabs = main.view<PagerSlidingTabStrip>(R.id.main_tab_layout).getChildAt(0) as ViewGroup
        assertEquals(3, tabs.childCount)
        (0..2).forEach { assertNotNull((tabs.getChildAt(it) as ImageButton).drawable) }
        waitFor("first tab selected") { tabs.getChildAt(0).isSelected }
        assertEquals("Projecten", main.supportActionBar!!.title)

        main.view<ViewPager>(R.id.main_viewpager).currentItem = 2
        assertEquals("Berichten", main.supportActionBar!!.title)
        assertTrue(tabs.getChildAt(2).isSelected)
        assertFalse(tabs.getChildAt(0).isSelected)

        waitFor("menu") { main.view<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings) != null }
        main.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(SettingsActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun projectsShowErrorRetryAndOpenASubProject() {
        server.failures["projects"] = 500
        val main = main()
        waitFor("error") { texts(main, R.id.error_view).contains("Er is een onverwachte fout opgetreden") }

        server.failures.clear()
        errorView(main, R.id.projects_list).findViewById<View>(R.id.error_retry).performClick()
        waitFor("rows") { rows(main, R.id.projects_list).childCount == 5 }
        assertEquals(View.GONE, errorView(main, R.id.projects_list).visibility)
        assertTrue(texts(main, R.id.projects_list).containsAll(listOf("Zomerfestival Amsterdam", "2/2", "Beurs Rotterdam", "Afgemeld")))

        rows(main, R.id.projects_list).getChildAt(1).performClick()
        val intent = nextIntent()
        assertEquals(SubProjectDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(102, intent.getIntExtra("sub_project_id", -1))
    }

    @Test
    fun failedPullKeepsTheRows() {
        val main = main()
        waitFor("rows") { rows(main, R.id.projects_list).childCount == 5 }
        server.failures["projects"] = 0
        pullToRefresh(main.view(R.id.projects_list))
        waitFor("refresh ends") { !main.view<com.marshalchen.ultimaterecyclerview.UltimateRecyclerView>(R.id.projects_list).mSwipeRefreshLayout.isRefreshing }
        assertEquals(5, rows(main, R.id.projects_list).childCount)
    }

    @Test
    fun registrationsAreGroupedUnderSeparatorsAndOpenTheirSubProject() {
        val main = main()
        waitFor("registrations") { rows(main, R.id.user_registrations_list).childCount == 3 }
        val seen = texts(main, R.id.user_registrations_list)
        val order = listOf("Bevestigde projecten", "Beschikbaar", "Afgemeld").map { seen.indexOf(it) }
        assertEquals(order.sorted(), order)
        assertFalse(order.contains(-1))
        assertFalse(main.view<com.marshalchen.ultimaterecyclerview.UltimateRecyclerView>(R.id.user_registrations_list).mSwipeRefreshLayout.isRefreshing)

        rows(main, R.id.user_registrations_list).getChildAt(2).performClick()
        assertEquals(202, nextIntent().getIntExtra("registration_id", -1))
    }

    @Test
    fun registrationsShowEmptyAndErrors() {
        val empty = main("els@example.nl", "welkom2")
        waitFor("empty") { texts(empty, R.id.user_registrations_list).isEmpty() &&
                errorView(empty, R.id.user_registrations_list).findViewById<TextView>(R.id.error_text).text == "U heeft nog geen aanmeldingen" }
        assertEquals(View.GONE, errorView(empty, R.id.user_registrations_list).findViewById<View>(R.id.error_retry).visibility)

        server.failures["user/registrations"] = 0
        val offline = main()
        waitFor("no connection") { errorView(offline, R.id.user_registrations_list).findViewById<TextView>(R.id.error_text).text == "Geen internetverbinding" }
        assertEquals(View.VISIBLE, errorView(offline, R.id.user_registrations_list).findViewById<View>(R.id.error_retry).visibility)
    }

    @Test
    fun messagesShowUnreadBoldRefreshOnPushAndOpen() {
        server.readBy[1] = mutableSetOf(1)
        val main = main()
        waitFor("messages") { rows(main, R.id.messages).childCount == 2 }
        assertFalse(bold(title(main, 0)))
        assertTrue(bold(title(main, 1)))

        server.notifications.add(JsonObject().apply {
            addProperty("id", 3); addProperty("organisation_id", 1); addProperty("title", "Extra dienst")
            addProperty("message", "Wie helpt?"); addProperty("create_date", "-0 08:00")
        })
        PushReceiver().onReceive(app, Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", """{"alert":"Extra dienst","title":"Extra dienst"}"""))
        waitFor("pushed message") { texts(main, R.id.messages).contains("Extra dienst") }

        rows(main, R.id.messages).getChildAt(0).performClick()
        val intent = nextIntent()
        assertEquals(MessageDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("message_id", -1))
    }

    @Test
    fun openedPushShowsTheMessageAndBackGoesToTheMainScreen() {
        signIn()
        PushReceiver().onReceive(app, Intent("com.parse.push.intent.OPEN")
                .putExtra("com.parse.Data", """{"id":7,"title":"Extra dienst","message":"Wie helpt?","is_read":true}"""))
        val details = next<MessageDetailsActivity>()
        assertTrue(texts(details).containsAll(listOf("Extra dienst", "Wie helpt?")))

        details.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(details.isFinishing)
    }

    @Test
    fun readIdsKeptOnTheDeviceReachTheServerOnResume() {
        signIn()
        MessageReadPreference(Inject.instance.preferences).set(setOf("2"))
        main()
        waitFor("sync") { server.readBy[1]?.contains(2) == true }
    }

    private fun title(main: MainActivity, row: Int) =
            rows(main, R.id.messages).getChildAt(row).findViewById<TextView>(R.id.project_title)

    /** The error view beside a list. */
    private fun errorView(main: MainActivity, listId: Int) = (main.view<View>(listId).parent as View).findViewById<View>(R.id.error_view)
}
