/*
 * Wraps a Date in a Calendar using the default time zone and locale.
 */
package nl.norrotra.fund.extensions

import java.util.Calendar
import java.util.Date

fun Date.toCalendar(): Calendar {
    val cal = Calendar.getInstance()
    cal.time = this
    return cal
}
