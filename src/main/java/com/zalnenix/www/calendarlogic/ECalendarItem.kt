/*
 * Cell kinds as stored in a cell's eType; getByValue returns the entry with that value, or null,
 * so 8 gives null.
 */
package com.zalnenix.www.calendarlogic

enum class ECalendarItem(val value: Int) {
    ECalendarItem_Empty(0),
    ECalendarItem_Unknown(1),
    ECalendarItem_Null(2),
    ECalendarItem_Normal(3),
    ECalendarItem_NormalToday(4),
    ECalendarItem_BreakDay(5),
    ECalendarItem_BreakDayToday(6),
    ECalendarItem_MonthName(7);

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ECalendarItem? {
            return VALUES.find { it.value == value }
        }
    }
}
