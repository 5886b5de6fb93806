package nl.norrotra.fund

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import nl.norrotra.fund.adapters.RegistrationsAdapter
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.fragments.ProjectRegistrationsFragment
import nl.norrotra.fund.models.Address
import nl.norrotra.fund.models.Organization
import nl.norrotra.fund.models.Profile
import nl.norrotra.fund.models.Project
import nl.norrotra.fund.models.ProjectRegistration
import nl.norrotra.fund.models.Registration
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.models.SubProject
import nl.norrotra.fund.utils.CalendarUtils
import nl.norrotra.fund.utils.TokenUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The rules the screens rest on, read through the app's own Gson and classes. */
class RulesTest : AppTest() {

    private val gson get() = Inject.instance.gson

    @Test
    fun registrationStatusesAreReadAndWrittenAsTheServerSpellsThem() {
        val read = listOf("\"Confirmed\"", "\"AVAILABLE\"", "\"reserve\"", "\"Deregistered\"", "null", "\"Onbekend\"")
                .map { gson.fromJson(it, RegistrationStatus::class.java) }
        assertEquals(listOf(RegistrationStatus.CONFIRMED, RegistrationStatus.AVAILABLE, RegistrationStatus.RESERVE,
                RegistrationStatus.DEREGISTERED, RegistrationStatus.UNKNOWN, RegistrationStatus.UNKNOWN), read)
        RegistrationStatus.values().forEach { assertEquals(it, gson.fromJson(gson.toJson(it), RegistrationStatus::class.java)) }
        val withoutStatus = gson.fromJson("""{"name":"X","organisation_id":1}""", SubProject::class.java)
        val roundTrip = gson.fromJson(gson.toJson(withoutStatus), SubProject::class.java)
        assertEquals("X", roundTrip.title)
        assertNull(roundTrip.registrationStatus)
    }

    @Test
    fun organisationsAndDatesFollowTheServersFormat() {
        assertEquals(listOf(Organization.DWN, Organization.PERSONEELSERVICE, Organization.DWN),
                listOf("1", "2", "7").map { gson.fromJson(it, Organization::class.java) })
        assertEquals("2", gson.toJson(Organization.PERSONEELSERVICE))

        val date = gson.fromJson("\"2026-03-01T12:30:00\"", Date::class.java)
        assertEquals(GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { clear(); set(2026, 2, 1, 12, 30) }.time, date)
        assertEquals("\"2026-03-01T12:30:00\"", gson.toJson(date))
        assertTrue(runCatching { gson.fromJson("\"1 maart\"", Date::class.java) }.exceptionOrNull() is JsonSyntaxException)
    }

    @Test
    fun dateRangesPrintOnceForEachMonthAndDay() {
        fun day(month: Int, day: Int) = GregorianCalendar(2026, month, day, 10, 0).time
        assertEquals("zondag 1 maart", CalendarUtils.formatMultipleDaysDate(day(2, 1), day(2, 1)))
        assertEquals("zondag 1 en maandag 2 maart", CalendarUtils.formatMultipleDaysDate(day(2, 2), day(2, 1)))
        assertEquals("zondag 1 t/m woensdag 4 maart", CalendarUtils.formatMultipleDaysDate(day(2, 1), day(2, 4)))
        assertEquals("31 maart en 1 april", CalendarUtils.formatMultipleDaysDate(day(2, 31), day(3, 1)))
        assertEquals("30 maart t/m 2 april", CalendarUtils.formatMultipleDaysDate(day(2, 30), day(3, 2)))
    }

    @Test
    fun equalProjectsHashAlike() {
        val json = """{"title":"Beurs","organisation_id":1,"start_date_time_utc":"2026-03-01T10:00:00",
            "end_date_time_utc":"2026-03-02T18:00:00","required":4,"confirmed":1}"""
        val first = gson.fromJson(json, Project::class.java)
        val second = gson.fromJson(json, Project::class.java)
        assertEquals(first, second)
        assertEquals(1, hashSetOf(first, second).size)
    }

    @Test
    fun ageCountsOnlyPassedBirthdays() {
        val today = Calendar.getInstance()
        fun born(yearsAgo: Int, daysFromToday: Int) = Profile(null, null, (today.clone() as Calendar)
                .apply { add(Calendar.YEAR, -yearsAgo); add(Calendar.DAY_OF_YEAR, daysFromToday) }.time, null)
        assertEquals(18, born(18, 0).age)
        assertEquals(17, born(18, 1).age)
        assertEquals(0, Profile(null, null, null, null).age)
        assertTrue(born(18, 0).isAtLeast(18))
        assertFalse(born(18, 1).isAtLeast(18))
        assertFalse(born(30, 0).isAtLeast(null))
    }

