/*
 * Supplies the cells of a month-grid widget through the RemoteViewsService collection API.
 * getCount loads calendar, holiday and night-mode data and returns columns times rows for
 * CalendarMonthWidgetProvider.offsetMonth. getViewAt turns each position into a row and column,
 * fetches that CalendarCell and fills one RemoteViews with the day number, holiday mark, lunar
 * text and styled event lines. State is shared through static fields of
 * CalendarMonthWidgetProvider (offsetMonth, cellMaxWidth, cellMaxHeight, widgetInitCount,
 * mContext) and through CalendarLogicService.oConfig. getViewAt reads data that getCount prepared
 * for the same month, so getCount must run first.
 */
package com.zalnenix.www.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import com.zalnenix.www.R
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.calendarlogic.ECalendarAlternateType
import com.zalnenix.www.calendarlogic.ECalendarItem
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.holiday.HolidayService
import com.zalnenix.www.holiday.modal.EHoildayDataType
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarCell
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.GetEventDataStringByCellSync
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData

/**
 * mContext is used for resources and the package name in every view. getCount alone switches to
 * the provider's static context when one is set.
 */
class CalendarContentGridRemoteViewsFactory(private val mContext: Context, intent: Intent?) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Set once in init from the launching intent.
     */
    private val mAppWidgetId: Int

    override fun onCreate() {
        Log.d("widgetx", "CalendarContentGridRemoteViewsFactory onCreate")
    }

    /**
     * Nothing is reloaded here; the data the cells read is loaded again on each getCount.
     */
    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
    }

    //只返回本日历月的格子
    override fun getCount(): Int {
        Log.d("widgetx", "CalendarContentGridRemoteViewsFactory getCount")

        // The provider's static context wins when it is non-null; otherwise the factory's own
        // context is used.
        var context: Context = mContext
        if (CalendarMonthWidgetProvider.mContext != null) {
            context = CalendarMonthWidgetProvider.mContext!!
        }

        CalendarMonthWidgetProvider.calcGridHeight(context)

        // The database, calendar data, holidays and night mode are loaded on every count request.
        // The cells and config that getViewAt reads come from this step.
        CalendarLogicService.InitDatabase(context,false)
        CalendarLogicService.InitData(true,false)
        HolidayService.InitDataFromDb()
        CalendarMonthWidgetProvider.UpdateNightModel(context)

        // Only the displayed offsetMonth is passed, so the cache covers just the month the widget
        // shows.
        CalendarLogicService.InitCacheTodayOffset(listOf(CalendarMonthWidgetProvider.offsetMonth), true)
        // With 7 columns and 6 rows, for example, this gives 42, and getViewAt is then asked for
        // positions 0 to 41.
        val count = (CalendarLogicService.GetContentColumns(CalendarMonthWidgetProvider.offsetMonth)
                * CalendarLogicService.GetContentRows(CalendarMonthWidgetProvider.offsetMonth))
        // getViewAt decrements this once per built view, so it reaches zero once every position
        // has been built once.
        CalendarMonthWidgetProvider.widgetInitCount = count
        return count
    }

    override fun getViewAt(position: Int): RemoteViews {
        Log.d("widgetx", "getViewAt position = $position")
        val upDateViews = RemoteViews(mContext.packageName, R.layout.widget_calendar_month_content)
        val nWeekCount: Int = CalendarLogicService.GetContentColumns(CalendarMonthWidgetProvider.offsetMonth)
        // Positions are row-major: with 7 columns, position 15 gives row 2, column 1.
        val row = position / nWeekCount
        val column = position % nWeekCount
        val cell = CalendarLogicService.GetCalendarCell(CalendarMonthWidgetProvider.offsetMonth, row, column)
        // A null cell keeps the layout as inflated, with no day or event data, but it still gets
        // the click intent below.
        if (null == cell) {
            Log.d("widgetx", "getViewAt Empty position = $position")
        } else {
            setCalendarData(upDateViews, cell)
            setContentData(upDateViews, cell)
        }
        // The fill-in intent carries only the position. The framework merges it into the
        // collection's pending-intent template, and the receiver must map it back to a row and
        // column with the same column count.
        val fillInIntent = Intent()
        val extras = Bundle()
        extras.putInt("com.zalnenix.www.action.CLICK_MONTH_DAY_EXT", position)
        fillInIntent.putExtras(extras)
        upDateViews.setOnClickFillInIntent(R.id.mWidgetContent, fillInIntent)
        --CalendarMonthWidgetProvider.widgetInitCount
        return upDateViews
    }

    /**
     * The placeholder uses the cell layout with no data set.
     */
    override fun getLoadingView(): RemoteViews {
        return RemoteViews(mContext.packageName, R.layout.widget_calendar_month_content)
    }

    /**
     * Every cell uses the same layout, so one view type is enough.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Ids equal positions, so an id refers to the same cell for as long as the grid size stays the
     * same.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    private fun setCalendarData(rv: RemoteViews, oCell: CalendarCell) {
        val nCellDate = oCell.make()
        // Only the RGB bytes of the color resource are kept; the alpha comes from config. Break
        // days get half of it, so widgetBkgndTran 200 gives alpha 100 and break days look lighter
        // than other days.
        val isBreak = (oCell.eType === ECalendarItem.ECalendarItem_BreakDay
                || oCell.eType === ECalendarItem.ECalendarItem_BreakDayToday)
        if (isBreak) {
            var col = ContextCompat.getColor(mContext, R.color.calendar_cell_breakday_bkgnd)
            rv.setInt(R.id.mWidgetContent, "setBackgroundColor", Color.argb(CalendarLogicService.oConfig.widgetBkgndTran/2, (col shr 16) and 0xff,
                (col shr 8) and 0xff, col and 0xff))
        } else {
            var col = ContextCompat.getColor(mContext, R.color.calendar_cell_bkgnd)
            rv.setInt(R.id.mWidgetContent, "setBackgroundColor", Color.argb(CalendarLogicService.oConfig.widgetBkgndTran, (col shr 16) and 0xff,
                (col shr 8) and 0xff, col and 0xff))
        }

        val isToday = (oCell.eType === ECalendarItem.ECalendarItem_NormalToday
                || oCell.eType === ECalendarItem.ECalendarItem_BreakDayToday)

        // The day-number box size in dp comes from calendarTextFontSize. Sizes up to 12 give 14 dp
        // and sizes of 16 or more give 18 dp. Sizes 13, 14 and 15 add 5, giving 18, 19 and 20 dp.
        if (CalendarLogicService.oConfig.calendarTextFontSize <= 12) {
            val nSize = DimenUtils.dp2px(mContext, 14F).toInt()
            rv.setInt(R.id.mSolarDay, "setHeight", nSize)
            rv.setInt(R.id.mSolarDay, "setWidth", nSize)
        } else if (CalendarLogicService.oConfig.calendarTextFontSize >= 16) {
            val nSize = DimenUtils.dp2px(mContext, 18F).toInt()
            rv.setInt(R.id.mSolarDay, "setHeight", nSize)
            rv.setInt(R.id.mSolarDay, "setWidth", nSize)
        } else {
            val nSize = DimenUtils.dp2px(mContext, (CalendarLogicService.oConfig.calendarTextFontSize+5).toFloat()).toInt()
            rv.setInt(R.id.mSolarDay, "setHeight", nSize)
            rv.setInt(R.id.mSolarDay, "setWidth", nSize)
        }

        // Today gets the highlight color and drawable. Other days of the displayed month get the
        // configured text color, and days from neighbouring months get a dimmed color. Both
        // non-today branches reset the background to none.
        if (isToday) {
            rv.setTextColor(R.id.mSolarDay, ContextCompat.getColor(mContext, R.color.calendar_today_text))
            rv.setInt(R.id.mSolarDay, "setBackgroundResource", R.drawable.widget_today_bkgnd)
        } else if (CalendarLogicService.IsCurrentMonth(CalendarMonthWidgetProvider.offsetMonth, oCell.nMonth)) {
            rv.setTextColor(R.id.mSolarDay, CalendarLogicService.oConfig.calendarTextColor)
            rv.setInt(R.id.mSolarDay, "setBackgroundResource", 0)
        } else {
            rv.setTextColor(R.id.mSolarDay, ContextCompat.getColor(mContext, R.color.widget_solar_notcurrent_text))
            rv.setInt(R.id.mSolarDay, "setBackgroundResource", 0)
        }
        rv.setTextViewText(R.id.mSolarDay, oCell.nDay.toString())
        // The digit's text size comes from widgetTextFontSize, a separate setting from the
        // calendarTextFontSize that sized the box.
        rv.setTextViewTextSize(R.id.mSolarDay, TypedValue.COMPLEX_UNIT_DIP,  CalendarLogicService.oConfig.widgetTextFontSize.toFloat())

        if (CalendarLogicService.oConfig.showHoilday) {
            val nHolidayType = HolidayService.GetHolidayType(nCellDate)
            if (null == nHolidayType) {
                rv.setViewVisibility(R.id.mHolidayDay, View.GONE)
            } else {
                // The holiday label is capped at 7 dp: a configured size below 7 is used as it is,
                // and anything larger becomes 7.
                if (CalendarLogicService.oConfig.widgetTextFontSmallSize < 7) {
                    rv.setTextViewTextSize(R.id.mHolidayDay, TypedValue.COMPLEX_UNIT_DIP,  CalendarLogicService.oConfig.widgetTextFontSmallSize.toFloat())
                } else {
                    rv.setTextViewTextSize(R.id.mHolidayDay, TypedValue.COMPLEX_UNIT_DIP,  7f)
                }

                // Only ban and xiu set a label. Any other type leaves the label's text and
                // visibility as the layout inflated them.
                when (nHolidayType) {
                    EHoildayDataType.ban -> {
                        rv.setTextViewText(R.id.mHolidayDay, LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_BAN"))
                        rv.setTextColor(R.id.mHolidayDay, ContextCompat.getColor(mContext, R.color.calendar_cell_ban))
                        rv.setViewVisibility(R.id.mHolidayDay, View.VISIBLE)
                    }
                    EHoildayDataType.xiu -> {
                        rv.setTextViewText(R.id.mHolidayDay, LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_XIU"))
                        rv.setTextColor(R.id.mHolidayDay, ContextCompat.getColor(mContext, R.color.calendar_cell_xiu))
                        rv.setViewVisibility(R.id.mHolidayDay, View.VISIBLE)
                    }
                    else -> {
                    }
                }
            }
        } else {
            rv.setViewVisibility(R.id.mHolidayDay, View.GONE)
        }

        if (CalendarLogicService.oString.IsSupportLunar()) {
            rv.setViewVisibility(R.id.mLunarDay, View.VISIBLE)
            // The converter result only decides whether the view is updated; the text shown comes
            // from oCell.sLunarString. On a null result the view stays visible with its layout
            // text.
            val oLunarResult = CalendarLogicService.oLunar.ConverterLunar(oCell)
            if (null != oLunarResult) {
                rv.setTextViewTextSize(R.id.mLunarDay, TypedValue.COMPLEX_UNIT_DIP, CalendarLogicService.oConfig.widgetTextFontSmallSize.toFloat())
                rv.setTextViewText(R.id.mLunarDay, oCell.sLunarString)
                // Festivals and solar terms are shown even when showLunarCalendar is off; only
                // plain lunar days follow that setting.
                when (oCell.eAlternateType) {
                    ECalendarAlternateType.Festival -> rv.setTextColor(R.id.mLunarDay, ContextCompat.getColor(mContext, R.color.calendar_festival_text))
                    ECalendarAlternateType.SolarTerms -> rv.setTextColor(R.id.mLunarDay, ContextCompat.getColor(mContext, R.color.calendar_solarterms_text))
                    else -> {
                        rv.setTextColor(R.id.mLunarDay, ContextCompat.getColor(mContext, R.color.widget_lunar_text))

                        if (CalendarLogicService.oConfig.showLunarCalendar) {
                            rv.setViewVisibility(R.id.mLunarDay, View.VISIBLE)
                        } else {
                            rv.setViewVisibility(R.id.mLunarDay, View.GONE)
                        }
                    }
                }
            }
        } else {
            rv.setViewVisibility(R.id.mLunarDay, View.GONE)
        }
    }

    private fun setContentData(rv: RemoteViews, cell: CalendarCell) {
        // The result is a pair of event text and an optional hex color. Null means the cell has no
        // events, and its text is cleared.
        val str = CalendarLogicService.GetEventDataStringByCellSync(cell)
        if (null == str) {
            rv.setTextViewText(R.id.mCellEventContent, "")
        } else {
            val sHexColor = str.second
            // A color that parses replaces the cell background with the normal widget alpha,
            // overriding the break-day halving set earlier in setCalendarData. bSetTran records
            // this so that lines without their own color use the has-background color.
            val bSetTran = sHexColor?.let {
                val intCol = DKColor.from(it, 180)
                intCol?.let {
                    val nCol = it.toInt()
                    rv.setInt(R.id.mWidgetContent, "setBackgroundColor", Color.argb(CalendarLogicService.oConfig.widgetBkgndTran,  (nCol shr 16) and 0xff,
                        (nCol shr 8) and 0xff, nCol and 0xff))
                    true
                } ?: false
            } ?: false

            val col2 = ContextCompat.getColor(mContext, R.color.calendar_cell_default_text)
            val col3 = ContextCompat.getColor(mContext, R.color.calendar_cell_default_bkgnd_text)

            var sResult = str.first

            val lines = sResult.lines()

            val lineDatas : MutableList<RichTextLineData> = mutableListOf()

            // This Paint is only used to measure width at the cell font size when lines are cut to
            // fit.
            var textSize = Paint()
            textSize.setTextSize(DimenUtils.dp2px(mContext, CalendarLogicService.oConfig.widgetCellTextFontSize.toFloat()))

            val isNumber = CalendarLogicService.oConfig.cellBulletType == ECellBulletType.Number

            var allText =""
            var linePos = 0
            // Blank lines are skipped, but index still counts them, so numbers follow source
            // positions: lines "a", "", "b" become "1.a" and "3.b".
            for ((index, value) in lines.withIndex()) {
                var text = MarkDown(value).mkText.trim()
                if (text.length > 0) {
                    if (isNumber) {
                        text = "%d.%s".format(index+1,text)
                    }
                    // Each entry is cut to what fits in one cell width, so an entry takes a single
                    // line.
                    val maxText = getMaxLineText(text, textSize)

                    val start = linePos
                    val end = linePos + maxText.length
                    val textColor = MarkDown(value).mkTextColor ?: col2

                    // A line with its own markdown color gets that color at alpha 51 as its
                    // background. Otherwise it gets the has-background color when an event color
                    // was applied, or the default background text color.
                    val bgColor =MarkDown(value).mkTextColor?.let {
                        var c = Color.argb(51,  (it shr 16) and 0xff,
                            (it shr 8) and 0xff, it and 0xff)
                        c
                    } ?:  if (bSetTran) ContextCompat.getColor(mContext, R.color.calendar_cell_bkgnd_has_bkgnd) else col3

                    val isStrike = MarkDown(value).mkStrike
                    lineDatas.add(RichTextLineData(maxText, start, end, textColor, bgColor, isStrike))

                    // Entries are joined by two newlines and linePos skips both. If "abc" spans
                    // 0..3, the newlines take 3 and 4 and the next entry starts at 5. The test
                    // compares against source lines, not kept entries.
                    if (index < lines.size -1) {
                        allText = allText+maxText+"\n\n"
                        linePos = end + 2
                    } else {
                        allText = allText+maxText
                    }
                }
            }

            if (allText.length > 0) {
                var sourceContext = SpannableString(allText)
                for ((index, value) in lineDatas.withIndex()) {
                    var textCol = value.mTextColor
                    // Struck entries also drop their text color to alpha 128.
                    if (value.mStrike) {
                        textCol =Color.argb(128, (textCol shr 16)  and 0xff, (textCol shr 8)  and 0xff, (textCol) and 0xff)
                        sourceContext.setSpan(StrikethroughSpan(), value.mStartPos, value.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    sourceContext.setSpan(ForegroundColorSpan(textCol), value.mStartPos, value.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // After each entry but the last, the second newline is shrunk to a tenth of
                    // its size so the gap between entries is small. For "abc" ending at 3, the
                    // span covers 4..5.
                    if (index < lineDatas.size -1) {
                        try {
                            sourceContext.setSpan(RelativeSizeSpan(0.1f), value.mEndPos+1 , value.mEndPos+1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (e: Exception) {
                            Log.e("setContentData", "${e.toString()}")
                        }
                    }
                }

                rv.setTextViewTextSize(R.id.mCellEventContent, TypedValue.COMPLEX_UNIT_DIP,  CalendarLogicService.oConfig.widgetCellTextFontSize.toFloat())
                rv.setTextViewText(R.id.mCellEventContent, sourceContext)
            } else {
                 rv.setTextViewText(R.id.mCellEventContent, "")
            }
        }

        // The event area's height is the cell height per row minus 18 dp for the day header and 1
        // dp more, all in pixels. For example, 600 px over 6 rows at density 2 gives 100 − 36 − 2
        // = 62 px. Nothing is set while cellMaxHeight is null.
        val nTopHeight = 18
        val nEventHeight = 1
        CalendarMonthWidgetProvider.cellMaxHeight?.let { rv.setInt(R.id.mCellEventContent, "setHeight",
          ((it / CalendarLogicService.GetContentRows(CalendarMonthWidgetProvider.offsetMonth)) -  DimenUtils.dp2px(mContext, nTopHeight.toFloat())- DimenUtils.dp2px(mContext, nEventHeight.toFloat())).toInt()
        ) }
    }

    /**
     * breakText counts how many leading characters fit within cellMaxWidth at this paint's size.
     * If 8 fit, a 12-character text returns its first 8. Text is returned unchanged when it fits
     * or no width is known yet.
     */
    fun getMaxLineText(text: String, paint: Paint): String {
        return CalendarMonthWidgetProvider.cellMaxWidth?.let { maxWidth ->
            var maxCount = paint.breakText(text, true, maxWidth, null)
            if (text.length > maxCount) {
                var sSub = text.substring(0, maxCount)
                ""+sSub
            } else {
                text
            }
        } ?: text
    }

    init {
        Log.d("widgetx", "getViewAt CalendarContentGridRemoteViewsFactory Init")
        // A missing extra gives INVALID_APPWIDGET_ID, and a null intent gives 0.
        mAppWidgetId = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: 0
    }
}
