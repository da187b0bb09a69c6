/*
 * Serializable record of one countdown entry; status and day gap default to 0, type to 2, and the
 * formatted date and age may be null.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class CountdownItem(
    val ev_unique_id: String,
    val ev_content: String,
    val ev_status: Int = 0,
    val ev_nearest_date: String,
    val ev_nearest_date_format: String?,
    val ev_diff_days: Int = 0,
    val ev_countdown_type: Int = 2,
    val ev_repeat: String,
    val ev_age: String?
)
