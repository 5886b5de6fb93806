package nl.norrotra.fund.utils

import java.util.Date

object DateUtils {
    fun differenceInHours(start: Date, end: Date): Long {
        // Positive only when start is later than end.
        val diff = start.time - end.time
        // Integer division truncates toward zero: 90 minutes gives 1.
        return (diff) / 1000 / 60 / 60
    }
}
