/*
 * Shows the settings screen for keeping credentials, push notifications and logging out. onCreate
 * inflates the layout into the base activity's container, seeds both checkboxes from
 * appPreferences and wires the row containers to the toggle methods. Each toggle flips the
 * checkbox inside the clicked row and stores its new state. The push toggle also joins or leaves
 * push through ParseManager. Logout wipes preferences and relaunches the app.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.widget.CheckBox
import butterknife.bindView
import nl.norrotra.fund.R
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.preferences.TokenPreference
import nl.norrotra.fund.utils.ParseManager
import nl.norrotra.fund.utils.TokenUtils
import org.jetbrains.anko.sdk23.listeners.onClick

class SettingsActivity : BaseActivity(), Injector by Inject.instance {

    private val logoutButton: View by bindView(R.id.settings_logout)
    private val keepCredentialsCheckBox: CheckBox by bindView(R.id.keep_credentials_checkbox)
    private val keepCredentialsContainer: View by bindView(R.id.keep_credentials)
    private val pushEnabledCheckBox: CheckBox by bindView(R.id.push_enabled_checkbox)
    private val pushEnabledContainer: View by bindView(R.id.toggle_push)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setTitle(R.string.settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        layoutInflater.inflate(R.layout.activity_settings, appContainer)

        logoutButton.onClick { logout() }

        keepCredentialsCheckBox.isChecked = appPreferences.keepCredentials
        pushEnabledCheckBox.isChecked = appPreferences.pushEnabled

        keepCredentialsContainer.onClick {
            it?.let { toggleKeepCredentials(it) }
        }
        pushEnabledContainer.onClick {
            it?.let { togglePush(it) }
        }
    }

    /**
     * Tapping anywhere on the row flips its checkbox, and the stored value is read from the
     * checkbox after the flip.
     */
    private fun toggleKeepCredentials(containerView: View) {
        val checkBox = containerView.findViewById(R.id.keep_credentials_checkbox) as AppCompatCheckBox
        checkBox.toggle()

        appPreferences.keepCredentials = checkBox.isChecked
    }

    private fun togglePush(containerView: View) {
        val checkBox = containerView.findViewById(R.id.push_enabled_checkbox) as AppCompatCheckBox
        // The token payload may be null; then enabling push subscribes no channels and sets no
        // user id, though the preference is still saved.
        val payload = TokenUtils.extractPayload(gson, TokenPreference(preferences).get()?.accessToken)

        checkBox.toggle()

        val pushEnabled = checkBox.isChecked
        if(pushEnabled) {
            payload?.branches?.let {
                ParseManager.subscribeChannels(it)
            }
            payload?.nameId?.let {
                ParseManager.setUserId(it)
            }
        } else {
            ParseManager.deleteInstallation()
        }
        appPreferences.pushEnabled = pushEnabled
    }

    private fun logout() {
        // Preferences are cleared before the restart so the relaunched app starts without them.
        clearPreferences()
        restartApp()
    }

    private fun restartApp() {
        val intent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
        // CLEAR_TOP clears activities above the launch activity if it is already in the task, and
        // finish also drops this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun clearPreferences() {
        preferences.edit().clear().commit()
    }

}
