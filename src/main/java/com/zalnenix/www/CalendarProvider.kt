/*
 * Renders a home-screen month calendar widget from calendar pages and settings that are stored as
 * JSON in the shared widget preferences. An update broadcast reaches onUpdate, which loads the
 * settings into the shared companion config. It then calls updateAppWidget, which picks a
 * sub-account, a month offset and a cached page for each widget id. performUpdate draws the title
 * bar, week header and click intents, and then calls updateCells, which fills every grid cell
 * through updateCellDate and updateCellContent. Resize, refresh, sync and delete broadcasts feed
 * back into this path or clear the per-widget state.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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

import es.antonborri.home_widget.HomeWidgetBackgroundIntent
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider

import java.util.Timer
import kotlin.concurrent.schedule

import kotlinx.serialization.json.Json

class CalendarProvider : HomeWidgetProvider() {

    /**
     * ignoreUnknownKeys lets stored page and config JSON carry fields that CalendarPageCache or
     * CalendarConfig do not declare, without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Gives the pixel width available to the text of one cell, which getLimitText uses to truncate
     * each content line. For example, 1080 px across 7 columns gives about 154 px before twice the
     * 1dp inset is subtracted.
     */
    private fun getCellWidth(context: Context, appWidgetId: Int, cache: CalendarPageCache): Float {
        val column = cache.columnCount
        val (width) = getWidgetSize(context, appWidgetId)
        // Option lookups return 0 when the launcher has not reported a size, so a 240dp width is
        // assumed in that case.
        val widthPx = if (width <= 0) CommonUtil.dp2px(context, 240f) else width
        val horizontalInset = CommonUtil.dp2px(context, 1f) * 2
        // A column count of 0 or less skips the division, so the whole width is treated as one
        // cell.
        return (if (column > 0) widthPx / column else widthPx) - horizontalInset.toFloat()
    }

    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, CalendarProvider::class.java)
    }

    /**
     * Each sub-account keeps its own offset key. A missing key reads as 0, which means the stored
     * page itself with no navigation.
     */
    private fun getMonthOffset(id: SharedPreferences, subAccountId: Int): Int {
        return id.getInt(CalendarWidgetHelper.offsetKey(subAccountId), 0)
    }

    /**
     * Reads the launcher-reported size in dp and converts it to pixels. Portrait uses the minimum
     * width and maximum height, and landscape uses the maximum width and minimum height.
     */
    private fun getWidgetSize(context: Context, appWidgetId: Int): Pair<Int, Int> {
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        val widthDp = if (isPortrait)
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        else
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val heightDp = if (isPortrait)
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        else
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val metrics = context.resources.displayMetrics
        val widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp.toFloat(), metrics).toInt()
        val heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp.toFloat(), metrics).toInt()
        return widthPx to heightPx
    }

    /**
     * Rebroadcasts the standard update action for every instance of this provider. The platform
     * dispatch then re-enters onUpdate for all of them. Nothing is sent when no instance is
     * placed.
     */
    private fun sendUpdateAction(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val componentName = getComponentName(context)
        val appWidgetIds = manager.getAppWidgetIds(componentName)
        if (appWidgetIds.isNotEmpty()) {
            val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, CalendarProvider::class.java)
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(updateIntent)
        }
    }

    /**
     * Attached to each cell container, so a tap opens the app with that cell's yyyy-MM-dd date and
     * the widget's sub-account in the deep link.
     */
    private fun setupAppOpenIntent(context: Context, views: RemoteViews, viewId: Int, date: String, subAccountId: Int) {
        val intent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            "calendarwidget://openeditor?date=$date&from=calendar&subAccount=$subAccountId".toUri()
        )
        views.setOnClickPendingIntent(viewId, intent)
    }

    private fun setupLaunchIntent(context: Context, views: RemoteViews, viewId: Int, subAccountId: Int) {
        val intent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            "calendarwidget://launch?subAccount=$subAccountId".toUri()
        )
        views.setOnClickPendingIntent(viewId, intent)
    }

    private fun setupSettingIntent(context: Context, views: RemoteViews, viewId: Int) {
        val intent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            "calendarwidget://opencalendarset".toUri()
        )
        views.setOnClickPendingIntent(viewId, intent)
    }

    /**
     * Opens the sub-account picker for one widget. Extras are ignored when PendingIntents are
     * compared, so the request code is the widget id. This keeps one widget's EXTRA_APPWIDGET_ID
     * from replacing another's under FLAG_UPDATE_CURRENT.
     */
    private fun setupSubAccountSwitchIntent(context: Context, views: RemoteViews, viewId: Int, appWidgetId: Int) {
        val intent = Intent(context, CalendarConfigActivity::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("widget_kind", "calendar")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }


    /**
     * Renders each id on its own. The sub-account comes from the widget's binding, then from
     * "current_sub_account", then 0. A missing page is only logged: the frame, buttons and intents
     * are still drawn, but no cells are.
     */
    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        for (appWidgetId in appWidgetIds) {
            // Runs before the sub-account lookup on the next line.
            CalendarWidgetHelper.ensureDefaultBinding(context, appWidgetId, widgetData)
            val subAccountId = CalendarWidgetHelper.getSubAccountId(context, appWidgetId) ?: widgetData.getInt("current_sub_account", 0)
            val offset = getMonthOffset(widgetData, subAccountId)
            val monthCache = getPageOffsetCache(widgetData, offset, subAccountId)
            if (monthCache == null) {
                Log.d("CalendarProvider", "empty cache for widget $appWidgetId subAccount=$subAccountId")
            }
            val widget = RemoteViews(context.packageName, R.layout.widget_calendar)
            performUpdate(context, appWidgetId, widget, widgetData, subAccountId, offset, monthCache)

            appWidgetManager.updateAppWidget(appWidgetId, widget)
        }
    }

    /**
     * Builds one styled text block from the cell's content lines. Character offsets are tracked in
     * pos so that each line's spans land on its own text.
     */
    private fun updateCellContent(context: Context, views: RemoteViews, calendarCell: CalendarCell, cellWidth: Float) {
        if (!TextUtils.isEmpty(calendarCell.bgColor)) {
            try {
                // The stored value is prefixed with alpha 80 hex, so for example "FF0000" becomes
                // "#80FF0000", a half-transparent red. A value that fails to parse is logged, and
                // the background is left unchanged.
                val bgColor = Color.parseColor("#80" + calendarCell.bgColor)
                views.setInt(R.id.ll_cell_content, "setBackgroundColor", bgColor)
            } catch (e: IllegalArgumentException) {
                Log.e("CalendarProvider", e.toString())
            }
        }

        // Converted to pixels only for the Paint used to measure truncation. The TextView itself
        // gets the raw sp value further down.
        val cellTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.cellTextSize.toFloat(), context.resources.displayMetrics)
        val defaultTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        var widgetCalendarTextColor = defaultTextColor
        if (!TextUtils.isEmpty(config.widgetCalendarTextColor)) {
            widgetCalendarTextColor = "#${config.widgetCalendarTextColor}".toColorInt()
        }

        val lineDataList = mutableListOf<LineData>()

        var content = ""
        var markDown: MarkDown?
        var line: String
        var formattedLine: String
        var textColor: Int
        var lineData: LineData
        val paint = Paint().apply {
            textSize = cellTextSize.toFloat()
        }
        var pos = 0
        val hideCompletedTask = config.cellHideCompletedTasks
        // Lines that are empty after stripping, or struck when completed tasks are hidden, are
        // dropped. The numbering still uses the original index, so ["x","","y"] shown with index
        // gives "1.x" and "3.y".
        for ((index, element) in calendarCell.contentLines?.withIndex() ?: emptyList()) {
            line = element
            markDown = MarkDown(line)
            line = markDown.mkText.trim()
            if (line.isNotEmpty() && (!hideCompletedTask || !markDown.mkStrike)) {
                if (config.cellShowIndex) {
                    line = String.format("%d.%s", (index + 1), line)
                }
                if (!config.cellFullDisplay) {
                    formattedLine = getLimitText(line, paint, cellWidth)
                } else {
                    formattedLine = line
                }
                // pos is advanced past the line first, so the line's start is recovered as pos
                // minus its length.
                pos += formattedLine.length

                textColor = markDown.mkTextColor ?: widgetCalendarTextColor
                lineData = LineData(formattedLine, pos - formattedLine.length, pos, textColor, markDown.mkStrike)
                // The separator is decided by the original list size, so a kept line followed only
                // by dropped lines still gets "\n\n". removeSuffix below strips that trailing
                // pair.
                if (index < (calendarCell.contentLines?.size ?: 0) -1) {
                    // For ["a","b"] this gives "a\n\nb", with "a" spanning 0..1 and "b" spanning
                    // 3..4.
                    content += "$formattedLine\n\n"
                    pos += 2
                } else {
                    content += "$formattedLine"
                }
                lineDataList.add(lineData)
            }

        }
        content = content.removeSuffix("\n\n")

        if (!TextUtils.isEmpty(content)) {
            val sb = SpannableString(content)
            lineDataList.forEachIndexed { index, it ->
                var newTextColor = it.mTextColor
                // A struck line keeps its RGB but is forced to alpha 128, so it appears faded as
                // well as crossed out.
                if (it.mStrike) {
                    val r = (newTextColor shr 16) and 0xFF
                    val g = (newTextColor shr 8) and 0xFF
                    val b = newTextColor and 0xFF
                    newTextColor = Color.argb(128, r, g, b)
                    sb.setSpan(StrikethroughSpan(), it.mStartPos, it.mEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The whole TextView already gets the default colour, so a colour span is added
                // only where a line differs from it.
                if (newTextColor != widgetCalendarTextColor) {
                    sb.setSpan(ForegroundColorSpan(newTextColor), it.mStartPos, it.mEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (index < lineDataList.size -1) {
                    try {
                        // Shrinks the second newline of each separator to one tenth size, which
                        // narrows the gap between lines. For "a" ending at 1, this covers offset
                        // 2..3. The last entry is skipped because no separator follows it.
                        sb.setSpan(RelativeSizeSpan(0.1f), it.mEndPos+1, it.mEndPos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        Log.e("setContentData", e.toString())
                    }
                }
            }

            views.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, config.cellTextSize.toFloat())
            views.setTextViewText(R.id.tv_content, sb)
            views.setTextColor(R.id.tv_content, widgetCalendarTextColor)
        } else {
            views.setTextViewText(R.id.tv_content, "")
        }
    }

    /**
     * Styles the date part of one cell: the divider lines, the date number and its today
     * highlight, the alternate text under the date, and the holiday badge.
     */
    private fun updateCellDate(context: Context, views: RemoteViews, calendarCell: CalendarCell, isFirstRow: Boolean, isLastRow: Boolean, monthCache: CalendarPageCache) {
        var selectTextColor = ContextCompat.getColor(context, R.color.common_blue)
        var defaultTextColor = ContextCompat.getColor(context, R.color.calendar_text_color)
        val dateStr = String.format("%04d-%02d-%02d", calendarCell.nYear, calendarCell.nMonth, calendarCell.nDay)
        val dateDate = dateStr.toDate("yyyy-MM-dd")
        val isToday = dateDate?.isToday() ?: false
        val type = calendarCell.holidayType
        val cellType = calendarCell.eCellType
        val eAlternateType = calendarCell.eAlternateType
        // A cell counts as outside the month only when the display mode is "entire" and its month
        // differs from the page month. For example, a cell from month 4 on a month-5 page is
        // greyed out.
        val inMonth = !(config.dipsMonth == EDispMonth.entire.value && calendarCell.nMonth != monthCache.nMonth)

        if (!TextUtils.isEmpty(config.widgetCalendarPrimaryColor)) {
            selectTextColor = "#${config.widgetCalendarPrimaryColor}".toColorInt()
        }
        if (!TextUtils.isEmpty(config.widgetCalendarTextColor)) {
            defaultTextColor = "#${config.widgetCalendarTextColor}".toColorInt()
        }

        var weekBgColor: Int
        if (!TextUtils.isEmpty(config.widgetCalendarBgColor)) {
            val bkBaseColor = "#${config.widgetCalendarBgColor}".toColorInt()
            // Divider colour is the configured background mixed at 0.4 with a fixed blue-grey.
            // Without a configured background, the divider resource colour is used as the base.
            weekBgColor = CommonUtil.mixColor(bkBaseColor, "#FFB2B9CD".toColorInt(), 0.4f)
        } else {
            weekBgColor = ContextCompat.getColor(context, R.color.divider)
            weekBgColor = CommonUtil.mixColor(weekBgColor, "#FFB2B9CD".toColorInt(), 0.4f)
        }
        views.setInt(R.id.v_top, "setColorFilter", weekBgColor)
        // Opacity is a 0..1 fraction scaled to a 0..255 alpha, so 0.8 gives 204.
        views.setInt(R.id.v_top, "setAlpha", (255 * config.widgetCalendarBgOpacity).toInt())
        views.setInt(R.id.v_right, "setColorFilter", weekBgColor)
        views.setInt(R.id.v_right, "setAlpha", (255 * config.widgetCalendarBgOpacity).toInt())

        // The first grid row has no top divider, and the last column has no right divider.
        // updateCells passes true for the last-row flag on the rightmost column.
        if (isFirstRow) {
            views.setViewVisibility(R.id.v_top, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_top, View.VISIBLE)
        }
        if (isLastRow) {
            views.setViewVisibility(R.id.v_right, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_right, View.VISIBLE)
        }

        if (isToday) {
            views.setTextColor(R.id.tv_date, ContextCompat.getColor(context, R.color.calendar_today_text))
            views.setInt(R.id.iv_date_bg, "setColorFilter", selectTextColor)
            views.setViewVisibility(R.id.iv_date_bg, View.VISIBLE)
        } else if (inMonth) {
            views.setTextColor(R.id.tv_date, defaultTextColor)
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
        } else {
            // On Android 12 and above, setColor takes a colour resource id that the launcher
            // resolves itself, so its current theme picks the variant. Older versions get a colour
            // resolved here.
            if (SDK_INT >= Build.VERSION_CODES.S) {
                views.setColor(R.id.tv_date, "setTextColor", R.color.widget_solar_notcurrent_text)
            } else {
                views.setTextColor(R.id.tv_date, ContextCompat.getColor(context, R.color.widget_solar_notcurrent_text))
            }
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
        }
        if (isToday) {
            // When the first week name matches a specific string, today's caption is replaced with
            // a fixed string. In all other cases the cell's own caption is shown. weekNames must
            // be non-null here.
            if (monthCache.weekNames!!.isNotEmpty() && monthCache.weekNames!![0] == "一") {
                views.setTextViewText(R.id.tv_date, "今")
            } else {
                views.setTextViewText(R.id.tv_date, calendarCell.caption)
            }
        } else {
            views.setTextViewText(R.id.tv_date, calendarCell.caption)
        }
        // The date number is drawn 2 units smaller than the configured date size.
        views.setTextViewTextSize(R.id.tv_date, TypedValue.COMPLEX_UNIT_DIP, config.dateTextSize.toFloat() - 2)

        views.setTextViewTextSize(R.id.tv_lunar_date, TypedValue.COMPLEX_UNIT_DIP, config.lunarTextSize.toFloat())
        views.setTextViewText(R.id.tv_lunar_date, calendarCell.lunarText)
        if (eAlternateType == EAlternateType.solarTerms.value) {
            views.setTextColor(R.id.tv_lunar_date, ContextCompat.getColor(context, R.color.calendar_solarterms_text))
        } else if (eAlternateType == EAlternateType.festival.value) {
            views.setTextColor(R.id.tv_lunar_date, ContextCompat.getColor(context, R.color.calendar_festival_text))
        } else {
            if (SDK_INT >= Build.VERSION_CODES.S) {
                views.setColor(R.id.tv_lunar_date, "setTextColor", R.color.widget_lunar_text)
            } else {
                views.setTextColor(R.id.tv_lunar_date, ContextCompat.getColor(context, R.color.widget_lunar_text))
            }
        }
        // Holiday types 1 and 2 each show their own badge. Any other value, or the setting turned
        // off, hides the badge.
        if (config.showHoilday) {
            when (type) {
                1 -> {
                    views.setImageViewResource(R.id.iv_holiday, R.mipmap.calendar_xiu)
                    views.setViewVisibility(R.id.iv_holiday, View.VISIBLE)
                }

                2 -> {
                    views.setImageViewResource(R.id.iv_holiday, R.mipmap.calendar_ban)
                    views.setViewVisibility(R.id.iv_holiday, View.VISIBLE)
                }

                else -> {
                    views.setViewVisibility(R.id.iv_holiday, View.GONE)
                }
            }
        } else {
            views.setViewVisibility(R.id.iv_holiday, View.GONE)
        }
    }

    /**
     * row holds the page's column count and column holds its row count. Cell i maps to grid row i
     * / columnCount and column i % columnCount, so with 7 columns, i = 16 is key "2-2".
     */
    private fun updateCells(context: Context, views: RemoteViews, cellWidth: Float, cache: CalendarPageCache, subAccountId: Int) {
        val resources = context.resources
        val row = cache.columnCount
        val column = cache.rowCount
        val totalCellCount = row * column

        // Build lookup map keyed by "row-column" (e.g. "2-5")
        val indexCellMap = java.util.LinkedHashMap<String, CalendarCell>().apply {
            // Both indexCells and each cell's nativeKey must be non-null, or this throws. A
            // duplicate key keeps the last cell put.
            for (cell in cache.indexCells!!) put(cell.nativeKey!!, cell)
        }

        for (i in 0 until totalCellCount) {
            val gridRow = i / row
            val gridCol = i % row
            // The view id is built by joining the two indices with no separator, so row 2, column
            // 5 looks up "day_25". This works only while both indices are single digits.
            val sunId = resources.getIdentifier("day_$gridRow$gridCol", "id", context.packageName)

            // The container is cleared before a child is added, so repeated updates replace the
            // previous cell instead of stacking under it.
            views.removeAllViews(sunId)
            val child = RemoteViews(context.packageName, R.layout.widget_calendar_content)

            val calendarCell = indexCellMap["$gridRow-$gridCol"]
            // A grid slot with no matching cell still gets an empty child view, and no date click
            // intent is attached to it.
            if (calendarCell != null) {
                updateCellDate(context, child, calendarCell, gridRow == 0, row == gridCol + 1, cache)
                updateCellContent(context, child, calendarCell, cellWidth)
                val dateStr = String.format("%04d-%02d-%02d", calendarCell.nYear, calendarCell.nMonth, calendarCell.nDay)
                setupAppOpenIntent(context, views, sunId, dateStr, subAccountId)
            }
            views.addView(sunId, child)
        }
        // Show/hide month_line_holder based on actual row count
        for (r in 0..5) {
            val lineId = resources.getIdentifier("month_line_holder_$r", "id", context.packageName)
            if (r < column) {
                views.setViewVisibility(lineId, View.VISIBLE)
            } else {
                views.setViewVisibility(lineId, View.GONE)
            }
            for (c in 0..6) {
                val dayId = resources.getIdentifier("day_$r$c", "id", context.packageName)
                if (c < row) {
                    views.setViewVisibility(dayId, View.VISIBLE)
                } else {
                    views.setViewVisibility(dayId, View.GONE)
                }
            }
        }
    }

    fun getLimitText(text: String, paint: Paint, width: Float): String {
        return CommonUtil.truncateTextToWidth(text, paint, width)
    }

    /**
     * Returns null when no page is stored for the sub-account. A malformed JSON string makes the
     * decode throw, and the exception is not caught here.
     */
    fun getPageOffsetCache(widgetData: SharedPreferences, pageOffset: Int, subAccountId: Int): CalendarPageCache? {
        val pageCacheKey = CalendarWidgetHelper.pageCacheKey(subAccountId)
        val nextOffsetCacheKey = CalendarWidgetHelper.nextMonthCacheKey(subAccountId)
        val cacheDataJson = widgetData.getString(pageCacheKey, "") ?: ""
        if (TextUtils.isEmpty(cacheDataJson)) return null

        val monthCache = json.decodeFromString(CalendarPageCache.serializer(), cacheDataJson)

        // After the user navigates (offset not 0), the stored page is shown as it is.
        if (pageOffset != 0) return monthCache

        // At offset 0, the stored page is kept only if one of its cells is today. Otherwise the
        // next-month page is used when it holds today, for example after the month has rolled over
        // since the pages were saved.
        val currentMonthHasToday = monthCache.indexCells?.any {
            val dateStr = String.format("%04d-%02d-%02d", it.nYear, it.nMonth, it.nDay)
            val date = dateStr.toDate("yyyy-MM-dd")
            date != null && date.isToday()
        } ?: false

        if (currentMonthHasToday) return monthCache

        val nextCacheDataJson = widgetData.getString(nextOffsetCacheKey, "") ?: ""
        if (TextUtils.isEmpty(nextCacheDataJson)) return monthCache

        val nextMonthCache = json.decodeFromString(CalendarPageCache.serializer(), nextCacheDataJson)
        val nextMonthHasToday = nextMonthCache.indexCells?.any {
            val dateStr = String.format("%04d-%02d-%02d", it.nYear, it.nMonth, it.nDay)
            val date = dateStr.toDate("yyyy-MM-dd")
            date != null && date.isToday()
        } ?: false

        if (nextMonthHasToday) return nextMonthCache

        // If neither page contains today, the stored page is returned anyway.
        return monthCache
    }

    /**
     * After a resize, only this widget is re-rendered, so that getCellWidth and the truncation
     * pick up the new size.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, CalendarProvider::class.java)
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        context.sendBroadcast(updateIntent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Clears the stored sub-account binding of each removed widget. A null array does nothing.
        appWidgetIds?.forEach { appWidgetId ->
            CalendarWidgetHelper.removeCalendarWidgetByWidgetId(context, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The sync action returns before the base class sees it, so it never triggers an update
        // pass through this path.
        if (intent.action == "com.zalnenix.www.WIDGET_SYNC_ACTION") {
            WidgetSyncHelper.startWidgetSync(context)
            return
        }
        super.onReceive(context, intent)
        if (intent.extras != null) {
            // Any broadcast with extras clears the one-shot pin flag. The notification is posted
            // about 50 ms later on the Timer's thread, and cancel then ends that Timer.
            if (CalendarWidgetPin.pinCalendarWidget) {
                CalendarWidgetPin.pinCalendarWidget = false
                val timer = Timer()
                timer.schedule(50L) {
                    ConcreteSubject.notifyObservers(MessageEvent(EMessageType.calendarWidgetAdded))
                    timer.cancel()
                }
            }
        }
        // REFRESH_ACTION re-renders every placed instance after the base class has handled the
        // intent.
        when (intent.action) {
            REFRESH_ACTION -> sendUpdateAction(context)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        Log.d("CalendarProvider", "onUpdate enter")
        CalendarWidgetHelper.ensureSyncedToHomeWidget(context)
        // The companion config must be reloaded before updateAppWidget, because the drawing
        // methods read it instead of taking it as a parameter. An empty string falls back to
        // default settings.
        val configJson = widgetData.getString("calendar_config", "") ?: ""
        config = if (TextUtils.isEmpty(configJson)) {
            CalendarConfig()
        } else {
            json.decodeFromString(CalendarConfig.serializer(), configJson)
        }
        updateAppWidget(context, appWidgetManager, appWidgetIds, widgetData)
    }

    companion object {
        const val REFRESH_ACTION = "REFRESH_ACTION"

        /**
         * Process-wide and shared by every instance. It is overwritten on each onUpdate and read
         * by performUpdate, updateCellDate and updateCellContent.
         */
        var config: CalendarConfig = CalendarConfig()

    }

    /**
     * Draws everything outside the grid and wires its taps. Cells are filled only when a page
     * exists, so a null page leaves the month text null and the week header empty.
     */
    fun performUpdate(context: Context, appWidgetId: Int, widget: RemoteViews, widgetData: SharedPreferences,
                      subAccountId: Int, offset: Int, monthCache: CalendarPageCache?) {
        val defaultBkColor = ContextCompat.getColor(context, R.color.widget_calendar_bkgnd)
        var widgetCalendarBgColor = defaultBkColor
        val selectTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        var widgetCalendarTextColor = selectTextColor

        if (!TextUtils.isEmpty(config.widgetCalendarBgColor)) {
            widgetCalendarBgColor = "#${config.widgetCalendarBgColor}".toColorInt()
        }
        if (!TextUtils.isEmpty(config.widgetCalendarTextColor)) {
            widgetCalendarTextColor = "#${config.widgetCalendarTextColor}".toColorInt()
        }

        widget.setInt(R.id.widget_calendar_background, "setColorFilter", widgetCalendarBgColor)
        widget.setInt(R.id.widget_calendar_background, "setAlpha", (255 * config.widgetCalendarBgOpacity).toInt())

        // The week header uses the same mix as the cell dividers, but at 0.2 and always based on
        // the resolved background colour.
        val weekBgColor = CommonUtil.mixColor(widgetCalendarBgColor, "#FFB2B9CD".toColorInt(), 0.2f)
        widget.setInt(R.id.grid_week_name_background, "setColorFilter", weekBgColor)
        widget.setInt(R.id.grid_week_name_background, "setAlpha", (255 * config.widgetCalendarBgOpacity).toInt())
        widget.setTextColor(R.id.tv_month, widgetCalendarTextColor)
        widget.setInt(R.id.iv_last_month, "setColorFilter", widgetCalendarTextColor)
        widget.setInt(R.id.iv_next_month, "setColorFilter", widgetCalendarTextColor)
        widget.setInt(R.id.iv_set, "setColorFilter", widgetCalendarTextColor)

        val subAccountItems = CalendarWidgetHelper.getSubAccountItemList(context)
        // The sub-account chip and its picker intent appear only when more than one sub-account
        // item exists.
        if (subAccountItems.size > 1) {
            val subName = CalendarWidgetHelper.getSubAccountName(context, subAccountId)
            widget.setViewVisibility(R.id.fl_sub_account, View.VISIBLE)
            widget.setTextViewText(R.id.tv_sub_account, subName)
            widget.setTextColor(R.id.tv_sub_account, widgetCalendarTextColor)
            widget.setImageViewBitmap(
                R.id.iv_sub_account_border,
                CalendarWidgetHelper.createSubAccountBorderBitmap(context, subName, widgetCalendarTextColor)
            )
            setupSubAccountSwitchIntent(context, widget, R.id.fl_sub_account, appWidgetId)
        } else {
            widget.setViewVisibility(R.id.fl_sub_account, View.GONE)
        }
        widget.setTextViewText(R.id.tv_month, monthCache?.monthText)

        setupSettingIntent(context, widget, R.id.iv_set)
        WidgetSyncHelper.applyRefreshButton(context, CalendarProvider::class.java, widget, widgetData, R.id.iv_refresh, widgetCalendarTextColor)

        val subAccountSuffix = "&subAccount=$subAccountId"

        // Each navigation button broadcasts an absolute target offset, not a step. At offset 2,
        // the previous button sends 1, the next button sends 3, and the month title sends 0 to go
        // back to the current month.
        val todayPending = HomeWidgetBackgroundIntent.getBroadcast(context, "calendarwidget://updatemonth?offset=0$subAccountSuffix".toUri())
        widget.setOnClickPendingIntent(R.id.tv_month, todayPending)

        val lastPending = HomeWidgetBackgroundIntent.getBroadcast(context, "calendarwidget://updatemonth?offset=${offset - 1}$subAccountSuffix".toUri())
        widget.setOnClickPendingIntent(R.id.iv_last_month, lastPending)

        val nextPending = HomeWidgetBackgroundIntent.getBroadcast(context, "calendarwidget://updatemonth?offset=${offset + 1}$subAccountSuffix".toUri())
        widget.setOnClickPendingIntent(R.id.iv_next_month, nextPending)

        setupLaunchIntent(context, widget, R.id.v_titlebar, subAccountId)
        setupLaunchIntent(context, widget, R.id.grid_week_name, subAccountId)
        // Week names are cleared before they are re-added, so repeated updates do not duplicate
        // the header. weekNames must be non-null when a page exists.
        widget.removeAllViews(R.id.grid_week_name)
        if (monthCache != null) {
            for (name in monthCache.weekNames!!) {
                val name_holder = RemoteViews(context.packageName, R.layout.widget_calendar_weekname)
                name_holder.setTextViewText(R.id.tv_week_name, name)
                name_holder.setTextViewTextSize(R.id.tv_week_name, TypedValue.COMPLEX_UNIT_DIP, 10f)
                name_holder.setTextColor(R.id.tv_week_name, widgetCalendarTextColor)
                widget.addView(R.id.grid_week_name, name_holder)
            }
            val cellWidth = getCellWidth(context, appWidgetId, monthCache)
            updateCells(context, widget, cellWidth, monthCache, subAccountId)
        }
    }
}
