/*
 * Serializable data holding app_widget_id, which defaults to 0, and a required ev_unique_id
 * string; both are mutable.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class CountdownWidgetData(var app_widget_id: Int = 0,var ev_unique_id: String) {

}
