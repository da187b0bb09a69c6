/*
 * JNA structure for a week-number range and its row span, passed by reference; getFieldOrder fixes
 * its native layout.
 */
package com.zalnenix.www.calendarlogic

import com.sun.jna.Structure

class CalendarWeekNumberKt : Structure(), Structure.ByReference {
    @JvmField public var nStartWeekNumber = 0
    @JvmField public var nEndWeekNumber   = 0
    @JvmField public var nRowSpan         = 0

    override fun getFieldOrder(): List<String> {
        return listOf("nStartWeekNumber", "nEndWeekNumber", "nRowSpan")
    }
}
