/*
 * Robolectric tests of the today widget: each test saves a day's CalendarCell under "today_cache",
 * optionally with a calendar config and a month page. It then hosts TodayProvider and reads the
 * title and the rows TodayService builds for its list. Taps are checked through the URIs they
 * launch and through DirtyDataHelper, which records a checked line by date and line index.
 */
package com.zalnenix.www

import com.zalnenix.www.WidgetHost.app
import com.zalnenix.www.WidgetHost.cells
import com.zalnenix.www.WidgetHost.config
import com.zalnenix.www.WidgetHost.date
import com.zalnenix.www.WidgetHost.day
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.list
import com.zalnenix.www.WidgetHost.page
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.tapRow
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.update
import com.zalnenix.www.WidgetHost.view
import com.zalnenix.www.WidgetHost.weekStart
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TodayProviderTest {
    @Before
    fun setUp() = WidgetHost.fresh()

    /**
     * Calendar.MONTH is zero-based, hence the +1. The key becomes nativeKey, which the last test
     * expects to see as the title.
     */
    private fun cell(c: Calendar, lines: List<String>?, key: String? = null) = Json.encodeToString(
        CalendarCell(nYear = c.get(Calendar.YEAR), nMonth = c.get(Calendar.MONTH) + 1, nDay = c.get(Calendar.DAY_OF_MONTH),
            caption = null, lunarText = null, nativeKey = key, bgColor = null, contentLines = lines)
    )

    private fun hostToday() = host(TodayProvider::class.java, R.layout.widget_today)

    /**
     * This needs a hosted widget: WidgetHost.list binds TodayService with the intent held by the
     * list's remote adapter.
     */
    private fun rows(id: Int) = list(id, R.id.widget_today_list, TodayService::class.java)

    @Test
    fun todaysLinesListedAndTheirRowsOpenAndCheck() {
        val today = date(day())
        save("today_cache" to cell(day(), listOf("早会", "午饭")), "calendar_config" to config { cellTodoMode = true })
        val id = hostToday()
        val v = view(id)
        assertEquals(today, v.text(R.id.tv_title))
        tap(v.findViewById(R.id.tv_title))
        assertEquals("calendarwidget://openeditor?date=$today", launched())
        tap(v.findViewById(R.id.iv_set))
        assertEquals("calendarwidget://opentodayset", launched())

        val list = rows(id)
        assertEquals(listOf("早会", "午饭"), (0..1).map { list.getChildAt(it).text(R.id.tv_content) })
        tapRow(list, 1)
        assertEquals("calendarwidget://openeditor?date=$today", launched())
        tap(list.getChildAt(1).findViewById(R.id.iv_check))
        assertEquals(listOf(DirtyLineData(1, true)), DirtyDataHelper.getDirtyCellByDate(app, today)!!.lines)
    }

    @Test
    fun checkingARowAfterHiddenLinesMarksItsOwnLine() {
        save("today_cache" to cell(day(), listOf("[+]已完成", "", "待办")), "calendar_config" to config { cellTodoMode = true; cellHideCompletedTasks = true })
        val list = rows(hostToday())
        assertEquals(1, list.childCount)
        tap(list.getChildAt(0).findViewById(R.id.iv_check))
        assertEquals(listOf(DirtyLineData(2, true)), DirtyDataHelper.getDirtyCellByDate(app, date(day()))!!.lines)
    }

    @Test
    fun noCacheIsEmptyAndAStaleCacheGivesWayToThePageWithToday() {
        val id = hostToday()
        assertEquals("", view(id).text(R.id.tv_title))
        assertEquals(0, rows(id).childCount)

        // Yesterday's cell is stale. The page runs from last week to next week, so it holds today
        // with the line "今天", which the widget is expected to use.
        save("today_cache" to cell(day(-1), listOf("昨天")), "page_offset_cache" to page(cells(weekStart(-1), 3, listOf("今天"))))
        update(TodayProvider::class.java, id)
        assertEquals(date(day()), view(id).text(R.id.tv_title))
        assertEquals("今天", rows(id).getChildAt(0).text(R.id.tv_content))

        // A cell with a key and no lines is expected to show the key in place of the date.
        save("today_cache" to cell(day(), null, "国庆节假期"))
        update(TodayProvider::class.java, id)
        assertEquals("国庆节假期", view(id).text(R.id.tv_title))
    }
}
