/*
 * Lunar date structure: the solar-date fields plus nLeap, appended last in the native layout.
 */
package com.zalnenix.www.calendarlogic

class CalendarLunarDateKt: CalendarSolarDateKt() {
    @JvmField public var nLeap = 0
    override fun getFieldOrder(): List<String> {
        return listOf("nYear", "nMonth", "nDay", "nDayOfWeek", "nLeap")
    }
}
