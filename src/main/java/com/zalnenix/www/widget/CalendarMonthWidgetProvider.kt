/*
 * Runs a home-screen month-calendar widget. For each instance it builds the header title, the
 * month-navigation and height buttons, a week-name row and a click template, and it points the day
 * grid at CalendarContentWidgetService through a remote adapter. Button taps come back to this
 * same provider as broadcasts. onReceive changes the shared month offset or height percentage,
 * then refreshWidget rebuilds every instance and tells each grid its data changed. Cross-broadcast
 * state lives in the companion object: month offset, cached cell width and height, last night-mode
 * flag and last context. CalendarLogicService must have its database and data loaded before views
 * are built, so onUpdate does that first.
 */
package com.zalnenix.www.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.zalnenix.www.R
import com.zalnenix.www.base.common.NightModel
import com.zalnenix.www.base.utils.DateUtils
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.holiday.HolidayService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.ui.setting.model.SettingConfigDB

/**
 * A new provider object can serve each broadcast, so anything that must outlive a single call is
 * kept in the companion object, not in instance fields.
 */
class CalendarMonthWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * onReceive matches on these action strings. Each PendingIntent built in initWidgetData
         * names this class explicitly and carries one of them.
         */
        const val REFRESH_ACTION                        = "com.zalnenix.www.action.REFRESH_ACTION"                      // 刷新
        const val MONTH_DAY_CLICK                       = "com.zalnenix.www.action.CLICK_MONTH_DAY"                     // 点击日历日期
        /**
         * This is an extra key, not an action. onReceive reads the tapped cell's flat grid
         * position from it, with -1 as the default.
         */
        const val MONTH_DAY_CLICK_EXT                   = "com.zalnenix.www.action.CLICK_MONTH_DAY_EXT"                 // 点击日历日期INT
        const val LASTMONTH_CLICK                       = "com.zalnenix.www.action.CLICK_LASTMONTH"                     // 上个月点击
        const val NEXTMONTH_CLICK                       = "com.zalnenix.www.action.CLICK_NEXTMONTH"                     // 下个月点击
        const val HOMEMONTH_CLICK                       = "com.zalnenix.www.action.CLICK_HOMEMONTH"                     // 本月点击
        const val ADDHEIGHT_CLICK                       = "com.zalnenix.www.action.CLICK_ADDHEIGHT"                     // 增加高度
        const val DECHEIGHT_CLICK                       = "com.zalnenix.www.action.CLICK_DECHEIGHT"                     // 降低高度


        // 当前月份偏移
        var offsetMonth: Int                           = 0

        // 进行中
        var widgetInitCount: Int                       = 0

        // 内容网格视图宽度
        var cellMaxWidth: Float?         = null

        // 内容网格视图高度
        var cellMaxHeight: Float?        = null

        // oldUiMode
        var oldUiMode: Boolean?                     = null

        // 上一个上下文
        var mContext: Context?                      = null
        //========================================================================================
        // 发送广播刷新Widget
        //========================================================================================
        fun refreshWidgetOther(context: Context?) {
            // The intent names this provider explicitly, and onReceive routes REFRESH_ACTION to
            // refreshWidget. When context is null, nothing is sent.
            val refreshIntent = Intent(context, CalendarMonthWidgetProvider::class.java)
            refreshIntent.action = REFRESH_ACTION
            context?.sendBroadcast(refreshIntent)
        }
        //========================================================================================
        // 根据日历列数设置日历模板布局
        //========================================================================================
        fun getMonthLayout(nColumnCount: Int): Int {
            Log.d("widgetx", "CalendarMonthWidgetProvider getMonthLayout columnCount=${nColumnCount}")
            // Picks one of seven layout variants by count. Any value outside 1 to 6, including
            // zero or negatives, uses widget_calendar_month7.
            return when(nColumnCount) {
                1 -> R.layout.widget_calendar_month1
                2 -> R.layout.widget_calendar_month2
                3 -> R.layout.widget_calendar_month3
                4 -> R.layout.widget_calendar_month4
                5 -> R.layout.widget_calendar_month5
                6 -> R.layout.widget_calendar_month6
                else -> R.layout.widget_calendar_month7
            }
        }
        //========================================================================================
        // 日夜模式变化时更新日历文字颜色
        //========================================================================================
        fun UpdateNightModel(curContext: Context) {
            // oldUiMode starts as null, so the first call never matches and always loads the
            // colours.
            var curUiMode: Boolean = NightModel.isNight(curContext)
            if (oldUiMode == curUiMode) {
                return
            }

            // The colours are resolved against curContext's configuration, so they follow whatever
            // theme that context carries. They are written into the shared config read by other
            // calendar code.
            CalendarLogicService.oConfig.calendarTextColor  = ContextCompat.getColor(curContext, R.color.calendar_text_color)
            CalendarLogicService.oConfig.cellTextColor      = ContextCompat.getColor(curContext, R.color.calendar_editor_text_color)

            // The mode is stored only after both colours are set, so a later call in the same mode
            // returns early without touching the config.
            oldUiMode                                     = curUiMode
        }
        //========================================================================================
        // calcGridHeight
        //========================================================================================
        fun calcGridHeight(context: Context) {
            Log.d("widgetx", "CalendarMonthWidgetProvider calcGridHeight context=${context}")
            val provider : AppWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(
                context,
                CalendarMonthWidgetProvider::class.java
            )
            // Every placed instance is listed, but only the first one is measured. With no
            // instances, the cached sizes stay as they were.
            val widgetIds = provider.getAppWidgetIds(componentName)
            if (widgetIds.isNotEmpty()) {
                // Each cached size is filled only while it is null. Once set, a value here is not
                // replaced, unlike in refreshWidget and onAppWidgetOptionsChanged.
                val appWidgetId = widgetIds[0]

                // Init Content Grid Max Width
                if (cellMaxWidth == null) {
                    cellMaxWidth  = getContentGridCellWidth(context, appWidgetId)
                }

                // Init Content Grid Max Height
                if (cellMaxHeight == null) {
                    cellMaxHeight = getContentGridHeight(context, appWidgetId)
                }
            }
        }
        //========================================================================================
        // GetContentGridCellWidth
        //========================================================================================
        private fun getContentGridCellWidth(context: Context, appWidgetId: Int) : Float {
            Log.d("widgetx", "CalendarMonthWidgetProvider getContentGridCellWidth context=${context}")
            val widgetSizeProvider = WidgetSizeProvider(context)
            val actualSize = widgetSizeProvider.getWidgetsSize(appWidgetId)

            val nContentWidth = actualSize.first
            var nColumnCount: Int = 7
            // The width is split into seven equal columns no matter what GetContentColumns
            // returns, then 3 dp of spacing is taken off. Example: a width of 700 with dp2px
            // giving 2 per dp yields 700/7 − 2 − 4 = 94.
            return (nContentWidth.toFloat() / nColumnCount.toFloat() - DimenUtils.dp2px(context, 1f) - DimenUtils.dp2px(context, 2f))
        }
        //========================================================================================
        // GetContentGridHeight
        //========================================================================================
        private fun getContentGridHeight(context: Context, appWidgetId: Int) : Float {

            Log.d("widgetx", "CalendarMonthWidgetProvider getContentGridHeight context=${context}")

            val widgetSizeProvider                       = WidgetSizeProvider(context)
            val actualSize                               = widgetSizeProvider.getWidgetsSize(appWidgetId)

            // 去掉标题栏、星期栏等固定高度
            val nContentHeight = actualSize.second - DimenUtils.dp2px(context, 40f) - DimenUtils.dp2px(context, 32f) - DimenUtils.dp2px(context, 1f)

            // widgetHeightDensity is applied as a percentage of what is left after 73 dp of fixed
            // rows. Example: height 600 at 2 px per dp gives 600 − 80 − 64 − 2 = 454. At density
            // 110 that becomes 454 × 1.1 = 499.4.
            return (nContentHeight.toFloat() * (SettingConfigDB.widgetHeightDensity.toFloat() / 100f))
        }
    }
    //========================================================================================
    // 更新Widget
    //========================================================================================
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // The base implementation runs first; the database and data loading below must happen
        // before any views are built.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("widgetx", "CalendarMonthWidgetProvider onUpdate context=${context}")
        // The context is kept in the companion object. In this class it is only read for logging
        // in refreshWidget.
        mContext                = context

        // With a null context, nothing is initialised and no instance is drawn.
        if (context != null) {
            // Init DB
            CalendarLogicService.InitDatabase(context, false)

            // Init 数据
            CalendarLogicService.InitData(true, false)

            // Init Holiday Data
            HolidayService.InitDataFromDb()

            if (appWidgetIds != null) {
                for (appWidgetId in appWidgetIds) {
                    // Init Content Grid Max Width
                    if (cellMaxWidth == null) {
                        // The sizes are filled only while null. The first instance in the first
                        // update therefore fixes them for all instances until a resize or refresh
                        // recomputes them.
                        cellMaxWidth  = getContentGridCellWidth(context, appWidgetId)
                    }

                    // Init Content Grid Max Height
                    if (cellMaxHeight == null) {
                        cellMaxHeight = getContentGridHeight(context, appWidgetId)
                    }

                    // 初始化控件
                    initWidgetData(context, appWidgetManager, appWidgetId)
                }
            }
        }
    }
    //========================================================================================
    // 接收广播
    //========================================================================================
    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive first sends the standard widget broadcasts (update, options changed,
        // deleted, enabled) to the matching callbacks. Custom actions pass through it and are
        // handled by the when below.
        super.onReceive(context, intent)
        Log.d("widgetx", "CalendarMonthWidgetProvider onReceive context=${context}")
        // While widgetInitCount is above 1, every custom action is dropped. The standard callbacks
        // above have already run by then.
        if (widgetInitCount > 1) {
            Log.d("widgetx", "CalendarMonthWidgetProvider Initing widgetInitCount = ${widgetInitCount}" )
            return
        }
        // A null intent or an unknown action matches no branch and does nothing.
        when (intent?.action) {
            MONTH_DAY_CLICK -> {


                // The position is a flat row-major index, split by the current month's column
                // count. Example: 7 columns and position 17 give row 2, column 3.
                var nPosition           = intent!!.getIntExtra(MONTH_DAY_CLICK_EXT, -1)
                var nRowCount           = CalendarLogicService.GetContentColumns(offsetMonth)
                var nRowIndex           = nPosition / nRowCount
                var nColumnIndex        = nPosition % nRowCount
                Log.d("openEditor", "CalendarMonthWidgetProvider.onReceive MONTH_DAY_CLICK offsetMonth = ${offsetMonth} nRowIndex = ${nRowIndex} nColumnIndex = ${nColumnIndex}")

                if (context != null) {
                    // The database is opened here so the cell lookup below works even if onUpdate
                    // has not run in this process.
                    CalendarLogicService.InitDatabase(context)
                }

                // The month cache for the shown offset is rebuilt before GetCalendarCell reads it.
                CalendarLogicService.InitCacheTodayOffset(listOf<Int>(offsetMonth), true)

                // This local intent hides the broadcast parameter from here on. It opens the
                // splash activity by explicit package and class name.
                var intent  = Intent(Intent.ACTION_VIEW)
                intent.setClassName("com.zalnenix.www", "com.zalnenix.www.ui.splash.SplashActivity")
                // NEW_TASK is required because startActivity is called from a receiver context,
                // not an Activity.
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )


                // If no cell is found, the activity still opens, just without the openEditor
                // extra.
                var calendarItem    = CalendarLogicService.GetCalendarCell(offsetMonth, nRowIndex, nColumnIndex)
                if (calendarItem != null) {
                    var mSolarDate : CalendarSolarDate = calendarItem.toDate().toCalendarSolarDate()

                    // The extra has the form "<make() result>:<timestamp>", so two taps on the
                    // same day give different strings.
                    var dateString  = String.format("%s:%d", mSolarDate.make(), DateUtils.getTimestamp())
                    Log.d("openEditor", "CalendarMonthWidgetProvider.onReceive MONTH_DAY_CLICK dateString = ${dateString}")

                    intent.putExtra("openEditor", dateString)
                }
                context?.startActivity(intent)
                Log.d("widgetx", "CalendarMonthWidgetProvider onReceive MONTH_DAY_CLICK positon = ${nPosition} nRowIndex = ${nRowIndex} nColumnIndex = ${nColumnIndex}")
            }

            HOMEMONTH_CLICK -> {
                // Goes back to the current month. initWidgetData rebuilds that month's cache
                // during the refresh.
                offsetMonth = 0
                refreshWidget(context)
            }
            LASTMONTH_CLICK -> {
                // The offset can go below zero without limit. The cache for the new offset is
                // warmed before the rebuild, and initWidgetData warms it again.
                offsetMonth--
                CalendarLogicService.InitCacheTodayOffset(listOf<Int>(offsetMonth), true)

                refreshWidget(context)
            }
            NEXTMONTH_CLICK -> {
                offsetMonth++

                CalendarLogicService.InitCacheTodayOffset(listOf<Int>(offsetMonth), true)

                refreshWidget(context)
            }
            ADDHEIGHT_CLICK -> {
                // Each tap moves the height by two percentage points. getContentGridHeight reads
                // the new value when refreshWidget recomputes the cached sizes.
                SettingConfigDB.widgetHeightDensity = SettingConfigDB.widgetHeightDensity + 2
                refreshWidget(context)
            }
            DECHEIGHT_CLICK -> {
                SettingConfigDB.widgetHeightDensity = SettingConfigDB.widgetHeightDensity - 2
                refreshWidget(context)
            }

            REFRESH_ACTION -> {
                refreshWidget(context)
            }
        }
    }
    //========================================================================================
    // Widget被删除时执行
    //========================================================================================
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.d("widgetx", "CalendarMonthWidgetProvider onDeleted")
    }
    //========================================================================================
    // 当此窗口小部件第一次添加到窗口小部件上时调用
    //========================================================================================
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.d("widgetx", "CalendarMonthWidgetProvider onEnabled")
    }
    //========================================================================================
    // Widget尺寸选项变化时调用
    //========================================================================================
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        Log.d("widgetx", "onAppWidgetOptionsChanged context=${context}")


        // With null options, the cached sizes are not recomputed and the grids are not notified.
        if (newOptions != null) {
            // Init Content Grid Max Width
            if (context != null) {
                // Unlike onUpdate, the cached sizes are overwritten every time, using the resized
                // instance. Whichever instance was resized last sets the cell size that all
                // instances share.
                cellMaxWidth  = getContentGridCellWidth(context, appWidgetId)

                // Init Content Grid Max Height
                cellMaxHeight = getContentGridHeight(context, appWidgetId)
                // A new manager from getInstance hides the nullable parameter, so the notify below
                // does not depend on that parameter being non-null.
                val appWidgetManager    = AppWidgetManager.getInstance(context)
                val myAppWidgetIds      =
                    appWidgetManager.getAppWidgetIds(ComponentName(context, CalendarMonthWidgetProvider::class.java))
                // Only the grids are told to reload. The header, buttons and week row are not
                // rebuilt on resize.
                appWidgetManager.notifyAppWidgetViewDataChanged(myAppWidgetIds, R.id.mContentGrid)
            }

            // These option values are read only for the log line below; the sizing above comes
            // from WidgetSizeProvider.
            val minWidth: Int =
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            val maxWidth: Int =
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
            val minHeight: Int =
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            val maxHeight: Int =
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

            Log.d("widgetx", "CalendarMonthWidgetProvider onAppWidgetOptionsChanged minWidth=${minWidth} maxWidth=${maxWidth} minHeight=${minHeight} maxHeight=${maxHeight}")
        }

        // The base call runs after the caches are updated and the grids notified.
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )

    }
    //========================================================================================
    // 初始化员件数据
    //========================================================================================
    private fun initWidgetData(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int
    ) : Unit {
        if (context != null) {
            // The layout variant is picked by the current offset's column count. The week row
            // below uses the same count, so the header and the grid stay aligned.
            var contentViews : RemoteViews  = RemoteViews(context.packageName, getMonthLayout(CalendarLogicService.GetContentColumns(offsetMonth)))

            CalendarLogicService.InitCacheTodayOffset(listOf<Int>(offsetMonth), true)

            // If no month data comes back, the title keeps whatever text the layout defines.
            var firstYearMonth : CalendarSolarDate?         = CalendarLogicService.GetContentData(offsetMonth)

            if (firstYearMonth != null) {
                var dateString                              = CalendarLogicService.oString.GetPageDateItem(firstYearMonth)
                contentViews.setTextViewText(R.id.mCurMonthText, dateString)
            }

            // Home Click
            val homeBtnIntent = Intent(context, CalendarMonthWidgetProvider::class.java).setAction(HOMEMONTH_CLICK)
            // All five button PendingIntents use request code 0. They stay separate because their
            // actions differ, which makes the intents unequal. They are immutable, so nothing can
            // be added to them.
            val homeBtnPi = PendingIntent.getBroadcast(context, 0, homeBtnIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Tapping the month title sends HOMEMONTH_CLICK, which returns to the current month.
            contentViews.setOnClickPendingIntent(R.id.mCurMonthText, homeBtnPi)

            // LastMonthButton Click
            val lastMonthBtnIntent = Intent(context, CalendarMonthWidgetProvider::class.java).setAction(LASTMONTH_CLICK)
            val lastMonthBtnPi = PendingIntent.getBroadcast(context, 0, lastMonthBtnIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            contentViews.setOnClickPendingIntent(R.id.mLastMonth, lastMonthBtnPi)

            // NextMonthButton Click
            val nextMonthBtnIntent = Intent(context, CalendarMonthWidgetProvider::class.java).setAction(NEXTMONTH_CLICK)
            val nextMonthBtnPi = PendingIntent.getBroadcast(context, 0, nextMonthBtnIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            contentViews.setOnClickPendingIntent(R.id.mNextMonth, nextMonthBtnPi)

            // AddHeightButton Click
            val addHeightBtnIntent = Intent(context, CalendarMonthWidgetProvider::class.java).setAction(ADDHEIGHT_CLICK)
            val addHeightBtnPi = PendingIntent.getBroadcast(context, 0, addHeightBtnIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            contentViews.setOnClickPendingIntent(R.id.mAddHeight, addHeightBtnPi)

            // DecHeightButton Click
            val decHeightBtnIntent = Intent(context, CalendarMonthWidgetProvider::class.java).setAction(DECHEIGHT_CLICK)
            val decHeightBtnPi = PendingIntent.getBroadcast(context, 0, decHeightBtnIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            contentViews.setOnClickPendingIntent(R.id.mDecHeight, decHeightBtnPi)


            //  填充 Grid - week name
            contentViews.removeAllViews(R.id.mWeekNameGrid)
            var nColumnCount                = CalendarLogicService.GetContentColumns(offsetMonth)
            // removeAllViews above runs first, so each rebuild replaces the week row instead of
            // adding another set of names. One name view is added per column.
            for (i : Int in 0 until nColumnCount) {
                var weekName    = CalendarLogicService.oString.GetWeekNameItem(i)
                var weekNameView : RemoteViews = RemoteViews(context.packageName, R.layout.widget_calendar_week_name)

                weekNameView.setTextViewText(R.id.mWeekName, weekName)
                // The text size is taken in dip from the shared config's small font size.
                weekNameView.setTextViewTextSize(R.id.mWeekName, TypedValue.COMPLEX_UNIT_DIP, CalendarLogicService.oConfig.widgetTextFontSmallSize.toFloat())

                contentViews.addView(R.id.mWeekNameGrid, weekNameView)
            }


            var clickIntent = Intent(context,
                CalendarMonthWidgetProvider::class.java)
            clickIntent.setAction(MONTH_DAY_CLICK)
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The template must be mutable because each grid item's fill-in intent merges its own
            // extras, such as the cell position, into it at tap time.
            contentViews.setPendingIntentTemplate(
                R.id.mContentGrid,
                PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // Here we setup the intent which points to the CalendarContentWidgetService which will
            // provide the views for this collection.
            var svcIntent = Intent(context, CalendarContentWidgetService::class.java)
            contentViews.setRemoteAdapter(R.id.mContentGrid, svcIntent)

            // This is a full update that replaces the instance's views. With a null manager,
            // nothing is pushed.
            appWidgetManager?.updateAppWidget(appWidgetId, contentViews)
        }
    }

    //========================================================================================
    // 刷新Widget
    //========================================================================================
    fun refreshWidget(context: Context?) {
        Log.d("widgetx", "refreshWidget context=${context} mContext=${mContext}")
        // A null context skips the whole refresh, including the size recomputation.
        if (context != null) {
            val appWidgetManager    = AppWidgetManager.getInstance(context)
            val myAppWidgetIds      =
                appWidgetManager.getAppWidgetIds(ComponentName(context, CalendarMonthWidgetProvider::class.java))
            // Only the first instance is sized. All instances are rebuilt and notified, so they
            // share its cell size and month offset.
            if (myAppWidgetIds.size > 0) {
                // Init Content Grid Max Width
                cellMaxWidth  = getContentGridCellWidth(context, myAppWidgetIds[0])

                // Init Content Grid Max Height
                cellMaxHeight = getContentGridHeight(context, myAppWidgetIds[0])

                // 初始化控件
                for (appWidgetId in myAppWidgetIds) {
                    // Every instance is rebuilt with the same shared offsetMonth, so they all show
                    // the same month.
                    initWidgetData(context, appWidgetManager, appWidgetId)
                }

                // updateAppWidget rebuilds the header and controls. This call then asks each grid
                // adapter to reload its cells for the new month or height.
                appWidgetManager.notifyAppWidgetViewDataChanged(myAppWidgetIds, R.id.mContentGrid)
            }
        }
    }
}
