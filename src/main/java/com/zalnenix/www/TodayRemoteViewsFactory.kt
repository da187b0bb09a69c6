/*
 * Supplies the rows of the today widget's list, one per non-blank line of the cached today cell.
 * onDataSetChanged reloads that cell into the shared TodayProvider.cellToday from the home widget
 * data. updateLineData then turns its content lines into LineData rows and records each row's
 * source line index. getViewAt uses these to style each row and attach fill-in click intents for
 * checking a line or opening the app. Styling and filtering read the shared TodayProvider.config,
 * so a settings change appears on the next data reload or redraw.
 */
package com.zalnenix.www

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
import es.antonborri.home_widget.HomeWidgetPlugin

class TodayRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Rows to draw; updateLineData appends to it and to arrayLineIndex together, so the two lists
     * stay in step by position.
     */
    var arrayLineData = mutableListOf<LineData>()
    // Each shown row's index in contentLines, the line number the dirty data keys on.
    private val arrayLineIndex = mutableListOf<Int>()
    /**
     * Zero-padded year-month-day key of the loaded cell, sent with every click and used to look up
     * dirty data; empty while no cell is loaded.
     */
    private var listDateKey: String = ""

    /**
     * A position past the end of the list yields a row with its holder hidden rather than an
     * exception.
     */
    private fun buildTodayItemRemoteViews(position: Int): RemoteViews {
        val row = RemoteViews(context.packageName, R.layout.widget_today_item)
        if (position < arrayLineData.size) {
            row.setViewVisibility(R.id.today_item_holder, View.VISIBLE)
            if (TodayProvider.config.cellTodoMode) {
                row.setViewVisibility(R.id.iv_check, View.VISIBLE)
                row.setViewVisibility(R.id.v_gap, View.GONE)
            } else {
                row.setViewVisibility(R.id.iv_check, View.GONE)
                row.setViewVisibility(R.id.v_gap, View.VISIBLE)
            }
            setLineContent(row, arrayLineData[position])

            // Merged into the widget's click template; CHECK carries the toggled state, so tapping
            // a struck line asks to unstrike it.
            val fillInCheck = Intent()
            fillInCheck.putExtra("com.zalnenix.www.TODAY_ITEM_ACTION", "check")
            fillInCheck.putExtra("com.zalnenix.www.TODAY_ITEM_DATE", listDateKey)
            // The line's index in cell.contentLines, not the row position: rows skip blank and
            // hidden lines.
            fillInCheck.putExtra("com.zalnenix.www.TODAY_ITEM_POSITION", arrayLineIndex[position])
            fillInCheck.putExtra("com.zalnenix.www.TODAY_ITEM_CHECK", !arrayLineData[position].mStrike)
            row.setOnClickFillInIntent(R.id.iv_check, fillInCheck)

            // A tap anywhere else on the row only sends the date with the launchapp action.
            val fillInLaunch = Intent()
            fillInLaunch.putExtra("com.zalnenix.www.TODAY_ITEM_ACTION", "launchapp")
            fillInLaunch.putExtra("com.zalnenix.www.TODAY_ITEM_DATE", listDateKey)
            row.setOnClickFillInIntent(R.id.today_item_holder, fillInLaunch)
        } else {
            row.setViewVisibility(R.id.today_item_holder, View.GONE)
        }
        return row
    }

    /**
     * The configured widget color, a hex string without '#', replaces the default resource color
     * as the base text color of the view.
     */
    private fun setLineContent(row: RemoteViews, data: LineData) {
        var textColor = ContextCompat.getColor(context, R.color.cell_default_text)
        if (!TextUtils.isEmpty(TodayProvider.config.widgetTodayTextColor)) {
            textColor = Color.parseColor("#" + TodayProvider.config.widgetTodayTextColor)
        }

        if (!TextUtils.isEmpty(data.mText)) {
            val sb = SpannableString(data.mText)
            var color = data.mTextColor
            if (data.mStrike) {
                // Completed lines are drawn half-transparent
                color = Color.argb(128, color shr 16 and 0xFF, color shr 8 and 0xFF, color and 0xFF)
                sb.setSpan(StrikethroughSpan(), data.mStartPos, data.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                row.setImageViewResource(R.id.iv_check, R.mipmap.check_circle)
                // A struck line clears the icon tint; an open line tints it with the line's own
                // color.
                row.setInt(R.id.iv_check, "setColorFilter", Color.TRANSPARENT)
            } else {
                row.setImageViewResource(R.id.iv_check, R.mipmap.uncheck_circle)
                row.setInt(R.id.iv_check, "setColorFilter", color)
            }
            // A span is needed only when the line color differs from the base color; struck lines,
            // whose alpha is now 128, normally get one.
            if (color != textColor) {
                sb.setSpan(ForegroundColorSpan(color), data.mStartPos, data.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // A missing configured size falls back to 13sp.
            val textSizeSp = TodayProvider.config.widgetTodayTextSize?.toFloat() ?: 13f
            row.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            row.setTextViewText(R.id.tv_content, sb)
            row.setTextColor(R.id.tv_content, textColor)

            val displayMetrics = context.resources.displayMetrics
            // The check box size and padding come from the sp size and both densities, so the box
            // lines up with the first text line.
            val align = WidgetTextAlignUtil.calcCheckAlign(
                textSizeSp,
                displayMetrics.density,
                displayMetrics.scaledDensity
            )
            // Replaces the icon resource set above with a bitmap drawn at the computed size.
            row.setImageViewBitmap(
                R.id.iv_check,
                WidgetTextAlignUtil.createCheckboxBitmap(context, data.mStrike, align.sizePx)
            )
            row.setViewPadding(
                R.id.iv_check,
                align.paddingLeftPx,
                align.paddingTopPx,
                align.paddingRightPx,
                align.paddingBottomPx
            )
        } else {
            // Blank text is normally filtered out in updateLineData, so this branch only clears
            // the view.
            row.setTextViewText(R.id.tv_content, "")
        }
    }

    /**
     * State is reset before the null check, so a missing cell leaves an empty list and an empty
     * date key.
     */
    private fun updateLineData() {
        val cell = TodayProvider.cellToday
        arrayLineData.clear()
        arrayLineIndex.clear()
        listDateKey = ""
        if (cell == null) return

        var defaultColor = ContextCompat.getColor(context, R.color.cell_default_text)
        if (!TextUtils.isEmpty(TodayProvider.config.widgetTodayTextColor)) {
            defaultColor = Color.parseColor("#" + TodayProvider.config.widgetTodayTextColor)
        }

        listDateKey = "%04d-%02d-%02d".format(cell.nYear, cell.nMonth, cell.nDay)
        // Saved dirty data for this date overrides the markdown strike of line i.
        val dirtyCell = DirtyDataHelper.getDirtyCellByDate(context, listDateKey)
        val hideCompleted = TodayProvider.config.cellHideCompletedTasks

        // Here i counts every content line, blanks included; for lines "a", "", "b" the rows are a
        // and b with indices 0 and 2, shown as "1.a" and "3.b" when cellShowIndex is on.
        cell.contentLines?.forEachIndexed { i, line ->
            val mk = MarkDown(line)
            var text = mk.mkText.trim()
            if (text.isNotEmpty()) {
                var strike = mk.mkStrike
                if (dirtyCell != null) {
                    strike = DirtyDataHelper.getLineStrikeByCell(dirtyCell, i, strike)
                }
                if (hideCompleted && strike) {
                    // Skips only this line; later lines are still read.
                    return@forEachIndexed
                }
                if (TodayProvider.config.cellShowIndex) {
                    text = "%d.%s".format((i + 1), text)
                }
                // The span range covers the whole text, index prefix included.
                val data = LineData(
                    text,
                    0,
                    text.length,
                    mk.mkTextColor ?: defaultColor,
                    strike
                )
                arrayLineData.add(data)
                arrayLineIndex.add(i)
            }
        }
    }

    override fun onCreate() {
        // Loads data at once so the first getCount already sees the rows.
        onDataSetChanged()
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return arrayLineData.size
    }

    /**
     * A failure on one row is logged and drawn as a hidden row, so the rest of the list still
     * renders.
     */
    override fun getViewAt(position: Int): RemoteViews {
        return try {
            buildTodayItemRemoteViews(position)
        } catch (e: Exception) {
            Log.e("TodayRemoteViewsFactory", "getViewAt position=$position", e)
            RemoteViews(context.packageName, R.layout.widget_today_item).apply {
                setViewVisibility(R.id.today_item_holder, View.GONE)
            }
        }
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are plain positions and not stable, since hiding or filtering lines shifts which line
     * sits at each position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Re-reads the saved widget data into the shared cached cell before rebuilding the rows; if
     * either step throws, the list is emptied and the date key cleared.
     */
    override fun onDataSetChanged() {
        try {
            TodayProvider.cellToday = TodayProvider.getTodayCache(
                HomeWidgetPlugin.getData(context)
            )
            updateLineData()
        } catch (e: Exception) {
            Log.e("TodayRemoteViewsFactory", "onDataSetChanged failed: $e")
            arrayLineData.clear()
            listDateKey = ""
        }
    }
}
