/*
 * Persists a Token as two SharedPreferences entries, the access token text and an absolute expiry
 * time. Reads and writes go through short-lived StringPreference and IntPreference wrappers over
 * the same store.
 */
package nl.norrotra.fund.preferences

import android.content.SharedPreferences

import java.util.Date

import nl.norrotra.fund.models.authentication.Token

class TokenPreference(private val sharedPreferences: SharedPreferences) : UserPreference<Token> {

    override fun set(value: Token) {
        // The stored string carries the Bearer prefix, so get hands the token back with the prefix
        // already in place.
        StringPreference(sharedPreferences, "access_token").set(
            "Bearer " + value.accessToken
        )
        // The expiry is stored as seconds since the epoch: with the current time at 1,700,000,000
        // s and expires at 3600, this stores 1,700,003,600.
        IntPreference(sharedPreferences, "token_expire").set(
            (Date().time / 1000 + value.expires).toInt()
        )
    }

    override fun get(): Token? {
        val accessToken = StringPreference(sharedPreferences, "access_token").get()
        val expires = IntPreference(sharedPreferences, "token_expire").get()

        // A missing or blank token gives null; the expiry falls back to 0 if its key is missing.
        return if (accessToken.isNullOrBlank()) null else Token(accessToken, expires)
    }

    override fun delete() {
        sharedPreferences.edit().remove("access_token").apply()
        sharedPreferences.edit().remove("token_expire").apply()
    }

    override fun isSet(): Boolean {
        return sharedPreferences.contains("access_token") && sharedPreferences.contains(
            "token_expire"
        )
    }

}
