/*
 * Tests of the month-grid widget drawn by CalendarProvider, all through the WidgetHost helpers.
 * Each test first stores the widget's inputs with save: a month page per sub-account and offset,
 * the sub-account list, calendar_config and the login flag. It then places the widget with host
 * and reads the drawn views back through view, slot and text. After changing stored values a test
 * calls update so the provider draws again from them. Taps are checked by the link they produce:
 * launched for links that open the app, toDart for links handed to the Dart side.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnenix.www.WidgetHost.app
import com.zalnenix.www.WidgetHost.cells
import com.zalnenix.www.WidgetHost.config
import com.zalnenix.www.WidgetHost.date
import com.zalnenix.www.WidgetHost.day
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.page
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.shown
import com.zalnenix.www.WidgetHost.slot
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.toDart
import com.zalnenix.www.WidgetHost.todayIndex
import com.zalnenix.www.WidgetHost.update
import com.zalnenix.www.WidgetHost.view
import com.zalnenix.www.WidgetHost.weekStart
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarProviderTest {
    /**
     * Every test hosts the widget with this one layout.
     */
    private val layout = R.layout.widget_calendar

    /**
     * Runs before each test, so each one starts from WidgetHost.fresh().
     */
    @Before
    fun setUp() = WidgetHost.fresh()

    @Test
    fun monthGridOfTheSubAccountAndItsTaps() {
        // A page built from weekStart(-1) puts today at todayIndex, so slot i holds the day i -
        // todayIndex days from today; the editor link checked below relies on this.
        val first = weekStart(-1)
        // Sub-account 2 at offset 1 is current, so the widget draws the page cached for
        // sub-account 2 and takes its shown name from the stored list; the offset of 1 sets the
        // values the arrows send below.
        save(
            "current_sub_account" to 2, "current_offset_sub_2" to 1,
            "page_offset_cache_sub_2" to page(cells(first, 3, listOf("会议")), "五月"),
            "widget_sub_account_list" to Json.encodeToString(listOf(SubAccountItem(0, "默认"), SubAccountItem(2, "工作")))
        )
        val id = host(CalendarProvider::class.java, layout)
        val v = view(id)
        assertEquals("五月", v.text(R.id.tv_month))
        assertEquals("工作", v.text(R.id.tv_sub_account))
        assertEquals("会议", v.slot(9).text(R.id.tv_content))
        assertFalse(v.shown(R.id.month_line_holder_3))

        tap(v.slot(9))
        // A day tap opens the editor for that slot's date: slot 9 lies 9 - todayIndex days from
        // today, and the link also names the source and sub-account 2.
        assertEquals("calendarwidget://openeditor?date=${date(day(9 - todayIndex))}&from=calendar&subAccount=2", launched())
        // The title bar and the week-name row both just open the app at the current sub-account.
        for (title in listOf(R.id.v_titlebar, R.id.grid_week_name)) {
            tap(v.findViewById(title))
            assertEquals("calendarwidget://launch?subAccount=2", launched())
        }
        tap(v.findViewById(R.id.iv_set))
        assertEquals("calendarwidget://opencalendarset", launched())
        // With offset 1 stored, the previous arrow sends 0 and the next arrow sends 2; the month
        // title also sends 0.
        for ((view, offset) in listOf(R.id.iv_last_month to 0, R.id.iv_next_month to 2, R.id.tv_month to 0)) {
            tap(v.findViewById(view))
            assertEquals("calendarwidget://updatemonth?offset=$offset&subAccount=2", toDart())
        }
        // The sub-account picker starts CalendarConfigActivity directly rather than by a link,
        // passing the widget id and the kind "calendar".
        tap(v.findViewById(R.id.fl_sub_account))
        val config = shadowOf(app).nextStartedActivity
        assertEquals(CalendarConfigActivity::class.java.name, config.component!!.className)
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("calendar", config.getStringExtra("widget_kind"))
    }

    @Test
    fun refreshOpensTheAppLoggedOutAndSyncsLoggedIn() {
        // Only sub-account 0's page is stored and no login flag, so refresh just opens the app.
        save("page_offset_cache_sub_0" to page(cells(weekStart(-1), 3)))
        val id = host(CalendarProvider::class.java, layout)
        tap(view(id).findViewById(R.id.iv_refresh))
        assertEquals("calendarwidget://launch", launched())

        // The flag takes effect only once update has redrawn the widget; after that, refresh swaps
        // in the syncing icon and asks the Dart side to sync.
        save("widget_logged_in" to true)
        update(CalendarProvider::class.java, id)
        tap(view(id).findViewById(R.id.iv_refresh))
        // The view is read again after the tap to see the redrawn icon.
        val icon = view(id).findViewById<ImageView>(R.id.iv_refresh)
        assertEquals(R.mipmap.widget_syncing, shadowOf(icon.drawable).createdFromResId)
        assertEquals("calendarwidget://syncwidget", toDart())
    }

    @Test
    fun resizeRedrawsNarrowerAndDeletingDropsTheBinding() {
        save("page_offset_cache_sub_0" to page(cells(weekStart(-1), 3, listOf("一二三四五六七八九十"))))
        val id = host(CalendarProvider::class.java, layout)
        assertEquals("一二三四五六七八九十", view(id).slot(0).text(R.id.tv_content))

        // A minimum width of 70 is stored and then announced by the options broadcast, which makes
        // the provider redraw; idle lets that broadcast run before the text is read. At this width
        // the ten-character line is cut short and ends in an ellipsis.
        val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 70) }
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, CalendarProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options))
        idle()
        assertTrue(view(id).slot(0).text(R.id.tv_content).endsWith("…"))

        // Hosting bound the widget to sub-account 0; the delete broadcast drops that binding and
        // leaves the stored widget list as an empty JSON array.
        assertEquals(0, CalendarWidgetHelper.getSubAccountId(app, id))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, CalendarProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        idle()
        assertNull(CalendarWidgetHelper.getSubAccountId(app, id))
        assertEquals("[]", WidgetHost.data.getString("calendar_widget_list", null))
    }

    @Test
    fun cellShowsTodayOtherMonthHolidayAndLunarKinds() {
        val first = weekStart(-1)
        val list = cells(first, 3)
        // Today gets holiday type 1 with a festival lunar text, and the next day gets type 2 with
        // a solar-term kind, so the two holiday icons and the two lunar colours asserted below can
        // be told apart.
        list[todayIndex].apply { holidayType = 1; eAlternateType = EAlternateType.festival.value; lunarText = "春节" }
        list[todayIndex + 1].apply { holidayType = 2; eAlternateType = EAlternateType.solarTerms.value }
        // Taking the middle cell's month plus one, with 12 wrapping to 1 (5 becomes 6, 12 becomes
        // 1), puts cell 0 in another month.
        list[0].nMonth = list[10].nMonth % 12 + 1 // the page's month is its middle cell's
        save("page_offset_cache_sub_0" to page(list, weekNames = listOf("一", "二", "三", "四", "五", "六", "日")))
        val id = host(CalendarProvider::class.java, layout)
        val v = view(id)
        // Reads the drawn text colour of one view inside a cell.
        val color = { cell: View, view: Int -> cell.findViewById<TextView>(view).currentTextColor }

        // Today's cell shows "今" in place of its day number, with the date background and the
        // today colour.
        val today = v.slot(todayIndex)
        assertEquals("今", today.text(R.id.tv_date))
        assertTrue(today.shown(R.id.iv_date_bg))
        assertEquals(app.getColor(R.color.calendar_today_text), color(today, R.id.tv_date))
        assertEquals("春节", today.text(R.id.tv_lunar_date))
        assertEquals(app.getColor(R.color.calendar_festival_text), color(today, R.id.tv_lunar_date))
        assertEquals(R.mipmap.calendar_xiu, shadowOf(today.findViewById<ImageView>(R.id.iv_holiday).drawable).createdFromResId)

        val next = v.slot(todayIndex + 1)
        assertFalse(next.shown(R.id.iv_date_bg))
        assertEquals(app.getColor(R.color.calendar_solarterms_text), color(next, R.id.tv_lunar_date))
        assertEquals(R.mipmap.calendar_ban, shadowOf(next.findViewById<ImageView>(R.id.iv_holiday).drawable).createdFromResId)

        val other = v.slot(0)
        assertEquals(app.getColor(R.color.widget_solar_notcurrent_text), color(other, R.id.tv_date))
        assertEquals(app.getColor(R.color.widget_lunar_text), color(other, R.id.tv_lunar_date))
        assertFalse(other.shown(R.id.iv_holiday))

        // With showHoilday off the holiday icon is gone, and with dipsMonth 1 the dates of other
        // months take the normal text colour.
        save("calendar_config" to config { showHoilday = false; dipsMonth = 1 })
        update(CalendarProvider::class.java, id)
        assertFalse(view(id).slot(todayIndex).shown(R.id.iv_holiday))
        assertEquals(app.getColor(R.color.calendar_text_color), color(view(id).slot(0), R.id.tv_date))
    }

    @Test
    fun contentLinesTakeFontColourStrikeIndexAndHiding() {
        // One line for each case: a font-coloured line, an empty line, a line marked "[+]" and a
        // plain line.
        val lines = listOf("<font color=\"#FF0000\">红</font>", "", "[+]完成", "普通")
        save("page_offset_cache_sub_0" to page(cells(weekStart(-1), 3, lines)))
        val id = host(CalendarProvider::class.java, layout)
        val content = view(id).slot(0).findViewById<TextView>(R.id.tv_content).text as Spanned
        // The empty line is dropped, the "[+]" mark is removed, and the remaining lines are joined
        // by a blank line.
        assertEquals("红\n\n完成\n\n普通", content.toString())
        // The font tag becomes a red colour span over just the first character, and the marked
        // line is struck through over its own text only.
        val red = content.getSpans(0, content.length, ForegroundColorSpan::class.java).single { it.foregroundColor == 0xFFFF0000.toInt() }
        assertEquals(0 to 1, content.getSpanStart(red) to content.getSpanEnd(red))
        val strike = content.getSpans(0, content.length, StrikethroughSpan::class.java).single()
        assertEquals("完成", content.substring(content.getSpanStart(strike), content.getSpanEnd(strike)))

        // Numbering keeps each line's place in the stored list, so the empty line and the hidden
        // completed line still count: the plain line becomes 4.
        save("calendar_config" to config { cellShowIndex = true; cellHideCompletedTasks = true })
        update(CalendarProvider::class.java, id)
        assertEquals("1.红\n\n4.普通", view(id).slot(0).text(R.id.tv_content))
    }

    @Test
    fun noPageLeavesTheGridEmptyAndAPageWithoutTodayGivesWayToNextMonths() {
        // No page is stored at all, so the month title is empty, no week names are drawn and the
        // sub-account picker stays hidden.
        val id = host(CalendarProvider::class.java, layout)
        val v = view(id)
        assertEquals("", v.text(R.id.tv_month))
        assertEquals(0, v.findViewById<android.view.ViewGroup>(R.id.grid_week_name).childCount)
        assertFalse(v.shown(R.id.fl_sub_account))

        // The current page, built from weekStart(-6), doesn't hold today, so with no offset stored
        // the widget shows the next-month page instead.
        save("page_offset_cache_sub_0" to page(cells(weekStart(-6), 3), "四月"), "next_month_cache_sub_0" to page(cells(weekStart(-1), 3), "五月"))
        update(CalendarProvider::class.java, id)
        assertEquals("五月", view(id).text(R.id.tv_month))
        // Once offset -1 is stored, the current page is shown even though it lacks today.
        save("current_offset_sub_0" to -1)
        update(CalendarProvider::class.java, id)
        assertEquals("四月", view(id).text(R.id.tv_month))
    }
}
