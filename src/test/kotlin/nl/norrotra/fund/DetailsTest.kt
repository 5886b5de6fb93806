package nl.norrotra.fund

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import nl.norrotra.fund.activities.MessageDetailsActivity
import nl.norrotra.fund.activities.ProjectDetailsActivity
import nl.norrotra.fund.activities.SubProjectDetailsActivity
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.preferences.MessageReadPreference
import nl.norrotra.fund.utils.CalendarUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Message, sub-project and project details, and signing up. */
class DetailsTest : AppTest() {

    @Test
    fun messageDetailsMarkReadAndListLinkedSubProjects() {
        val main = main()
        waitFor("messages") { rows(main, R.id.messages).childCount == 2 }
        rows(main, R.id.messages).getChildAt(0).performClick()
        val details = next<MessageDetailsActivity>()

        assertTrue(texts(details).containsAll(listOf("Nieuwe diensten op het Zomerfestival", "Er zijn nog plaatsen bij de opbouw.")))
        assertTrue(texts(details).any { it.startsWith("DWN \u2022 ") })
        waitFor("read on the server") { server.readBy[1]?.contains(1) == true }
        assertTrue(MessageReadPreference(Inject.instance.preferences).get()!!.contains("1"))
        waitFor("list redrawn") { !bold(rows(main, R.id.messages).getChildAt(0).findViewById(R.id.project_title)) }
        waitFor("linked sub-projects") { details.view<ViewGroup>(R.id.message_content_view).childCount == 2 }

        details.view<ViewGroup>(R.id.message_content_view).getChildAt(1).performClick()
        assertTrue(nextIntent().getIntExtra("sub_project_id", -1) in listOf(101, 102))
    }

    @Test
    fun projectFromAMessageOpensItsDetailsWhichSurviveRecreation() {
        val main = main()
        waitFor("messages") { rows(main, R.id.messages).childCount == 2 }
        rows(main, R.id.messages).getChildAt(1).performClick()
        val details = next<MessageDetailsActivity>()
        val content = details.view<ViewGroup>(R.id.message_content_view)
        waitFor("linked sub-project and project") { content.childCount == 2 }
        val opened = (0..1).map { content.getChildAt(it).performClick(); nextIntent() }
        assertEquals(201, opened.single { it.hasExtra("sub_project_id") }.getIntExtra("sub_project_id", -1))

        val controller = Robolectric.buildActivity(ProjectDetailsActivity::class.java, opened.single { it.hasExtra("state_project") }).setup()
        val project = Inject.instance.api.fetchProject(20).toBlocking().first()
        val expected = listOf("Beurs Rotterdam", CalendarUtils.formatMultipleDaysDate(project.start, project.end), "Garderobe", "Catering")
        assertTrue(texts(controller.get()).containsAll(expected))
        controller.recreate()
        assertTrue(texts(controller.get()).containsAll(expected))

        controller.get().view<ViewGroup>(R.id.sub_projects_container).getChildAt(1).performClick()
        assertEquals(202, nextIntent().getIntExtra("sub_project_id", -1))
    }

