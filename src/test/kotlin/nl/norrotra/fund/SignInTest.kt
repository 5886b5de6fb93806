/*
 * Covers the sign-in screen against the stub server's token and password-reset endpoints. The
 * tests cover wrong credentials, a kept token skipping the form, and the reset flow with a failing
 * server, an unknown address and a known address. They also cover a session the server stops
 * honouring. Each test launches fresh activities and reads the next started intent to see where
 * navigation went.
 */
package nl.norrotra.fund

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import nl.norrotra.fund.activities.LoginActivity
import nl.norrotra.fund.activities.MainActivity
import nl.norrotra.fund.activities.PasswordResetActivity
import nl.norrotra.fund.di.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Signing in, staying signed in, password reset and the session's end. */
class SignInTest : AppTest() {

    @Test
    fun wrongCredentialsShowTheServersError() {
        val login = launch()
        login.view<EditText>(R.id.login_email).setText("jan@example.nl")
        // This password doesn't match the seed user's, so the server answers invalid_grant with
        // the Dutch text checked below, and no token may be stored.
        login.view<EditText>(R.id.login_password).setText("fout")
        login.view<View>(R.id.login_sign_in).performClick()

        waitFor("error") { login.view<View>(R.id.login_error).visibility == View.VISIBLE }
        assertEquals("Het e-mailadres of wachtwoord is onjuist.", login.view<TextView>(R.id.login_error).text.toString())
        assertNull(Inject.instance.tokenPreference.get())
    }

    @Test
    fun keptTokenSkipsSignInOnlyWhileKeepCredentialsIsOn() {
        signIn()
        val expires = Inject.instance.tokenPreference.get()!!.expires.toLong()
        // The stored expiry should be the arrival time plus the 24 * 3600 seconds the server
        // sends; the 60 s slack allows for the time the sign-in took.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 24 * 3600 - expires) < 60)
        val first = launch()
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(first.isFinishing)

        // With keepCredentials off, the same stored token no longer skips the form, so launching
        // again shows the sign-in screen.
        Inject.instance.appPreferences.keepCredentials = false
        assertTrue(texts(launch()).contains("Inloggen"))
    }

    @Test
    fun passwordResetShowsTheServersAnswerOrErrors() {
        val login = launch()
        login.view<View>(R.id.login_forgot_password).performClick()
        val reset = next<PasswordResetActivity>()

        // A 502 on this path makes the server answer with a plain-text body instead of JSON, which
        // the app is expected to report as a toast.
        server.failures["resetpassword/request"] = 502
        reset.view<View>(R.id.password_reset_request).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Het wachtwoordverzoek kon niet worden verstuurd" }
        server.failures.clear()
        // Clears recorded dialogs so the later check sees only the dialog from the unknown-address
        // request.
        ShadowAlertDialog.reset()
        Thread.sleep(1600) // taps within 1.5 s of the last are dropped

        reset.view<EditText>(R.id.password_reset_email).setText("onbekend@example.nl")
        reset.view<View>(R.id.password_reset_request).performClick()
        waitFor("error dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Onbekende gebruiker", dialog.title.toString())
        assertEquals("Er is geen account met dit e-mailadres.", dialog.message.toString())

        reset.view<EditText>(R.id.password_reset_email).setText("jan@example.nl")
        Thread.sleep(1600) // taps within 1.5 s of the last are dropped
        reset.view<View>(R.id.password_reset_request).performClick()
        waitFor("answer") { reset.view<ViewSwitcher>(R.id.password_reset_view_switcher).displayedChild == 1 }
        assertEquals("Er is een e-mail met instructies verstuurd naar jan@example.nl.",
                reset.view<TextView>(R.id.password_reset_response_message).text.toString())

        reset.view<View>(R.id.password_reset_go_back_to_login).performClick()
        val back = nextIntent()
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // Masking with the flag ignores any other flags on the intent, so only CLEAR_TASK has to
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun rejectedSessionReturnsToSignIn() {
        val main = main()
        // With all tokens cleared, the refresh's next api call gets a 401, which must send the app
        // back to sign-in and wipe the stored token.
        server.endSessions()
        pullToRefresh(main.view(R.id.projects_list))

        val intent = nextIntent()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertNull(Inject.instance.tokenPreference.get())
        assertTrue(texts(start<LoginActivity>(intent)).contains("Inloggen"))
    }
}
