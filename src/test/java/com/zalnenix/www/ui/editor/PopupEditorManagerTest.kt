/*
 * Tests the note editor as a popup window opened by PopupEditorManager.Popup for 2024-03-10,
 * reaching its content through Robolectric's latest popup window. Edits go through the EditorHost
 * helpers and OK. Then the saved item and the editorChanged sticky event are checked. Other tests
 * cover the repeat-task button opening the event editor, background colours from the colour panel,
 * a colour kept to one line next to an indented line, and a coloured line with & and < reopening
 * as plain text in that colour.
 */
package com.zalnenix.www.ui.editor

import android.os.Looper
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupEditorManagerTest {
    /**
     * Each test gets a fresh host from EditorHost.start, which logs out, reloads the data and
     * clears sticky events.
     */
    private val host = EditorHost.start()
    private val date = CalendarSolarDate("2024-03-10")

    private fun open(): View {
        PopupEditorManager.Popup(host, host, host.window, host.window.decorView, date)
        shadowOf(Looper.getMainLooper()).idle()
        // open returns whichever popup window was shown last, so it reads the editor only when
        // called right after Popup.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /**
     * saved reads through the data service's lookup by date, the same path the editors use.
     */
    private fun saved() = CalendarLogicService.oData.GetCalendarItemByDate("2024-03-10")

    @Test
    fun aNoteEditedInTheWindowIsSavedAndItsRepeatTaskButtonOpensTheEventEditor() {
        EditorHost.note("2024-03-10", "milk\r\nbread")
        val editor = open()
        EditorHost.editNote(editor)
        editor.findViewById<View>(R.id.mEditorOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(EditorHost.EDITED, saved().it_content)
        // removeStickyEvent also clears the event, so the checks that follow start with none.
        val posted = EventBus.getDefault().removeStickyEvent(MessageEvent::class.java)
        assertEquals(listOf(EMessageType.editorChanged, "2024-03-10"), listOf(posted?.type, posted?.string))

        // Opened again and closed with OK, untouched: nothing is rewritten or posted
        open().findViewById<View>(R.id.mEditorOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EditorHost.EDITED, saved().it_content)
        // No sticky event after the untouched OK means nothing was posted.
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent::class.java))

        open().findViewById<View>(R.id.mRepeatTask).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val events = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The repeat-task button opens the event popup, which becomes the latest window. It is
        // dismissed so it does not linger.
        assertNotNull(events.contentView.findViewById(R.id.mEventEditor))
        events.dismiss()
    }

    @Test
    fun theColourPanelHandsItsCellsColourToTheEditorAndItsFirstCellNone() {
        val pick = { editor: View, cell: Int ->
            editor.findViewById<View>(R.id.mBkgndColor).performClick()
            ColorSelectPanel.popWindow!!.contentView.findViewById<View>(cell).performClick()
            editor.findViewById<View>(R.id.mEditorOk).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        EditorHost.note("2024-03-10", "milk")
        // A panel cell sets the background colour and leaves the note text unchanged.
        pick(open(), R.id.mColorSelect_2_1)
        assertEquals("E5881E", saved().it_bgcolor) // #1E88E5, blue byte first
        assertEquals("milk", saved().it_content)
        pick(open(), R.id.mColorSelect_1_1)
        // The first cell clears the background to an empty string.
        assertEquals("", saved().it_bgcolor)
    }

    @Test
    fun aColourIsSavedOnlyOnItsOwnLineWhenAnotherLineIsIndented() {
        val editor = open()
        EditorHost.colourIndentedLine(editor)
        editor.findViewById<View>(R.id.mEditorOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EditorHost.INDENTED, saved().it_content)
    }

    @Test
    fun aColouredLineWithAnAmpersandOrALessThanSignOpensAsItsTextInItsColour() {
        // The stored note is font markup with a raw & and <, and opening it must show those
        // characters as text.
        EditorHost.note("2024-03-10", "<font color=\"#E53935\">salt & pepper <2g</font>")
        val text = open().findViewById<EditText>(R.id.mEditorContent).text
        assertEquals("salt & pepper <2g", text.toString())
        // The stored colour with full alpha is expected, and exactly one foreground span covers
        // the text.
        assertEquals(listOf(0xFFE53935.toInt()), text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { it.foregroundColor })
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
    }
}
