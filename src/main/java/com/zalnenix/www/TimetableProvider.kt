/*
 * Turns a cached JSON timetable and a JSON style config, both read from the widget's shared
 * preferences, into a fixed grid of up to 12 lesson rows by 7 weekday columns on a home-screen
 * widget. onUpdate decodes both payloads once and builds fresh RemoteViews for each widget id.
 * performUpdate then applies colors and click intents, sizes the grid, and fills it from lookup
 * maps keyed by slot and weekday. The layout's view ids are resolved by name at runtime, so the id
 * naming patterns and the row and column limits must match the layout file. Resizing a widget
 * re-sends an update broadcast for that one id, and a pin flag shared with CalendarWidgetPin fires
 * a one-shot "widget added" notification.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider

import java.util.Calendar
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.schedule

import kotlinx.serialization.json.Json

/**
 * Calendar Widget 课表小组件
 * 向 widget_timetable.xml 填充课表内容。
 */
class TimetableProvider : HomeWidgetProvider() {

    /**
     * TAG labels decode failures in the log; KEY_TIMETABLE_CACHE is the preferences key that holds
     * the timetable JSON.
     */
    companion object {
        private const val TAG = "TimetableProvider"
        private const val KEY_TIMETABLE_CACHE = "timetable_cache"
        
        /**
         * These limits match the view ids in the layout: rows 0..11 for the tv_time_, tt_line_ and
         * tv_c_ ids, and weekday columns 1..7.
         */
        private const val LAYOUT_MAX_ROWS = 12
        private const val LAYOUT_MAX_COLS = 7
    }

    /**
     * With ignoreUnknownKeys, extra fields in the cached JSON are dropped instead of failing the
     * whole decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Calendar 的周日(1)..周六(7) -> 周一(1)..周日(7)
     */
    private fun toIsoWeekday(day: Int): Int = ((day + 5) % 7) + 1

    /**
     * Returns null for null, empty or undecodable text, so performUpdate falls back to the
     * placeholder grid instead of crashing.
     */
    private fun parseTimetable(jsonText: String?): TimetableInfoNative? {
        if (TextUtils.isEmpty(jsonText)) return null
        return try {
            // The isEmpty check above already returns on null, which is what lets the non-null
            // assertion pass.
            json.decodeFromString(TimetableInfoNative.serializer(), jsonText!!)
        } catch (e: Exception) {
            Log.e(TAG, "parseTimetable failed: $e")
            null
        }
    }

    /**
     * Returns a zero-based week index counted from the Monday of the start date's week, or 0 when
     * the start date is missing or cannot be parsed.
     */
    private fun computeWeekIndex(tin: TimetableInfoNative): Int {
        val startStr = tin.start_date?.trim().orEmpty()
        val startDate = startStr.toDate("yyyy-MM-dd") ?: return 0

        val startCal = Calendar.getInstance()
        startCal.time = startDate
        // Both calendars are cut to midnight so that only whole days count in the difference.
        clearTime(startCal)
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves the date
        // back to the Monday of the same week.
        startCal.firstDayOfWeek = Calendar.MONDAY
        startCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        val nowCal = Calendar.getInstance()
        clearTime(nowCal)
        val diffMs = nowCal.timeInMillis - startCal.timeInMillis
        // Adding half a day before the integer division absorbs a daylight-saving hour. Example:
        // ten days after the start Monday, (10 d + 12 h) / 7 d = 1, so the index is 1.
        val weeks = ((diffMs + 12L * 3600 * 1000) / (7L * 24 * 3600 * 1000)).toInt()
        val total = tin.week_count ?: 22
        // The index is clamped to 0..total-1, with total defaulting to 22. A date before the start
        // gives 0, and a week_count of 0 or less still allows index 0.
        return weeks.coerceIn(0, (total.coerceAtLeast(1)) - 1)
    }

