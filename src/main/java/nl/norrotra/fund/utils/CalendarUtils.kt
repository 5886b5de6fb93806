/*
 * Builds Dutch labels for the span between two dates and picks the format by whether the dates
 * differ in month or in day of month, and by whether they are consecutive days.
 */
package nl.norrotra.fund.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nl.norrotra.fund.extensions.toCalendar

object CalendarUtils {

    private val weekdayFormatter = SimpleDateFormat("EEEE d", Locale("nl"))
    private val dayMonthFormatter = SimpleDateFormat("d MMMM", Locale("nl"))
    private val fullFormatter = SimpleDateFormat("EEEE d MMMM", Locale("nl"))

    fun formatMultipleDaysDate(date1: Date, date2: Date): String {
        val start: Date
        val end: Date
        // The earlier date becomes start, so the order of the arguments does not matter.
        if (date1.before(date2)) {
            start = date1
            end = date2
        } else {
            start = date2
            end = date1
        }

        // Month is checked before day, so a span that crosses a month end shows both months, while
        // a span inside one month names the month once, after the end day; two adjacent days are
        // joined with "en" and longer spans with "t/m".
        return if (dateIsOnAnotherMonth(start, end)) {
            if (dateIsNextDay(start, end)) {
                "${dayMonthFormatter.format(start)} en ${dayMonthFormatter.format(end)}"
            } else {
                "${dayMonthFormatter.format(start)} t/m ${dayMonthFormatter.format(end)}"
            }

        } else if (dateIsOnAnotherDay(start, end)) {
            if (dateIsNextDay(start, end)) {
                "${weekdayFormatter.format(start)} en ${fullFormatter.format(end)}"
            } else {
                "${weekdayFormatter.format(start)} t/m ${fullFormatter.format(end)}"
            }
        } else {
            fullFormatter.format(start)
        }
    }

    fun dateIsOnAnotherDay(date1: Date, date2: Date): Boolean {
        return date1.toCalendar().get(Calendar.DAY_OF_MONTH) != date2.toCalendar().get(Calendar.DAY_OF_MONTH)
    }

    fun dateIsOnAnotherMonth(date1: Date, date2: Date): Boolean {
        return date1.toCalendar().get(Calendar.MONTH) != date2.toCalendar().get(Calendar.MONTH)
    }

    fun dateIsNextDay(date1: Date, date2: Date): Boolean {
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a year is
        // followed by day 1 of the next year.
        val nextDay = date1.toCalendar().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val day2 = date2.toCalendar()
        return nextDay.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && nextDay.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR)
    }
}
