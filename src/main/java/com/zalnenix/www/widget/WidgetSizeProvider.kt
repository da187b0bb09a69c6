package com.zalnenix.www.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import com.zalnenix.www.base.utils.DimenUtils

/**
 * A placed widget's size in pixels (width, height) from the host's size options: in portrait the
 * widget spans its minimum width and maximum height, in landscape the reverse.
 */
class WidgetSizeProvider(private val context: Context) {

    fun getWidgetsSize(appWidgetId: Int): Pair<Int, Int> {
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width = options.getInt(if (portrait) AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val height = options.getInt(if (portrait) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT else AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        return Pair(DimenUtils.dp2px(context, width.toFloat()).toInt(), DimenUtils.dp2px(context, height.toFloat()).toInt())
    }
}
