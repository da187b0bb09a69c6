/*
 * JNA structure holding one grid cell; getFieldOrder lists the inherited date fields first, which
 * fixes the native memory layout.
 */
package com.zalnenix.www.calendarlogic

class CalendarCellKt: CalendarSolarDateKt() {
    @JvmField public  var eType      = 0
    @JvmField public  var nRow       = 0
    @JvmField public  var nColumn    = 0
    @JvmField public  var nWeekNumber = 0

    override fun getFieldOrder(): List<String> {
        return listOf(
            "nYear", "nMonth", "nDay", "nDayOfWeek",
            "nWeekNumber", "nRow", "nColumn", "eType")
    }

    public fun GetType(): ECalendarItem {
        // Ordinals equal the enum values here, and an eType outside 0..7 throws.
        return ECalendarItem.values()[eType]
    }
}
