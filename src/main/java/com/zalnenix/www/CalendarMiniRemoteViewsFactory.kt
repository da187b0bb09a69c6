/*
 * Supplies the rows of one calendar mini widget's list: it reads the shared home-widget data,
 * resolves the cell for the shown date, and turns each non-blank content line of that cell into a
 * LineData row. onCreate and every onDataSetChanged rebuild arrayLineData, arrayLineIndex,
 * cellCurrent and listDateKey together through updateLineData. getCount and getViewAt then read
 * those lists by position. Each row carries fill-in intents with the resolved date key, the line's
 * index in the cell and the sub-account, so a tap on the check icon can target that exact line. A
 * load failure leaves zero rows, and a row that fails to build comes back hidden.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt

import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Built by the service for each bound intent, which supplies the widget id, a starting sub-account
 * and an optional date.
 */
class CalendarMiniRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Starts from the intent extra. For a valid widget id, updateLineData replaces it with the
     * widget's stored binding, or with current_sub_account when there is no binding.
     */
    private var subAccountId = 0
    /**
     * INVALID_APPWIDGET_ID when the extra is absent; then no binding is looked up and the intent's
     * sub-account stays in use.
     */
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    /**
     * The cell resolved for the shown date, or null when none resolved or loading failed.
     */
    var cellCurrent: CalendarCell? = null
    /**
     * Kept parallel to arrayLineIndex, so the same position in both lists describes one row.
     */
    var arrayLineData: MutableList<LineData> = ArrayList()
    // Each shown row's index in contentLines, the line number the dirty data keys on.
    private val arrayLineIndex: MutableList<Int> = ArrayList()
    /**
     * Date key returned by resolveCurrentCell; it stays empty until a cell resolves and is sent
     * with every row intent.
     */
    private var listDateKey: String = ""
    // The date this widget showed selected when the provider bound its list.
    private val date = intent.getStringExtra("date")

    init {
        // Used as the sub-account until updateLineData reads the widget's stored binding.
        subAccountId = intent.getIntExtra(
            "com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT",
            0
        )
    }

    override fun onCreate() {
        // Loads at once, so the first getCount already sees the rows.
        onDataSetChanged()
    }

    override fun onDataSetChanged() {
        try {
            updateLineData()
        } catch (e: Exception) {
            // Clears the rows, the cell and the date key, so getCount reports zero rows rather
            // than stale ones.
            Log.e("CalendarMiniRemoteViewsFactory", "onDataSetChanged failed: $e")
            arrayLineData.clear()
            cellCurrent = null
            listDateKey = ""
        }
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return arrayLineData.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        return try {
            buildMiniItemRemoteViews(position)
        } catch (e: Exception) {
            Log.e("CalendarMiniRemoteViewsFactory", "getViewAt position=$position", e)
            // A failed row is returned hidden, so the exception does not reach the host.
            val rv = RemoteViews(context.packageName, R.layout.widget_today_item)
            rv.setViewVisibility(R.id.today_item_holder, View.GONE)
            rv
        }
    }

    private fun buildMiniItemRemoteViews(position: Int): RemoteViews {
        val line = RemoteViews(context.packageName, R.layout.widget_today_item)

        if (position < arrayLineData.size) {
            line.setViewVisibility(R.id.today_item_holder, View.VISIBLE)
            if (CalendarMiniProvider.config.cellTodoMode) {
                line.setViewVisibility(R.id.iv_check, View.VISIBLE)
                line.setViewVisibility(R.id.v_gap, View.GONE)
            } else {
                line.setViewVisibility(R.id.iv_check, View.GONE)
                line.setViewVisibility(R.id.v_gap, View.VISIBLE)
            }
            setLineContent(line, arrayLineData[position])

            val clickIntent = Intent().apply {
                putExtra("com.zalnenix.www.MINI_ITEM_ACTION", "check")
                putExtra("com.zalnenix.www.MINI_ITEM_DATE", listDateKey)
                // Sends the line's index among all contentLines, not the list position. Skipped
                // lines make the two differ: with lines "a", "", "b", position 1 maps to line
                // index 2.
                putExtra("com.zalnenix.www.MINI_ITEM_POSITION", arrayLineIndex[position])
                // Sends the state the tap should set: a struck row asks for false (uncheck), an
                // open row for true.
                putExtra("com.zalnenix.www.MINI_ITEM_CHECK", !arrayLineData[position].mStrike)
                putExtra("com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT", subAccountId)
            }
            // Fill-in intents merge into the collection's template intent. The check icon sends
            // "check" with the row's line index, and the rest of the row sends "launchapp".
            line.setOnClickFillInIntent(R.id.iv_check, clickIntent)

            val clickIntent6 = Intent().apply {
                putExtra("com.zalnenix.www.MINI_ITEM_ACTION", "launchapp")
                putExtra("com.zalnenix.www.MINI_ITEM_DATE", listDateKey)
                putExtra("com.zalnenix.www.MINI_ITEM_SUB_ACCOUNT", subAccountId)
            }
            line.setOnClickFillInIntent(R.id.today_item_holder, clickIntent6)
        } else {
            // Positions at or beyond the list size give a hidden row.
            line.setViewVisibility(R.id.today_item_holder, View.GONE)
        }

        return line
    }

    /**
     * Null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        // Every row inflates widget_today_item.
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        // Ids are positions, and a position can point to another line after hidden or blank lines
        // change the list.
        return false
    }

    /**
     * Styles one row. Configured text and primary colors replace the resource defaults when they
     * are set, and the row's own color becomes a span only when it differs from the widget text
     * color.
     */
    private fun setLineContent(line: RemoteViews, data: LineData) {
        var widgetTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        val config = CalendarMiniProvider.config
        if (!TextUtils.isEmpty(config.widgetCalendarMiniTextColor)) {
            // The config holds the hex without '#', so "FF0000" becomes "#FF0000". An unparsable
            // value throws here, and getViewAt catches it.
            widgetTextColor = "#${config.widgetCalendarMiniTextColor}".toColorInt()
        }
        var widgetPrimaryColor = ContextCompat.getColor(context, R.color.common_blue)
        if (!TextUtils.isEmpty(config.widgetCalendarMiniPrimaryColor)) {
            widgetPrimaryColor = "#${config.widgetCalendarMiniPrimaryColor}".toColorInt()
        }

        if (!TextUtils.isEmpty(data.mText)) {
            val ss = SpannableString(data.mText)
            var textColor: Int = data.mTextColor

            if (data.mStrike) {
                // Completed rows keep their hue at half opacity: alpha 128 of 255, so 0xFF336699
                // becomes 0x80336699.
                textColor = Color.argb(128, Color.red(textColor), Color.green(textColor), Color.blue(textColor))
                // updateLineData sets the range from 0 to the text length, so the whole text,
                // including any number prefix, is struck.
                ss.setSpan(StrikethroughSpan(), data.mStartPos, data.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                line.setImageViewResource(R.id.iv_check, R.mipmap.check_circle)
                line.setInt(R.id.iv_check, "setColorFilter", 0)
            }
            else {
                line.setImageViewResource(R.id.iv_check, R.mipmap.uncheck_circle)
                line.setInt(R.id.iv_check, "setColorFilter", widgetPrimaryColor)
            }

            // Rows whose color equals the widget color rely on setTextColor below. A struck row's
            // lowered alpha normally makes it differ, so its dimmed color is applied as a span.
            if (textColor != widgetTextColor) {
                ss.setSpan(ForegroundColorSpan(textColor), data.mStartPos, data.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Falls back to 13sp when no size is configured.
            val textSizeSp = config.widgetCalendarMiniTextSize?.toFloat() ?: 13f
            line.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            line.setTextViewText(R.id.tv_content, ss)
            line.setTextColor(R.id.tv_content, widgetTextColor)

            val density = context.resources.displayMetrics.density
            val scaledDensity = context.resources.displayMetrics.scaledDensity
            // Derives the check icon's pixel size and padding from the same text size and the
            // screen densities used for the text.
            val align = WidgetTextAlignUtil.calcCheckAlign(
                textSizeSp,
                density,
                scaledDensity,
            )

            val checkBitmap = WidgetTextAlignUtil.createCheckboxBitmap(
                context,
                data.mStrike,
                align.sizePx,
            )
            line.setImageViewBitmap(R.id.iv_check, checkBitmap)

            line.setViewPadding(
                R.id.iv_check,
                align.paddingLeftPx,
                align.paddingTopPx,
                align.paddingRightPx,
                align.paddingBottomPx,
            )
        }
        else {
            // Blank text only clears the content; the check icon keeps whatever the caller set.
            line.setTextViewText(R.id.tv_content, "")
        }
    }

    private fun updateLineData() {
        // Resets all row state first, so a run that stops early never mixes with the previous
        // list.
        arrayLineData.clear()
        arrayLineIndex.clear()
        cellCurrent = null
        listDateKey = ""

        val widgetData = HomeWidgetPlugin.getData(context)

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Writes a default binding when none exists, so the lookup below normally finds one.
            // The current_sub_account fallback covers a null result.
            CalendarMiniWidgetHelper.ensureDefaultBinding(context, appWidgetId, widgetData)
            val bindingSubAccountId = CalendarMiniWidgetHelper.getSubAccountId(context, appWidgetId)
            subAccountId = bindingSubAccountId ?: widgetData.getInt(
                "current_sub_account",
                0
            )
        }

        // Syncs the provider for this sub-account before its page cache is read.
        CalendarMiniProvider.syncFromWidgetData(widgetData, subAccountId)

        // A null cache leaves the list empty.
        val dicOffset = CalendarMiniProvider.getPageOffsetCache(widgetData, subAccountId)
        if (dicOffset != null) {
            val resolved = CalendarMiniProvider.resolveCurrentCell(
                dicOffset,
                if (!TextUtils.isEmpty(date)) {
                    date!!
                } else if (TextUtils.isEmpty(CalendarMiniProvider.currentDate)) {
                    CalendarMiniProvider.getPreferredDate(widgetData)
                } else {
                    CalendarMiniProvider.currentDate
                }
            )
            // resolved.first is the date key and resolved.second the cell; a null cell leaves the
            // list empty.
            val cell = resolved.second
            if (cell != null) {
                cellCurrent = cell
                var widgetTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
                val config = CalendarMiniProvider.config
                if (!TextUtils.isEmpty(config.widgetCalendarMiniTextColor)) {
                    widgetTextColor = "#${config.widgetCalendarMiniTextColor}".toColorInt()
                }

                listDateKey = resolved.first
                // Pending local edits for this date, looked up by line number when each line's
                // strike state is read.
                val dirtyCell = DirtyDataHelper.getDirtyCellByDate(context, resolved.first, subAccountId)

                val hideCompleted = config.cellHideCompletedTasks
                var count = 0
                // count advances for every content line, including blank and hidden ones, so it
                // always equals the line's index in contentLines.
                cell.contentLines?.forEach { line ->
                    val md = MarkDown(line)
                    val itemContent = md.mkText.trim()
                    // Lines that are blank after trimming are skipped but still counted.
                    if (itemContent.isNotEmpty()) {
                        var itemStrike = md.mkStrike
                        if (dirtyCell != null) {
                            // Asks the dirty data for this line's strike state, passing the
                            // markdown value along.
                            itemStrike = DirtyDataHelper.getLineStrikeByCell(dirtyCell, count, itemStrike)
                        }
                        // With hideCompleted on, struck lines are dropped but still use up their
                        // index.
                        if (!hideCompleted || !itemStrike) {
                            var text = itemContent
                            if (config.cellShowIndex) {
                                // Numbers come from the line index plus one, so skipped lines
                                // leave gaps, e.g. "1.a" followed by "3.c".
                                text = String.format("%d.%s", (count + 1), text)
                            }
                            // A color set in the markdown wins over the widget text color.
                            val textColor = md.mkTextColor ?: widgetTextColor
                            val lineData = LineData(
                                text = text,
                                startPos = 0,
                                endPos = text.length,
                                textColor = textColor,
                                strike = itemStrike
                            )
                            arrayLineData.add(lineData)
                            arrayLineIndex.add(count)
                        }
                    }
                    count++
                }
            }
        }

    }
}
