package nl.norrotra.fund

import android.widget.EditText
import nl.norrotra.fund.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The README's start command: the manifest's Application joins the app, the launcher shows the
 * sign-in form, and signing in with a seed user lists the seed's projects.
 */
class StartTest : AppTest() {

    @Test
    fun launcherSignsInAndListsProjects() {
        val login = launch()
        println("Sign-in screen: ${texts(login)}")
        assertTrue(texts(login).containsAll(listOf("Inloggen", "Wachtwoord vergeten?")))

        login.view<EditText>(R.id.login_email).setText("jan@example.nl")
        login.view<EditText>(R.id.login_password).setText("geheim1")
        login.view<android.view.View>(R.id.login_sign_in).performClick()
        val main = next<MainActivity>()

        waitFor("projects") { texts(main, R.id.projects_list).contains("Afbouw") }
        println("Main screen, projects: ${texts(main, R.id.projects_list)}")
        assertTrue(texts(main, R.id.projects_list).containsAll(listOf("Zomerfestival Amsterdam", "1/3", "Beurs Rotterdam", "Aangemeld")))
    }
}
