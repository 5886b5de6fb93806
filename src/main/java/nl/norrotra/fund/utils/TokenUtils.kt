package nl.norrotra.fund.utils

import android.util.Base64
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import kotlin.text.Charsets
import nl.norrotra.fund.models.authentication.JWTPayload

object TokenUtils {

    /**
     * Returns null for a null or empty token; otherwise decodes and parses the middle segment.
     */
    fun extractPayload(gson: Gson, token: String?): JWTPayload? {
        if (token != null && token != "") {
            // Takes the second dot-separated segment, e.g. "h.p.s" gives "p".
            val currentUserJWTEncodedPayload = token.split(".")[1]
            try {
                // The segment uses the URL-safe Base64 alphabet, hence the URL_SAFE flag.
                val decoded = String(Base64.decode(currentUserJWTEncodedPayload.toByteArray(Charsets.UTF_8), Base64.URL_SAFE), Charsets.UTF_8)
                return gson.fromJson(decoded, JWTPayload::class.java)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        // Reached for null or empty input, or after a caught encoding exception.
        return null
    }
}
