/*
 * Checks that each picker on the settings screen stores its value in SettingConfigDB and that a
 * hosted month page redraws to match. The change helper opens a fresh CalendarSettingActivity,
 * taps one setting, confirms its picker unless the view is a SwitchButton, and expects the screen
 * to finish. settle then polls the page until the redraw shows. The settings are changed one after
 * another in a single test, so each later assert runs with the earlier changes still in force.
 */
package com.zalnenix.www.ui.calendar.setting

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.github.gzuliyujiang.colorpicker.ColorPicker
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.kyleduo.switchbutton.SwitchButton
import com.zalnenix.www.R
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.ui.calendar.CalendarScreens
import com.zalnenix.www.ui.calendar.CalendarScreens.cells
import com.zalnenix.www.ui.calendar.CalendarScreens.fragment
import com.zalnenix.www.ui.calendar.CalendarScreens.host
import com.zalnenix.www.ui.calendar.CalendarScreens.idle
import com.zalnenix.www.ui.calendar.CalendarScreens.settle
import com.zalnenix.www.ui.calendar.CalendarScreens.start
import com.zalnenix.www.ui.calendar.CalendarScreens.text
import com.zalnenix.www.ui.setting.model.SettingConfigDB
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalendarSettingActivityTest {
    /**
     * Destroys the hosted activities so that their presenters stop receiving events in later
     * tests.
     */
    @After
    fun tearDown() = CalendarScreens.close()

    /** Opens the settings screen, taps [id] and, on the picker that opens, does [pick] then OK. */
    private fun <T : ModalDialog> change(id: Int, pick: (T) -> Unit = {}) {
        val screen = Robolectric.buildActivity(CalendarSettingActivity::class.java).setup().get()
        screen.findViewById<View>(id).performClick()
        // A SwitchButton toggles on click and opens no dialog, so there is nothing to pick or
        // confirm.
        if (screen.findViewById<View>(id) !is SwitchButton) {
            // T erases to ModalDialog, so a dialog of another class fails here, while a wrong
            // subtype fails only when pick or okView touches it.
            @Suppress("UNCHECKED_CAST") val picker = ShadowDialog.getLatestDialog() as T
            pick(picker)
            picker.okView.performClick()
        }
        // Every setting is expected to close the settings screen once it is applied.
        assertTrue(screen.isFinishing)
        idle()
    }

    @Test
    fun eachPickedSettingIsStoredAndTheMonthPageRedrawsWithIt() {
        start(Locale.SIMPLIFIED_CHINESE)
        val fragment = host()
        val day = { cell: View -> LocalDate.parse(cell.fragment().GetDateId()) }
        // days drops column -1, which holds the week-number cells, and keeps only day cells keyed
        // by (row, column).
        val days = { fragment.cells.filterKeys { it.second >= 0 } }
        // After a first start, the top-left day cell falls on a Monday.
        settle { assertEquals(DayOfWeek.MONDAY, day(days()[0 to 0]!!).dayOfWeek) }

        // Row 0 of the start-day picker is expected to be Sunday.
        change<OptionPicker>(R.id.mStartDayOfWeek) { it.wheelView.select(0) }
        assertEquals(ECalendarWeek.ECalendarWeek_Sun, SettingConfigDB.getStartDayOfWeek())
        settle { assertEquals(DayOfWeek.SUNDAY, day(days()[0 to 0]!!).dayOfWeek) }

        // Row 1 of the first wheel and row 3 of the second wheel give fixed month display with
        // four rows, as the next assert checks.
        change<LinkagePicker>(R.id.mWeekCount) { it.wheelLayout.wheels[0].select(1); it.wheelLayout.wheels[1].select(3) }
        assertEquals(listOf(EDispMonth.EDispMonth_Fixing, 4), listOf(SettingConfigDB.displayMonth, SettingConfigDB.maxRow))
        // The largest row index plus one is the number of week rows drawn: 3 + 1 = 4.
        settle { assertEquals(4, days().keys.maxOf { it.first } + 1) }

        // With lunar on, more than 20 day cells show a lunar day. After the switch, fewer than
        // five may still show one.
        settle { assertTrue(days().values.count { it.text(R.id.mLunarDay).isNotEmpty() } > 20) }
        // The lunar setting is a SwitchButton, so change looks for no dialog and the ModalDialog
        // type is not used.
        change<ModalDialog>(R.id.mShowLunar)
        assertEquals(false, SettingConfigDB.showLunar)
        settle { assertTrue(days().values.count { it.text(R.id.mLunarDay).isNotEmpty() } < 5) }

        change<OffDayOfWeekPicker>(R.id.mOffDayOfWeek) { it.findViewById<SwitchButton>(R.id.mWednesDay).isChecked = true }
        assertTrue(SettingConfigDB.isBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Wed))
        // background takes the first shown cell of that weekday. The cast fails if its background
        // is not a ColorDrawable.
        val background = { dow: DayOfWeek -> (days().values.first { day(it).dayOfWeek == dow }.background as ColorDrawable).color }
        val context = fragment.requireContext()
        settle {
            assertEquals(ContextCompat.getColor(context, R.color.calendar_cell_breakday_bkgnd), background(DayOfWeek.WEDNESDAY))
            assertEquals(ContextCompat.getColor(context, R.color.calendar_cell_bkgnd), background(DayOfWeek.TUESDAY))
        }

        // With every slider at 255, the picked colour is expected to be white.
        change<ColorPicker>(R.id.mCalendarFontColor) { it.sliders.forEach { s -> s.progress = 255 } }
        assertEquals(Color.WHITE, SettingConfigDB.calendarTextColor)
    }
}
