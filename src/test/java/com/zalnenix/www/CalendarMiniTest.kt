/*
 * Drives the mini widget through WidgetHost. Each test hosts it over a saved page, taps its day
 * slots and header views, reads its today list through CalendarMiniService, and in one case fires
 * its alarm. Each test starts from WidgetHost.fresh. Pages are built from weekStart(-1), so today
 * sits at todayIndex in the grid, and tests reach a neighbouring date by slot index.
 */
package com.zalnenix.www

import android.app.AlarmManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalnenix.www.WidgetHost.app
import com.zalnenix.www.WidgetHost.cells
import com.zalnenix.www.WidgetHost.config
import com.zalnenix.www.WidgetHost.date
import com.zalnenix.www.WidgetHost.day
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.list
import com.zalnenix.www.WidgetHost.page
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.shown
import com.zalnenix.www.WidgetHost.slot
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.tapRow
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.todayIndex
import com.zalnenix.www.WidgetHost.view
import com.zalnenix.www.WidgetHost.weekStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarMiniTest {
    /**
     * A slot next to today: the one after, or the one before when todayIndex is 13 or more.
     * Example: todayIndex 13 gives other 12.
     */
    private val other = todayIndex + if (todayIndex < 13) 1 else -1

    @Before
    fun setUp() = WidgetHost.fresh()

    /** Hosts a mini widget over a page where today and [other] have their own lines. */
    private fun hostMini(todayLines: List<String>, config: String = config()): Int {
        // The page starts the week before this one, so today falls inside it at todayIndex.
        val list = cells(weekStart(-1), 3).toMutableList()
        list[todayIndex] = list[todayIndex].copy(contentLines = todayLines)
        list[other] = list[other].copy(contentLines = listOf("别日"))
        // Saved as sub-account 0's page, with the given config.
        save("page_offset_cache_sub_0" to page(list), "calendar_config" to config)
        return host(CalendarMiniProvider::class.java, R.layout.widget_calendar_mini)
    }

    /**
     * Month then day, unpadded; Calendar.MONTH counts from 0, hence the +1. March 5 gives "3.5".
     */
    private fun title(c: Calendar) = "${c.get(Calendar.MONTH) + 1}.${c.get(Calendar.DAY_OF_MONTH)}"

    /** The list as the launcher shows it, from the service bound for this widget. */
    private fun rows(id: Int) = list(id, R.id.widget_today_list, CalendarMiniService::class.java)

    /**
     * Content text of each row the ListView has laid out.
     */
    private fun ListView.texts() = (0 until childCount).map { getChildAt(it).text(R.id.tv_content) }

    @Test
    fun tappedDateIsSelectedAndItsRowsOpenAndCheck() {
        val id = hostMini(listOf("早会"), config { cellTodoMode = true })
        val v = view(id)
        assertEquals(title(day()), v.text(R.id.tv_title))
        // Today's slot shows the date background and a content dot; slot 0 has no lines, so it
        // shows no dot.
        assertTrue(v.slot(todayIndex).shown(R.id.iv_date_bg))
        assertTrue(v.slot(todayIndex).shown(R.id.iv_content_dot))
        assertFalse(v.slot(0).shown(R.id.iv_content_dot))
        assertEquals(listOf("早会"), rows(id).texts())

        // Tapping another slot selects it: the title and the list follow that date.
        tap(v.slot(other))
        val chosen = day(other - todayIndex)
        assertEquals(title(chosen), view(id).text(R.id.tv_title))
        val list = rows(id)
        assertEquals(listOf("别日"), list.texts())
        tap(view(id).findViewById(R.id.tv_title))
        // The title opens the editor for the selected date, not for today.
        assertEquals("calendarwidget://openeditor?date=${date(chosen)}&subAccount=0", launched())
        tap(view(id).findViewById(R.id.tv_month))
        assertEquals("calendarwidget://launch?subAccount=0", launched())
        tap(view(id).findViewById(R.id.iv_set))
        assertEquals("calendarwidget://opencalendarminiset", launched())

        // Tapping a row opens the same editor link as the title.
        tapRow(list, 0)
        assertEquals("calendarwidget://openeditor?date=${date(chosen)}&subAccount=0", launched())

        tap(list.getChildAt(0).findViewById(R.id.iv_check))
        assertEquals(listOf(DirtyLineData(0, true)), DirtyDataHelper.getDirtyCellByDate(app, date(chosen))!!.lines)
        val struck = rows(id).getChildAt(0).findViewById<TextView>(R.id.tv_content).text as android.text.Spanned
        assertEquals(1, struck.getSpans(0, struck.length, android.text.style.StrikethroughSpan::class.java).size)
        assertEquals(title(chosen), view(id).text(R.id.tv_title))
    }

    @Test
    fun twoWidgetsOnOtherPagesEachSelectTheirOwnTappedDate() {
        // A second widget on sub-account 1 shows another page; tapping the first widget must still
        // select the first widget's date.
        val id = hostMini(listOf("早会"))
        save("current_sub_account" to 1, "page_offset_cache_sub_1" to page(cells(weekStart(8), 3)))
        host(CalendarMiniProvider::class.java, R.layout.widget_calendar_mini)

        tap(view(id).slot(other))
        assertEquals(title(day(other - todayIndex)), view(id).text(R.id.tv_title))
        assertEquals(listOf("别日"), rows(id).texts())
    }

    @Test
    fun checkingARowAfterHiddenLinesMarksItsOwnLine() {
        val id = hostMini(listOf("[+]已完成", "", "待办"), config { cellTodoMode = true; cellHideCompletedTasks = true })
        val list = rows(id)
        assertEquals(listOf("待办"), list.texts())
        tap(list.getChildAt(0).findViewById(R.id.iv_check))
        assertEquals(listOf(DirtyLineData(2, true)), DirtyDataHelper.getDirtyCellByDate(app, date(day()))!!.lines)
        assertEquals(0, rows(id).childCount)
    }

    @Test
    fun midnightAlarmAtOneMinutePastRedrawsOnToday() {
        val id = hostMini(listOf("早会"))
        // Another date is selected first, so the alarm has to bring the widget back to today.
        tap(view(id).slot(other))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        // The single alarm is set for 00:01 tomorrow.
        val next = day(1).apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 1); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        assertEquals(next.timeInMillis, alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        idle()
        assertEquals(title(day()), view(id).text(R.id.tv_title))
        assertEquals(listOf("早会"), rows(id).texts())
    }

    @Test
    fun noPageLeavesTheGridEmptyAndAnEmptyDayShowsTheEmptyView() {
        // With no saved page, the month label is empty and slot 0 has no children.
        val bare = view(host(CalendarMiniProvider::class.java, R.layout.widget_calendar_mini))
        assertEquals("", bare.text(R.id.tv_month))
        assertEquals(0, bare.slot(0).childCount)

        val id = hostMini(emptyList())
        assertEquals(0, rows(id).childCount)
        // An empty day has no rows, and the list's empty view is widget_today_list_empty.
        assertEquals(R.id.widget_today_list_empty, view(id).findViewById<ListView>(R.id.widget_today_list).emptyView.id)
    }
}
