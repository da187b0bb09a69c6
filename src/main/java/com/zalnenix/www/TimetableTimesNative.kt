/*
 * Holds a timetable slot's order and start and end times as nullable hours and minutes.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any key may be missing when decoding.
 */
@Serializable
data class TimetableTimesNative(
    val order: Int? = null,
    val start_hour: Int? = null,
    val start_minute: Int? = null,
    val end_hour: Int? = null,
    val end_minute: Int? = null,
)
