package nl.norrotra.fund

import nl.norrotra.fund.di.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.adapter.rxjava.HttpException
import java.util.Calendar

/** The Api calls that no screen uses yet. */
class ApiTest : AppTest() {

    private val api get() = Inject.instance.api

    @Test
    fun profilePictureProjectAndRegistrations() {
        signIn()
        val profile = api.fetchUserProfile().toBlocking().first().profile!!
        assertEquals("Jan de Vries", profile.fullName)
        val now = Calendar.getInstance()
        val birthdayPassed = now.get(Calendar.MONTH) > Calendar.JUNE ||
                now.get(Calendar.MONTH) == Calendar.JUNE && now.get(Calendar.DAY_OF_MONTH) >= 15
        assertEquals(now.get(Calendar.YEAR) - 1990 - if (birthdayPassed) 0 else 1, profile.age)
        assertEquals("Keizersgracht 12 B, Amsterdam", profile.address.toString())

        assertEquals(4, api.fetchProfilePictureBase64().toBlocking().first().width)
        assertEquals("Beurs Rotterdam", api.fetchProject(20).toBlocking().first().title)
        val registrations = api.fetchSubProjectRegistrations(101).toBlocking().first()
        assertEquals(listOf("Kees van Dijk", "Anna Smit"), registrations.map { it.personFullName })
    }

    @Test
    fun passwordChangeChecksTheCurrentPassword() {
        signIn()
        val wrong = runCatching { api.updateUserPassword("fout", "nieuw123").toBlocking().first() }.exceptionOrNull()
        assertEquals(400, (wrong as HttpException).code())

        assertNotNull(api.updateUserPassword("geheim1", "nieuw123").toBlocking().first())
        assertTrue(runCatching { signIn("jan@example.nl", "geheim1") }.isFailure)
        signIn("jan@example.nl", "nieuw123")
    }
}
