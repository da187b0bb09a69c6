/*
 * Lets the user choose which sub-account a home-screen widget shows, for one of three widget kinds
 * given by an intent extra. onCreate reads the widget id and kind, closes at once without a valid
 * id, then builds the list and loads data. setData fills the adapter from CalendarWidgetHelper and
 * looks up the widget's current binding through the helper for that kind. A tap saves a changed
 * binding, asks that kind's provider to redraw the affected widgets, triggers the home_widget
 * background callback and closes.
 */
package com.zalnenix.www

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.antonborri.home_widget.HomeWidgetBackgroundIntent

class CalendarConfigActivity : Activity() {

    companion object {
        const val EXTRA_WIDGET_KIND = "widget_kind"
        const val KIND_CALENDAR = "calendar"
        const val KIND_WEEK = "week"
        const val KIND_MINI = "mini"
    }

    /**
     * Starts at 0, the value of INVALID_APPWIDGET_ID, so a launch with no extras fails the check
     * in onCreate.
     */
    private var appWidgetId: Int = 0
    private lateinit var ivBack: ImageView
    private lateinit var rvList: RecyclerView
    private var adapter: SubAccountConfigAdapter? = null
    /**
     * Any value other than KIND_WEEK or KIND_MINI is treated as the full calendar widget, both
     * when looking up a binding and when saving one.
     */
    private var widgetKind: String = KIND_CALENDAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 获取小部件ID和类型
        intent.extras?.let {
            appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            widgetKind = it.getString(EXTRA_WIDGET_KIND, KIND_CALENDAR) ?: KIND_CALENDAR
        }
        
        // Without a widget id there is nothing to bind, so the activity closes before inflating
        // its layout and its views are never set up.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        
        setContentView(R.layout.activity_calendar_config)
        StatusBarUtil.setStatusBarTranslucent(this, true)
        setView()
        setData()
    }

    private fun setView() {
        ivBack = findViewById(R.id.iv_back)
        rvList = findViewById(R.id.rv_list)

        ivBack.setOnClickListener { finish() }
        if (adapter == null) {
            adapter = SubAccountConfigAdapter()
        }
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
    }

    private fun setData() {
        val list = CalendarWidgetHelper.getSubAccountItemList(this)
        // Read once here; the click listener compares against this snapshot, and a null result
        // means the widget has no binding yet, so any choice gets saved.
        val existingSubAccountId: Int? = when (widgetKind) {
            KIND_WEEK -> WeekWidgetHelper.getSubAccountId(this, appWidgetId)
            KIND_MINI -> CalendarMiniWidgetHelper.getSubAccountId(this, appWidgetId)
            else -> CalendarWidgetHelper.getSubAccountId(this, appWidgetId)
        }

        adapter?.submitList(list)
        adapter?.setEmptyViewLayout(this, R.layout.layout_empty)

        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as SubAccountItem
            val selectedId = item.id
            // 仅在选择了不同的子账户时保存绑定
            if (existingSubAccountId == null || selectedId != existingSubAccountId) {
                saveWidgetBinding(item)
            }
            // Closes even when the current account was picked again, so re-selecting it changes
            // nothing.
            finish()
        }
    }

    private fun saveWidgetBinding(item: SubAccountItem) {
        when (widgetKind) {
            KIND_WEEK -> {
                WeekWidgetHelper.saveWeekWidgetData(this, CalendarWidgetData(appWidgetId, item.id))
                // Collects every week widget bound to this account and sends one update broadcast
                // to WeekProvider for those ids; no broadcast is sent when the list is empty.
                val needRefreshIds = WeekWidgetHelper.getWidgetIdsBySubAccountId(this, item.id)
                if (needRefreshIds.isNotEmpty()) {
                    val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, WeekProvider::class.java)
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, needRefreshIds)
                    sendBroadcast(updateIntent)
                }
            }
            KIND_MINI -> {
                CalendarMiniWidgetHelper.saveCalendarMiniWidgetData(this, CalendarWidgetData(appWidgetId, item.id))
                val needRefreshIds = CalendarMiniWidgetHelper.getWidgetIdsBySubAccountId(this, item.id)
                if (needRefreshIds.isNotEmpty()) {
                    val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, CalendarMiniProvider::class.java)
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, needRefreshIds)
                    sendBroadcast(updateIntent)
                }
            }
            else -> {
                CalendarWidgetHelper.saveCalendarWidgetData(this, CalendarWidgetData(appWidgetId, item.id))
                val needRefreshIds = CalendarWidgetHelper.getWidgetIdsBySubAccountId(this, item.id)
                if (needRefreshIds.isNotEmpty()) {
                    val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, CalendarProvider::class.java)
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, needRefreshIds)
                    sendBroadcast(updateIntent)
                }
            }
        }
        // Runs for every widget kind after saving: the chosen account id and offset=0 go through
        // the home_widget background intent so its callback can update the month at offset 0 for
        // that account.
        val updateUri = Uri.parse("calendarwidget://updatemonth?offset=0&subAccount=${item.id}")
        HomeWidgetBackgroundIntent.getBroadcast(this, updateUri).send()
    }

}