    @Test
    fun subProjectDetailsShowEverythingAndOpenDocuments() {
        val details = subProject(101)
        val seen = texts(details)
        assertTrue(seen.containsAll(listOf("Opbouw", "Melden om ${amsterdam(6, 30)}", "Piet Jansen\n\npiet@example.nl\n\n0201234567",
                "Museumplein 1, Amsterdam", "Draaiboek.pdf", "120 kB", "1 / 3", "Kees van Dijk", "Anna Smit (reserve)", "Aanmelden")))
        assertTrue(seen.contains("${amsterdam(7, 0)} - ${amsterdam(15, 0)} (8 uur)\n\n1 / 3 aanmeldingen\n\n16 t/m 99 jaar"))

        val list = details.view<ViewGroup>(R.id.project_registrations_list)
        assertEquals(ContextCompat.getColor(app, R.color.grey), (list.getChildAt(0).background as ColorDrawable).color)
        assertEquals(ContextCompat.getColor(app, R.color.translucent_grey), (list.getChildAt(1).background as ColorDrawable).color)

        details.view<ViewGroup>(R.id.project_documents).getChildAt(0).performClick()
        val open = nextIntent()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://localhost:8089/docs/draaiboek.pdf", open.dataString)

        // The stand-in answers one request at a time, so holding it holds an answer back.
        val registrations = listOf("1 / 3", "Kees van Dijk", "Amsterdam", "Anna Smit (reserve)", "Utrecht")
        val rotated = Robolectric.buildActivity(SubProjectDetailsActivity::class.java, details.intent).setup()
        waitFor("fetched") { rotated.get().view<View>(R.id.progress_bar).visibility == View.GONE }
        synchronized(server) { assertEquals(registrations, texts(rotated.recreate().get(), R.id.project_registrations_container)) }
        waitFor("fetched again") { rotated.get().view<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals(registrations, texts(rotated.get(), R.id.project_registrations_container))

        val stopped = synchronized(server) {
            Robolectric.buildActivity(SubProjectDetailsActivity::class.java, details.intent).setup().pause().saveInstanceState(Bundle()).stop()
        }
        waitFor("fetched while stopped") { stopped.get().view<View>(R.id.progress_bar).visibility == View.GONE }
        assertTrue(texts(stopped.start().resume().get()).contains("Kees van Dijk"))

        server.failures["subprojects/101"] = 500
        subProject(101)
        assertEquals("Er is een onverwachte fout opgetreden", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signUpConfirmsThanksAndRefreshesTheLists() {
        val main = main()
        waitFor("projects") { texts(main, R.id.projects_list).contains("1/3") }
        val details = subProject(101)
        details.view<View>(R.id.sub_project_sign_up).performClick()

        waitFor("signed up") { details.view<TextView>(R.id.sub_project_sign_up).text == "Aangemeld" }
        assertEquals("Bedankt voor uw aanmelding", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertFalse(details.view<View>(R.id.sub_project_sign_up).hasOnClickListeners())
        assertEquals(2, server.registrations.count { it["sub_project_id"].asInt == 101 && it["status"].asString == "Confirmed" })
        waitFor("lists refreshed") { texts(main, R.id.projects_list).contains("2/3") && rows(main, R.id.user_registrations_list).childCount == 4 }
    }

    @Test
    fun signUpAsReserveOrRefusedByTheServerShowsItsDialog() {
        val details = subProject(102)
        val stale = subProject(102)
        server.failures["subprojects/102/registrations"] = 500
        details.view<View>(R.id.sub_project_sign_up).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Er is een onverwachte fout opgetreden bij het aanmelden" }
        server.failures.clear()

        details.view<View>(R.id.sub_project_sign_up).performClick()
        waitFor("reserve") { details.view<TextView>(R.id.sub_project_sign_up).text == "Reserve" }
        assertEquals("U staat als reserve ingepland voor het project: Kassa",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        stale.view<View>(R.id.sub_project_sign_up).performClick()
        waitFor("dialog") { Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "Al aangemeld" }
        val dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Al aangemeld", dialog.title)
        assertEquals("U bent al aangemeld voor dit project.", dialog.message)
        assertEquals("Aanmelden", stale.view<TextView>(R.id.sub_project_sign_up).text.toString())
    }

    @Test
    fun signUpButtonFollowsStatusAndWindows() {
        val expected = mapOf(103 to "Aangemeld", 201 to "Beschikbaar", 202 to "Aanmelden", 102 to "Aanmelden")
        expected.forEach { (id, text) ->
            val button = subProject(id).view<TextView>(R.id.sub_project_sign_up)
            assertEquals("sub-project $id", text, button.text.toString())
            assertEquals("sub-project $id", text == "Aanmelden", button.hasOnClickListeners())
        }
        signIn("els@example.nl", "welkom2")
        val closed = subProject(103, signIn = false).view<TextView>(R.id.sub_project_sign_up)
        assertEquals("Aanmelden gesloten", closed.text.toString())
        assertFalse(closed.hasOnClickListeners())
    }

    /** The seed's UTC time ten days from now, as the screen shows it in Amsterdam. */
    private fun amsterdam(hour: Int, minute: Int): String {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .apply { add(Calendar.DAY_OF_YEAR, 10); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
        return SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone("Europe/Amsterdam") }.format(utc.time)
    }

    private fun subProject(id: Int, signIn: Boolean = true): SubProjectDetailsActivity {
        if (signIn && Inject.instance.tokenPreference.get() == null) signIn()
        val details = start<SubProjectDetailsActivity>(Intent(app, SubProjectDetailsActivity::class.java).putExtra("sub_project_id", id))
        waitFor("sub-project $id") { details.view<View>(R.id.progress_bar).visibility == View.GONE }
        return details
    }
}
