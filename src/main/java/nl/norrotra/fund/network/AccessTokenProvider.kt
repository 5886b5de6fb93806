package nl.norrotra.fund.network

import android.content.SharedPreferences

import nl.norrotra.fund.preferences.StringPreference

/**
 * Returns and stores the user's authentication token
 */
class AccessTokenProvider(sharedPreferences: SharedPreferences) : StringPreference(sharedPreferences, "access_token")
