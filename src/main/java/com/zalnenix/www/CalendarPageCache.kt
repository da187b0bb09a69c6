/*
 * Serializable, mutable snapshot of one calendar page: grid size, date values, and cell and week
 * lists.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
class CalendarPageCache() {
    var monthOffset = 0
    var rowCount = 0
    var columnCount = 0
    var solarDate: String? = null
    var monthText: String? = null
    var nYear = 0
    var nMonth = 0
    var nDay = 0
    /**
     * Private setters let outside code read, but not reassign, these three lists.
     */
    var indexCells: List<CalendarCell>? = null
        private set
    var weekNumbers: List<WeekNumber>? = null
        private set
    var weekNames: List<String>? = null
        private set
}
