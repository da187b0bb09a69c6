/*
 * Draws a home-screen month-grid calendar widget from JSON page data that the host app stores in
 * the HomeWidget shared preferences, and reacts to taps, list-item actions, sync requests and a
 * daily alarm. Every entry point funnels into performUpdateInternal, which loads the config,
 * settles the selected date and calls updateAppWidget. updateAppWidget then, for each widget id,
 * loads that widget's sub-account page into the companion state and builds its RemoteViews through
 * performUpdate, updateCells and updateCurrentContent. The selected date, config and page cache
 * live in companion fields shared by all instances, so each widget must be synced right before it
 * is drawn.
 */
package com.zalnenix.www

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.serialization.json.Json

/**
 * Receivers are created fresh for each broadcast, so everything that must survive between calls
 * lives in the companion object or in the HomeWidget preferences, never in instance fields.
 */
class CalendarMiniProvider : HomeWidgetProvider() {
    private fun getCellWidth(context: Context, appWidgetId: Int): Float {
        // Throws if pageCache is null; performUpdate only calls this inside its pageCache != null
        // branch.
        val pageCache: CalendarPageCache = pageCache!!
        val column: Int = pageCache.columnCount
        // The widget's reported width in pixels, or the fallback below when the launcher reports
        // 0, is split evenly across the grid columns.
        var sizePair = getWidgetSize(context, appWidgetId)
        val width = sizePair.first
        var cellWidth = if (width > 0) width else CommonUtil.dp2px(context, 240f)
        // Three times one dp as returned by CommonUtil.dp2px, taken off each column before
        // halving.
        val spanWidth: Int = CommonUtil.dp2px(context, 1f) * 3
        if (column > 0) {
            // Integer division, since cellWidth is an Int: a width of 720 over 7 columns gives
            // 102, not 102.86.
            cellWidth /= column
        }
        // With a column of 102 and a spanWidth of 6 this returns (102 - 6) / 2 = 48.0.
        return ((cellWidth - spanWidth) / 2f).toFloat()
    }

