package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.bindView
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import java.io.IOException
import nl.norrotra.fund.R
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.models.errors.AuthenticationError
import org.jetbrains.anko.onClick
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers

/**
 * The launcher: a kept token opens the main screen at once, else the user signs in.
 */
class LoginActivity : RxAppCompatActivity(), Injector by Inject.instance {

    private val emailField: EditText by bindView(R.id.login_email)
    private val passwordField: EditText by bindView(R.id.login_password)
    private val errorText: TextView by bindView(R.id.login_error)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (tokenPreference.get() != null && appPreferences.keepCredentials) {
            openMainActivity()
            return
        }

        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.login_sign_in).onClick { signIn() }
        findViewById<View>(R.id.login_forgot_password).onClick {
            startActivity(Intent(this, PasswordResetActivity::class.java))
        }
    }

    private fun signIn() {
        errorText.visibility = View.GONE
        api.authenticate(emailField.text.toString(), passwordField.text.toString())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ openMainActivity() }, { showError(it) })
    }

    private fun showError(error: Throwable) {
        val description = when (error) {
            is IOException -> getString(R.string.no_internet_connection)
            is HttpException -> error.response()?.errorBody()?.string()
                    ?.let { gson.fromJson(it, AuthenticationError::class.java)?.description }
            else -> null
        }
        errorText.text = description ?: getString(R.string.an_unexpected_error_has_occurred)
        errorText.visibility = View.VISIBLE
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
