/*
 * Drives the note search screen after a Simplified Chinese first start. Three notes are saved
 * through CalendarScreens.note, then queries are typed into the SearchView and the list rows are
 * read back after the main looper idles. The asserts cover which notes match and their order, the
 * empty query, and a tap that finishes the screen and leaves an openEditor sticky event for the
 * tapped date.
 */
package com.zalnenix.www.ui.calendar.search

import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.ui.calendar.CalendarScreens.idle
import com.zalnenix.www.ui.calendar.CalendarScreens.note
import com.zalnenix.www.ui.calendar.CalendarScreens.start
import java.time.LocalDate
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarSearchActivityTest {
    @Test
    fun notesWithTheWordAreListedWithTheirDatesAndATapOpensTheEditorThere() {
        start(Locale.SIMPLIFIED_CHINESE)
        note(LocalDate.of(2025, 3, 10), "buy milk")
        note(LocalDate.of(2025, 3, 11), "bread")
        note(LocalDate.of(2025, 4, 2), "milk tea\nbread")
        val screen = Robolectric.buildActivity(CalendarSearchActivity::class.java).setup()
        val box = screen.get().findViewById<SearchView>(R.id.mSearchBox)
        val list = screen.get().findViewById<ListView>(R.id.mListview)
        // rows is a lambda, so each call reads the list's current children after the adapter
        // refreshes.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) } }

        box.setQuery("milk", false)
        idle()
        // Only the two notes containing "milk" are listed, with the later date first, and the
        // April note's single newline is shown as two.
        assertEquals(listOf("2025年4月2日", "2025年3月10日"), rows().map { it.findViewById<TextView>(R.id.mDateTitle).text.toString() })
        assertEquals(listOf("milk tea\n\nbread", "buy milk"), rows().map { it.findViewById<TextView>(R.id.mItemContent).text.toString() })

        box.setQuery("", false)
        idle()
        // A cleared query empties the adapter instead of listing every note.
        assertEquals(0, list.adapter.count)

        box.setQuery("milk", false)
        idle()
        list.performItemClick(rows()[1], 1, 1)
        assertTrue(screen.get().isFinishing)
        // The test expects no sticky event while the screen is only finishing; the event appears
        // once the screen is destroyed.
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent::class.java))
        screen.pause().stop().destroy()
        val event = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
        assertEquals(EMessageType.openEditor, event.type)
        assertEquals("2025-03-10", event.string)
    }
}
