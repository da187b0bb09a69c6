/*
 * Robolectric tests of the timetable widget: each test saves a TimetableInfoNative as JSON under
 * "timetable_cache", hosts TimetableProvider through WidgetHost and reads the grid by ids built
 * from names. A redraw comes from an options-changed broadcast or from WidgetHost.update. Each is
 * idled on the main looper before the views are read again.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.update
import com.zalnenix.www.WidgetHost.view
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TimetableWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WidgetHost.fresh()

    /** The date [days] days before today; for 8, its Monday is 8 to 13 days back: one week, whatever the clock. */
    private fun daysAgo(days: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.time)

    /**
     * A null timetable is saved as an empty string. The widget is expected to draw that state as
     * "No timetable yet".
     */
    private fun saveTimetable(tin: TimetableInfoNative?) =
        save("timetable_cache" to (tin?.let { Json.encodeToString(it) } ?: ""))

    /**
     * Grid ids such as tt_cell_1_6 are looked up by name at run time through getIdentifier.
     */
    private fun View.cell(name: String): View = findViewById(app.resources.getIdentifier(name, "id", app.packageName))

    private fun View.texts(vararg names: String) = names.map { (cell(it) as TextView).text.toString() }

    @Test
    fun drawsThisWeeksLessonsIntoTheGridAndRedrawsOnResize() {
        // Lessons are placed by their first two numbers as column, then row: Math at (1, 0) lands
        // in tv_c_0_1. In week 2, Math (weeks "1") is expected to show and Art (weeks "0") is not.
        saveTimetable(TimetableInfoNative("Term", daysAgo(8), 20, 3, true,
            listOf(TimetableTimesNative(0, 8, 0, 8, 45)),
            listOf(TimetableLessonNative(1, 0, "Math", weeks = "1"), TimetableLessonNative(2, 0, "Art", weeks = "0"),
                TimetableLessonNative(6, 1, "Sport"))))
        val id = host(TimetableProvider::class.java, R.layout.widget_timetable)
        val v = view(id)
        assertEquals("Term", view(id).text(R.id.tv_title))
        assertEquals("Week 2", view(id).text(R.id.tv_subtitle))
        // The slot's four numbers give "08:00-08:45". Row 1 has no slot and is expected to show
        // its number, "2".
        assertEquals(listOf("08:00-08:45", "Math", "", "2"),
            v.texts("tv_time_0", "tv_c_0_1", "tv_c_0_2", "tv_time_1"))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), listOf("tt_line_2", "tt_line_3", "tt_cell_1_6", "tv_head_6")
            .map { v.cell(it).visibility })
        tap(view(id).findViewById(R.id.widget_timetable_holder))
        assertEquals("calendarwidget://opentimetable", launched())
        tap(view(id).findViewById(R.id.iv_tt_set))
        assertEquals("calendarwidget://opentimetableset", launched())

        // the launcher resizes the widget after the cache was emptied
        saveTimetable(null)
        // The broadcast is sent explicitly to TimetableProvider. Because fresh registered the
        // providers without a filter, only this provider receives it.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, TimetableProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, Bundle()))
        idle()
        assertEquals("No timetable yet", view(id).text(R.id.tv_subtitle))
        assertEquals(View.VISIBLE, view(id).cell("tt_line_6").visibility)
        // The cleared cell shows that the redraw reads the cache again rather than keeping the
        // earlier grid.
        assertEquals("", view(id).texts("tv_c_0_1").single())
    }

    @Test
    fun currentWeekStaysInTheTermAndAWeekListPicksItsWeeks() {
        val lessons = listOf(TimetableLessonNative(7, 0, "Early", weeks = "0"), TimetableLessonNative(7, 0, "Clash"),
            TimetableLessonNative(3, 1, "Late", weeks = " x, 2,"))
        // A term starting 21 days from now is expected to show Week 1 and only that week's
        // lessons, so Early takes the slot it shares with Clash.
        saveTimetable(TimetableInfoNative(start_date = daysAgo(-21), lessons = lessons))
        val id = host(TimetableProvider::class.java, R.layout.widget_timetable)
        assertEquals("Week 1", view(id).text(R.id.tv_subtitle))
        assertEquals(listOf("Early", ""), view(id).texts("tv_c_0_7", "tv_c_1_3"))

        // 63 days back is nine full weeks, which would be week 10, but week_count caps it at Week
        // 3. There Clash holds the slot and Late's list " x, 2," selects the week.
        saveTimetable(TimetableInfoNative(start_date = daysAgo(63), week_count = 3, lessons = lessons))
        update(TimetableProvider::class.java, id)
        assertEquals("Week 3", view(id).text(R.id.tv_subtitle))
        assertEquals(listOf("Clash", "Late"), view(id).texts("tv_c_0_7", "tv_c_1_3"))
    }
}
