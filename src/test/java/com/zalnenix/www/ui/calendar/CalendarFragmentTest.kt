/*
 * Checks the month calendar page against dates computed here: its title, the grid of day numbers,
 * lunar texts, notes and week numbers. It then checks that swiping moves one month, that the home
 * button brings today back, and that tapping a cell asks for the editor on its date. The last
 * three tests build XUIGridLayout alone inside a padded FrameLayout and check where and how large
 * it lays out its cells. Each calendar test starts the screens through CalendarScreens in a given
 * locale and closes them afterwards.
 */
package com.zalnenix.www.ui.calendar

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.nlf.calendar.Solar
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.CalendarScreens.cells
import com.zalnenix.www.ui.calendar.CalendarScreens.host
import com.zalnenix.www.ui.calendar.CalendarScreens.settle
import com.zalnenix.www.ui.calendar.CalendarScreens.note
import com.zalnenix.www.ui.calendar.CalendarScreens.page
import com.zalnenix.www.ui.calendar.CalendarScreens.pager
import com.zalnenix.www.ui.calendar.CalendarScreens.start
import com.zalnenix.www.ui.calendar.CalendarScreens.text
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout
import com.zalnenix.www.ui.calendar.search.CalendarSearchActivity
import com.zalnenix.www.ui.calendar.setting.CalendarSettingActivity
import java.time.LocalDate
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    private val today = LocalDate.now()
    @After
    fun tearDown() = CalendarScreens.close()

    /** The days a page of [month] shows, in rows of seven from its first day of the week. */
    private fun days(month: LocalDate): List<List<LocalDate>> {
        val first = month.withDayOfMonth(1)
        val start = CalendarLogicService.oConfig.startDayOfWeek.value
        // Steps back to the first day of the week, with % 7 making Sunday count as 0. For example,
        // a month starting on Wednesday (3) with start 1 begins two days earlier, on a Monday.
        val from = first.minusDays(((first.dayOfWeek.value % 7 - start + 7) % 7).toLong())
        // The rows needed to cover the leading days and the month, rounded up: 2 leading days and
        // 31 days give (31 + 2 + 6) / 7 = 5.
        val rows = (first.lengthOfMonth() + first.toEpochDay() - from.toEpochDay() + 6) / 7
        // Row r, column c holds the day that lies 7r + c days after from.
        return (0 until rows.toInt()).map { r -> (0..6).map { from.plusDays(7L * r + it) } }
    }

    private fun CalendarFragment.assertShows(month: LocalDate) {
        // The title is the year followed by 年 and the month followed by 月, without zero padding.
        assertEquals("${month.year}年${month.monthValue}月", text(R.id.mTitleText))
        val days = days(month)
        val cells = cells
        // Each row holds seven day cells plus a week number cell, so the grid has eight cells per
        // row.
        assertEquals(days.size * 8, cells.size)
        // Cells are keyed by row and column and checked by their day number.
        days.forEachIndexed { r, week -> week.forEachIndexed { c, day -> assertEquals(day.dayOfMonth.toString(), cells[r to c]!!.text(R.id.mDayNumber)) } }
    }

    @Test
    fun monthPageShowsDaysLunarTextsNotesAndWeekNumbersThenSwipesAndComesHome() {
        start(Locale.SIMPLIFIED_CHINESE)
        note(today.withDayOfMonth(3), "dentist")
        note(today.withDayOfMonth(20), "pay rent\nbuy milk")
        val fragment = host()

        settle { fragment.assertShows(today) }
        // The header's children in order, one per weekday.
        val weekNames = fragment.page.findViewById<ViewGroup>(R.id.mWeekName).let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }
        assertEquals((0..6).map { CalendarLogicService.oString.GetWeekNameItem(it) }, weekNames.map { it.text(R.id.mWeekNameText) })
        assertTrue(weekNames.all { it.width > 0 })
        val days = days(today).flatten()
        val cells = fragment.cells
        // A date's index in the flattened rows gives its row (index / 7) and column (index % 7).
        val cellOf = { day: LocalDate -> days.indexOf(day).let { cells[it / 7 to it % 7]!! } }
        assertEquals("dentist", cellOf(today.withDayOfMonth(3)).text(R.id.mTextContent))
        // A two-line note is shown with an empty line between its lines.
        assertEquals("pay rent\n\nbuy milk", cellOf(today.withDayOfMonth(20)).text(R.id.mTextContent))
        // Lunar texts for chs: the lunar day, or the festival or solar term that takes its place
        val lunar = days.map { Solar.fromYmd(it.year, it.monthValue, it.dayOfMonth).lunar }
        val shown = days.map { cellOf(it).text(R.id.mLunarDay) }
        assertTrue(shown.all { it.isNotBlank() })
        // Most cells show the lunar day itself; requiring more than 20 matches leaves room for
        // festivals and solar terms.
        assertTrue(shown.zip(lunar).count { (text, l) -> text == l.dayInChinese } > 20)
        // The week number column: each row's week of the year
        days(today).forEachIndexed { r, week ->
            assertEquals(CalendarLogicService.GetWeekNumberItemWithIndex(0, r)!!.nStartWeekNumber.toString(), cells[r to -1]!!.text(R.id.mWeekNumber))
            // Column -1 holds the week numbers, expected from page 0, row r, and each of these
            // cells has a width.
            assertTrue(cells[r to -1]!!.width > 0)
        }

        // The settings and search buttons open their screens
        val host = shadowOf(fragment.requireActivity())
        fragment.requireView().findViewById<View>(R.id.mSetting).performClick()
        assertEquals(CalendarSettingActivity::class.java.name, host.nextStartedActivity.component!!.className)
        fragment.requireView().findViewById<View>(R.id.mSearch).performClick()
        assertEquals(CalendarSearchActivity::class.java.name, host.nextStartedActivity.component!!.className)

        // Swiping to the next page
        fragment.pager.beginFakeDrag()
        // A leftward drag of 60% of the pager's width moves to the next month.
        fragment.pager.fakeDragBy(-fragment.pager.width * 0.6f)
        fragment.pager.endFakeDrag()
        settle { fragment.assertShows(today.plusMonths(1)) }
        // The home button shows away from today's month. A down and an up at one point with no
        // move in between count as a click, which returns to today's month and hides the button.
        val home = fragment.requireView().findViewById<MovableFloatingActionButton>(R.id.mFloatHome)
        assertEquals(View.VISIBLE, home.visibility)

        // A tap on the movable button stays a click
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) home.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        settle { fragment.assertShows(today) }
        assertEquals(View.GONE, home.visibility)
    }

    @Test
    fun tappingACellOpensTheEditorOnItsDate() {
        start(Locale.US)
        val fragment = host()
        // Row 2, column 4 of today's page.
        val day = days(today)[2][4]
        settle { assertEquals(day.dayOfMonth.toString(), fragment.cells[2 to 4]!!.text(R.id.mDayNumber)) }
        fragment.cells[2 to 4]!!.performClick()
        // The tap posts a sticky openEditor event carrying the day in ISO form.
        val event = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
        assertEquals(EMessageType.openEditor, event.type)
        assertEquals(day.toString(), event.string)
    }

    /** The month grid with [cells] (row to column to its view), 50 px right of its parent's edge, laid out 500 by 1000 px. */
    private fun grid(autoSizeY: Boolean, rows: Int, columns: Int, cells: Map<Pair<Int, Int>, View>): XUIGridLayout {
        val context = RuntimeEnvironment.getApplication()
        val grid = XUIGridLayout(context).apply { this.autoSizeY = autoSizeY; row = rows; column = columns }
        // The tag encodes each cell's place as row × ROWVALUE + column.
        cells.forEach { (at, view) -> grid.addView(view.apply { tag = at.first * XUIGridLayout.ROWVALUE + at.second }) }
        FrameLayout(context).apply {
            setPadding(50, 0, 0, 0)
            addView(grid)
            // The 550 px frame less its 50 px left padding leaves the grid 500 px wide; the frame
            // is 1000 px high.
            measure(View.MeasureSpec.makeMeasureSpec(550, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 550, 1000)
        }
        return grid
    }

    private fun sized(width: Int, height: Int, view: View = View(RuntimeEnvironment.getApplication())) =
        view.apply { layoutParams = ViewGroup.LayoutParams(width, height) }

    @Test
    fun theGridLaysItsCellsFromItsOwnLeftEdgeInBothModes() {
        for (autoSizeY in listOf(false, true)) {
            val first = sized(WRAP_CONTENT, WRAP_CONTENT)
            grid(autoSizeY, 1, 2, mapOf((0 to 0) to first, (0 to 1) to sized(WRAP_CONTENT, WRAP_CONTENT)))
            // left is measured from the grid, so 0 shows the parent's 50 px padding is not added a
            // second time.
            assertEquals(0, first.left)
        }
    }

    @Test
    fun aCellWithoutASizeTakesItsColumnsWidthAndItsRowsHeight() {
        val below = sized(WRAP_CONTENT, WRAP_CONTENT)
        val beside = sized(WRAP_CONTENT, WRAP_CONTENT)
        grid(false, 2, 2, mapOf((0 to 0) to sized(100, 40), (1 to 0) to below, (0 to 1) to beside, (1 to 1) to sized(WRAP_CONTENT, WRAP_CONTENT)))
        // below shares column 0 with the 100 × 40 cell and takes its width, while beside shares
        // row 0 and takes its height.
        assertEquals(listOf(100, 40), listOf(below.width, beside.height))
    }

    @Test
    fun inAutoSizeEveryCellIsMeasuredAtItsColumnsWidthWhenAllColumnsHaveOne() {
        val inner = View(RuntimeEnvironment.getApplication())
        val fixed = sized(100, 40, FrameLayout(RuntimeEnvironment.getApplication()).apply { addView(inner) })
        val below = sized(WRAP_CONTENT, WRAP_CONTENT)
        grid(true, 2, 1, mapOf((0 to 0) to fixed, (1 to 0) to below))
        // The unsized cell is measured 100 wide, and the fixed cell's child is laid out across the
        // full 100.
        assertEquals(listOf(100, 100), listOf(below.measuredWidth, inner.width))
    }
}
