/*
 * Renders a home-screen widget that shows one week row from a cached calendar month, built
 * entirely from RemoteViews. On each update, onUpdate decodes the shared CalendarConfig into the
 * companion. Then, for every widget id, updateAppWidget resolves the bound sub account and loads
 * its WeekCache with getWeekCache, which picks the row holding today, into the shared pageCache.
 * It then calls performUpdate, which styles the header and week names and lets updateCells fill
 * the grid, using updateCellDate and updateCellContent for cells on the selected row. The helpers
 * read config and pageCache, so both must be set before performUpdate runs for a widget; resizes,
 * refresh broadcasts and pin notifications all lead back into this update path.
 */
package com.zalnenix.www

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import java.util.Timer
import java.util.TimerTask
import kotlinx.serialization.json.Json

class WeekProvider : HomeWidgetProvider() {
    /**
     * Lenient decoder shared by config and cache parsing: keys present in the stored JSON but
     * absent from CalendarConfig or WeekCache are dropped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns the pixel width available to one grid column: widget width divided by the cached
     * column count, minus a 1 dp margin on each side. Example: 700 px wide, 7 columns, density 2
     * gives 700 / 7 = 100, minus 4, so 96. Integer division happens before the subtraction, and a
     * zero column count leaves the whole width. It dereferences pageCache, so it may only run once
     * that is non-null.
     */
    private fun getCellWidth(context: Context, appWidgetId: Int): Float {
        val columnCount = pageCache!!.columnCount
        val size = getWidgetSize(context, appWidgetId)
        var width = size.first
        // Size options read as 0 when the launcher has not reported them, so a 240 dp width is
        // assumed instead.
        if (width <= 0) {
            width = CommonUtil.dp2px(context, 240f)
        }
        val widgetMargin = CommonUtil.dp2px(context, 1f) * 2
        val contentWidth = (if (columnCount > 0) width / columnCount else width) - widgetMargin
        return contentWidth.toFloat()
    }

    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, WeekProvider::class.java)
    }

    /**
     * Picks the launcher-reported size for the current orientation: portrait uses minimum width
     * with maximum height, landscape uses maximum width with minimum height, following the
     * AppWidgetManager option convention. The options are in dp and are converted to pixels here;
     * a missing option reads as 0 and yields 0.
     */
    private fun getWidgetSize(context: Context, appWidgetId: Int): Pair<Int, Int> {
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width1 = if (isPortrait) {
            AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        } else {
            AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        }
        val height1 = if (isPortrait) {
            AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        } else {
            AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }

        val displayMetrics = context.resources.displayMetrics
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            width1.toFloat(),
            displayMetrics
        ).toInt()
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            height1.toFloat(),
            displayMetrics
        ).toInt()

        return Pair(width, height)
    }

    /**
     * Broadcasts a standard widget update to this provider for every placed instance, which leads
     * back into onUpdate; nothing is sent when no instance exists.
     */
    private fun sendUpdateAction(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context))
        if (appWidgetIds.isNotEmpty()) {
            val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, WeekProvider::class.java)
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(updateIntent)
        }
    }

    /**
     * Clicking a day cell opens the app's editor through a deep link carrying the cell date in
     * yyyy-MM-dd form, the week origin and the sub account id.
     */
    private fun setupAppOpenIntent(
        context: Context,
        views: RemoteViews,
        viewId: Int,
        date: String,
        subAccountId: Int,
    ) {
        val launchIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://openeditor?date=$date&from=week&subAccount=$subAccountId")
        )
        views.setOnClickPendingIntent(viewId, launchIntent)
    }

    /**
     * Launch link used by the title bar and the week-name row; it carries only the sub account so
     * the app opens on the same account.
     */
    private fun setupLaunchIntent(
        context: Context,
        views: RemoteViews,
        viewId: Int,
        subAccountId: Int,
    ) {
        val launchIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://launch?subAccount=$subAccountId")
        )
        views.setOnClickPendingIntent(viewId, launchIntent)
    }

    /**
     * Settings icon target; the link has no parameters, so it is identical for every widget
     * instance.
     */
    private fun setupSettingIntent(context: Context, views: RemoteViews, viewId: Int) {
        val setIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://openweekset")
        )
        views.setOnClickPendingIntent(viewId, setIntent)
    }

    /**
     * Opens CalendarConfigActivity for this widget id so the widget can be rebound to another sub
     * account.
     */
    private fun setupSubAccountSwitchIntent(
        context: Context,
        views: RemoteViews,
        viewId: Int,
        appWidgetId: Int
    ) {
        val intent = Intent(context, CalendarConfigActivity::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        intent.putExtra("widget_kind", "week")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is derived from the widget id so each instance gets its own
        // PendingIntent; with FLAG_UPDATE_CURRENT a shared code would let one widget's extras
        // replace another's.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId xor 0x574B0000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    /**
     * Entry point for update broadcasts. The config is decoded before anything is drawn because
     * every rendering helper reads the companion config.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        android.util.Log.d("WeekProvider", "onUpdate enter")
        val configString = widgetData.getString("calendar_config", "") ?: ""
        // An empty stored config falls back to defaults; a malformed one throws from
        // decodeFromString.
        if (TextUtils.isEmpty(configString))
            config = CalendarConfig()
        else {
            config = json.decodeFromString<CalendarConfig>(configString)
        }
        WeekWidgetHelper.ensureSyncedToHomeWidget(context)

        updateAppWidget(context, appWidgetManager, appWidgetIds, widgetData);
    }

    /**
     * Renders each widget id in turn. pageCache is shared companion state, so it is reassigned for
     * each widget right before performUpdate and getCellWidth read it.
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (appWidgetId in appWidgetIds) {
            WeekWidgetHelper.ensureDefaultBinding(context, appWidgetId, widgetData)
            // Prefers the sub account bound to this widget and falls back to the app-wide current
            // sub account, or 0 when that is unset too.
            val subAccountId = WeekWidgetHelper.getSubAccountId(context, appWidgetId) ?: widgetData.getInt(
                "current_sub_account", 0
            )
            pageCache = getWeekCache(widgetData, subAccountId)
            // A null cache is only logged; performUpdate still draws the background and title bar
            // but skips the week names and cells.
            if (pageCache == null) {
                android.util.Log.d("WeekProvider", "empty cache for widget $appWidgetId subAccount=$subAccountId")
            }
            // A fresh RemoteViews per widget; updateAppWidget replaces the whole layout, so
            // everything the layout shows must be set in performUpdate.
            val views = RemoteViews(context.packageName, R.layout.widget_week)
            performUpdate(context, appWidgetId, views, widgetData, subAccountId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Process-wide state shared by all provider instances: config and pageCache are written by
     * onUpdate and updateAppWidget and read by the helpers, so they hold whatever the last
     * rendered widget used.
     */
    companion object {
        var config: CalendarConfig = CalendarConfig()
        var pageCache: WeekCache? = null
        /**
         * Custom action handled in onReceive to redraw every placed instance.
         */
        const val REFRESH_ACTION = "REFRESH_ACTION"
    }

    /**
     * Builds one spannable string from a cell's note lines. Each line is Markdown-parsed, and
     * blank lines, or struck lines when hiding completed tasks, are dropped. An optional 1-based
     * index prefix is added, and unless full display is on, the line is truncated to maxWidth.
     * Lines are joined by a blank line, and per-line spans add strikethrough and colour and shrink
     * the separator.
     */
    private fun updateCellContent(
        context: Context,
        views: RemoteViews,
        cell: CalendarCell,
        maxWidth: Float
    ) {
        if (!TextUtils.isEmpty(cell.bgColor)) {
            try {
                // Prefixes the cell colour with alpha 80 to draw it half transparent; a value
                // parseColor rejects is logged and the background is left unset.
                val bgColor = Color.parseColor("#80${cell.bgColor}")
                views.setInt(R.id.ll_cell_content, "setBackgroundColor", bgColor)
            } catch (e: IllegalArgumentException) {
                android.util.Log.e("WeekProvider", "${e}")
            }
        }

        // The sp size is converted to px for the measuring Paint, so truncation matches the sp
        // size later set on tv_content.
        val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.cellTextSize.toFloat(), context.resources.displayMetrics)
        var defaultTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        if (!TextUtils.isEmpty(config.widgetWeekTextColor)) {
            defaultTextColor = Color.parseColor("#${config.widgetWeekTextColor}")
        }
        val finalLines = mutableListOf<LineData>()
        var finalContentStr = ""
        var startPos = 0
        var endPos: Int? = null
        val textPaint = Paint()
        textPaint.textSize = textSize.toFloat()

        // 是否隐藏已完成的任务
        val hideCompletedTasks = config.cellHideCompletedTasks

        // startPos and endPos track each kept line's span range in finalContentStr. Example: lines
        // "a" and "bb" give "a\n\nbb"; "a" spans 0..1, startPos moves to 1 + 2 = 3, and "bb" spans
        // 3..5.
        cell.contentLines?.forEachIndexed { i, originalLineText ->
            val mdResult = MarkDown(originalLineText)
            var curLineText = mdResult.mkText.trim()

            // Lines that are empty after Markdown stripping and trimming add neither text nor a
            // span.
            if (curLineText.isEmpty()) return@forEachIndexed

            val shouldSkipCompleted = hideCompletedTasks && mdResult.mkStrike
            if (shouldSkipCompleted) return@forEachIndexed

            // The index comes from the original position, so skipped lines leave gaps in the
            // numbering, e.g. 1. followed by 3.
            if (config.cellShowIndex) {
                curLineText = String.format("%d.%s", i + 1, curLineText)
            }

            if (!config.cellFullDisplay) {
                curLineText = getLimitText(curLineText, textPaint, maxWidth)
            }

            endPos = startPos + curLineText.count()
            val lineColor = mdResult.mkTextColor ?: defaultTextColor
            val lineData = LineData(curLineText, startPos, endPos!!, lineColor, mdResult.mkStrike)
            // The separator is chosen by original index, so if trailing lines are skipped, the
            // last kept line still gets "\n\n", which removeSuffix below strips.
            if (i < (cell.contentLines?.size ?: 0) - 1) {
                finalContentStr += "$curLineText\n\n"
                startPos = endPos!! + 2
            } else {
                finalContentStr += curLineText
            }
            finalLines.add(lineData)
        }
        finalContentStr = finalContentStr.removeSuffix("\n\n")
        if (!TextUtils.isEmpty(finalContentStr)) {
            val spannable = SpannableString(finalContentStr)
            for (itemData in finalLines) {
                //设置文字颜色
                var textColor = itemData.mTextColor
                // Completed items keep their RGB but get alpha 128, and a strikethrough spans the
                // whole line.
                if (itemData.mStrike) {
                    //转为半透明颜色
                    textColor = Color.argb(
                        128,
                        (textColor shr 16) and 0xFF,
                        (textColor shr 8) and 0xFF,
                        (textColor and 0xFF)
                    )
                    spannable.setSpan(
                        StrikethroughSpan(),
                        itemData.mStartPos,
                        itemData.mEndPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Lines in the default colour need no span, since setTextColor below already
                // covers them.
                if (textColor != defaultTextColor)
                    spannable.setSpan(
                        ForegroundColorSpan(textColor),
                        itemData.mStartPos,
                        itemData.mEndPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                // Shrinks the second newline of each separator to 10% so the blank gap between
                // lines stays small; the last kept line has no separator, and any span range error
                // is logged instead of aborting the cell.
                if (finalLines.indexOf(itemData) < finalLines.size - 1) {
                    try {
                        spannable.setSpan(
                            RelativeSizeSpan(0.1f),
                            itemData.mEndPos + 1,
                            itemData.mEndPos + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (ex: Exception) {
                        android.util.Log.e("setContentData", "${ex}")
                    }
                }
            }

            views.setTextViewTextSize(
                R.id.tv_content,
                TypedValue.COMPLEX_UNIT_SP,
                config.cellTextSize.toFloat()
            )
            views.setTextViewText(R.id.tv_content, spannable)
            views.setTextColor(R.id.tv_content, defaultTextColor)
        } else {
            views.setTextViewText(R.id.tv_content, "")
        }
    }

    /**
     * Styles the date header of one cell: divider lines, the date number with today or
     * out-of-month colouring, the lunar text coloured by alternate type, and the holiday badge.
     */
    private fun updateCellDate(
        context: Context, views: RemoteViews, cell: CalendarCell,
        hideTop: Boolean,
        hideRight: Boolean
    ) {
        val cdate = String.format(
            "%04d-%02d-%02d",
            cell.nYear, cell.nMonth, cell.nDay
        )
        // An unparsable date counts as not today.
        val date = cdate.toDate("yyyy-MM-dd")
        val today = date?.let { it.isToday() } ?: false
        val holiday =
            cell.eCellType != ECellType.breakDay.value && cell.eCellType != ECellType.breakDayToday.value
        val holidayType = cell.holidayType
        val alternateType = cell.eAlternateType
        // Out-of-month dimming applies only in the entire-month display mode, where cells whose
        // month differs from the cache month are greyed; in any other mode every cell counts as
        // present.
        val presentMonth1 = if (config.dipsMonth != EDispMonth.entire.value) true else cell.nMonth == pageCache!!.nMonth

        val colorPrimary = if (TextUtils.isEmpty(config.widgetWeekPrimaryColor)) ContextCompat.getColor(context, R.color.common_blue) else Color.parseColor("#${config.widgetWeekPrimaryColor}")
        val colorText = if (TextUtils.isEmpty(config.widgetWeekTextColor)) ContextCompat.getColor(context, R.color.calendar_text_color) else Color.parseColor("#${config.widgetWeekTextColor}")
        // Divider colour is a 40% blend of the configured or theme background toward a fixed
        // colour.
        val colorExtra = if (TextUtils.isEmpty(config.widgetWeekBgColor)) {
            CommonUtil.mixColor(ContextCompat.getColor(context, R.color.divider), Color.parseColor("#FFB2B9CD"), 0.4f)
        } else {
            CommonUtil.mixColor(Color.parseColor("#${config.widgetWeekBgColor}"), Color.parseColor("#FFB2B9CD"), 0.4f)
        }
        views.setInt(R.id.v_top, "setColorFilter", colorExtra)
        // Opacity in 0..1 becomes alpha 0..255, e.g. 0.5 gives 127.
        views.setInt(R.id.v_top, "setAlpha", (255 * config.widgetWeekBgOpacity).toInt())
        views.setInt(R.id.v_right, "setColorFilter", colorExtra)
        views.setInt(R.id.v_right, "setAlpha", (255 * config.widgetWeekBgOpacity).toInt())

        // The top divider is hidden on grid row 0 and the right divider on the last column.
        if (hideTop) {
            views.setViewVisibility(R.id.v_top, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_top, View.VISIBLE)
        }
        if (hideRight) {
            views.setViewVisibility(R.id.v_right, View.GONE)
        } else {
            views.setViewVisibility(R.id.v_right, View.VISIBLE)
        }
        // Today gets a filled date background tinted with the primary colour; every other cell
        // clears the background and hides it.
        if (today) {
            views.setTextColor(
                R.id.tv_date, ContextCompat.getColor(context, R.color.calendar_today_text)
            )
            views.setInt(R.id.iv_date_bg, "setColorFilter", colorPrimary)
            views.setViewVisibility(R.id.iv_date_bg, View.VISIBLE)
        } else if (presentMonth1) {
            views.setTextColor(
                R.id.tv_date, colorText
            )
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
        } else {
            // On Android 12 and later the colour resource id is passed so the host resolves it in
            // its own context; older versions get a colour resolved here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setColor(
                    R.id.tv_date, "setTextColor",
                    R.color.widget_solar_notcurrent_text
                )
            } else {
                views.setTextColor(
                    R.id.tv_date,
                    ContextCompat.getColor(context, R.color.widget_solar_notcurrent_text)
                )
            }
            views.setInt(R.id.tv_date, "setBackgroundResource", 0)
            views.setViewVisibility(R.id.iv_date_bg, View.GONE)
        }
        // When the first week name is "一", today's caption is replaced by "今"; otherwise the cell
        // caption is kept.
        if (today) {
            if (pageCache!!.weekNames!!.isNotEmpty()) {
                if (pageCache!!.weekNames!![0] == "一")
                    views.setTextViewText(R.id.tv_date, "今")
                else
                    views.setTextViewText(R.id.tv_date, cell.caption)
            } else
                views.setTextViewText(R.id.tv_date, cell.caption)
        } else {
            views.setTextViewText(R.id.tv_date, cell.caption)
        }
        // The date number is drawn 2 dip smaller than the configured date size.
        views.setTextViewTextSize(
            R.id.tv_date,
            TypedValue.COMPLEX_UNIT_DIP,
            config.dateTextSize.toFloat() - 2
        )
        views.setTextViewTextSize(
            R.id.tv_lunar_date,
            TypedValue.COMPLEX_UNIT_DIP,
            config.lunarTextSize.toFloat()
        )

        views.setTextViewText(R.id.tv_lunar_date, cell.lunarText)
        if (alternateType == EAlternateType.solarTerms.value) {  //节气
            views.setTextColor(
                R.id.tv_lunar_date,
                ContextCompat.getColor(context, R.color.calendar_solarterms_text)
            )
        } else if (alternateType == EAlternateType.festival.value) { //节假日
            views.setTextColor(
                R.id.tv_lunar_date,
                ContextCompat.getColor(context, R.color.calendar_festival_text)
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            views.setColor(
                R.id.tv_lunar_date, "setTextColor",
                R.color.widget_lunar_text
            )
        } else {
            views.setTextColor(
                R.id.tv_lunar_date,
                ContextCompat.getColor(context, R.color.widget_lunar_text)
            )
        }
        // holidayType 1 and 2 select the two badge images; any other value hides the badge, as
        // does turning showHoilday off.
        if (config.showHoilday) {
            if (holidayType == 1) {   //休
                views.setImageViewResource(
                    R.id.iv_holiday,
                    R.mipmap.calendar_xiu
                )
                views.setViewVisibility(R.id.iv_holiday, View.VISIBLE)
            } else if (holidayType == 2) { //班
                views.setImageViewResource(
                    R.id.iv_holiday,
                    R.mipmap.calendar_ban
                )
                views.setViewVisibility(R.id.iv_holiday, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.iv_holiday, View.GONE)
            }

        } else {
            views.setViewVisibility(R.id.iv_holiday, View.GONE)
        }
    }

    /**
     * Fills every grid slot for the cached rows and columns. Slot i maps to row i / colCount and
     * column i % colCount; e.g. with 7 columns, i = 9 is row 1, column 2, layout id day_12 and
     * cache key "1-2". Each slot is cleared and gets a fresh content view; only cells on
     * pageCache.rowIndex are styled and clickable, while the rest get an unstyled view.
     */
    private fun updateCells(context: Context, views: RemoteViews, maxWidth: Float, subAccountId: Int) {
        val res = context.resources
        val colCount = pageCache!!.columnCount
        val total = colCount * pageCache!!.rowCount
        // 按照坐标建立单元格索引
        val dataCellMap = HashMap<String, CalendarCell>()
        // Cells are indexed by nativeKey, which must match the "row-col" keys built below; a null
        // key throws.
        for (cell in pageCache!!.indexCells!!) {
            dataCellMap[cell.nativeKey!!] = cell
        }

        for (i in 0 until total) {
            val row = i / colCount
            var col = i % colCount

            // Ids are looked up by name, so the layout must define day_<row><col>; getIdentifier
            // returns 0 for a name it cannot find.
            val id = res.getIdentifier("day_$row$col", "id", context.packageName)
            views.removeAllViews(id)

            val subView =
                RemoteViews(context.packageName, R.layout.widget_calendar_content)
            val key = "$row-$col"
            val dataCell = dataCellMap[key]
            if (dataCell != null) {
                if (row == pageCache!!.rowIndex) {
                    // ++col turns the 0-based column into a count, so hideRight is true only for
                    // the last column.
                    updateCellDate(context, subView, dataCell, (row == 0), (colCount == ++col))
                    updateCellContent(context, subView, dataCell, maxWidth)

                    val cdate = String.format("%04d-%02d-%02d", dataCell.nYear, dataCell.nMonth, dataCell.nDay)
                    // The click handler goes on the grid slot in the outer views, not on the sub
                    // view.
                    setupAppOpenIntent(context, views, id, cdate, subAccountId)
                }
            }

            views.addView(id, subView)
        }
        // Over the fixed six-by-seven layout, shows only the selected row's line holder and hides
        // columns beyond the cache's column count.
        for (row in 0..5) {
            val id1 = res.getIdentifier("month_line_holder_$row", "id", context.packageName)
            if (row != pageCache!!.rowIndex)
                views.setViewVisibility(id1, View.GONE)
            else
                views.setViewVisibility(id1, View.VISIBLE)
            for (col in 0..6) {
                val id = res.getIdentifier("day_$row$col", "id", context.packageName)
                if (col < colCount)
                    views.setViewVisibility(id, View.VISIBLE)
                else
                    views.setViewVisibility(id, View.GONE)
            }
        }
    }

    /**
     * Cuts text to what fits in maxWidth at the paint's text size.
     */
    fun getLimitText(text: String, paint: Paint, maxWidth: Float): String {
        return CommonUtil.truncateTextToWidth(text, paint, maxWidth)
    }

    /**
     * Loads a sub account's month cache and sets rowIndex to the row containing today. If today is
     * not in this month's cache, the next-month cache is tried and returned when today is found
     * there. Returns null only when no current-month cache is stored; when today is in neither
     * cache, the current cache comes back with the rowIndex it was decoded with.
     */
    fun getWeekCache(widgetData: SharedPreferences, subAccountId: Int): WeekCache? {
        val cacheString = widgetData.getString(WeekWidgetHelper.weekCacheKey(subAccountId), "") ?: ""
        if (TextUtils.isEmpty(cacheString)) {
            return null
        }
        val cache = json.decodeFromString<WeekCache>(cacheString)
        // 在本月缓存中查找今天所在的行
        var found = false
        for (cell in cache.indexCells ?: arrayListOf()) {
            val cdate = String.format("%04d-%02d-%02d", cell.nYear, cell.nMonth, cell.nDay)
            val date = cdate.toDate("yyyy-MM-dd")
            if (date != null && date.isToday()) {
                cache.rowIndex = cell.nRow
                found = true
                break
            }
        }
        if (!found) {
            // 本月缓存中没有今天，尝试下月缓存
            val nextCacheString = widgetData.getString(WeekWidgetHelper.nextMonthCacheKey(subAccountId), "") ?: ""
            if (!TextUtils.isEmpty(nextCacheString)) {
                // Decode failures here throw to the caller, as with the main cache.
                val nextCache = json.decodeFromString<WeekCache>(nextCacheString)
                var nextFound = false
                for (cell in nextCache.indexCells ?: arrayListOf()) {
                    val cdate = String.format("%04d-%02d-%02d", cell.nYear, cell.nMonth, cell.nDay)
                    val date = cdate.toDate("yyyy-MM-dd")
                    if (date != null && date.isToday()) {
                        nextCache.rowIndex = cell.nRow
                        nextFound = true
                        break
                    }
                }
                if (nextFound) {
                    return nextCache
                }
                return cache
            }
        }
        return cache
    }

    /**
     * Draws the widget chrome and then the grid for one widget. It needs config loaded and
     * pageCache set for this widget; a null cache leaves the month title blank and skips the week
     * names and cells.
     */
    fun performUpdate(
        context: Context, appWidgetId: Int, views: RemoteViews,
        widgetData: SharedPreferences,
        subAccountId: Int
    ) {
        val colorExtra = if (TextUtils.isEmpty(config.widgetWeekBgColor)) ContextCompat.getColor(context, R.color.widget_calendar_bkgnd) else Color.parseColor("#${config.widgetWeekBgColor}")
        val colorText = if (TextUtils.isEmpty(config.widgetWeekTextColor)) ContextCompat.getColor(context, R.color.cell_default_text) else Color.parseColor("#${config.widgetWeekTextColor}")
        views.setInt(R.id.widget_calendar_background, "setColorFilter", colorExtra)
        views.setInt(R.id.widget_calendar_background, "setAlpha", (255 * config.widgetWeekBgOpacity).toInt())

        // The week-name strip is a 20% blend of the background toward the fixed colour, lighter
        // than the 40% blend used for dividers.
        val grayColorInt = CommonUtil.mixColor(colorExtra, Color.parseColor("#FFB2B9CD"), 0.2f)
        views.setInt(R.id.grid_week_name_background, "setColorFilter", grayColorInt)
        views.setInt(R.id.grid_week_name_background, "setAlpha", (255 * config.widgetWeekBgOpacity).toInt())

        views.setTextColor(R.id.tv_month, colorText)
        views.setInt(R.id.iv_set, "setColorFilter", colorText)
        // The sub-account chip and its switch action appear only when more than one sub account
        // exists.
        val isMultiple = CalendarWidgetHelper.getSubAccountItemList(context).size > 1
        if (isMultiple) {
            val subAccountName = CalendarWidgetHelper.getSubAccountName(context, subAccountId)
            views.setViewVisibility(R.id.fl_sub_account, View.VISIBLE)
            views.setTextViewText(R.id.tv_sub_account, subAccountName)
            views.setTextColor(R.id.tv_sub_account, colorText)
            views.setImageViewBitmap(R.id.iv_sub_account_border, CalendarWidgetHelper.createSubAccountBorderBitmap(context, subAccountName, colorText))
            setupSubAccountSwitchIntent(context, views, R.id.fl_sub_account, appWidgetId)
        } else {
            views.setViewVisibility(R.id.fl_sub_account, View.GONE)
        }
        setupSettingIntent(context, views, R.id.iv_set)
        WidgetSyncHelper.applyRefreshButton(context, WeekProvider::class.java, views, widgetData, R.id.iv_refresh, colorText)
        views.setTextViewText(
            R.id.tv_month,
            pageCache?.monthText
        )

        //open activity
        setupLaunchIntent(context, views, R.id.v_titlebar, subAccountId)
        setupLaunchIntent(context, views, R.id.grid_week_name, subAccountId)

        // addView appends, so the container is cleared before the week names are added.
        views.removeAllViews(R.id.grid_week_name)
        if (pageCache != null) {
            for (name in pageCache!!.weekNames!!) {
                val subView =
                    RemoteViews(context.packageName, R.layout.widget_calendar_weekname)
                subView.setTextViewText(R.id.tv_week_name, name)
                subView.setTextViewTextSize(R.id.tv_week_name, TypedValue.COMPLEX_UNIT_DIP, 10f)
                subView.setTextColor(R.id.tv_week_name, colorText)

                views.addView(R.id.grid_week_name, subView)
            }

            // Cell width is computed only after pageCache is known to be non-null, because
            // getCellWidth dereferences it.
            updateCells(context, views, getCellWidth(context, appWidgetId), subAccountId)
        }
    }

    /**
     * A resize changes cell width, so only this widget is re-rendered through an update broadcast.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val idArr = intArrayOf(appWidgetId)
        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, WeekProvider::class.java)
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArr)
        context.sendBroadcast(updateIntent)
    }

    /**
     * Drops the stored binding for each removed widget; a null array is ignored.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                WeekWidgetHelper.removeWeekWidgetByWidgetId(context, appWidgetId)
            }
        }
    }

    /**
     * The sync action is handled before super and returns, so it never reaches the update
     * dispatch.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "com.zalnenix.www.WIDGET_SYNC_ACTION") {
            WidgetSyncHelper.startWidgetSync(context)
            return
        }
        super.onReceive(context, intent)
        // While a week-widget pin request is pending, any broadcast with extras clears the flag
        // and tells observers a week widget was added. The notice runs on a timer thread after 50
        // ms, and the timer cancels itself after that single run.
        if (intent.extras != null && CalendarWidgetPin.pinWeekWidget) {
            CalendarWidgetPin.pinWeekWidget = false
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        ConcreteSubject.notifyObservers(MessageEvent(EMessageType.weekWidgetAdded))
                    } finally {
                        timer.cancel()
                    }
                }
            }, 50)
        }
        // Redraws all placed instances after the normal dispatch in super has run.
        if (intent.action == REFRESH_ACTION) {
            sendUpdateAction(context)
        }
    }

}
