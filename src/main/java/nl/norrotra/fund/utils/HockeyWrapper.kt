/*
 * Groups three entry points taking an activity, a context or nothing; each body is empty.
 */
package nl.norrotra.fund.utils

import android.app.Activity
import android.content.Context

object HockeyWrapper {
    fun checkForUpdates(activity: Activity) {
    }

    fun checkForCrashes(context: Context) {
    }

    fun unregisterUpdateManager() {
    }
}