    @Test
    fun addressesPutTheSuffixAfterTheNumber() {
        fun address(json: String) = gson.fromJson(json, Address::class.java).toString()
        assertEquals("Main 5 A, X", address("""{"street":"Main","number":"5","number_suffix":"A","city":"X"}"""))
        assertEquals("Main, X", address("""{"street":"Main","city":"X"}"""))
        assertEquals("X", address("""{"number":"5","city":"X"}"""))
    }

    @Test
    fun tokenPayloadGivesBranchesAndUserId() {
        // Token payloads use the URL-safe alphabet, here with an underscore.
        val payload = Base64.encodeToString("""{"unique_name":"Chloë","Branch":["Amsterdam","Utrecht"],"nameid":"1"}""".toByteArray(),
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        assertTrue(payload.contains('_'))
        val read = TokenUtils.extractPayload(gson, "Bearer header.$payload.signature")!!
        assertEquals(listOf("Amsterdam", "Utrecht"), read.branches)
        assertEquals("1", read.nameId)
        assertNull(TokenUtils.extractPayload(gson, ""))
        assertNull(TokenUtils.extractPayload(gson, null))
    }

    @Test
    fun onlyConfirmedAvailableAndReserveCountAsRegistered() {
        val registered = listOf("Confirmed", "Available", "Reserve", "Deregistered", "Unknown", null).map { status ->
            val json = JsonObject().apply { addProperty("name", "X"); addProperty("organisation_id", 1); addProperty("registration_status", status) }
            gson.fromJson(json, SubProject::class.java).isRegistered()
        }
        assertEquals(listOf(true, true, true, false, false, false), registered)
    }

    @Test
    fun projectRegistrationsSortByStatusBranchAndNameWithStripes() {
        val json = """[{"first_name":"A","last_name":"Zon","branch":"Utrecht","status":"Confirmed"},
            {"first_name":"B","last_name":"Berg","branch":"Utrecht","status":"Reserve"},
            {"first_name":"C","last_name":"Dam","branch":"Amsterdam","status":"Confirmed"},
            {"first_name":"D","last_name":"Als","branch":"Utrecht","status":"Confirmed"}]"""
        val registrations: List<ProjectRegistration> = gson.fromJson(json, object : TypeToken<List<ProjectRegistration>>() {}.type)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.fragmentManager.beginTransaction().add(android.R.id.content, ProjectRegistrationsFragment.newInstance(registrations, 3, 4)).commitNow()

        val list = host.view<ViewGroup>(R.id.project_registrations_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("C Dam", "D Als", "A Zon", "B Berg (reserve)"), rows.map { it.findViewById<TextView>(R.id.person_name).text.toString() })
        assertEquals(listOf(R.color.grey, R.color.lighter_grey, R.color.grey, R.color.translucent_grey).map { ContextCompat.getColor(app, it) },
                rows.map { (it.background as ColorDrawable).color })
        assertEquals("3 / 4", host.view<TextView>(R.id.project_registrations_total).text.toString())
    }

    @Test
    fun registrationSeparatorsStandAtEachStatusGroupsFirstRow() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = RegistrationsAdapter(host)
        listOf("Confirmed", "Confirmed", "Reserve", "Deregistered").forEach {
            adapter.registrations.add(gson.fromJson("""{"project_title":"P","registration_status":"$it"}""", Registration::class.java))
        }
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(list)
        waitFor("rows") { list.childCount == 4 }

        val separators = (0..3).map { list.getChildAt(it).findViewById<TextView>(R.id.separator) }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), separators.map { (it.parent as View).visibility })
        assertEquals(listOf("Bevestigde projecten", "Reserve", "Afgemeld"), listOf(0, 2, 3).map { separators[it].text.toString() })
    }

    @Test
    fun messagesComeFromTheCacheUntilAReload() {
        signIn()
        val manager = Inject.instance.messagesManager
        assertEquals(2, manager.getMessages().toBlocking().first().size)
        server.notifications.add(JsonObject().apply { addProperty("id", 3); addProperty("title", "Nieuw"); addProperty("create_date", "-0 08:00") })
        assertEquals(2, manager.getMessages().toBlocking().first().size)
        assertNull(manager.find(3))
        assertEquals(3, manager.getMessages(true).toBlocking().first().size)
        assertNotNull(manager.find(3))
    }
}
