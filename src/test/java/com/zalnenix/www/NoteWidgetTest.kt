/*
 * Tests of the note widget, whose lines are drawn as list rows through NoteService. saveNotes
 * stores the notes and the calendar config together, and then the widget is hosted. The config
 * activity, built from the gear tap's intent, binds a note to the widget id under
 * note_widget_lsit. Checking a line's box writes that line's state to the home_widget plugin's
 * store under dirty_notes and redraws the rows. The last test covers no notes at all and a binding
 * to a missing note.
 */
package com.zalnenix.www

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import androidx.recyclerview.widget.RecyclerView
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.list
import com.zalnenix.www.WidgetHost.rows
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.tapRow
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.update
import com.zalnenix.www.WidgetHost.view
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WidgetHost.fresh()

    private fun saveNotes(vararg notes: NoteItem, config: CalendarConfig = CalendarConfig()) =
        save("note_cache" to Json.encodeToString(notes.toList()), "calendar_config" to Json.encodeToString(config))

    @Test
    fun widgetShowsTheNotePickedOnTheConfigScreenLineByLine() {
        // Note n2 mixes a font-coloured line holding a literal "<5pm", an empty line, a "[+]" line
        // and a plain line.
        saveNotes(NoteItem("n1", "Shopping", "milk", "", ""),
            NoteItem("n2", "Work", "<font color=\"#FF0000\">call Bob <5pm</font>\n\n[+]mail\nplan", "", ""))
        val id = host(NoteProvider::class.java, R.layout.widget_note)
        // Before any pick, the first note is shown.
        assertEquals("Shopping", view(id).text(R.id.tv_title))

        tap(view(id).findViewById(R.id.iv_set))
        val configIntent = shadowOf(app).nextStartedActivity!!
        val config = Robolectric.buildActivity(NoteConfigActivity::class.java, configIntent).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
        // Picking position 1 binds note n2.
        config.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("""[{"app_widget_id":$id,"nt_unique_id":"n2"}]""", SpUtil.getString("note_widget_lsit", app))

        idle()
        assertEquals("Work", view(id).text(R.id.tv_title))
        val list = list(id, R.id.widget_note_list, NoteService::class.java)
        val rows = rows(list, R.id.tv_content)
        // Each non-empty line becomes one row: the "<5pm" text survives, the empty line is gone
        // and "[+]" is stripped.
        assertEquals(listOf("call Bob <5pm", "mail", "plan"), rows.map { it.toString() })
        assertEquals(Color.RED, (rows[0] as Spanned).getSpans(0, 8, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, (rows[1] as Spanned).getSpans(0, 4, StrikethroughSpan::class.java).size)
        // A tap on the third row opens the bound note.
        tapRow(list, 2)
        assertEquals("calendarwidget://opennote?uniqueId=n2", launched())
    }

    @Test
    fun doneToggleMarksTheTappedLineWhenAnEarlierLineIsHidden() {
        saveNotes(NoteItem("n1", "T", "a\n[+]b\nc", "", ""),
            config = CalendarConfig().apply { cellTodoMode = true; cellHideCompletedTasks = true; cellShowIndex = true })
        val id = host(NoteProvider::class.java, R.layout.widget_note)
        val list = list(id, R.id.widget_note_list, NoteService::class.java)
        assertEquals(listOf("1.a", "3.c"), rows(list, R.id.tv_content).map { it.toString() })

        tap(list.getChildAt(1).findViewById(R.id.iv_check))
        assertEquals("""[{"nt_unique_id":"n1","lines":[{"line":2,"strike":true}]}]""",
            HomeWidgetPlugin.getData(app).getString("dirty_notes", null))
        val redrawn = list(id, R.id.widget_note_list, NoteService::class.java)
        assertEquals(listOf("1.a"), rows(redrawn, R.id.tv_content).map { it.toString() })
    }

    @Test
    fun withoutNotesTapsCreateOneAndAWidgetWhoseNoteIsGoneOpensTheConfigScreen() {
        saveNotes()
        val id = host(NoteProvider::class.java, R.layout.widget_note)
        // With no notes, a tap asks the app to create one.
        tap(view(id).findViewById(R.id.widget_note_holder))
        assertEquals("calendarwidget://createnote", launched())

        saveNotes(NoteItem("n1", "T", "a", "", ""))
        // A binding to a note that isn't stored leaves the title empty, and a tap opens the config
        // screen marked as coming from settings.
        NoteWidgetHelper.saveNoteWidgetData(app, NoteWidgetData(id, "gone"))
        update(NoteProvider::class.java, id)
        assertEquals("", view(id).text(R.id.tv_title))
        tap(view(id).findViewById(R.id.widget_note_holder))
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(NoteConfigActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("fromSetting", false))
    }
}
