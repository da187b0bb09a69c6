/*
 * Holds a lunar date as the inherited year, month, day and weekday fields plus a leap value, and
 * turns it into a "year-month-day:leap" text key with make, which the String constructor reads
 * back.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.CalendarLunarDateKt
import java.util.Locale

class CalendarLunarDate : CalendarSolarDate {
    constructor(): super() { }
    constructor(year: Int, month: Int, day: Int, week:Int): super() {
        this.nYear = year; this.nMonth = month; this.nDay = day; this.nDayOfWeek = week
    }
    constructor(lunarKt: CalendarLunarDateKt): super(lunarKt) { this.nLeap = lunarKt.nLeap }
    constructor(key: String): super() {
        // find matches anywhere in the key, so "2024-03-05:1" gives 2024, 3, 5 and leap 1; with no
        // match every field stays 0.
        val time = Regex("(\\d+)-(\\d+)-(\\d+):(\\d+)").find(key)
        time?.let {
            this.nYear = it.groupValues[1].toInt()
            this.nMonth = it.groupValues[2].toInt()
            this.nDay = it.groupValues[3].toInt()
            this.nLeap = it.groupValues[4].toInt()
        }
    }

    public override fun make(): String {
        return String.format(Locale.ROOT, "%04d-%02d-%02d:%d",nYear,nMonth,nDay,nLeap)
    }

    var nLeap: Int = 0
}
