/*
 * Serializable record of start and end week numbers, row span and nativeKey.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class WeekNumber(
    var nStartWeekNumber: Int = 0,
    var nEndWeekNumber: Int = 0,
    var nRowSpan: Int = 0,
    var nativeKey: Int = 0
)
