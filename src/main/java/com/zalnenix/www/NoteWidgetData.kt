/*
 * Serializable link from a widget id, invalid by default, to a note id.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import kotlinx.serialization.Serializable

@Serializable
data class NoteWidgetData(
    var app_widget_id: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    var nt_unique_id: String
)
