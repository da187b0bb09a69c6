package com.zalnenix.www.extension

import com.zalnenix.www.logic.CalendarSolarDate
import java.util.Calendar
import java.util.Date

/** The date moved by days, hours and minutes (each may be negative). */
fun Date.add(day: Int, hour: Int, minute: Int): Date = Calendar.getInstance().apply {
    time = this@add
    add(Calendar.DAY_OF_MONTH, day)
    add(Calendar.HOUR_OF_DAY, hour)
    add(Calendar.MINUTE, minute)
}.time

/** The date moved by years, months and days, in that order. */
fun Date.addYesrs(years: Int, months: Int, days: Int): Date = Calendar.getInstance().apply {
    time = this@addYesrs
    add(Calendar.YEAR, years)
    add(Calendar.MONTH, months)
    add(Calendar.DAY_OF_MONTH, days)
}.time

/** The start (00:00:00.000) of the date's day. */
fun Date.getMorningDate(): Date = Calendar.getInstance().apply {
    time = this@getMorningDate
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

/** The day of the week, Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
fun Date.getWeek(): Int = Calendar.getInstance().apply { time = this@getWeek }.get(Calendar.DAY_OF_WEEK)

fun Date.toCalendarSolarDate(): CalendarSolarDate = CalendarSolarDate(this)