    private fun getWidgetSize(
        context: Context,
        appWidgetId: Int
    ): Pair<Int, Int> {
        // The launcher reports a min/max pair for each dimension; portrait reads the narrow width
        // and the tall height, and other orientations read the wide width and the short height.
        val mini: Boolean =
            context.getResources().configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width: Int
        val height: Int
        var widthDp: Int
        var heightDp: Int
        if (mini) {
            width = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            height = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        } else {
            width = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
            height = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }

        // The option values are in dp; applyDimension with COMPLEX_UNIT_DIP scales them by the
        // display density, so the pair returned holds pixels despite the variable names.
        widthDp = mini
            .let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), context.resources.displayMetrics
                )
            }.toInt()

        heightDp = mini.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), context.resources.displayMetrics
            )
        }.toInt()

        return Pair(widthDp, heightDp)
    }

    private fun performUpdateInternal(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
        needRefreshData: Boolean
    ) {
        // Runs on every redraw path: onUpdate passes true, and tap, check and sync-UI broadcasts
        // pass false so the user's selected date survives.
        Log.d("CalendarMiniProvider", "performUpdateInternal resetToToday=$needRefreshData")

        // Runs before any date is chosen so a day change since the last draw moves the selection
        // to today first.
        checkNewDay(context)
        CalendarMiniWidgetHelper.ensureSyncedToHomeWidget(context)
        // An empty or missing string gives the default config; a non-empty string that fails to
        // decode throws out of this method.
        val configStr = widgetData.getString("calendar_config", "") ?: ""
        config = if (TextUtils.isEmpty(configStr)) {
            CalendarConfig()
        } else {
            json.decodeFromString<CalendarConfig>(configStr)
        }

        // A full update resets both the stored selection and currentDay to now, so checkNewDay
        // sees no change until the next calendar day.
        if (needRefreshData) {
            val today = Date().formatToServerDateDefaults()
            saveCurrentDate(context, today)
            currentDay = Date()
        } else if (TextUtils.isEmpty(currentDate)) {
            val preferredDate = getPreferredDate(widgetData)
            if (!TextUtils.isEmpty(preferredDate)) {
                currentDate = preferredDate
            }
        }

        // Re-armed on every update; the fixed request code inside makes each call replace the
        // pending alarm rather than add one.
        scheduleNextMidnightRefresh(context)
        updateAppWidget(context, appWidgetManager, appWidgetIds, widgetData)
    }

    private fun getComponentName(context: Context): ComponentName =
        ComponentName(context, CalendarMiniProvider::class.java)

    /**
     * Broadcasts a standard widget update to this provider for all placed instances; does nothing
     * when none are placed.
     */
    private fun sendUpdateAction(context: Context) {
        val widgetManager = AppWidgetManager.getInstance(context)
        val ids: IntArray = widgetManager.getAppWidgetIds(getComponentName(context))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            updateIntent.setClass(context, CalendarMiniProvider::class.java)
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(updateIntent)
        }
    }

    /**
     * 设置单元格内容行
     * */
    private fun setLineContent(context: Context, views: RemoteViews, cell: CalendarCell?) {
        // Lines are joined into one string and then styled with spans whose offsets are tracked
        // alongside, so pos must move exactly as content grows.
        val defaultColor: Int = ContextCompat.getColor(context, R.color.cell_default_text)
        val textColor = if (TextUtils.isEmpty(config.widgetCalendarMiniTextColor))
            defaultColor
        else
            "#${config.widgetCalendarMiniTextColor}".toColorInt()
        val lineData = mutableListOf<LineData>()
        lineData.clear()

        var content = ""
        if (cell != null) {
            val contentList = cell.contentLines
            if (contentList != null) {
                var pos = 0
                // Empty lines after markdown stripping and trimming are skipped, but numbering
                // uses the original index: lines "x", "", "y" with cellShowIndex become "1.x" and
                // "3.y".
                contentList.forEachIndexed { index, s ->
                    val markDown = MarkDown(s)
                    var sContent = markDown.mkText.trim()
                    if (sContent.isNotEmpty()) {
                        if (config.cellShowIndex) sContent = "%d.%s".format(index + 1, sContent)
                        // Each entry records the half-open range [pos, pos + length) of its text
                        // in content. A markdown color, when present, overrides the configured
                        // text color.
                        lineData.add(
                            LineData(
                                sContent, pos, pos + sContent.length,
                                markDown.mkTextColor ?: textColor, markDown.mkStrike
                            )
                        )
                        // The separator is chosen by position in the original list, not among kept
                        // lines. For "a" then "bc" content is "a\n\nbc" with ranges [0,1) and
                        // [3,5).
                        if (index < cell.contentLines!!.size - 1) {
                            content += sContent + "\n\n"
                            pos += sContent.length + 2
                        } else {
                            content += sContent
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(content)) {
            val spanStr = SpannableString(content)
            for (index in lineData.indices) {
                val data = lineData[index]
                var color = data.mTextColor
                // A struck line keeps its RGB but drops to alpha 128, so it normally also differs
                // from textColor below and gets its own color span.
                if (data.mStrike) {
                    val red = 0xff and (color shr 16)
                    val green = 0xff and (color shr 8)
                    val blue = 0xff and (color shr 0)
                    color = Color.argb(128, red, green, blue)
                    spanStr.setSpan(
                        StrikethroughSpan(), data.mStartPos, data.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // Lines drawn in the view's default color need no span, because setTextColor below
                // already applies textColor to the whole text.
                if (color != textColor) {
                    spanStr.setSpan(
                        ForegroundColorSpan(color), data.mStartPos, data.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // Shrinks the second newline after each non-final line to a tenth of the text
                // size, leaving a small gap instead of a full blank line between entries; in
                // "a\n\nbc" that covers offset 2.
                if (index < lineData.size - 1) {
                    // A span outside the text bounds throws; the catch logs it and moves on to the
                    // next line instead of aborting the whole cell.
                    try {
                        spanStr.setSpan(
                            RelativeSizeSpan(0.1f), data.mEndPos + 1, data.mEndPos + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {
                        Log.e("setContentData", e.toString())
                    }
                }
            }

            // Two sp larger than the configured cell text size.
            views.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, 2f + config.cellTextSize)
            views.setTextViewText(R.id.tv_content, spanStr)
            views.setTextColor(R.id.tv_content, textColor)
        } else {
            views.setTextViewText(R.id.tv_content, "")
        }
    }

    private fun setupAppOpenIntent(
        context: Context, views: RemoteViews, viewId: Int, date: String, subAccountId: Int
    ) {
        // Opens the app's editor through a deep link carrying the date and sub-account;
        // HomeWidgetLaunchIntent wraps it as an activity PendingIntent.
        val pendingIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            "calendarwidget://openeditor?date=${date}&subAccount=${subAccountId}".toUri()
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    private fun setupCurrentDateIntent(
        context: Context, views: RemoteViews, appWidgetId: Int, viewId: Int, date: String
    ) {
        val intent = Intent(context, CalendarMiniProvider::class.java).apply {
            action = CLICK_DATE_ACTION
            putExtra("date", date)
            putExtra("appWidgetId", appWidgetId)
            data = "calendarmini://cell/${appWidgetId}".toUri()
        }
        // The view id as request code and the widget id in the data give each cell of each widget
        // its own PendingIntent. Extras do not count in PendingIntent matching, and
        // FLAG_UPDATE_CURRENT replaces them with this cell's date.
        val pendingIntent = PendingIntent.getBroadcast(
            context, viewId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    private fun setupLaunchIntent(
        context: Context, views: RemoteViews, viewId: Int, subAccountId: Int
    ) {
        // Tapping the month title, title bar or week-name row opens the app for this sub-account
        // without a date.
        val pendingIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            "calendarwidget://launch?subAccount=${subAccountId}".toUri()
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    private fun setupSettingIntent(
        context: Context, views: RemoteViews, viewId: Int
    ) {
        views.setOnClickPendingIntent(
            viewId, HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                "calendarwidget://opencalendarminiset".toUri()
            )
        )
    }

    private fun setupSubAccountSwitchIntent(
        context: Context,
        views: RemoteViews,
        viewId: Int,
        appWidgetId: Int,
    ) {
        // Opens the per-widget picker for a sub-account; CLEAR_TOP reuses an open instance of that
        // activity in its task.
        val intent = Intent(context, CalendarConfigActivity::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("widget_kind", "mini")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code appWidgetId + 20000 gives each widget its own PendingIntent, so
        // FLAG_UPDATE_CURRENT on one widget never rewrites another widget's extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId + 20000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // Each id is drawn in full in turn. Since config and pageCache are shared companion
        // fields, syncFromWidgetData must run before performUpdate for the same id, or the widget
        // would show the previous widget's sub-account.
        appWidgetIds.forEach { appWidgetId ->
            CalendarMiniWidgetHelper.ensureDefaultBinding(context, appWidgetId, widgetData)
            // A widget with no stored binding falls back to the app-wide current sub-account, then
            // to 0.
            val subAccountId = CalendarMiniWidgetHelper.getSubAccountId(context, appWidgetId)
                ?: widgetData.getInt("current_sub_account", 0)
            syncFromWidgetData(widgetData, subAccountId)
            if (pageCache != null) {
                // The in-memory selection wins; otherwise the saved one is used. The resolved date
                // is saved only when a cell was found, so an empty page leaves the stored
                // selection untouched.
                val preferredDate = if (!TextUtils.isEmpty(currentDate)) {
                    currentDate
                } else {
                    getPreferredDate(widgetData)
                }
                val (resolvedDate, resolvedCell) = resolveCurrentCell(pageCache!!, preferredDate)
                if (resolvedCell != null) {
                    saveCurrentDate(context, resolvedDate)
                }
            } else {
                Log.d("CalendarMiniProvider", "empty cache for widget $appWidgetId subAccount=$subAccountId")
            }

            // A fresh RemoteViews each time, so nothing from an earlier draw carries over into
            // this one.
            val widgetView = RemoteViews(context.packageName, R.layout.widget_calendar_mini)
            performUpdate(context, appWidgetId, widgetView, widgetData, subAccountId)
            appWidgetManager.updateAppWidget(appWidgetId, widgetView)
            // Tells the list's RemoteViewsService to reload its items for the newly selected date.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_today_list)
        }
    }

    private fun updateCellContent(
        context: Context, views: RemoteViews, cell: CalendarCell, cellWidth: Float
    ) {
        // A 6-digit hex bgColor gets the 80 alpha prefix, about half opacity. A value that does
        // not parse, such as one already carrying alpha, throws IllegalArgumentException, which is
        // logged and the background is left unset.
        if (!TextUtils.isEmpty(cell.bgColor)) {
            try {
                val colorStr = "#80${cell.bgColor}"
                val bgColor = colorStr.toColorInt()
                views.setInt(R.id.ll_cell_content, "setBackgroundColor", bgColor)
            } catch (e: IllegalArgumentException) {
                Log.e("CalendarMiniProvider", e.toString())
            }
        }

        // 有内容时显示圆点，无内容时隐藏
        val contentLines = cell.contentLines
        // With null contentLines the dot keeps whatever visibility the layout gives it; otherwise
        // it shows exactly when at least one line is non-empty after markdown stripping and
        // trimming.
        if (contentLines != null) {
            var content = ""
            contentLines.forEachIndexed { index, s ->
                var sContent = MarkDown(s).mkText.trim()
                if (sContent.isNotEmpty()) {
                    if (sContent.isNotEmpty()) {
                        content += if (index < contentLines.size - 1) {
                            "$sContent\n\n"
                        } else {
                            sContent
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(content)) {
                views.setViewVisibility(R.id.iv_content_dot, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.iv_content_dot, View.INVISIBLE)
            }
        }
    }

    private fun updateCellDate(
        context: Context, views: RemoteViews, cell: CalendarCell, firstLine: Boolean, lastColumn: Boolean
    ) {
        // Built in the same zero-padded form that resolveCurrentCell and saveCurrentDate use, so
        // it can be compared directly with the companion currentDate below.
        val currentDate = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay)
        val cellDate = currentDate.toDate("yyyy-MM-dd")
        val cellIsToday = cellDate?.let {
            it.isToday()
        } ?: false
        // Only in entire-month display mode are days outside pageCache.nMonth greyed; in every
        // other mode each cell counts as the current month.
        val currentMonth = if (config.dipsMonth == EDispMonth.entire.value) {
            cell.nMonth == pageCache!!.nMonth
        } else {
            true
        }
        var todayTextColor = ContextCompat.getColor(context, R.color.common_blue)
        var todayBgColor = ContextCompat.getColor(context, R.color.common_blue_trans)



        val currentColor = ContextCompat.getColor(context, R.color.calendar_text_color)

        // A configured primary color replaces both the today circle color and the selected-day
        // fill, the latter at 80 hex alpha.
        if (!TextUtils.isEmpty(config.widgetCalendarMiniPrimaryColor)) {
            todayTextColor = "#${config.widgetCalendarMiniPrimaryColor}".toColorInt()

            todayBgColor = "#80${config.widgetCalendarMiniPrimaryColor}".toColorInt()

        }

        var textColor: Int = currentColor
        if (!TextUtils.isEmpty(config.widgetCalendarMiniTextColor)) {
            textColor = "#${config.widgetCalendarMiniTextColor}".toColorInt()
        }

        var lineColor = ContextCompat.getColor(context, R.color.divider)

        // The divider starts from the widget background color, or the divider resource when none
        // is set, then is blended with a fixed grey-blue at factor 0.4.
        if(!TextUtils.isEmpty(config.widgetCalendarMiniBgColor)) {
            lineColor = "#${config.widgetCalendarMiniBgColor}".toColorInt()
        }
        lineColor = CommonUtil.mixColor(lineColor, "#FFB2B9CD".toColorInt(), 0.4f)

        views.setInt(R.id.v_top, "setColorFilter", lineColor)
        // Opacity is a fraction mapped to 0–255; a value of 0.5 gives setAlpha(127) after
        // truncation.
        views.setInt(R.id.v_top, "setAlpha", (config.widgetCalendarMiniBgOpacity * 255).toInt())

        views.setInt(R.id.v_right, "setColorFilter", lineColor)
        views.setInt(R.id.v_right, "setAlpha", (config.widgetCalendarMiniBgOpacity * 255).toInt()
        )
        // Row 0 has no top divider and the last column has no right divider, so lines appear only
        // between cells.
        if (firstLine) {
            views.setViewVisibility(R.id.v_top, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_top, View.VISIBLE)
        }

        if (lastColumn) {
            views.setViewVisibility(R.id.v_right, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_right, View.VISIBLE)
        }

        // Priority is today, then the selected date, then an in-month day, then an out-of-month
        // day; a selected cell that is also today keeps the today styling.
        if (cellIsToday) {
            views.setTextColor(R.id.tv_date, ContextCompat.getColor(context, R.color.calendar_today_text))
            views.setInt(R.id.iv_date_bg, "setColorFilter", todayTextColor)
            views.setViewVisibility(R.id.iv_date_bg, View.VISIBLE)
            views.setInt(R.id.iv_content_dot, "setColorFilter", ContextCompat.getColor(context, R.color.calendar_today_text))
        } else if (currentDate == CalendarMiniProvider.currentDate) {
            views.setTextColor(R.id.tv_date, ContextCompat.getColor(context, R.color.calendar_today_text))
            views.setInt(R.id.iv_date_bg, "setColorFilter", todayBgColor)
            views.setInt(R.id.iv_date_bg, "setAlpha", 0x80)
            views.setViewVisibility(R.id.iv_date_bg, View.VISIBLE)
            views.setInt(R.id.iv_content_dot, "setColorFilter", ContextCompat.getColor(context, R.color.calendar_today_text))
        } else if (currentMonth) {
            views.setTextColor(R.id.tv_date, textColor)
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
            views.setInt(R.id.iv_content_dot, "setColorFilter", todayTextColor)
        } else {
            // On API 31 and up setColor takes a color resource id resolved when the views are
            // applied, so it can follow the system theme; older releases get the color resolved
            // now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setColor(R.id.tv_date, "setTextColor", R.color.widget_solar_notcurrent_text)
            } else {
                views.setTextColor(
                    R.id.tv_date,
                    ContextCompat.getColor(context, R.color.widget_solar_notcurrent_text)
                )
            }
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
            views.setInt(R.id.iv_content_dot, "setColorFilter", todayTextColor)
        }

        // When the first week name is "一", the today cell shows "今" instead of its caption. This
        // throws if weekNames is null.
        if (cellIsToday && pageCache!!.weekNames!!.isNotEmpty() && pageCache!!.weekNames!![0] == "一") {
            views.setTextViewText(R.id.tv_date, "今")
        } else {
            views.setTextViewText(R.id.tv_date, cell.caption)
        }
        views.setTextViewTextSize(R.id.tv_date, TypedValue.COMPLEX_UNIT_DIP, 10f)
    }

    /**
     * Rebuilds the date grid by filling placeholder containers from the layout, then hides the
     * rows and columns this page does not use, then refreshes the selection and the list below.
     */
    private fun updateCells(context: Context, views: RemoteViews, appWidgetId: Int, cellWidth: Float, subAccountId: Int) {
        val res = context.resources
        val columns = pageCache!!.columnCount
        val rows: Int = pageCache!!.rowCount
        val cells = columns * rows
        val currentCellMap = mutableMapOf<String, CalendarCell>()

        // Cells are keyed by nativeKey, which must have the form "row-column" to match the lookup
        // below; a null key throws.
        pageCache!!.indexCells!!.forEach { currentCellMap[it.nativeKey!!] = it }

        for (index in 0 until cells) {
            val rowIndex = index / columns
            val columnIndex = index % columns
            // Container ids are looked up by name, so row 2 column 5 resolves "day_25"; this
            // relies on single-digit rows and columns.
            val cellId = res.getIdentifier("day_${rowIndex}${columnIndex}", "id", context.packageName)
            // Clearing before addView keeps repeated updates from stacking copies of the cell
            // layout in the same container.
            views.removeAllViews(cellId)
            val currentCellWidget = RemoteViews(context.packageName, R.layout.widget_calendar_mini_content)

            // A grid position with no cell still gets an empty content layout, but no click
            // intent.
            val cell = currentCellMap["$rowIndex-$columnIndex"]
            if (cell != null) {
                val firstLine = rowIndex == 0
                val lastColumn = columns == columnIndex + 1
                updateCellDate(context, currentCellWidget, cell, firstLine, lastColumn)
                updateCellContent(context, currentCellWidget, cell, cellWidth)
                val tempCellDate = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay)
                // The date tap is bound to the outer container in views, not to the child layout,
                // so the whole cell area receives it.
                setupCurrentDateIntent(
                    context,
                    views,
                    appWidgetId,
                    cellId,
                    tempCellDate
                )
            }

            views.addView(cellId, currentCellWidget)
        }

        // The layout provides 6 rows by 7 columns; with rowCount 5, month_line_holder_5 is hidden,
        // and any column at or past columnCount is hidden in every row.
        for (index in 0 until 6) {
            val lineHolderId = res.getIdentifier("month_line_holder_$index", "id", context.packageName)
            if (index < rows) {
                views.setViewVisibility(lineHolderId, View.VISIBLE)
            } else {
                views.setViewVisibility(lineHolderId, View.GONE)
            }

            for (i in 0 until 7) {
                val cellId = res.getIdentifier("day_$index$i", "id", context.packageName)
                if (i < columns) {
                    views.setViewVisibility(cellId, View.VISIBLE)
                } else {
                    views.setViewVisibility(cellId, View.GONE)
                }
            }
        }

        // Settles the selection against this page again before the list is built, so the list and
        // the title use a date on the current page.
        val preferredDate = currentDate
        val (resolvedDate, resolvedCell) = resolveCurrentCell(pageCache!!, preferredDate)

        if (resolvedCell != null) {
            saveCurrentDate(context, resolvedDate)
        }

        updateCurrentContent(context, appWidgetId, views, subAccountId)
    }

    private fun updateCurrentContent(context: Context, appWidgetId: Int, views: RemoteViews, subAccountId: Int) {
        val (resolvedDate, currentCell) = resolveCurrentCell(pageCache!!, currentDate)
        if (currentCell != null) {
            // Month and day without padding, so March 7 shows "3.7".
            val listTitle = "%d.%d".format(currentCell.nMonth, currentCell.nDay)
            views.setTextViewText(R.id.tv_title, listTitle)
        }
        val colorTitle = if (!TextUtils.isEmpty(config.widgetCalendarMiniTextColor)) {
            "#${config.widgetCalendarMiniTextColor}".toColorInt()
        } else {
            ContextCompat.getColor(context, R.color.cell_default_text)
        }
        views.setTextColor(R.id.tv_title, colorTitle)

        // The empty-list view, the area below the list, the add icon and the title all open the
        // editor on the resolved date.
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(
            context, MainActivity::class.java,
            "calendarwidget://openeditor?date=${resolvedDate}&subAccount=${subAccountId}".toUri()
        )

        val intent = Intent(context, CalendarMiniService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT", subAccountId)
            putExtra("date", currentDate)
            // The data URI adds the date, sub-account and a timestamp. RemoteViewsService reuses
            // its factory for equal intents, and intent equality includes the data, so each redraw
            // gets a fresh factory with the current date.
            data = "${this.toUri(Intent.URI_INTENT_SCHEME)}&date=${currentDate}&sub=${subAccountId}&t=${System.currentTimeMillis()}".toUri()
        }
        val listViewItem = Intent(context, CalendarMiniProvider::class.java).apply {
            action = HomeWidgetLaunchIntent.HOME_WIDGET_LAUNCH_ACTION
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The sub-account in the data keeps this template distinct between redraws with
            // different sub-accounts.
            data = "${this.toUri(Intent.URI_INTENT_SCHEME)}&sub=${subAccountId}".toUri()
        }
        // FLAG_MUTABLE is needed because each list row fills in its own extras (action, date,
        // position, check), which onReceive reads.
        val openPendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId,
            listViewItem,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setRemoteAdapter(R.id.widget_today_list, intent)
        views.setPendingIntentTemplate(R.id.widget_today_list, openPendingIntent)
        views.setEmptyView(R.id.widget_today_list, R.id.widget_today_list_empty)
        views.setOnClickPendingIntent(R.id.widget_today_list_empty, pendingIntent)
        views.setOnClickPendingIntent(R.id.list_below, pendingIntent)
        views.setOnClickPendingIntent(R.id.iv_add, pendingIntent)
        views.setOnClickPendingIntent(R.id.tv_title, pendingIntent)
    }

    /**
     * Compares calendar days in the server date format, so a call later on the same day changes
     * nothing, while the first call after midnight moves the selection to today.
     */
    fun checkNewDay(context: Context) {
        val now = Date()

        val today = now.formatToServerDateDefaults()
        val currentCompareDay = currentDay.formatToServerDateDefaults()
        if (today != currentCompareDay) {
            saveCurrentDate(context, today)
            currentDay = now
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context, appWidgetManager: AppWidgetManager?,
        appWidgetId: Int, newOptions: Bundle?
    ) {
        // A resize or option change triggers a standard update broadcast for this one widget, so
        // it is rebuilt at its new size.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val ids = intArrayOf(appWidgetId)
        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        updateIntent.setClass(context, CalendarMiniProvider::class.java)
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(updateIntent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Drops each removed widget's sub-account binding.
        appWidgetIds?.forEach { appWidgetId ->
            CalendarMiniWidgetHelper.removeCalendarMiniWidgetByWidgetId(context, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        // The sync action returns before super.onReceive, so the base class never sees it and no
        // redraw happens here.
        if (intent.action == "com.zalnenix.www.WIDGET_SYNC_ACTION") {
            WidgetSyncHelper.startWidgetSync(context)
            return
        }

        super.onReceive(context, intent)
        // Clicks on list rows arrive here through the template set in updateCurrentContent, tagged
        // by a MINI_ITEM_ACTION extra.
        if (intent.action == HomeWidgetLaunchIntent.HOME_WIDGET_LAUNCH_ACTION) {
            val action = intent.getStringExtra("com.zalnenix.www.MINI_ITEM_ACTION")
            if (action == "launchapp") {
                // A missing date extra becomes the string "null" through toString on a null value.
                val date: String = intent.getStringExtra("com.zalnenix.www.MINI_ITEM_DATE").toString()
                val subAccountId = intent.getIntExtra("com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT", 0)

                HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    "calendarwidget://openeditor?date=${date}&subAccount=${subAccountId}".toUri()
                ).send()
            } else if (action == "check") {
                val date: String = intent.getStringExtra("com.zalnenix.www.MINI_ITEM_DATE").toString()
                val position = intent.getIntExtra("com.zalnenix.www.MINI_ITEM_POSITION", 0)
                val check = intent.getBooleanExtra("com.zalnenix.www.MINI_ITEM_CHECK", false)
                val subAccountId = intent.getIntExtra("com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT", 0)
                // Records the check state for the item at this position, then redraws every
                // instance of this provider with needRefreshData false so the selected date stays.
                DirtyDataHelper.saveDirtyCell(context, date, position, check, subAccountId)

                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    getComponentName(context))
                if (appWidgetIds.isNotEmpty()) {
                    val widgetData = HomeWidgetPlugin.getData(context)
                    performUpdateInternal(context, appWidgetManager, appWidgetIds, widgetData, false)
                }
            }
        }

        // Any broadcast with extras checks the pin flag. Clearing it before scheduling makes the
        // notification fire once; the timer posts the event after 50 ms and then cancels itself.
        if (intent.getExtras() != null) {

            if (CalendarWidgetPin.pinCalendarMiniWidget) {
                CalendarWidgetPin.pinCalendarMiniWidget = false
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        ConcreteSubject.notifyObservers(MessageEvent(EMessageType.calendarWidgetAdded))
                        timer.cancel()
                    }
                }, 50)
            }
        }

        when (intent.action) {
            // Sent by the midnight alarm; it becomes a normal update for all placed widgets.
            REFRESH_ACTION -> {
                sendUpdateAction(context)
            }

            "com.zalnenix.www.WIDGET_SYNC_UI_ACTION" -> {
                // Redraws only the ids named in the broadcast; a missing or empty array does
                // nothing.
                val appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                    return
                }
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val widgetData = HomeWidgetPlugin.getData(context)
                performUpdateInternal(context, appWidgetManager, appWidgetIds, widgetData, false)
            }

            CLICK_DATE_ACTION -> {
                val date: String? = intent.getStringExtra("date")
                val appWidgetId = intent.getIntExtra("appWidgetId", 0)
                // An id of 0 is treated as missing, matching the default given to getIntExtra.
                if (TextUtils.isEmpty(date) || appWidgetId == 0) return

                Log.d("CalendarMiniProvider", date ?: "")
                saveCurrentDate(context, date!!)
                // Setting currentDay to now keeps checkNewDay from overriding this tap until the
                // day changes.
                currentDay = Date()

                // The selection lives in shared companion state, so every instance of this
                // provider is redrawn, not only the tapped one.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    getComponentName(context))
                if (appWidgetIds.isNotEmpty()) {
                    val widgetData = HomeWidgetPlugin.getData(context)
                    performUpdateInternal(context, appWidgetManager, appWidgetIds, widgetData, false)
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // A full update passes true, which resets the selection to today.
        performUpdateInternal(context, appWidgetManager, appWidgetIds, widgetData, true)
    }

    fun performUpdate(
        context: Context,
        appWidgetId: Int,
        views: RemoteViews,
        widgetData: SharedPreferences,
        subAccountId: Int
    ) {
        // Resource colors are the defaults; configured hex strings without alpha override them,
        // and opacity is applied separately through setAlpha.
        var colorWidgetCalendarBkgnd = ContextCompat.getColor(context, R.color.widget_calendar_bkgnd)

        val currentColorStr = ContextCompat.getColor(context, R.color.cell_default_text)

        if(!TextUtils.isEmpty(config.widgetCalendarMiniBgColor)) {
            colorWidgetCalendarBkgnd = "#${config.widgetCalendarMiniBgColor}".toColorInt()
        }

        var colorText: Int = currentColorStr
        if (!TextUtils.isEmpty(config.widgetCalendarMiniTextColor)) {
            colorText = "#${config.widgetCalendarMiniTextColor}".toColorInt()
        }

        views.setInt(R.id.widget_calendar_background, "setColorFilter", colorWidgetCalendarBkgnd)
        views.setInt(
            R.id.widget_calendar_background,
            "setAlpha",
            (config.widgetCalendarMiniBgOpacity * 255).toInt()
        )

        // The week-name strip uses the same background blended with the grey-blue at 0.2, a
        // lighter mix than the 0.4 used for cell dividers.
        var gridLineColor = CommonUtil.mixColor(colorWidgetCalendarBkgnd, "#FFB2B9CD".toColorInt(), 0.2f)
        views.setInt(R.id.grid_week_name_background, "setColorFilter", gridLineColor)
        views.setInt(
            R.id.grid_week_name_background,
            "setAlpha",
            (config.widgetCalendarMiniBgOpacity * 255).toInt()
        )

        views.setTextColor(R.id.tv_month, colorText)

        views.setInt(R.id.iv_set, "setColorFilter", colorText)
        views.setInt(R.id.iv_add, "setColorFilter", colorText)
        // The add icon is shown only when the manufacturer string, lowercased, contains "huawei".
        val brand: String = Build.MANUFACTURER.lowercase(Locale.getDefault())
        if (brand.contains("huawei")) {
            views.setViewVisibility(R.id.iv_add, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.iv_add, View.GONE)
        }

        views.setTextViewText(R.id.tv_month, pageCache?.monthText)

        val subAccountItems = CalendarWidgetHelper.getSubAccountItemList(context)
        // The sub-account chip appears only when more than one sub-account exists; with one or
        // none it is hidden.
        if (subAccountItems.size > 1) {
            val subAccountName = CalendarWidgetHelper.getSubAccountName(context, subAccountId)
            views.setViewVisibility(R.id.fl_sub_account, View.VISIBLE)
            views.setTextViewText(R.id.tv_sub_account, subAccountName)
            views.setTextColor(R.id.tv_sub_account, colorText)
            views.setImageViewBitmap(
                R.id.iv_sub_account_border,
                CalendarWidgetHelper.createSubAccountBorderBitmap(context, subAccountName, colorText)
            )
            setupSubAccountSwitchIntent(context, views, R.id.fl_sub_account, appWidgetId)
        } else {
            views.setViewVisibility(R.id.fl_sub_account, View.GONE)
        }

        setupSettingIntent(context, views, R.id.iv_set)
        WidgetSyncHelper.applyRefreshButton(context, CalendarMiniProvider::class.java, views, widgetData, R.id.iv_refresh, colorText)

        setupLaunchIntent(context, views, R.id.tv_month, subAccountId)
        setupLaunchIntent(context, views, R.id.v_titlebar, subAccountId)
        setupLaunchIntent(context, views, R.id.grid_week_name, subAccountId)
        // Cleared before the names are added, or each update would append another row of week
        // names.
        views.removeAllViews(R.id.grid_week_name)

        // With no page cache the grid and list are not touched, and the widget keeps the layout's
        // empty containers.
        if(pageCache != null) {
            pageCache!!.weekNames!!.forEach { weekName ->
                val weekWidget = RemoteViews(context.packageName, R.layout.widget_calendar_weekname)
                // Only the first character of each week name is shown; an empty name would throw
                // here.
                weekWidget.setTextViewText(R.id.tv_week_name, weekName.first().toString())
                weekWidget.setTextViewTextSize(
                    R.id.tv_week_name, TypedValue.COMPLEX_UNIT_DIP, 10f
                )
                weekWidget.setTextColor(R.id.tv_week_name, colorText)
                views.addView(R.id.grid_week_name, weekWidget)
            }

            updateCells(context, views, appWidgetId, getCellWidth(context, appWidgetId), subAccountId)
        }
    }

    companion object {
        /**
         * Preference key holding the selected date as a zero-padded year-month-day string;
         * resolveCurrentCell matches cells only against strings in that form.
         */
        const val KEY_MINI_CURRENT_DATE = "mini_current_date"
        const val CLICK_DATE_ACTION = "CLICK_DATE_ACTION"
        const val REFRESH_ACTION = "REFRESH_ACTION"

        /**
         * ignoreUnknownKeys lets stored JSON carry fields that CalendarConfig or CalendarPageCache
         * do not declare without failing decoding.
         */
        val json: Json = Json {
            ignoreUnknownKeys = true
        }

        var monthOffset = 0
        /**
         * The cache, config and selected date below are process-wide and shared by all widget
         * instances; they are overwritten on each widget's sync in updateAppWidget.
         */
        var pageCache: CalendarPageCache? = null
        var config = CalendarConfig()
        var currentDate: String = ""
        var currentDay = Date()

        fun getPageOffsetCache(widgetData: SharedPreferences, subAccountId: Int = 0): CalendarPageCache? {
            val cacheKey = CalendarMiniWidgetHelper.pageCacheKey(subAccountId)
            val nextMonthCacheKey = CalendarMiniWidgetHelper.nextMonthCacheKey(subAccountId)
            // Per-sub-account keys are read first, falling back to the shared legacy keys when
            // empty; the same pattern applies to the offset and the next-month cache.
            val cacheStr = widgetData.getString(cacheKey, "") ?: ""
            val resolvedCacheStr = if (TextUtils.isEmpty(cacheStr)) {
                widgetData.getString("page_offset_cache", "") ?: ""
            } else {
                cacheStr
            }
            if (TextUtils.isEmpty(resolvedCacheStr)) return null
            return try {
                val calendarCache = json.decodeFromString<CalendarPageCache>(resolvedCacheStr)
                val offsetKey = CalendarMiniWidgetHelper.offsetKey(subAccountId)
                val offset = widgetData.getInt(offsetKey, widgetData.getInt("current_offset", 0))
                // A non-zero offset means another month is shown on purpose, so the page is used
                // as stored.
                if (offset != 0) return calendarCache

                val hasToday = calendarCache.indexCells.orEmpty().any { cell ->
                    val date = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay).toDate("yyyy-MM-dd")
                    date?.isToday() == true
                }
                // At offset 0 a page without today, such as a stale page after the month has
                // rolled over, is swapped for the next-month page, but only if that page does
                // contain today.
                if (hasToday) return calendarCache

                // 当前页不含今天时，尝试使用下月缓存
                var nextMonthStr = widgetData.getString(nextMonthCacheKey, "") ?: ""
                if (TextUtils.isEmpty(nextMonthStr)) {
                    nextMonthStr = widgetData.getString("next_month_cache", "") ?: ""
                }
                if (TextUtils.isEmpty(nextMonthStr)) return calendarCache

                try {
                    val nextMonthCache = json.decodeFromString<CalendarPageCache>(nextMonthStr)
                    val nextMonthHasToday = nextMonthCache.indexCells.orEmpty().any { cell ->
                        val date = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay).toDate("yyyy-MM-dd")
                        date?.isToday() == true
                    }
                    if (nextMonthHasToday) nextMonthCache else calendarCache
                } catch (e: Exception) {
                    Log.e("CalendarMiniProvider", "next_month_cache decode: $e")
                    calendarCache
                }
            } catch (e: Exception) {
                Log.e("CalendarMiniProvider", "getPageOffsetCache failed: $e")
                null
            }
        }

        fun syncFromWidgetData(widgetData: SharedPreferences, subAccountId: Int = 0) {
            val offsetKey = CalendarMiniWidgetHelper.offsetKey(subAccountId)
            // A per-sub-account offset falls back to the shared "current_offset", then to 0.
            monthOffset = widgetData.getInt(offsetKey, widgetData.getInt("current_offset", 0))
            // Get calendar config
            val configStr = widgetData.getString("calendar_config", "") ?: ""
            config = if (TextUtils.isEmpty(configStr)) {
                CalendarConfig()
            } else {
                json.decodeFromString<CalendarConfig>(configStr)
            }
            pageCache = getPageOffsetCache(widgetData, subAccountId)
        }

        fun getPreferredDate(widgetData: SharedPreferences): String {
            val preferredDate = widgetData.getString(KEY_MINI_CURRENT_DATE, "") ?: ""
            // The saved value wins over the in-memory one; both may be empty.
            return if (!TextUtils.isEmpty(preferredDate)) preferredDate else currentDate
        }

        /**
         * Picks the date to show: the first cell equal to preferredDate returns at once; else the
         * last cell dated today; else the first entry of indexCells; else an empty date with a
         * null cell.
         */
        fun resolveCurrentCell(pageCache: CalendarPageCache, preferredDate: String): Pair<String, CalendarCell?> {
            var todayDate = ""
            var todayCell: CalendarCell? = null
            for (cell in pageCache.indexCells.orEmpty()) {
                val date = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay)
                if (!TextUtils.isEmpty(preferredDate) && date == preferredDate) {
                    return date to cell
                }

                val cellDate = date.toDate("yyyy-MM-dd")
                if (cellDate?.isToday() == true) {
                    todayDate = date
                    todayCell = cell
                }
            }

            if (!TextUtils.isEmpty(todayDate) && todayCell != null) {
                return todayDate to todayCell
            }

            val fallbackCell = pageCache.indexCells?.firstOrNull()
            return if (fallbackCell != null) {
                "%04d-%02d-%02d".format(fallbackCell.nYear, fallbackCell.nMonth, fallbackCell.nDay) to fallbackCell
            } else {
                "" to null
            }
        }

        /**
         * Empty dates are ignored, so a failed resolution never clears the selection. The
         * preference write uses apply, which writes to disk asynchronously while the in-memory
         * value updates immediately.
         */
        fun saveCurrentDate(context: Context, date: String) {
            if (TextUtils.isEmpty(date)) return
            currentDate = date
            HomeWidgetPlugin.getData(context).edit().putString(KEY_MINI_CURRENT_DATE, date).apply()
        }

        fun scheduleNextMidnightRefresh(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, CalendarMiniProvider::class.java).apply {
                    action = REFRESH_ACTION
                }
                // Request code 1001 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
                // time, so a new alarm replaces the previous one instead of adding another.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 1001, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Always tomorrow at 00:01:00.000 local time: called at 23:59 it fires two minutes
                // later, and called at 00:00:30 it fires a day later, not thirty seconds later.
                val calendar = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 1)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

                // setAndAllowWhileIdle can fire during Doze, but the system may deliver it
                // somewhat later than requested.
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent
                )
            } catch (e: Exception) {
                Log.e("CalendarMiniProvider", "scheduleNextMidnightRefresh failed: $e")
            }
        }
    }
}
