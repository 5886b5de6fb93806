/*
 * Manages this device's Parse installation. install must run first, because it initialises the SDK
 * against the server from resources. The other calls then set or clear the channels and userid
 * fields and save in the background.
 */
package nl.norrotra.fund.utils

import android.app.Application
import android.util.Log

import com.parse.Parse
import com.parse.ParseInstallation
import nl.norrotra.fund.R

/**
 * Installation manager
 */
object ParseManager {

    val tag = "ParseManager"

    fun install(app: Application) {
        Parse.initialize(Parse.Configuration.Builder(app).server(app.getString(R.string.parse_server)).build())
        // The callback logs at info level whether or not the save failed, and e is null on
        // success.
        ParseInstallation.getCurrentInstallation().saveInBackground { e ->
            Log.i(tag, "Initialising Parse installation", e)
        }
    }

    fun subscribeChannels(channels : List<String>) {
        // Replaces the whole channels list rather than adding to it.
        ParseInstallation.getCurrentInstallation().put("channels", channels)
        ParseInstallation.getCurrentInstallation().saveInBackground { e ->
            Log.i(tag, "Trying to register for Parse channels: " + channels.joinToString(" "), e)
        }
    }

    fun setUserId(userId : String) {
        ParseInstallation.getCurrentInstallation().put("userid", userId)
        // Sets the same field as putUserId, but saves without a callback.
        ParseInstallation.getCurrentInstallation().saveInBackground()
    }

    fun deleteInstallation() {
        val installation = ParseInstallation.getCurrentInstallation()
        // Clears only the two fields; the installation record itself is saved, not deleted.
        installation.remove("channels")
        installation.remove("userid")
        installation.saveInBackground { e ->
            Log.i(tag, "Trying to remove Parse installation.", e)
        }
    }

    fun putUserId(userId: String) {
        val installation = ParseInstallation.getCurrentInstallation()
        installation.put("userid", userId)
        installation.saveInBackground { e ->
            Log.i(tag, "Trying set the userId in Parse ("+ userId + ")", e)
        }
    }
}
