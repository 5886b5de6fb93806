package nl.norrotra.fund.utils

import java.util.Date

object DateUtils {
    fun differenceInHours(end: Date, start: Date): Long {
        // Positive only when end is later than start.
        val diff = end.time - start.time
        // Integer division truncates toward zero: 90 minutes gives 1.
        return diff / 1000 / 60 / 60
    }
}
