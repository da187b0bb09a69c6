package com.zalnenix.www.widget2

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import androidx.recyclerview.widget.RecyclerView
import com.zalnenix.www.CalendarConfig
import com.zalnenix.www.NoteConfigActivity
import com.zalnenix.www.NoteItem
import com.zalnenix.www.NoteProvider
import com.zalnenix.www.NoteService
import com.zalnenix.www.NoteWidgetData
import com.zalnenix.www.NoteWidgetHelper
import com.zalnenix.www.R
import com.zalnenix.www.SpUtil
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = WidgetHost(app)

    private fun saveNotes(vararg notes: NoteItem, config: CalendarConfig = CalendarConfig()) =
        host.save("note_cache" to Json.encodeToString(notes.toList()), "calendar_config" to Json.encodeToString(config))

    @Test
    fun widgetShowsTheNotePickedOnTheConfigScreenLineByLine() {
        saveNotes(NoteItem("n1", "Shopping", "milk", "", ""),
            NoteItem("n2", "Work", "<font color=\"#FF0000\">call Bob</font>\n\n[+]mail\nplan", "", ""))
        val id = host.manager.createWidget(NoteProvider::class.java, R.layout.widget_note)
        assertEquals("Shopping", host.text(id, R.id.tv_title))

        val configIntent = host.tap(id, R.id.iv_set)!!
        val config = Robolectric.buildActivity(NoteConfigActivity::class.java, configIntent).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
        config.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("""[{"app_widget_id":$id,"nt_unique_id":"n2"}]""", SpUtil.getString("note_widget_lsit", app))

        host.idle()
        assertEquals("Work", host.text(id, R.id.tv_title))
        val list = host.list(id, R.id.widget_note_list, NoteService::class.java)
        val rows = host.rows(list, R.id.tv_content)
        assertEquals(listOf("call Bob", "mail", "plan"), rows.map { it.toString() })
        assertEquals(Color.RED, (rows[0] as Spanned).getSpans(0, 8, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, (rows[1] as Spanned).getSpans(0, 4, StrikethroughSpan::class.java).size)
        assertEquals("calendarwidget://opennote?uniqueId=n2", host.tapRow(list, 2)!!.data.toString())
    }

    @Test
    fun doneToggleMarksTheTappedLineWhenAnEarlierLineIsHidden() {
        saveNotes(NoteItem("n1", "T", "a\n[+]b\nc", "", ""),
            config = CalendarConfig().apply { cellTodoMode = true; cellHideCompletedTasks = true; cellShowIndex = true })
        val id = host.manager.createWidget(NoteProvider::class.java, R.layout.widget_note)
        val list = host.list(id, R.id.widget_note_list, NoteService::class.java)
        assertEquals(listOf("1.a", "3.c"), host.rows(list, R.id.tv_content).map { it.toString() })

        host.tapRow(list, 1, R.id.iv_check)
        assertEquals("""[{"nt_unique_id":"n1","lines":[{"line":2,"strike":true}]}]""",
            HomeWidgetPlugin.getData(app).getString("dirty_notes", null))
        val redrawn = host.list(id, R.id.widget_note_list, NoteService::class.java)
        assertEquals(listOf("1.a"), host.rows(redrawn, R.id.tv_content).map { it.toString() })
    }

    @Test
    fun withoutNotesTapsCreateOneAndAWidgetWhoseNoteIsGoneOpensTheConfigScreen() {
        saveNotes()
        val id = host.manager.createWidget(NoteProvider::class.java, R.layout.widget_note)
        assertEquals("calendarwidget://createnote", host.tap(id, R.id.widget_note_holder)!!.data.toString())

        saveNotes(NoteItem("n1", "T", "a", "", ""))
        NoteWidgetHelper.saveNoteWidgetData(app, NoteWidgetData(id, "gone"))
        host.update(NoteProvider::class.java, id)
        assertEquals("", host.text(id, R.id.tv_title))
        val intent = host.tap(id, R.id.widget_note_holder)!!
        assertEquals(NoteConfigActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("fromSetting", false))
    }
}
