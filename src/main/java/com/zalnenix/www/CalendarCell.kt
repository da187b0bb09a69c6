/*
 * Holds one calendar grid cell: its date, weekday, week number, row and column, display texts,
 * integer type codes and colour, serializable with kotlinx.serialization.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * Only caption, lunarText, nativeKey and bgColor lack defaults, so constructor calls must pass
 * them; every other field defaults to zero or null.
 */
@Serializable
data class CalendarCell(
    var nYear: Int = 0,
    var nMonth: Int = 0,
    var nDay: Int = 0,
    var nDayOfWeek: Int = 0,

    var nWeekNumber: Int = 0,
    var nRow: Int = 0,
    var nColumn: Int = 0,

    var eCellType: Int = 0,
    var caption: String?,
    var lunarText: String?,
    var eAlternateType: Int = 0,
    var holidayType: Int = 0,
    var nativeKey: String?,
    var bgColor: String?,
    val contentLines: List<String>? = null
)
