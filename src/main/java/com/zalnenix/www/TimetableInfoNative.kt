/*
 * Holds a timetable's settings, time slots and lessons for kotlinx serialization.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * Defaults of null let decoding skip absent keys instead of failing.
 */
@Serializable
data class TimetableInfoNative(
    val name: String? = null,
    val start_date: String? = null,
    val week_count: Int? = null,
    val count_class_day: Int? = null,
    val hide_weekend: Boolean? = null,
    val times: List<TimetableTimesNative>? = null,
    val lessons: List<TimetableLessonNative>? = null,
)
