/*
 * Walks a weekly event through the event popup opened on today's date. An empty OK saves nothing.
 * Then text, a weekly repeat, a reminder and an end after a count of three are set and saved. The
 * asserts read events per week offset through on, and they run the reminder service the save
 * started to check that an alarm is scheduled. The test then shows that OK on an untouched event
 * does not rewrite it, that an edit reaches later dates, and that delete clears them all.
 */
package com.zalnenix.www.ui.editor

import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.kyleduo.switchbutton.SwitchButton
import com.zalnenix.www.R
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.reminder.ReminderRunningService
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PopupEventManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = EditorHost.start()
    /**
     * first is today, so the repeats are expected on first plus whole weeks.
     */
    private val first = LocalDate.now()

    /**
     * on(n) lists the contents of the events found n weeks after first.
     */
    private fun on(weeks: Long) = CalendarLogicService.oEvent
        .GetCalendarEventByDate(CalendarSolarDate(first.plusWeeks(weeks).toString())).map { it.ev_content }

    private fun open(uniqueId: String): View {
        PopupEventManager.Popup(host, host, host.window, host.window.decorView, CalendarSolarDate(first.toString()), uniqueId)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).latestPopupWindow.contentView
    }

    /** Picks row [position] of the option picker just opened and presses its OK. */
    private fun pick(position: Int) {
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        // Sets the wheel's value by position directly instead of scrolling it.
        picker.wheelView.value = position
        picker.okView.performClick()
    }

    @Test
    fun aWeeklyEventWithAReminderAndACountIsSavedOnItsDatesEditedAndDeleted() {
        var editor = open("")
        editor.findViewById<View>(R.id.mEventOk).performClick()
        // With no text, OK saves nothing and the popup still counts as open.
        assertEquals(listOf(emptyList<String>(), true), listOf(on(0), PopupEventManager.editorOpened))

        editor.findViewById<EditText>(R.id.mEventEditor).setText("swim")
        editor.findViewById<View>(R.id.mRepeatType).performClick()
        pick(3) // weekly
        editor.findViewById<SwitchButton>(R.id.mEventReminder).isChecked = true
        editor.findViewById<View>(R.id.mEndTime).performClick()
        pick(1) // after a count of times
        // Choosing the count option opens a second dialog where the number is typed.
        var count = ShadowDialog.getLatestDialog() as SelectRepeatCountPicker
        count.findViewById<EditText>(R.id.mNunmberEditor).setText("99999999999")
        count.okView.performClick() // too large a count is turned away
        // The end option is picked again to reopen the count dialog after the refused number.
        editor.findViewById<View>(R.id.mEndTime).performClick()
        pick(1)
        count = ShadowDialog.getLatestDialog() as SelectRepeatCountPicker
        count.findViewById<EditText>(R.id.mNunmberEditor).setText("3")
        count.okView.performClick()
        editor.findViewById<View>(R.id.mEventOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A count of 3 puts the event in weeks 0, 1 and 2, and in none in week 3.
        assertEquals(listOf(listOf("swim"), listOf("swim"), listOf("swim"), listOf()), (0L..3L).map(::on))
        // Builds the service the save asked to start and runs its start command, which is expected
        // to schedule the reminder alarm.
        Robolectric.buildService(ReminderRunningService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())

        val id = CalendarLogicService.oEvent.GetCalendarEventByDate(CalendarSolarDate(first.toString())).single().ev_unique_id!!
        // Once synced, OK on the untouched event does not rewrite it or mark it for sync again
        CalendarLogicService.oEvent.GetCalendarEventByUniqueId(id)!!.ev_stime = 1700000000
        open(id).findViewById<View>(R.id.mEventOk).performClick()
        assertEquals(1700000000, CalendarLogicService.oEvent.GetCalendarEventByUniqueId(id)!!.ev_stime)
        editor = open(id)
        editor.findViewById<EditText>(R.id.mEventEditor).setText("swim far")
        editor.findViewById<View>(R.id.mEventOk).performClick()
        // The edit also shows on the third occurrence, so it applies to the whole series.
        assertEquals(listOf("swim far"), on(2))

        open(id).findViewById<View>(R.id.mDeleteEvent).performClick()
        // Deleting removes every occurrence.
        assertTrue((0L..2L).all { on(it).isEmpty() })
    }
}
