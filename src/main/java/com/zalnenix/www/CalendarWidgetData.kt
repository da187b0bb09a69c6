/*
 * Serializable pairing of a widget id with a sub-account id, both defaulting to zero.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class CalendarWidgetData(
    var app_widget_id: Int = 0,
    var sub_account_id: Int = 0
)
