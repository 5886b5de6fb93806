/*
 * Drives the settings screen end to end against the stub server. It opens settings from the main
 * screen's toolbar menu, flips keep-credentials and push, and logs out. After each tap it checks
 * both the stored preferences and the push installation the server holds. Push changes reach the
 * server asynchronously, so those checks poll with waitFor instead of asserting at once.
 */
package nl.norrotra.fund

import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import com.parse.ParseInstallation
import nl.norrotra.fund.activities.LoginActivity
import nl.norrotra.fund.activities.SettingsActivity
import nl.norrotra.fund.di.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Keep credentials, push on and off, and logging out. */
class SettingsTest : AppTest() {

    @Test
    fun settingsKeepCredentialsTogglePushAndLogOut() {
        val main = main()
        waitFor("channels and user id") {
            // The installation must carry user id "1" and exactly these two channels in this
            // order, since the array's JSON text is compared.
            installation()?.get("channels")?.toString() == """["Amsterdam","Utrecht"]""" && installation()?.get("userid")?.asString == "1"
        }
        // The settings item may not be in the toolbar menu yet, so the test waits for it before
        // triggering it.
        waitFor("menu") { main.view<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings) != null }
        main.view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = next<SettingsActivity>()

        assertTrue(settings.view<CheckBox>(R.id.keep_credentials_checkbox).isChecked)
        settings.view<View>(R.id.keep_credentials).performClick()
        assertFalse(settings.view<CheckBox>(R.id.keep_credentials_checkbox).isChecked)
        assertFalse(Inject.instance.appPreferences.keepCredentials)

        settings.view<View>(R.id.toggle_push).performClick()
        assertFalse(Inject.instance.appPreferences.pushEnabled)
        // Turning push off must remove both keys from the saved installation; the server drops a
        // key that arrives with a Delete operation.
        waitFor("installation cleared") { installation()?.has("channels") == false && !installation()!!.has("userid") }
        settings.view<View>(R.id.toggle_push).performClick()
        assertTrue(Inject.instance.appPreferences.pushEnabled)
        waitFor("channels again") { installation()?.has("channels") == true && installation()!!.has("userid") }

        settings.view<View>(R.id.settings_logout).performClick()
        assertEquals(LoginActivity::class.java.name, nextIntent().component!!.className)
        assertNull(Inject.instance.tokenPreference.get())
        // Logging out clears the token but leaves keepCredentials on again, although it was
        // switched off above.
        assertTrue(Inject.instance.appPreferences.keepCredentials)
        assertTrue(settings.isFinishing)
    }

    /** This app's installation as the server keeps it. */
    private fun installation() = ParseInstallation.getCurrentInstallation().objectId
            ?.let { synchronized(server) { server.installations[it]?.deepCopy() } }
}
