/*
 * Drives a home-screen widget for the current day. On each update, it reads a JSON config and a
 * cached day cell from the widget's SharedPreferences and builds one RemoteViews per widget id,
 * covering title, tint colors, background, click targets and a list fed by TodayService. The
 * config and the day cell live in companion-object fields, so onUpdate must assign them before
 * performUpdate or setLineContent reads them. Taps on list rows come back as LAUNCH broadcasts to
 * onReceive, which either opens the editor for a date or stores a checkbox change and re-runs
 * onUpdate. A separate sync action is handed to WidgetSyncHelper before the base receiver sees the
 * intent.
 */
package com.zalnenix.www

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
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

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

import java.util.Locale
import java.util.Timer

import kotlin.concurrent.schedule

import kotlinx.serialization.json.Json

class TodayProvider : HomeWidgetProvider() {

    /**
     * Builds one SpannableString from the cell's contentLines. Each line is parsed by MarkDown and
     * trimmed, blank results are dropped, and kept lines are joined with "\n\n". Each line's
     * offsets are recorded in mData so color, strikethrough and gap spans can be applied in a
     * second pass over the finished text.
     */
    private fun setLineContent(context: Context, rv: RemoteViews) {
        //获取默认文字颜色
        val textColor = ContextCompat.getColor(context, R.color.cell_default_text)
        //设置
        val widgetTextColor2 = if (!TextUtils.isEmpty(config.widgetTodayTextColor)) {
            // The config holds the hex without its '#', so "FF0000" becomes "#FF0000".
            // Color.parseColor throws IllegalArgumentException on a malformed value.
            Color.parseColor("#" + config.widgetTodayTextColor)
        } else {
            textColor
        }

        //数据缓存
        var mData = ArrayList<LineData>()
        mData.clear()

        //内容
        var mContentText = ""
        //填充数据
        cellToday?.apply {

            contentLines?.apply {
                mContentText = ""
                var startPos = 0
                var endPos: Int
                // index counts every raw line, including blank ones that are skipped. With
                // cellShowIndex on, the lines "a", "", "b" are shown as "1.a" and "3.b".
                forEachIndexed { index, lineData ->
                    val markDown = MarkDown(lineData)
                    var markdown = markDown.mkText.trim()
                    if (markdown.isNotEmpty()) {
                        if (config.cellShowIndex) {
                            markdown = String.format("%d.%s", index + 1, markdown)
                        }
                        // endPos is exclusive. Example: "1.a" gives start 0 and end 3, the
                        // separator takes offsets 3 and 4, and the next line starts at 5.
                        endPos = startPos + markdown.length
                        // A color found by MarkDown overrides the widget's base text color for
                        // this line only.
                        val c2 = markDown.mkTextColor ?: widgetTextColor2
                        mData.add(
                            LineData(
                                markdown,
                                startPos,
                                endPos,
                                c2,
                                markDown.mkStrike
                            )
                        )
                        if (index < cellToday?.contentLines!!.size - 1) {
                            mContentText += markdown + "\n\n"
                            startPos = endPos + 2
                        } else {
                            mContentText += markdown
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(mContentText)) {
            val ss = SpannableString(mContentText)

            mData.forEachIndexed { index, lineData ->
                var color = lineData.mTextColor
                if (lineData.mStrike) {
                    // Struck lines keep their RGB and get alpha 128 (half opacity). For example,
                    // 0xFF336699 becomes 0x80336699.
                    color = Color.argb(
                        128,
                        color shr 16 and 0xFF,
                        color shr 8 and 0xFF,
                        color shr 0 and 0xFF
                    )
                    ss.setSpan(
                        StrikethroughSpan(),
                        lineData.mStartPos,
                        lineData.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // No span is needed when the color equals the base color, because the whole view
                // is tinted with that color further down.
                if (color != widgetTextColor2) {
                    ss.setSpan(
                        ForegroundColorSpan(color),
                        lineData.mStartPos,
                        lineData.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Shrinks the second newline of each separator to 10% size, so the blank line
                // between items becomes a small gap. setSpan throws if the range passes the end of
                // the text, and the try only logs that case.
                if (index < mData.size - 1) {
                    try {
                        ss.setSpan(
                            RelativeSizeSpan(0.1f),
                            lineData.mEndPos + 1,
                            lineData.mEndPos + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {
                        Log.e("setContentData", e.toString())
                    }
                }
            }
            // The content text is drawn 2sp larger than the configured cell text size.
            rv.setTextViewTextSize(
                R.id.tv_content,
                TypedValue.COMPLEX_UNIT_SP,
                config.cellTextSize + 2f
            )
            rv.setTextViewText(R.id.tv_content, ss)
            rv.setTextColor(R.id.tv_content, widgetTextColor2)
        } else {
            rv.setTextViewText(R.id.tv_content, "")
        }
    }

    /**
     * Binds a click on resId to open MainActivity through an openeditor deep link carrying the
     * date. When no cell was loaded, today is empty and the link ends in "date=".
     */
    private fun setupAppOpenIntent(
        context: Context,
        views: RemoteViews,
        resId: Int,
        today: String
    ) {
        val startAppIntent = HomeWidgetLaunchIntent.getActivity(
            context, MainActivity::class.java,
            Uri.parse("calendarwidget://openeditor?date=$today")
        )
        views.setOnClickPendingIntent(
            resId,
            startAppIntent
        )
    }

    /**
     * Same binding as setupAppOpenIntent, but the link opens the today-settings screen and carries
     * no date.
     */
    private fun setupSettingIntent(context: Context, views: RemoteViews, resId: Int) {
        val startAppIntent = HomeWidgetLaunchIntent.getActivity(
            context, MainActivity::class.java,
            Uri.parse("calendarwidget://opentodayset")
        )
        views.setOnClickPendingIntent(
            resId,
            startAppIntent
        )
    }

    /**
     * Fills a single widget's RemoteViews: title, tint of text and icons, buttons, the remote list
     * with its click template, the empty view, and the background. It reads the companion fields
     * cellToday and config, so it depends on onUpdate having set them.
     */
    private fun performUpdate(
        context: Context,
        appWidgetId: Int,
        views: RemoteViews,
        widgetData: SharedPreferences
    ) {
        var bgColor: String? = null
        var today = ""
        cellToday?.apply {
            // Zero-padded date key, e.g. year 5, month 3, day 7 gives "0005-03-07". This string is
            // also the date passed in every editor link below.
            val mDateStr = String.format("%04d-%02d-%02d", nYear, nMonth, nDay)
            today = mDateStr
            // nativeKey is used as the title only when it is longer than 3 characters. A null key
            // counts as length 0 and falls back to the date.
            if ((this.nativeKey?.length ?: 0) > 3) {
                views.setTextViewText(R.id.tv_title, this.nativeKey)
            } else {
                views.setTextViewText(R.id.tv_title, mDateStr)
            }
            bgColor = this.bgColor
        }

        val textColor2 = if (!TextUtils.isEmpty(config.widgetTodayTextColor)) {
            Color.parseColor("#" + config.widgetTodayTextColor)
        } else {
            ContextCompat.getColor(context, R.color.cell_default_text)
        }

        views.setTextColor(R.id.tv_title, textColor2)
        // Icons are tinted through ImageView.setColorFilter, so they follow the same color as the
        // title text.
        views.setInt(R.id.iv_set, "setColorFilter", textColor2)
        views.setInt(R.id.iv_add, "setColorFilter", textColor2)

        // The add button is shown only when the device manufacturer string contains "huawei"; on
        // other devices it is removed from the layout.
        if (Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("huawei")) {
            views.setViewVisibility(R.id.iv_add, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.iv_add, View.GONE)
        }

        setupSettingIntent(context, views, R.id.iv_set)

        // Refresh-button setup is delegated. The provider class is passed so the helper can
        // address this widget type.
        WidgetSyncHelper.applyRefreshButton(
            context,
            TodayProvider::class.java,
            views,
            widgetData,
            R.id.iv_refresh,
            textColor2
        )
        setupAppOpenIntent(context, views, R.id.iv_add, today)

        setupAppOpenIntent(context, views, R.id.tv_title, today)

        // A single editor link is shared by the empty-list view and the area below the list.
        val pendingIntent2 = HomeWidgetLaunchIntent.getActivity(
            context, MainActivity::class.java,
            Uri.parse("calendarwidget://openeditor?date=${today}")
        )

        // Set up the collection
        views.setRemoteAdapter(
            R.id.widget_today_list,
            Intent(context, TodayService::class.java).apply {
                putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
                // Setting data to the intent's own URI makes intents for different widget ids
                // unequal under Intent.filterEquals. Without it, the system could reuse one
                // adapter binding for all instances.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
        )

        // FLAG_MUTABLE is required so each list row's fill-in intent can add its extras to this
        // template. The per-widget data URI keeps request code 0 from merging templates across
        // widget ids.
        val intentTemplate =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, TodayProvider::class.java).apply {
                    action = "es.antonborri.home_widget.action.LAUNCH"
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        // Set up the pending intent template
        views.setPendingIntentTemplate(
            R.id.widget_today_list,
            intentTemplate
        )

        // The empty view is shown whenever the list adapter reports no rows.
        views.setEmptyView(R.id.widget_today_list, R.id.widget_today_list_empty)
        views.setOnClickPendingIntent(R.id.widget_today_list_empty, pendingIntent2)
        views.setOnClickPendingIntent(R.id.list_below, pendingIntent2)

        // A background color on the cell takes precedence over the configured widget color.
        // Opacity is scaled from 0..1 to 0..255, e.g. 0.5 gives 127.
        if (!TextUtils.isEmpty(bgColor)) {
            val wgBgColor = Color.parseColor("#" + bgColor)
            views.setImageViewResource(R.id.iv_bkgnd, R.drawable.widget_calendar_bkgnd)
            views.setInt(R.id.iv_bkgnd, "setColorFilter", wgBgColor)
            views.setInt(
                R.id.iv_bkgnd,
                "setAlpha",
                (config.widgetTodayBgOpacity * 255).toInt()
            )
        } else {
            views.setImageViewResource(R.id.iv_bkgnd, R.drawable.widget_calendar_bkgnd)
            if (!TextUtils.isEmpty(config.widgetTodayBgColor)) {
                val widgetBgColor = Color.parseColor("#" + config.widgetTodayBgColor)
                views.setInt(R.id.iv_bkgnd, "setColorFilter", widgetBgColor)
                views.setInt(
                    R.id.iv_bkgnd,
                    "setAlpha",
                    (config.widgetTodayBgOpacity * 255).toInt()
                )
            } else {
                // A fully transparent filter color draws the background drawable in its own
                // colors; only the configured opacity applies.
                views.setInt(R.id.iv_bkgnd, "setColorFilter", 0x00000000)
                views.setInt(
                    R.id.iv_bkgnd,
                    "setAlpha",
                    (config.widgetTodayBgOpacity * 255).toInt()
                )
            }
        }
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // Each id gets a fresh RemoteViews. notifyAppWidgetViewDataChanged makes the list's remote
        // factory reload its rows after the views are pushed.
        for (appWidgetId in appWidgetIds) {
            val rv = RemoteViews(context.packageName, R.layout.widget_today)
            performUpdate(context, appWidgetId, rv, widgetData)
            appWidgetManager.updateAppWidget(appWidgetId, rv)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_today_list)
        }
    }

    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, TodayProvider::class.java)
    }

    /**
     * Order matters here: the sync action returns before super, so the base provider never handles
     * it. The LAUNCH and pin checks run only after the base handling.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // 检查是否是同步请求
        if (intent.action == "com.zalnenix.www.WIDGET_SYNC_ACTION") {
            WidgetSyncHelper.startWidgetSync(context)
            return
        }

        // 调用原来的onReceive处理其他情况
        super.onReceive(context, intent)

        // 处理列表项点击的广播
        if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
            val action = intent.getStringExtra("com.zalnenix.www.TODAY_ITEM_ACTION")
            if (action == "launchapp") {
                // toString() on a missing extra yields the text "null" rather than an empty
                // string.
                val today = intent.getStringExtra("com.zalnenix.www.TODAY_ITEM_DATE").toString()
                val pendingIntent2 =
                    HomeWidgetLaunchIntent.getActivity(
                        context, MainActivity::class.java,
                        Uri.parse(
                            "calendarwidget://openeditor?date=${today}"
                        )
                    )
                // Sending the PendingIntent directly starts the activity from inside this
                // broadcast.
                pendingIntent2.send()
            } else if (action == "check") {
                val today = intent.getStringExtra("com.zalnenix.www.TODAY_ITEM_DATE").toString()
                val position = intent.getIntExtra("com.zalnenix.www.TODAY_ITEM_POSITION", 0)
                val checked = intent.getBooleanExtra("com.zalnenix.www.TODAY_ITEM_CHECK", false)
                // After the check state is stored, onUpdate is re-run for every instance of this
                // provider so the lists re-read the data.
                DirtyDataHelper.saveDirtyCell(context, today, position, checked)

                // check 完成后强制刷新 widget
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val ids = appWidgetManager.getAppWidgetIds(getComponentName(context))
                if (ids.isNotEmpty()) {
                    val widgetData = HomeWidgetPlugin.getData(context)
                    onUpdate(context, appWidgetManager, ids, widgetData)
                }
            }
        }

        // 固定今日小部件后通知
        if (intent.extras != null) {
            // Runs for any intent that has extras while the pin flag is set; the flag is cleared
            // first so the event fires once. The notification is sent on the Timer's thread 50 ms
            // later, and cancel() ends that thread.
            if (CalendarWidgetPin.pinTodayWidget) {
                CalendarWidgetPin.pinTodayWidget = false
                val timer = Timer()
                timer.schedule(50L) {
                    ConcreteSubject.notifyObservers(MessageEvent(EMessageType.todayWidgetAdded))
                    timer.cancel()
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
        // Loads state into the companion fields in order: the config first, then the day cell,
        // then the views are drawn.
        Log.d("TodayProvider", "onUpdate enter")
        //加载设置
        val configJson = widgetData.getString("calendar_config", "") ?: ""
        if (TextUtils.isEmpty(configJson)) {
            config = CalendarConfig()
        } else {
            // A malformed config string throws out of onUpdate, because this decode is not inside
            // a try.
            config = json.decodeFromString(configJson)
        }
        //读取当天信息
        try {
            // Any failure while reading the cache is logged, and cellToday keeps its previous
            // value.
            cellToday = getTodayCache(widgetData)
        } catch (e: Exception) {
            Log.e("TodayProvider", e.toString())
        }

        //防止出错
        if (cellToday == null) {
            Log.d("TodayProvider", "empth cache")
            // Both branches draw the widget. When cellToday is null, the views are still drawn,
            // but with an empty title and no cell colors.
            updateAppWidget(context, appWidgetManager, appWidgetIds, widgetData)
            return
        } else {
            try {
                // Only this branch catches IllegalArgumentException, such as one thrown by
                // Color.parseColor on a bad hex color.
                updateAppWidget(context, appWidgetManager, appWidgetIds, widgetData)
            } catch (e: IllegalArgumentException) {
                Log.e("TodayProvider", e.toString())
            }
        }
    }

    companion object {
        /**
         * Shared by every provider instance in the process; onUpdate replaces it from the stored
         * JSON on each update.
         */
        var config = CalendarConfig()

        val json = Json {
            // ignoreUnknownKeys lets the stored JSON carry fields that the decoded classes do not
            // declare.
            ignoreUnknownKeys = true
        }

        var cellToday: CalendarCell? = null
        /**
         * Returns the cached cell if it is for today. Otherwise it searches page_offset_cache,
         * then week_cache, then next_month_cache, and returns the first cell dated today. If none
         * matches, the stale cell is returned. It returns null when today_cache is empty or cannot
         * be decoded.
         */
        fun getTodayCache(widgetData: SharedPreferences): CalendarCell? {
            var result: CalendarCell? = null
            val todayCache = widgetData.getString("today_cache", "").orEmpty()
            if (TextUtils.isEmpty(todayCache)) {
                return result
            }
            try {
                val cell = json.decodeFromString<CalendarCell>(todayCache)
                val mDateStr = String.format("%04d-%02d-%02d", cell.nYear, cell.nMonth, cell.nDay)
                val cellDate = mDateStr.toDate("yyyy-MM-dd")
                // A date string that cannot be parsed (null) is treated like today, so the cell is
                // used as is.
                if (cellDate != null && !cellDate.isToday()) {
                    // Not today — try wider caches for immediate display
                    val pageOffsetCache =
                        widgetData.getString("page_offset_cache", "").orEmpty()
                    // A bad wider cache is only logged, and the search moves on to the next cache.
                    if (!TextUtils.isEmpty(pageOffsetCache)) {
                        try {
                            val pc = json.decodeFromString<CalendarPageCache>(pageOffsetCache)
                            for (c in pc.indexCells.orEmpty()) {
                                val ds = String.format("%04d-%02d-%02d", c.nYear, c.nMonth, c.nDay)
                                val d = ds.toDate("yyyy-MM-dd")
                                // Returns the first cell dated today in indexCells order.
                                if (d != null && d.isToday()) return c
                            }
                        } catch (e: Exception) {
                            Log.e("TodayProvider", "page_offset_cache decode: $e")
                        }
                    }
                    val weekCache = widgetData.getString("week_cache", "").orEmpty()
                    if (!TextUtils.isEmpty(weekCache)) {
                        try {
                            val wc = json.decodeFromString<WeekCache>(weekCache)
                            for (c in wc.indexCells.orEmpty()) {
                                val ds = String.format("%04d-%02d-%02d", c.nYear, c.nMonth, c.nDay)
                                val d = ds.toDate("yyyy-MM-dd")
                                if (d != null && d.isToday()) return c
                            }
                        } catch (e: Exception) {
                            Log.e("TodayProvider", "week_cache decode: $e")
                        }
                    }
                    val nextMonthCache =
                        widgetData.getString("next_month_cache", "").orEmpty()
                    if (!TextUtils.isEmpty(nextMonthCache)) {
                        try {
                            val pc = json.decodeFromString<CalendarPageCache>(nextMonthCache)
                            for (c in pc.indexCells.orEmpty()) {
                                val ds = String.format("%04d-%02d-%02d", c.nYear, c.nMonth, c.nDay)
                                val d = ds.toDate("yyyy-MM-dd")
                                if (d != null && d.isToday()) return c
                            }
                        } catch (e: Exception) {
                            Log.e("TodayProvider", "next_month_cache decode: $e")
                        }
                    }
                    // No wider cache holds today, so the outdated cell is still shown rather than
                    // an empty widget.
                    return cell
                } else {
                    result = cell
                }
            } catch (e: Exception) {
                // Any decode or date failure here makes the method return null.
                Log.e("TodayProvider", "getTodayCache failed: $e")
            }
            return result
        }
    }
}
