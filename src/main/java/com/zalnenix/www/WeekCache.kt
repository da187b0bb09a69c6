/*
 * Holds calendar state that kotlinx can serialize: row and column counts, date texts, integer date
 * fields, and lists of cells, week numbers and names.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
class WeekCache {
    var monthOffset:Int = 0
    var rowCount:Int = 0
    var columnCount:Int = 0
    var solarDate: String? = null
    var monthText: String? = null
    var nYear:Int = 0
    var nMonth:Int = 0
    var nDay:Int = 0
    /**
     * Only this class and its generated serializer can assign these lists; other code can only
     * read them.
     */
    var indexCells: List<CalendarCell>? = null
        private set
    var weekNumbers: List<WeekNumber>? = null
        private set
    var weekNames: List<String>? = null
        private set
    var rowIndex: Int? = 0
}
