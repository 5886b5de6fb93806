package nl.norrotra.fund.models.authentication

import java.util.Date

/**
 * expires is in seconds. Converting it to Long before multiplying avoids Int overflow: 1700000000
 * * 1000 gives 1700000000000 ms.
 */
class Token(
    val accessToken: String,
    val expires: Int
) {

    /**
     * Expires is originally a unix timestamp.
     * Multiply it by 1000 to convert it to milliseconds so we can compare it to `Date().time`
     */
    val isExpired: Boolean
        get() = expires.toLong() * 1000 < Date().time
}