    private fun clearTime(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    /**
     * A null or blank weeks string means the lesson shows every week. Otherwise "1, 3,x,5" yields
     * 1, 3 and 5, the unparseable token is skipped, and each number is compared directly with the
     * zero-based weekIndex.
     */
    private fun isLessonInWeek(tln: TimetableLessonNative, weekIndex: Int): Boolean {
        val ws = tln.weeks
        if (ws.isNullOrBlank()) return true
        return ws.split(',')
            .asSequence()
            .mapNotNull { it.trim().takeIf { s -> s.isNotEmpty() } }
            .mapNotNull { it.toIntOrNull() }
            .any { it == weekIndex }
    }

    /**
     * Maps each time entry's order to the entry. Entries with no order, or with an order at or
     * beyond maxSlots, are dropped, and when orders repeat the later entry wins.
     */
    private fun buildTimesMap(tin: TimetableInfoNative, maxSlots: Int): Map<Int, TimetableTimesNative> {
        val out = mutableMapOf<Int, TimetableTimesNative>()
        tin.times?.forEach { t ->
            val order = t.order ?: return@forEach
            if (order < maxSlots) {
                out[order] = t
            }
        }
        return out
    }

    // 用于快速查询：map["slot-weekday"] = "text"
    private fun buildGridMap(tin: TimetableInfoNative, weekIndex: Int, maxWeekday: Int): Map<String, String> {
        // Lessons with no order land in slot 0, and lessons with no weekday land on day 1.
        val map = mutableMapOf<String, String>()
        tin.lessons?.forEach { l ->
            if (!isLessonInWeek(l, weekIndex)) return@forEach
            val slot = l.order ?: 0
            val wd = l.weekday ?: 1
            // When weekends are hidden, maxWeekday is 5, so Saturday and Sunday lessons never
            // reach the map.
            if (wd !in 1..maxWeekday) return@forEach
            val key = "$slot-$wd"
            val text = l.name?.trim().orEmpty()
            if (text.isEmpty()) return@forEach
            // When two lessons share a slot and a day, the first one in list order keeps the cell.
            if (!map.containsKey(key)) map[key] = text
        }
        return map
    }

    /**
     * Expects the 1..7 Monday-first numbering; any other value yields an empty string.
     */
    private fun getWeekdayText(iso: Int): String = when (iso) {
        1 -> "周一"
        2 -> "周二"
        3 -> "周三"
        4 -> "周四"
        5 -> "周五"
        6 -> "周六"
        7 -> "周日"
        else -> ""
    }

    /**
     * 填充样式、点击事件与课表数据。
     */
    private fun performUpdate(
        context: Context,
        appWidgetId: Int,
        views: RemoteViews,
        tin: TimetableInfoNative?,
        config: CalendarConfig
    ) {
        // 样式设置【直接读取 config】
        val textColor = if (!TextUtils.isEmpty(config.widgetTimetableTextColor)) {
            // The config stores hex without the leading '#'. For example, "FF0000" becomes
            // "#FF0000", and "80FF0000" keeps its alpha byte.
            Color.parseColor("#" + config.widgetTimetableTextColor)
        } else {
            ContextCompat.getColor(context, R.color.cell_default_text)
        }
        val bgColor = if (!TextUtils.isEmpty(config.widgetTimetableBgColor)) {
            Color.parseColor("#" + config.widgetTimetableBgColor)
        } else {
            ContextCompat.getColor(context, R.color.widget_calendar_bkgnd)
        }
        // Opacity is a fraction scaled to 0..255. For example, 0.5 gives 127 after truncation.
        val bgAlpha = (config.widgetTimetableBgOpacity * 255).toInt()

        // 基本背景
        views.setInt(R.id.widget_timetable_background, "setColorFilter", bgColor)
        // The same alpha is later applied to the header background and to every divider, so the
        // whole widget fades together.
        views.setInt(R.id.widget_timetable_background, "setAlpha", bgAlpha)

        // 派生表头与分隔线颜色
        val headerColor = CommonUtil.mixColor(bgColor, Color.parseColor("#FF" + "B2B9CD"), 0.2f)
        views.setInt(R.id.tt_header_background, "setColorFilter", headerColor)
        views.setInt(R.id.tt_header_background, "setAlpha", bgAlpha)

        val dividerColor = CommonUtil.mixColor(bgColor, Color.parseColor("#FF" + "B2B9CD"), 0.4f)

        views.setTextColor(R.id.tv_title, textColor)
        views.setTextColor(R.id.tv_subtitle, textColor)
        views.setInt(R.id.iv_tt_set, "setColorFilter", textColor)
        views.setTextColor(R.id.tv_head_time, textColor)
        // Text color is set on every header, time and cell view, including ones that are hidden
        // later, so a column shown again later still has the right color.
        for (i in 1..7) {
            val id = context.resources.getIdentifier("tv_head_$i", "id", context.packageName)
            views.setTextColor(id, textColor)
        }
        for (s in 0 until LAYOUT_MAX_ROWS) {
            views.setTextColor(context.resources.getIdentifier("tv_time_$s", "id", context.packageName), textColor)
            for (c in 1..LAYOUT_MAX_COLS) {
                views.setTextColor(context.resources.getIdentifier("tv_c_${s}_$c", "id", context.packageName), textColor)
            }
        }

        // 点击整个小组件：打开课表
        val openAppIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://opentimetable")
        )
        // The holder and the title bar share one intent, while the settings icon gets its own URI
        // so MainActivity can tell the two apart.
        views.setOnClickPendingIntent(R.id.widget_timetable_holder, openAppIntent)
        views.setOnClickPendingIntent(R.id.v_titlebar, openAppIntent)

        // 设置按钮：HomeWidgetLaunchIntent 跳转到 MainActivity
        val setIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://opentimetableset")
        )
        views.setOnClickPendingIntent(R.id.iv_tt_set, setIntent)

