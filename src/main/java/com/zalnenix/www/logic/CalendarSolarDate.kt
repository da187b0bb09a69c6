/*
 * Holds a solar date as plain year, month, day and weekday fields, built from a LocalDate, a
 * java.util.Date, a "yyyy-MM-dd" key or a CalendarSolarDateKt. Conversions and comparisons all go
 * through the text from make, which is parsed back into a Date at local midnight, so they depend
 * on the fields forming a valid date.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.toDate
import com.zalnenix.www.calendarlogic.CalendarSolarDateKt
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date

open class CalendarSolarDate {

    /**
     * Copies all four fields into a new CalendarSolarDateKt.
     */
    fun toSolarKt(): CalendarSolarDateKt { return CalendarSolarDateKt().also { it.nYear=this.nYear; it.nMonth=this.nMonth; it.nDay=this.nDay; it.nDayOfWeek=this.nDayOfWeek } }
    open fun make(): String { return String.format("%04d-%02d-%02d", nYear, nMonth, nDay) }
    constructor(): super() { }
    /**
     * nDayOfWeek is not derived here and stays 0.
     */
    constructor(date: LocalDate) : super() { this.nYear = date.year; this.nMonth = date.monthValue; this.nDay = date.dayOfMonth }

    constructor(datekt: CalendarSolarDateKt) : super() {
        this.nYear = datekt.nYear; this.nMonth = datekt.nMonth; this.nDay = datekt.nDay; this.nDayOfWeek = datekt.nDayOfWeek
    }
    constructor(date: Date) : super() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        this.nYear = calendar.get(Calendar.YEAR)
        this.nMonth = calendar.get(Calendar.MONTH) + 1
        this.nDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar counts Sunday as 1, so subtracting 1 gives Sunday 0 through Saturday 6.
        this.nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
    }
    constructor(key: String) : super() {
        val date = key.toDate("yyyy-MM-dd")
        // If the key cannot be read as a date, every field stays 0.
        date?.let {
            val calendar = Calendar.getInstance()
            calendar.time = date
            this.nYear = calendar.get(Calendar.YEAR)
            this.nMonth = calendar.get(Calendar.MONTH) + 1
            this.nDay = calendar.get(Calendar.DAY_OF_MONTH)
            this.nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1
        }
    }

    fun toLocalDate(): LocalDate {
        print("toLocalDate nYear=${this.nYear} nMonth=${this.nMonth} nDay=${this.nDay}")
        return LocalDate.of(this.nYear,this.nMonth,this.nDay)
    }

    fun toDate(): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.parse(make())
    }
    /**
     * Compares the midnight timestamps from daytimespan, so dates on the same day compare equal
     * and morethanequal and lessthanequal both return true for them.
     */
    fun morethan(date: CalendarSolarDate): Boolean { return daytimespan() > date.daytimespan() }
    fun lessthan(date: CalendarSolarDate): Boolean { return daytimespan() < date.daytimespan() }
    fun morethanequal(date: CalendarSolarDate): Boolean { return !lessthan(date) }
    fun lessthanequal(date: CalendarSolarDate): Boolean { return !morethan(date) }

    fun daytimespan(): Long {
        // Returns milliseconds since the epoch for midnight of this date in the default time zone.
        return SimpleDateFormat("yyyy-MM-dd").parse(make(), ParsePosition(0)).getTime()
    }

    var nYear: Int = 0
    var nMonth: Int = 0
    var nDay: Int = 0
    var nDayOfWeek: Int = 0
}
