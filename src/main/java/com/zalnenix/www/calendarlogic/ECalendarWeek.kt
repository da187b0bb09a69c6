/*
 * Days of the week, numbered 0 for Sunday up to 6; getByValue returns null for any value outside
 * 0..6.
 */
package com.zalnenix.www.calendarlogic

enum class ECalendarWeek(val value: Int) {
    ECalendarWeek_Sun(0),
    ECalendarWeek_Mon(1),
    ECalendarWeek_Tue(2),
    ECalendarWeek_Wed(3),
    ECalendarWeek_Thu(4),
    ECalendarWeek_Fri(5),
    ECalendarWeek_Sta(6);

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ECalendarWeek? {
            return VALUES.find { it.value == value }
        }
    }
}
