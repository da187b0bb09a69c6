/*
 * Tests note edits made in PopupEditorDialogFragment, shown for 2024-03-10. EditorHost.editNote
 * changes the note and OK saves it. The LitePal row must then hold the expected markup, and an
 * editorChanged sticky event must be posted. Reopening the dialog and closing it without edits
 * must post nothing. A second test checks that a colour stays on its own line when another line is
 * indented.
 */
package com.zalnenix.www.ui.editor

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.model.item_table
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupEditorDialogFragmentTest {
    private fun open(host: FragmentActivity): View {
        val dialog = PopupEditorDialogFragment.newInstance(CalendarSolarDate("2024-03-10"))
        dialog.show(host.supportFragmentManager, "editor")
        // show commits its transaction asynchronously, so the looper must idle before requireView
        // can return the view.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    @Test
    fun anEditedNoteIsSavedWithItsStrikeAndColourAndAnUnchangedOneIsNotRewritten() {
        val host = EditorHost.start()
        EditorHost.note("2024-03-10", "milk\r\nbread")

        val view = open(host)
        EditorHost.editNote(view)
        view.findViewById<View>(R.id.mEditorOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Reads the table through LitePal directly, so the check covers what reached storage.
        // single also fails if the date has duplicate rows.
        val row = LitePal.where("it_unique_id=?", "dkcal_mdays_20240310").find(item_table::class.java).single()
        assertEquals(EditorHost.EDITED, row.it_content)
        // Removing the sticky event lets the later assertNull see only what the close posts.
        val posted = EventBus.getDefault().removeStickyEvent(MessageEvent::class.java)
        assertEquals(listOf(EMessageType.editorChanged, "2024-03-10"), listOf(posted?.type, posted?.string))

        // Opened and closed again without an edit: nothing is saved or posted
        open(host).findViewById<View>(R.id.mEditorClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent::class.java))
    }

    @Test
    fun aColourIsSavedOnlyOnItsOwnLineWhenAnotherLineIsIndented() {
        // The host is fresh and has no note saved, so the row holds only the text typed here.
        val view = open(EditorHost.start())
        EditorHost.colourIndentedLine(view)
        view.findViewById<View>(R.id.mEditorOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val row = LitePal.where("it_unique_id=?", "dkcal_mdays_20240310").find(item_table::class.java).single()
        assertEquals(EditorHost.INDENTED, row.it_content)
    }
}
