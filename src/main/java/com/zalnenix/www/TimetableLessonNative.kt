/*
 * Models one timetable lesson as serializable data whose fields are all nullable and optional.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when the input omits any of these keys.
 */
@Serializable
data class TimetableLessonNative(
    val weekday: Int? = null,
    val order: Int? = null,
    val name: String? = null,
    val teacher:  String? = null,
    val location: String? = null,
    val period_mode: Int? = null,
    val weeks: String? = null
)
