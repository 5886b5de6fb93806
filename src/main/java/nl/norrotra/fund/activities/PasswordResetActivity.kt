/*
 * Lets a user ask for a password reset by email and then shows the server's reply. Taps on the
 * request button go through an Rx click stream and call requestPasswordReset. On success it puts
 * the returned message on screen and flips the ViewSwitcher. On failure it shows an alert, then a
 * toast or dialogs picked by the error type. Every subscription is bound to DESTROY so it ends
 * with the activity, and `api` and `gson` are reached through the Injector interface delegated to
 * Inject.instance.
 */
package nl.norrotra.fund.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher

import butterknife.bindView

import com.google.gson.JsonParseException
import com.jakewharton.rxbinding.view.RxView
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity

import java.io.IOException
import java.util.concurrent.TimeUnit

import nl.norrotra.fund.R
import nl.norrotra.fund.di.Inject
import nl.norrotra.fund.di.Injector
import nl.norrotra.fund.models.errors.ApiError
import nl.norrotra.fund.models.errors.ApiErrorResponse

import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers

class PasswordResetActivity: RxAppCompatActivity(), Injector by Inject.instance {

    /**
     * These views are resolved by id on first access, so they may only be read after
     * setContentView in onCreate.
     */
    val emailField: EditText by bindView(R.id.password_reset_email)
    val viewSwitcher: ViewSwitcher by bindView(R.id.password_reset_view_switcher)
    val passwordResetResponseMessage: TextView by bindView(R.id.password_reset_response_message)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        findViewById<View>(R.id.password_reset_request).apply {
            // throttleFirst lets the first tap through and drops further taps for 1500 ms, so a
            // double tap 300 ms apart sends one request.
            RxView.clicks(this)
                .map { Unit }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe { requestPasswordReset() }
        }

        findViewById<View>(R.id.password_reset_go_back_to_login).apply {
            onClick { startLoginActivity() }
        }

    }

    fun requestPasswordReset() {
        api.requestPasswordReset(emailField.text.toString())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                passwordResetResponseMessage.text = message
                // Switches from the email form to the child that holds the response message.
                viewSwitcher.showNext()
            }, { e ->
                alert(R.string.password_request_could_not_be_send).show()
                // The generic alert is always shown first, so for an HTTP error the per-error
                // dialogs appear on top of it.
                showErrorMessage(e)
            })
    }

    private fun showErrorMessage(error: Throwable) {
        // IOException covers requests that never got a response; HttpException means the server
        // answered with an error status and may carry an error body.
        when(error) {
            is IOException -> {
                toast(R.string.password_reset_no_internet)
            }
            is HttpException -> {
                try {
                    // Reading the body can throw IOException and parsing can throw
                    // JsonParseException; both fall back to the generic toast below.
                    val errorResponse = gson.fromJson(error.response().errorBody().string(), ApiErrorResponse::class.java)
                    // If the body is empty or has no errors list, nothing beyond the alert is shown.
                    errorResponse?.errors?.forEach { apiError ->
                        showRegistrationErrorDialog(apiError)
                    }
                } catch (e: JsonParseException) {
                    toast(R.string.password_request_could_not_be_send)
                } catch (e: IOException) {
                    toast(R.string.password_request_could_not_be_send)
                }
            }
            else -> toast(R.string.password_request_could_not_be_send)
        }
    }

    private fun showRegistrationErrorDialog(error: ApiError) {
        // Errors missing either a title or a detail get no dialog and are skipped.
        if ( (error.detail != null) and (error.title != null)) {
            alert(error.detail!!, error.title!!) {
                positiveButton(android.R.string.ok) { it.dismiss() }
            }.show()
        }
    }

    private fun startLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java).also {
            // CLEAR_TASK together with NEW_TASK empties the task, so pressing back from login does
            // not return here.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