        // Without timetable data, the widget shows a placeholder of 7 numbered rows over weekdays
        // only, with empty cells.
        if (tin == null) {
            views.setTextViewText(R.id.tv_title, context.getString(R.string.widget_timetable_default_title))
            views.setTextViewText(R.id.tv_subtitle, context.getString(R.string.widget_timetable_empty_tip))
            setHeaderWeekdays(views, context, textColor, hideWeekend = true)
            setRowVisibility(views, context, 7)
            setWeekendColumnsVisibility(views, context, 7, false)
            setDividerLinesColor(views, context, dividerColor, bgAlpha, 7, LAYOUT_MAX_COLS - 2)
            // 填充空白占位
            for (s in 0 until 7) {
                setRowTime(views, context, s, "${s + 1}")
                for (c in 1..(LAYOUT_MAX_COLS - 2)) {
                    setCell(views, context, s, c, "", textColor)
                }
            }
            return
        }

        // 课程数据存在：设置标题和副标题
        val slotCount = (tin.count_class_day ?: tin.times?.size ?: 7)
            .coerceIn(1, LAYOUT_MAX_ROWS)
        val hideWeekend = tin.hide_weekend == true
        // maxDays is 5 when weekends are hidden and 7 otherwise; it bounds the header, the
        // dividers and the cell loop.
        val maxDays = if (hideWeekend) (LAYOUT_MAX_COLS - 2) else LAYOUT_MAX_COLS
        val title = tin.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.widget_timetable_default_title)

        views.setTextViewText(R.id.tv_title, title)
        val weekIndex = computeWeekIndex(tin)
        // Converts Calendar's Sunday-first numbering to Monday-first, for example Sunday 1 →
        // ((1+5)%7)+1 = 7 and Monday 2 → 1.
        val todayIso = toIsoWeekday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        var weekLabel = getWeekdayText(todayIso)
        views.setTextViewText(R.id.tv_subtitle,
            context.getString(R.string.widget_timetable_weekday, weekIndex + 1))

        // Visibility and dividers are set before the content loop, and all of them use the same
        // slotCount and maxDays so the grid lines up.
        setHeaderWeekdays(views, context, textColor, hideWeekend)
        setRowVisibility(views, context, slotCount)
        setWeekendColumnsVisibility(views, context, slotCount, !hideWeekend)
        setDividerLinesColor(views, context, dividerColor, bgAlpha, slotCount, maxDays)

        val timesMap = buildTimesMap(tin, slotCount)
        val gridMap = buildGridMap(tin, weekIndex, maxDays)

        // Every visible row gets a time label, either the start-end range or its 1-based number,
        // and cells are only written for days 1..maxDays.
        for (s in 0 until slotCount) {
            setRowTime(views, context, s, formatTimeText(timesMap[s], s))
            for (wd in 1..maxDays) {
                val text = gridMap["$s-$wd"].orEmpty()
                setCell(views, context, s, wd, text, textColor)
            }
        }
    }

    // 小组件更新接口
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // 读取缓存的课表数据与配置
        val cacheJson = widgetData.getString(KEY_TIMETABLE_CACHE, "")
        // The timetable is parsed once and the same result is shared by all widget ids in this
        // update.
        val tin = parseTimetable(cacheJson ?: "")
        val configJson = widgetData.getString("calendar_config", "") ?: ""
        // An empty config string falls back to the CalendarConfig defaults.
        val config: CalendarConfig = if (TextUtils.isEmpty(configJson)) {
            CalendarConfig()
        } else {
            json.decodeFromString(CalendarConfig.serializer(), configJson)
        }

        for (appWidgetId in appWidgetIds) {
            // 使用同一布局，再动态设置星期列的可见性
            val views = RemoteViews(context.packageName, R.layout.widget_timetable)
            performUpdate(context, appWidgetId, views, tin, config)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass handling runs first, so normal widget broadcasts still reach onUpdate
        // before the pin check.
        super.onReceive(context, intent)
        // A widget pinned from the app: its success callback posts the "added" message once.
        if (intent.extras != null && CalendarWidgetPin.pinTimetableWidget) {
            CalendarWidgetPin.pinTimetableWidget = false
            // The notification runs 50 ms later on the Timer's thread, and the finally block
            // cancels the timer so that thread ends even if notifying fails.
            val timer = Timer()
            timer.schedule(50L) {
                try {
                    ConcreteSubject.notifyObservers(MessageEvent(EMessageType.calendarWidgetAdded))
                } finally {
                    timer.cancel()
                }
            }
        }
    }

    /**
     * Loops over all 12 rows so that rows at or beyond slotCount are set to GONE explicitly, not
     * left in whatever state the layout declares.
     */
    private fun setRowVisibility(views: RemoteViews, context: Context, slotCount: Int) {
        for (s in 0 until LAYOUT_MAX_ROWS) {
            val lineId = context.resources.getIdentifier("tt_line_$s", "id", context.packageName)
            val shouldShow = s < slotCount
            views.setViewVisibility(lineId, if (shouldShow) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Only rows below slotCount are touched, because the rows beyond it are already hidden as a
     * whole. A zero id from getIdentifier means the layout has no such cell, and that cell is
     * skipped.
     */
    private fun setWeekendColumnsVisibility(views: RemoteViews, context: Context, slotCount: Int, showWeekend: Boolean) {
        val visibility = if (showWeekend) View.VISIBLE else View.GONE
        for (s in 0 until LAYOUT_MAX_ROWS) {
            if (s >= slotCount) continue
            val satId = context.resources.getIdentifier("tt_cell_${s}_6", "id", context.packageName)
            val sunId = context.resources.getIdentifier("tt_cell_${s}_7", "id", context.packageName)
            if (satId != 0) views.setViewVisibility(satId, visibility)
            if (sunId != 0) views.setViewVisibility(sunId, visibility)
        }
        // 控制表头周六/周日
        val satHeadId = context.resources.getIdentifier("tv_head_6", "id", context.packageName)
        val sunHeadId = context.resources.getIdentifier("tv_head_7", "id", context.packageName)
        views.setViewVisibility(satHeadId, visibility)
        views.setViewVisibility(sunHeadId, visibility)
    }

    /**
     * Columns run from 0 to 7 inclusive, so column 0 gets dividers as well. A divider whose id
     * does not resolve is skipped.
     */
    private fun setDividerLinesColor(
        views: RemoteViews,
        context: Context,
        color: Int,
        alpha: Int,
        slotCount: Int,
        maxDays: Int
    ) {
        // 为每个单元格设置右边和下边分隔线
        for (s in 0 until LAYOUT_MAX_ROWS) {
            for (col in 0..LAYOUT_MAX_COLS) {
                // 为单元格设置右边分隔线
                val rightDividerId = context.resources.getIdentifier("iv_tt_${s}_${col}_r", "id", context.packageName)
                // 为单元格设置下边分隔线
                val bottomDividerId = context.resources.getIdentifier("iv_tt_${s}_${col}_b", "id", context.packageName)
                if (rightDividerId != 0) {
                    views.setInt(rightDividerId, "setColorFilter", color)
                    views.setInt(rightDividerId, "setAlpha", alpha)
                    // 隐藏最后一列的右分隔线
                    views.setViewVisibility(rightDividerId, if (col == maxDays) View.GONE else View.VISIBLE)
                }
                if (bottomDividerId != 0) {
                    views.setInt(bottomDividerId, "setColorFilter", color)
                    views.setInt(bottomDividerId, "setAlpha", alpha)
                    // 隐藏最后一行的下分隔线
                    views.setViewVisibility(bottomDividerId, if (s == slotCount - 1) View.GONE else View.VISIBLE)
                }
            }
        }
    }

    /**
     * A resize does not redraw the widget by itself. The explicit ACTION_APPWIDGET_UPDATE
     * broadcast, limited to this id, sends it back through this provider's update path.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        manager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions)
        // 广播更新
        val ids = intArrayOf(appWidgetId)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, TimetableProvider::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(intent)
    }

    /**
     * When hideWeekend is true only headers 1..5 get labels; headers 6 and 7 are hidden in
     * setWeekendColumnsVisibility instead.
     */
    private fun setHeaderWeekdays(views: RemoteViews, context: Context, color: Int, hideWeekend: Boolean) {
        val labels = listOf(
            context.getString(R.string.widget_weekday_mon),
            context.getString(R.string.widget_weekday_tue),
            context.getString(R.string.widget_weekday_wed),
            context.getString(R.string.widget_weekday_thu),
            context.getString(R.string.widget_weekday_fri),
            context.getString(R.string.widget_weekday_sat),
            context.getString(R.string.widget_weekday_sun)
        )
        val maxDays = if (hideWeekend) (LAYOUT_MAX_COLS - 2) else LAYOUT_MAX_COLS
        for (i in 1..maxDays) {
            val id = context.resources.getIdentifier("tv_head_$i", "id", context.packageName)
            views.setTextViewText(id, labels[i - 1])
            views.setTextColor(id, color)
        }
    }

    /**
     * Rows whose id does not resolve in the layout are silently skipped.
     */
    private fun setRowTime(views: RemoteViews, context: Context, slotIndex: Int, text: String) {
        val id = context.resources.getIdentifier("tv_time_$slotIndex", "id", context.packageName)
        if (id != 0) {
            views.setTextViewText(id, text)
        }
    }

    /**
     * All four parts must be present. For example, 8, 0, 9 and 35 give "08:00-09:35"; if any part
     * is missing, the 1-based slot number is shown instead.
     */
    private fun formatTimeText(t: TimetableTimesNative?, index: Int): String {
        return if (t?.start_hour != null && t.start_minute != null && t.end_hour != null && t.end_minute != null) {
            String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d", t.start_hour, t.start_minute, t.end_hour, t.end_minute)
        } else {
            "${index + 1}"
        }
    }

    /**
     * Uses only the mkText and mkTextColor fields of the MarkDown result. Text that is empty after
     * trimming returns an empty string, and a color span covering the whole text is added only
     * when mkTextColor differs from the cell's default color.
     */
    private fun buildRichText(text: String, defaultColor: Int): CharSequence {
        val parsed = MarkDown(text)
        val plain = parsed.mkText.trim()
        if (plain.isEmpty()) return ""
        val ssb = SpannableString(plain)
        val color = parsed.mkTextColor ?: defaultColor
        if (color != defaultColor) {
            ssb.setSpan(ForegroundColorSpan(color), 0, plain.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    private fun getComponentName(context: Context) = ComponentName(context, TimetableProvider::class.java)

    /**
     * Blank text writes an empty string explicitly rather than skipping the cell, so the cell is
     * still given a text value.
     */
    private fun setCell(views: RemoteViews, context: Context, slotIndex: Int, weekday: Int, text: String, color: Int) {
        val id = context.resources.getIdentifier("tv_c_${slotIndex}_$weekday", "id", context.packageName)
        if (id == 0) return
        if (text.isBlank()) {
            views.setTextViewText(id, "")
            return
        }
        val content = buildRichText(text, color)
        views.setTextViewText(id, content)
    }
}
