package nl.norrotra.fund

import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1: the manifest's Application joins the app and the launcher shows the sign-in form. */
class StartTest : AppTest() {

    @Test
    fun launcherShowsSignInForm() {
        val screen = texts(launch())
        println("Screen: $screen")
        assertTrue(screen.containsAll(listOf("Inloggen", "Wachtwoord vergeten?")))
    }
}
