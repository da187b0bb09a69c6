/*
 * Robolectric tests of the week widget: each test saves one or two cached pages built by
 * WidgetHost.cells and page, then hosts WeekProvider. It checks which of the page's three rows is
 * shown, the text in today's slot and where each tap leads, including the sub-account carried in
 * the URIs.
 */
package com.zalnenix.www

import com.zalnenix.www.WidgetHost.app
import com.zalnenix.www.WidgetHost.cells
import com.zalnenix.www.WidgetHost.config
import com.zalnenix.www.WidgetHost.date
import com.zalnenix.www.WidgetHost.day
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.page
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.shown
import com.zalnenix.www.WidgetHost.slot
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.todayIndex
import com.zalnenix.www.WidgetHost.view
import com.zalnenix.www.WidgetHost.weekStart
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeekProviderTest {
    @Before
    fun setUp() = WidgetHost.fresh()

    @Test
    fun rowOfTodayFromTheSubAccountsWeekCacheAndItsTaps() {
        // current_sub_account 1 makes the widget read week_cache_sub_1. Since the page starts last
        // Sunday, today sits in its row 1.
        save(
            "current_sub_account" to 1, "week_cache_sub_1" to page(cells(weekStart(-1), 3, listOf("周会")), "第二周"),
            "widget_sub_account_list" to Json.encodeToString(listOf(SubAccountItem(0, "默认"), SubAccountItem(1, "工作")))
        )
        val id = host(WeekProvider::class.java, R.layout.widget_week)
        val v = view(id)
        assertEquals("第二周", v.text(R.id.tv_month))
        assertEquals(listOf(false, true, false), (0..2).map { v.shown(app.resources.getIdentifier("month_line_holder_$it", "id", app.packageName)) })
        // todayIndex is 6 plus Calendar's day of week. On a Wednesday (4) it is 10, which is slot
        // day_13.
        assertEquals("周会", v.slot(todayIndex).text(R.id.tv_content))

        tap(v.slot(todayIndex))
        assertEquals("calendarwidget://openeditor?date=${date(day())}&from=week&subAccount=1", launched())
        // Both the title bar and the week-name row are expected to open the app with the current
        // sub-account.
        for (title in listOf(R.id.v_titlebar, R.id.grid_week_name)) {
            tap(v.findViewById(title))
            assertEquals("calendarwidget://launch?subAccount=1", launched())
        }
        tap(v.findViewById(R.id.iv_set))
        assertEquals("calendarwidget://openweekset", launched())
        // The sub-account picker starts CalendarConfigActivity rather than MainActivity, so
        // launched() cannot read it and the intent is read directly.
        tap(v.findViewById(R.id.fl_sub_account))
        val config = shadowOf(app).nextStartedActivity
        assertEquals(CalendarConfigActivity::class.java.name, config.component!!.className)
        assertEquals("week", config.getStringExtra("widget_kind"))
    }

    @Test
    fun cacheWithoutTodayGivesWayToNextMonthsRow() {
        // The week cache covers six to four weeks back and so misses today. The next-month page
        // starts two weeks back, which puts today in its row 2.
        save("week_cache_sub_0" to page(cells(weekStart(-6), 3), "四月"), "next_month_cache_sub_0" to page(cells(weekStart(-2), 3), "五月"))
        val v = view(host(WeekProvider::class.java, R.layout.widget_week))
        assertEquals("五月", v.text(R.id.tv_month))
        assertTrue(v.shown(R.id.month_line_holder_2))
        assertFalse(v.shown(R.id.month_line_holder_0))
    }

    @Test
    fun holidayBadgeFollowsTheSavedConfig() {
        CalendarProvider.config = CalendarConfig() // the month widget has not drawn in this process
        val list = cells(weekStart(-1), 3).toMutableList()
        // Today's cell gets holidayType 1 while the saved config sets showHoilday false. The badge
        // is expected to stay hidden.
        list[todayIndex] = list[todayIndex].copy(holidayType = 1)
        save("week_cache_sub_0" to page(list), "calendar_config" to config { showHoilday = false })
        val v = view(host(WeekProvider::class.java, R.layout.widget_week))
        assertFalse(v.slot(todayIndex).shown(R.id.iv_holiday))
    }
}
