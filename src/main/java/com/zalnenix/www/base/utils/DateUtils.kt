package com.zalnenix.www.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** Milliseconds since 1970 of the date. */
    fun dateToTimestamp(date: Date): Long = date.time

    /** Milliseconds since 1970 of now. */
    fun getTimestamp(): Long = dateToTimestamp(Date())

    fun dateToString(date: Date, format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(date)
}
