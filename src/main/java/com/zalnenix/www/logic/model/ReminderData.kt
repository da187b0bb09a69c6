/*
 * A reminder offset as day, hour, minute and second counts, parsed from and written back to a
 * P…DT…H…M…S text. A text that does not match leaves all four at zero.
 */
package com.zalnenix.www.logic.model

import java.util.Locale

class ReminderData {
    var day = 0
    var hour = 0
    var minute = 0
    var second = 0

    constructor(date: String) {
        // The regex is anchored only at the start, and each count may be signed. For example,
        // "P-1DT9H0M0S" gives day = -1 and hour = 9.
        val regex = Regex("""^P([-+]?\d+)DT([-+]?\d+)H([-+]?\d+)M([-+]?\d+)S""")

        val match= regex.find(date)

        if (match != null) {
            val days = match.groupValues[1].toInt()
            val hours = match.groupValues[2].toInt()
            val minutes = match.groupValues[3].toInt()
            val seconds = match.groupValues[4].toInt()

            day=days
            hour=hours
            minute=minutes
            second=seconds
        }
    }

    constructor(day: Int, hour: Int, minute: Int, second: Int) {
        this.day = day
        this.hour = hour
        this.minute = minute
        this.second = second
    }

    fun make(): String
    {
        // Locale.ROOT keeps the digits and sign in a form that the string constructor's regex
        // parses back.
        return String.format(Locale.ROOT, "P%dDT%dH%dM%dS",day,hour,minute,second)
    }
}
